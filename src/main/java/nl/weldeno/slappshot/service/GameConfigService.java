/*
 * Keeps the GameConfig of one game as a process-wide singleton and tells registered listeners, on
 * the main thread, each time it changes. Construction starts a realtime-database listener at once;
 * adding the first listener loads the locally saved config, after which the realtime-update window
 * read from GamePropertiesService decides whether to attach the realtime listener again or only
 * notify. Realtime updates and the local load replace the gameConfig reference as a whole.
 * Removing the last listener saves the current config in the local database and stops the realtime
 * listener. Period numbers of match sections are also mapped to play and rest period name string
 * resources.
 */
package nl.weldeno.slappshot.service;

import android.content.Context;
import android.os.Handler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.Game;
import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.Message;
import nl.weldeno.slappshot.repository.database.GameConfigDatabaseRepository;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;

public class GameConfigService {
    public static final String TAG = "GameConfigService";

    private static GameConfigService mInstance;
    private Context mContext;
    private int mGameId;

    private GameConfig gameConfig;
    private List<OnGameConfigUpdatedListener> onGameConfigUpdatedListenerList = new ArrayList<OnGameConfigUpdatedListener>();
    private String mGameLoadedStatus;
    private String mRealtimeDatabaseStatus;
    private String mNetworkTimeProtocolStatus;
    private List<Message> messages;

    private final Handler mHandler;

    @Deprecated
    private Game game;


    public interface OnGameConfigUpdatedListener {
        void onGameConfigUpdatedService();
    }

    public static synchronized GameConfigService getInstance(Context context, int gameId) {
        // A new instance is created when the requested game differs from the current one
        if (mInstance == null || (mInstance.mGameId != gameId)) {
            mInstance = new GameConfigService(context, gameId);
        }
        return mInstance;
    }

    public GameConfig getGameConfig() { return this.gameConfig; }

    private GameConfigService(Context context, int localGameId) {
        mContext = context;
        mGameId = localGameId;
        // Bound to the main looper, so runnables posted from any thread run on the UI thread.
        mHandler = new Handler(mContext.getMainLooper());
        this.gameConfig = new GameConfig(); // initialize object
        // The posted run reads the listener list when it executes, not now, so it reaches
        // listeners added before then.
        notifyGameConfigListeners();

        connectRealtimeDatabase();
    }

    private void connectWithProperRepository() {
        // First, load from local database
        GameConfigDatabaseRepository databaseRepository = new GameConfigDatabaseRepository(mContext, mGameId);
        databaseRepository.loadFromDatabase(new GameConfigDatabaseRepository.LocalDatabaseObjectCallback() {
            @Override
            public void onLoaded(GameConfig localGameConfig) {
                // The reference is replaced, so a GameConfig obtained earlier through
                // getGameConfig keeps the old values.
                gameConfig = localGameConfig;
                connectWithProperRemoteServer();
                notifyGameConfigListeners();
            }
        });
    }

