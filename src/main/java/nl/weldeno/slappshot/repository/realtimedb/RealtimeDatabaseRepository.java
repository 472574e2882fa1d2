/*
 * Keeps one shared instance per game id and attaches Firebase listeners under that game's node,
 * turning each snapshot into an app object through a mapper and handing it to the caller's
 * callback. Timer, config and properties each use a value listener (ObjectListener) that reports
 * the whole object on every change. The events list and each side's player subscriptions load in
 * two steps: a one-time FullLoadListener delivers the whole list, and its onFullLoad then attaches
 * an ItemListener for per-child changes. The listener fields hold what is attached now, so a stop
 * call can detach it and a start call can stop the previous listener first.
 */
package nl.weldeno.slappshot.repository.realtimedb;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.mapper.GameConfigMapper;
import nl.weldeno.slappshot.mapper.GameEventMapper;
import nl.weldeno.slappshot.mapper.GamePropertiesMapper;
import nl.weldeno.slappshot.mapper.GameTimerMapper;
import nl.weldeno.slappshot.mapper.PlayerSubscriptionMapper;
import nl.weldeno.slappshot.model.api.nefub.realtime.GameTimerResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GameConfigResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GameEventResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GamePropertiesResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.PlayerSubscriptionItemResponseV2;
import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

/**
 * The realtime database node of one game ("games/<gameId>": timer, config, properties, events,
 * home/away player subscriptions). Each start call replaces the listener of its part, which then
 * gets the current value at once and every change after it. Callbacks run on the main thread.
 */
public class RealtimeDatabaseRepository {
    /**
     * Tag for the warnings that all three listener classes log on cancellation.
     */
    public static final String TAG = "RealtimeDatabaseRepo";

    /**
     * Both fields are static; mGameId records the game of mInstance so getInstance can tell when a
     * different game is requested.
     */
    private static RealtimeDatabaseRepository mInstance;
    private static int mGameId;

    /**
     * Root for every path used here; all listeners attach to children of this reference.
     */
    private final DatabaseReference mGameReference;

    /**
     * Each listener field is null while its part is stopped and holds the attached listener
     * otherwise, which is what the matching stop method removes.
     */
    private ValueEventListener mGameTimerListener;
    private ValueEventListener mGameConfigListener;
    private ValueEventListener mGamePropertiesListener;
    /**
     * The one-time list load for events; onFullLoad compares itself with this field, so a load
     * that was stopped or replaced attaches nothing.
     */
    private ValueEventListener mGameEventFullLoadListener;
    private ChildEventListener mGameEventListener;
    /**
     * Keyed by side, so home and away subscriptions start and stop independently of each other.
     */
    private final Map<HomeOrAwayToggle, ValueEventListener> mPlayerSubscriptionFullLoadListeners = new EnumMap<>(HomeOrAwayToggle.class);
    private final Map<HomeOrAwayToggle, ChildEventListener> mPlayerSubscriptionListeners = new EnumMap<>(HomeOrAwayToggle.class);

    /**
     * Receives single objects (timer, config, properties) each time the value changes.
     */
    public interface RealtimeDatabaseObjectCallback {
        void onRealtimeDatabaseUpdate(GameElement gameElement);
    }

    /**
     * List callback: one full load, then one call per child that is added, changed or removed.
     */
    public interface RealtimeDatabaseListItemCallback {
        void onRealtimeDatabaseFullLoad(List<MatchFormListItemEditable> matchFormListItemEditables);
        void onRealtimeDatabaseUpdate(MatchFormListItemEditable matchFormListItemEditable);
        void onRealtimeDatabaseAdd(MatchFormListItemEditable matchFormListItemEditable);
        void onRealtimeDatabaseDelete(MatchFormListItemEditable matchFormListItemEditable);
    }

    /** Turns one child of a list into the app's item. */
    private interface ItemMapper {
        MatchFormListItemEditable map(DataSnapshot snapshot);
    }

    /**
     * The database URL comes from a string resource passed through Constants.toServer; the static
     * mGameId is set here for the getInstance check.
     */
    private RealtimeDatabaseRepository(Context context, int gameId) {
        mGameId = gameId;
        String url = Constants.toServer(context.getString(R.string.firebase_database_url));
        mGameReference = FirebaseDatabase.getInstance(url).getReference("games/" + gameId);
    }

