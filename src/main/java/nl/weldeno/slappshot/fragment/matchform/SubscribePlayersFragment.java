/*
 * Shows one team's player list for a game and lets the user toggle each player's formation
 * subscription or open a details dialog. The game id and side come from the constructor or from
 * the "gameId" and "mHomeOrAwayToggle" arguments, and onCreate turns the side into the enum that
 * picks the home or away subscription service. While resumed, the fragment listens to that service
 * and to the game properties service; their callbacks rebuild the player list and the team header.
 * Taps never edit the shown list directly: a toggled copy goes to the service, and the list
 * changes only when the update callback re-reads it.
 */
package nl.weldeno.slappshot.fragment.matchform;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.fragment.dialog.PlayerSubscriptionDetailsDialogFragment;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;
import nl.weldeno.slappshot.support.adapter.SubscribePlayersAdapter;

public class SubscribePlayersFragment extends Fragment implements PlayerSubscriptionService.OnPlayerSubscriptionUpdatedListener, GamePropertiesService.OnGamePropertiesUpdatedListener {

    private static String TAG = "SubscribePlayersFragment";

    /**
     * Set in onCreateView from the inflater. Every service getter passes it, so the services are
     * only reached after the view exists, which the lifecycle ensures for onResume and for the
     * listener callbacks registered there.
     */
    public Context mContext;
    View fragmentView;
    Toolbar toolbar;
    GameProperties gameProperties;

    int mGameId;
    /**
     * Defaults to HOME; in onCreate only the exact string "AWAY" selects the away side.
     */
    String mHomeOrAwayToggleString = "HOME";
    HomeOrAwayToggle mHomeOrAwayToggle;

    SubscribePlayersAdapter subscribePlayersAdapter;

    /**
     * Last list read from the current side's service. Adapter positions index into it, so it must
     * be the same list the current adapter was built with.
     */
    List<PlayerSubscriptionItem> aSubscribedPlayers;

    /**
     * Scroll state carried across the adapter and layout manager rebuild in
     * updateSubscribedPlayersInUserInterface.
     */
    private Parcelable recyclerViewState;

    /**
     * Toggles the formation subscription of the tapped row, the same action as the right-side
     * listener.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listener expects the adapter to have stored the row's ViewHolder as the clicked
            // view's tag; its absolute adapter position then indexes aSubscribedPlayers.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAbsoluteAdapterPosition();

            clickOnRightSideItem(position);
        }
    };

    /**
     * Opens the details dialog for the tapped row.
     */
    private View.OnClickListener onLeftSideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAbsoluteAdapterPosition();

