/*
 * Keeps an in-memory list of player subscriptions for one game and one side (home or away), with
 * one cached service per side. When the first listener registers, the list is loaded from the
 * local database, the API status of pending PUT change requests is fetched again, and then the
 * realtime database or the REST path is chosen from the game's realtime time window. updateItem
 * applies an edit to the list at once, keeps a rollback copy inside a ChangeRequest and sends a
 * PUT. The status, success and failure callbacks find the live entry again by remote id or change
 * reference and then update it or roll it back. Full loads and single updates from the realtime
 * database are matched against local pending changes, each change notifies listeners on the main
 * looper, and removing the last listener saves the list and stops the realtime listener.
 */
package nl.weldeno.slappshot.service;

import android.content.Context;
import android.os.Handler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.Message;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.repository.api.PlayerSubscriptionRestApiRepository;
import nl.weldeno.slappshot.repository.database.PlayerSubscriptionDatabaseRepository;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;
import nl.weldeno.slappshot.request.GameRestApiRequest;
import nl.weldeno.slappshot.request.PutTeamPlayerSubscription;

/**
 * Instances come only from getHomeInstance and getAwayInstance. The shared mutable state is
 * playerSubscriptionItems, which is changed in place by updateItem, the request callbacks and the
 * realtime callbacks, and is read by listeners through getPlayerSubscriptions.
 */
public class PlayerSubscriptionService {
    public static final String TAG = "PlayerSubscriptionService";

    /**
     * Passed to every repository and request object built here, and used for the game properties
     * lookup.
     */
    private Context mContext;
    /**
     * Bound to the context's main looper in the constructor. notifyPlayerSubscriptionListeners
     * posts through it, so listener callbacks run on the main thread whichever thread raised the
     * change.
     */
    private final Handler mHandler;

    /**
     * The size of this list drives the connection lifecycle: adding the first listener starts the
     * database load, and removing the last one saves the list and stops the realtime listener.
     */
    private List<OnPlayerSubscriptionUpdatedListener> onPlayerSubscriptionUpdatedListenerList = new ArrayList<>();

    /**
     * One cached slot per side. A slot is overwritten when a different game id is requested, but a
     * caller still holding the old reference keeps using the old instance and its listeners.
     */
    private static PlayerSubscriptionService homeInstance;
    private static PlayerSubscriptionService awayInstance;
    private int mGameId;
    private HomeOrAwayToggle mHomeOrAwayToggle;
    /**
     * Starts empty and is replaced wholesale by the list from the database callback, so any list
     * reference taken before that load stays the old, empty list.
     */
    private List<PlayerSubscriptionItem> playerSubscriptionItems;
    private List<Message> messages;

    /**
     * Private, so instances are made only by the per-side factories. The list stays empty until a
     * listener triggers the database load.
     */
    private PlayerSubscriptionService(Context context, int gameId, HomeOrAwayToggle homeOrAwayToggle)
    {
        mContext = context;
        this.mGameId = gameId;
        this.mHomeOrAwayToggle = homeOrAwayToggle;

        // Using the main looper, not the current thread's looper, means the service can be built
        // off the main thread and still deliver notifications there.
        mHandler = new Handler(context.getMainLooper());
        playerSubscriptionItems = new ArrayList<>();
    }

    public static synchronized PlayerSubscriptionService getHomeInstance(Context context, int gameId)
    {
        // A new instance replaces the cached one when there is none, when its game id differs,
        // or when the cached toggle is wrong. The new instance starts with an empty list
        // and no listeners.
        if (homeInstance == null || homeInstance.mGameId != gameId || homeInstance.mHomeOrAwayToggle != HomeOrAwayToggle.HOME)
        {
            homeInstance = new PlayerSubscriptionService(context, gameId, HomeOrAwayToggle.HOME);
        }
        return homeInstance;
    }

    /**
     * Mirror of getHomeInstance for the away side, with its own slot and the same replacement
     * rules.
     */
    public static synchronized PlayerSubscriptionService getAwayInstance(Context context, int gameId)
    {
        if (awayInstance == null || awayInstance.mGameId != gameId || awayInstance.mHomeOrAwayToggle != HomeOrAwayToggle.AWAY)
        {
            awayInstance = new PlayerSubscriptionService(context, gameId, HomeOrAwayToggle.AWAY);
        }
        return awayInstance;
    }

    /**
     * Returns the live list, not a copy, so callers see later in-place changes. The reference goes
     * stale once the database load assigns a new list to the field.
     */
    public List<PlayerSubscriptionItem> getPlayerSubscriptions()
    {
           return playerSubscriptionItems;
    }

    /**
     * Builds a new list of only the entries subscribed to the formation, sorted ascending by back
     * number. For example, subscribed players 10, 3 and 7 come back as 3, 7, 10; the live list is
     * not reordered.
     */
    public List<PlayerSubscriptionItem> getFormationPlayerSubscriptions()
    {
        return playerSubscriptionItems.stream()
                .filter(PlayerSubscriptionItem::isSubscribedToFormation)
                .sorted(Comparator.comparing(PlayerSubscriptionItem::getBackNumber))
                .collect(Collectors.toList());
    }

