/*
 * Sends player subscription updates to the REST API for one team in one game. The context, game id
 * and home or away choice are fixed at construction and passed into every PUT request. The result
 * reaches the caller only through the listener.
 */
package nl.weldeno.slappshot.repository.api;

import android.content.Context;

import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.request.GameRestApiRequest;
import nl.weldeno.slappshot.request.PutTeamPlayerSubscription;

public class PlayerSubscriptionRestApiRepository {
    Context mContext;
    int mGameId;
    HomeOrAwayToggle mHomeOrAwayToggle;

    public PlayerSubscriptionRestApiRepository(Context context, int gameId, HomeOrAwayToggle homeOrAwayToggle) {
        mContext = context;
        mGameId = gameId;
        mHomeOrAwayToggle = homeOrAwayToggle;
    }

    /**
     * Only a PUT is offered; the item is sent with the home or away toggle given to the
     * constructor.
     */
    public void putItem(PlayerSubscriptionItem playerSubscriptionItem, GameRestApiRequest.SimpleRequestCallBackListener listener){
        PutTeamPlayerSubscription request = new PutTeamPlayerSubscription(mContext, mGameId, playerSubscriptionItem, mHomeOrAwayToggle);
        request.createAndEnqueueApiRequest(listener);
    }

}
