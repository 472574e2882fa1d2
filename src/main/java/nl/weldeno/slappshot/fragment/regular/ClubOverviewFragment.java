/*
 * Loads a club's details and its team list over Volley and fills one screen with both. Each
 * response handler receives a steps value; in the team path 1 marks a stale cache entry and 2
 * marks a fresh cache entry or network data. The two paths share stepsPerformed and listFilled,
 * which decide whether the progress block is hidden and whether the club error text appears. Team
 * rows are sorted by a composed key and open TeamActivity on tap. Both links are kept across
 * recreation through the saved instance state.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.api.nefub.v1.ClubReponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenreEnumResponseV1;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

/**
 * Club overview fed by two downloads: club details from the inherited downloadLink and the team
 * list from teamsDownloadLink. Each is drawn from the Volley cache first, then from the network.
 */
public class ClubOverviewFragment extends TemplateFragment {

    public static final String TAG = "ClubOverviewFragment";

    View fragmentView;

    /**
     * Set once the team list has rows. updateFragmentView checks it so that a missing club shows
     * no error while teams are on screen.
     */
    Boolean listFilled = false;
    /**
     * Last steps value given to updateFragmentView. updateErrorView shows its error only while
     * this is still 0.
     */
    Integer stepsPerformed = 0;

    String teamsDownloadLink;

    /**
     * Returns a new fragment and leaves this instance unchanged; both links end with the given
     * club id as passed.
     */
    public ClubOverviewFragment basedOnClub(String clubId) {
        ClubOverviewFragment fragment = new ClubOverviewFragment();

        // Volley link
        fragment.downloadLink = "https://nefub.nl/API/club.php?id=" + clubId;
        fragment.teamsDownloadLink = "https://nefub.nl/API/teams.php?club=" + clubId;

        // Fragment name
        fragment.fragmentName = "ClubOverview";

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the links under the same keys onSaveInstanceState wrote, because a fragment
        // recreated by the framework does not go through basedOnClub.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
            teamsDownloadLink = savedInstanceState.getString("downloadLink2");
        }
        mContext = inflater.getContext();

        fragmentView = inflater.inflate(R.layout.fragment_club_overview, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);