    /**
     * Looked up on every call through the per-game GamePropertiesService, so it follows whatever
     * that service holds for this game.
     */
    public GamePropertiesService getGamePropertiesService()
    {
        return GamePropertiesService.getInstance(mContext, mGameId);
    }

    /**
     * Optimistic update. It returns false for null or when no entry matches by remote id or change
     * reference. Otherwise the new values are written into the live entry, listeners are notified
     * before any network call, a PUT is sent, and true is returned. Success and failure arrive
     * later through the callbacks.
     */
    public boolean updateItem(final PlayerSubscriptionItem updateItem)
    {
        Boolean requestSent = false;
        if (updateItem == null)
        {
            return false;
        }

        // Matches only by ids. A value match would fail here, because the incoming item carries
        // the edited values rather than the stored ones.
        int referenceNumber = findIndexOfSubscriptionPlayerByIds(updateItem);
        final PlayerSubscriptionItem previousItem;
        final PlayerSubscriptionItem rollbackCopy;
        if (referenceNumber != -1)
        {
            previousItem = playerSubscriptionItems.get(referenceNumber);

            //copy previous item
            rollbackCopy = new PlayerSubscriptionItem();
            // Picks the rollback base. When the entry already holds an unconfirmed local edit that
            // has a rollback object, that older rollback is reused. For example, server value A
            // edited to B (rollback A) and then to C still rolls back to A, not B. Otherwise the
            // current entry, which reflects the last known server state, is copied.
            if (!previousItem.isFromRemote() && previousItem.getChangeRequest() != null && previousItem.getChangeRequest().getRollbackObject() != null)
            {
                rollbackCopy.copyValuesFrom((PlayerSubscriptionItem) previousItem.getChangeRequest().getRollbackObject());
                rollbackCopy.copyEnvelopeFrom(previousItem.getChangeRequest().getRollbackObject());
            }
            else
            {
                rollbackCopy.copyValuesFrom(previousItem);
                rollbackCopy.copyEnvelopeFrom(previousItem);
            }

            //copy new values
            previousItem.copyValuesFrom(updateItem);
            // The rollback copy is attached before the request exists, and setChangeRequest below
            // receives it again through the ChangeRequest. Clearing distributed and fromRemote
            // marks the entry as a local, unconfirmed value until the server answers.
            previousItem.setRequestRollbackObject(rollbackCopy);
            previousItem.setDistributed(false);
            previousItem.setFromRemote(false);

            //set to list
            playerSubscriptionItems.set(referenceNumber,previousItem);
            // Notification happens before the request, so the UI shows the edit immediately.
            notifyPlayerSubscriptionListeners();
        }
        else
        {
            return false;
        }

        // When a PUT is already pending, the new request reuses its change reference and its
        // original rollback object. Callbacks from either request can then find the same entry,
        // and a failure still restores the state from before the first edit.
        if (doesChangeRequestExist(previousItem))
        {
            ChangeRequest previousRequest = previousItem.getChangeRequest();
            if (isChangeRequestPendingAndPut(previousRequest) && !requestSent)
            {
                String changeReference = previousRequest.getChangeReference();
                ChangeRequest changeRequest = new ChangeRequest();
                changeRequest.setMethod(ChangeRequestMethod.PUT);
                changeRequest.updateState(ChangeRequestState.CREATED);
                changeRequest.updateChangeReference(changeReference);
                changeRequest.setRollbackObject(previousRequest.getRollbackObject());
                previousItem.setChangeRequest(changeRequest);

                // The request and its callbacks get a separate copy. Callbacks use it only to
                // locate the live entry by ids, so they act on whatever entry sits at that
                // position when they run.
                final PlayerSubscriptionItem requestItem = new PlayerSubscriptionItem();
                requestItem.copyValuesFrom(previousItem);
                requestItem.copyChangeReferenceFrom(previousItem, true);
                PlayerSubscriptionRestApiRepository playerSubscriptionRestApiRepository = new PlayerSubscriptionRestApiRepository(mContext, mGameId, mHomeOrAwayToggle);
                playerSubscriptionRestApiRepository.putItem(requestItem, new GameRestApiRequest.SimpleRequestCallBackListener()
                {
                    @Override
                    public void onRequestStatusChanged(final ChangeRequest changeRequest)
                    {
                        onAnyRequestStatusChanged(requestItem, changeRequest);
                    }

                    @Override
                    public void onRequestSucceeded(final MatchFormListItemEditable item)
                    {
                        onUpdateRequestSucceeded(requestItem, item);
                    }

                    @Override
                    public void onRequestFailed(final String errorMessage)
                    {
                        onUpdateRequestFailed(requestItem, errorMessage);
                    }
                });
                requestSent = true;
            }
        }

        // No pending PUT to chain onto: a fresh request in CREATED state, with no change reference
        // yet, carrying the rollback copy built above.
        if (!requestSent)
        {
            ChangeRequest changeRequest = new ChangeRequest();
            changeRequest.setMethod(ChangeRequestMethod.PUT);
            changeRequest.updateState(ChangeRequestState.CREATED);
            changeRequest.setRollbackObject(rollbackCopy);
            previousItem.setChangeRequest(changeRequest);

            // Same separate-copy arrangement as the chained request, so the live entry can keep
            // changing while the call is in flight.
            final PlayerSubscriptionItem requestItem = new PlayerSubscriptionItem();
            requestItem.copyValuesFrom(previousItem);
            requestItem.copyChangeReferenceFrom(previousItem);
            PlayerSubscriptionRestApiRepository playerSubscriptionRestApiRepository = new PlayerSubscriptionRestApiRepository(mContext, mGameId, mHomeOrAwayToggle);
            playerSubscriptionRestApiRepository.putItem(requestItem, new GameRestApiRequest.SimpleRequestCallBackListener()
            {
                @Override
                public void onRequestStatusChanged(final ChangeRequest changeRequest)
                {
                    onAnyRequestStatusChanged(requestItem, changeRequest);
                }

                @Override
                public void onRequestSucceeded(final MatchFormListItemEditable item)
                {
                    onUpdateRequestSucceeded(requestItem, item);
                }

                @Override
                public void onRequestFailed(final String errorMessage)
                {
                    onUpdateRequestFailed(requestItem, errorMessage);
                }
            });
            requestSent = true;
        }

        return true;
    }

