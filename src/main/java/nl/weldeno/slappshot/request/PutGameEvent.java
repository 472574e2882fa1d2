/*
 * Updates an existing game event on the server with a PUT through the shared WorkManager flow in
 * GameRestApiRequest. The event must already have a remote id, which goes into the URI; the body
 * is the event mapped by GameEventMapper and serialised with Gson. When a job succeeds, its JSON
 * is parsed and mapped back to a GameEvent for the listener. The same handlers serve both the live
 * observer set up on enqueue and the one-shot status check. Each entry point stores the listener
 * in requestCallback, and every handler reads it.
 */
package nl.weldeno.slappshot.request;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.mapper.GameEventMapper;
import nl.weldeno.slappshot.model.api.nefub.v2.GameEventRequestV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GameEventResponseV2;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;

public class PutGameEvent extends GameRestApiRequest {

    /**
     * Kept alongside the base class context; the WorkManager lookup in this class reads this one.
     */
    Context aContext;
    /**
     * The event to update; its id must be set before enqueueing, and retrieveChangeReference may
     * attach a new ChangeRequest to it.
     */
    GameEvent aGameEvent;
    /**
     * Unlike the post and delete requests, the listener field here is named requestCallback. It
     * stays null until an entry point runs.
     */
    SimpleRequestCallBackListener requestCallback;

    public PutGameEvent(Context aContext, int aGameId, GameEvent aGameEvent) {
        super(aContext, aGameId);
        this.aContext = aContext;
        this.aGameEvent = aGameEvent;
    }

    /**
     * Without a remote id (null or empty) nothing is enqueued, and the callback gets a FAILED
     * state followed by the message.
     */
    public void createAndEnqueueApiRequest(SimpleRequestCallBackListener requestCallback){
        this.requestCallback = requestCallback;

        if(isRemoteIdAvailable()) {
            createAndEnqueueApiRequest();
        }else{
            // This branch creates no change reference on the event, and the reported ChangeRequest
            // carries none.
            ChangeRequest aChangeRequest = new ChangeRequest();
            aChangeRequest.updateState(ChangeRequestState.FAILED);
            this.requestCallback.onRequestStatusChanged(aChangeRequest);
            this.requestCallback.onRequestFailed("Unable to do this change");
        }
    }
    /**
     * A one-shot check: it blocks on WorkManager's answer for the tag and reads only the first
     * WorkInfo. An empty list or any exception ends in handleUnknown, as does a reference created
     * on this call, because no job carries it.
     */
    public void retrieveStatusOfApiRequest(GameRestApiRequest.SimpleRequestCallBackListener requestCallback){
        this.requestCallback = requestCallback;
        String aChangeReference = retrieveChangeReference();

        WorkManager workManager = WorkManager.getInstance(aContext);
        List<WorkInfo> workInfos;

        try {
            ListenableFuture<List<WorkInfo>> statuses = workManager.getWorkInfosByTag(aChangeReference);
            workInfos = statuses.get();
            WorkInfo workInfo = workInfos.get(0);
            // ENQUEUED and RUNNING report as pending. FAILED and BLOCKED report the worker's
            // message as a definite failure without consulting errorReason. CANCELLED falls to the
            // default.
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

    }

    @Override
    public String getChangeType() {
        return "GameEvent";
    }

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
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateChangeReference(aChangeReference);
        // Marks the reported pending change as a PUT.
        aChangeRequest.setMethod(ChangeRequestMethod.PUT);
        aChangeRequest.updateState(ChangeRequestState.ENQUEUED);
        requestCallback.onRequestStatusChanged(aChangeRequest);
    }


    @Override
    public void handleResponse(String aJSONResponse){
        // The listener gets onRequestSucceeded with the mapped event before the SUCCEEDED state.
        // In the catch branch, the failure message likewise comes before FAILED.
        Gson aGson = new Gson();
        ChangeRequest aChangeRequest = new ChangeRequest();
        try{
            //Could return exception from here
            GameEventResponseV2 aGameEventResponseV2 = aGson.fromJson(aJSONResponse, GameEventResponseV2.class);
            GameEventMapper aGameEventMapper = new GameEventMapper();
            GameEvent aUpdatedGameEvent = aGameEventMapper.internalizeResponse(aGameEventResponseV2);
            aChangeRequest.updateState(ChangeRequestState.SUCCEEDED);
            requestCallback.onRequestSucceeded(aUpdatedGameEvent);
            requestCallback.onRequestStatusChanged(aChangeRequest);

        } catch (Exception e) {
            // Reached on any exception from Gson or the mapper; the server's text is replaced by a
            // fixed message.
            aChangeRequest.updateState(ChangeRequestState.FAILED);
            requestCallback.onRequestFailed("Something went wrong while changing the value");
            requestCallback.onRequestStatusChanged(aChangeRequest);
        }
    }

    @Override
    public void handle400Error(String aErrorMessage){
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.FAILED);
        requestCallback.onRequestStatusChanged(aChangeRequest);
        // The message comes from the worker's output data and is null if the worker wrote none.
        requestCallback.onRequestFailed(aErrorMessage);
    }

    @Override
    public void handleUnknown(){
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.UNKNOWN);
        requestCallback.onRequestStatusChanged(aChangeRequest);
        // The same fixed text is used for a timeout, a lost connection, a missing job or an
        // exception in the status lookup.
        requestCallback.onRequestFailed("Due to network problems we are not sure if your change is confirmed. Please try again.");
    }

    /**
     * Returns the stored reference, or creates a UUID and stores it on the event when none is set,
     * so enqueue and later lookups share one key.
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
        String remoteId = retrieveRemoteId();
        // Through createAndEnqueueApiRequest(callback) this is only reached with a non-empty id.
        return Constants.getNefubAPIv2GameEventId(aGameId, remoteId, "");
    }

    @Override
    String getBodyPayload() {
        // Built when the work is enqueued, so later edits to the event are not sent by that job.
        return mapSlappshotObjectToApiRequestObjectToJsonString(aGameEvent);
    }


    @Override
    ChangeActionType getAction() {
        // UPDATE becomes Volley's PUT in the base getMethod.
        return ChangeActionType.UPDATE;
    }

    /**
     * GameEventMapper externalizes the event to the API request model, and Gson serialises that
     * object to the JSON body sent with the PUT.
     */
    public String mapSlappshotObjectToApiRequestObjectToJsonString(GameEvent gameEvent){
        GameEventMapper aGameEventMapper = new GameEventMapper();
        GameEventRequestV2 aGameEventRequestV2 = aGameEventMapper.externalizeRequest(gameEvent);
        Gson aGson = new Gson();
        return aGson.toJson(aGameEventRequestV2);
    }

}