    private GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }


    private void connectWithProperRemoteServer() {
        // REST API or real-time database, depending on the realtime update window of the game
        GameProperties gameProperties = getGamePropertiesService().getGameProperties();
        LocalDateTime startLocalDateTime = gameProperties.getStartRealtimeUpdateLocateDateTime();
        LocalDateTime endLocalDateTime = gameProperties.getEndRealtimeUpdateLocateDateTime();
        LocalDateTime nowLocalDateTime = LocalDateTime.now();

        boolean machForRealtimeDatabase = true;
        // Both comparisons are strict: with a window of 19:00 to 22:00, 20:30 attaches the
        // realtime listener, while 19:00 exactly, 18:00 or 23:00 take the connectRestApi path.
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

    private void connectRestApi() {
        // No request is made here; listeners are only told to read the current config again.
        notifyGameConfigListeners();
    }


    private RealtimeDatabaseRepository getRealtimeDatabaseInstance() {
        return RealtimeDatabaseRepository.getInstance(mContext, mGameId);
    }

    private void connectRealtimeDatabase() {
        getRealtimeDatabaseInstance().startGameConfigListener(new RealtimeDatabaseRepository.RealtimeDatabaseObjectCallback() {
            @Override
            public void onRealtimeDatabaseUpdate(GameElement gameElement) {
                // The callback assumes the repository hands this listener a GameConfig; any other
                // GameElement makes the cast throw.
                GameConfig gameConfig = (GameConfig) gameElement;
                // There is data from the realtime database, store it in the local object
                onRealtimeDatabaseUpdateGameConfig(gameConfig);
            }
        });
    }

    public void onRealtimeDatabaseUpdateGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
        notifyGameConfigListeners();
    }

    /**
     * Linear search that returns the first section with the number, or null when none matches.
     */
    public MatchSection getMatchSectionByPeriodNumber(int periodNumber) {
        List<MatchSection> matchSectionList = this.gameConfig.getMatchSections();
        for(MatchSection matchSection : matchSectionList) {
            if(matchSection.getPeriodNumber() == periodNumber) {
                return matchSection;
            }
        }
        return null;
    }


    public int getPlayPeriodName(MatchSection matchSection) {
        int periodNumber = matchSection.getPeriodNumber();
        // Returns a string resource id, not text; 0 and 2 to 5 have their own names, while 1 and
        // any other number, such as 6 or -1, get the period 1 name.
        switch(periodNumber) {
            case 0: return(R.string.playPeriod0name);
            case 2: return(R.string.playPeriod2name);
            case 3: return(R.string.playPeriod3name);
            case 4: return(R.string.playPeriod4name);
            case 5: return(R.string.playPeriod5name);
            default: return(R.string.playPeriod1name);
        }
    }

    public int getRestPeriodName(MatchSection matchSection) {
        int periodNumber = matchSection.getPeriodNumber();
        // Same mapping as for play periods: 1 and any unlisted number fall back to the period 1
        // rest name.
        switch(periodNumber) {
            case 0: return(R.string.restPeriod0name);
            case 2: return(R.string.restPeriod2name);
            case 3: return(R.string.restPeriod3name);
            case 4: return(R.string.restPeriod4name);
            case 5: return(R.string.restPeriod5name);
            default: return(R.string.restPeriod1name);
        }
    }



    // Normal listener pattern
    public void addGameConfigUpdatedListener(OnGameConfigUpdatedListener onGameConfigUpdatedListener) {
        // Save the listener; the first listener starts loading the data.
        this.onGameConfigUpdatedListenerList.add(onGameConfigUpdatedListener);
        // Only the step from zero to one listener starts the load, so after the last listener has
        // been removed, the next one added loads again.
        if (onGameConfigUpdatedListenerList.size() == 1) {
            connectWithProperRepository();
        }
        // notify the new listener right away
        onGameConfigUpdatedListener.onGameConfigUpdatedService();
    }

    public void deleteGameConfigUpdatedListener(OnGameConfigUpdatedListener onGameConfigUpdatedListener) {
        onGameConfigUpdatedListenerList.remove(onGameConfigUpdatedListener);
        // Once the list is empty, the latest gameConfig is saved, so a later first listener starts
        // from it.
        if (onGameConfigUpdatedListenerList.size() == 0) {
            // No listeners left: save in local database
            GameConfigDatabaseRepository databaseRepositoy = new GameConfigDatabaseRepository(mContext, mGameId);
            databaseRepositoy.saveInDatabase(gameConfig);

            // stop listening to the realtime database
            getRealtimeDatabaseInstance().stopGameConfigListener();
        }
    }


    private void notifyGameConfigListeners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop walks the live list, so a listener must not add or remove listeners
                // from inside this callback.
                for(OnGameConfigUpdatedListener gameConfigUpdatedListener : onGameConfigUpdatedListenerList) {
                    gameConfigUpdatedListener.onGameConfigUpdatedService();
                }
            }
        });
    }


    private void runOnUiThread(Runnable runnable) {
        // post queues the runnable even when called on the main thread, so listeners are told
        // later, never inside the caller's own call.
        mHandler.post(runnable);
    }


}
