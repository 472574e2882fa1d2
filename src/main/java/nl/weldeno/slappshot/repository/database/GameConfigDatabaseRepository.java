/*
 * Loads and stores one game's GameConfig in MatchFormGameRepository under the game id as text and
 * the type tag "GameConfig". Each call builds a new MatchFormGameRepository from the stored
 * context.
 */
package nl.weldeno.slappshot.repository.database;

import android.content.Context;

import nl.weldeno.slappshot.dao.MatchFormGameRepository;
import nl.weldeno.slappshot.model.app.GameConfig;

public class GameConfigDatabaseRepository {

    static String databaseType = "GameConfig";

    Context mContext;
    int mGameId;

    public GameConfigDatabaseRepository(Context context, int gameId) {
        this.mContext = context;
        this.mGameId = gameId;
    }

    public interface LocalDatabaseObjectCallback {
        void onLoaded(GameConfig gameConfig);
    }

    public void loadFromDatabase(final LocalDatabaseObjectCallback callback){

        MatchFormGameRepository repository = new MatchFormGameRepository(this.mContext);
        // The cast needs the record under this id and tag to be a GameConfig, as saveInDatabase
        // writes it. The callback runs synchronously, before this method returns.
        GameConfig gameConfig = (GameConfig) repository.get(String.valueOf(this.mGameId), databaseType);
        callback.onLoaded(gameConfig);
    }

    public void saveInDatabase(GameConfig gameConfig){
        new MatchFormGameRepository(this.mContext).save(String.valueOf(this.mGameId),databaseType,gameConfig);
    }

}
