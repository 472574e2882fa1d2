/*
 * Drives a goal form for one team of one game, used both to register a new goal and to edit or
 * delete an existing one. onCreate reads the game id, team side and optional timer and event JSON
 * from the arguments, and the presence of event JSON switches the form into edit mode.
 * onCreateView then builds the working gameEvent and lays out five collapsible sections. Between
 * onResume and onPause the fragment listens to the game properties, game config and both teams'
 * player subscription services, whose callbacks fill in team, timer, period and the scorer and
 * assist button grids. Button taps change gameEvent and redraw the grids, and Save, Update or
 * Delete hand it to GameEventService and leave the screen on success.
 */
package nl.weldeno.slappshot.fragment.matchform;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.fragment.dialog.PlayerDetailListDialogFragment;
import nl.weldeno.slappshot.model.adapter.GameEventDeserializer;
import nl.weldeno.slappshot.model.adapter.LocalDateTimeAdapter;
import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.Person;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.Team;
import nl.weldeno.slappshot.model.app.enumeration.GameEventType;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.model.app.helpers.PlayerBackNumberButton;
import nl.weldeno.slappshot.service.GameConfigService;
import nl.weldeno.slappshot.service.GameEventService;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.GameTimerService;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;
import nl.weldeno.slappshot.support.adapter.PersonBackNumberButtonAdapter;
import nl.weldeno.slappshot.support.helpers.GameTimerHelper;

/**
 * Receives change callbacks from three services; onResume subscribes it and onPause unsubscribes
 * it, so it is registered with them only while the fragment is resumed.
 */
public class RegisterGoalFragment extends Fragment implements GamePropertiesService.OnGamePropertiesUpdatedListener, PlayerSubscriptionService.OnPlayerSubscriptionUpdatedListener, GameConfigService.OnGameConfigUpdatedListener {

    private static String TAG = "RegisterGoalFragment";

    /**
     * Taken from the inflater in onCreateView; every service getter and toast reads it, and in the
     * lifecycle order used here none of them run before the view exists.
     */
    public Context mContext;

