/*
 * Shows one team's details and its poules, filled from the team JSON that
 * TemplateFragment.loadDataAndUpdateView fetches. That JSON comes first from the Volley cache, if
 * an entry exists, and then from the network. Each delivery reaches updateFragmentView with a step
 * count: 1 for a cache entry past its soft TTL, and 2 for a fresh cache entry or a network
 * response. Gson parses the data into TeamResponseV1, whose parts fill the view and the id and
 * name fields that the click listeners read when tapped. listFilled and stepsPerformed decide
 * whether a later failure may still replace the shown data with an error message.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.LinkedList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.ClubActivity;
import nl.weldeno.slappshot.activity.object.CompetitionActivity;
import nl.weldeno.slappshot.activity.object.PouleActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.api.nefub.v1.PouleResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenreEnumResponseV1;

public class TeamOverviewFragment extends TemplateFragment {
    public static final String TAG = TeamOverviewFragment.class.getSimpleName();

    /**
     * Start empty and are overwritten by each successful update. A block tapped before its data
     * arrives, or for a team without that part, passes empty strings to the next activity.
     */
    String clubId = "";
    String clubName = "";
    String seasonName = "";
    String seasonId = "";
    /**
     * Player counts are kept as the API's strings and compared with "0", "" and "1" rather than
     * parsed as numbers.
     */
    String playersM = "";
    String playersF = "";
    String competitionId = "";
    String competitionName = "";
    String competitionSeason = "";

    View fragmentView;

    /**
     * Becomes true once any team JSON has been parsed. From then on, updateErrorView and the final
     * error branch stay quiet, so a failing network call after a cached display leaves that
     * display in place.
     */
    Boolean listFilled = false;
    /**
     * Holds the step count of the last update: 1 or 2 as passed by TemplateFragment. It stays 0 if
     * no cache entry was found, so a network error with no cached data still shows the error.
     */
    Integer stepsPerformed = 0;

    /**
     * Ignores the instance it is called on and returns a new fragment. The teamId is appended to
     * the query string as is, and fragmentName is what setMenuVisibility writes into the
     * current-tab text.
     */
    public TeamOverviewFragment basedOnTeam(String teamId) {
        TeamOverviewFragment teamOverviewFragment = new TeamOverviewFragment();
        teamOverviewFragment.downloadLink = "https://nefub.nl/API/team.php?id="+teamId;
        teamOverviewFragment.fragmentName = "TeamOverview";
        return teamOverviewFragment;
    }

    /**
     * The order matters here. mContext is used by VolleyController, and fragmentView and toolbar
     * are used by updateFragmentView, which loadDataAndUpdateView may call synchronously from the
     * cache. All three must therefore be set before loading. downloadLink is restored because a
     * fragment rebuilt by the system lacks the value set in basedOnTeam, and loading is skipped
     * while it is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // restore any saved instance state
        if(savedInstanceState!=null) {
            // read downloadLink from saved instance
            downloadLink = savedInstanceState.getString("downloadLink");
        }
        // inflate the layout for this fragment
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_team_overview, container, false);
        // set the toolbar
        toolbar = getActivity().findViewById(R.id.toolbar);
        // load data
        loadDataAndUpdateView();
        // return the view
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // save any existing state
        savedInstanceState.putString("downloadLink",downloadLink);
    }


    @Override
    public void updateFragmentView(String data, Integer stepsPerformed) {
        // Stored before parsing, so that an updateErrorView raised by a parse failure sees this
        // call's step count.
        this.stepsPerformed = stepsPerformed;
        TeamResponseV1 team  = null;
        try {
            team = new Gson().fromJson(data, TeamResponseV1.class);
        } catch (JsonParseException err) {
            updateErrorView(err);
        }
        // These views are looked up even when team is null, because the listeners below are
        // attached in every case.
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
        ListView listViewPoules = fragmentView.findViewById(R.id.listViewPoules);
        LinearLayout clubBlock = fragmentView.findViewById(R.id.clubBlock);
        LinearLayout competitionBlock = fragmentView.findViewById(R.id.competitionBlock);
        LinearLayout seasonBlock = fragmentView.findViewById(R.id.seasonBlock);
        LinearLayout playersBlock = fragmentView.findViewById(R.id.playersBlock);
        LinearLayout playersTotalBlock = fragmentView.findViewById(R.id.playersTotalBlock);

        if (team != null) {
            // Create poules list array and HashMap
            LinkedList<HashMap<String, String>>  poulesList = new LinkedList<>();

            // With no poule list, no adapter is set, and the header keeps whatever text the layout
            // gives it.
            if(team.getPoules() != null) {
                // Poule information is in the team's poule list
                for (PouleResponseV1 pouleResponseV1: team.getPoules()) {
                    // Create a new Hashmap to store entities
                    HashMap<String, String> poule = new HashMap<>();
                    // The id goes into a row TextView so that the item click listener can read it
                    // back from the tapped row.
                    poule.put("PouleId", pouleResponseV1.getId());
                    poule.put("PouleName", pouleResponseV1.getName());
                    // Add the Hashmap to the list
                    poulesList.add(poule);
                }
                // Set the ListAdapter component
                ListAdapter poulesListAdapter = new SimpleAdapter(mContext, poulesList, R.layout.list_item_poule,
                        new String[]{"PouleId", "PouleName"}, new int[]{R.id.pouleId, R.id.pouleName});
                // A fresh adapter on each call replaces the rows from an earlier cached update
                // instead of adding to them.
                listViewPoules.setAdapter(poulesListAdapter);

                /*
                 * Set the right plural for poules / poule header
                 */
                TextView headerPoules = fragmentView.findViewById(R.id.headerPoules);
                // Zero or one poule gets the singular header; for example, 3 poules gives the
                // plural.
                if(team.getPoules().size() < 2) {
                    headerPoules.setText(getString(R.string.poule));
                } else {
                    headerPoules.setText(getString(R.string.poules));
                }
            }

            TextView teamName = fragmentView.findViewById(R.id.team_name);
            TextView teamId = fragmentView.findViewById(R.id.team_id);
            // Populate the objects
            teamName.setText(team.getName());
            teamId.setText(team.getId());
            // Update the toolbar
            setToolbarTitle(team.getName());
            setObjectName(team.getName());

            // Without club data, clubId and clubName keep the values of an earlier update, or stay
            // empty.
            if (team.getClub() != null) {
                TextView clubIdTv = fragmentView.findViewById(R.id.clubId);
                TextView clubName = fragmentView.findViewById(R.id.clubName);
                // Save in the variables
                this.clubId = team.getClub().getId();
                this.clubName = team.getClub().getName();
                // Place in view
                clubIdTv.setText(this.clubId);
                clubName.setText(this.clubName);
            }

            if (team.getCompetition() != null) {
                TextView competitionIdTv = fragmentView.findViewById(R.id.competitionId);
                TextView competitionName = fragmentView.findViewById(R.id.competitionName);
                this.competitionId = team.getCompetition().getId();
                this.competitionName = team.getCompetition().getName();
                competitionIdTv.setText(this.competitionId);
                competitionName.setText(this.competitionName);
                // Writes the competition name into the activity's description view;
                // setObjectDescription does nothing once the fragment is detached.
                setObjectDescription(this.competitionName);

                if (team.getCompetition().getSeason() != null) {
                    TextView competitionSeason = fragmentView.findViewById(R.id.competitionSeason);
                    TextView competitionSeasonId = fragmentView.findViewById(R.id.competitionSeasonId);
                    this.seasonId = team.getCompetition().getSeason().getId();
                    this.seasonName = team.getCompetition().getSeason().getName();
                    competitionSeasonId.setText(this.seasonId);
                    competitionSeason.setText(this.seasonName);
                }
            }

            if(team.getSubscribedPlayers() != null) {
                LinearLayout playersBlockM = fragmentView.findViewById(R.id.playersMblock);
                LinearLayout playersBlockF = fragmentView.findViewById(R.id.playersFblock);
                TextView playersBoxM = fragmentView.findViewById(R.id.playersM);
                TextView playersBoxF = fragmentView.findViewById(R.id.playersF);
                TextView playersBoxM_label = fragmentView.findViewById(R.id.playersMtext);
                TextView playersBoxF_label = fragmentView.findViewById(R.id.playersFtext);
                this.playersM = team.getSubscribedPlayers().getMale();
                this.playersF = team.getSubscribedPlayers().getFemale();
                playersBoxM.setText(this.playersM);
                playersBoxF.setText(this.playersF);

                // Hide the blocks without players, show the others (an earlier update may have
                // hidden them)
                if ("0".equals(this.playersM) || "".equals(this.playersM) || this.playersM == null) {
                    // A count of "0", an empty string or null hides that gender's block; any other
                    // value shows it.
                    playersBlockM.setVisibility(LinearLayout.GONE);
                } else {
                    playersBlockM.setVisibility(LinearLayout.VISIBLE);
                }
                if ("0".equals(this.playersF) || "".equals(this.playersF) || this.playersF == null) {
                    playersBlockF.setVisibility(LinearLayout.GONE);
                } else {
                    playersBlockF.setVisibility(LinearLayout.VISIBLE);
                }
                // The total block hides only when both counts are empty. For example, M="0" and
                // F="3" hides the male block but keeps the female and total blocks visible.
                if (("0".equals(this.playersM) || "".equals(this.playersM) || this.playersM == null) &&
                        ("0".equals(this.playersF) || "".equals(this.playersF) || this.playersF == null)) {
                    playersTotalBlock.setVisibility(LinearLayout.GONE);
                } else {
                    playersTotalBlock.setVisibility(LinearLayout.VISIBLE);
                }

                // Set right suffix to boy and girls
                if(team.getCompetition() != null && team.getCompetition().getGenre() == CompetitionGenreEnumResponseV1.YOUTH) {
                    // Youth, boys and girls
                    playersBoxM_label.setText(getString(R.string.boys));
                    // Only the exact string "1" gets the singular label; for example, "2" keeps
                    // the plural set just above. A team without a competition, or with a non-YOUTH
                    // genre, goes to the men/women labels.
                    if ("1".equals(playersM)) {
                        // 1 boy
                        playersBoxM_label.setText(getString(R.string.boy));
                    }
                    playersBoxF_label.setText(getString(R.string.girls));
                    if ("1".equals(playersF)) {
                        // 1 girl
                        playersBoxF_label.setText(getString(R.string.girl));
                    }
                } else {
                    // Regular, men and women
                    playersBoxM_label.setText(getString(R.string.men));
                    if ("1".equals(playersM)) {
                        // 1 man
                        playersBoxM_label.setText(getString(R.string.man));
                    }
                    playersBoxF_label.setText(getString(R.string.women));
                    if ("1".equals(playersF)) {
                        // 1 woman
                        playersBoxF_label.setText(getString(R.string.woman));
                    }
                }

            } else {
                // Turn off the block
                playersTotalBlock.setVisibility(LinearLayout.GONE);
            }

            // Do the tenue section
            LinearLayout tenueBorderTop = fragmentView.findViewById(R.id.shirt_border);
            LinearLayout tenueBorderBot = fragmentView.findViewById(R.id.short_border);
            ImageView tenueTop = fragmentView.findViewById(R.id.team_shirt);
            ImageView tenueBot = fragmentView.findViewById(R.id.team_short);

            // Check on womens competition
            if (team.getCompetition() != null
                    && team.getCompetition().getGender() == CompetitionGenderEnumResponseV1.WOMEN) {
                // Only a WOMEN competition swaps the kit drawables; otherwise the images the
                // layout defines stay.
                tenueTop.setImageResource(R.drawable.team_kit_shirt_women);
                tenueBot.setImageResource(R.drawable.team_kit_skirt);
            }

            // Transparent is used when dress data is missing or a colour fails to parse, so the
            // kit images show no tint.
            int shirtColor = Color.TRANSPARENT;
            int shortColor = Color.TRANSPARENT;

            // Both colours must be present. If only one is given, the no-tenue bar is shown and
            // both colours stay transparent.
            if (team.getDress() != null && team.getDress().getShirtColor() != null && team.getDress().getShortColor() != null) {
                // Basic dress information given: the tenue bar replaces an earlier no-tenue bar
                fragmentView.findViewById(R.id.tenue_bar).setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.no_tenue_bar).setVisibility(View.GONE);
                try {
                    // Try to parse the color
                    shirtColor = Color.parseColor(team.getDress().getShirtColor());
                    shortColor = Color.parseColor(team.getDress().getShortColor());
                } catch (Exception e) {
                    // Unparsable color, use transparent for both
                    shirtColor = Color.TRANSPARENT;
                    shortColor = Color.TRANSPARENT;
                }

            } else {
                // There is no dress information given
                LinearLayout noTenue = fragmentView.findViewById(R.id.no_tenue_bar);
                LinearLayout tenue = fragmentView.findViewById(R.id.tenue_bar);
                tenue.setVisibility(LinearLayout.GONE);
                noTenue.setVisibility(LinearLayout.VISIBLE);
            }

            // Apply the tenue colors
            tenueTop.setBackgroundColor(shirtColor);
            tenueBot.setBackgroundColor(shortColor);
            tenueBorderTop.setBackgroundColor(shirtColor);
            tenueBorderBot.setBackgroundColor(shortColor);

            // Fill in the club's picture
            ImageView clubImage = fragmentView.findViewById(R.id.clubImage);
            //   Load the image using picasso
            Picasso
                    .get()
                    .load(Constants.getNefubClubImageUrl(team, 100, 100))
                    .into(clubImage);


            // Turn off the progress bar
            progressBlock.setVisibility(LinearLayout.GONE);

            // Lock the list
            listFilled = true;
        }

        // No team data && final download attempt?
        if (team == null && stepsPerformed == 2 && !listFilled) {
            // Set error
            errorMessage.setText(getString(R.string.error_message_team));
            // Reached only on the last step with no team parsed in this call or any earlier one; a
            // cached display is never replaced by this message.
            errorMessage.setVisibility(View.VISIBLE);
        }

        // Turn off the progress bar
        if (stepsPerformed == 2) {
            // On step 1 with no parsed team, the progress bar stays up because a network response
            // is still expected.
            progressBlock.setVisibility(LinearLayout.GONE);
        }

        /*
         * Add listeners
         */

        clubBlock.setOnClickListener(new LinearLayout.OnClickListener() {
            // The listeners read the fields at click time, so they always pass the values of the
            // latest update. Each call to updateFragmentView registers them again, replacing the
            // earlier ones.
            public void onClick(View v) {
                // Create an Intent, based on the LinearLayout
                Intent intent = new Intent(mContext, ClubActivity.class);
                intent.putExtra("objectId", clubId);
                intent.putExtra("objectName", clubName);
                // Start the activity
                mContext.startActivity(intent);
            }
        });

        competitionBlock.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                // Create an Intent, based on the LinearLayout
                Intent intent = new Intent(mContext, CompetitionActivity.class);
                intent.putExtra("objectId", competitionId);
                intent.putExtra("objectName", competitionName);
                // Start the activity
                mContext.startActivity(intent);
            }
        });

        seasonBlock.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                // Create an Intent, based on the LinearLayout
                Intent intent = new Intent(mContext, SeasonActivity.class);
                intent.putExtra("objectId", seasonId);
                intent.putExtra("objectName", seasonName);
                // Start the activity
                mContext.startActivity(intent);
            }
        });

        playersBlock.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                // Activate the players tab
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
                // Selects the second tab of the activity's TabLayout as the players tab.
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();
            }
        });

        // Set listener for the listViewPoules
        listViewPoules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id and name are read back from the tapped row's TextViews. SimpleAdapter
                // binds a null value as empty text, so a poule without an id passes "" as
                // objectId.
                TextView selectedPouleIdTV = view.findViewById(R.id.pouleId);
                TextView selectedPouleNameTV = view.findViewById(R.id.pouleName);

                String pouleId = selectedPouleIdTV.getText().toString();
                String pouleName = selectedPouleNameTV.getText().toString();

                Intent intent = new Intent(mContext, PouleActivity.class);
                intent.putExtra("objectId", pouleId);
                intent.putExtra("objectName", pouleName);
                intent.putExtra("section", "PouleOverview");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Called by TemplateFragment on a Volley error and by updateFragmentView on a parse failure. A
     * step count of 1 means only a stale cache entry has been seen, so no error is shown in that
     * case. For example, with no cache and a failing network, stepsPerformed is 0 and listFilled
     * is false, so the error appears.
     */
    @Override
    public void updateErrorView(Exception error) {
        // Is the list array empty?
        if (!listFilled && stepsPerformed != 1) {
            // Turn off the progress bar
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            // The progress bar is hidden only together with showing the error, so it never
            // disappears without either data or a message.
            progressBlock.setVisibility(LinearLayout.GONE);

            // Set error
            TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
            // This is the same message that updateFragmentView shows when a final step yields no
            // team.
            errorMessage.setText(getString(R.string.error_message_team));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
