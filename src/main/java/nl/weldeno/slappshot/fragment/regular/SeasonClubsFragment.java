/*
 * Lists the clubs of one season, sorted by name, and opens a club when a row is tapped.
 * basedOnSeason builds a new fragment with the season's download link. onCreateView inflates the
 * layout and starts loading, and updateFragmentView turns the response into one map per club for
 * ClubListAdapter. The listFilled flag, set once clubs are shown, stops a later error from
 * replacing them, and only the link is saved across recreation.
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
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.ClubActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.api.nefub.v1.ClubReponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.list.ClubListResponseV1;
import nl.weldeno.slappshot.support.lazylist.ClubListAdapter;

public class SeasonClubsFragment extends TemplateFragment {
    public static final String TAG = "SeasonClubsFragment";

    /**
     * True after a non-empty list of clubs has been shown.
     */
    Boolean listFilled;
    View fragmentView;
    Integer stepsPerformed;

    public SeasonClubsFragment() {
        listFilled = false;
        stepsPerformed = 0;
    }

    /**
     * Returns a new fragment; this instance is left unchanged.
     */
    public SeasonClubsFragment basedOnSeason(String seasonId) {
        SeasonClubsFragment scf = new SeasonClubsFragment();
        scf.downloadLink = "https://nefub.nl/API/clubs.php?season=" +seasonId;
        scf.fragmentName = "SeasonClubs";
        return scf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation only the link is restored; the layout and data are loaded again.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
        }
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_season_clubs,container,false);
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
        // Kept in the field as well; the checks below use the parameter.
        this.stepsPerformed = stepsPerformed;
        // Parses the response as a club list; getList gives the clubs.
        List<ClubReponseV1> clubObjectsList = new Gson().fromJson(response, ClubListResponseV1.class).getList();
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
        ListView clubsList = fragmentView.findViewById(R.id.listViewClubs);

        if (clubObjectsList != null && clubObjectsList.size() > 0) {

            // String.compareTo on the names is case-sensitive, so a name starting with "B" sorts
            // before one starting with "a" because capitals come first.
            Collections.sort(clubObjectsList, new Comparator<ClubReponseV1>() {
                @Override
                public int compare(ClubReponseV1 o1, ClubReponseV1 o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            LinkedList<Map<String, ?>> lijst = new LinkedList<>();

            for (ClubReponseV1 clubObject: clubObjectsList) {
                // Each club becomes a map whose keys match the from array passed to
                // ClubListAdapter, which pairs them by position with the view ids, so the two
                // arrays must stay in the same order.
                HashMap<String, String> clubHashMap = new HashMap<>();
                clubHashMap.put("ClubId",clubObject.getId());
                clubHashMap.put("ClubName",clubObject.getName());
                clubHashMap.put("ClubPlace",clubObject.getPlace());
                clubHashMap.put("ClubImageURL", Constants.getNefubClubImageUrl(clubObject, 100, 100));

                lijst.add(clubHashMap);
            }
            ClubListAdapter adapter = new ClubListAdapter(mContext, lijst, R.layout.list_item_seasonclub, new String[]{"ClubId", "ClubName", "ClubImageURL", "ClubPlace"}, new int[]{R.id.clubId, R.id.clubName, R.id.clubImage, R.id.clubPlace});
            clubsList.setAdapter(adapter);
            progressBlock.setVisibility(View.GONE);
            listFilled = true;
        }

        // The error text appears at step 2 only for a null list with nothing on screen; an empty
        // but non-null list just hides the progress bar below.
        if (clubObjectsList == null && stepsPerformed == 2 && !listFilled) {
            errorMessage.setText(getString(R.string.error_message_clubs));
            errorMessage.setVisibility(View.VISIBLE);
        }

        if (stepsPerformed == 2) {
            progressBlock.setVisibility(View.GONE);
        }

        // Replaced on every call. The row's clubId and clubName views supply the id and name
        // passed to ClubActivity.
        clubsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
                TextView clubId = itemView.findViewById(R.id.clubId);
                TextView clubName = itemView.findViewById(R.id.clubName);
                String objectId = clubId.getText().toString();
                String objectName = clubName.getText().toString();
                Intent intent = new Intent(mContext, ClubActivity.class);
                intent.putExtra("objectId", objectId);
                intent.putExtra("objectName", objectName);
                intent.putExtra("section", "ClubOverview");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void updateErrorView(Exception exception) {
        // The error is shown only while no clubs are on screen; later errors leave the current
        // content in place.
        if (!listFilled) {
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
            errorMessage.setText(getString(R.string.error_message_clubs));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
