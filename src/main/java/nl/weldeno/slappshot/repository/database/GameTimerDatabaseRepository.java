/*
 * Saves and restores one game's GameTimer in MatchFormGameRepository under the game id as text and
 * the "GameTimer" tag. The timer of game 3 therefore lives at key "3", apart from that game's
 * config or events.
 */
package nl.weldeno.slappshot.repository.database;

import android.content.Context;

import nl.weldeno.slappshot.dao.MatchFormGameRepository;
import nl.weldeno.slappshot.model.app.GameTimer;

public class GameTimerDatabaseRepository {

    static String databaseType = "GameTimer";

    Context mContext;
    int mGameId;

    public GameTimerDatabaseRepository(Context context, int gameId) {
        this.mContext = context;
        this.mGameId = gameId;
    }

    public interface LocalDatabaseObjectCallback {
        void onLoaded(GameTimer gameTimer);
    }

    public void loadFromDatabase(final LocalDatabaseObjectCallback callback){

        // The loaded object is cast to GameTimer and passed to the callback synchronously.
        GameTimer gameTimer = (GameTimer) new MatchFormGameRepository(mContext)
                .get(String.valueOf(this.mGameId), databaseType);
        callback.onLoaded(gameTimer);
    }

    public void saveInDatabase(GameTimer gameTimer){
        new MatchFormGameRepository(this.mContext).save(String.valueOf(this.mGameId),databaseType,gameTimer);
    }

}
