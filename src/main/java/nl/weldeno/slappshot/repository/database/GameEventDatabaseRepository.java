/*
 * Persists one game's list of GameEvent records under the game id and the "GameEvents" tag. The
 * store takes a single object per key, so saving wraps the list in a GameEventList. Loading
 * unwraps it into a fresh ArrayList and hands that list to a callback on the calling thread. Each
 * call opens a new MatchFormGameRepository from the stored context.
 */
package nl.weldeno.slappshot.repository.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.dao.MatchFormGameRepository;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.helpers.GameEventList;

public class GameEventDatabaseRepository {

    static String databaseType = "GameEvents";

    Context mContext;
    int mGameId;

    public GameEventDatabaseRepository(Context context, int gameId) {
        this.mContext = context;
        this.mGameId = gameId;
    }

    public interface LocalDatabaseListCallback {
        void onDatabaseLoaded(List<GameEvent> gameEventList);
    }

    public void loadFromDatabase(final LocalDatabaseListCallback callback){

        GameEventList gameEventList = (GameEventList) new MatchFormGameRepository(mContext)
                .get(String.valueOf(this.mGameId), databaseType);
        // Copying into a new ArrayList gives the callback a list it can add to or remove from
        // without changing the loaded wrapper's own list.
        List<GameEvent> gameEvents = new ArrayList<>();
        for (GameEvent gameEvent: gameEventList.getGameEvents()) {
            gameEvents.add(gameEvent);
        }
        callback.onDatabaseLoaded(gameEvents);
    }

    public void saveInDatabase(List<GameEvent> gameEvents){
        GameEventList gameEventList = new GameEventList();
        gameEventList.setGameEvents(gameEvents);

        new MatchFormGameRepository(this.mContext)
                .save(String.valueOf(this.mGameId),databaseType,gameEventList);
    }

}