    /**
     * Recovers the tapped cell's position from the RecyclerView.ViewHolder stored in the button's
     * tag; that position indexes scorerBackNumberList, the same list the current adapter was built
     * from.
     */
    private View.OnClickListener onScorerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            int position = viewHolder.getAbsoluteAdapterPosition();
            clickOnButtonScorer(position);
        }
    };

    /**
     * Same lookup as the scorer listener, but the position indexes assistBackNumberList.
     */
    private View.OnClickListener onAssistButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            int position = viewHolder.getAbsoluteAdapterPosition();
            clickOnButtonAssist(position);
        }
    };

    GameProperties gameProperties;
    /**
     * Rebuilt on each scorer redraw: one button per non-null subscription item, then an OWN_GOAL
     * button, then a MORE_MODAL button last.
     */
    ArrayList<PlayerBackNumberButton> scorerBackNumberList;
    /**
     * Built like the scorer list, with a NO_ASSIST button in place of OWN_GOAL and MORE_MODAL
     * again last.
     */
    ArrayList<PlayerBackNumberButton> assistBackNumberList;
    GameConfig gameConfig;
    /**
     * Working copy that the form edits and passes to the save, update or delete call, while
     * mCurrentGameEvent holds the event as it was passed in.
     */
    GameEvent gameEvent;
    Toolbar toolbar;
    View fragmentView;
    /**
     * Formation players of this fragment's team; it stays null until the matching subscription
     * callback arrives, and the scorer and assist redraws do nothing while it is null.
     */
    List<PlayerSubscriptionItem> playerSubscriptionItems;
    int mGameId;
    GameEvent mCurrentGameEvent;
    /**
     * True when no event JSON was passed, meaning a new goal, and false in edit mode; it decides
     * whether the callbacks overwrite team, timer and period and which buttons are shown.
     */
    Boolean registerNewGameEvent;
    HomeOrAwayToggle mHomeOrAwayToggle;
    /**
     * Live game timer, read only in new mode to stamp the goal's time and period.
     */
    GameTimer mGameTimer;

    /**
     * Used when the system recreates the fragment; in that case all state comes from the arguments
     * bundle read in onCreate.
     */
    public RegisterGoalFragment() {}

    /**
     * Sets fields directly without an arguments bundle; if a bundle is set later, onCreate
     * overwrites both, falling back to 0 and HOME for missing keys.
     */
    public RegisterGoalFragment(int gameId, HomeOrAwayToggle homeOrAwayToggle) {
        this.mGameId = gameId;
        this.mHomeOrAwayToggle = homeOrAwayToggle;
    }

    /**
     * Also takes the live timer; onCreate replaces mGameTimer only when the arguments carry a
     * non-empty gameTimer JSON string, so a timer given here otherwise stays.
     */
    public RegisterGoalFragment(int gameId, GameTimer gameTimer, HomeOrAwayToggle homeOrAwayToggle) {
        this.mGameId = gameId;
        this.mGameTimer = gameTimer;
        this.mHomeOrAwayToggle = homeOrAwayToggle;
    }

    /**
     * Puts the game id and the toggle's enum name into the arguments so onCreate can restore them,
     * the toggle through valueOf. No gameTimer or currentGameEvent key is added, so the form opens
     * in new-goal mode.
     */
    public static RegisterGoalFragment newInstance(int gameId, HomeOrAwayToggle homeOrAwayToggle) {
        RegisterGoalFragment registerGoalFragment = new RegisterGoalFragment(gameId, homeOrAwayToggle);
        Bundle arguments = new Bundle();
        arguments.putInt("gameId", gameId);
        arguments.putString("homeOrAwayToggle", homeOrAwayToggle.name());
        registerGoalFragment.setArguments(arguments);
        return registerGoalFragment;
    }

    /**
     * Looks the service up by context and mGameId on each call rather than keeping a reference;
     * the other service getters follow the same pattern.
     */
    public GameEventService getGameEventService() {
        return GameEventService.getInstance(mContext, mGameId);
    }

    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    public GameConfigService getGameConfigService() {
        return GameConfigService.getInstance(mContext, mGameId);
    }

    public GameTimerService getGameTimerService() {
        return GameTimerService.getInstance(mContext, mGameId);
    }

    public PlayerSubscriptionService getHomePlayerSubscriptionService() {
        return PlayerSubscriptionService.getHomeInstance(mContext, mGameId);
    }

    public PlayerSubscriptionService getAwayPlayerSubscriptionService() {
        return PlayerSubscriptionService.getAwayInstance(mContext, mGameId);
    }

    /**
     * Maps the toggle to the team this form records for: AWAY gives the away service, every other
     * value the home service.
     */
    public PlayerSubscriptionService getCurrentTeamPlayerSubscriptionService() {
        switch (mHomeOrAwayToggle) {
            case AWAY:
                return getAwayPlayerSubscriptionService();
            default:
                return getHomePlayerSubscriptionService();
        }
    }

    /**
     * Mirror of the current-team lookup: AWAY gives the home service, every other value the away
     * service.
     */
    public PlayerSubscriptionService getOpponentTeamPlayerSubscriptionService() {
        switch (mHomeOrAwayToggle) {
            case AWAY:
                return getHomePlayerSubscriptionService();
            default:
                return getAwayPlayerSubscriptionService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments nothing below runs and the values from the constructor stand.
        Bundle arguments = getArguments();

        if (arguments != null) {
            String gameTimerJson = "";
            String currentGameEventJson = "";

            // Each key is optional: a missing game id becomes 0, a missing timer or event JSON
            // becomes an empty string, and a missing toggle becomes HOME.
            mGameId = arguments.containsKey("gameId") ? arguments.getInt("gameId") : 0;
            gameTimerJson = arguments.containsKey("gameTimer") ? arguments.getString("gameTimer") : "";
            currentGameEventJson = arguments.containsKey("currentGameEvent") ? arguments.getString("currentGameEvent") : "";
            mHomeOrAwayToggle = arguments.containsKey("homeOrAwayToggle") ? HomeOrAwayToggle.valueOf(arguments.getString("homeOrAwayToggle")) : HomeOrAwayToggle.HOME;

            // The null check covers a key that is present but holds null; only non-empty JSON
            // replaces mGameTimer.
            if (gameTimerJson != null && !gameTimerJson.equals("")) {
                mGameTimer = new Gson().fromJson(gameTimerJson, GameTimer.class);
            }

            if (currentGameEventJson != null && !currentGameEventJson.equals("")) {
                // The event needs a Gson configured with the adapters for
                // MatchFormListItemEditable and LocalDateTime, while the timer above parses with a
                // default Gson. Non-empty event JSON puts the form in edit mode; its absence means
                // a new goal.
                this.mCurrentGameEvent = new GsonBuilder()
                        .registerTypeAdapter(MatchFormListItemEditable.class, new GameEventDeserializer())
                        .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                        .create()
                        .fromJson(currentGameEventJson, GameEvent.class);

                registerNewGameEvent = false;
            }
            else {
                registerNewGameEvent = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        fragmentView = inflater.inflate(R.layout.fragment_match_form_register_goal, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);

        // Must run before any update method, since all of them read gameEvent.
        determineStartData();

        // New goals open the scorer section and wait for the callbacks to fill it; edited goals
        // start fully collapsed with summaries drawn from the loaded event. On first creation
        // playerSubscriptionItems is still null, so the scorer and assist updates return early
        // until the subscription callback arrives.
        if (registerNewGameEvent) {
            setupStartStatePanelsInUserInterface();
            updateClickableButtonsInUserInterface();
        }
        else {
            setupStartStatePanelsAllCollapsed();
            updateTimerInUserInterface();
            updateScorerInUserInterface();
            updateAssistInUserInterface();
            updateClickableButtonsInUserInterface();
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners for both teams are added because the subscription callback itself filters on
        // side; onPause removes exactly the four added here, keeping the pair balanced.
        getGamePropertiesService().addGamePropertiesUpdatedListener(this);
        getGameConfigService().addGameConfigUpdatedListener(this);
        getHomePlayerSubscriptionService().addPlayerSubscriptionUpdatedListener(this);
        getAwayPlayerSubscriptionService().addPlayerSubscriptionUpdatedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getGamePropertiesService().deleteGamePropertiesUpdatedListener(this);
        getGameConfigService().deleteGameConfigUpdatedListener(this);
        getHomePlayerSubscriptionService().deletePlayerSubscriptionUpdatedListener(this);
        getAwayPlayerSubscriptionService().deletePlayerSubscriptionUpdatedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void determineStartData() {
        // Always a fresh object: a new goal starts typed GOAL, and an edited goal is filled from
        // mCurrentGameEvent, including its change reference, so that deserialized object is not
        // the one the form changes.
        gameEvent = new GameEvent();

        if (registerNewGameEvent) {
            gameEvent.setType(GameEventType.GOAL);
        }
        else {
            gameEvent.copyValuesFrom(mCurrentGameEvent);
            gameEvent.copyChangeReferenceFrom(mCurrentGameEvent);
        }
    }

    @Override
    public void onGameConfigUpdatedService() {
        // Only a new goal takes its time and period from the live timer; in edit mode the stored
        // values are kept and only redrawn.
        gameConfig = getGameConfigService().getGameConfig();
        long timerCountUpInSeconds = 0;

        if (registerNewGameEvent) {
            // In new mode without a timer the method returns before redrawing, so the timer
            // section keeps whatever it showed.
            if (mGameTimer == null) {
                return;
            }

            // The period number from the timer maps to a code, for example 2 gives PERIOD2; the
            // timer redraw turns that code back into a label.
            String periodCode = getPeriodCode(mGameTimer.getMatchSectionPeriodNumber());
            // The helper's result is divided by 1000.0 and rounded up, so a value of 61500 becomes
            // 62 seconds while an exact 60000 stays 60.
            timerCountUpInSeconds = (long) Math.ceil(GameTimerHelper.calculateCountUpTimer(this.gameConfig, mGameTimer) / 1000.0);
            gameEvent.setTimer(timerCountUpInSeconds);
            gameEvent.setPeriodCode(periodCode);
        }

        updateTimerInUserInterface();
    }

    @Override
    public void onGamePropertiesUpdatedService() {
        // Stored even in edit mode because the header redraw always reads it.
        gameProperties = getGamePropertiesService().getGameProperties();

        // A new goal is assigned the team matching the toggle; an edited goal keeps the team it
        // was loaded with.
        if (registerNewGameEvent) {
            // A null toggle returns here and also skips the header redraw.
            if (mHomeOrAwayToggle == null) {
                return;
            }

            Team team = null;

            if (mHomeOrAwayToggle == HomeOrAwayToggle.AWAY) {
                team = gameProperties.getAwayTeam();
            }
            else {
                team = gameProperties.getHomeTeam();
            }

            gameEvent.setTeam(team);
        }

        updateHeaderInUserInterface();
    }

    @Override
    public void onPlayerSubscriptionUpdated(HomeOrAwayToggle homeOrAwayToggle) {
        // The callback fires for either side; only a call for this fragment's side reloads the
        // list, yet both grids are redrawn on every call with whatever list is current.
        if (mHomeOrAwayToggle == homeOrAwayToggle) {
            playerSubscriptionItems = this.getCurrentTeamPlayerSubscriptionService().getFormationPlayerSubscriptions();
        }

        updateScorerInUserInterface();
        updateAssistInUserInterface();
    }

    /**
     * Section 2, holding the scorer grid, is the only one open, so the user starts by picking the
     * scorer; the header listeners are attached first.
     */
    private void setupStartStatePanelsInUserInterface() {
        initiateCollapseButtons();
        collapseSection(1);
        expandSection(2);
        collapseSection(3);
        collapseSection(4);
        collapseSection(5);
    }

    /**
     * Edit mode shows only the summaries; the user opens sections through the header listeners.
     */
    private void setupStartStatePanelsAllCollapsed() {
        initiateCollapseButtons();
        collapseSection(1);
        collapseSection(2);
        collapseSection(3);
        collapseSection(4);
        collapseSection(5);
    }

    /**
     * Called once per view creation, so each listener is set once; the handlers read gameEvent
     * when tapped and therefore send its state at that moment.
     */
    private void updateClickableButtonsInUserInterface() {
        Button btnDelete = fragmentView.findViewById(R.id.buttonDelete);
        Button btnCancel = fragmentView.findViewById(R.id.buttonCancel);
        Button btnSave = fragmentView.findViewById(R.id.buttonSave);
        Button btnUpdate = fragmentView.findViewById(R.id.buttonUpdate);

        // Delete is made visible only in edit mode; in new mode its visibility stays as the layout
        // defines it.
        if (!registerNewGameEvent) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The boolean result decides between leaving the screen with a confirmation
                    // and staying with an error toast.
                    if (getGameEventService().deleteItem(gameEvent)) {
                        Toast.makeText(mContext, R.string.acknowledgeGameEventDeleted, Toast.LENGTH_SHORT).show();
                        Navigation.findNavController(v).popBackStack();
                    }
                    else {
                        Toast.makeText(mContext, "Kan de gebeurtenis niet verwijderen", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).popBackStack();
            }
        });

        // Exactly one of Save and Update is visible: Save in new mode, Update in edit mode.
        if (registerNewGameEvent) {
            btnSave.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
        }
        else {
            btnSave.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createItem reports success as a Boolean; the screen is left only on true, so a
                // failed save keeps the form and its choices.
                Boolean added = getGameEventService().createItem(gameEvent);

                if (added) {
                    Navigation.findNavController(v).popBackStack();
                }
                else {
                    Toast.makeText(mContext, "Kan de gebeurtenis niet toevoegen", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service receives a separate GameEvent filled from gameEvent with its values
                // and change reference, not the object the form goes on editing.
                GameEvent copyOfCurrentGameEvent = new GameEvent();
                copyOfCurrentGameEvent.copyValuesFrom(gameEvent);
                copyOfCurrentGameEvent.copyChangeReferenceFrom(gameEvent);
                Boolean updated = getGameEventService().updateItem(copyOfCurrentGameEvent);

                if (updated) {
                    Navigation.findNavController(v).popBackStack();
                }
                else {
                    Toast.makeText(mContext, "Kan de gebeurtenis niet aanpassen", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateHeaderInUserInterface() {
        TextView textViewHomeTeamName = fragmentView.findViewById(R.id.homeTeamName);
        TextView textViewAwayTeamName = fragmentView.findViewById(R.id.awayTeamName);
        ImageView imageViewHomeTeamLogo = fragmentView.findViewById(R.id.homeTeamLogo);
        ImageView imageViewAwayTeamLogo = fragmentView.findViewById(R.id.awayTeamLogo);

        // Drawn only when both teams are known; otherwise the header keeps its previous text and
        // images.
        if (gameProperties != null && gameProperties.getHomeTeam() != null && gameProperties.getAwayTeam() != null) {
            textViewHomeTeamName.setText(gameProperties.getHomeTeam().getName());
            textViewAwayTeamName.setText(gameProperties.getAwayTeam().getName());

            // Each logo is loaded asynchronously by Picasso from a club image URL built from the
            // team id at 100 by 100.
            Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getHomeTeam().getId(), 100, 100)).into(imageViewHomeTeamLogo);
            Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getAwayTeam().getId(), 100, 100)).into(imageViewAwayTeamLogo);
        }
    }

    private void updateTimerInUserInterface() {
        TextView textViewSummary = fragmentView.findViewById(R.id.summaryText1);
        TextView textViewTimer = fragmentView.findViewById(R.id.timerText1);
        TextView textViewPeriodShortcut = fragmentView.findViewById(R.id.scorerPlayerNumberSummary1_1);
        TextView textViewPeriodLabel = fragmentView.findViewById(R.id.periodText1);
        // Reads from gameEvent, so in new mode the shown time is the one stamped by the config
        // callback and in edit mode the stored one.
        long timerCountUpInSeconds = gameEvent.getTimer();
        // A null code becomes an empty string so the switch never sees null; that and any unlisted
        // code, including PRE_MATCH and AFTER_MATCH from getPeriodCode, fall to the default and
        // display as period 1.
        String periodCode = gameEvent.getPeriodCode() != null ? gameEvent.getPeriodCode() : "";
        String periodLabel = "";
        String periodShortcut = "";

        switch (periodCode) {
            case "PERIOD1":
                periodLabel = getString(R.string.playPeriod1name);
                periodShortcut = "1";
                break;
            case "PERIOD2":
                periodLabel = getString(R.string.playPeriod2name);
                periodShortcut = "2";
                break;
            case "PERIOD3":
                periodLabel = getString(R.string.playPeriod3name);
                periodShortcut = "3";
                break;
            case "EXTENSION":
                periodLabel = getString(R.string.playPeriod4name);
                periodShortcut = getString(R.string.playPeriod4shortcut);
                break;
            case "PENALTY_SHOTS":
                periodLabel = getString(R.string.playPeriod5name);
                periodShortcut = getString(R.string.playPeriod5shortcut);
                break;
            default:
                periodLabel = getString(R.string.playPeriod1name);
                periodShortcut = "1";
                break;
        }

        textViewPeriodShortcut.setText(periodShortcut);
        textViewPeriodLabel.setText(periodLabel);

        // The division is on longs, so floor changes nothing: 754 seconds gives 12 minutes and 34
        // seconds, shown as 12:34, and 65 gives 01:05. Only values under ten get a leading zero,
        // so 100 minutes or more show three digits.
        long minutes = (long) Math.floor(timerCountUpInSeconds / 60);
        long seconds = (long) Math.floor(timerCountUpInSeconds - (60 * minutes));
        String mins_str = String.valueOf(minutes);
        if(mins_str.length()<2){mins_str = "0"+mins_str;}
        String secs_str = String.valueOf(seconds);
        if(secs_str.length()<2){secs_str = "0"+secs_str;}

        String timerText = mins_str + ":" + secs_str;
        // The same text goes to the collapsed summary and to the open timer section.
        textViewSummary.setText(timerText);
        textViewTimer.setText(timerText);

        ConstraintLayout constraintLayoutContainer = fragmentView.findViewById(R.id.contentSection1);
        constraintLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open timer modal
                Toast.makeText(mContext, "Timer Modal", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateScorerInUserInterface() {
        TextView textViewSummaryPlayerNumber = fragmentView.findViewById(R.id.scorerPlayerNumberSummary2);
        TextView textViewSummaryPlayerName = fragmentView.findViewById(R.id.summaryText2);
        ConstraintLayout layoutSummaryPlayerNumberBackground = fragmentView.findViewById(R.id.scorerPlayerNumberBackgroundSummary2);

        // Returns before touching any view, so until the team's players arrive the summary and
        // grid keep their layout state.
        if (playerSubscriptionItems == null) {
            return;
        }

        GameEventType gameEventType = gameEvent.getType();
        Person scorerPerson = gameEvent.getPerson();

        // The summary is set in up to three steps whose conditions do not overlap: no scorer on a
        // normal goal shows a grey placeholder, a known scorer shows number and name, and an own
        // goal without scorer shows the own-goal label.
        if (gameEventType != GameEventType.OWN_GOAL) {
            if (scorerPerson == null) {
                layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#9F9F9F"));
                textViewSummaryPlayerNumber.setText("");
                textViewSummaryPlayerName.setText(getString(R.string.noScorerPersonFilled));
            }
        }

        if (scorerPerson != null) {
            String scorerBackNumber = "";
            String scorerPlayerName = "";

            // Matches by person id across all subscription items; the last match wins, and a
            // scorer not in the formation leaves number and name empty while the background still
            // turns orange.
            for (PlayerSubscriptionItem playerSubscriptionItem : playerSubscriptionItems) {
                if (playerSubscriptionItem == null || playerSubscriptionItem.getPerson() == null) {
                    continue;
                }

                if (scorerPerson != null && scorerPerson.getId() != null && scorerPerson.getId().equals(playerSubscriptionItem.getPerson().getId())) {
                    scorerBackNumber = String.valueOf(playerSubscriptionItem.getBackNumber());
                    scorerPlayerName = playerSubscriptionItem.getPerson().getName();
                }
            }

            layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
            textViewSummaryPlayerNumber.setText(scorerBackNumber);
            textViewSummaryPlayerName.setText(scorerPlayerName);
        }

        if (gameEventType == GameEventType.OWN_GOAL) {
            if (scorerPerson == null) {
                layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
                textViewSummaryPlayerNumber.setText(R.string.ownGoalAbbreviation);
                textViewSummaryPlayerName.setText(getString(R.string.ownGoal));
            }
        }

        scorerBackNumberList = new ArrayList<>();

        // Null items are skipped, but an item whose person is null still gets a button that is
        // never selected. Selection is recomputed from gameEvent here, so each player button is
        // selected exactly when its person id equals the scorer's.
        for (PlayerSubscriptionItem playerSubscriptionItem : playerSubscriptionItems) {
            if (playerSubscriptionItem == null) {
                continue;
            }

            PlayerBackNumberButton playerBackNumberButton = new PlayerBackNumberButton();
            playerBackNumberButton.setBackNumber(playerSubscriptionItem.getBackNumber());
            playerBackNumberButton.setPerson(playerSubscriptionItem.getPerson());

            if (playerSubscriptionItem.getPerson() != null && scorerPerson != null && scorerPerson.getId() != null && scorerPerson.getId().equals(playerSubscriptionItem.getPerson().getId())) {
                playerBackNumberButton.setSelected(true);
            }

            scorerBackNumberList.add(playerBackNumberButton);
        }

        // OWN_GOAL sits right after the players and is selected only for an own goal without a
        // scorer.
        PlayerBackNumberButton playerBackNumberButtonOwnGoal = new PlayerBackNumberButton();
        playerBackNumberButtonOwnGoal.setType("OWN_GOAL");

        if (gameEventType == GameEventType.OWN_GOAL && scorerPerson == null) {
            playerBackNumberButtonOwnGoal.setSelected(true);
        }

        scorerBackNumberList.add(playerBackNumberButtonOwnGoal);

        // MORE_MODAL must stay the last entry, because openScorerModalWindow drops it and relies
        // on every other index staying the same. With five players the grid holds players at 0 to
        // 4, own goal at 5 and the dialog button at 6.
        PlayerBackNumberButton playerBackNumberButtonMoreModal = new PlayerBackNumberButton();
        playerBackNumberButtonMoreModal.setType("MORE_MODAL");
        scorerBackNumberList.add(playerBackNumberButtonMoreModal);

        // Find RecyclerView
        RecyclerView scorerNumberButtons = fragmentView.findViewById(R.id.scorerNumberButtons);

        // Create adapter with the back number buttons
        PersonBackNumberButtonAdapter adapterScorerBackNumberButtons = new PersonBackNumberButtonAdapter(scorerBackNumberList, mContext);

        // Attach the adapter to the recyclerview to populate items
        scorerNumberButtons.setLayoutManager(new GridLayoutManager(mContext, 4));
        // A new adapter replaces the old one on every redraw, so positions reported by the
        // listener index the list built by the latest redraw.
        scorerNumberButtons.setAdapter(adapterScorerBackNumberButtons);

        // Add the click listener for the buttons
        adapterScorerBackNumberButtons.setOnButtonClickListener(onScorerButtonClickListener);
    }

    private void clickOnButtonScorer(int position) {
        // position comes from the grid listener or the dialog and indexes the latest
        // scorerBackNumberList.
        PlayerBackNumberButton button = scorerBackNumberList.get(position);
        Boolean wasModalButton = false;

        // Tapping a selected button of any kind undoes the choice: the scorer is cleared and the
        // type goes back to GOAL, while the assist is left as it is.
        if (button.getSelected() != null && button.getSelected() == true) {
            button.setSelected(false);
            gameEvent.setPerson(null);
            gameEvent.setType(GameEventType.GOAL);
        }
        else {
            // Flags on the other buttons are not cleared here; the redraw below rebuilds the list
            // from gameEvent, which leaves only the new choice selected.
            button.setSelected(true);

            // A player button, which has no type, makes this a normal goal by that player; an
            // assist already chosen stays.
            if (button.getType() == null) {
                Person person = button.getPerson();
                gameEvent.setType(GameEventType.GOAL);
                gameEvent.setPerson(person);
            }

            // An own goal has no scorer and no assist, so both are cleared together.
            if (button.getType() != null && "OWN_GOAL".equals(button.getType())) {
                gameEvent.setType(GameEventType.OWN_GOAL);
                gameEvent.setPerson(null);
                gameEvent.setAssist(null);
            }

            // MORE_MODAL changes nothing in gameEvent. It only opens the dialog, and the dialog's
            // choice arrives later through clickOnButtonScorer. It is no choice itself, so it
            // stays unselected for the next tap.
            if (button.getType() != null && "MORE_MODAL".equals(button.getType())) {
                button.setSelected(false);
                wasModalButton = true;
                openScorerModalWindow();
            }
        }

        // After a real choice both summaries are redrawn, the assist one too because an own goal
        // clears the assist, and the form moves from the scorer section to the assist section.
        if (wasModalButton == false) {
            updateScorerInUserInterface();
            updateAssistInUserInterface();
            collapseSection(2);
            expandSection(3);
        }
    }

    private void openScorerModalWindow() {
        // The dialog gets every button except MORE_MODAL; since that button is last, each
        // remaining entry keeps its index, and the position the dialog reports can be fed straight
        // to clickOnButtonScorer.
        ArrayList<PlayerBackNumberButton> filteredPlayerBackNumberButtons = (ArrayList<PlayerBackNumberButton>) scorerBackNumberList.stream()
                .filter(button -> !"MORE_MODAL".equals(button.getType()))
                .collect(Collectors.toList());
        PlayerDetailListDialogFragment playerDetailListDialogFragment = new PlayerDetailListDialogFragment(this.mContext, this.mGameId, this.mHomeOrAwayToggle, filteredPlayerBackNumberButtons, new PlayerDetailListDialogFragment.PlayerDetailListDialogListener() {
            @Override
            public void onFinishEditDialog(int position) {
                clickOnButtonScorer(position);
            }
        });
        // Shown through the parent fragment manager under its own tag, separate from the assist
        // dialog's tag.
        playerDetailListDialogFragment.show(getParentFragmentManager(), "scorerPlayerDetailList");
    }

    private void updateAssistInUserInterface() {
        TextView textViewSummaryPlayerNumber = fragmentView.findViewById(R.id.assistPlayerNumberSummary2);
        TextView textViewSummaryPlayerName = fragmentView.findViewById(R.id.summaryText3);
        ConstraintLayout layoutSummaryPlayerNumberBackground = fragmentView.findViewById(R.id.assistPlayerNumberBackgroundSummary2);

        // Same early return as the scorer redraw: nothing changes until the team's players are
        // known.
        if (playerSubscriptionItems == null) {
            return;
        }

        GameEventType gameEventType = gameEvent.getType();
        Person assistPerson = gameEvent.getAssist();

        // The grey placeholder is set first and the own-goal step below may override it, so this
        // order must be kept.
        if (assistPerson == null) {
            layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#9F9F9F"));
            textViewSummaryPlayerNumber.setText("");
            textViewSummaryPlayerName.setText(getString(R.string.noAssistFilled));
        }

        if (assistPerson != null) {
            String assistBackNumber = "";
            String assistPlayerName = "";

            // Same id matching as for the scorer; the last match wins and an assist outside the
            // formation shows empty fields on orange.
            for (PlayerSubscriptionItem playerSubscriptionItem : playerSubscriptionItems) {
                if (playerSubscriptionItem == null || playerSubscriptionItem.getPerson() == null) {
                    continue;
                }

                if (assistPerson != null && assistPerson.getId() != null && assistPerson.getId().equals(playerSubscriptionItem.getPerson().getId())) {
                    assistBackNumber = String.valueOf(playerSubscriptionItem.getBackNumber());
                    assistPlayerName = playerSubscriptionItem.getPerson().getName();
                }
            }

            layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
            textViewSummaryPlayerNumber.setText(assistBackNumber);
            textViewSummaryPlayerName.setText(assistPlayerName);
        }

        // For an own goal without assist the assist summary also shows the own-goal label rather
        // than the empty-assist text.
        if (gameEventType == GameEventType.OWN_GOAL) {
            if (assistPerson == null) {
                layoutSummaryPlayerNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
                textViewSummaryPlayerNumber.setText(R.string.ownGoalAbbreviation);
                textViewSummaryPlayerName.setText(getString(R.string.ownGoal));
            }
        }

        assistBackNumberList = new ArrayList<>();

        // Player buttons are selected by assist id; the NO_ASSIST button added after them is never
        // marked selected on rebuild, so no-assist shows only through the summary.
        for (PlayerSubscriptionItem playerSubscriptionItem : playerSubscriptionItems) {
            if (playerSubscriptionItem == null) {
                continue;
            }

            PlayerBackNumberButton playerBackNumberButton = new PlayerBackNumberButton();
            playerBackNumberButton.setBackNumber(playerSubscriptionItem.getBackNumber());
            playerBackNumberButton.setPerson(playerSubscriptionItem.getPerson());

            if (playerSubscriptionItem.getPerson() != null && assistPerson != null && assistPerson.getId() != null && assistPerson.getId().equals(playerSubscriptionItem.getPerson().getId())) {
                playerBackNumberButton.setSelected(true);
            }

            assistBackNumberList.add(playerBackNumberButton);
        }

        PlayerBackNumberButton playerBackNumberButtonNoAssist = new PlayerBackNumberButton();
        playerBackNumberButtonNoAssist.setType("NO_ASSIST");
        assistBackNumberList.add(playerBackNumberButtonNoAssist);

        PlayerBackNumberButton playerBackNumberButtonMoreModal = new PlayerBackNumberButton();
        playerBackNumberButtonMoreModal.setType("MORE_MODAL");
        // Kept last for the same index reason as in the scorer list.
        assistBackNumberList.add(playerBackNumberButtonMoreModal);

        // Find RecyclerView
        RecyclerView assistNumberButtons = fragmentView.findViewById(R.id.assistNumberButtons);

        // Create adapter with the back number buttons
        PersonBackNumberButtonAdapter adapterAssistBackNumberButtons = new PersonBackNumberButtonAdapter(assistBackNumberList, mContext);

        // Attach the adapter to the recyclerview to populate items
        assistNumberButtons.setLayoutManager(new GridLayoutManager(mContext, 4));
        assistNumberButtons.setAdapter(adapterAssistBackNumberButtons);

        // Add the click listener for the buttons
        adapterAssistBackNumberButtons.setOnButtonClickListener(onAssistButtonClickListener);
    }

    private void clickOnButtonAssist(int position) {
        PlayerBackNumberButton button = assistBackNumberList.get(position);
        Boolean wasModalButton = false;

        // A selected button tapped again clears the assist; the goal type and scorer are never
        // touched in this method.
        if (button.getSelected() != null && button.getSelected() == true) {
            button.setSelected(false);
            gameEvent.setAssist(null);
        }
        else {
            button.setSelected(true);

            // A player button sets that player as assist, NO_ASSIST clears it, and MORE_MODAL only
            // opens the dialog and goes back to unselected.
            if (button.getType() == null) {
                Person person = button.getPerson();
                gameEvent.setAssist(person);
            }

            if (button.getType() != null && "NO_ASSIST".equals(button.getType())) {
                gameEvent.setAssist(null);
            }

            if (button.getType() != null && "MORE_MODAL".equals(button.getType())) {
                button.setSelected(false);
                wasModalButton = true;
                openAssistModalWindow();
            }
        }

        // Only the assist summary is redrawn and section 3 closed; no further section is opened.
        if (wasModalButton == false) {
            updateAssistInUserInterface();
            collapseSection(3);
        }
    }

    private void openAssistModalWindow() {
        // As with the scorer dialog, dropping the last MORE_MODAL entry leaves every index
        // unchanged for clickOnButtonAssist.
        ArrayList<PlayerBackNumberButton> filteredPlayerBackNumberButtons = (ArrayList<PlayerBackNumberButton>) assistBackNumberList.stream()
                .filter(button -> !"MORE_MODAL".equals(button.getType()))
                .collect(Collectors.toList());
        PlayerDetailListDialogFragment playerDetailListDialogFragment = new PlayerDetailListDialogFragment(this.mContext, this.mGameId, this.mHomeOrAwayToggle, filteredPlayerBackNumberButtons, new PlayerDetailListDialogFragment.PlayerDetailListDialogListener() {
            @Override
            public void onFinishEditDialog(int position) {
                clickOnButtonAssist(position);
            }
        });
        playerDetailListDialogFragment.show(getParentFragmentManager(), "assistPlayerDetailList");
    }

    /**
     * Each header toggles its own section by passing null as the forced state; both start-state
     * setups call this before collapsing or expanding anything.
     */
    private void initiateCollapseButtons() {
        ConstraintLayout button1 = fragmentView.findViewById(R.id.headerSection1);
        ConstraintLayout button2 = fragmentView.findViewById(R.id.headerSection2);
        ConstraintLayout button3 = fragmentView.findViewById(R.id.headerSection3);
        ConstraintLayout button4 = fragmentView.findViewById(R.id.headerSection4);
        ConstraintLayout button5 = fragmentView.findViewById(R.id.headerSection5);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSection(1, null);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSection(2, null);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSection(3, null);
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSection(4, null);
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSection(5, null);
            }
        });
    }

    /**
     * Each section has three parts: a one-line summary, a title and the content. Collapsed shows
     * only the summary, expanded shows title and content; any number other than 1 to 4 acts on
     * section 5.
     */
    private void collapseExpandSection(int sectionNumber, Boolean forceCollapse) {
        ConstraintLayout summarySection;
        ConstraintLayout titleSection;
        ConstraintLayout contentSection;

        switch (sectionNumber) {
            case 1:
                summarySection = fragmentView.findViewById(R.id.summarySection1);
                titleSection = fragmentView.findViewById(R.id.titleSection1);
                contentSection = fragmentView.findViewById(R.id.contentSection1);
                break;
            case 2:
                summarySection = fragmentView.findViewById(R.id.summarySection2);
                titleSection = fragmentView.findViewById(R.id.titleSection2);
                contentSection = fragmentView.findViewById(R.id.contentSection2);
                break;
            case 3:
                summarySection = fragmentView.findViewById(R.id.summarySection3);
                titleSection = fragmentView.findViewById(R.id.titleSection3);
                contentSection = fragmentView.findViewById(R.id.contentSection3);
                break;
            case 4:
                summarySection = fragmentView.findViewById(R.id.summarySection4);
                titleSection = fragmentView.findViewById(R.id.titleSection4);
                contentSection = fragmentView.findViewById(R.id.contentSection4);
                break;
            default:
                summarySection = fragmentView.findViewById(R.id.summarySection5);
                titleSection = fragmentView.findViewById(R.id.titleSection5);
                contentSection = fragmentView.findViewById(R.id.contentSection5);
                break;
        }

        // Without a forced state, toggle based on whether the summary is currently shown
        Boolean preCollapse = false;
        // A visible summary means the section is collapsed, so a tap expands it and vice versa;
        // with a forced value the current state is ignored.
        if (forceCollapse == null) {
            if (summarySection.getVisibility() == View.VISIBLE) {
                preCollapse = false;
            } else {
                preCollapse = true;
            }
        } else {
            preCollapse = forceCollapse;
        }

        if (preCollapse) {
            summarySection.setVisibility(View.VISIBLE);
            titleSection.setVisibility(View.GONE);
            contentSection.setVisibility(View.GONE);
        } else {
            summarySection.setVisibility(View.GONE);
            titleSection.setVisibility(View.VISIBLE);
            contentSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces the collapsed state whatever the section shows now; expandSection below forces the
     * opposite.
     */
    private void collapseSection(int sectionNumber) {
        collapseExpandSection(sectionNumber, true);
    }

    private void expandSection(int sectionNumber) {
        collapseExpandSection(sectionNumber, false);
    }

    /**
     * Turns the timer's period number into the code stored on the event and read by
     * updateTimerInUserInterface: 0 is before the match, 1 to 3 the regular periods, 4 the
     * extension, 5 penalty shots, and any other value, negatives included, counts as after the
     * match.
     */
    private String getPeriodCode(int matchSectionPeriodNumber) {
        switch (matchSectionPeriodNumber) {
            case 0:
                return "PRE_MATCH";
            case 1:
                return "PERIOD1";
            case 2:
                return "PERIOD2";
            case 3:
                return "PERIOD3";
            case 4:
                return "EXTENSION";
            case 5:
                return "PENALTY_SHOTS";
            default:
                return "AFTER_MATCH";
        }
    }

}