            clickOnLeftSideItem(position);
        }
    };

    private View.OnClickListener onRightSideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAbsoluteAdapterPosition();

            clickOnRightSideItem(position);
        }
    };

    /**
     * A long press does the same as a left-side tap; returning true consumes the event so no
     * normal click follows it.
     */
    private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
            int position = holder.getAbsoluteAdapterPosition();

            clickOnLeftSideItem(position);

            return true;
        }
    };


    public SubscribePlayersFragment() {

    }

    /**
     * When the framework recreates a fragment it uses the no-argument constructor, so only a game
     * id passed in the arguments survives recreation.
     */
    public SubscribePlayersFragment(int gameId) {
        this.mGameId = gameId;
    }

    public static SubscribePlayersFragment newInstance(int gameId) {
        return new SubscribePlayersFragment(gameId);
    }

    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    public PlayerSubscriptionService getHomePlayerSubscriptionService() {
        return PlayerSubscriptionService.getHomeInstance(mContext, mGameId);
    }

    public PlayerSubscriptionService getAwayPlayerSubscriptionService() {
        return PlayerSubscriptionService.getAwayInstance(mContext, mGameId);
    }

    /**
     * Any value other than AWAY gives the home service. Registering, unregistering, reading and
     * updating all go through this one choice, so they always reach the same service.
     */
    public PlayerSubscriptionService getCurrentTeamPlayerSubscriptionService() {
        switch (mHomeOrAwayToggle) {
            case AWAY:
                return getAwayPlayerSubscriptionService();
            default:
                return getHomePlayerSubscriptionService();
        }
    }

    @Override
    public void onGamePropertiesUpdatedService() {
        // This stored copy is not what the header uses; updateHeaderInUserInterface fetches the
        // properties again.
        gameProperties = getGamePropertiesService().getGameProperties();
        updateHeaderInUserInterface();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When arguments exist but lack "gameId", the id becomes 0 even if the constructor had
            // set one.
            mGameId = arguments.containsKey("gameId") ? arguments.getInt("gameId") : 0;
            mHomeOrAwayToggleString = arguments.containsKey("mHomeOrAwayToggle") ? arguments.getString("mHomeOrAwayToggle") : "HOME";
        }
        // Anything other than "AWAY", including a missing key that fell back to "HOME", maps to
        // HOME.
        switch (mHomeOrAwayToggleString) {
            case "AWAY":
                mHomeOrAwayToggle = HomeOrAwayToggle.AWAY;
                break;
            default:
                mHomeOrAwayToggle = HomeOrAwayToggle.HOME;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = inflater.getContext();

        fragmentView = inflater.inflate(R.layout.fragment_match_form_subscribe_players, container, false);
        // The toolbar belongs to the host activity, which is available while the view is being
        // created.
        toolbar = getActivity().findViewById(R.id.toolbar);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause on the same services, so updates arrive only while
        // resumed; the side cannot differ between the two calls because mHomeOrAwayToggle is only
        // set in onCreate.
        getCurrentTeamPlayerSubscriptionService().addPlayerSubscriptionUpdatedListener(this);
        getGamePropertiesService().addGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getCurrentTeamPlayerSubscriptionService().deletePlayerSubscriptionUpdatedListener(this);
        getGamePropertiesService().deleteGamePropertiesUpdatedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPlayerSubscriptionUpdated(HomeOrAwayToggle teamSide) {
        Log.i(TAG, "onPlayerSubscribedUpdated");
        // The teamSide argument is not read; the list always comes from the side this fragment was
        // created for.
        aSubscribedPlayers = getCurrentTeamPlayerSubscriptionService().getPlayerSubscriptions();
        updateSubscribedPlayersInUserInterface();
    }

    private void updateHeaderInUserInterface() {
        ImageView teamInfoLogo = fragmentView.findViewById(R.id.teamInfoLogo);
        TextView teamInfoName = fragmentView.findViewById(R.id.teamInfoName);

        GameProperties gameProperties = getGamePropertiesService().getGameProperties();
        // Both teams must be present; otherwise the header keeps whatever it showed before.
        if (gameProperties != null && gameProperties.getHomeTeam() != null && gameProperties.getAwayTeam() != null) {
            switch (mHomeOrAwayToggle) {
                case AWAY:
                    teamInfoName.setText(gameProperties.getAwayTeam().getName());
                    // The logo URL is built from the team id at 100 by 100, and Picasso loads it
                    // into the view asynchronously.
                    Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getAwayTeam().getId(), 100, 100)).into(teamInfoLogo);
                    break;
                default:
                    teamInfoName.setText(getGamePropertiesService().getGameProperties().getHomeTeam().getName());
                    Picasso.get().load(Constants.getNefubClubImageUrl(gameProperties.getHomeTeam().getId(), 100, 100)).into(teamInfoLogo);
                    break;
            }
        }
    }

    private void updateSubscribedPlayersInUserInterface() {
        RecyclerView recyclerViewSubscribedPlayers = fragmentView.findViewById(R.id.subscribedPlayerslistView);
        // State is taken from the layout manager currently attached, before it is replaced below,
        // and restored into the new one so the scroll position survives the rebuild.
        recyclerViewState = recyclerViewSubscribedPlayers.getLayoutManager().onSaveInstanceState();

        // A new adapter is built on every update rather than notifying the old one, so the three
        // click listeners must be attached again below.
        subscribePlayersAdapter = new SubscribePlayersAdapter(aSubscribedPlayers);
        recyclerViewSubscribedPlayers.setAdapter(subscribePlayersAdapter);
        recyclerViewSubscribedPlayers.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerViewSubscribedPlayers.getLayoutManager().onRestoreInstanceState(recyclerViewState);

        subscribePlayersAdapter.setOnLeftSideClickListener(onLeftSideClickListener);
        subscribePlayersAdapter.setOnRightSideClickListener(onRightSideClickListener);
        subscribePlayersAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void clickOnLeftSideItem(int position) {
        PlayerSubscriptionItem playerSubscribed = aSubscribedPlayers.get(position);
        new PlayerSubscriptionDetailsDialogFragment(mContext, mGameId, mHomeOrAwayToggle, playerSubscribed).show(getParentFragmentManager(), "playerSubscriptionDetails");
    }

    private void clickOnRightSideItem(int position) {
        PlayerSubscriptionItem playerSubscribed = aSubscribedPlayers.get(position);

        // Works on a copy, so the item the adapter shows is not changed here. The copy also
        // carries the original's change reference into updateItem.
        PlayerSubscriptionItem playerSubscribedUpdate = new PlayerSubscriptionItem();
        playerSubscribedUpdate.copyValuesFrom(playerSubscribed);
        playerSubscribedUpdate.copyChangeReferenceFrom(playerSubscribed);

        // Flips the flag: a subscribed player becomes unsubscribed and an unsubscribed one becomes
        // subscribed.
        if (playerSubscribedUpdate.isSubscribedToFormation()) {
            playerSubscribedUpdate.setSubscribedToFormation(false);
        } else {
            playerSubscribedUpdate.setSubscribedToFormation(true);
        }

        // The list on screen changes only if the service then calls onPlayerSubscriptionUpdated,
        // which re-reads it.
        getCurrentTeamPlayerSubscriptionService().updateItem(playerSubscribedUpdate);
    }
}