    /**
     * Asking for another game id makes a new instance; listeners of the earlier one keep running
     * until they are stopped there.
     */
    public static synchronized RealtimeDatabaseRepository getInstance(Context context, int gameId) {
        // The same id returns the existing instance together with its attached listeners; a
        // different id builds a new reference for that game.
        if (mInstance == null || mGameId != gameId) {
            mInstance = new RealtimeDatabaseRepository(context, gameId);
        }
        return mInstance;
    }

    // ---- objects ----

    public void startGameTimerListener(RealtimeDatabaseObjectCallback callback) {
        // Stopping first keeps at most one timer listener attached, so calling start again only
        // swaps the callback.
        stopGameTimerListener();
        // addValueEventListener returns the listener it was given, which is kept so
        // stopGameTimerListener can remove it.
        mGameTimerListener = mGameReference.child("timer").addValueEventListener(new ObjectListener(callback) {
            @Override
            GameElement map(DataSnapshot snapshot) {
                return new GameTimerMapper().internalizeFromFirebase(snapshot.getValue(GameTimerResponseV2.class));
            }
        });
    }

    public void stopGameTimerListener() {
        if (mGameTimerListener != null) {
            mGameReference.child("timer").removeEventListener(mGameTimerListener);
            mGameTimerListener = null;
        }
    }

    public void startGameConfigListener(RealtimeDatabaseObjectCallback callback) {
        stopGameConfigListener();
        mGameConfigListener = mGameReference.child("config").addValueEventListener(new ObjectListener(callback) {
            @Override
            GameElement map(DataSnapshot snapshot) {
                return new GameConfigMapper().internalize(snapshot.getValue(GameConfigResponseV2.class));
            }
        });
    }

    public void stopGameConfigListener() {
        if (mGameConfigListener != null) {
            mGameReference.child("config").removeEventListener(mGameConfigListener);
            mGameConfigListener = null;
        }
    }

    public void startGamePropertiesListener(RealtimeDatabaseObjectCallback callback) {
        stopGamePropertiesListener();
        mGamePropertiesListener = mGameReference.child("properties").addValueEventListener(new ObjectListener(callback) {
            @Override
            GameElement map(DataSnapshot snapshot) {
                return new GamePropertiesMapper().internalizeResponse(snapshot.getValue(GamePropertiesResponseV2.class));
            }
        });
    }

    public void stopGamePropertiesListener() {
        if (mGamePropertiesListener != null) {
            mGameReference.child("properties").removeEventListener(mGamePropertiesListener);
            mGamePropertiesListener = null;
        }
    }

    // ---- lists ----

    public void startGameEventListener(RealtimeDatabaseListItemCallback callback) {
        // Clears both the pending full load and any change listener before starting over.
        stopGameEventListener();
        DatabaseReference events = mGameReference.child("events");
        mGameEventFullLoadListener = new FullLoadListener(callback, this::toGameEvent) {
            @Override
            void onFullLoad() {
                // Identity check: if stop or another start ran before this load returned, the
                // field is null or holds a newer listener, and no change listener is attached for
                // this stale load.
                if (mGameEventFullLoadListener == this) {
                    mGameEventListener = events.addChildEventListener(new ItemListener(callback, RealtimeDatabaseRepository.this::toGameEvent));
                }
            }
        };
        // The field is assigned before attaching, so the identity check in onFullLoad already sees
        // this listener.
        events.addListenerForSingleValueEvent(mGameEventFullLoadListener);
    }

    /**
     * Works in every phase: before the load returns only the full-load listener is set; after it,
     * the change listener is set as well.
     */
    public void stopGameEventListener() {
        DatabaseReference events = mGameReference.child("events");
        if (mGameEventFullLoadListener != null) {
            events.removeEventListener(mGameEventFullLoadListener);
            mGameEventFullLoadListener = null;
        }
        if (mGameEventListener != null) {
            events.removeEventListener(mGameEventListener);
            mGameEventListener = null;
        }
    }

    public void startPlayerSubscriptionListener(HomeOrAwayToggle homeOrAwayToggle, RealtimeDatabaseListItemCallback callback) {
        stopPlayerSubscriptionListener(homeOrAwayToggle);
        DatabaseReference subscriptions = playerSubscriptionsOf(homeOrAwayToggle);
        ValueEventListener fullLoadListener = new FullLoadListener(callback, this::toPlayerSubscription) {
            @Override
            void onFullLoad() {
                // Same staleness check as for events, done per side through the map.
                if (mPlayerSubscriptionFullLoadListeners.get(homeOrAwayToggle) == this) {
                    mPlayerSubscriptionListeners.put(homeOrAwayToggle,
                            subscriptions.addChildEventListener(new ItemListener(callback, RealtimeDatabaseRepository.this::toPlayerSubscription)));
                }
            }
        };
        // Registered before attaching, for the same reason as the events field.
        mPlayerSubscriptionFullLoadListeners.put(homeOrAwayToggle, fullLoadListener);
        subscriptions.addListenerForSingleValueEvent(fullLoadListener);
    }

