/*
 * Holds the in-memory list of events for one game and applies local create, update and delete
 * edits to it at once, before the server answers. Each edit gets a change request and is sent
 * through the REST API repository, and the resulting callbacks are merged back into the matching
 * list entry. When the first listener registers, the list is loaded from the local database and
 * the status of each pending request is queried again. Once every query has reported, the list is
 * pruned and the code chooses either the realtime database feed or the REST API, depending on the
 * game's realtime time window. Every change is announced to listeners on the main thread. When the
 * last listener is removed, the list is saved to the database and the realtime feed is stopped.
 */
package nl.weldeno.slappshot.service;

import android.content.Context;
import android.os.Handler;

import androidx.work.WorkManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.Message;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.repository.api.GameEventRestApiRepository;
import nl.weldeno.slappshot.repository.database.GameEventDatabaseRepository;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;
import nl.weldeno.slappshot.request.DeleteGameEvent;
import nl.weldeno.slappshot.request.GameRestApiRequest;
import nl.weldeno.slappshot.request.PostGameEvent;
import nl.weldeno.slappshot.request.PutGameEvent;

/**
 * One instance exists per game id. Entries in the list are matched by remote id, by change
 * reference or by values, and each pending edit carries a change request with a method (POST, PUT
 * or DELETE), a state and an optional rollback snapshot.
 */
public class GameEventService {

    public static final String TAG = "GameEventService";
    /**
     * The shared instance returned by getInstance. It is replaced whenever a different game id is
     * requested.
     */
    private static GameEventService mInstance;
    private Context mContext;
    /**
     * The game whose events are held here. It is passed to every repository and request object
     * this class creates.
     */
    private int mGameId;
    /**
     * Bound to the main looper so that notifyGameEventListeners can deliver callbacks on the UI
     * thread even when repository callbacks arrive on other threads.
     */
    private final Handler mHandler;
    /**
     * The working list. Every index returned by the find helpers points into it, and the database
     * load replaces the whole list.
     */
    private List<GameEvent> gameEvents;
    private List<Message> messages;


    // constructor
    private GameEventService(Context context, int gameId) {
        // Only the context from the call that created the instance is kept; later getInstance
        // calls for the same game id pass a context that is ignored.
        mContext = context;
        mGameId = gameId;
        mHandler = new Handler(mContext.getMainLooper());
        // Starts empty, so getGameEvents, teamResult and isDraw see no events until the database
        // load has finished.
        gameEvents = new ArrayList<>();
    }

    /**
     * A call with a different game id replaces the instance and drops the previous instance's list
     * and listeners.
     */
    public static synchronized GameEventService getInstance(Context context, int gameId) {
        // A repeated call with the same game id returns the existing instance, including its
        // loaded list and its registered listeners.
        if (mInstance == null || mInstance.mGameId != gameId) {
            mInstance = new GameEventService(context, gameId);
        }
        return mInstance;
    }

    /**
     * Returns the field itself, so callers see later changes to the list, and any change they make
     * alters the service's own list.
     */
    public List<GameEvent> getGameEvents() {
        return gameEvents;
    }

    /**
     * Looked up on every call with this service's context and game id;
     * connectWithProperRemoteServer reads the realtime window through it.
     */
    public GamePropertiesService getGamePropertiesService() {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    /**
     * Returns false only for a null argument. The list receives a copy, so later changes to the
     * caller's object do not reach the list entry.
     */
    public boolean createItem(GameEvent gameEvent) {
        if (gameEvent != null) {
            GameEvent newGameEvent = new GameEvent();
            newGameEvent.copyValuesFrom(gameEvent);
            // A null or empty period description is filled in from the period code. For example,
            // code "PERIOD2" gives "Period 2".
            if (newGameEvent.getPeriodDescription() == null ||
                    (newGameEvent.getPeriodDescription() != null && "".equals(newGameEvent.getPeriodDescription()))) {
                newGameEvent.setPeriodDescription(
                        getI18nPeriodDescription(newGameEvent.getPeriodCode()));
            }
            // Same rule for the specification: code "201" gets a fixed text, and any other code
            // gets a fixed prefix followed by the code.
            if (newGameEvent.getSpecificationDescription() ==  null ||
                    (newGameEvent.getSpecificationDescription() != null && "".equals(newGameEvent.getSpecificationDescription()))) {
                newGameEvent.setSpecificationDescription(
                        getI18nSpecificationDescription(newGameEvent.getSpecificationCode()));
            }
            // The new entry counts as neither confirmed nor seen on the remote until a callback or
            // the realtime feed says otherwise.
            newGameEvent.setDistributed(false);
            newGameEvent.setFromRemote(false);

            // The entry has no remote id yet, so this random reference is the only key that lets
            // later callbacks and realtime updates find it.
            String changeReference = UUID.randomUUID().toString();
            ChangeRequest changeRequest = new ChangeRequest();
            changeRequest.updateChangeReference(changeReference);
            newGameEvent.setChangeRequest(changeRequest);
            // The entry is added and listeners are notified before the request is sent, so the
            // screen shows the new event immediately.
            gameEvents.add(newGameEvent);
            notifyGameEventListeners();

            // The request gets its own copy that carries the change reference. The callbacks use
            // that copy only to locate the list entry through findIndexOfGameEventByIds, so
            // changes land on the entry in the list.
            GameEvent restApiGameEvent = new GameEvent();
            restApiGameEvent.copyValuesFrom(newGameEvent);
            restApiGameEvent.copyChangeReferenceFrom(newGameEvent);
            (new GameEventRestApiRepository(mContext, mGameId))
                    .postItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                        @Override
                        public void onRequestStatusChanged(ChangeRequest changeRequest) {
                            // Merges the new method, state or reference into the entry's change
                            // request.
                            onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                        }

                        @Override
                        public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                            // A successful create is handled exactly like a successful update.
                            onCreateRequestSucceeded(restApiGameEvent, resultResponse);
                        }

                        @Override
                        public void onRequestFailed(String message) {
                            onCreateRequestFailed(restApiGameEvent, message);
                        }
                    });

