/*
 * Shows the details of one game (date, time, competition, poule, field, location, referees and
 * secretariat) and makes each section open the screen for that object. Game JSON comes in through
 * onGameDownloaded, either pulled from a hosting GameActivity when the view is created or pushed
 * later once the fragment has registered as a download listener. updateFragmentView parses it with
 * Gson, fills the id and name fields that the click listeners read at tap time, and swaps the
 * progress block for the scroll view. The step count passed with each delivery decides when a
 * missing game turns into an error message. A static reference tracks whichever instance is
 * currently resumed.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.HashMap;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.CompetitionActivity;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.LocationActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.object.PlayingDayActivity;
import nl.weldeno.slappshot.activity.object.PouleActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.MatchOfficialResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.MatchOfficialTypeEnumResponseV1;

public class GameOverviewFragment extends Fragment implements GameActivity.OnGameDownloadedListener {

    public static final String TAG = "GameOverviewFragment";
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while an instance is resumed.
     */
    public static GameOverviewFragment mThis = null;
    public Context mContext;
    /**
     * listFilled turns true once a game with an id has been shown, and from then on it stops a
     * later empty delivery at step 2 from replacing the content with the error message.
     */
    Boolean mRefresh = false, listFilled = false;
    /**
     * The click listeners read these ids, names and types when tapped, not when attached, so a tap
     * before any data arrives sends the initial empty strings, and a "Team" type opens
     * TeamActivity.
     */
    String mId = "0", downloadLink, fragmentName, competitionId = "", competitionName = "", pouleId = "", pouleName = "", dateId = "", locationId = "", locationName = "", locationPlace = "", ref1Id = "", ref1Name = "", ref1Type = "Team", ref2Id = "", ref2Name = "", ref2Type = "Team", secrId = "", secrName = "", secrType = "Team";
    View fragmentView;
    /**
     * Last step count delivered with game data; updateErrorView shows its error only while this is
     * still 0.
     */
    Integer stepsPerformed = 0;
    LinearLayout partGameCompetition, partGamePoule, partGameDate, partGameLocation, partGameRef1, partGameRef2, partGameSecr;
    Toolbar toolbar;

    /**
     * Builds and configures a new instance and leaves the receiver untouched. refresh must not be
     * null, because the if unboxes it. A null or empty gameId keeps the default "0". fragmentName
     * is the label that setMenuVisibility writes into the activity's tab title.
     */
    public GameOverviewFragment basedOnGame(String gameId, Boolean refresh) {
        GameOverviewFragment fragment = new GameOverviewFragment();
        if (refresh) {
            fragment.mRefresh = true;
        } else {
            fragment.mRefresh = false;
        }
        if (gameId != null && !gameId.equals("")) {
            fragment.mId = gameId;
        }
        fragment.downloadLink = null;
        fragment.fragmentName = "GameOverview";
        return fragment;
    }

    @Override
    public void onGameDownloaded(String gameJson, int stepsPerformed) {
        // Deliveries can arrive after the fragment is detached; without this guard
        // updateFragmentView would reach for views and getString while the fragment has no host.
        if (isAdded()) {
            updateFragmentView(gameJson, stepsPerformed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Published here and withdrawn in onPause, so outside code only reaches the fragment while
        // it is in the foreground.
        mThis = this;

    }

    @Override
    public void onPause() {
        super.onPause();
        mThis = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the value stored by onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
        }

        mContext = inflater.getContext();
        // Must be inflated before the pull below, because updateFragmentView looks up every view
        // through fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_game_overview, container, false);

        toolbar = getActivity().findViewById(R.id.toolbar);

        // If parent is a GameActivity, then data might already be available in there
        if (mContext instanceof GameActivity) {
            // Covers a download that finished before this fragment existed; the listener
            // registered afterwards only sees later downloads.
            String gameJson = ((GameActivity) mContext).retrieveDataAfterFragmentCreated();
            if (gameJson != null) {
                onGameDownloaded(gameJson, ((GameActivity) mContext).retrieveStepAfterFragmentCreated());
            }
        }

        initializeListeners();

        // Registered after the pull, and removed again in onDestroyView so the activity stops
        // calling into a fragment whose view is gone.
        if (getContext() instanceof GameActivity) {
            ((GameActivity) getContext()).addGameDownLoadListener(this);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getContext() instanceof GameActivity) {
            ((GameActivity) getContext()).deleteGameDownloadListener(this);
        }
    }

    /**
     * Looks up the seven clickable sections and gives each one a listener. Each listener builds an
     * Intent for the matching activity with "objectId" and "objectName" extras taken from the
     * fields at click time.
     */
    public void initializeListeners() {
        partGameCompetition = fragmentView.findViewById(R.id.part_game_competition);
        partGamePoule = fragmentView.findViewById(R.id.part_game_poule);
        partGameDate = fragmentView.findViewById(R.id.part_game_date);
        partGameLocation = fragmentView.findViewById(R.id.part_game_location);
        partGameRef1 = fragmentView.findViewById(R.id.part_game_ref1);
        partGameRef2 = fragmentView.findViewById(R.id.part_game_ref2);
        partGameSecr = fragmentView.findViewById(R.id.part_game_secretariat);

        partGameCompetition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CompetitionActivity.class);
                intent.putExtra("objectId", competitionId);
                intent.putExtra("objectName", competitionName);
                mContext.startActivity(intent);
            }
        });

        partGamePoule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PouleActivity.class);
                intent.putExtra("objectId", pouleId);
                intent.putExtra("objectName", pouleName);
                mContext.startActivity(intent);
            }
        });

        partGameDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playing day screen gets only an id, which is the date string stored as
                // dateId by updateFragmentView.
                Intent intent = new Intent(mContext, PlayingDayActivity.class);
                intent.putExtra("objectId", dateId);
                mContext.startActivity(intent);
            }
        });

        partGameLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LocationActivity.class);
                intent.putExtra("objectId", locationId);
                intent.putExtra("objectName", locationName);
                // The location screen gets the place as an extra besides id and name.
                intent.putExtra("locationPlace", locationPlace);
                mContext.startActivity(intent);
            }
        });

        partGameRef1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Only the exact value "Team" opens TeamActivity; "Person" or any other value,
                // including null, opens PersonActivity.
                if ("Team".equals(ref1Type)) {
                    intent = new Intent(mContext, TeamActivity.class);
                } else {
                    intent = new Intent(mContext, PersonActivity.class);
                }
                intent.putExtra("objectId", ref1Id);
                intent.putExtra("objectName", ref1Name);
                mContext.startActivity(intent);
            }
        });

        partGameRef2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if ("Team".equals(ref2Type)) {
                    intent = new Intent(mContext, TeamActivity.class);
                } else {
                    intent = new Intent(mContext, PersonActivity.class);
                }
                intent.putExtra("objectId", ref2Id);
                intent.putExtra("objectName", ref2Name);
                mContext.startActivity(intent);
            }
        });

        partGameSecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if ("Team".equals(secrType)) {
                    intent = new Intent(mContext, TeamActivity.class);
                } else {
                    intent = new Intent(mContext, PersonActivity.class);
                }
                intent.putExtra("objectId", secrId);
                intent.putExtra("objectName", secrName);
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so onCreateView can read it back after recreation.
        outState.putString("downloadLink", downloadLink);
    }

    public void updateFragmentView(String gameJson, Integer stepsPerformed) {
        // Stored for updateErrorView, which only shows its message when no step has been reported
        // yet.
        this.stepsPerformed = stepsPerformed;

        Gson gson = new Gson();
        GameResponseV1 game = null;
        try {
            // Gson also returns null for null or empty input, so that case goes to the error check
            // below rather than the display branch.
            game = gson.fromJson(gameJson, GameResponseV1.class);
        } catch (Exception e) {
            // Text that is no game leaves game null, like an empty result.
        }

        // Display content
        if (game != null && game.getId() != null) {

            TextView dateView = fragmentView.findViewById(R.id.game_date);
            TextView timeView = fragmentView.findViewById(R.id.game_time);

            // This date string becomes the objectId that the date section sends to
            // PlayingDayActivity.
            dateId = game.getDateString();
            dateView.setText(game.getPlayingDay().getDateName(mContext));
            timeView.setText(game.getTimeOclockString(mContext));

            TextView ref1View = fragmentView.findViewById(R.id.game_ref1);
            TextView ref2View = fragmentView.findViewById(R.id.game_ref2);
            TextView tafelView = fragmentView.findViewById(R.id.game_secretariat);

            LinearLayout partDivMatchLead = fragmentView.findViewById(R.id.part_divider_match_lead);
            LinearLayout partRef1 = fragmentView.findViewById(R.id.part_game_ref1);
            LinearLayout partRef2 = fragmentView.findViewById(R.id.part_game_ref2);
            LinearLayout partSecretariat = fragmentView.findViewById(R.id.part_game_secretariat);

            // Referees are stored under "Scheids<n>", "Scheids<n>id" and "Scheids<n>Type", with n
            // counting from 1 in list order. The single secretariat entry is overwritten by each
            // later secretariat official, so the last one wins. For example, two referees and one
            // secretariat give nine entries. Referees past the second are stored but never read.
            HashMap amoHash = new HashMap();
            int intCountScheids = 1;

            for (MatchOfficialResponseV1 amo : game.getMatchOfficials()) {
                if (amo.getType() == MatchOfficialTypeEnumResponseV1.REFEREE) {
                    // A person takes precedence over a team; when the person is null the team is
                    // read, so each referee or secretariat official needs at least one of the two.
                    if (amo.getPerson() != null) {
                        amoHash.put("Scheids" + intCountScheids + "id", amo.getPerson().getId());
                        amoHash.put("Scheids" + intCountScheids, amo.getPerson().getName());
                        amoHash.put("Scheids" + intCountScheids + "Type", "Person");
                    } else {
                        amoHash.put("Scheids" + intCountScheids + "id", amo.getTeam().getId());
                        amoHash.put("Scheids" + intCountScheids, amo.getTeam().getName());
                        amoHash.put("Scheids" + intCountScheids + "Type", "Team");
                    }
                    intCountScheids++;
                }

                if (amo.getType() == MatchOfficialTypeEnumResponseV1.SECRETARIAT) {
                    if (amo.getPerson() != null) {
                        amoHash.put("Tafelid", amo.getPerson().getId());
                        amoHash.put("Tafel", amo.getPerson().getName());
                        amoHash.put("TafelType", "Person");
                    } else {
                        amoHash.put("Tafelid", amo.getTeam().getId());
                        amoHash.put("Tafel", amo.getTeam().getName());
                        amoHash.put("TafelType", "Team");
                    }
                }
            }

            // A missing key yields null, so with no such official these fields become null rather
            // than empty strings.
            ref1Id = (String) amoHash.get("Scheids1id");
            ref1Name = (String) amoHash.get("Scheids1");
            ref1Type = (String) amoHash.get("Scheids1Type");

            ref2Id = (String) amoHash.get("Scheids2id");
            ref2Name = (String) amoHash.get("Scheids2");
            ref2Type = (String) amoHash.get("Scheids2Type");

            secrId = (String) amoHash.get("Tafelid");
            secrName = (String) amoHash.get("Tafel");
            secrType = (String) amoHash.get("TafelType");

            // An empty map means the game has neither referees nor secretariat, so the match-lead
            // divider and the first referee row are hidden. The other rows are left as the layout
            // or an earlier call set them.
            if (amoHash.size() == 0) {
                partDivMatchLead.setVisibility(View.GONE);
                partRef1.setVisibility(View.GONE);
            }

            if (ref1Name != null && !"".equals(ref1Name)){
                partRef1.setVisibility(View.VISIBLE);
                ref1View.setText(ref1Name);
            }

            // The second referee is shown only when its name differs from the first. If both are
            // listed with the same name, only one row appears.
            if (ref2Name != null && !ref2Name.equals(ref1Name) && !ref2Name.equals("")){
                partRef2.setVisibility(View.VISIBLE);
                ref2View.setText(ref2Name);
            }

            if (secrName != null && !"".equals(secrName)) {
                partSecretariat.setVisibility(View.VISIBLE);
                tafelView.setText(secrName);
            }

            // Create links

            ScrollView scrollView = fragmentView.findViewById(R.id.scrollView);
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            TextView competitionView = fragmentView.findViewById(R.id.game_competition);
            TextView pouleView = fragmentView.findViewById(R.id.game_poule);
            TextView fieldView = fragmentView.findViewById(R.id.game_veld);
            TextView locationView = fragmentView.findViewById(R.id.game_location);
            LinearLayout fieldBlock = fragmentView.findViewById(R.id.game_veld_blok);

            if (game.getCompetition() != null) {
                competitionName = game.getCompetition().getName();
                competitionId = game.getCompetition().getId();
            }
            competitionView.setText(competitionName);

            if (game.getPoule() != null) {
                pouleName = game.getPoule().getName();
                pouleId = game.getPoule().getId();
            }

            pouleView.setText(pouleName);

            // A field of "0" or "" means no field is known, so the whole field block is hidden
            // instead of showing a prefixed value.
            if (!"0".equals(game.getField()) && !"".equals(game.getField())) {
                fieldView.setText(game.getFieldWithPrefix(mContext));
            } else {
                fieldBlock.setVisibility(View.GONE);
            }

            if (game.getLocation() != null) {
                locationId = game.getLocation().getId();
                locationName = game.getLocation().getName();
                locationPlace = game.getLocation().getPlace();
                // Shown as the name followed by the place in brackets, for example "Sporthal
                // (Town)".
                locationView.setText(locationName + " (" + locationPlace + ")");
            }

            // Content replaces the spinner, and listFilled now protects this view from being
            // overwritten by the step-2 error.
            progressBlock.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            listFilled = true;
        }

        // Display error if we're in the last iteration and list is not yet filled, or if the game has no id
        if ((game == null && stepsPerformed == 2 && !listFilled) || (game != null && game.getId() == null)) {

            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            TextView errorView = fragmentView.findViewById(R.id.errorMessage);

            progressBlock.setVisibility(View.GONE);
            errorView.setText(getString(R.string.error_message_game));
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void updateErrorView(Exception e) {
        // Once any step has delivered data, an exception leaves the current content or spinner
        // untouched. Only a failure before the first delivery replaces the spinner with the error
        // text.
        if (stepsPerformed == 0) {
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView errorView = fragmentView.findViewById(R.id.errorMessage);
            errorView.setText(getString(R.string.error_message_game));
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Called when this page becomes the visible one. It writes fragmentName into the
        // activity's currentTab label, and any exception, such as when that view does not exist,
        // is swallowed so the label simply stays as it was.
        if (visible && getActivity() != null) {
            try {
                TextView currentTab = getActivity().findViewById(R.id.currentTab);
                currentTab.setText(this.fragmentName);
            } catch (Exception e) {}
        }
    }
}
