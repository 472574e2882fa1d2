/*
 * Shows a match secretariat screen with two stacked panels: a dashboard with team headers and goal
 * buttons, and an overview listing the game's events. A swipe or a tap on the slide buttons
 * switches panels. On resume the fragment subscribes to the game event and game properties
 * services, and on pause it unsubscribes, so callbacks arrive only while it is visible. Each
 * callback stores the newest data and redraws only once both events and properties are present.
 * Tapping a goal button or an event row navigates to the goal registration destination with a
 * bundle keyed by game id and side. The panel that is showing is written to a SavedStateViewModel
 * on pause and restored on resume.
 */
package nl.weldeno.slappshot.fragment.matchform;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.adapter.GameEventDeserializer;
import nl.weldeno.slappshot.model.adapter.LocalDateTimeAdapter;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.GameEventListItem;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.service.GameEventService;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.GameTimerService;
import nl.weldeno.slappshot.support.adapter.GameEventListAdapter;
import nl.weldeno.slappshot.support.comparator.GameEventComparator;
import nl.weldeno.slappshot.support.helpers.OnSwipeTouchListener;
import nl.weldeno.slappshot.support.helpers.SavedStateViewModel;

public class SecretariatDashboardFragment extends Fragment implements GameEventService.OnGameEventUpdatedListener, GamePropertiesService.OnGamePropertiesUpdatedListener {

    private static String TAG = "SecretariatDashboardFragment";

    View fragmentView;
    /**
     * Latest events from the game event service, null until the first callback; the list rebuild
     * sorts this list in place.
     */
    List<GameEvent> aGameEvents;
    /**
     * Flat adapter list mixing String period headers and GameEventListItem rows in display order;
     * click positions index straight into it, so it must stay the list the adapter was built from.
     */
    List<Object> gameEventOrHeader;
    GameEventListAdapter gameEventsAdapter;
    /**
     * Null until the first properties callback, which blocks every redraw until it arrives.
     */
    GameProperties gameProperties;
    Toolbar toolbar;
    /**
     * Set in onCreateView from the inflater and handed to every service getter and animation load.
     */
    public Context mContext;
    private SavedStateViewModel savedStateViewModel;
    /**
     * Scroll state of the event list taken just before each rebuild and put back onto the new
     * layout manager, so a data refresh keeps the position.
     */
    private Parcelable recyclerViewState;

    /**
     * While the events overview is showing, back returns to the dashboard panel instead of leaving
     * the screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);
            if (eventsOverview.getVisibility() == View.VISIBLE) {
                showDashboard();
            } else {
                // Disabling first is needed: re-dispatching with this callback still enabled would
                // reach it again and loop, so the dispatcher falls through to the next handler.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }

    };

    /**
     * Game id passed to every service lookup and put under "gameId" in every navigation bundle.
     */
    int mGameId;

    public SecretariatDashboardFragment() {
    }

    /**
     * Stores the id directly; onCreate replaces it when arguments are present.
     */
    public SecretariatDashboardFragment(int gameId) {
        this.mGameId = gameId;
    }

    public static SecretariatDashboardFragment newInstance(int gameId) {
        return new SecretariatDashboardFragment(gameId);
    }

    public GameEventService getGameEventService() {
        // Asks the service for its instance for the current context and game id on every call; the
        // fragment keeps no reference of its own.
        return GameEventService.getInstance(mContext, mGameId);
    }

    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    public GameTimerService getGameTimerService() {
        return GameTimerService.getInstance(mContext, mGameId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Tied to this fragment as lifecycle owner, so the dispatcher uses it only while the
        // fragment is started; onDetach removes it as well.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // With arguments present, "gameId" wins and a missing key resets the id to 0; without
        // arguments the constructor value stays.
        if (bundle != null) {
            if (bundle.containsKey("gameId")) {
                mGameId = bundle.getInt("gameId");
            } else {
                mGameId = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_match_form_secretariat_dashboard, container, false);

        // Looked up in the hosting activity's layout, not the fragment's own view.
        toolbar = getActivity().findViewById(R.id.toolbar);

        ImageView slideDownButton = fragmentView.findViewById(R.id.slideDownButton);
        ImageView slideUpButton = fragmentView.findViewById(R.id.slideUpButton);
        ConstraintLayout dashboardButtons = fragmentView.findViewById(R.id.dashboardButtons);
        ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);

        // Both a downward swipe and a plain tap open the events overview, because onClick just
        // forwards to onSwipeBottom.
        slideDownButton.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeBottom() {
                showGameEvents();
            }

            @Override
            public void onClick() {
                onSwipeBottom();
            }
        });

