/*
 * Shows one competition: its name and id, its season and a list of its poules, filled from a JSON
 * response parsed with Gson. onCreateView inflates the layout and calls the inherited
 * loadDataAndUpdateView; the overridden updateFragmentView receives raw JSON with a step count,
 * and updateErrorView receives a failure. Both read the shared stepsPerformed and listFilled
 * fields to decide when to hide the progress block and show the error text. Tapping a poule row or
 * the season block starts the matching activity with an id and a name.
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

import java.util.HashMap;
import java.util.LinkedList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PouleActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.CompetitionResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.PouleResponseV1;

public class CompetitionOverviewFragment extends TemplateFragment {
    public final static String TAG = "CompetitionOverviewFragment";
    View fragmentView;

    /**
     * Both stay empty until a parsed response carries a season with an id, and the season click
     * sends whatever they hold at that moment.
     */
    String seasonId = "";
    String seasonDescription = "";

    /**
     * Set once any response has been parsed into the list, so a later null parse at step 2 does
     * not put the error text over a filled list.
     */
    Boolean listFilled = false;
    /**
     * Last step count passed to updateFragmentView; updateErrorView acts only while it is still 0.
     */
    Integer stepsPerformed = 0;

    /**
     * Builds and returns a new fragment instead of configuring this one; the competition id is
     * appended as the query value of the download link.
     */
    public CompetitionOverviewFragment basedOnCompetition(String competitionId) {
        CompetitionOverviewFragment competitionOverviewFragment = new CompetitionOverviewFragment();
        competitionOverviewFragment.downloadLink = "https://nefub.nl/API/competition.php?id=" + competitionId;
        competitionOverviewFragment.fragmentName = "CompetitionOverview";

        return competitionOverviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the link that onSaveInstanceState stores under the same key, since a recreated
        // fragment would otherwise lose the value set by basedOnCompetition.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
        }

        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_competition_overview, container, false);
        // The toolbar belongs to the hosting activity, not this layout, so it is looked up there.
        toolbar = getActivity().findViewById(R.id.toolbar);

        // Must run after fragmentView is inflated, because both update methods look up their views
        // inside it.
        loadDataAndUpdateView();

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadLink", downloadLink);
    }

    @Override
    public void updateFragmentView(String rawJsonData, Integer stepsPerformed) {
        this.stepsPerformed = stepsPerformed;

        Gson gsonConverter = new Gson();
        // Gson returns null for null input, which skips the filling branch below and leaves the
        // error decision to the step-2 check.
        CompetitionResponseV1 competitionJsonObject = gsonConverter.fromJson(rawJsonData, CompetitionResponseV1.class);

        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView messageView = fragmentView.findViewById(R.id.errorMessage);

        ListView listViewPoules = fragmentView.findViewById(R.id.listViewPoules);
        LinearLayout seasonBlock = fragmentView.findViewById(R.id.seasonBlock);

        if (competitionJsonObject != null) {
            TextView competitionNameText = fragmentView.findViewById(R.id.competitionName);
            TextView competitionIdText = fragmentView.findViewById(R.id.competitionId);

            competitionNameText.setText(competitionJsonObject.getName());
            competitionIdText.setText(competitionJsonObject.getId());

            // The season part is filled only when an id is present; otherwise the season fields
            // keep their earlier values.
            if (competitionJsonObject.getSeason() != null && competitionJsonObject.getSeason().getId() != null) {
                TextView seasonDescriptionText = fragmentView.findViewById(R.id.seasonDescription);
                TextView seasonIdText = fragmentView.findViewById(R.id.seasonId);

                seasonDescription = competitionJsonObject.getSeason().getDescription(getString(R.string.season));
                seasonId = competitionJsonObject.getSeason().getId();

                seasonDescriptionText.setText(seasonDescription);
                seasonIdText.setText(seasonId);

                setObjectDescription(seasonDescription);
            }

            setToolbarTitle(competitionJsonObject.getName());
            setObjectName(competitionJsonObject.getName());

            // Each row is a map; SimpleAdapter binds the PouleId and PouleName keys to the pouleId
            // and pouleName views of each list_item_poule row.
            LinkedList<HashMap<String, Object>> poulesList = new LinkedList();
            HashMap<String, Object> poulesData;

            for (PouleResponseV1 poule : competitionJsonObject.getPoules()) {
                poulesData = new HashMap<>();

                poulesData.put("PouleId", poule.getId());
                poulesData.put("PouleName", poule.getName());
                poulesData.put("Order", poule.getOrder());

                poulesList.add(poulesData);
            }

            listViewPoules.setAdapter(new SimpleAdapter(
                    mContext,
                    poulesList,
                    R.layout.list_item_poule,
                    new String[]{"PouleId", "PouleName"},
                    new int[]{R.id.pouleId, R.id.pouleName}
            ));

            TextView headerPoules = fragmentView.findViewById(R.id.headerPoules);

            // Zero or one poule shows the singular header; for example three poules give the
            // plural one.
            if (poulesList.size() < 2) {
                headerPoules.setText(getString(R.string.poule));
            } else {
                headerPoules.setText(getString(R.string.poules));
            }

            progressBlock.setVisibility(View.GONE);
            listFilled = true;
        }

        // Shows the error only when the step count reaches 2 and neither this call nor an earlier
        // one filled the list.
        if (competitionJsonObject == null && stepsPerformed == 2 && !listFilled) {
            messageView.setText(getString(R.string.error_message_competition));
            messageView.setVisibility(View.VISIBLE);
        }

        // At step 2 the progress block is hidden whether or not parsing succeeded, so it does not
        // stay on screen after a failure.
        if (stepsPerformed == 2) {
            progressBlock.setVisibility(View.GONE);
        }

        listViewPoules.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The id and name are read back from the row's own text views, so they
                        // depend on the adapter binding above.
                        TextView idText = view.findViewById(R.id.pouleId);
                        TextView descriptionText = view.findViewById(R.id.pouleName);

                        String pouleId = idText.getText().toString();
                        String pouleName = descriptionText.getText().toString();

                        Intent intent = new Intent(CompetitionOverviewFragment.this.mContext, PouleActivity.class);
                        intent.putExtra("objectId", pouleId);
                        intent.putExtra("objectName", pouleName);
                        intent.putExtra("section", "PouleOverview");
                        CompetitionOverviewFragment.this.mContext.startActivity(intent);
                    }
                }
        );

        seasonBlock.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The season fields are read at click time, so they reflect the latest
                        // parse, or empty strings if no season was found.
                        Intent intent = new Intent(CompetitionOverviewFragment.this.mContext, SeasonActivity.class);
                        intent.putExtra("objectId", seasonId);
                        intent.putExtra("objectName", seasonDescription);

                        mContext.startActivity(intent);
                    }
                }
        );
    }

    @Override
    public void updateErrorView(Exception error) {
        // Acts only before any nonzero step count has been recorded; after that, the step-2 check
        // in updateFragmentView decides whether to show the error.
        if (stepsPerformed == 0) {
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);

            TextView errorView = fragmentView.findViewById(R.id.errorMessage);
            errorView.setText(getString(R.string.error_message_competition));
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