            // True means the event was accepted locally; the server result arrives later through
            // the callbacks.
            return true;
        }
        return false;
    }

    /**
     * Finds the entry only by remote id or change reference, never by values, and returns false
     * when neither matches or the argument is null.
     */
    public boolean updateItem(GameEvent gameEvent) {
        if (gameEvent != null) {
            int index = findIndexOfGameEventByIds(gameEvent);
            if (index != -1) {
                GameEvent oldGameEvent = gameEvents.get(index);
                GameEvent newGameEvent = null;

                // If the entry still carries an unconfirmed local change with a rollback object,
                // that older snapshot is reused. Repeated edits then still roll back to the last
                // state known from the server instead of to the previous local edit.
                GameEvent rollbackGameEvent = new GameEvent();
                if (!oldGameEvent.isFromRemote() &&
                        oldGameEvent.getChangeRequest() != null && oldGameEvent.getChangeRequest().getRollbackObject() != null) {
                    rollbackGameEvent.copyValuesFrom(
                            (GameEvent) oldGameEvent.getChangeRequest().getRollbackObject());
                    rollbackGameEvent.copyEnvelopeFrom(oldGameEvent.getChangeRequest().getRollbackObject());
                }else {
                    rollbackGameEvent.copyValuesFrom(oldGameEvent);
                    rollbackGameEvent.copyEnvelopeFrom(oldGameEvent);
                }

                // The new values are written into the existing list entry, so its identity fields
                // and its place in the list stay the same.
                oldGameEvent.copyValuesFrom(gameEvent);
                oldGameEvent.setRequestRollbackObject(rollbackGameEvent);

                // The period description is rebuilt when it is blank or when the period code
                // changed. For example, an old code PERIOD1 with a new code PERIOD3 gives "Period
                // 3".
                if (oldGameEvent.getPeriodDescription() == null ||
                        (oldGameEvent.getPeriodDescription() != null && "".equals(oldGameEvent.getPeriodDescription())) ||
                        !java.util.Objects.equals(oldGameEvent.getPeriodCode(), rollbackGameEvent.getPeriodCode())) {
                    oldGameEvent.setPeriodDescription(
                            getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                }
                oldGameEvent.setDistributed(false);
                oldGameEvent.setFromRemote(false);
                notifyGameEventListeners();


                // The pending-request branches are tried in the order POST, PUT, DELETE. The flag
                // makes sure at most one of them, or the fallback below, acts.
                boolean handled = false;
                if (doesChangeRequestExist(oldGameEvent)) {
                    ChangeRequest changeRequest = oldGameEvent.getChangeRequest();
                    // The create is still pending, so the item may not exist on the server yet.
                    // The edit is therefore sent as a new POST under the same change reference,
                    // keeping the original rollback snapshot.
                    if (isChangeRequestPendingAndPost(changeRequest) && !handled) {
                        String changeReference = changeRequest.getChangeReference();
                        ChangeRequest newChangeRequest = new ChangeRequest();
                        newChangeRequest.setMethod(ChangeRequestMethod.POST);
                        newChangeRequest.updateState(ChangeRequestState.CREATED);
                        newChangeRequest.updateChangeReference(changeReference);
                        newChangeRequest.setRollbackObject(changeRequest.getRollbackObject());
                        oldGameEvent.setChangeRequest(newChangeRequest);

                        newGameEvent = new GameEvent();
                        newGameEvent.copyValuesFrom(oldGameEvent);
                        // This copy takes the whole change request, while the other branches copy
                        // only the change reference.
                        newGameEvent.copyChangeRequestFrom(oldGameEvent);

                        GameEvent restApiGameEvent = newGameEvent;
                        (new GameEventRestApiRepository(mContext, mGameId))
                                .postItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                                    @Override
                                    public void onRequestStatusChanged(ChangeRequest changeRequest) {
                                        onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                                    }

                                    @Override
                                    public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                        onCreateRequestSucceeded(restApiGameEvent, resultResponse);
                                    }

                                    @Override
                                    public void onRequestFailed(String message) {
                                        onCreateRequestFailed(restApiGameEvent, message);
                                    }
                                });

                        handled = true;
                    }
                    // A pending PUT is replaced by a new PUT with the same reference and rollback,
                    // so the newest values are what gets sent.
                    if (isChangeRequestPendingAndPut(changeRequest) && !handled) {
                        String changeReference = changeRequest.getChangeReference();
                        ChangeRequest newChangeRequest = new ChangeRequest();
                        newChangeRequest.setMethod(ChangeRequestMethod.PUT);
                        newChangeRequest.updateState(ChangeRequestState.CREATED);
                        newChangeRequest.updateChangeReference(changeReference);
                        newChangeRequest.setRollbackObject(changeRequest.getRollbackObject());
                        oldGameEvent.setChangeRequest(newChangeRequest);

                        newGameEvent = new GameEvent();
                        newGameEvent.copyValuesFrom(oldGameEvent);
                        newGameEvent.copyChangeReferenceFrom(oldGameEvent);

                        GameEvent restApiGameEvent = newGameEvent;
                        (new GameEventRestApiRepository(mContext, mGameId))
                                .putItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                                    @Override
                                    public void onRequestStatusChanged(ChangeRequest changeRequest) {
                                        onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                                    }

                                    @Override
                                    public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                        onUpdateRequestSucceeded(restApiGameEvent, resultResponse);
                                    }

                                    @Override
                                    public void onRequestFailed(String message) {
                                        onUpdateRequestFailed(restApiGameEvent, message);
                                    }
                                });

                        handled = true;
                    }
                    // An update is not allowed on an item whose delete is pending. No request is
                    // sent, and the update failure path restores the rollback values and sets the
                    // message.
                    if (isChangeRequestPendingAndDelete(changeRequest) && !handled) {
                        newGameEvent = new GameEvent();
                        newGameEvent.copyValuesFrom(oldGameEvent);
                        newGameEvent.copyChangeReferenceFrom(oldGameEvent);

                        onUpdateRequestFailed(newGameEvent, "Not possible to update a deleted item");
                        handled = true;
                    }
                }

                // if not yet handled or no change request exists
                if (!handled) {
                    // No earlier request is in progress, so a new PUT is built around the rollback
                    // snapshot taken above. This branch sets no change reference on it.
                    ChangeRequest newChangeRequest = new ChangeRequest();
                    newChangeRequest.setMethod(ChangeRequestMethod.PUT);
                    newChangeRequest.updateState(ChangeRequestState.CREATED);
                    newChangeRequest.setRollbackObject(rollbackGameEvent);
                    oldGameEvent.setChangeRequest(newChangeRequest);

                    newGameEvent = new GameEvent();
                    newGameEvent.copyValuesFrom(oldGameEvent);
                    newGameEvent.copyChangeReferenceFrom(oldGameEvent);
                    handled = true;

                    GameEvent restApiGameEvent = newGameEvent;
                    (new GameEventRestApiRepository(mContext, mGameId))
                            .putItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                                @Override
                                public void onRequestStatusChanged(ChangeRequest changeRequest) {
                                    onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                                }

                                @Override
                                public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                    onUpdateRequestSucceeded(restApiGameEvent, resultResponse);
                                }

                                @Override
                                public void onRequestFailed(String message) {
                                    onUpdateRequestFailed(restApiGameEvent, message);
                                }
                            });
                }
                // True once the entry was found, whichever branch handled it.
                return true;
            }
        }
        return false;
    }

    /**
     * The entry stays in the list until a delete succeeds. Only its distributed flag is cleared
     * first, so the screen can mark it as not yet confirmed.
     */
    public boolean deleteItem(GameEvent gameEvent) {
        if (gameEvent != null) {
            int index = findIndexOfGameEventByIds(gameEvent);
            if (index != -1) {
                GameEvent oldGameEvent = gameEvents.get(index);
                GameEvent newGameEvent = null;
                oldGameEvent.setDistributed(false);
                notifyGameEventListeners();

                boolean handled = false;
                if (doesChangeRequestExist(oldGameEvent)) {
                    ChangeRequest changeRequest = oldGameEvent.getChangeRequest();
                    // The create never got confirmed, so queued work tagged with its change
                    // reference is cancelled and the entry is removed locally without any delete
                    // request.
                    if (isChangeRequestPendingAndPost(changeRequest) && !handled) {
                        String changeReference = changeRequest.getChangeReference();
                        WorkManager.getInstance(mContext).cancelAllWorkByTag(changeReference);

                        onDeleteRequestSucceeded(oldGameEvent, null);
                        handled = true;
                    }
                    // A pending PUT turns into a DELETE with the same reference and rollback
                    // snapshot.
                    if (isChangeRequestPendingAndPut(changeRequest) && !handled) {
                        String changeReference = changeRequest.getChangeReference();
                        ChangeRequest newChangeRequest = new ChangeRequest();
                        newChangeRequest.setMethod(ChangeRequestMethod.DELETE);
                        newChangeRequest.updateState(ChangeRequestState.CREATED);
                        newChangeRequest.updateChangeReference(changeReference);
                        newChangeRequest.setRollbackObject(changeRequest.getRollbackObject());
                        oldGameEvent.setChangeRequest(newChangeRequest);

                        newGameEvent = new GameEvent();
                        newGameEvent.copyValuesFrom(oldGameEvent);
                        newGameEvent.copyChangeReferenceFrom(oldGameEvent);

                        GameEvent restApiGameEvent = newGameEvent;
                        (new GameEventRestApiRepository(mContext, mGameId))
                                .deleteItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                                    @Override
                                    public void onRequestStatusChanged(ChangeRequest changeRequest) {
                                        onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                                    }

                                    @Override
                                    public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                        onDeleteRequestSucceeded(restApiGameEvent, resultResponse);
                                    }

                                    @Override
                                    public void onRequestFailed(String message) {
                                        onDeleteRequestFailed(restApiGameEvent, message);
                                    }
                                });
                        handled = true;
                    }
                    // A second delete on the same entry is rejected; the delete failure path only
                    // attaches the message.
                    if (isChangeRequestPendingAndDelete(changeRequest) && !handled) {
                        newGameEvent = new GameEvent();
                        newGameEvent.copyValuesFrom(oldGameEvent);
                        newGameEvent.copyChangeReferenceFrom(oldGameEvent);

                        onDeleteRequestFailed(newGameEvent, "Not possible to delete the item again");
                        handled = true;
                    }
                }

                // if not yet handled or no change request exists
                if (!handled) {
                    // The fallback DELETE carries no rollback snapshot and no change reference set
                    // here.
                    ChangeRequest newChangeRequest = new ChangeRequest();
                    newChangeRequest.setMethod(ChangeRequestMethod.DELETE);
                    newChangeRequest.updateState(ChangeRequestState.CREATED);
                    oldGameEvent.setChangeRequest(newChangeRequest);

                    newGameEvent = new GameEvent();
                    newGameEvent.copyValuesFrom(oldGameEvent);
                    newGameEvent.copyChangeReferenceFrom(oldGameEvent);

                    GameEvent restApiGameEvent = newGameEvent;
                    (new GameEventRestApiRepository(mContext, mGameId))
                            .deleteItem(restApiGameEvent, new GameRestApiRequest.SimpleRequestCallBackListener() {
                                @Override
                                public void onRequestStatusChanged(ChangeRequest changeRequest) {
                                    onAnyRequestStatusChanged(restApiGameEvent, changeRequest);
                                }

                                @Override
                                public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                    onDeleteRequestSucceeded(restApiGameEvent, resultResponse);
                                }

                                @Override
                                public void onRequestFailed(String message) {
                                    onDeleteRequestFailed(restApiGameEvent, message);
                                }
                            });

                    handled = true;
                }
                // True once the entry was found; the outcome of the request arrives later through
                // the callbacks.
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the list entry through the copy that was sent and copies only the non-null fields of
     * the incoming change request into the entry's own request, so a partial status update does
     * not clear the other fields. It does nothing when the entry is gone, the status is null or
     * the entry has no change request.
     */
    private void onAnyRequestStatusChanged(GameEvent newGameEvent, ChangeRequest changeRequest) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        ChangeRequest originalChangeRequest = oldGameEvent.retrieveChangeRequest();
        if (changeRequest == null) {
            return;
        }
        if (originalChangeRequest == null) {
            return;
        }
        if (changeRequest.getMethod() != null) {
            originalChangeRequest.setMethod(changeRequest.getMethod());
        }
        if (changeRequest.getState() != null) {
            originalChangeRequest.updateState(changeRequest.getState());
        }
        if (changeRequest.getChangeReference() != null) {
            originalChangeRequest.updateChangeReference(changeRequest.getChangeReference());
        }
        oldGameEvent.setChangeRequest(originalChangeRequest);
        notifyGameEventListeners();
    }

    /**
     * A failed create keeps the entry and its values; only the message is attached.
     */
    private void onCreateRequestFailed(GameEvent newGameEvent, String message) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        oldGameEvent.setMessage(message);
        gameEvents.set(index, oldGameEvent);
        notifyGameEventListeners();
    }

    /**
     * When a rollback snapshot exists, the current local values are saved as the rollforward
     * object and the values from the snapshot are restored. For example, an edit from PERIOD1 to
     * PERIOD2 that fails shows PERIOD1 again, with PERIOD2 kept as the rollforward.
     */
    private void onUpdateRequestFailed(GameEvent newGameEvent, String message) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        if (oldGameEvent != null &&
                oldGameEvent.getChangeRequest() != null &&
                oldGameEvent.getChangeRequest().getRollbackObject() != null &&
                oldGameEvent.getChangeRequest().getRollbackObject() instanceof GameEvent) {
            // data conflict handling
            GameEvent rollforwardObject = new GameEvent();
            rollforwardObject.copyValuesFrom(oldGameEvent);
            rollforwardObject.copyFromRemoteFrom(oldGameEvent);
            oldGameEvent.getChangeRequest().setRollforwardObject(rollforwardObject);
            oldGameEvent.copyValuesFrom(
                    (GameEvent) oldGameEvent.getChangeRequest().getRollbackObject());
            // The from-remote flag is taken back from the local version, so restoring the snapshot
            // does not change it.
            oldGameEvent.copyFromRemoteFrom(rollforwardObject);
            // Clearing the snapshot means a second failure cannot restore the values a second
            // time.
            oldGameEvent.getChangeRequest().setRollbackObject(null);
        }
        oldGameEvent.setMessage(message);
        gameEvents.set(index, oldGameEvent);
        notifyGameEventListeners();
    }

    /**
     * A failed delete leaves the entry in the list with only the message attached.
     */
    private void onDeleteRequestFailed(GameEvent newGameEvent, String message) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        oldGameEvent.setMessage(message);
        gameEvents.set(index, oldGameEvent);
        notifyGameEventListeners();
    }

    /**
     * The server response replaces the entry's values and marks the entry as seen on the remote.
     * Any exception during the cast or the copy is stored as the entry's message instead.
     */
    private void onUpdateRequestSucceeded(GameEvent newGameEvent, MatchFormListItemEditable resultResponse) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        try {
            oldGameEvent.copyValuesFrom((GameEvent) resultResponse);
            oldGameEvent.setFromRemote(true);
        } catch(Exception e) {
            oldGameEvent.setMessage(e.getMessage());
        }
        gameEvents.set(index, oldGameEvent);
        notifyGameEventListeners();
    }

    /**
     * The create callbacks share this path, so a create response is handled exactly like an update
     * response.
     */
    private void onCreateRequestSucceeded(GameEvent newGameEvent, MatchFormListItemEditable resultResponse) {
        onUpdateRequestSucceeded(newGameEvent, resultResponse);
    }

    /**
     * Removes the entry found by its ids and ignores the response, which is why deleteItem can
     * pass null here.
     */
    private void onDeleteRequestSucceeded(GameEvent newGameEvent, MatchFormListItemEditable resultResponse) {
        int index = findIndexOfGameEventByIds(newGameEvent);
        if (index == -1) {
            return;
        }
        GameEvent oldGameEvent = gameEvents.get(index);
        gameEvents.remove(oldGameEvent);
        notifyGameEventListeners();
    }

    // helper functions
    private String getI18nPeriodDescription(String periodCode) {
        String periodDescription = "";
        if (periodCode == null) {
            return periodDescription;
        }
        switch (periodCode){
            case "PERIOD1":
                periodDescription = "Period 1";
                break;
            case "PERIOD2":
                periodDescription = "Period 2";
                break;
            case "PERIOD3":
                periodDescription = "Period 3";
                break;
            default:
                periodDescription = periodCode;
        }
        return periodDescription;
    }

    /**
     * A null code gives an empty string and "201" gives a fixed text. Any other code, for example
     * "305", gives a fixed prefix followed by "305".
     */
    private String getI18nSpecificationDescription(String specificationCode) {
        String specificationDescription = "";
        if (specificationCode == null) {
            return specificationDescription;
        }
        switch (specificationCode){
            case "201":
                specificationDescription = "Incorrecte slag";
                break;
            default:
                specificationDescription = "Tijdstraf, code " + specificationCode;
        }
        return specificationDescription;
    }

    /**
     * Runs when the first listener registers. The database load is asynchronous, and its callback
     * replaces the whole list.
     */
    private void connectWithProperRepository() {
        GameEventDatabaseRepository gameEventDatabaseRepository = new GameEventDatabaseRepository(mContext, mGameId);

        gameEventDatabaseRepository.loadFromDatabase(new GameEventDatabaseRepository.LocalDatabaseListCallback() {
            @Override
            public void onDatabaseLoaded(List<GameEvent> gameEventsResult) {

                gameEvents = gameEventsResult;
                List<CompletableFuture<Boolean>> futures = new ArrayList<>();

                // Loaded entries are marked unconfirmed. The copy carries values, envelope and
                // change request so that the status query and its callbacks can find the entry
                // again.
                for (GameEvent gameEvent : gameEvents) {
                    gameEvent.setDistributed(false);
                    GameEvent fGameEvent = new GameEvent();
                    fGameEvent.copyValuesFrom(gameEvent);
                    fGameEvent.copyEnvelopeFrom(gameEvent);
                    fGameEvent.copyChangeRequestFrom(gameEvent);
                    int i = findIndexOfGameEvent(fGameEvent);
                    ChangeRequest changeRequest = fGameEvent.getChangeRequest();
                    // Only requests that are pending and have a state, a change reference and a
                    // method are queried again; any other change request is removed.
                    if (changeRequest != null &&
                            changeRequest.getState() != null &&
                            changeRequest.isStatePending() &&
                            changeRequest.getChangeReference() != null &&
                            changeRequest.getMethod() != null) {

                        ChangeRequestMethod changeRequestMethod = changeRequest.getMethod();
                        // Each callback completes this future. A future that is already complete
                        // ignores further calls to complete, so the first report of any kind
                        // counts and later reports still update the entry.
                        CompletableFuture<Boolean> future = new CompletableFuture<>();

                        switch (changeRequestMethod) {
                            case PUT:
                                futures.add(future);
                                (new PutGameEvent(mContext, mGameId,
                                        fGameEvent))
                                        .retrieveStatusOfApiRequest(new GameRestApiRequest.SimpleRequestCallBackListener() {
                                            @Override
                                            public void onRequestStatusChanged(ChangeRequest newChangeRequest) {
                                                onAnyRequestStatusChanged(fGameEvent, newChangeRequest);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                                onUpdateRequestSucceeded(fGameEvent, resultResponse);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestFailed(String message) {
                                                onUpdateRequestFailed(fGameEvent, message);
                                                future.complete(true);
                                            }
                                        });
                                break;
                            case POST:
                                futures.add(future);
                                (new PostGameEvent(mContext, mGameId,
                                        fGameEvent))
                                        .retrieveStatusOfApiRequest(new GameRestApiRequest.SimpleRequestCallBackListener() {
                                            @Override
                                            public void onRequestStatusChanged(ChangeRequest newChangeRequest) {
                                                onAnyRequestStatusChanged(fGameEvent, newChangeRequest);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                                onCreateRequestSucceeded(fGameEvent, resultResponse);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestFailed(String message) {
                                                onCreateRequestFailed(fGameEvent, message);
                                                future.complete(true);
                                            }
                                        });
                                break;
                            case DELETE:
                                futures.add(future);
                                (new DeleteGameEvent(mContext, mGameId,
                                        gameEvent))
                                        .retrieveStatusOfApiRequest(new GameRestApiRequest.SimpleRequestCallBackListener() {
                                            @Override
                                            public void onRequestStatusChanged(ChangeRequest newChangeRequest) {
                                                onAnyRequestStatusChanged(fGameEvent, newChangeRequest);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestSucceeded(MatchFormListItemEditable resultResponse) {
                                                onDeleteRequestSucceeded(fGameEvent, resultResponse);
                                                future.complete(true);
                                            }

                                            @Override
                                            public void onRequestFailed(String message) {
                                                onDeleteRequestFailed(fGameEvent, message);
                                                future.complete(true);
                                            }
                                        });
                                break;
                        }
                    } else {
                        // A change request that is not pending or is incomplete is dropped on
                        // load, so the entry counts only as local data.
                        gameEvent.removeChangeRequest();
                    }
                }

                // allOf with an empty array completes at once, so with no pending requests this
                // runs right away. Otherwise it runs after every query has reported at least once.
                // It removes entries whose DELETE is done and entries that are not valid, then
                // picks the remote source and notifies.
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenRun(() -> {
                    Iterator<GameEvent> iterator = gameEvents.iterator();
                    while (iterator.hasNext()) {
                        GameEvent iteratorGameEvent = iterator.next();
                        ChangeRequest iteratorChangeRequest = iteratorGameEvent.getChangeRequest();
                        // The flag prevents a second iterator.remove on the same element, which
                        // would throw IllegalStateException.
                        Boolean removed = false;
                        if (iteratorChangeRequest != null &&
                                iteratorChangeRequest.getMethod() == ChangeRequestMethod.DELETE &&
                                iteratorChangeRequest.isStateDone()) {
                            iterator.remove();
                            removed = true;
                        }
                        if (!iteratorGameEvent.isValid() && !removed){
                            iterator.remove();
                        }
                    }
                    connectWithProperRemoteServer();
                    notifyGameEventListeners();
                });
            }
        });
    }

    /**
     * The realtime feed is used only strictly inside the game's window. For a window from 19:00 to
     * 21:00, a time of 20:15 connects to the realtime database, while exactly 19:00 or 21:00 uses
     * the REST API, because isAfter and isBefore exclude the ends.
     */
    private void connectWithProperRemoteServer() {

        GameProperties gameProperties = getGamePropertiesService().getGameProperties();
        LocalDateTime startRealtimeUpdateDateTime = gameProperties.getStartRealtimeUpdateLocateDateTime();
        LocalDateTime endRealtimeUpdateDateTime = gameProperties.getEndRealtimeUpdateLocateDateTime();

        LocalDateTime now = LocalDateTime.now();

        if (now.isAfter(startRealtimeUpdateDateTime) &&
                now.isBefore(endRealtimeUpdateDateTime)) {
            // within datetime range
            connectRealtimeDatabase();
        } else {
            // outside datetime range
            connectRestApi();
        }
    }

    private RealtimeDatabaseRepository getRealtimeDatabaseInstance() {
        return RealtimeDatabaseRepository.getInstance(mContext, mGameId);
    }

    /**
     * Registers callbacks for a full snapshot and for single updates, adds and deletes of remote
     * events.
     */
    private void connectRealtimeDatabase() {
        RealtimeDatabaseRepository realtimeDatabaseRepository = getRealtimeDatabaseInstance();

        realtimeDatabaseRepository.startGameEventListener(new RealtimeDatabaseRepository.RealtimeDatabaseListItemCallback() {
            @Override
            public void onRealtimeDatabaseFullLoad(List<MatchFormListItemEditable> gameEventsRemote) {
                for (GameEvent gameEvent: gameEvents) {
                    int i = findIndexOfGameEvent(gameEvent);
                    gameEvent.setFromRemote(false);
                    gameEvents.set(i, gameEvent);
                }

                // the remote items
                for (MatchFormListItemEditable gameEventContainer: gameEventsRemote) {
                    // Each remote item is copied with its values and change reference, and invalid
                    // items are skipped. Items are matched by change reference first, then by
                    // values, then by remote id.
                    GameEvent remoteGameEvent = (GameEvent) gameEventContainer;
                    GameEvent nGameEvent = new GameEvent();
                    nGameEvent.copyValuesFrom(remoteGameEvent);
                    nGameEvent.copyChangeReferenceFrom(remoteGameEvent);
                    if (!nGameEvent.isValid()) {
                        continue;
                    }
                    int indexCR = findGameEventByChangeReference(nGameEvent);
                    if (indexCR > -1) {
                        GameEvent oldGameEvent = gameEvents.get(indexCR);
                        // A matching change reference with a change request means the local edit
                        // already reached the remote under that reference.
                        if (oldGameEvent.getChangeRequest() != null &&
                                oldGameEvent.getChangeRequest().getState() != null &&
                                oldGameEvent.getChangeRequest().isMethodChange()) {
                            // changeRequest exists, remote already existed earlier

                            if (oldGameEvent.getChangeRequest() != null &&
                                    oldGameEvent.getChangeRequest().isStatePending()) {
                                oldGameEvent.setFromRemote(true);
                            }
                            // A failed request is dropped, because the remote copy under the same
                            // reference shows the server's state.
                            if (oldGameEvent.getChangeRequest() != null &&
                                    oldGameEvent.getChangeRequest().isStateFailed()) {
                                oldGameEvent.removeChangeRequest();
                                oldGameEvent.setMessage(null);
                                oldGameEvent.setFromRemote(true);
                            }
                            if (oldGameEvent.getChangeRequest() != null &&
                                    oldGameEvent.getChangeRequest().isStateDone()) {
                                oldGameEvent.setFromRemote(true);
                            }
                            // An unknown outcome counts as success, since the remote already holds
                            // an item with this change reference.
                            if (oldGameEvent.getChangeRequest() != null &&
                                    oldGameEvent.getChangeRequest().isStateUnknown()) {

                                oldGameEvent.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                oldGameEvent.setMessage(null);
                                oldGameEvent.setFromRemote(true);
                            }
                        } else {
                            // just a new one, oldGameEvent is just local data, no remote data
                            oldGameEvent.setFromRemote(true);
                        }
                        gameEvents.set(indexCR, oldGameEvent);
                    } else {
                        // No reference match, so the values are compared; a match means the remote
                        // already holds the same content as the local entry.
                        int indexV = findGameEventByValues(nGameEvent);
                        if (indexV > -1) {
                            GameEvent oldGameEvent = gameEvents.get(indexV);
                            if (oldGameEvent.getChangeRequest() != null &&
                                    oldGameEvent.getChangeRequest().getState() != null &&
                                    oldGameEvent.getChangeRequest().isMethodChange()) {
                                // change in values after change request was saved locally

                                if (oldGameEvent.getChangeRequest() != null &&
                                        oldGameEvent.getChangeRequest().isStatePending()) {
                                    oldGameEvent.setFromRemote(true);
                                }
                                if (oldGameEvent.getChangeRequest() != null &&
                                        oldGameEvent.getChangeRequest().isStateFailed()) {
                                    // no rollbackObject
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodChange()) {
                                        oldGameEvent.removeChangeRequest();
                                        oldGameEvent.setMessage(null);
                                        oldGameEvent.setFromRemote(true);
                                    }
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodDelete()) {
                                        oldGameEvent.setFromRemote(true);
                                    }
                                }
                                if (oldGameEvent.getChangeRequest() != null &&
                                        oldGameEvent.getChangeRequest().isStateDone()) {
                                    // no rollbackObject
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodChange()) {
                                        oldGameEvent.setFromRemote(true);
                                    }
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodDelete()) {
                                        // nothing
                                    }
                                }
                                // With matching values and an unknown outcome, a change is marked
                                // succeeded, while a delete is marked failed because the item is
                                // still on the remote.
                                if (oldGameEvent.getChangeRequest() != null &&
                                        oldGameEvent.getChangeRequest().isStateUnknown()) {
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodChange()) {
                                        // no rollbackObject
                                        oldGameEvent.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                        oldGameEvent.setMessage(null);
                                        oldGameEvent.setFromRemote(true);
                                    }
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isMethodDelete()) {
                                        // no rollbackObject
                                        oldGameEvent.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                        oldGameEvent.setFromRemote(true);
                                    }
                                }
                            } else {
                                // just a new one created earlier on
                                oldGameEvent.setFromRemote(true);
                            }
                            gameEvents.set(indexV, oldGameEvent);
                        } else {
                            // Only the remote id matches, so the remote holds different values
                            // than the local entry.
                            int indexRId = findGameEventByRemoteId(nGameEvent);
                            if (indexRId > -1) {
                                GameEvent oldGameEvent = gameEvents.get(indexRId);
                                if (oldGameEvent.getChangeRequest() != null &&
                                        oldGameEvent.getChangeRequest().getState() != null &&
                                        oldGameEvent.getChangeRequest().isMethodChange()) {
                                    // no data from before

                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isStatePending()) {
                                        // While the local change is pending, the remote version
                                        // becomes the rollback snapshot, so a later failure
                                        // restores what the server holds.
                                        oldGameEvent.getChangeRequest().setRollbackObject(nGameEvent);
                                        oldGameEvent.getChangeRequest().getRollbackObject().setFromRemote(true);
                                    }
                                    // After a failure, the remote values replace the local ones,
                                    // whether the request was a change or a delete.
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isStateFailed()) {
                                        if (oldGameEvent.getChangeRequest().isMethodChange()) {
                                            oldGameEvent.copyValuesFrom(nGameEvent);
                                            oldGameEvent.copyChangeReferenceFrom(nGameEvent);
                                            oldGameEvent.setMessage(null);
                                            oldGameEvent.setFromRemote(true);
                                        }
                                        if (oldGameEvent.getChangeRequest().isMethodDelete()) {
                                            oldGameEvent.copyValuesFrom(nGameEvent);
                                            oldGameEvent.copyChangeReferenceFrom(nGameEvent);
                                            oldGameEvent.setMessage(null);
                                            oldGameEvent.setFromRemote(true);
                                        }
                                    }
                                    // For a done change, the remote values are adopted and the
                                    // request is removed. The null check in the delete test below
                                    // is needed because the request may have just been removed.
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isStateDone()) {
                                        if (oldGameEvent.getChangeRequest().isMethodChange()) {
                                            oldGameEvent.copyValuesFrom(nGameEvent);
                                            oldGameEvent.copyChangeReferenceFrom(nGameEvent);
                                            oldGameEvent.setFromRemote(true);
                                            oldGameEvent.removeChangeRequest();
                                        }
                                        if (oldGameEvent.getChangeRequest() != null && oldGameEvent.getChangeRequest().isMethodDelete()) {
                                            oldGameEvent.getChangeRequest().setRollbackObject(nGameEvent);
                                            oldGameEvent.getChangeRequest().getRollbackObject().setFromRemote(true);
                                        }
                                    }
                                    // For a change with an unknown outcome, the local values are
                                    // kept as the rollforward object, the remote values are shown
                                    // and the request is marked failed.
                                    if (oldGameEvent.getChangeRequest() != null &&
                                            oldGameEvent.getChangeRequest().isStateUnknown()) {
                                        if (oldGameEvent.getChangeRequest().isMethodChange()) {
                                            // keep the local values as rollforward object, take over the remote values
                                            GameEvent rollforwardObject = new GameEvent();
                                            rollforwardObject.copyValuesFrom(oldGameEvent);
                                            rollforwardObject.copyEnvelopeFrom(oldGameEvent);
                                            oldGameEvent.getChangeRequest().setRollforwardObject(rollforwardObject);

                                            oldGameEvent.copyValuesFrom(nGameEvent);
                                            oldGameEvent.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                            oldGameEvent.setFromRemote(true);
                                        }
                                        // A delete with an unknown outcome did not take effect,
                                        // since the item is still on the remote, so the request is
                                        // dropped.
                                        if (oldGameEvent.getChangeRequest().isMethodDelete()) {
                                            oldGameEvent.removeChangeRequest();
                                            oldGameEvent.setMessage(null);
                                            oldGameEvent.setFromRemote(true);
                                        }

                                        // no rollbackObject
                                    }
                                } else {
                                    // Without a change request, the entry is only marked as seen;
                                    // its local values are kept.
                                    oldGameEvent.setFromRemote(true);
                                }
                                gameEvents.set(indexRId, oldGameEvent);
                            } else {
                                // this a different (new or changed) item from the remote than was earlier on loaded in the database
                            }
                        }
                    }
                }

                // Keeps entries that were seen in this snapshot or that still carry a valid change
                // request, and removes the rest.
                Iterator<GameEvent> iterator = gameEvents.iterator();
                while (iterator.hasNext()) {
                    GameEvent gameEvent = iterator.next();
                    if (!gameEvent.isFromRemote() &&
                            (gameEvent.getChangeRequest() == null || !gameEvent.isValidChangeRequest())) {
                        // not from remote and no valid change request
                        iterator.remove();
                    }
                }
                notifyGameEventListeners();
            }
            @Override
            public void onRealtimeDatabaseUpdate(MatchFormListItemEditable gameEventContainer) {
                GameEvent remoteGameEvent = (GameEvent) gameEventContainer;
                GameEvent nGameEvent = new GameEvent();
                nGameEvent.copyValuesFrom(remoteGameEvent);
                nGameEvent.copyChangeReferenceFrom(remoteGameEvent);
                nGameEvent.setFromRemote(true);
                if (!nGameEvent.isValid()) {
                    return;
                }
                int indexRId = findGameEventByRemoteId(nGameEvent);
                int indexCR = findGameEventByChangeReference(nGameEvent);

                // No match by either key means the event is new on the remote; its period
                // description is filled in when the code is set and the description is empty.
                if (indexRId == -1 && indexCR == -1) {
                    if (nGameEvent.getPeriodCode() != null && "".equals(nGameEvent.getPeriodDescription())) {
                        nGameEvent.setPeriodDescription(getI18nPeriodDescription(nGameEvent.getPeriodCode()));
                    }
                    gameEvents.add(nGameEvent);
                }
                if (indexRId == -1 && indexCR > -1) {
                    // remoteId is new, but the changeReference was found again
                    // the server updated it
                    GameEvent oldGameEvent = gameEvents.get(indexCR);
                    // The values and the envelope, including the remote id, are taken from the
                    // server, so later updates also match by remote id.
                    oldGameEvent.copyValuesFrom(nGameEvent);
                    oldGameEvent.copyEnvelopeFrom(nGameEvent);
                    if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                        oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                    }
                    if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                        oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                    }
                    // Distributed marks the entry as confirmed by the realtime feed.
                    oldGameEvent.setDistributed(true);
                    gameEvents.set(indexCR, oldGameEvent);
                }
                if (indexRId > -1 && indexCR == -1) {
                    GameEvent oldGameEvent = gameEvents.get(indexRId);
                    // While the local request is pending, the incoming remote version becomes its
                    // rollback snapshot.
                    if (oldGameEvent.isRequestStatePending()) {
                        oldGameEvent.getChangeRequest().setRollbackObject(nGameEvent);
                    }
                    if (oldGameEvent.isRequestStateUnknown()) {
                        if (oldGameEvent.isRequestMethodChange()) {
                            // Remote values equal to the local change mean the change reached the
                            // server, so the request is marked succeeded.
                            if (oldGameEvent.equalValues(nGameEvent)) {
                                oldGameEvent.copyValuesFrom(nGameEvent);
                                oldGameEvent.copyFromRemoteFrom(nGameEvent);
                                if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                                    oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                                }
                                if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                                    oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                                }
                                oldGameEvent.setMessage(null);
                                oldGameEvent.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                oldGameEvent.setDistributed(true);
                            } else {
                                // the remote values differ from the local change
                                GameEvent rollforwardObject = new GameEvent();
                                rollforwardObject.copyValuesFrom(oldGameEvent);
                                rollforwardObject.copyEnvelopeFrom(oldGameEvent);
                                // The local change is kept as the rollforward object, the remote
                                // values are shown and a fixed notice is attached.
                                oldGameEvent.getChangeRequest().setRollforwardObject(rollforwardObject);
                                oldGameEvent.copyValuesFrom(nGameEvent);
                                oldGameEvent.copyFromRemoteFrom(nGameEvent);
                                if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                                    oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                                }
                                if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                                    oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                                }
                                oldGameEvent.setMessage("Je wijziging is mogelijk niet doorgekomen.");
                            }
                        }
                        if (oldGameEvent.isRequestMethodDelete()) {
                            // Equal values mean the item is unchanged on the server, so the delete
                            // is marked failed. Different values mean the server changed the item,
                            // so those values are adopted and the request dropped.
                            if (oldGameEvent.equalValues(nGameEvent)) {
                                // the deletion did not happen
                                oldGameEvent.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                oldGameEvent.setMessage("Verwijderen is niet gelukt.");
                            } else {
                                oldGameEvent.copyValuesFrom(nGameEvent);
                                oldGameEvent.copyFromRemoteFrom(nGameEvent);
                                if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                                    oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                                }
                                if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                                    oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                                }
                                oldGameEvent.removeChangeRequest();
                                oldGameEvent.setMessage(null);
                            }
                        }
                        gameEvents.set(indexRId, oldGameEvent);
                    }
                    // Runs after the block above. An entry whose state was just set to SUCCEEDED
                    // or FAILED therefore also falls into this branch in the same call: the remote
                    // values are copied and its change request is removed, while a message set
                    // above stays.
                    if (!oldGameEvent.isRequestStatePending() && !oldGameEvent.isRequestStateUnknown()) {
                        oldGameEvent.copyValuesFrom(nGameEvent);
                        oldGameEvent.copyFromRemoteFrom(nGameEvent);
                        oldGameEvent.removeChangeRequest();
                        if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                            oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                        }
                        if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                            oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                        }
                        gameEvents.set(indexRId, oldGameEvent);
                    }
                }
                // Both keys match: the remote version is adopted and the entry is marked
                // confirmed.
                if (indexRId > -1 && indexCR > -1) {
                    GameEvent oldGameEvent = gameEvents.get(indexRId);
                    oldGameEvent.copyValuesFrom(nGameEvent);
                    oldGameEvent.copyFromRemoteFrom(nGameEvent);
                    if (oldGameEvent.getPeriodCode() != null && !oldGameEvent.getPeriodCode().equals(nGameEvent.getPeriodCode())) {
                        oldGameEvent.setPeriodDescription(getI18nPeriodDescription(oldGameEvent.getPeriodCode()));
                    }
                    if (oldGameEvent.getSpecificationCode() != null && !oldGameEvent.getSpecificationCode().equals(nGameEvent.getSpecificationCode())) {
                        oldGameEvent.setSpecificationDescription(getI18nSpecificationDescription(oldGameEvent.getSpecificationCode()));
                    }
                    oldGameEvent.setDistributed(true);
                    gameEvents.set(indexRId, oldGameEvent);
                }
                notifyGameEventListeners();
            }

            @Override
            public void onRealtimeDatabaseAdd(MatchFormListItemEditable gameEventContainer) {
                // Adds are handled exactly like updates, so an add for a known reference or id
                // merges instead of duplicating.
                onRealtimeDatabaseUpdate(gameEventContainer);
            }

            @Override
            public void onRealtimeDatabaseDelete(MatchFormListItemEditable gameEventContainer) {
                GameEvent remoteGameEvent = (GameEvent) gameEventContainer;
                if (!remoteGameEvent.isValid()) {
                    return;
                }
                int index = findGameEventByRemoteId(remoteGameEvent);
                if (index == -1) {
                    return;
                }
                gameEvents.remove(index);
                notifyGameEventListeners();
            }
        });
    }

    /**
     * The REST path fetches nothing here; listeners are only told that the list is ready.
     */
    private void connectRestApi() {
        notifyGameEventListeners();
    }

    /**
     * The first listener triggers the database load. Every listener is also called once at once on
     * the caller's thread, in addition to the later notifications posted to the main thread.
     * Registering the same listener twice counts twice.
     */
    public void addGameEventUpdatedListener(
            OnGameEventUpdatedListener runningGameServiceOnGameEventUpdatedListener) {
        onGameEventUpdatedListenerList.add(runningGameServiceOnGameEventUpdatedListener);
        if (onGameEventUpdatedListenerList.size() == 1) {
            connectWithProperRepository();
        }
        runningGameServiceOnGameEventUpdatedListener.onGameEventUpdatedService();
    }

    /**
     * ArrayList.remove drops the first occurrence only. When the list becomes empty, the current
     * events are saved and the realtime listener is stopped, even if the realtime feed was never
     * started.
     */
    public void deleteGameEventUpdatedListener(
            OnGameEventUpdatedListener runningGameServiceOnGameEventUpdatedListener) {
        onGameEventUpdatedListenerList.remove(runningGameServiceOnGameEventUpdatedListener);

        if (onGameEventUpdatedListenerList.size() == 0) {
            GameEventDatabaseRepository gameEventDatabaseRepository = new GameEventDatabaseRepository(
                    mContext, mGameId);
            gameEventDatabaseRepository.saveInDatabase(gameEvents);
            getRealtimeDatabaseInstance().stopGameEventListener();
        }
    }


    /**
     * Declared after the constructor, but field initializers still run before the constructor
     * body, so the list exists when the instance is created.
     */
    private List<OnGameEventUpdatedListener> onGameEventUpdatedListenerList = new ArrayList<>();
    /**
     * Posts to the main looper, so the loop runs later, against the listeners registered at that
     * time.
     */
    private void notifyGameEventListeners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnGameEventUpdatedListener onGameEventUpdatedListener:
                        onGameEventUpdatedListenerList) {
                    onGameEventUpdatedListener.onGameEventUpdatedService();
                }
            }
        });
    }

    // helper functions
    public int teamResult(String teamId) {
        // Counts goal events for the given team that are not excluded from the calculation; a null
        // team id gives 0. For example, three goals for team "A" with one excluded gives 2.
        int teamResult = 0;
        for (GameEvent gameEvent: gameEvents) {
            if (gameEvent.getTeam() != null && teamId != null &&
                    teamId.equals(gameEvent.getTeam().getId()) &&
                    gameEvent.getType() != null &&
                    gameEvent.getType().isGoal() && !gameEvent.isNotTakenIntoAccountInCalculation()) {
                teamResult++;
            }
        }
        return teamResult;
    }

    public boolean isDraw() {
        // Takes the first two distinct team ids in list order. With an empty list both stay empty
        // and both counts are 0, so the result is true. With a single team, the second count is 0,
        // so the result is true only when the first team also has 0.
        String idFirstTeam = "";
        String idSecondTeam = "";
        for (GameEvent gameEvent: gameEvents){
            String teamId = gameEvent.getTeam().getId();
            if ("".equals(idFirstTeam)) {
                // The string concatenation turns a null id into the text "null", so these
                // variables are never null.
                idFirstTeam = "" + teamId;
            } else if ("".equals(idSecondTeam) && !idFirstTeam.equals("" + teamId)) {
                idSecondTeam = "" + teamId;
            }
        }

        int resultFirstTeam = teamResult(idFirstTeam);
        int resultSecondTeam = teamResult(idSecondTeam);
        return resultFirstTeam == resultSecondTeam;
    }

    /**
     * Tries the remote id first, then the change reference, then equal values, and returns the
     * first index found, or -1.
     */
    private int findIndexOfGameEvent(GameEvent gameEvent) {
        if (gameEvent == null) {
            return -1;
        }
        int i = findGameEventByRemoteId(gameEvent);
        if (i > -1) {
            return i;
        }

        i = findGameEventByChangeReference(gameEvent);
        if (i > -1) {
            return i;
        }

        i = findGameEventByValues(gameEvent);
        return i;
    }

    /**
     * The same lookup without the value fallback, so edits and request callbacks never match an
     * entry only because its values are equal.
     */
    private int findIndexOfGameEventByIds(GameEvent gameEvent) {
        if (gameEvent == null) {
            return -1;
        }
        int i = findGameEventByRemoteId(gameEvent);
        if (i > -1) {
            return i;
        }

        i = findGameEventByChangeReference(gameEvent);
        if (i > -1) {
            return i;
        }

        return -1;
    }

    private int findGameEventByRemoteId(GameEvent gameEvent) {
        if (gameEvent == null) {
            return -1;
        }

        for (GameEvent listedGameEvent: gameEvents) {
            // A null id or "0" never matches, so entries not yet stored on the server are not
            // matched by id.
            if (gameEvent.getId() != null && !"0".equals(gameEvent.getId())) {
                if (gameEvent.getId().equals(listedGameEvent.getId())) {
                    return gameEvents.indexOf(listedGameEvent);
                }
            }
        }
        return -1;
    }

    private int findGameEventByChangeReference(GameEvent gameEvent) {
        if (gameEvent == null) {
            return -1;
        }

        for (GameEvent listedGameEvent: gameEvents) {
            // References that are null, "0" or empty never match, and list entries without a
            // reference are skipped.
            if (gameEvent.getRequestChangeReference() != null && listedGameEvent.getRequestChangeReference() != null) {
                if (!"0".equals(gameEvent.getRequestChangeReference()) &&
                        !"".equals(gameEvent.getRequestChangeReference())) {
                    if (gameEvent.getRequestChangeReference().equals(listedGameEvent.getRequestChangeReference())) {
                        return gameEvents.indexOf(listedGameEvent);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first entry whose values are equal according to equalValues, or -1.
     */
    private int findGameEventByValues(GameEvent gameEvent) {
        if (gameEvent == null) {
            return -1;
        }

        for (GameEvent listedGameEvent: gameEvents) {
            if (gameEvent.equalValues(listedGameEvent)) {
                return gameEvents.indexOf(listedGameEvent);
            }
        }
        return -1;
    }

    /**
     * Counts a change request as existing only when it has a non-null state.
     */
    private Boolean doesChangeRequestExist(GameEvent oldGameEvent) {
        // be aware that the change reference can be set without the existence of a changeRequest
        if (oldGameEvent == null) {
            return false;
        } else if (oldGameEvent.getChangeRequest() == null) {
            return false;
        } else if (oldGameEvent.getChangeRequest().getState() == null) {
            return false;
        }
        return true;
    }

    /**
     * False for null, so the three method checks below also accept null.
     */
    private Boolean isChangeRequestPending(ChangeRequest changeRequest) {
        if (changeRequest == null) {
            return false;
        }
        if (!changeRequest.isStatePending()) {
            return false;
        }
        return true;
    }

    /**
     * True only for a pending request whose method is POST.
     */
    private Boolean isChangeRequestPendingAndPost(ChangeRequest changeRequest) {
        if (!isChangeRequestPending(changeRequest)) {
            return false;
        }
        if (changeRequest.getMethod() != ChangeRequestMethod.POST) {
            return false;
        }
        return true;
    }

    /**
     * True only for a pending request whose method is PUT.
     */
    private Boolean isChangeRequestPendingAndPut(ChangeRequest changeRequest) {
        if (!isChangeRequestPending(changeRequest)) {
            return false;
        }
        if (changeRequest.getMethod() != ChangeRequestMethod.PUT) {
            return false;
        }
        return true;
    }


    /**
     * True only for a pending request whose method is DELETE.
     */
    private Boolean isChangeRequestPendingAndDelete(ChangeRequest changeRequest) {
        if (!isChangeRequestPending(changeRequest)) {
            return false;
        }
        if (changeRequest.getMethod() != ChangeRequestMethod.DELETE) {
            return false;
        }
        return true;
    }

    /**
     * Repository callbacks may arrive on background threads; posting keeps listener calls on the
     * main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * The callback carries no data; listeners read the current state through getGameEvents.
     */
    public interface OnGameEventUpdatedListener {
        void onGameEventUpdatedService();

    }
}
