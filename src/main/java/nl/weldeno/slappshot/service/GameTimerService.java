/*
 * Keeps one game's timer state in memory, brings it in from a local store and a realtime database
 * listener, sends start, stop and change actions to REST endpoints through the Volley queue, and
 * works out the timers shown on screen from it. One instance per game id is reachable through
 * getInstance. The constructor starts the realtime listener and a two-step server-time exchange
 * whose offset is stored on the shared GameTimer. The first registered listener triggers a load
 * from the local store. Removing the last listener saves the timer and stops the realtime
 * listener. Every change to the GameTimer is announced to listeners on the main looper.
 */
package nl.weldeno.slappshot.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.mapper.GameTimerMapper;
import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.Message;
import nl.weldeno.slappshot.model.app.NetworkTimeProtocol;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;
import nl.weldeno.slappshot.repository.database.GameTimerDatabaseRepository;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;
import nl.weldeno.slappshot.support.request.NtpRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimerService {
    public static final String TAG = "GameTimerService";

    /**
     * Used for the main looper, both repositories, the Volley queue and the sibling services that
     * are looked up by the same game id.
     */
    private Context mContext;
    private int mGameId;
    /**
     * Most recently built instance; getNtpOffset reads its offset without knowing which game it
     * belongs to.
     */
    private static GameTimerService mInstance;
    /**
     * Bound to the context's main looper, so listener notifications posted through runOnUiThread
     * run on the UI thread.
     */
    private final Handler mHandler;

    /**
     * Created once in the constructor and never reassigned in this class; the local store,
     * realtime updates and user actions all write into this same object, so a reference taken from
     * getGameTimer sees later changes.
     */
    private GameTimer gameTimer;
    private List<Message> messages;

    /**
     * Its size drives the lifecycle: going from 0 to 1 loads from the local store, and dropping to
     * 0 saves and stops the realtime listener. Duplicates are allowed, so a listener added twice
     * is called twice per change and must be removed twice.
     */
    private List<OnGameTimerUpdatedListener> onGameTimerUpdatedListenerList = new ArrayList<>();

    /**
     * Carries no data; listeners read the current state back through getGameTimer.
     */
    public interface OnGameTimerUpdatedListener {
        void onGameTimerUpdatedService();
    }

    /**
     * The order matters: the handler and the empty timer must exist before
     * connectRealtimeDatabase, because its callback writes into gameTimer and posts a
     * notification.
     */
    private GameTimerService(Context context, int gameId) {
        mContext = context;
        mGameId = gameId;

        mHandler = new Handler(mContext.getMainLooper());

        gameTimer = new GameTimer(); // create empty object
        connectRealtimeDatabase();
        setupConnectionForServerTime();
    }

    /**
     * Synchronized on the class, the same lock getNtpOffset takes. Example: getInstance(ctx, 5)
     * twice returns the same object, and the second context is ignored; a later getInstance(ctx,
     * 7) builds and keeps a new instance.
     */
    public static synchronized GameTimerService getInstance(Context context, int gameId) {
        // Asking for a different game id builds a new instance. Any earlier instance keeps running
        // its listeners for its own game id.
        if (mInstance == null || mInstance.mGameId != gameId) {
            mInstance = new GameTimerService(context, gameId);
        }
        return mInstance;
    }

    /**
     * Static access to the offset for callers that hold no instance; returns 0 before any instance
     * exists, and also while the latest instance has no NTP data.
     */
    public static long getNtpOffset() {
        synchronized (GameTimerService.class) {
            long ntpOffset = 0;

            if (mInstance == null) {
                return ntpOffset;
            }

            ntpOffset = mInstance.getDeviceServerOffsetEpoch();

            return ntpOffset;
        }
    }

    // ----------------------------
    // ---- Retrieve Game Timer ----
    //-----------------------------

    /**
     * restricted access to the actual game timer retrieved from the cloud.
     * Actions on this object are for getters only.
     *
     * @return current game timer object stored in service
     */
    public GameTimer getGameTimer() {
        return this.gameTimer;
    }

    /**
     * Not cached; the properties service is fetched by the same context and game id on each call.
     */
    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    /**
     * Called only when the first listener registers. The load is asynchronous, so the realtime
     * listener may already have written newer data by the time onLoaded runs.
     */
    private void connectWithProperRepository() {
        GameTimerDatabaseRepository gameTimerDatabaseRepository = new GameTimerDatabaseRepository(mContext, mGameId);
        gameTimerDatabaseRepository.loadFromDatabase(new GameTimerDatabaseRepository.LocalDatabaseObjectCallback() {
            @Override
            public void onLoaded(GameTimer gameTimer) {
                // The stored values are copied into the existing object, as the realtime callback
                // does, unless it already holds a newer state; the NTP offset it holds is kept.
                GameTimer currentGameTimer = GameTimerService.this.gameTimer;
                // Example: stored timestamp 1000 against current 1500 keeps the current state;
                // stored 1500 against current 1500 copies the stored values.
                if (gameTimer.getTimestamp() >= currentGameTimer.getTimestamp()) {
                    currentGameTimer.setTimer(gameTimer.getTimer());
                    currentGameTimer.setTimestamp(gameTimer.getTimestamp());
                    currentGameTimer.setMatchSectionPeriodNumber(gameTimer.getMatchSectionPeriodNumber());
                    currentGameTimer.setStatus(gameTimer.getStatus());
                }
                if (currentGameTimer.getNetworkTimeProtocol() == null) {
                    currentGameTimer.setNetworkTimeProtocol(gameTimer.getNetworkTimeProtocol());
                }
                // Chooses the live source only after the merge. Listeners are notified even when
                // nothing was copied.
                connectWithProperRemoteServer();
                notifyGameTimerListeners();
            }
        });
    }

    /**
     * Both boundary times must be set. Because the comparisons are strict, a call made exactly at
     * the start or end instant falls through to connectRestApi.
     */
    private void connectWithProperRemoteServer() {
        GameProperties gameProperties = getGamePropertiesService().getGameProperties();
        LocalDateTime startRealtimeUpdateLocateDateTime = gameProperties.getStartRealtimeUpdateLocateDateTime();
        LocalDateTime endRealtimeUpdateLocateDateTime = gameProperties.getEndRealtimeUpdateLocateDateTime();
        LocalDateTime now = LocalDateTime.now();

        if (now.isAfter(startRealtimeUpdateLocateDateTime) && now.isBefore(endRealtimeUpdateLocateDateTime)) {
            connectRealtimeDatabase();
        } else {
            // Outside the realtime window no remote data is fetched; connectRestApi only notifies
            // listeners with the current state.
            connectRestApi();
        }
    }

    private RealtimeDatabaseRepository getRealtimeDatabaseInstance() {
        return RealtimeDatabaseRepository.getInstance(mContext, mGameId);
    }

    /**
     * Each update overwrites the four fields without the timestamp check used for stored data. The
     * NTP data is not copied, so the offset measured by this device survives realtime updates.
     */
    private void connectRealtimeDatabase() {
        getRealtimeDatabaseInstance().startGameTimerListener(new RealtimeDatabaseRepository.RealtimeDatabaseObjectCallback() {
            @Override
            public void onRealtimeDatabaseUpdate(GameElement gameElement) {
                // The repository must deliver a GameTimer here; any other GameElement makes this
                // cast throw.
                GameTimer realtimeGameTimer = (GameTimer) gameElement;
                gameTimer.setTimer(realtimeGameTimer.getTimer());
                gameTimer.setTimestamp(realtimeGameTimer.getTimestamp());
                gameTimer.setMatchSectionPeriodNumber(realtimeGameTimer.getMatchSectionPeriodNumber());
                gameTimer.setStatus(realtimeGameTimer.getStatus());
                notifyGameTimerListeners();
            }
        });
    }

    private void connectRestApi() {
        notifyGameTimerListeners();
    }

    /**
     * The new listener is called at once on the caller's thread, before the asynchronous load has
     * finished, so its first call can see the empty timer.
     */
    public void addGameTimerUpdatedListener(OnGameTimerUpdatedListener onGameTimerUpdatedListener) {
        onGameTimerUpdatedListenerList.add(onGameTimerUpdatedListener);

        if(onGameTimerUpdatedListenerList.size() == 1) {
            connectWithProperRepository();
        }

        onGameTimerUpdatedListener.onGameTimerUpdatedService();
    }

    public void deleteGameTimerUpdatedListener(OnGameTimerUpdatedListener onGameTimerUpdatedListener) {
        // Removes one occurrence of the listener.
        onGameTimerUpdatedListenerList.remove(onGameTimerUpdatedListener);

        // Removing a listener that was never added, while the list is already empty, still reaches
        // this branch and saves and stops again.
        if (onGameTimerUpdatedListenerList.size() == 0) {
            GameTimerDatabaseRepository gameTimerDatabaseRepository = new GameTimerDatabaseRepository(mContext, mGameId);
            gameTimerDatabaseRepository.saveInDatabase(gameTimer);
            getRealtimeDatabaseInstance().stopGameTimerListener();
        }
    }

    /**
     * The loop runs later on the main thread and iterates over the list as it is at that moment,
     * not as it was when the notification was posted.
     */
    private void notifyGameTimerListeners() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(OnGameTimerUpdatedListener onGameTimerUpdatedListener : onGameTimerUpdatedListenerList) {
                    onGameTimerUpdatedListener.onGameTimerUpdatedService();
                }
            }
        });
    }

    // -------------------------------
    // ---- Submit Game Timer Data ----
    // -------------------------------

    public interface ChangeInGameTimerCallBack {
        /**
         * onFailed gets an empty string for network errors and a readable text when the current
         * status rejects the action.
         */
        void onSuccess();
        void onFailed(String errorMessage);
    }

    /**
     * Start the actual game timer
     */
    public void startGameTimer(final ChangeInGameTimerCallBack callback) {
        // The local state changes first and listeners are told before the request leaves. A failed
        // request is reported only through callback.onFailed; the local RUNNING status stays.
        Log.v("GameTimer", "Start");

        // Returns without calling the callback, so a caller waiting on it gets no answer.
        if (gameTimer == null) {
            return;
        }

        // Only a STOPPED timer can start; every other status ends in onFailed.
        if (gameTimer.getStatus() == GameTimerStatus.STOPPED) {
            // Timestamps are kept in server time: device clock plus offset. Example: device
            // 1,000,000 ms with offset -250 gives 999,750.
            long timestamp = System.currentTimeMillis() + getDeviceServerOffsetEpoch();

            gameTimer.setStatus(GameTimerStatus.RUNNING);
            gameTimer.setTimestamp(timestamp);

            notifyGameTimerListeners();

            String url = Constants.getNefubAPIv2StartGameTimer(mGameId);
            final JSONObject jsonPayload = new JSONObject();
            try {
                jsonPayload.put("timestamp", timestamp);
            } catch (JSONException e) {

            }

            // PUT request whose body comes from the getBody override below and whose JSON headers
            // come from getHeaders.
            StringRequest startGameTimerRequest = new StringRequest(Request.Method.PUT,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("GamerTimer", "Start done. Payload: " + response);
                            System.out.println("START GELUKT");

                            callback.onSuccess();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("GamerTimer", "Start failed. Payload: " + error.toString());
                    System.out.println("START MISLUKT");

                    callback.onFailed("");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    return headers;
                }

                // Sends the payload as UTF-8 JSON bytes; returns null only if that encoding is
                // unsupported.
                @Override public byte[] getBody() {
                    try {
                        Log.v("GamerTimer", "payload: " + jsonPayload.toString());
                        return jsonPayload.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                    }

                    return null;
                }
            };
            // The response is not stored in Volley's cache, so each request goes to the network.
            startGameTimerRequest.setShouldCache(false);
            VolleyController.getInstance(mContext).addToRequestQueue(startGameTimerRequest);
        } else {
            callback.onFailed("Failed. Timer is already running.");
        }
    }

    /**
     * Stop the actual game timer
     */
    public void stopGameTimer(final ChangeInGameTimerCallBack callback) {
        // Only a RUNNING timer can stop. As with start, local state and listeners are updated
        // before the request and are not reverted when it fails.
        Log.v("GameTimer", "Stop");

        if (gameTimer == null) {
            return;
        }

        if (gameTimer.getStatus() == GameTimerStatus.RUNNING) {
            long timestamp = System.currentTimeMillis() + getDeviceServerOffsetEpoch();
            // getNewTimer must run before the timestamp is overwritten, because it measures
            // elapsed time from the old timestamp. Example: timer 60,000, old timestamp 1,000,000,
            // server-now 1,030,000 gives 90,000. It reads the clock again, so this value and the
            // timestamp above can differ by a few milliseconds.
            long timer = getNewTimer();

            gameTimer.setStatus(GameTimerStatus.STOPPED);
            gameTimer.setTimestamp(timestamp);
            gameTimer.setTimer(timer);

            notifyGameTimerListeners();

            String url = Constants.getNefubAPIv2StopGameTimer(mGameId);
            final JSONObject jsonPayload = new JSONObject();
            try {
                jsonPayload.put("timestamp", timestamp);
                // The server gets both the frozen timer value and the moment it was frozen.
                jsonPayload.put("timer", timer);
            } catch (JSONException e) {

            }

            StringRequest stopGameTimerRequest = new StringRequest(Request.Method.PUT,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("GamerTimer", "Stop done. Payload: " + response);
                            System.out.println("STOP GELUKT");
                            callback.onSuccess();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("GamerTimer", "Stop failed. Payload: " + error.toString());
                    System.out.println("STOP MISLUKT");
                    callback.onFailed("");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override public byte[] getBody() {
                    try {
                        Log.v("GamerTimer", "payload: " + jsonPayload.toString());
                        return jsonPayload.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                    }

                    return null;
                }
            };
            stopGameTimerRequest.setShouldCache(false);
            VolleyController.getInstance(mContext).addToRequestQueue(stopGameTimerRequest);
        } else {
            callback.onFailed("The timer is already stopped.");
        }
    }

    /**
     * Replace the status, period and timer of the actual game timer.
     *
     * @param updatedGameTimer the timer holding the new values
     */
    public void changeGameTimer(GameTimer updatedGameTimer, final ChangeInGameTimerCallBack callback) {
        // Unlike start and stop, no status check is made; any status, timer and period can be
        // written over the current ones.
        Log.v("GameTimer", "Change");

        // A null update returns without calling the callback.
        if (updatedGameTimer == null) {
            return;
        }

        // The timestamp of the update is ignored; the change is stamped with the current server
        // time.
        long timestamp = System.currentTimeMillis() + getDeviceServerOffsetEpoch();

        gameTimer.setStatus(updatedGameTimer.getStatus());
        gameTimer.setTimestamp(timestamp);
        gameTimer.setTimer(updatedGameTimer.getTimer());
        gameTimer.setMatchSectionPeriodNumber(updatedGameTimer.getMatchSectionPeriodNumber());

        notifyGameTimerListeners();

        String url = Constants.getNefubAPIv2changeGameTimer(mGameId);
        // The payload is built from the whole current timer after the update, so it also carries
        // the stored NTP data if the mapper includes it.
        final JSONObject jsonPayload = new GameTimerMapper().externalizeToRequest(gameTimer).toJson();

        // Uses PATCH; headers, body and caching follow the start and stop requests.
        StringRequest changeGameTimerRequest = new StringRequest(Request.Method.PATCH,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("GamerTimer", "Patch done. Payload: " + response);
                        System.out.println("Patch GELUKT");
                        callback.onSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("GamerTimer", "Patch failed. Payload: " + error.toString());
                System.out.println("Patch MISLUKT");
                callback.onFailed("");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override public byte[] getBody() {
                try {
                    Log.v("GamerTimer", "payload: " + jsonPayload.toString());
                    return jsonPayload.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }

                return null;
            }
        };
        changeGameTimerRequest.setShouldCache(false);
        VolleyController.getInstance(mContext).addToRequestQueue(changeGameTimerRequest);
    }


    // ------------------------------------
    // ----------- Server Time ------------
    // ------------------------------------

    /**
     * Starts a ntp conversation with the server
     */
    public void setupConnectionForServerTime() {
        // The first request's result is discarded; success and failure both go on to
        // retrieveServerTime, so the NTP exchange follows once this request ends.
        String url = "https://test.league-api.example/ntp";
        StringRequest ntpRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retrieveServerTime();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retrieveServerTime();
            }
        });
        ntpRequest.setShouldCache(false);
        VolleyController.getInstance(mContext).addToRequestQueue(ntpRequest);
    }

    /**
     * Retrieve the server time through an ntp protocol.
     */
    public void retrieveServerTime() {
        // A new object is made on each call, so a completed exchange replaces the previous NTP
        // data as a whole.
        final NetworkTimeProtocol ntp = new NetworkTimeProtocol();

        String url = "https://test.league-api.example/ntp";
        // NtpRequest hands back the four exchange times as strings under the keys T0 to T3;
        // getOffset later works the offset out from them.
        NtpRequest ntpRequest = new NtpRequest(url,
                new Response.Listener<HashMap<String, String>>() {
                    @Override
                    public void onResponse(HashMap<String,String> ntpTimes) {
                        ntp.setT0(ntpTimes.get("T0"));
                        ntp.setT1(ntpTimes.get("T1"));
                        ntp.setT2(ntpTimes.get("T2"));
                        ntp.setT3(ntpTimes.get("T3"));
                        gameTimer.setNetworkTimeProtocol(ntp);
                    }
                }, new Response.ErrorListener() {
            // A failed exchange leaves the earlier NTP data, or none at all, in place; in the
            // latter case the offset stays 0.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        ntpRequest.setShouldCache(false);
        VolleyController.getInstance(mContext).addToRequestQueue(ntpRequest);
    }

    /**
     * @return offset in milliseconds between device and server time, computed from the NTP exchange
     */
    public long getDeviceServerOffsetEpoch() {
        // Returns 0 until an exchange has finished, so actions taken before then are stamped with
        // the device clock.
        if (gameTimer == null || gameTimer.getNetworkTimeProtocol() == null) {
            return 0;
        }

        return gameTimer.getNetworkTimeProtocol().getOffset();
    }

    /**
     * returns the new timer. This timer is made by the system. The server and local system time may vary
     * from each other. This timer should be considered as a new timer token.
     *
     * formula:
     * n = t + becu + o - ts
     *
     * Where:
     * - n = new gametimer in milliseconds
     * - t = latest gametimer from cloud in milliseconds
     * - becu = time between epoch and current time in milliseconds
     * - o = offset between device and server time in milliseconds
     * - ts = timestamp latest gametimer from cloud in milliseconds
     *
     * @return long new timer added
     */
    public long getNewTimer() {
        // Assumes the timer is running; the status is not checked. Example: t 120,000, ts
        // 5,000,000, device clock 5,009,500 and o 500 give 10,000 elapsed, so n is 130,000. A
        // timestamp ahead of server-now makes the elapsed part negative.
        long timSinceTimerWasUpdated = System.currentTimeMillis() + getDeviceServerOffsetEpoch() - gameTimer.getTimestamp();

        long timer = gameTimer.getTimer();
        timer += timSinceTimerWasUpdated;

        return timer;
    }

    public MatchSection getActiveMatchSection() {

      // Maps the stored period number to its section through GameConfigService. Of the timer
      // methods below, only getComputedCountDownMatchSectionTimer accepts a null section.
      int matchSectionNumber = gameTimer.getMatchSectionPeriodNumber();

      return GameConfigService.getInstance(mContext, mGameId).getMatchSectionByPeriodNumber(matchSectionNumber);
    }

    /**
     * A stopped timer returns its stored value. A running timer adds the time elapsed since the
     * last change, using the same formula as getNewTimer; here the offset is read directly from
     * the NTP data.
     */
    public long getComputedCountUpMatchSectionTimer() {
        long actualTimerCloudServer = gameTimer.getTimer();
        long actualTimerNow = gameTimer.getTimer();

        if (gameTimer.getStatus() == GameTimerStatus.RUNNING) {
            long actualTime = System.currentTimeMillis();
            long timestampGameTimerChangeCloudServer = gameTimer.getTimestamp();
            long serverOffset = gameTimer.getNetworkTimeProtocol() != null ? gameTimer.getNetworkTimeProtocol().getOffset() : 0;
            actualTimerNow = actualTime + serverOffset - timestampGameTimerChangeCloudServer + actualTimerCloudServer;
        }

        return actualTimerNow;
    }

    public long getComputedCountDownMatchSectionTimer(MatchSection matchSection) {
        if (matchSection == null) {
            return 0;
        }

        // Counts down to the end of the rest period, which marks the end of the section. Example:
        // rest ends at 900,000 and the section timer is 850,000, giving 50,000; at 910,000 the
        // result is negative and is floored to 0 below.
        long computedCountDownMatchSectionTimer = matchSection.getRestPeriodTimeUntil() - getComputedCountUpMatchSectionTimer();

        if (computedCountDownMatchSectionTimer < 0) {
            return 0;
        }

        return computedCountDownMatchSectionTimer;
    }

    public long getComputedCountUpPlayTimer(MatchSection matchSection) {
        long matchSectionTimer = getComputedCountUpMatchSectionTimer();
        long playPeriodTimeFrom = matchSection.getPlayPeriodTimeFrom();
        long playPeriodTimeUntil = matchSection.getPlayPeriodTimeUntil();

        long computedCountUpPlayTimer = 0;

        // Returns the section timer itself, not its distance from the play start. Example with a
        // play period from 0 to 600,000: 300,000 gives 300,000, 650,000 is clamped to 600,000, and
        // a time before the play start gives 0.
        if (matchSectionTimer >= playPeriodTimeFrom && matchSectionTimer <= playPeriodTimeUntil) {
            computedCountUpPlayTimer = matchSectionTimer;
        } else if (matchSectionTimer >= playPeriodTimeFrom && matchSectionTimer > playPeriodTimeUntil) {
            computedCountUpPlayTimer = playPeriodTimeUntil;
        }

        return computedCountUpPlayTimer;
    }

    public long getComputedCountDownPlayTimer(MatchSection matchSection) {
        long computedCountUpPlayTimer = getComputedCountUpPlayTimer(matchSection);
        long playPeriodTimeUntil = matchSection.getPlayPeriodTimeUntil();

        // Before the play period starts, the count-up is 0, so this returns the full
        // playPeriodTimeUntil.
        return playPeriodTimeUntil - computedCountUpPlayTimer;
    }

    public long getComputedCountUpRestTimer(MatchSection matchSection) {
        long matchSectionTimer = getComputedCountUpMatchSectionTimer();
        long restPeriodTimeFrom = matchSection.getRestPeriodTimeFrom();
        long restPeriodTimeUntil = matchSection.getRestPeriodTimeUntil();

        long computedCountUpRestTimer = 0;

        // Same clamping as the play timer. Example with a rest period from 600,000 to 900,000:
        // 700,000 gives 700,000, 950,000 gives 900,000, and 500,000 gives 0.
        if (matchSectionTimer >= restPeriodTimeFrom && matchSectionTimer <= restPeriodTimeUntil) {
            computedCountUpRestTimer = matchSectionTimer;
        } else if (matchSectionTimer >= restPeriodTimeFrom && matchSectionTimer > restPeriodTimeUntil) {
            computedCountUpRestTimer = restPeriodTimeUntil;
        }

        return computedCountUpRestTimer;
    }

    public long getComputedCountDownRestTimer(MatchSection matchSection) {
        long computedCountUpRestTimer = getComputedCountUpRestTimer(matchSection);
        long restPeriodTimeUntil = matchSection.getRestPeriodTimeUntil();

        // Example: a count-up of 700,000 against a rest end of 900,000 leaves 200,000; before the
        // rest starts, the full 900,000 is returned.
        return restPeriodTimeUntil - computedCountUpRestTimer;
    }

    public boolean isPlayPeriod(MatchSection matchSection) {
        long computedCountDownPlayTimer = getComputedCountDownPlayTimer(matchSection);
        // Stays true before the play period starts, as long as playPeriodTimeUntil is positive,
        // and becomes false once the section timer reaches the play end.
        return  computedCountDownPlayTimer > 0;
    }





    private void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so listeners run after the current call has
        // returned.
        mHandler.post(runnable);
    }
}
