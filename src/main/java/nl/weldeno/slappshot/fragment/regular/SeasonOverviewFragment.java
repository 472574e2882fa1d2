/*
 * Shows one season: its name and id at the top and a list of its competitions, each with an icon
 * for its gender and type, and opens a competition when a row is tapped. basedOnSeason builds a
 * new fragment with the season link. onCreateView inflates the layout and starts loading, and
 * updateFragmentView then fills the view and passes the season id and name to the host activity
 * and toolbar. listFilled and stepsPerformed decide when an error text may replace the view, and
 * only the link is kept across recreation.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.CompetitionActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.CompetitionResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.SeasonResponseV1;

public class SeasonOverviewFragment extends TemplateFragment {
    public static final String TAG = "SeasonOverviewFragment";

    /**
     * Filled from the response and shown in the header, the toolbar title and the object name.
     */
    String seasonName;
    String seasonId;
    Boolean listFilled;
    View fragmentView;
    /**
     * Stays zero until updateFragmentView stores a count; updateErrorView shows its message only
     * while it is zero.
     */
    Integer stepsPerformed;

    public SeasonOverviewFragment() {
        seasonName = "";
        seasonId = "";
        listFilled = false;
        stepsPerformed = 0;
    }

    /**
     * Returns a new fragment; this instance is left unchanged.
     */
    public SeasonOverviewFragment basedOnSeason(String seasonId) {
        SeasonOverviewFragment sof = new SeasonOverviewFragment();
        sof.downloadLink = "https://nefub.nl/API/season.php?id="+seasonId;
        sof.fragmentName = "SeasonOverview";
        return sof;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation only the link is restored, and the season is loaded again.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
        }
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_season_overview,container,false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        loadDataAndUpdateView();
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadLink",downloadLink);
    }

    @Override
    public void updateFragmentView(String response, Integer stepsPerformed) {
        this.stepsPerformed = stepsPerformed;
        // The whole response is parsed as one season object, not as a list.
        SeasonResponseV1 seasonObject = new Gson().fromJson(response, SeasonResponseV1.class);
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
        ListView lijstCompetities = fragmentView.findViewById(R.id.listViewCompetitions);

        if (seasonObject != null) {
            TextView seasonNameWidget = fragmentView.findViewById(R.id.seasonName);
            TextView seasonIdWidget = fragmentView.findViewById(R.id.seasonId);
            seasonName = seasonObject.getDescription(getString(R.string.season));
            seasonId = seasonObject.getId();
            seasonNameWidget.setText(seasonName);
            seasonIdWidget.setText(seasonId);

            // Runs only while the fragment is attached. The cast throws if the host is not a
            // SeasonActivity; the catch then skips the id update, and the rest of the view is
            // still filled.
            if (isAdded() && getActivity() != null) {
                try {
                    ((SeasonActivity)getActivity()).setObjectId(seasonId);
                }
                catch (Exception e) {
                }
            }

            setToolbarTitle(seasonName);
            setObjectName(seasonName);

            LinkedList<HashMap<String,String>> lijst = new LinkedList<>();
            List<CompetitionResponseV1> competitions = seasonObject.getCompetitions();

            if (competitions != null) {
                // Two stable sorts: first by name, then by the genre's sortOrder. Because
                // Collections.sort keeps equal elements in their order, the result is grouped by
                // sortOrder with names alphabetical inside each group. The sortOrder values are
                // compared as strings, not as numbers.
                Collections.sort(competitions, new Comparator<CompetitionResponseV1>() {
                    @Override
                    public int compare(CompetitionResponseV1 o1, CompetitionResponseV1 o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });

                Collections.sort(competitions, new Comparator<CompetitionResponseV1>() {
                    @Override
                    public int compare(CompetitionResponseV1 o1, CompetitionResponseV1 o2) {
                        return (String.valueOf(o1.getCompetitionGenderGenre().getSortOrder())).compareTo(String.valueOf(o2.getCompetitionGenderGenre().getSortOrder()));
                    }
                });

                for (CompetitionResponseV1 competition: competitions) {

                    HashMap<String, String> competitionInfo = new HashMap<>();
                    competitionInfo.put("CompetitionId", competition.getId());
                    competitionInfo.put("CompetitionName", competition.getName());
                    competitionInfo.put("CompetitionDescription", competition.getDescription(mContext));

                    // Bepaal het soort icoon om dit te tonen
                    switch (competition.getCompetitionGenderGenre()) {
                        case MIXED_COMPETITION:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_mixed));
                            break;
                        case WOMEN_COMPETITION:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_women));
                            break;
                        case MEN_COMPETITION:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_men));
                            break;
                        case MIXED_OTHER:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_mixed_youth));
                            break;
                        case WOMEN_OTHER:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_women_cup));
                            break;
                        case MEN_OTHER:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_men_cup));
                            break;
                        default:
                            competitionInfo.put("Icoon", String.valueOf(R.drawable.icon_men));
                    }

                    //lijst gekoppeld aan hashmap met competitie info
                    lijst.add(competitionInfo);
                }
            }
            // The from keys and to view ids pair up by position, so Icoon fills the
            // soort_wedstrijd_icon view.
            SimpleAdapter adapterResponse = new SimpleAdapter(mContext, lijst, R.layout.list_item_competition, new String[]{"CompetitionId", "CompetitionName", "CompetitionDescription", "Icoon"}, new int[]{R.id.competitionId, R.id.competitionName, R.id.competitionDescription, R.id.soort_wedstrijd_icon});
            TextView competitionHeader = fragmentView.findViewById(R.id.headerCompetitions);

            // koppeling lijst aan listview
            lijstCompetities.setAdapter(adapterResponse);

            // One or no competitions gives the singular header; a size of 3, or a null list, gives
            // the plural.
            if (competitions != null && competitions.size() < 2) {
                competitionHeader.setText(getString(R.string.competition));
            }
            else {
                competitionHeader.setText(getString(R.string.competitions));
            }
            progressBlock.setVisibility(View.GONE);
            // Marks the season as shown, so a later step without a season does not bring up the
            // error text.
            listFilled = true;
        }

        // At step 2, with no season parsed and nothing shown before, the error text appears; a
        // season already on screen stays.
        if (seasonObject == null && stepsPerformed == 2 && !listFilled) {
            errorMessage.setText(getString(R.string.error_message_season));
            errorMessage.setVisibility(View.VISIBLE);
        }

        if (stepsPerformed == 2) {
            progressBlock.setVisibility(View.GONE); // Verander zichtbaarheid van balk
        }

        // Replaced on every call; the row's competitionId and competitionName views supply the
        // extras for CompetitionActivity.
        lijstCompetities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {

                TextView competitionId = itemView.findViewById(R.id.competitionId);
                TextView competitionName = itemView.findViewById(R.id.competitionName);
                String objectId = competitionId.getText().toString();
                String objectName = competitionName.getText().toString();
                Intent intent = new Intent(mContext, CompetitionActivity.class);
                intent.putExtra("objectId", objectId);
                intent.putExtra("objectName", objectName);
                intent.putExtra("section", "CompetitionOverview");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void updateErrorView(Exception exception) {
        // Unlike the listFilled check in updateFragmentView, this tests the step count, so once
        // updateFragmentView has stored a non-zero count, errors leave the view as it is.
        if (stepsPerformed == 0) {
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
            errorMessage.setText(getString(R.string.error_message_season));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
