/*
 * Sends game event changes to the REST API for one game. The context and game id are fixed at
 * construction. Each method wraps the event in a POST, PUT or DELETE request object and enqueues
 * it with the caller's listener. The methods return nothing, so the caller learns the outcome only
 * through the listener.
 */
package nl.weldeno.slappshot.repository.api;

import android.content.Context;

import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.request.DeleteGameEvent;
import nl.weldeno.slappshot.request.GameRestApiRequest;
import nl.weldeno.slappshot.request.PostGameEvent;
import nl.weldeno.slappshot.request.PutGameEvent;

public class GameEventRestApiRepository {
    Context mContext;
    int mGameId;

    /**
     * Every request built by this instance targets this game id, so a separate instance is needed
     * for each game.
     */
    public GameEventRestApiRepository(Context context, int gameId) {
        mContext = context;
        mGameId = gameId;
    }

    /**
     * Each call builds a new request object, so two calls with the same event enqueue two
     * requests.
     */
    public void postItem(GameEvent gameEvent, GameRestApiRequest.SimpleRequestCallBackListener listener){
        PostGameEvent request = new PostGameEvent(mContext, mGameId, gameEvent);
        request.createAndEnqueueApiRequest(listener);
    }

    public void putItem(GameEvent gameEvent, GameRestApiRequest.SimpleRequestCallBackListener listener){
        PutGameEvent request = new PutGameEvent(mContext, mGameId, gameEvent);
        request.createAndEnqueueApiRequest(listener);
    }

    public void deleteItem(GameEvent gameEvent, GameRestApiRequest.SimpleRequestCallBackListener listener){
        DeleteGameEvent request = new DeleteGameEvent(mContext, mGameId, gameEvent);
        request.createAndEnqueueApiRequest(listener);
    }

}
