/*
 * Runs the match timer screen for one game, whose id comes from an intent extra or, for a VIEW
 * link, from the link itself. In onResume the activity registers as listener with the per-game
 * timer, config, properties and event services, and unregisters in onPause. Each service callback
 * stores its latest snapshot and calls updateGameTimerInUserInterface. Once the timer, config and
 * properties have all arrived, that method picks the active match section and draws the timer
 * block. It then restarts a local 250 ms CountDownTimer while the timer runs, and rewires the
 * click handlers. Tapping the action button either stops or starts the game timer or moves on to
 * the next section, depending on the TimerAction of the active component.
 */
package nl.weldeno.slappshot.activity.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.fragment.dialog.TimerDetailsDialogFragment;
import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.GameTimerBlock;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.MatchSectionComponent;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;
import nl.weldeno.slappshot.model.app.enumeration.ResultCondition;
import nl.weldeno.slappshot.model.app.enumeration.TimerAction;
import nl.weldeno.slappshot.service.GameConfigService;
import nl.weldeno.slappshot.service.GameEventService;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.GameTimerService;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.helpers.GameTimerHelper;
import nl.weldeno.slappshot.support.helpers.MatchFormViewModel;

public class MatchFormActivity extends BaseNavigationDrawerActivity implements GameTimerService.OnGameTimerUpdatedListener, GameConfigService.OnGameConfigUpdatedListener, GamePropertiesService.OnGamePropertiesUpdatedListener, GameEventService.OnGameEventUpdatedListener {

    /**
     * Holds the user id this screen was built for; onResume compares it with the stored user id
     * and rebuilds the view when they differ.
     */
    public String playerId = "0";

    Context mContext = this;
    private GameTimer gameTimer;
    private GameTimerBlock gameTimerBlock;
    /**
     * Rewritten on every redraw of the timer block and left null when no component matches; the
     * action button's click handler reads it at click time.
     */
    MatchSectionComponent activeMatchSectionComponent;
    private MatchSection activeMatchSection;
    private GameConfig gameConfig;
    private GameProperties gameProperties;
    private List<GameEvent> gameEvents;
    /**
     * Stays 0 when no extra or link supplies an id; every service getter below passes the current
     * value, so changing it changes which game the services are asked for.
     */
    private int gameId;
    long matchSectionStartCountDown;
    /**
     * At most one countdown is kept here: each new one cancels the previous, and onPause cancels
     * it so ticks stop redrawing while the screen is not in front.
     */
    CountDownTimer countDown;
    /**
     * Milliseconds from GameTimerHelper for the next section's play period; when null, the
     * next-period minutes and seconds shown are 0.
     */
    private Long nextMatchSectionPlayPeriodTimeUntil;

    /**
     * Each call asks the service class for the instance for mContext and the current gameId;
     * nothing is cached in this activity.
     */
    public GameTimerService getGameTimerService(){
        return GameTimerService.getInstance(mContext, gameId);
    }

    public GameConfigService getGameConfigService(){
        return GameConfigService.getInstance(mContext, gameId);
    }

    public GamePropertiesService getGamePropertiesService(){
        return GamePropertiesService.getInstance(mContext, gameId);
    }

    public GameEventService getGameEventService(){
        return GameEventService.getInstance(mContext, gameId);
    }

    public PlayerSubscriptionService getHomePlayerSubscriptionService(){
            return PlayerSubscriptionService.getHomeInstance(mContext, gameId);
    }

