/*
 * Keeps a game's player subscription list for one side, home or away, in MatchFormGameRepository.
 * For storage the list is wrapped in a PlayerSubscriptionList, and on load it is unwrapped into a
 * new ArrayList. The side chosen in the constructor picks the type tag through getDatabaseType.
 * The home and away lists of the same game are therefore stored apart under the same game id key.
 */
package nl.weldeno.slappshot.repository.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.dao.MatchFormGameRepository;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.PlayerSubscriptionList;

public class PlayerSubscriptionDatabaseRepository {

    String databaseType = "";

    Context mContext;
    HomeOrAwayToggle mHomeOrAwayToggle;
    int mGameId;

    public PlayerSubscriptionDatabaseRepository(Context context, HomeOrAwayToggle homeOrAwayToggle, int gameId) {
        this.mContext = context;
        this.mHomeOrAwayToggle = homeOrAwayToggle;
        this.mGameId = gameId;
    }

    public interface LocalDatabaseListCallback {
        void onDatabaseLoaded(List<PlayerSubscriptionItem> playerSubscriptionItems);
    }

    public void loadFromDatabase(final LocalDatabaseListCallback callback){

        PlayerSubscriptionList playerSubscriptionList = (PlayerSubscriptionList) new MatchFormGameRepository(mContext)
                .get(String.valueOf(this.mGameId), getDatabaseType());
        // The copy gives the callback its own list, separate from the loaded wrapper's list.
        List<PlayerSubscriptionItem> playerSubscriptionItems = new ArrayList<>();
        for (PlayerSubscriptionItem playerSubscriptionItem: playerSubscriptionList.getPlayerSubscriptions()) {
            playerSubscriptionItems.add(playerSubscriptionItem);
        }
        callback.onDatabaseLoaded(playerSubscriptionItems);
    }

    public void saveInDatabase(List<PlayerSubscriptionItem> playerSubscriptionItems){
        PlayerSubscriptionList playerSubscriptionList = new PlayerSubscriptionList();
        playerSubscriptionList.setPlayerSubscriptions(playerSubscriptionItems);

        new MatchFormGameRepository(this.mContext)
                .save(String.valueOf(this.mGameId),getDatabaseType(),playerSubscriptionList);
    }

    /**
     * AWAY maps to "AwayPlayerSubscriptions", and every other toggle value falls to the default.
     * So gameId 7 with a non-AWAY toggle reads and writes "7" under "HomePlayerSubscriptions". A
     * null toggle makes the switch throw NullPointerException.
     */
    private String getDatabaseType() {
        switch (mHomeOrAwayToggle) {
            case AWAY:
                return "AwayPlayerSubscriptions";
            default:
                return "HomePlayerSubscriptions";
        }
    }

}
