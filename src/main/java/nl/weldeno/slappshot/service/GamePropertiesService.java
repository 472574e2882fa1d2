/*
 * Keeps the GameProperties of one game as a process-wide singleton and tells registered listeners,
 * on the main thread, each time it changes. Construction starts a realtime-database listener;
 * adding the first listener loads the locally saved properties, whose realtime-update window then
 * decides whether to attach the realtime listener again or only notify. Unlike GameConfigService,
 * updates are copied into the one GameProperties object, so a reference from getGameProperties
 * stays current. Removing the last listener saves the properties locally and stops the realtime
 * listener. GameConfigService reads the window from this service.
 */
package nl.weldeno.slappshot.service;

import android.content.Context;
import android.os.Handler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.Message;
import nl.weldeno.slappshot.repository.database.GamePropertiesDatabaseRepository;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;

public class GamePropertiesService {
    public static final String TAG = "GamePropertiesService";

    private static GamePropertiesService mInstance;
    private Context mContext;
    private int mGameId;

    private GameProperties gameProperties;
    private List<OnGamePropertiesUpdatedListener> onGamePropertiesUpdatedListenerList = new ArrayList<OnGamePropertiesUpdatedListener>();
    private List<Message> messages;

    private final Handler mHandler;



    public interface OnGamePropertiesUpdatedListener {
        void onGamePropertiesUpdatedService();
    }

    public static synchronized GamePropertiesService getInstance(Context context, int gameId) {
        // A new instance is created when the requested game differs from the current one
        if (mInstance == null || (mInstance.mGameId != gameId)) {
            mInstance = new GamePropertiesService(context, gameId);
        }
        return mInstance;
    }

    public GameProperties getGameProperties() {
        return this.gameProperties;
    }

    private GamePropertiesService(Context context, int localGameId) {
        mContext = context;
        mGameId = localGameId;
        mHandler = new Handler(mContext.getMainLooper());
        // Kept for the life of the instance; copyValuesFrom fills it in place instead of replacing
        // it.
        this.gameProperties = new GameProperties(); // initialize object

        // No notification is posted here, unlike the GameConfigService constructor; listeners
        // first hear of data when they are added or an update arrives.
        connectRealtimeDatabase();
    }


    private RealtimeDatabaseRepository getRealtimeDatabaseInstance() {
        return RealtimeDatabaseRepository.getInstance(mContext, mGameId);
    }


    private void connectRealtimeDatabase() {
        getRealtimeDatabaseInstance().startGamePropertiesListener(new RealtimeDatabaseRepository.RealtimeDatabaseObjectCallback() {
            @Override
            public void onRealtimeDatabaseUpdate(GameElement gameElement) {
                // The callback assumes the repository hands this listener a GameProperties; any
                // other GameElement makes the cast throw.
                GameProperties realtimeGameProperties = (GameProperties) gameElement;
                // There is data from the realtime database, store it in the local object
                gameProperties.copyValuesFrom(realtimeGameProperties);
                notifyGamePropertiesListeners();
            }
        });
    }


    // Normal listener pattern
    public void addGamePropertiesUpdatedListener(OnGamePropertiesUpdatedListener onGamePropertiesUpdatedListener) {
        // Save the listener; the first listener starts loading the data.
        this.onGamePropertiesUpdatedListenerList.add(onGamePropertiesUpdatedListener);
        // Only the step from zero to one listener starts the load, and each new listener is also
        // told once, at once, on the caller's thread.
        if (onGamePropertiesUpdatedListenerList.size() == 1) {
            connectWithProperRepository();
        }
        // notify the new listener right away
        onGamePropertiesUpdatedListener.onGamePropertiesUpdatedService();
    }

    public void deleteGamePropertiesUpdatedListener(OnGamePropertiesUpdatedListener onGamePropertiesUpdatedListener) {
        onGamePropertiesUpdatedListenerList.remove(onGamePropertiesUpdatedListener);
        if (onGamePropertiesUpdatedListenerList.size() == 0) {
            // No listeners left: save in local database
            GamePropertiesDatabaseRepository databaseRepositoy = new GamePropertiesDatabaseRepository(mContext, mGameId);
            // The in-place object is saved, so the next first listener loads these values back.
            databaseRepositoy.saveInDatabase(gameProperties);

            // stop listening to the realtime database
            getRealtimeDatabaseInstance().stopGamePropertiesListener();
        }
    }

    private void notifyGamePropertiesListeners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop walks the live list, so a listener must not add or remove listeners
                // from inside this callback.
                for(OnGamePropertiesUpdatedListener gamePropertiesUpdatedListener : onGamePropertiesUpdatedListenerList) {
                    gamePropertiesUpdatedListener.onGamePropertiesUpdatedService();
                }
            }
        });
    }



    private void connectWithProperRepository() {
        // First, load from local database
        GamePropertiesDatabaseRepository databaseRepository = new GamePropertiesDatabaseRepository(mContext, mGameId);
        databaseRepository.loadFromDatabase(new GamePropertiesDatabaseRepository.LocalDatabaseObjectCallback() {
            @Override
            public void onLoaded(GameProperties localGameProperties) {
                // Copying comes first because connectWithProperRemoteServer reads the window from
                // this same object; in the other order the old values would decide.
                gameProperties.copyValuesFrom(localGameProperties);
                connectWithProperRemoteServer();
                notifyGamePropertiesListeners();
            }
        });
    }

    private void connectRestApi() {
        notifyGamePropertiesListeners();
    }

    /**
     * With a window of 19:00 to 22:00, 20:30 attaches the realtime listener, while 19:00 exactly,
     * 18:00 or 23:00 only notify listeners, because both comparisons are strict.
     */
    private void connectWithProperRemoteServer() {
        // REST API or real-time database, depending on the realtime update window of the game
        LocalDateTime startLocalDateTime = gameProperties.getStartRealtimeUpdateLocateDateTime();
        LocalDateTime endLocalDateTime = gameProperties.getEndRealtimeUpdateLocateDateTime();
        LocalDateTime nowLocalDateTime = LocalDateTime.now();

        boolean machForRealtimeDatabase = true;
        if (nowLocalDateTime.isAfter(startLocalDateTime)) {
            if(nowLocalDateTime.isBefore(endLocalDateTime)) {
                connectRealtimeDatabase();
            } else {
                // history... nothing to do...
                machForRealtimeDatabase = false;
            }
        } else {
            // Toekomst, nog geen realtime database nodig
            machForRealtimeDatabase = false;
        }

        if (!machForRealtimeDatabase) {
            connectRestApi();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // post queues the runnable even when called on the main thread, so listeners are told
        // later, never inside the caller's own call.
        mHandler.post(runnable);
    }


}