    public PlayerSubscriptionService getAwayPlayerSubscriptionService(){
            return PlayerSubscriptionService.getAwayInstance(mContext, gameId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the extras are read, so gameId is still at its earlier value (0 on a fresh
        // instance) during the base class's setup.
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // When the bundle lacks the key, gameId becomes 0; when there is no bundle at all, it
            // keeps its earlier value.
            gameId = extras.containsKey("gameId") ? extras.getInt("gameId") : 0;
        }

        // Called after the extras on purpose: a number found in a VIEW link overrides the id from
        // the extra.
        checkIntent();

        MatchFormViewModel model = new ViewModelProvider(this).get(MatchFormViewModel.class);

        // Hands the resolved id to the ViewModel scoped to this activity.
        model.setGameId(gameId);
    }

    @Override
    public void createActivityView() {
        super.createActivityView();

        toolbar.setTitle(R.string.match_secretariat);
        playerId = StandardFunctions.retrieveUserId(mContext);
        checkIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        // Listeners are only registered between onResume and onPause, so service updates only
        // reach the views while this screen is in front.
        super.onResume();

        if(!playerId.equals(StandardFunctions.retrieveUserId(mContext))){
            // activity already existed but to reload the player and update the playerId of the timer
            Log.d(TAG, "Different player, so reloading...");
            createActivityView();
        }

        // start changelister
        getGameTimerService().addGameTimerUpdatedListener(this);
        getGameConfigService().addGameConfigUpdatedListener(this);
        getGamePropertiesService().addGamePropertiesUpdatedListener(this);
        getGameEventService().addGameEventUpdatedListener(this);

        // Runs after the listeners are registered, on every resume.
        setLayout();
    }

    public void onPause() {
        // Mirrors onResume: the same four services are released so their callbacks stop touching
        // the views.
        super.onPause();

        // turn off listeners
        getGameTimerService().deleteGameTimerUpdatedListener(this);
        getGameConfigService().deleteGameConfigUpdatedListener(this);
        getGamePropertiesService().deleteGamePropertiesUpdatedListener(this);
        getGameEventService().deleteGameEventUpdatedListener(this);

        // Cancelling here stops the 250 ms ticks, which would otherwise keep calling
        // updateGameTimerBlockView while paused.
        if(countDown != null){
            countDown.cancel();
        }
    }

    public void onStop(){
        super.onStop();
        Log.i (TAG,"onStop() in MatchFormActivity");
    }

    public void onDestroy(){
        super.onDestroy();
        Log.i (TAG,"onDestroy() in MatchFormActivity");
    }
    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_match_form;
    }

