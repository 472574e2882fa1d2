/*
 * Creates a game event on the server by posting its mapped JSON through the shared WorkManager
 * flow in GameRestApiRequest. GameEventMapper converts the event to a GameEventRequestV2, and Gson
 * serialises it as the body. The URI is the game-level event endpoint, so no remote id is needed.
 * When the job succeeds, the response JSON is parsed into GameEventResponseV2 and mapped back to a
 * GameEvent that is handed to the listener. Both entry points store the listener first, and the
 * change reference on the event links an enqueued job to later status checks.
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

public class PostGameEvent extends GameRestApiRequest {

    /**
     * The context is kept here as well as in the base class; the WorkManager lookup in this class
     * uses this one.
     */
    Context aContext;
    /**
     * Set by both entry points and used by every handler; null until one of them runs.
     */
    GameRestApiRequest.SimpleRequestCallBackListener simpleRequestCallBack;
    /**
     * The event to create; retrieveChangeReference may attach a new ChangeRequest to it.
     */
    GameEvent aGameEvent;

    public PostGameEvent(Context aContext, int aGameId, GameEvent aGameEvent) {
        super(aContext, aGameId);
        this.aContext = aContext;
        this.aGameEvent = aGameEvent;

    }

    /**
     * Unlike the delete and put requests, this enqueues without checking for a remote id, because
     * the post goes to the game endpoint.
     */
    public void createAndEnqueueApiRequest(GameRestApiRequest.SimpleRequestCallBackListener requestCallback){
        this.simpleRequestCallBack = requestCallback;
        createAndEnqueueApiRequest();

    }

    /**
     * Reports the job's current state once, from a blocking query by change reference, and returns
     * nothing. An empty result or any thrown exception ends in handleUnknown. A freshly created
     * reference matches no job, so that case reports UNKNOWN too.
     */
    public void retrieveStatusOfApiRequest(GameRestApiRequest.SimpleRequestCallBackListener requestCallback){
        this.simpleRequestCallBack = requestCallback;
        String aChangeReference = retrieveChangeReference();

        WorkManager workManager = WorkManager.getInstance(aContext);
        List<WorkInfo> workInfos;

        try {
            ListenableFuture<List<WorkInfo>> statuses = workManager.getWorkInfosByTag(aChangeReference);
            workInfos = statuses.get();
            WorkInfo workInfo = workInfos.get(0);
            // CANCELLED is the one state left for the default branch. FAILED and BLOCKED skip
            // handleError and always report the worker's message as a definite failure.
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
        // Marks the reported pending change as a POST.
        aChangeRequest.setMethod(ChangeRequestMethod.POST);
        aChangeRequest.updateState(ChangeRequestState.ENQUEUED);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
    }


    @Override
    public void handleResponse(String aJSONResponse){
        // On success the listener gets onRequestSucceeded with the mapped event before the
        // SUCCEEDED state, the reverse of the order in handle400Error.
        Gson aGson = new Gson();
        ChangeRequest aChangeRequest = new ChangeRequest();
        try{
            //Could return exception from here
            GameEventResponseV2 aGameEventResponseV2 = aGson.fromJson(aJSONResponse, GameEventResponseV2.class);
            GameEventMapper aGameEventMapper = new GameEventMapper();
            GameEvent aUpdatedGameEvent = aGameEventMapper.internalizeResponse(aGameEventResponseV2);
            aChangeRequest.updateState(ChangeRequestState.SUCCEEDED);
            this.simpleRequestCallBack.onRequestSucceeded(aUpdatedGameEvent);
            this.simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);

        } catch (Exception e) {
            // Any exception from parsing or mapping lands here. It reports a fixed message instead
            // of the server's, again before the state.
            aChangeRequest.updateState(ChangeRequestState.FAILED);
            this.simpleRequestCallBack.onRequestFailed("Something went wrong while changing the value");
            this.simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);

        }
    }

    @Override
    public void handle400Error(String aErrorMessage){
        // State first, then the worker's message, which is null if the worker wrote none.
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.FAILED);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
        simpleRequestCallBack.onRequestFailed(aErrorMessage);
    }

    @Override
    public void handleUnknown(){
        // The same fixed message is used whether the cause was a timeout, a lost connection or a
        // job that could not be found.
        ChangeRequest aChangeRequest = new ChangeRequest();
        aChangeRequest.updateState(ChangeRequestState.UNKNOWN);
        simpleRequestCallBack.onRequestStatusChanged(aChangeRequest);
        simpleRequestCallBack.onRequestFailed("Due to network problems we are not sure if your change is confirmed. Please try again.");
    }
    /**
     * Creates and stores a UUID reference only when none is set, so later calls return the stored
     * value and enqueue and lookup share one key.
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
        // Game-level endpoint with an empty last argument; the event's remote id plays no part in
        // a post.
        return Constants.getNefubAPIv2GameEvent(aGameId, "");
    }

    @Override
    String getBodyPayload() {
        // Built when the work is enqueued, from the event as it is at that moment.
        return mapSlappshotObjectToApiRequestObjectToJsonString(aGameEvent);
    }


    @Override
    ChangeActionType getAction() {
        return ChangeActionType.ADD;
    }

    /**
     * GameEventMapper externalizes the event to the API request model, and Gson serialises that
     * object to the JSON body.
     */
    public String mapSlappshotObjectToApiRequestObjectToJsonString(GameEvent gameEvent){
        GameEventMapper aGameEventMapper = new GameEventMapper();
        GameEventRequestV2 aGameEventRequestV2 = aGameEventMapper.externalizeRequest(gameEvent);
        Gson aGson = new Gson();
        return aGson.toJson(aGameEventRequestV2);
    }

}