    /**
     * Merges a status report into the entry's existing ChangeRequest field by field. Only non-null
     * method, state and change reference values overwrite, so a partial report keeps earlier
     * values. The method returns silently when the entry is gone or the report is null.
     */
    private void onAnyRequestStatusChanged(final PlayerSubscriptionItem item, final ChangeRequest changeRequest)
    {
        int referenceNumber = findIndexOfSubscriptionPlayerByIds(item);
        if (referenceNumber == -1)
        {
            return;
        }
        PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumber);
        ChangeRequest previousChangeRequest = previousItem.getChangeRequest();

        if (changeRequest == null){
            return;
        }

        // update existing
        if (changeRequest.getMethod() != null)
        {
            previousChangeRequest.setMethod(changeRequest.getMethod());
        }
        if (changeRequest.getState() != null)
        {
            previousChangeRequest.updateState(changeRequest.getState());
        }
        if (changeRequest.getChangeReference() != null)
        {
            // Once the server supplies a change reference, later lookups by change reference can
            // find this entry even before it has a remote id.
            previousChangeRequest.updateChangeReference(changeRequest.getChangeReference());
        }

        notifyPlayerSubscriptionListeners();
    }

    /**
     * Replaces the entry's values with the server's answer and marks it as from remote. The
     * ChangeRequest is left as it is; its state comes from the status callbacks.
     */
    private void onUpdateRequestSucceeded(final PlayerSubscriptionItem item, final MatchFormListItemEditable response)
    {
        int referenceNumber = findIndexOfSubscriptionPlayerByIds(item);
        if (referenceNumber == -1)
        {
            return;
        }
        PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumber);

        // take over the values returned by the server
        try
        {
            previousItem.copyValuesFrom((PlayerSubscriptionItem) response);
            previousItem.setFromRemote(true);
        }
        catch (Exception e)
        {
            previousItem.setMessage(e.getMessage());
        }
        playerSubscriptionItems.set(referenceNumber,previousItem);
        notifyPlayerSubscriptionListeners();
    }

    /**
     * Rolls back a failed update. The current, rejected values are saved as the rollforward
     * object, the rollback values and the rollback's fromRemote flag are restored, and the
     * rollback is cleared so a second failure report does not restore again. For example, 7 edited
     * to 9 and rejected: the entry shows 7 again and the rollforward holds 9.
     */
    private void onUpdateRequestFailed(final PlayerSubscriptionItem item, final String errorMessage)
    {
        int referenceNumber = findIndexOfSubscriptionPlayerByIds(item);
        if (referenceNumber == -1)
        {
            return;
        }
        PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumber);
        if (previousItem != null && previousItem.getChangeRequest() != null && previousItem.getChangeRequest().getRollbackObject() != null && previousItem.getChangeRequest().getRollbackObject() instanceof PlayerSubscriptionItem)
        {
            PlayerSubscriptionItem rollforwardCopy = new PlayerSubscriptionItem();
            rollforwardCopy.copyValuesFrom(previousItem);
            previousItem.getChangeRequest().setRollforwardObject(rollforwardCopy);

            PlayerSubscriptionItem rollbackObject = ((PlayerSubscriptionItem) previousItem.getChangeRequest().getRollbackObject());
            previousItem.copyValuesFrom(rollbackObject);
            previousItem.copyFromRemoteFrom(rollbackObject);
            previousItem.getChangeRequest().setRollbackObject(null);
        }
        // The error message is set even when there was no rollback object to restore.
        previousItem.setMessage(errorMessage);
        playerSubscriptionItems.set(referenceNumber,previousItem);
        notifyPlayerSubscriptionListeners();
    }

    /**
     * Loads the side's saved list asynchronously. When it arrives, pending PUT requests get their
     * API status fetched again, and the remote connection and the notification wait until every
     * such status query has answered.
     */
    private void connectWithProperRepository()
    {
        PlayerSubscriptionDatabaseRepository playerSubscriptionDatabaseRepository = new PlayerSubscriptionDatabaseRepository(mContext, mHomeOrAwayToggle, mGameId);
        playerSubscriptionDatabaseRepository.loadFromDatabase(new PlayerSubscriptionDatabaseRepository.LocalDatabaseListCallback()
        {
            @Override
            public void onDatabaseLoaded(List<PlayerSubscriptionItem> data)
            {
                // The loaded list replaces the field outright; anything added to the previous list
                // is discarded.
                playerSubscriptionItems = data;

                // Start api requests for all pending change messages
                List<CompletableFuture<Boolean>> asyncTasks = new ArrayList<>();
                for(PlayerSubscriptionItem item : playerSubscriptionItems){
                    // A detached snapshot of the entry and its change request is handed to the
                    // request and the callbacks, so those callbacks locate the live entry by ids
                    // rather than holding it.
                    final PlayerSubscriptionItem subscriptionItem = new PlayerSubscriptionItem();
                    subscriptionItem.copyValuesFrom(item);
                    subscriptionItem.copyEnvelopeFrom(item);
                    subscriptionItem.copyChangeRequestFrom(item);

                    findIndexOfSubscriptionPlayer(subscriptionItem);
                    final ChangeRequest changeRequest = subscriptionItem.getChangeRequest();
                    // Only a request that is pending and has a state, a change reference and a
                    // method can be checked with the server. Any other request is removed from the
                    // live entry, which then counts as having no local change.
                    if(changeRequest == null || changeRequest.getState() == null || !changeRequest.isStatePending() || changeRequest.getChangeReference() == null || changeRequest.getMethod() == null){
                        item.removeChangeRequest();
                        continue;
                    }
                    final ChangeRequestMethod changeMethod = changeRequest.getMethod();

                    // A future is created for every pending entry, but only PUT adds it to
                    // asyncTasks, so POST and DELETE entries never hold back the remote
                    // connection. Each of the three callbacks completes it, and a later complete
                    // on an already completed future has no effect.
                    final CompletableFuture<Boolean> asyncTask = new CompletableFuture<Boolean>();
                    switch (changeMethod){
                        case POST:
                            //not implemented yet
                            break;
                        case PUT:
                            asyncTasks.add(asyncTask);
                            PutTeamPlayerSubscription putTeamPlayerSubscription = new PutTeamPlayerSubscription(mContext, mGameId, subscriptionItem, mHomeOrAwayToggle);
                            putTeamPlayerSubscription.retrieveStatusOfApiRequest(new GameRestApiRequest.SimpleRequestCallBackListener() {
                                @Override
                                public void onRequestStatusChanged(ChangeRequest response) {
                                    onAnyRequestStatusChanged(subscriptionItem, response);
                                    asyncTask.complete(Boolean.TRUE);
                                }

                                @Override
                                public void onRequestSucceeded(MatchFormListItemEditable response) {
                                    onUpdateRequestSucceeded(subscriptionItem, response);
                                    asyncTask.complete(Boolean.TRUE);
                                }

                                @Override
                                public void onRequestFailed(String errorMessage) {
                                    onUpdateRequestFailed(subscriptionItem, errorMessage);
                                    asyncTask.complete(Boolean.TRUE);
                                }
                            });
                            break;
                        case DELETE:
                            //not implemented yet
                            break;
                    }
                }

                // allOf over an empty array is already complete, so with no pending PUTs the
                // remote connection starts at once on the current thread. Otherwise it runs on the
                // thread that completes the last status future.
                CompletableFuture.allOf(asyncTasks.toArray(new CompletableFuture[0])).thenRun(() -> {
                    connectWithProperRemoteServer();
                    notifyPlayerSubscriptionListeners();
                });
            }
        });
    }

    /**
     * Realtime updates are used only when the current local time is strictly inside the game's
     * window. For example, with a window of 19:00 to 21:00, 20:15 connects the realtime database,
     * while 21:00 itself or 21:30 takes the REST path.
     */
    private void connectWithProperRemoteServer()
    {
        final GameProperties gameProperties = getGamePropertiesService().getGameProperties();
        LocalDateTime startRealtimeUpdateLocateDateTime = gameProperties.getStartRealtimeUpdateLocateDateTime();
        LocalDateTime endRealtimeUpdateLocateDateTime = gameProperties.getEndRealtimeUpdateLocateDateTime();

        LocalDateTime now = LocalDateTime.now();
        if (now.isAfter(startRealtimeUpdateLocateDateTime) && now.isBefore(endRealtimeUpdateLocateDateTime))
        {
            connectRealtimeDatabase();
        }
        else
        {
            connectRestApi();
        }
    }

    /**
     * Shared per game through RealtimeDatabaseRepository.getInstance, so both sides use the same
     * repository and are told apart by the toggle.
     */
    private RealtimeDatabaseRepository getRealtimeDatabaseInstance()
    {
        return RealtimeDatabaseRepository.getInstance(mContext, mGameId);
    }

    /**
     * Registers this side's callbacks. A full load reconciles the whole list, and each add or
     * update reconciles one entry.
     */
    private void connectRealtimeDatabase()
    {
        getRealtimeDatabaseInstance().startPlayerSubscriptionListener(mHomeOrAwayToggle, new RealtimeDatabaseRepository.RealtimeDatabaseListItemCallback()
        {
            // Full reconciliation in three passes. First every local entry's fromRemote flag is
            // cleared. Then each valid remote item marks its first local match, tried in order by
            // change reference, by values and by remote id. Finally, local entries no remote item
            // matched and without a valid change request are dropped.
            @Override
            public void onRealtimeDatabaseFullLoad(List<MatchFormListItemEditable> listMatchFormListItemEditables)
            {
                //Set from remote to false on all items
                for (PlayerSubscriptionItem changeItem : playerSubscriptionItems)
                {
                    findIndexOfSubscriptionPlayer(changeItem);
                    changeItem.setFromRemote(false);
                }

                //Loop through all remote items
                for (MatchFormListItemEditable editable : listMatchFormListItemEditables)
                {
                    PlayerSubscriptionItem remoteItem = (PlayerSubscriptionItem) editable;
                    PlayerSubscriptionItem updateItem = new PlayerSubscriptionItem();
                    updateItem.copyValuesFrom(remoteItem);
                    updateItem.copyChangeReferenceFrom(remoteItem);

                    // skip invalid items
                    if (!updateItem.isValid())
                    {
                        continue;
                    }
                    int referenceNumberByChangeReference = !updateItem.isValid() ? -1 : findIndexOfSubscriptionPlayerByChangeReference(remoteItem);
                    // A change reference match means the server already holds the change this
                    // entry sent.
                    if (referenceNumberByChangeReference > -1)
                    {
                        PlayerSubscriptionItem changeItem = playerSubscriptionItems.get(referenceNumberByChangeReference);
                        //if there is no change request for a change
                        if (changeItem.getChangeRequest() == null || changeItem.getChangeRequest().getState() == null || !changeItem.getChangeRequest().isMethodChange())
                        {
                            changeItem.setFromRemote(true);
                        }
                        else
                        {
                            if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStatePending())
                            {
                                changeItem.setFromRemote(true);
                            }

                            // The request was reported as failed, yet the server carries its
                            // reference, so the failed request and its message are dropped.
                            if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateFailed())
                            {
                                changeItem.removeChangeRequest();
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }

                            if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateDone())
                            {
                                changeItem.setFromRemote(true);
                            }

                            // The outcome was unknown, but the server holds the change, so it is
                            // recorded as SUCCEEDED.
                            if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateUnknown())
                            {
                                changeItem.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }
                        }

                        //set to list
                        playerSubscriptionItems.set(referenceNumberByChangeReference, changeItem);
                        // continue makes the first match win, so the value and remote id lookups
                        // are not tried for this remote item.
                        continue;
                    }

                    // A value match finds a local entry with identical values, for example one
                    // created locally before it had any id or reference.
                    int referenceNumberBySubscriptionValues = !updateItem.isValid() ? -1 : findIndexOfSubscriptionPlayerByValues(updateItem);
                    if(referenceNumberBySubscriptionValues > -1)
                    {
                        PlayerSubscriptionItem changeItem = playerSubscriptionItems.get(referenceNumberBySubscriptionValues);
                        //if there is no change request for a change
                        if (changeItem.getChangeRequest() == null || changeItem.getChangeRequest().getState() == null || !changeItem.getChangeRequest().isMethodChange())
                        {
                            changeItem.setFromRemote(true);
                            continue;
                        }

                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStatePending())
                        {
                            changeItem.setFromRemote(true);
                        }



                        // A failed change whose values are on the server anyway is treated as
                        // applied: the request and message are cleared.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateFailed())
                        {
                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodChange())
                            {
                                changeItem.removeChangeRequest();
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }

                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodDelete())
                            {
                                changeItem.setFromRemote(true);
                            }
                        }

                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateDone())
                        {
                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodChange())
                            {
                                changeItem.setFromRemote(true);
                            }

                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodDelete())
                            {
                                //noop
                            }
                        }

                        // An unknown outcome whose values are on the server: a change is recorded
                        // as SUCCEEDED, and a delete as FAILED because the item still exists.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateUnknown())
                        {
                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodChange())
                            {
                                changeItem.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }

                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodDelete())
                            {
                                changeItem.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                changeItem.setFromRemote(true);
                            }
                        }

                        // No set call is needed here, because changeItem is the object stored in
                        // the list and was changed in place.
                        continue;
                    }

                    // A remote id match means the server has this record, but neither the change
                    // reference nor the values match, so the local change is not reflected there.
                    int referenceNumberByRemoteId = !updateItem.isValid() ? -1 : findIndexOfSubscriptionPlayerByRemotedId(updateItem);
                    if(referenceNumberByRemoteId > -1)
                    {
                        PlayerSubscriptionItem changeItem = playerSubscriptionItems.get(referenceNumberByRemoteId);
                        //if there is no change request for a change
                        if (changeItem.getChangeRequest() == null || changeItem.getChangeRequest().getState() == null || !changeItem.getChangeRequest().isMethodChange())
                        {
                            changeItem.setFromRemote(true);
                            continue;
                        }

                        // While the request is pending, the fresh server copy becomes the rollback
                        // object, so a later failure restores the latest server state rather than
                        // an older one.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStatePending())
                        {
                            changeItem.getChangeRequest().setRollbackObject(updateItem);
                            changeItem.getChangeRequest().getRollbackObject().setFromRemote(true);
                        }



                        // The request failed and the server holds different values, so the server
                        // values and reference replace the local ones and the message is cleared.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateFailed())
                        {
                            if (changeItem.getChangeRequest().isMethodChange())
                            {
                                changeItem.copyValuesFrom(updateItem);
                                changeItem.copyChangeReferenceFrom(updateItem);
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }

                            if (changeItem.getChangeRequest().isMethodDelete())
                            {
                                changeItem.copyValuesFrom(updateItem);
                                changeItem.copyChangeReferenceFrom(updateItem);
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }
                        }

                        // A completed change whose values differ from the local entry: the server
                        // version is taken and the request is discarded.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateDone())
                        {
                            if (changeItem.getChangeRequest().isMethodChange())
                            {
                                changeItem.copyValuesFrom(updateItem);
                                changeItem.copyChangeReferenceFrom(updateItem);
                                changeItem.setFromRemote(true);
                                changeItem.removeChangeRequest();
                            }

                            if (changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isMethodDelete())
                            {
                                changeItem.getChangeRequest().setRollbackObject(updateItem);
                                changeItem.getChangeRequest().getRollbackObject().setFromRemote(true);
                            }
                        }

                        // An unknown outcome where the server lacks the local values. A change is
                        // treated as lost: the local values go to the rollforward object, the
                        // server values are shown, and the state becomes FAILED. A pending delete
                        // is dropped because the item still exists.
                        if(changeItem.getChangeRequest() != null && changeItem.getChangeRequest().isStateUnknown())
                        {
                            if (changeItem.getChangeRequest().isMethodChange())
                            {
                                PlayerSubscriptionItem rollforwardCopy = new PlayerSubscriptionItem();
                                rollforwardCopy.copyValuesFrom(changeItem);
                                rollforwardCopy.copyEnvelopeFrom(changeItem);
                                changeItem.getChangeRequest().setRollforwardObject(rollforwardCopy);
                                changeItem.copyValuesFrom(updateItem);
                                changeItem.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                changeItem.setFromRemote(true);
                            }

                            if (changeItem.getChangeRequest().isMethodDelete())
                            {
                                changeItem.removeChangeRequest();
                                changeItem.setMessage(null);
                                changeItem.setFromRemote(true);
                            }
                        }

                        playerSubscriptionItems.set(referenceNumberByRemoteId, changeItem);
                    }

                }

                //remove local copies from list
                Iterator<PlayerSubscriptionItem> iterator = playerSubscriptionItems.iterator();
                // Iterator.remove is used because removing from the list inside a for-each would
                // throw ConcurrentModificationException. An entry is kept when the server matched
                // it or when it still has a valid change request to wait for.
                while (iterator.hasNext()) {
                    PlayerSubscriptionItem changeItem = iterator.next();
                    if (!changeItem.isFromRemote() && (changeItem.getChangeRequest() == null || !changeItem.isValidChangeRequest()))
                    {
                        iterator.remove();
                    }
                }
                // A single notification covers the whole reconciliation instead of one per remote
                // item.
                notifyPlayerSubscriptionListeners();
            }

            // Handles one remote item. A detached copy marked from remote is built, then lookups
            // by remote id and by change reference select one of four cases: a new item,
            // confirmation of a locally created item, an update of a known item, or both ids
            // matching.
            @Override
            public void onRealtimeDatabaseUpdate(MatchFormListItemEditable editable)
            {
                PlayerSubscriptionItem remoteItem = new PlayerSubscriptionItem();
                final PlayerSubscriptionItem editableItem = (PlayerSubscriptionItem) editable;
                remoteItem.copyValuesFrom(editableItem);
                remoteItem.copyChangeReferenceFrom(editable);
                remoteItem.setFromRemote(true);

                if (!remoteItem.isValid())
                {
                    return;
                }

                int referenceNumber = findIndexOfSubscriptionPlayerByRemotedId(remoteItem);
                int referenceNumberWithChangeReference = !remoteItem.isValid() ? -1 : findIndexOfSubscriptionPlayerByChangeReference(editableItem);

                // update from remote, but no changes in user or app
                if (referenceNumber == - 1 && referenceNumberWithChangeReference == -1)
                {
                    // Neither id is known locally, so this is a server item the app has not seen,
                    // and it is appended.
                    playerSubscriptionItems.add(remoteItem);
                }

                // Only the change reference matches: the server confirms an item this app sent.
                // Its envelope, presumably including the new remote id, is adopted, and the entry
                // is marked distributed.
                if (referenceNumber == -1 && referenceNumberWithChangeReference > - 1)
                {
                    PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumberWithChangeReference);
                    previousItem.copyValuesFrom(remoteItem);
                    previousItem.copyEnvelopeFrom(remoteItem);
                    previousItem.setDistributed(true);
                    playerSubscriptionItems.set(referenceNumberWithChangeReference,previousItem);
                }

                // Only the remote id matches: the server changed a known item, which may conflict
                // with a local request whose reference the server has not echoed.
                if (referenceNumber > - 1 && referenceNumberWithChangeReference == -1)
                {
                    PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumber);

                    // update new remote object (to check for possible errors when detecting changes)
                    if (previousItem.isRequestStatePending())
                    {
                        previousItem.getChangeRequest().setRollbackObject(remoteItem);
                        playerSubscriptionItems.set(referenceNumber,previousItem);
                    }

                    // evaluate result, change or reset
                    if (previousItem.isRequestStateUnknown())
                    {
                        if (previousItem.isRequestMethodChange())
                        {
                            if (previousItem.equalValues(remoteItem))
                            {
                                previousItem.copyValuesFrom(remoteItem);
                                previousItem.copyFromRemoteFrom(remoteItem);
                                previousItem.setMessage(null);
                                previousItem.getChangeRequest().updateState(ChangeRequestState.SUCCEEDED);
                                previousItem.setDistributed(true);
                            }
                            else
                            {
                                // The server values differ, so the local values are saved as the
                                // rollforward object, the server values are shown, and a message
                                // asks the user to check the change. The state stays unknown.
                                PlayerSubscriptionItem rollforwardCopy = new PlayerSubscriptionItem();
                                rollforwardCopy.copyValuesFrom(previousItem);
                                rollforwardCopy.copyEnvelopeFrom(previousItem);
                                previousItem.getChangeRequest().setRollforwardObject(rollforwardCopy);

                                previousItem.copyValuesFrom(remoteItem);
                                previousItem.copyFromRemoteFrom(remoteItem);
                                previousItem.setMessage("Je wijziging is mogelijk niet doorgekomen.");
                            }
                        }

                        // For a delete with an unknown outcome, identical remote values mean the
                        // item survived, so the delete is marked FAILED with a message. Different
                        // values mean the item was changed remotely, and the delete request is
                        // dropped.
                        if (previousItem.isRequestMethodDelete())
                        {
                            if (previousItem.equalValues(remoteItem))
                            {
                                previousItem.getChangeRequest().updateState(ChangeRequestState.FAILED);
                                previousItem.setMessage("Verwijderen is niet gelukt.");
                            }
                            else
                            {
                                previousItem.copyValuesFrom(remoteItem);
                                previousItem.removeChangeRequest();
                                previousItem.setMessage(null);
                            }
                        }
                        playerSubscriptionItems.set(referenceNumber,previousItem);
                    }

                    // Runs after the branches above, so an entry just moved from unknown to
                    // SUCCEEDED or FAILED also gets the server values copied again here. Entries
                    // with no request simply take the server values.
                    if (!previousItem.isRequestStatePending() && !previousItem.isRequestStateUnknown())
                    {
                        previousItem.copyValuesFrom(remoteItem);
                        previousItem.copyFromRemoteFrom(remoteItem);
                        playerSubscriptionItems.set(referenceNumber,previousItem);
                    }

                }

                // Both lookups match: the server values are copied into the remote id match and
                // marked distributed.
                if (referenceNumber > - 1 && referenceNumberWithChangeReference > -1)
                {
                    PlayerSubscriptionItem previousItem = playerSubscriptionItems.get(referenceNumber);
                    previousItem.copyValuesFrom(remoteItem);
                    previousItem.copyFromRemoteFrom(remoteItem);
                    previousItem.setDistributed(true);
                    playerSubscriptionItems.set(referenceNumber,previousItem);
                }

                notifyPlayerSubscriptionListeners();
            }

            // Adds go through the same reconciliation as updates, which appends the item when
            // neither id is known locally.
            @Override
            public void onRealtimeDatabaseAdd(MatchFormListItemEditable editable)
            {
                onRealtimeDatabaseUpdate(editable);
            }

            @Override
            public void onRealtimeDatabaseDelete(MatchFormListItemEditable editable){
                //no actions required
            }
        });
    }

    /**
     * No REST fetch happens here, so listeners are only told to redraw from the list loaded from
     * the database.
     */
    private void connectRestApi()
    {
        //not implemented
        notifyPlayerSubscriptionListeners();
    }

    /**
     * Adding the first listener starts the database load and remote connection. Every caller then
     * gets one immediate callback on its own thread with the current list. The same listener added
     * twice is stored twice and is notified twice.
     */
    public void addPlayerSubscriptionUpdatedListener(OnPlayerSubscriptionUpdatedListener onPlayerSubscriptionUpdatedListener)
    {
        onPlayerSubscriptionUpdatedListenerList.add(onPlayerSubscriptionUpdatedListener);
        if (onPlayerSubscriptionUpdatedListenerList.size() == 1)
        {
            connectWithProperRepository();
        }
        onPlayerSubscriptionUpdatedListener.onPlayerSubscriptionUpdated(mHomeOrAwayToggle);
    }

    /**
     * The empty check runs after every remove, so removing an unregistered listener while none
     * remain also saves the list and stops the realtime listener again.
     */
    public void deletePlayerSubscriptionUpdatedListener(OnPlayerSubscriptionUpdatedListener onPlayerSubscriptionUpdatedListener)
    {
        onPlayerSubscriptionUpdatedListenerList.remove(onPlayerSubscriptionUpdatedListener);
        if (onPlayerSubscriptionUpdatedListenerList.size() == 0)
        {
            PlayerSubscriptionDatabaseRepository playerSubscriptionDatabaseRepository = new PlayerSubscriptionDatabaseRepository(mContext, mHomeOrAwayToggle, mGameId);
            playerSubscriptionDatabaseRepository.saveInDatabase(playerSubscriptionItems);
            RealtimeDatabaseRepository realtimeDatabaseRepository = getRealtimeDatabaseInstance();
            realtimeDatabaseRepository.stopPlayerSubscriptionListener(mHomeOrAwayToggle);
        }
    }

    /**
     * Posted to the main looper even when already on the main thread, so listeners run after the
     * current call returns and see the list as it is at that moment.
     */
    private void notifyPlayerSubscriptionListeners()
    {
        // run on ui thread
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                for (OnPlayerSubscriptionUpdatedListener onPlayerSubscriptionUpdatedListener : onPlayerSubscriptionUpdatedListenerList)
                {
                    onPlayerSubscriptionUpdatedListener.onPlayerSubscriptionUpdated(mHomeOrAwayToggle);
                }
            }
        });
    }

    /**
     * Receives the side so that a single listener registered on both services can tell which list
     * changed.
     */
    public interface OnPlayerSubscriptionUpdatedListener
    {
        public void onPlayerSubscriptionUpdated(HomeOrAwayToggle homeOrAwayToggle);
    }

    /**
     * Broadest lookup, in the order remote id, change reference, then values. Returns the index of
     * the first entry found, or -1 for null or no match.
     */
    private int findIndexOfSubscriptionPlayer(PlayerSubscriptionItem item)
    {
        if (item == null) {
            return -1;
        }
        int reference;

        // find remote id
        reference = findIndexOfSubscriptionPlayerByRemotedId(item);
        if (reference > -1)
        {
            return reference;
        }

        // find by change reference
        reference = findIndexOfSubscriptionPlayerByChangeReference(item);
        if (reference > -1)
        {
            return reference;
        }

        // find by values
        reference = findIndexOfSubscriptionPlayerByValues(item);
        if (reference > -1){
            return reference;
        }

        return -1;
    }

    /**
     * Lookup by ids only, with no value fallback. It is used where the item's values may just have
     * been edited or may come from the server, so values cannot identify the entry.
     */
    private int findIndexOfSubscriptionPlayerByIds(PlayerSubscriptionItem item)
    {
        if (item == null) {
            return -1;
        }
        int reference;

        // find remote id
        reference = findIndexOfSubscriptionPlayerByRemotedId(item);
        if (reference > -1)
        {
            return reference;
        }

        // find by change reference
        reference = findIndexOfSubscriptionPlayerByChangeReference(item);
        if (reference > -1)
        {
            return reference;
        }

        return -1;
    }

    /**
     * A null id or the id "0" never matches, so such items count as having no remote id. The first
     * entry with an equal id wins.
     */
    private int findIndexOfSubscriptionPlayerByRemotedId(PlayerSubscriptionItem item){
        if (item == null) {
            return -1;
        }
        for (PlayerSubscriptionItem changeItem : playerSubscriptionItems)
        {
            if (item.getId() != null && !"0".equals(item.getId()) && item.getId().equals(changeItem.getId()))
            {
                return playerSubscriptionItems.indexOf(changeItem);
            }
        }
        return -1;
    }

    /**
     * Both references must be non-null, and the searched one must not be "0" or empty, so entries
     * without a real reference never match each other.
     */
    private int findIndexOfSubscriptionPlayerByChangeReference(PlayerSubscriptionItem item){
        int reference = -1;
        if (item == null) {
            return reference;
        }
        for (PlayerSubscriptionItem changeItem : playerSubscriptionItems)
        {
            if (item.getRequestChangeReference() != null && changeItem.getRequestChangeReference() != null && !"0".equals(item.getRequestChangeReference()) && !"".equals(item.getRequestChangeReference()) && item.getRequestChangeReference().equals(changeItem.getRequestChangeReference()))
            {
                return playerSubscriptionItems.indexOf(changeItem);
            }
        }
        return reference;
    }

    /**
     * The first entry for which equalValues returns true wins, so several entries with the same
     * values resolve to the earliest one.
     */
    private int findIndexOfSubscriptionPlayerByValues(PlayerSubscriptionItem item){
        int reference = -1;
        if (item == null) {
            return -1;
        }
        for (PlayerSubscriptionItem changeItem : playerSubscriptionItems)
        {
            if (item.equalValues(changeItem))
            {
                return playerSubscriptionItems.indexOf(changeItem);
            }
        }
        return reference;
    }

    /**
     * Having a request with a null state counts as having no request.
     */
    private Boolean doesChangeRequestExist(PlayerSubscriptionItem previousItem)
    {
        return previousItem != null && previousItem.getChangeRequest() != null && previousItem.getChangeRequest().getState() != null;
    }

    /**
     * A null request counts as not pending rather than failing.
     */
    private Boolean isChangeRequestPending(final ChangeRequest previousRequest)
    {
        return previousRequest != null && previousRequest.isStatePending();
    }

    private Boolean isChangeRequestPendingAndPost(final ChangeRequest previousRequest)
    {
        return isChangeRequestPending(previousRequest) && previousRequest.getMethod() == ChangeRequestMethod.POST;
    }

    /**
     * updateItem chains a new edit onto an existing request only when this returns true.
     */
    private Boolean isChangeRequestPendingAndPut(final ChangeRequest previousRequest)
    {
        return isChangeRequestPending(previousRequest) && previousRequest.getMethod() == ChangeRequestMethod.PUT;
    }

    private Boolean isChangeRequestPendingAndDelete(final ChangeRequest previousRequest)
    {
        return isChangeRequestPending(previousRequest) && previousRequest.getMethod() == ChangeRequestMethod.DELETE;
    }

    /**
     * Delivers through the main-looper Handler, so the runnable executes later on the main thread
     * and never inline.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