        // Mirror of the slide-down button: a swipe up or a tap brings back the dashboard panel.
        slideUpButton.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeTop() {
                showDashboard();
            }

            @Override
            public void onClick() {
                onSwipeTop();
            }
        });

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created in onViewCreated, so onResume and onPause read it only after the view exists.
        savedStateViewModel = new ViewModelProvider(this).get(SavedStateViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Hierdoor weet ons fragment welke tab er wordt weergegeven wanneer het teruggaat in de historie.
        if (savedStateViewModel !=null && savedStateViewModel.getState() != null) {
            // get returns an Object, so the cast is needed; the key is only ever written as true
            // or false by onPause, and the contains check keeps a missing key from unboxing null.
            // The instant variant is used so no slide replays on return.
            if (savedStateViewModel.getState().contains("showGameEvents") && (Boolean) savedStateViewModel.getState().get("showGameEvents")) {
                showGameEventsInstantly();
            }
        }

        // Added on every resume and removed on every pause, which keeps callbacks from arriving
        // while fragmentView is off screen.
        getGameEventService().addGameEventUpdatedListener(this);
        getGamePropertiesService().addGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (savedStateViewModel !=null && savedStateViewModel.getState() != null) {
            ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);
            // Visibility of the overview is the single record of which panel is up; INVISIBLE
            // counts as the dashboard.
            if (eventsOverview.getVisibility() == View.VISIBLE) {
                savedStateViewModel.getState().set("showGameEvents", true);
            } else {
                savedStateViewModel.getState().set("showGameEvents", false);
            }
        }

        getGameEventService().deleteGameEventUpdatedListener(this);
        getGamePropertiesService().deleteGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is removed with the fragment so the activity's dispatcher no longer holds
        // it.
        onBackPressedCallback.remove();
    }

    @Override
    public void onGameEventUpdatedService() {
        //Het aantal gameevents is gewijzigd.
        aGameEvents = getGameEventService().getGameEvents();
        // Redraws only if properties have already arrived; otherwise the stored events wait for
        // the properties callback.
        updateGameEventsInUserInterface();
    }

    @Override
    public void onGamePropertiesUpdatedService() {
        //De game properties is gewijzigd.
        gameProperties = getGamePropertiesService().getGameProperties();
        // Same guard as the events callback, so whichever of the two arrives last triggers the
        // first full redraw.
        updateGameEventsInUserInterface();
    }

    private void showGameEvents() {
        ConstraintLayout dashboardButtons = fragmentView.findViewById(R.id.dashboardButtons);
        ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);

        Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

        // The overview is shown first so it is already in place under the button panel while that
        // panel slides down and is hidden; INVISIBLE keeps the panel's layout space, so
        // constraints on it do not shift.
        eventsOverview.setVisibility(View.VISIBLE);
        dashboardButtons.startAnimation(slideDown);
        dashboardButtons.setVisibility(View.INVISIBLE);
    }

    private void showGameEventsInstantly() {
        ConstraintLayout dashboardButtons = fragmentView.findViewById(R.id.dashboardButtons);
        ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);

        eventsOverview.setVisibility(View.VISIBLE);
        // Same end state as showGameEvents without the animation, used when restoring after
        // returning to the fragment.
        dashboardButtons.setVisibility(View.INVISIBLE);
    }

    private void showDashboard() {
        ConstraintLayout dashboardButtons = fragmentView.findViewById(R.id.dashboardButtons);
        ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);

        Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);

        // The overview is hidden only when the slide-up ends, so it stays visible beneath the
        // panel until covered.
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                eventsOverview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The panel must be visible before the animation starts, or the slide would run on an
        // invisible view.
        dashboardButtons.setVisibility(View.VISIBLE);
        dashboardButtons.startAnimation(slideUp);
    }

    private void updateGameEventsInUserInterface() {
        //game properties en game events moeten beschikbaar zijn.
        if (gameProperties == null || aGameEvents == null) return;
        // Header first, then scores and goal tap handlers, then the event list.
        updateHeaderInUserInterface();
        updateGoalInUserInterface();
        updateGameEventsListInUserInterface();
    }

    private void updateHeaderInUserInterface() {
        //Header info
        TextView homeTeamName = fragmentView.findViewById(R.id.homeTeamName);
        TextView awayTeamName = fragmentView.findViewById(R.id.awayTeamName);
        ImageView homeTeamLogo = fragmentView.findViewById(R.id.homeTeamLogo);
        ImageView awayTeamLogo = fragmentView.findViewById(R.id.awayTeamLogo);

        // Either team missing leaves names and logos untouched from the last redraw.
        if (gameProperties == null || gameProperties.getHomeTeam() == null || gameProperties.getAwayTeam() == null) {
            return;
        }

        homeTeamName.setText(gameProperties.getHomeTeam().getName());
        awayTeamName.setText(gameProperties.getAwayTeam().getName());
        // Picasso loads each logo in the background from a URL built from the team id and the 100
        // by 100 size arguments, and fills the view when the load finishes.
        Picasso.get()
                .load(Constants.getNefubClubImageUrl(gameProperties.getHomeTeam().getId(), 100, 100))
                .into(homeTeamLogo);
        Picasso.get()
                .load(Constants.getNefubClubImageUrl(gameProperties.getAwayTeam().getId(), 100, 100))
                .into(awayTeamLogo);
    }

    private void updateGoalInUserInterface() {
        //Aantal goals
        TextView resultTextHome = fragmentView.findViewById(R.id.resultTextHome1);
        TextView resultTextAway = fragmentView.findViewById(R.id.resultTextAway1);

        //Thuisteam
        String resultTextHomeTeam = "";
        if (gameProperties != null && gameProperties.getHomeTeam() != null) {
            // The score comes from the service's own calculation for that team id; concatenating
            // onto the empty string turns it into text, and a missing team leaves the field empty.
            resultTextHomeTeam += getGameEventService().teamResult(gameProperties.getHomeTeam().getId());
        }

        //Uitteam
        String resultTextAwayTeam = "";
        if (gameProperties != null && gameProperties.getAwayTeam() != null) {
            resultTextAwayTeam += getGameEventService().teamResult(gameProperties.getAwayTeam().getId());
        }

        resultTextHome.setText(resultTextHomeTeam);
        resultTextAway.setText(resultTextAwayTeam);

        ImageView pauseIconHome = fragmentView.findViewById(R.id.pauseIconHome1);
        ImageView pauseIconAway = fragmentView.findViewById(R.id.pauseIconAway1);

        //Registreer een goal voor het thuisteam
        View backgroundSquareLineHome1 = fragmentView.findViewById(R.id.backgroundSquareLineHome1);
        // The listener is set again on every update and replaces the previous one. The timer is
        // read and serialized at tap time, so the goal screen gets the current timer. As for the
        // event rows, a second tap after navigation has started navigates no more.
        backgroundSquareLineHome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                        .build();
                GameTimer gameTimer = getGameTimerService().getGameTimer();
                // Plain Gson with no type adapters serializes the timer, unlike the event-row path
                // below.
                String gameTimerJSON = new Gson().toJson(gameTimer);
                // Bundle keys are "gameId", "homeOrAwayToggle" as the enum name and "gameTimer" as
                // JSON; the same keys are used by the away button.
                Bundle bundle = new Bundle();
                bundle.putInt("gameId", mGameId);
                bundle.putString("homeOrAwayToggle", "HOME");
                bundle.putString("gameTimer", gameTimerJSON);
                if (Navigation.findNavController(view).getCurrentDestination() != null && Navigation.findNavController(view).getCurrentDestination().getId() == R.id.secretariatDashboardFragment) {
                    Navigation.findNavController(view).navigate(R.id.action_secretariatDashboardFragment_to_registerGoalFragment, bundle, null, extras);
                }
            }
        });

        //Registreer een goal voor het uitteam
        View backgroundSquareLineAway1 = fragmentView.findViewById(R.id.backgroundSquareLineAway1);
        // Identical to the home handler except the side is "AWAY".
        backgroundSquareLineAway1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                        .build();
                GameTimer gameTimer = getGameTimerService().getGameTimer();
                String gameTimerJSON = new Gson().toJson(gameTimer);
                Bundle bundle = new Bundle();
                bundle.putInt("gameId", mGameId);
                bundle.putString("homeOrAwayToggle", "AWAY");
                bundle.putString("gameTimer", gameTimerJSON);
                if (Navigation.findNavController(view).getCurrentDestination() != null && Navigation.findNavController(view).getCurrentDestination().getId() == R.id.secretariatDashboardFragment) {
                    Navigation.findNavController(view).navigate(R.id.action_secretariatDashboardFragment_to_registerGoalFragment, bundle, null, extras);
                }
            }
        });
    }

    private void updateGameEventsListInUserInterface() {
        ConstraintLayout eventsOverview = fragmentView.findViewById(R.id.eventsOverview);
        RecyclerView gameEventList = fragmentView.findViewById(R.id.gameEventList);
        TextView emptyEventListMessage = fragmentView.findViewById(R.id.emptyEventListMessage);

        // Voor terugkeren naar originele schermpositie of sheet positie
        if (gameEventList != null && gameEventList.getLayoutManager() != null) {
            // Saved before the adapter and layout manager are replaced; a fresh
            // LinearLayoutManager would otherwise start at the top.
            recyclerViewState = gameEventList.getLayoutManager().onSaveInstanceState();
        }

        // The empty message is toggled here, but the rebuild still goes on, so zero events yield
        // an empty adapter list.
        if (aGameEvents.size() == 0) {
            emptyEventListMessage.setVisibility(View.VISIBLE);
            emptyEventListMessage.setText("Nog geen game events");
        } else {
            emptyEventListMessage.setVisibility(View.GONE);
        }

        //Resultaat van alle wedstrijdacties opnieuw opbouwen.
        gameEventOrHeader = new ArrayList<>();

        //Sorteren.
        Collections.sort(aGameEvents, new GameEventComparator());

        // Voorwaarden:
        // 1. Thuisteam is gevuld
        // 2. Uitteam is gevuld
        if (gameProperties == null || gameProperties.getAwayTeam() == null || gameProperties.getHomeTeam() == null || gameProperties.getHomeTeam().getId() == null || gameProperties.getAwayTeam().getId() == null || "0".equals(gameProperties.getHomeTeam().getId()) || "0".equals(gameProperties.getAwayTeam().getId())) {
            // Returning here leaves gameEventOrHeader freshly emptied while the list view keeps
            // whatever adapter it already had.
            return;
        }

        String homeTeamId = gameProperties.getHomeTeam().getId();
        String awayTeamId = gameProperties.getAwayTeam().getId();

        // Running scores, counted only through goals seen so far in sorted order.
        int homeScore = 0;
        int awayScore = 0;
        String updatedPeriodDescription = "";

        for (GameEvent aGameEvent : aGameEvents) {
            // A header is added whenever the non-null period text differs from the last header
            // added; with sorted periods P1, P1, P2 the list becomes header P1, row, row, header
            // P2, row. Events with a null period fall under the previous header.
            if (!updatedPeriodDescription.equals(aGameEvent.getPeriodDescription()) && aGameEvent.getPeriodDescription() != null) {
                //Nieuwe periode, voeg een kop toe.
                updatedPeriodDescription = aGameEvent.getPeriodDescription();
                gameEventOrHeader.add(updatedPeriodDescription);
            }

            GameEventListItem gameEventListItem = new GameEventListItem(aGameEvent);
            HomeOrAwayToggle homeOrAwayToggle = HomeOrAwayToggle.HOME;
            // HOME only when the event's team id equals the home team id; a null team or any other
            // id makes the row AWAY.
            if (aGameEvent.getTeam() != null && homeTeamId.equals(aGameEvent.getTeam().getId())) {
                homeOrAwayToggle = HomeOrAwayToggle.HOME;
            } else {
                homeOrAwayToggle = HomeOrAwayToggle.AWAY;
            }
            gameEventListItem.setHomeOrAwayToggle(homeOrAwayToggle);

            // Only goals not marked as excluded from the calculation count; for home goal, away
            // goal, excluded home goal, home goal the rows show 1-0, 1-1, no score, 2-1.
            if (aGameEvent.getType() != null && aGameEvent.getType().isGoal() && !aGameEvent.isNotTakenIntoAccountInCalculation()) {
                if (homeOrAwayToggle == HomeOrAwayToggle.HOME) {
                    homeScore++;
                } else {
                    awayScore++;
                }
                gameEventListItem.setHomeScore(homeScore);
                gameEventListItem.setAwayScore(awayScore);
            }

            gameEventOrHeader.add(gameEventListItem);
        }

        // A new adapter is built on every redraw from the rebuilt list and both team ids.
        gameEventsAdapter = new GameEventListAdapter(gameEventOrHeader, homeTeamId, awayTeamId);
        gameEventList.setAdapter(gameEventsAdapter);
        gameEventList.setLayoutManager(new LinearLayoutManager(mContext));
        // Restoring onto the replacement layout manager brings back the scroll position saved at
        // the start of the rebuild.
        gameEventList.getLayoutManager().onRestoreInstanceState(recyclerViewState);

        // Every new adapter gets the same shared row click listener.
        gameEventsAdapter.setOnItemClickListener(onItemClickListener);
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bepaal welke gebeurtenis wordt geselecteerd
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            // The adapter is relied on to tag each clickable row view with its ViewHolder; the
            // absolute adapter position matches an index in gameEventOrHeader because the adapter
            // was built from that list.
            int position = viewHolder.getAbsoluteAdapterPosition();

            clickOnItemClickListener(position, v);
        }
    };

    private void clickOnItemClickListener(int position, View clickedView) {
        // Header positions hold Strings, so taps on headers do nothing.
        if (!(gameEventOrHeader.get(position) instanceof GameEventListItem)) {
            return;
        }

        GameEvent gameEvent = ((GameEventListItem)gameEventOrHeader.get(position)).getGameEvent();
        if (gameEvent == null) {
            return;
        }

        FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                .build();
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", mGameId);

        GameEventListItem gameEventListItem = (GameEventListItem)gameEventOrHeader.get(position);
        // The side comes from the toggle set during the list rebuild; a null toggle leaves the key
        // out of the bundle.
        if (gameEventListItem.getHomeOrAwayToggle() != null) {
            switch (gameEventListItem.getHomeOrAwayToggle()) {
                case HOME:
                    bundle.putString("homeOrAwayToggle", "HOME");
                    break;
                case AWAY:
                    bundle.putString("homeOrAwayToggle", "AWAY");
                    break;
            }
        }

        // Adapters for MatchFormListItemEditable and LocalDateTime are registered so the event and
        // its date-time fields can be written as JSON.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MatchFormListItemEditable.class, new GameEventDeserializer())
                .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                .create();

        String gameEventJSON = gson.toJson(gameEvent);
        // Unlike the goal buttons, this bundle carries the tapped event under "currentGameEvent"
        // and no timer.
        bundle.putString("currentGameEvent", gameEventJSON);

        // Navigates only while this dashboard is still the current destination, so a repeated tap
        // after navigation has begun is ignored.
        if (Navigation.findNavController(clickedView).getCurrentDestination() != null && Navigation.findNavController(clickedView).getCurrentDestination().getId() == R.id.secretariatDashboardFragment) {
            Navigation.findNavController(clickedView).navigate(R.id.action_secretariatDashboardFragment_to_registerGoalFragment, bundle, null, extras);
        }
    }

}