    /**
     * For a VIEW intent, a path of the form /m/<digits> gives the id. Otherwise the query
     * parameter is used. When neither yields a number, gameId keeps its earlier value.
     */
    public void checkIntent() {
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            //app opened by link intent
            Uri data = getIntent().getData();

            String regex = "/m/([0-9]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(data.toString());

            // get gameId from link
            String gameIdString;
            if(matcher.find()) {
                gameIdString = matcher.group(1);
            } else {
                // getQueryParameter returns null when the parameter is absent, and then gameId is
                // left unchanged.
                gameIdString = data.getQueryParameter("wedstrijdleiding");
            }
            if(gameIdString != null) {
                try {
                    // A digits-only match can still be too large for an int, for example
                    // "99999999999"; that throws NumberFormatException and is handled below.
                    gameId = Integer.valueOf(gameIdString);
                } catch (NumberFormatException e) {
                    // not a number: gameId keeps its earlier value
                }
            }
        }
    }

    public void setLayout() {
        CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        certifiedUserDao.getCertifiedUserByCurrentUser();
    }

    @Override
    public void onGameTimerUpdatedService() {
        gameTimer = getGameTimerService().getGameTimer();
        updateGameTimerInUserInterface();
    }

    @Override
    public void onGameConfigUpdatedService() {
        gameConfig = getGameConfigService().getGameConfig();
        updateGameTimerInUserInterface();
    }

    @Override
    public void onGamePropertiesUpdatedService() {
        gameProperties = getGamePropertiesService().getGameProperties();
        updateGameTimerInUserInterface();
    }

    @Override
    public void onGameEventUpdatedService() {
        gameEvents = getGameEventService().getGameEvents();
        updateGameTimerInUserInterface();
    }



    /**
     * Redraws the timer block, restarts the local countdown when the timer runs, and replaces both
     * click listeners; it draws nothing until timer, config and properties are all present.
     */
    private void updateGameTimerInUserInterface() {
        ImageView playButton = this.findViewById(R.id.play_button);
        ConstraintLayout timerActionButtonBackground = this.findViewById(R.id.background_timer_action_button);
        ConstraintLayout timerBackground = this.findViewById(R.id.background_timer);

        long matchSectionTimer; // in ms

        if((gameTimer != null && gameTimer.getStatus() != null) && (gameConfig != null && gameProperties != null)){

            // Null when the config gives no section for the timer's current state; returning here
            // leaves the previous display untouched.
            activeMatchSection = GameTimerHelper.retrieveActiveMatchSection(gameConfig, gameTimer);
            if(activeMatchSection == null){
                return;
            }
            // Without a start time nothing is drawn, since several descriptions below show the
            // start time.
            if(gameProperties.getStartTime() == null){
                return;
            }

            nextMatchSectionPlayPeriodTimeUntil = GameTimerHelper.retrieveNextMatchSectionPlayPeriodTimeUntil(gameTimer, gameConfig);

            // Milliseconds left in the active section; this sets the length of the local
            // countdown.
            matchSectionTimer = getGameTimerService().getComputedCountDownMatchSectionTimer(activeMatchSection);

            // Drawn once straight away, so the screen is correct before the first tick and also
            // when the timer is stopped and no countdown runs.
            updateGameTimerBlockView(matchSectionTimer);

            // The old countdown is always cancelled; when the timer is not running it is not
            // replaced, so the display stays at the values drawn above.
            if(countDown != null) { // if start next timer, cancel old one
                countDown.cancel();
            }

            // Zero still starts a countdown; a negative remainder or any status other than RUNNING
            // does not.
            if(matchSectionTimer >= 0 && gameTimer.getStatus() == GameTimerStatus.RUNNING){
                startTimerCountdown(matchSectionTimer);
            }

            // A new listener replaces the previous one on each update; it reads
            // activeMatchSectionComponent and gameTimer when tapped, not when it was set.
            timerActionButtonBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageView playButton = findViewById(R.id.play_button);

                    // Only STARTNEXTSECTION and PLAYPAUSE act. No component, DISABLED and any
                    // other action are ignored.
                    if(activeMatchSectionComponent == null || activeMatchSectionComponent.getTimerAction() == TimerAction.DISABLED){
                        return;
                    } else if (activeMatchSectionComponent.getTimerAction() == TimerAction.STARTNEXTSECTION) {
                        playButton.setImageResource(android.R.drawable.ic_media_pause);
                        startNextMatchSection();
                        Log.i(TAG, "Start next Match Section");
                        return;
                    } else if (activeMatchSectionComponent.getTimerAction() == TimerAction.PLAYPAUSE) {
                        // continue to do stuff
                    } else {
                        return;
                    }

                    // The status is read once into a local, so only one of the two branches below
                    // runs; a status other than RUNNING or STOPPED does nothing.
                    GameTimerStatus gameTimerStatus = gameTimer.getStatus();
                    if(gameTimerStatus == GameTimerStatus.RUNNING) {
                        playButton.setImageResource(android.R.drawable.ic_media_play);
                        stopGameTimer();
                        Log.i(TAG, "Stop Game Timer");
                    }
                    if(gameTimerStatus == GameTimerStatus.STOPPED) {
                        playButton.setImageResource(android.R.drawable.ic_media_pause);
                        startGameTimer();
                        Log.i(TAG, "Start Game Timer");
                    }
                }
            });

            // Opens the timer details dialog; the tag lookup keeps a second tap from stacking
            // another copy of the dialog.
            timerBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment timersDialogFragment = new TimerDetailsDialogFragment(mContext, gameId);
                    // display dialog
                    if(getSupportFragmentManager().findFragmentByTag("timerDetails") == null){
                        timersDialogFragment.show(getSupportFragmentManager(), "timerDetails");
                    }
                }
            });
        }
    }

    /**
     * Walks the components in list order and returns the first whose time window contains the
     * given time and whose result condition fits. A bound of -1 leaves that side open, and a null
     * result fits both DRAW and NONDRAW. For example, a window from 0 until 60000 matches 30000
     * but not 70000. The value passed in is the elapsed time of the section.
     */
    private MatchSectionComponent retrieveActiveMatchSectionComponent(long matchSectionTimer){
        if(activeMatchSection != null && activeMatchSection.getComponents() != null){
            for( MatchSectionComponent matchSectionComponent: activeMatchSection.getComponents()) {
                if(matchSectionComponent == null){
                    continue;
                }
                if(matchSectionComponent.getConditionsFrom() == -1 || matchSectionComponent.getConditionsFrom() <= matchSectionTimer) {
                    if(matchSectionComponent.getConditionsUntil() == -1 || matchSectionComponent.getConditionsUntil() >= matchSectionTimer) {
                        if(matchSectionComponent.getConditionsResult() == null || matchSectionComponent.getConditionsResult() == getResultType()) {
                            return matchSectionComponent;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * NONDRAW only when the event service exists and reports no draw; every other case gives DRAW.
     */
    private ResultCondition getResultType(){
        if(getGameEventService() != null && !getGameEventService().isDraw()) {
            return ResultCondition.NONDRAW;
        }
        return ResultCondition.DRAW;
    }

    /**
     * Every call reads all five timers fresh from the service, so the countdown's tick acts as a
     * repaint trigger. The component is chosen from the elapsed section time, and then the clock
     * values and text are set from its type.
     */
    private void updateGameTimerBlockView(long matchSectionTimer) {

        long countUpMatchSectionTimer = getGameTimerService().getComputedCountUpMatchSectionTimer(); // in ms
        long countUpPlayTimer = getGameTimerService().getComputedCountUpPlayTimer(activeMatchSection); // in ms
        long countDownPlayTimer = getGameTimerService().getComputedCountDownPlayTimer(activeMatchSection); // in ms
        long countUpRestTimer = getGameTimerService().getComputedCountUpRestTimer(activeMatchSection); // in ms
        long countDownRestTimer = getGameTimerService().getComputedCountDownRestTimer(activeMatchSection); // in ms

        // No match leaves the screen unchanged and activeMatchSectionComponent null, so the action
        // button ignores taps.
        activeMatchSectionComponent = retrieveActiveMatchSectionComponent(countUpMatchSectionTimer);
        if(activeMatchSectionComponent == null) {
            return;
        }
        String timerName = activeMatchSectionComponent.getType();
        TimerAction timerAction = activeMatchSectionComponent.getTimerAction() ;

        // convert timer to minutes and seconds
        long matchSectionMinutes = (long) Math.floor(countDownPlayTimer / (60 * 1000)); // in minutes
        long matchSectionSeconds = (long) Math.floor((countDownPlayTimer - (matchSectionMinutes * 60 * 1000)) / 1000); // in seconds
        // For the same 125300 this is 5300, the whole remainder after the minutes;
        // setTextTimerMilliseconds strips the whole seconds from it.
        long matchSectionMilliseconds = countDownPlayTimer - (matchSectionMinutes * 60 * 1000); // remainder after the minutes, in milliseconds
        long restMinutes = (long) Math.floor(countDownRestTimer / (60 * 1000)); // in minutes
        long restSeconds = (long) Math.floor((countDownRestTimer - (restMinutes * 60 * 1000)) / 1000); // in seconds
        long nextMatchSectionPlayPeriodMinutes;
        long nextMatchSectionPlayPeriodSeconds;

        if(nextMatchSectionPlayPeriodTimeUntil != null) {
            nextMatchSectionPlayPeriodMinutes = (long) Math.floor(nextMatchSectionPlayPeriodTimeUntil / (60 * 1000)); // in minutes
            nextMatchSectionPlayPeriodSeconds = (long) Math.floor((nextMatchSectionPlayPeriodTimeUntil - (nextMatchSectionPlayPeriodMinutes * 60 * 1000)) / 1000); // in seconds
        } else {
            nextMatchSectionPlayPeriodMinutes = 0;
            nextMatchSectionPlayPeriodSeconds = 0;
        }

        String timerDescription = "";
        boolean timerVisibility = true;

        // Checked before any view is touched, so a component without a type leaves the previous
        // display.
        if(timerName == null) {
            return;
        }

        // Turns the component type into a case number; any name not listed gets -1 and falls to
        // the default branch below.
        int caseNumber;
        switch (timerName) {
            case "matchFormInitialized":
                caseNumber = 0;
                break;
            case "matchFormOpen":
                caseNumber = 1;
                break;
            case "preMatchSilenceCountdown":
                caseNumber = 2;
                break;
            case "preMatchSectionEnded":
                caseNumber = 3;
                break;
            case "afterPeriodSilenceCountdown":
                caseNumber = 4;
                break;
            case "restTimer":
                caseNumber = 5;
                break;
            case "prePeriodSilenceCountdown":
                caseNumber = 6;
                break;
            case "matchSectionEnded":
                caseNumber = 7;
                break;
            case "matchEnded":
                caseNumber = 8;
                break;
            case "prePenaltyShots":
                caseNumber = 9;
                break;
            case "penaltyShots":
                caseNumber = 10;
                break;
            case "playingPeriod":
                caseNumber = 11;
                break;
            default:
                caseNumber = -1;
                break;
        }

        // Each case picks which clock the minutes and seconds show: the rest timer, the length of
        // the next play period, or (where not overwritten) the play countdown. Every listed case
        // zeroes the milliseconds, so the sub-second digits can only appear in the default branch.
        switch (caseNumber) {
            case 0:
                // Zeroed and then hidden by timerVisibility, so only the start time text is
                // visible.
                matchSectionMinutes = 0;
                matchSectionSeconds = 0;
                matchSectionMilliseconds = 0;
                timerDescription = "Wedstrijd begint om " + getGamePropertiesService().getGameProperties().getStartTimeHourAndMinute() + " uur";
                timerVisibility = false;

                break;
            case 1:
                timerDescription = "Wedstrijd begint om " + getGamePropertiesService().getGameProperties().getStartTimeHourAndMinute() + " uur";
                matchSectionMinutes = restMinutes;
                matchSectionSeconds = restSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 2:
                timerDescription = "Wedstrijd begint over " + restSeconds + " seconden";
                matchSectionMinutes = nextMatchSectionPlayPeriodMinutes;
                matchSectionSeconds = nextMatchSectionPlayPeriodSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 3:
                timerDescription = "De wedstrijd kan beginnen";
                matchSectionMinutes = nextMatchSectionPlayPeriodMinutes;
                matchSectionSeconds = nextMatchSectionPlayPeriodSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 4:
                // Rest minutes and seconds are joined without padding here, so 5 minutes 7 seconds
                // reads "5:7"; the big clock keeps the play countdown.
                timerDescription = "Einde " + gameTimer.getMatchSectionPeriodNumber() + "e periode. Rust: " + restMinutes + ":" + restSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 5:
                // With period number 2 this reads "Rust tussen periode 2 en 3".
                timerDescription = "Rust tussen periode " + gameTimer.getMatchSectionPeriodNumber() + " en " + (gameTimer.getMatchSectionPeriodNumber() +1);
                matchSectionMinutes = restMinutes;
                matchSectionSeconds = restSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 6:
                timerDescription = "De " + (gameTimer.getMatchSectionPeriodNumber() +1) + "e periode begint over " + restSeconds + " seconden";
                matchSectionMinutes = nextMatchSectionPlayPeriodMinutes;
                matchSectionSeconds = nextMatchSectionPlayPeriodSeconds;
                matchSectionMilliseconds = 0;
                break;
            case 7:
                timerDescription = "De "+ (gameTimer.getMatchSectionPeriodNumber() +1) + "e periode kan beginnen";
                matchSectionMinutes = nextMatchSectionPlayPeriodMinutes;
                matchSectionSeconds = nextMatchSectionPlayPeriodSeconds;
                matchSectionMilliseconds = 0;
                break;
            // Keeps the play countdown on the clock during the penalty shots.
            case 10:
                matchSectionMilliseconds = 0;
                timerDescription = "Beslissende Penalty-serie";
                break;
            case 9:
                timerDescription = "Klik op 'Play' om de penalty-serie te starten";
                matchSectionMinutes = nextMatchSectionPlayPeriodMinutes;
                matchSectionSeconds = nextMatchSectionPlayPeriodSeconds;
                matchSectionMilliseconds = 0;
                break;
            // Keeps the play countdown values computed above.
            case 8:
                matchSectionMilliseconds = 0;
                timerDescription = "Einde wedstrijd";
                break;
            // Reached for "playingPeriod" and for any unknown type; the clock shows the play
            // countdown with milliseconds.
            default:
                timerDescription = getPeriodName(gameTimer.getMatchSectionPeriodNumber());
        }


        // Texts are set before visibility and the action button; the description is always made
        // visible.
        setTextTimerMinutes(matchSectionMinutes);
        setTextTimerSeconds(matchSectionSeconds);
        setTextTimerMilliseconds(matchSectionMinutes, matchSectionSeconds, matchSectionMilliseconds);
        setTextDescription(timerDescription);
        setTimerVisibility(timerVisibility);
        setDescriptionVisibility(true);
        setActionButton(timerAction);
    }

    /**
     * Numbers 1 to 5 get their own string; any other value, such as 0 or 6, falls back to the name
     * of period 1.
     */
    private String getPeriodName(int nr) {
        String playPeriodName;

        switch (nr){
            case 1:
                playPeriodName = getString(R.string.playPeriod1name);
                break;
            case 2:
                playPeriodName = getString(R.string.playPeriod2name);
                break;
            case 3:
                playPeriodName = getString(R.string.playPeriod3name);
                break;
            case 4:
                playPeriodName = getString(R.string.playPeriod4name);
                break;
            case 5:
                playPeriodName = getString(R.string.playPeriod5name);
                break;
            default:
                playPeriodName = getString(R.string.playPeriod1name);
        }
        return playPeriodName;
    }

    private void setActionButton(TimerAction timerAction) {
        ImageView playButton = this.findViewById(R.id.play_button);
        ConstraintLayout timerActionButtonBackground = this.findViewById(R.id.background_timer_action_button);

        // The icon first follows the status; a status other than STOPPED or RUNNING keeps the
        // previous icon.
        if(gameTimer.getStatus() == GameTimerStatus.STOPPED) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        if(gameTimer.getStatus() == GameTimerStatus.RUNNING) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }


        // Applied after the status check, so the next icon wins over play or pause.
        if(timerAction == TimerAction.STARTNEXTSECTION) {
            playButton.setImageResource(android.R.drawable.ic_media_next);
        }
        // Both the button and its background are removed from the layout, so there is nothing to
        // tap.
        if(timerAction == TimerAction.DISABLED) {
            playButton.setVisibility(View.GONE);
            timerActionButtonBackground.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            timerActionButtonBackground.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Pads to two digits: 7 becomes "07", while 12 and 125 are shown as they are.
     */
    private void setTextTimerMinutes(long minutes) {
        TextView textView = this.findViewById(R.id.timerMinutesTextView);
        String minutesString = String.valueOf(minutes);
        if(minutesString.length() < 2){
            minutesString = "0"+minutesString;
        }
        textView.setText(minutesString);
    }

    private void setTextTimerSeconds(long seconds) {
        TextView textView = this.findViewById(R.id.timerSecondsTextView);
        String secondsString = String.valueOf(seconds);
        if(secondsString.length() < 2){
            secondsString = "0"+secondsString;
        }
        textView.setText(secondsString);
    }

    /**
     * Visible only in the last five seconds of the clock: minutes at most 0, seconds at most 5,
     * and a remainder in (0, 5000]. The remainder is reduced to its part below one second and
     * padded to three digits. For example, 3420 gives "420", 3045 gives "045" and 3007 gives
     * "007".
     */
    private void setTextTimerMilliseconds(long matchSectionMinutes, long matchSectionSeconds, long milliseconds) {
        TextView textView = this.findViewById(R.id.timerMilliSecondsTextView);
        if(milliseconds <= 5000 && milliseconds != 0 && matchSectionMinutes <= 0 && matchSectionSeconds <= 5) {
            textView.setVisibility(View.VISIBLE);
            milliseconds = milliseconds - (long) Math.floor(milliseconds / 1000) * 1000;
            String millisecondsString = String.valueOf(milliseconds);

            if(millisecondsString.length() == 1){
                millisecondsString = "00"+millisecondsString;
            }
            if(millisecondsString.length() == 2){
                millisecondsString = "0"+millisecondsString;
            }

            textView.setText(millisecondsString);
        } else {
            // INVISIBLE rather than GONE, so the view keeps its space in the layout.
            textView.setVisibility(View.INVISIBLE);

        }
    }

    private void setTextDescription(String description) {
        TextView timerDescription = this.findViewById(R.id.timer_description);
        timerDescription.setText(description);
    }

    /**
     * INVISIBLE keeps the space of all three views, so the description does not shift when the
     * clock is hidden.
     */
    private void setTimerVisibility(Boolean isTimerVisible) {
        TextView timerMinutesTextView = this.findViewById(R.id.timerMinutesTextView);
        TextView timerSecondsTextView = this.findViewById(R.id.timerSecondsTextView);
        TextView timerColon = this.findViewById(R.id.timerColon);
        if(isTimerVisible) {
            timerMinutesTextView.setVisibility(View.VISIBLE);
            timerSecondsTextView.setVisibility(View.VISIBLE);
            timerColon.setVisibility(View.VISIBLE);
        } else {
            timerMinutesTextView.setVisibility(View.INVISIBLE);
            timerSecondsTextView.setVisibility(View.INVISIBLE);
            timerColon.setVisibility(View.INVISIBLE);
        }

    }

    private void setDescriptionVisibility(Boolean isDescriptionVisible) {
        TextView timerDescription = this.findViewById(R.id.timer_description);

        if(isDescriptionVisible) {
            timerDescription.setVisibility(View.VISIBLE);
        } else {
            timerDescription.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Cancels the local countdown at once so the clock stops before the service answers; gameTimer
     * itself is not changed here and both callbacks only log.
     */
    public void stopGameTimer() {
        if(countDown != null){
            countDown.cancel();
        }
        getGameTimerService().stopGameTimer(new GameTimerService.ChangeInGameTimerCallBack() {
            @Override
            public void onSuccess() {
                Log.v("GamerTimer", "Back in GameTimerExample. Stop done. ");
            }

            @Override
            public void onFailed(String message) {
                Log.v("GamerTimer", "Back in GameTimerExample. Error. ");
            }
        });
    }

    public void startGameTimer() {
        // The countdown starts locally from the remaining section time before the service is asked
        // to start, so the clock moves immediately.
        long matchSectionTimerAsMillis = getGameTimerService().getComputedCountDownMatchSectionTimer(activeMatchSection);

        startTimerCountdown(matchSectionTimerAsMillis);

        getGameTimerService().startGameTimer(new GameTimerService.ChangeInGameTimerCallBack() {
            @Override
            public void onSuccess() {
                Log.v("GamerTimer", "Back in GameTimerExample. Start done. ");
            }

            @Override
            public void onFailed(String message) {
                Log.v("GamerTimer", "Back in GameTimerExample. Error. ");
            }
        });
    }

    /**
     * Moves the game to the next section by changing the shared gameTimer object in place and
     * sending it to the service.
     */
    public void startNextMatchSection() {

        // Computed from activeMatchSection before gameTimer is changed below.
        long matchSectionTimerAsMillis = getGameTimerService().getComputedCountDownMatchSectionTimer(activeMatchSection);

        int nextPeriodNumber = GameTimerHelper.retrieveNextMatchSectionPeriodNumber(gameTimer);

        // Sets the next period number, timer 0 and RUNNING on the same object the listeners and
        // click handler read.
        gameTimer.setMatchSectionPeriodNumber(nextPeriodNumber);
        gameTimer.setTimer(0L);
        gameTimer.setStatus(GameTimerStatus.RUNNING);

        startTimerCountdown(matchSectionTimerAsMillis);

        getGameTimerService().changeGameTimer(gameTimer,new GameTimerService.ChangeInGameTimerCallBack() {
            @Override
            public void onSuccess() {
                Log.v("GamerTimer", "Back in GameTimerExample. startNextMatchSection done. ");
            }

            @Override
            public void onFailed(String message) {
                Log.v("GamerTimer", "Back in GameTimerExample. startNextMatchSection Error. ");
            }
        });
    }

    /**
     * Replaces any running countdown with one that redraws the timer block every 250 ms; onFinish
     * passes -1, which only triggers one more redraw.
     */
    private void startTimerCountdown(long matchSectionTimerAsMillis) {
        if(countDown != null){
            countDown.cancel();
        }
        countDown = new CountDownTimer(matchSectionTimerAsMillis, 250) {
            public void onTick(long millisUntilFinished) {
                updateGameTimerBlockView(millisUntilFinished);
            }

            public void onFinish() {
                updateGameTimerBlockView(-1);
            }
        }.start();
    }


    /**
     * Boxes the int field; 0 means no id was given.
     */
    public Integer getGameId() {
        return gameId;
    }
}