    public void stopPlayerSubscriptionListener(HomeOrAwayToggle homeOrAwayToggle) {
        DatabaseReference subscriptions = playerSubscriptionsOf(homeOrAwayToggle);
        // remove returns null for a side that was never started or is already stopped, and each
        // removal step is then skipped.
        ValueEventListener fullLoadListener = mPlayerSubscriptionFullLoadListeners.remove(homeOrAwayToggle);
        if (fullLoadListener != null) {
            subscriptions.removeEventListener(fullLoadListener);
        }
        ChildEventListener listener = mPlayerSubscriptionListeners.remove(homeOrAwayToggle);
        if (listener != null) {
            subscriptions.removeEventListener(listener);
        }
    }

    private DatabaseReference playerSubscriptionsOf(HomeOrAwayToggle homeOrAwayToggle) {
        // Path games/<gameId>/<side's getName value>/playerSubscriptions.
        return mGameReference.child(homeOrAwayToggle.getName()).child("playerSubscriptions");
    }

    /**
     * Reads the child as the v2 response class and converts it with a fresh mapper on each call.
     */
    private MatchFormListItemEditable toGameEvent(DataSnapshot snapshot) {
        return new GameEventMapper().internalizeResponse(snapshot.getValue(GameEventResponseV2.class));
    }

    private MatchFormListItemEditable toPlayerSubscription(DataSnapshot snapshot) {
        return new PlayerSubscriptionMapper().internalizeResponse(snapshot.getValue(PlayerSubscriptionItemResponseV2.class));
    }

    // ---- listeners ----

    /** Hands each value that exists to the callback as the app's object. */
    private abstract static class ObjectListener implements ValueEventListener {
        private final RealtimeDatabaseObjectCallback mCallback;

        ObjectListener(RealtimeDatabaseObjectCallback callback) {
            mCallback = callback;
        }

        abstract GameElement map(DataSnapshot snapshot);

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing or deleted node produces no callback, so the receiver keeps the last value
            // it got.
            if (snapshot.exists()) {
                mCallback.onRealtimeDatabaseUpdate(map(snapshot));
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // The cancellation is only logged; the callback is not told.
            Log.w(TAG, "Listener cancelled: " + error.getMessage());
        }
    }

    /** The whole list once; then the list's changes follow (onFullLoad attaches their listener). */
    private abstract static class FullLoadListener implements ValueEventListener {
        private final RealtimeDatabaseListItemCallback mCallback;
        private final ItemMapper mMapper;

        FullLoadListener(RealtimeDatabaseListItemCallback callback, ItemMapper mapper) {
            mCallback = callback;
            mMapper = mapper;
        }

        abstract void onFullLoad();

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing or empty node still delivers an empty list and still calls onFullLoad.
            List<MatchFormListItemEditable> items = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                items.add(mMapper.map(child));
            }
            mCallback.onRealtimeDatabaseFullLoad(items);
            // Runs after the callback, so the full list is delivered before any per-child change
            // can arrive.
            onFullLoad();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // After a cancellation onFullLoad never runs, so no change listener is attached for
            // this list.
            Log.w(TAG, "Full load cancelled: " + error.getMessage());
        }
    }

    /** Each child added, changed or removed; on attaching, every child there is comes as added. */
    private static class ItemListener implements ChildEventListener {
        private final RealtimeDatabaseListItemCallback mCallback;
        private final ItemMapper mMapper;

        ItemListener(RealtimeDatabaseListItemCallback callback, ItemMapper mapper) {
            mCallback = callback;
            mMapper = mapper;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            // previousChildName is ignored, so the callback gets no ordering information.
            mCallback.onRealtimeDatabaseAdd(mMapper.map(snapshot));
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            mCallback.onRealtimeDatabaseUpdate(mMapper.map(snapshot));
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            // The removed child's last value is mapped, so the receiver can identify which item to
            // drop.
            mCallback.onRealtimeDatabaseDelete(mMapper.map(snapshot));
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w(TAG, "Listener cancelled: " + error.getMessage());
        }
    }
}