        // Both loads start on every view creation, and their cached and network results may arrive
        // in any order.
        loadDataAndUpdateView();
        loadDataAndUpdateViewTeams();

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadLink", downloadLink);
        outState.putString("downloadLink2", teamsDownloadLink);
    }

    public void loadDataAndUpdateViewTeams() {
        if (teamsDownloadLink != null) {
            Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
            // The cache is keyed by the request URL, so this finds what an earlier request for the
            // same link stored.
            Cache.Entry entry = cache.get(teamsDownloadLink);
            if (entry != null) {
                boolean cached;
                // A fresh entry (softTtl after now) is passed as steps 2, a stale one as steps 1.
                // With steps 1 the progress block is hidden only if the list actually fills.
                if (entry.softTtl > System.currentTimeMillis()) {
                    cached = true;
                } else {
                    cached = false;
                }
                final String updateFragmentResponse;

                try {
                    // Cached bytes are decoded as UTF-8, while the network path below uses the
                    // charset from the response headers.
                    updateFragmentResponse = new String(entry.data, "UTF-8");
                    // Views and getString need an attached fragment; a detached one skips the
                    // update.
                    if (this.isAdded() == true) {
                        Log.d(TAG, this.downloadLink + " - Fragment is added to Activity. Update the updateFragmentView from cache");
                        updateTeamListView(updateFragmentResponse, ((cached == true) ? 2 : 1));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            CacheRequest cacheRequest = new CacheRequest(mContext, Request.Method.GET, teamsDownloadLink,
                    new Response.Listener<NetworkResponse>() {

                        public void onResponse(NetworkResponse response) {
                            final String updateFragmentResponse;
                            try {
                                updateFragmentResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                // A response whose networkTimeMs is 0 is ignored. Only one with a
                                // measured network time redraws the list, and always as steps 2.
                                if (response.networkTimeMs != 0) {
                                    if (ClubOverviewFragment.this.isAdded() == true) {
                                        Log.d(TAG, teamsDownloadLink + " - Fragment is added to Activity. Update the updateFragmentView from cache");
                                        updateTeamListView(updateFragmentResponse, 2);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            // Team request failures go to the same error view as the club details,
                            // which acts only while no club response has set stepsPerformed.
                            if (ClubOverviewFragment.this.isAdded() == true) {
                                updateErrorView(error);
                            }
                        }
                    });

            VolleyController.getInstance(mContext).addToRequestQueue(cacheRequest);
        }
    }

    // Update the updateFragmentView operation based on the JSON response
    @Override
    public void updateFragmentView(String jsonResponse, Integer steps) {
        ClubReponseV1 tempClub = null;

        try {
            Gson gson = new Gson();
            // A parse failure reports through updateErrorView before stepsPerformed is updated.
            // For example, if the first response fails to parse, stepsPerformed is still 0, so the
            // club error shows and progress hides.
            tempClub = gson.fromJson(jsonResponse, ClubReponseV1.class);
        } catch (Exception e) {
            updateErrorView(e);
        }

        // Recorded even when parsing failed, so any later failure in either load no longer reaches
        // updateErrorView's error text.
        stepsPerformed = steps;

        LinearLayout llDataProgress = this.fragmentView.findViewById(R.id.progressBlock);
        TextView tvErrorMessage = this.fragmentView.findViewById(R.id.errorMessage);

        if (tempClub != null) {
            TextView clubName = this.fragmentView.findViewById(R.id.clubName);
            TextView clubId = this.fragmentView.findViewById(R.id.clubId);
            TextView clubPlace = this.fragmentView.findViewById(R.id.clubPlace);
            ImageView clubImage = this.fragmentView.findViewById(R.id.clubImage);

            clubName.setText(tempClub.getName());
            clubId.setText(tempClub.getId());
            clubPlace.setText(tempClub.getPlace());

            // Toolbar title, object name and description use the inherited setters and follow the
            // latest club response.
            setToolbarTitle(tempClub.getName());
            setObjectName(tempClub.getName());
            setObjectDescription((tempClub.getPlace()));

            // Set ProgressBar to GONE
            llDataProgress.setVisibility(View.GONE);

            // Update image
            Picasso.get().load(Constants.getNefubClubImageUrl(tempClub,125,125)).into(clubImage);
        }

        // Update progressbar
        if (tempClub == null && steps == 2 && listFilled == false) {
            // Reached for a missing club on the final step when no team rows are shown; with teams
            // on screen the missing details stay silent.
            tvErrorMessage.setText(getString(R.string.error_message_club));
            tvErrorMessage.setVisibility(View.VISIBLE);
        }

        // Final data hides the progress block whether or not parsing worked.
        if(steps == 2) {
            llDataProgress.setVisibility(View.GONE);
        }
    }

    private void updateTeamListView(String jsonResponse, Integer steps) {
        // The team response is parsed with the club model and its teams are read from it. A parse
        // error is swallowed and leaves the view, progress block and error text untouched.
        ClubReponseV1 tempClub = null;

        try {
            Gson gson = new Gson();
            tempClub = gson.fromJson(jsonResponse, ClubReponseV1.class);
        } catch (Exception e) {
        }

        if(tempClub != null) {
            List<TeamResponseV1> aTeams = tempClub.getTeams();

            LinearLayout llDataProgress = this.fragmentView.findViewById(R.id.progressBlock);
            ListView listviewTeams = this.fragmentView.findViewById(R.id.listViewTeams);

            List<HashMap<String, String>> aListItems = new LinkedList<HashMap<String, String>>();

            if (aTeams != null) {
                if (!aTeams.isEmpty()) {
                    aListItems.clear();

                    // Loop
                    for (TeamResponseV1 item : aTeams) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("TeamId", item.getId());
                        hm.put("TeamName", item.getName());
                        // The comparator below reads "Sort" from each row. A team without a
                        // competition sorts by its name, after the teams with one.
                        hm.put("Sort", item.getName());
                        if (item.getCompetition() != null) {
                            hm.put("CompetitionName", item.getCompetition().getName());
                            // Example: competition sort 3, competition "League", team "B" gives
                            // "3_League_B". The parts are joined as text, so order follows string
                            // comparison of the whole key.
                            hm.put("Sort",item.getCompetition().getSort() + "_" + item.getCompetition().getName() + "_" + item.getName());

                            CompetitionGenreEnumResponseV1 competitionGenre = item.getCompetition().getGenre();
                            CompetitionGenderEnumResponseV1 competitionGender = item.getCompetition().getGender();

                            // Rule: genre COMPETITION gets the plain gender icon. Any other genre
                            // gets the cup icon for women and men, or the mixed-youth icon for
                            // mixed. An unknown gender, or a missing genre or gender, falls back
                            // to the men icon. Icons are resource ids in text form, which
                            // SimpleAdapter resolves for the ImageView.
                            if (competitionGender != null && competitionGenre != null) {
                                switch (competitionGender) {
                                    case WOMEN:
                                        switch (competitionGenre) {
                                            case COMPETITION:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_women));
                                                break;
                                            default:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_women_cup));
                                        }
                                        break;
                                    case MEN:
                                        switch (competitionGenre) {
                                            case COMPETITION:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_men));
                                                break;

                                            default:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_men_cup));
                                        }
                                        break;
                                    case MIXED:
                                        switch (competitionGenre) {
                                            case COMPETITION:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_mixed));
                                                break;

                                            default:
                                                hm.put("Icon", String.valueOf(R.drawable.icon_mixed_youth));
                                        }
                                        break;
                                    default:
                                        hm.put("Icon", String.valueOf(R.drawable.icon_men));
                                }
                            } else {
                                hm.put("Icon", String.valueOf(R.drawable.icon_men));
                            }
                        }
                        aListItems.add(hm);
                    }

                    // Sort list ascending
                    Collections.sort(aListItems, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            HashMap<String, String> m1 = (HashMap<String, String>) o1;
                            HashMap<String, String> m2 = (HashMap<String, String>) o2;
                            return m1.get("Sort").compareTo(m2.get("Sort"));
                        }
                    });

                    // Build simple adapter
                    SimpleAdapter adapter = new SimpleAdapter(mContext, aListItems, R.layout.list_item_team,
                            new String[]{"TeamId", "Icon", "TeamName", "CompetitionName"},
                            new int[]{R.id.teamId, R.id.competitionIcon, R.id.teamName, R.id.teamCompetitionName});

                    listviewTeams.setAdapter(adapter);

                    // Change label to team or teams
                    TextView tvHeaderTeams = this.fragmentView.findViewById(R.id.headerTeams);
                    // An empty list never reaches here, so fewer than 2 means exactly one team.
                    if (aTeams.size() < 2) {
                        tvHeaderTeams.setText(getString(R.string.team));

                    } else {
                        tvHeaderTeams.setText(getString(R.string.teams));
                    }

                    // Set progressBar to GONE
                    llDataProgress.setVisibility(View.GONE);

                    listFilled = true;
                }
            }

            // Update progressbar if required
            if(steps == 2) {
                // Reached even for an empty or missing team list, so a final response always
                // clears the progress block.
                llDataProgress.setVisibility(View.GONE);
            }

            // Attached on every update, replacing the previous listener, and set even when the
            // list stayed empty.
            listviewTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tvTeamId = view.findViewById(R.id.teamId);
                    TextView tvTeamName = view.findViewById(R.id.teamName);
                    // Id and name are read back from the row's views, filled from TeamId and
                    // TeamName, rather than looked up by position.
                    String selectedTeamId = tvTeamId.getText().toString();
                    String selectedTeamName = tvTeamName.getText().toString();
                    // TeamActivity receives objectId, objectName and section "TeamOverview" as
                    // extras.
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("objectId", selectedTeamId);
                    intent.putExtra("objectName", selectedTeamName);
                    intent.putExtra("section", "TeamOverview");
                    mContext.startActivity(intent);
                }
            });
        }
    }

    // Update the updateFragmentView operation based on the error response
    @Override
    public void updateErrorView(Exception error) {
        // Only a failure before any club response has been recorded changes the view; later errors
        // leave the shown data in place.
        if (stepsPerformed == 0) {
            LinearLayout llProgressBar = this.fragmentView.findViewById(R.id.progressBlock);
            llProgressBar.setVisibility(View.GONE);
            TextView txtEmptyItem = this.fragmentView.findViewById(R.id.errorMessage);
            txtEmptyItem.setText(getString(R.string.error_message_club));
            txtEmptyItem.setVisibility(View.VISIBLE);
        }
    }
}
