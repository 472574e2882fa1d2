/*
 * Reads and writes the GameProperties object of one game in MatchFormGameRepository, under the
 * game id as text and the type tag "GameProperties". Loading delivers the object through
 * LocalDatabaseObjectCallback on the calling thread, before loadFromDatabase returns.
 */
package nl.weldeno.slappshot.repository.database;

import android.content.Context;

import java.util.List;

import nl.weldeno.slappshot.dao.MatchFormGameRepository;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.GameProperties;

public class GamePropertiesDatabaseRepository {

    static String databaseType = "GameProperties";

    Context mContext;
    int mGameId;

    public GamePropertiesDatabaseRepository(Context context, int gameId) {
        this.mContext = context;
        this.mGameId = gameId;
    }

    public interface LocalDatabaseObjectCallback {
        void onLoaded(GameProperties gameProperties);
    }

    public interface LocalDatabaseListCallback {
        void onLoaded(List<GameEvent> gameEventList);
    }

    public void loadFromDatabase(final LocalDatabaseObjectCallback callback){

        MatchFormGameRepository repository = new MatchFormGameRepository(this.mContext);
        // The cast requires the record under this id and tag to be a GameProperties, which holds
        // when saveInDatabase below wrote it.
        GameProperties gameProperties = (GameProperties) repository.get(String.valueOf(this.mGameId), databaseType);
        callback.onLoaded(gameProperties);
    }

    public void saveInDatabase(GameProperties gameProperties){
        new MatchFormGameRepository(this.mContext).save(String.valueOf(this.mGameId),databaseType,gameProperties);
    }

}
