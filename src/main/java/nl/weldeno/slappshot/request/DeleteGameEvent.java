/*
 * Deletes one game event on the server through a background WorkManager job and reports progress
 * to a listener the caller supplies. createAndEnqueueApiRequest(callback) stores the listener and,
 * if the event has a remote id, hands off to the shared enqueue logic in GameRestApiRequest, which
 * calls back into getUri, getBodyPayload and getAction to build a DELETE with no body. The change
 * reference kept on the event's ChangeRequest ties the enqueued job to later lookups:
 * retrieveStatusOfApiRequest finds the job by that tag and routes its state to the same handlers.
 * Every handler writes to the stored listener, so one of the two entry points must run first.
 */
package nl.weldeno.slappshot.request;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.UUID;

import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;

public class DeleteGameEvent extends GameRestApiRequest {

    /**
     * Its own copy of the context, set to the same object the base class receives; the WorkManager
     * lookup in this class reads this one.
     */
    Context aContext;
    /**
     * Set by both public entry points and read by every handle method; it stays null until one of
     * them runs.
     */
    GameRestApiRequest.SimpleRequestCallBackListener simpleRequestCallBack;
    /**
     * The event to delete: its id is the remote id, and its ChangeRequest carries the change
     * reference, which retrieveChangeReference may replace.
     */
    GameEvent aGameEvent;

    public DeleteGameEvent(Context aContext, int aGameId, GameEvent aGameEvent) {
        super(aContext, aGameId);
        this.aContext = aContext;
        this.aGameEvent = aGameEvent;
    }

    /**
     * A null or empty remote id skips the network and reports success at once with no item.
     */
    public void createAndEnqueueApiRequest(GameRestApiRequest.SimpleRequestCallBackListener requestCallback){
        this.simpleRequestCallBack = requestCallback;
        if(isRemoteIdAvailable()) {
            createAndEnqueueApiRequest();
        }else{
            simpleRequestCallBack.onRequestSucceeded(null);
        }
    }
    /**
     * Looks up the job tagged with this event's change reference and reports its state once,
     * without observing later changes. getWorkInfosByTag(...).get() blocks the calling thread
     * until WorkManager answers. Only the first WorkInfo is read, and an empty list throws on
     * get(0), which like any other exception ends in handleUnknown. If the event had no reference,
     * a fresh one is created that no job carries, so this also reports UNKNOWN. Returns the same
     * event object, which may now hold that new ChangeRequest.
     */
    public GameEvent retrieveStatusOfApiRequest(GameRestApiRequest.SimpleRequestCallBackListener requestCallback){
        this.simpleRequestCallBack = requestCallback;
        String aChangeReference = retrieveChangeReference();

        WorkManager workManager = WorkManager.getInstance(aContext);
        List<WorkInfo> workInfos;

        try {
            ListenableFuture<List<WorkInfo>> statuses = workManager.getWorkInfosByTag(aChangeReference);
            workInfos = statuses.get();
            WorkInfo workInfo = workInfos.get(0);
            // ENQUEUED and RUNNING both report ENQUEUED. FAILED and BLOCKED both go straight to
            // handle400Error with the worker's message. The one state left, CANCELLED, reaches the
            // default and becomes UNKNOWN.
            switch (workInfo.getState()) {
                case SUCCEEDED: {
                    String jsonResponse = workInfo.getOutputData().getString("responseJsonString");

                    handleResponse(jsonResponse);
                    break;
                }
                case FAILED:
                case BLOCKED: {
                    Data outputData = workInfo.getOutputData();

                    String errorReason = outputData.getString("errorReason");
                    handle400Error(outputData.getString("errorMessage"));
                    break;
                } case ENQUEUED:
                case RUNNING:
                    handleEnqueued(aChangeReference);
                    break;
                default:
                    handleUnknown();
                    break;
            }

        } catch (Exception e) {
            handleUnknown();
        }
        return aGameEvent;
    }
    @Override
    public String getChangeType() {
        return "GameEvent";
    }

    /**
     * True only for a non-null, non-empty id. For example, a null id or "" gives false, and
     * createAndEnqueueApiRequest(callback) then skips the network.
     */
    @Override
    Boolean isRemoteIdAvailable() {
        if(aGameEvent.getId()==null) {
            return false;
        } else if ("".equals(aGameEvent.getId())){
            return false;
        }else{
            return true;
        }
    }

    @Override
    String retrieveRemoteId() {
        return (aGameEvent.getId());
    }

    @Override
    public void handleEnqueued(String aChangeReference){
        // Only this handler sets the reference and method on the reported ChangeRequest; the other
        // handlers report a bare state.
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateChangeReference(aChangeReference);
        aChangeRequest.setMethod(ChangeRequestMethod.DELETE);
        aChangeRequest.updateState(ChangeRequestState.ENQUEUED);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
    }

    @Override
    public void handleResponse(String aJSONResponse){
        //This marks it as succeeded.
        ChangeRequest aChangeRequest = new ChangeRequest();
        // The listener sees the SUCCEEDED state before onRequestSucceeded. The response text is
        // not read, and null stands for no returned item.
        aChangeRequest.updateState(ChangeRequestState.SUCCEEDED);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
        simpleRequestCallBack.onRequestSucceeded(null);
    }

    @Override
    public void handle400Error(String aErrorMessage){
        // State first, then the worker's message, which is null if the worker wrote none under
        // that key.
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.FAILED);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
        simpleRequestCallBack.onRequestFailed(aErrorMessage);
    }

    @Override
    public void handleUnknown(){
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.UNKNOWN);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
        simpleRequestCallBack.onRequestFailed("Due to network problems we are not sure if your change is confirmed. Please try again.");
    }

    /**
     * Reuses the reference already on the event and creates one only when the ChangeRequest or its
     * reference is null or empty. The new ChangeRequest is stored on the event, so later calls
     * return the same UUID and the enqueue and the status lookup agree on the tag.
     */
    @Override
    String retrieveChangeReference() {
        if(aGameEvent.getChangeRequest() == null || aGameEvent.getChangeRequest().getChangeReference() == null
            || "".equals(aGameEvent.getChangeRequest().getChangeReference())){
            String newChangeReference = UUID.randomUUID().toString();
            ChangeRequest newChangeRequest = new ChangeRequest();
            newChangeRequest.updateChangeReference(newChangeReference);
            aGameEvent.setChangeRequest(newChangeRequest);
        }
        return aGameEvent.getChangeRequest().getChangeReference();
    }

    @Override
    String getUri() {
        // Built from the game id and the event's remote id. Through
        // createAndEnqueueApiRequest(callback) this is reached only with a non-empty id.
        String remoteId = retrieveRemoteId();
        return Constants.getNefubAPIv2GameEventId(aGameId, remoteId, "");
    }

    @Override
    String getBodyPayload() {
        // A delete sends no request body; this null goes to the worker as the requestBody value.
        return null ;
    }

    @Override
    ChangeActionType getAction() {
        return ChangeActionType.DELETE;
    }

}
