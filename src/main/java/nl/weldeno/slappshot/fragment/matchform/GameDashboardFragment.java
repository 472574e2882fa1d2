/*
 * Shows the dashboard for one match form: home and away team names, logos and menu labels, plus
 * three menu entries that navigate to player subscription for either side or to the secretariat,
 * each passing the game id. The id is set from the constructor, then from the activity intent
 * extras in onCreate, then from the host activity and a view model in onStart, and it is read at
 * the moment a menu item is clicked. Team data arrives through the game properties listener. That
 * listener is registered in onResume and removed in onPause, and each update redraws the header
 * from the service's latest properties.
 */
package nl.weldeno.slappshot.fragment.matchform;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;

import com.squareup.picasso.Picasso;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.MatchFormActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.app.Game;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.MatchFormSummary;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;
import nl.weldeno.slappshot.support.helpers.MatchFormViewModel;

public class GameDashboardFragment extends Fragment implements GamePropertiesService.OnGamePropertiesUpdatedListener {
    private static String TAG = "GameDashboardFragment";
    /**
     * The id is kept only in a field, not in arguments, so a fragment recreated through the empty
     * constructor starts at 0 and relies on onCreate and onStart to set it.
     */
    public static GameDashboardFragment newInstance(int gameId) {

        return new GameDashboardFragment(gameId);
    }

    Toolbar toolbar;

    Game game;
    GameProperties gameProperties;
    MatchFormSummary aGameSummary;
    public Context mContext;
    int mGameId;
    View fragmentView;



    public GameDashboardFragment() {
    }

    public GameDashboardFragment(int gameId) {
        mGameId = gameId;
    }

