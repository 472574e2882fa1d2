package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.PlayerResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamResponseV1;

/**
 * Player list for one team, built from the same team JSON as the overview. Each row carries the
 * person id and name that a click passes to PersonActivity.
 */
public class TeamPlayersFragment extends TemplateFragment {
    public static final String TAG = TeamPlayersFragment.class.getSimpleName();

    View fragmentView;

    Boolean listFilled = false;
    Integer stepsPerformed = 0;

    /**
     * Returns a new fragment and leaves this instance unchanged. Only downloadLink is kept in
     * saved state.
     */
    public TeamPlayersFragment basedOnTeam(String teamId) {
        TeamPlayersFragment teamPlayersFragment = new TeamPlayersFragment();
        teamPlayersFragment.downloadLink = "https://nefub.nl/API/team.php?id="+teamId;
        teamPlayersFragment.fragmentName = "TeamPlayers";
        return teamPlayersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // restore any saved instance state
        if(savedInstanceState!=null) {
            // read downloadLink from saved instance
            downloadLink = savedInstanceState.getString("downloadLink");
        }
        // inflate the layout for this fragment
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_team_players, container, false);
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
        // Assigned before parsing, so an updateErrorView raised by a parse failure sees this
        // call's step count.
        this.stepsPerformed = stepsPerformed;
        TeamResponseV1 team  = null;
        // Parse the JSON into the team object
        try {
            team = new Gson().fromJson(data, TeamResponseV1.class);
        } catch (Exception err) {
            updateErrorView(err);
        }

        // Get views
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
        ListView listViewPlayers = fragmentView.findViewById(R.id.listViewPlayers);

        if (team != null && team.getPlayers() != null) {
            // Create List Array for players
            LinkedList<HashMap<String, String>> playersList = new LinkedList<>();

            // Loop through the list to add each to the array
            for (PlayerResponseV1 playerResponseV1 : team.getPlayers()) {
                HashMap<String, String> player = new HashMap<>();
                player.put("PlayerNumber", playerResponseV1.getNumber());
                // A missing person or statistics leaves those keys out. SimpleAdapter binds a
                // missing key as empty text, so such a row has an empty id and opens nothing.
                if (playerResponseV1.getPerson() != null) {
                    player.put("PlayerId", playerResponseV1.getPerson().getId());
                    player.put("PlayerName", playerResponseV1.getPerson().getName());
                }
                if (playerResponseV1.getStatistics() != null) {
                    player.put("NumberOfGames", playerResponseV1.getStatistics().getNumberOfGames());
                    player.put("NumberOfAssists", playerResponseV1.getStatistics().getNumberOfAssists());
                    player.put("NumberOfGoals", playerResponseV1.getStatistics().getNumberOfGoals());
                    player.put("AveragePoints", playerResponseV1.getStatistics().getStringAverage());
                }
                // Add to list
                playersList.add(player);
            }

            // Is the list array empty?
            if (!playersList.isEmpty()) {
                // Set the ListAdapter component
                ListAdapter listAdapter = new SimpleAdapter(mContext, playersList, R.layout.list_item_player,
                        new String[]{
                                "PlayerId",
                                "PlayerName",
                                "PlayerNumber",
                                "PlayerDetails",
                                "NumberOfGames",
                                "NumberOfGoals",
                                "NumberOfAssists",
                                "AveragePoints"
                        },
                        new int[]{
                                R.id.playerId,
                                R.id.playerName,
                                R.id.playerNumber,
                                R.id.playerDetails,
                                R.id.playerGames,
                                R.id.playerGoals,
                                R.id.playerAssists,
                                R.id.playerAvgPoints
                        }
                );
                listViewPlayers.setAdapter(listAdapter);

                // Turn off the progress bar
                progressBlock.setVisibility(LinearLayout.GONE);

                // Lock the list
                listFilled = true;
            }

            // Is the list array empty?
            if (playersList.isEmpty() && stepsPerformed == 2 && !listFilled) {
                // Set error
                errorMessage.setText(getString(R.string.teamlisting_not_yet_filled));
                errorMessage.setVisibility(View.VISIBLE);
            }
        }

        // Is the list array empty?
        if (team != null && stepsPerformed == 2 && !listFilled
                && (team.getPlayers() != null && team.getPlayers().size() == 0 || team.getPlayers() == null)) {
            // Set error
            errorMessage.setText(getString(R.string.teamlisting_not_yet_filled));
            errorMessage.setVisibility(View.VISIBLE);
        }

        // No team data && final download attempt?
        if (team == null && stepsPerformed == 2 && !listFilled) {
            // Set error
            errorMessage.setText(getString(R.string.error_message_team));
            errorMessage.setVisibility(View.VISIBLE);
        }

        // Turn off the progress bar
        if (stepsPerformed == 2) {
            progressBlock.setVisibility(LinearLayout.GONE);
        }


        /*
         * Add listeners
         */

        // set listener for listViewPlayers
        listViewPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Player id and name are read back from the row's views, so list_item_player must
                // keep playerId and playerName.
                TextView selectedPlayerIdTV = view.findViewById(R.id.playerId);
                TextView selectedPlayerNameTV = view.findViewById(R.id.playerName);

                String playerId = selectedPlayerIdTV.getText().toString();
                String playerName = selectedPlayerNameTV.getText().toString();

                if ("".equals(playerId)) {
                    return;
                }
                Intent intent = new Intent(mContext, PersonActivity.class);
                intent.putExtra("objectId", playerId);
                intent.putExtra("objectName", playerName);
                intent.putExtra("section", "PersonOverview");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void updateErrorView(Exception e) {
        // Is the list array empty?
        if (!listFilled && stepsPerformed != 1) {
            // Turn off the progress bar
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(LinearLayout.GONE);

            // Set error
            TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
            errorMessage.setText(getString(R.string.error_message_players));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