    /**
     * These getters look services up by mContext and mGameId; mContext is only assigned in
     * onCreateView, so they are used from onResume onward.
     */
    public PlayerSubscriptionService getHomePlayerSubscriptionService(){
        return PlayerSubscriptionService.getHomeInstance(mContext, mGameId);
    }
    public PlayerSubscriptionService getAwayPlayerSubscriptionService(){
        return PlayerSubscriptionService.getAwayInstance(mContext, mGameId);
    }

    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras that lack the key reset the id to 0, while an intent with no extras at all leaves
        // the constructor value in place.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("gameId")) {
                mGameId = extras.getInt("gameId");
            } else {
                mGameId = 0;
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        try{
            // The host activity's id takes precedence over the intent value; if the host is not a
            // MatchFormActivity or the call throws, the exception is swallowed and the earlier id
            // stays.
            mGameId = ((MatchFormActivity) getActivity()).getGameId();
        }
        catch (Exception e){}

        // The provider is scoped to this fragment, so the view model and its id belong to this
        // fragment instance; observing with the view lifecycle stops delivery once the view is
        // destroyed.
        MatchFormViewModel matchFormViewModel = new ViewModelProvider(this).get(MatchFormViewModel.class);
        matchFormViewModel.getGameId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer gameId) {
                mGameId = gameId;
            }
        });
    }

    @Override
    public void onStop(){
        super.onStop();
        MatchFormViewModel matchFormViewModel = new ViewModelProvider(this).get(MatchFormViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mContext = inflater.getContext();

        fragmentView = inflater.inflate(R.layout.fragment_match_form_game_dashboard, container, false);

        toolbar = getActivity().findViewById(R.id.toolbar);

        //InitializeNavigation
        ConstraintLayout homeMenuItem = fragmentView.findViewById(R.id.menuItem1);
        ConstraintLayout awayMenuItem = fragmentView.findViewById(R.id.menuItem2);
        ConstraintLayout secretariatMenuItem = fragmentView.findViewById(R.id.menuItem3);

        //Create Transitions
        ImageView homeTeamImageView = fragmentView.findViewById(R.id.homeTeamLogo);
        ImageView awayTeamImageView = fragmentView.findViewById(R.id.awayTeamLogo);

        //HOME TO SUBSCRIBEPLAYERSFRAGMENT
        homeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Maps the home logo to the transition name teamImageView, so it can animate into
                // the subscription screen.
                FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                        .addSharedElement(homeTeamImageView, "teamImageView")
                        .build();

                // The id is read at click time, so any later update of mGameId is the one passed.
                // A second tap after navigation has started navigates no more.
                Bundle bundle = new Bundle();
                // The HOME or AWAY string is the only value that differs between the home and away
                // navigations, which share one action.
                bundle.putString("mHomeOrAwayToggle", "HOME");
                bundle.putInt("gameId", mGameId);

                NavController navController = Navigation.findNavController(view);
                if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.gameDashboardFragment) {
                    navController.navigate(R.id.action_gameDashboardFragment_to_subscribePlayersFragment, bundle, null, extras);
                }
            }
        });

        //AWAY TO SUBSCRIBEPLAYERSFRAGMENT
        awayMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                        .addSharedElement(awayTeamImageView, "teamImageView")
                        .build();

                Bundle bundle = new Bundle();
                bundle.putString("mHomeOrAwayToggle", "AWAY");
                // Same click-time id read and destination guard as the home entry, with the away
                // logo as the shared element.
                bundle.putInt("gameId", mGameId);

                NavController navController = Navigation.findNavController(view);
                if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.gameDashboardFragment) {
                    navController.navigate(R.id.action_gameDashboardFragment_to_subscribePlayersFragment, bundle, null, extras);
                }
            }
        });

        //SECRETARIAT TO SECRETARIATDASHBOARDFRAGMENT
        secretariatMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                        .addSharedElement(awayTeamImageView, "teamImageView")
                        .build();


                Bundle bundle = new Bundle();
                // The secretariat route passes only the id, without a team toggle.
                bundle.putInt("gameId", mGameId);

                NavController navController = Navigation.findNavController(view);
                if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.gameDashboardFragment) {
                    navController.navigate(R.id.action_gameDashboardFragment_to_secretariatDashboardFragment, bundle, null, extras);
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing the listener in onPause limits updates to the resumed
        // period, when fragmentView already exists for updateGamePropertiesInUi.
        getGamePropertiesService().addGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getGamePropertiesService().deleteGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    @Override
    public void onGamePropertiesUpdatedService() {
        Log.i(TAG, "onGamePropertiesUpdated");

        // The callback carries no data, so the latest properties are pulled from the service
        // before the redraw.
        gameProperties = getGamePropertiesService().getGameProperties();
        updateGamePropertiesInUi();
    }


    /**
     * Changes nothing unless the properties and both teams are present, so earlier names and logos
     * stay visible until a complete update arrives.
     */
    private void updateGamePropertiesInUi(){
        TextView homeTeamNameView = fragmentView.findViewById(R.id.homeTeamName);
        TextView awayTeamNameView = fragmentView.findViewById(R.id.awayTeamName);

        ImageView homeTeamLogoView = fragmentView.findViewById(R.id.homeTeamLogo);
        ImageView awayTeamLogoView = fragmentView.findViewById(R.id.awayTeamLogo);

        TextView menuDescription1View = fragmentView.findViewById(R.id.menuDescription1);
        TextView menuDescription2View = fragmentView.findViewById(R.id.menuDescription2);



        if (gameProperties!=null && gameProperties.getHomeTeam()!=null && gameProperties.getAwayTeam()!=null) {

            homeTeamNameView.setText(gameProperties.getHomeTeam().getName());
            awayTeamNameView.setText(gameProperties.getAwayTeam().getName());

            //Logo
            Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getHomeTeam().getId(), 60, 60)).into(homeTeamLogoView);
            Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getAwayTeam().getId(), 60, 60)).into(awayTeamLogoView);

            // Each menu label is the formationPlayers string, a space, and the team name.
            String menuDescription1 = getString(R.string.formationPlayers) + " " + gameProperties.getHomeTeam().getName();
            String menuDescription2 = getString(R.string.formationPlayers) + " " + gameProperties.getAwayTeam().getName();

            menuDescription1View.setText(menuDescription1);
            menuDescription2View.setText(menuDescription2);
        }

    }
}
