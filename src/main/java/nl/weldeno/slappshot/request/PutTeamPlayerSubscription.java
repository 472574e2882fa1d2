/*
 * Sends an update of one player subscription item for a game's home or away side and reports
 * progress to a SimpleRequestCallBackListener. createAndEnqueueApiRequest stores the callback and,
 * when the item has a remote id, hands off to the no-argument createAndEnqueueApiRequest of
 * GameRestApiRequest. A later call to retrieveStatusOfApiRequest looks up the WorkManager job
 * tagged with the change reference and dispatches on its state to handleResponse, handleEnqueued,
 * handle400Error or handleUnknown. Both calls share the change reference kept on the item's
 * ChangeRequest, which is created as a random UUID the first time it is needed. getUri, getAction
 * and getBodyPayload supply the endpoint, the UPDATE action and the JSON body.
 */
package nl.weldeno.slappshot.request;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import java.util.UUID;

import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.mapper.PlayerSubscriptionMapper;
import nl.weldeno.slappshot.model.api.nefub.v2.PlayerSubscriptionItemRequestV2;
import nl.weldeno.slappshot.model.api.nefub.v2.PlayerSubscriptionItemResponseV2;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;

public class PutTeamPlayerSubscription extends GameRestApiRequest {
    PlayerSubscriptionItem playerSubscriptionItem;
    /**
     * Every handle method dereferences this field, so one of the two public entry points must have
     * set it first.
     */
    SimpleRequestCallBackListener requestCallback;
    HomeOrAwayToggle homeOrAwayToggle;
    Context context;

    public PutTeamPlayerSubscription(Context context, int gameId, PlayerSubscriptionItem playerSubscriptionItem, HomeOrAwayToggle homeOrAwayToggle) {
        super(context, gameId);
        this.context = context;
        this.playerSubscriptionItem = playerSubscriptionItem;
        this.homeOrAwayToggle = homeOrAwayToggle;
    }
    
    /**
     * Starts the API request when a remote id is available; otherwise the callback
     * is told that the change failed.
     */
    public void createAndEnqueueApiRequest(SimpleRequestCallBackListener handler) {
        this.requestCallback = handler;
        
        // Only a null id takes the failure branch; an empty id still goes on to the request.
        if (retrieveRemoteId() != null) {
            createAndEnqueueApiRequest();
        } else {
            ChangeRequest changeRequest = new ChangeRequest();
            changeRequest.updateState(ChangeRequestState.FAILED);
            // The FAILED status is reported before the failure message, the same order
            // handle400Error uses.
            requestCallback.onRequestStatusChanged(changeRequest);
            requestCallback.onRequestFailed("Unable to do this change");
        }
    }

    public void retrieveStatusOfApiRequest(SimpleRequestCallBackListener handler) {
        this.requestCallback = handler;

        // If the item had no reference yet, a fresh UUID is made here, no job carries that tag,
        // and the lookup ends in handleUnknown.
        String changeReference = retrieveChangeReference();
        try {
            // get() blocks until WorkManager answers, and only the first job with the tag is read;
            // an empty list makes get(0) throw, which the catch below reports as unknown.
            WorkInfo workInfo = WorkManager.getInstance(context).getWorkInfosByTag(changeReference).get().get(0);
            switch (workInfo.getState()) {
                case SUCCEEDED:
                    Data outData = workInfo.getOutputData();
                    String jsonResult = outData.getString("responseJsonString");
                    // The worker's output under "responseJsonString" holds the server's JSON,
                    // which handleResponse parses and maps.
                    handleResponse(jsonResult);
                    break;
                case ENQUEUED:
                case RUNNING:
                    handleEnqueued(changeReference);
                    break;
                case FAILED:
                case BLOCKED:
                    Data errorData = workInfo.getOutputData(); // treated as a 400 error
                    String errorReason = errorData.getString("errorReason");
                    String errorMessage = errorData.getString("errorMessage");
                    // BLOCKED is handled like FAILED, and only the message is passed on to the
                    // callback.
                    handle400Error(errorMessage);
                    break;
                default:
                    handleUnknown();
                    break;
            }
        } catch (Exception e) {
            // Any exception from the lookup or from a handler ends here, so the caller is told the
            // outcome is unknown, not failed.
            handleUnknown();
        }
    }

    @Override
    public void handleEnqueued(String changeReference) {
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.updateChangeReference(changeReference);
        changeRequest.setMethod(ChangeRequestMethod.PUT);
        changeRequest.updateState(ChangeRequestState.ENQUEUED);
        // The reference is sent along so the caller can ask for the status of the same job later.
        requestCallback.onRequestStatusChanged(changeRequest);
    }

    @Override
    public void handleResponse(String jsonResult) {
        ChangeRequest changeRequest = new ChangeRequest();

        try {
            // Any parse or mapping exception falls to the catch, so the callback gets either
            // success or failure, never both.
            PlayerSubscriptionItemResponseV2 response = new Gson().fromJson(jsonResult, PlayerSubscriptionItemResponseV2.class);
            PlayerSubscriptionItem updatedPlayerSubscriptionItem = new PlayerSubscriptionMapper().internalizeResponse(response);

            changeRequest.updateState(ChangeRequestState.SUCCEEDED);
            // The updated item is delivered before the SUCCEEDED status, while the failure path
            // reports its message before the status.
            requestCallback.onRequestSucceeded(updatedPlayerSubscriptionItem);
            requestCallback.onRequestStatusChanged(changeRequest);
        } catch (Exception e) {
            changeRequest.updateState(ChangeRequestState.FAILED);

            requestCallback.onRequestFailed("Something went wrong while changing the value");
            requestCallback.onRequestStatusChanged(changeRequest);
            e.printStackTrace();
        }
    }

    @Override
    public void handle400Error(String errorMessage) {
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.updateState(ChangeRequestState.FAILED);
        requestCallback.onRequestStatusChanged(changeRequest);
        requestCallback.onRequestFailed(errorMessage);
    }

    @Override
    public void handleUnknown() {
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.updateState(ChangeRequestState.UNKNOWN);

        requestCallback.onRequestStatusChanged(changeRequest);
        requestCallback.onRequestFailed("Due to network problems we are not sure if your change is confirmed. Please try again.");
    }

    @Override
    public Boolean isRemoteIdAvailable() {
        // True for any id other than the empty string, null included.
        return !"".equals(playerSubscriptionItem.getId());
    }

    @Override
    public String retrieveRemoteId() {
        return playerSubscriptionItem.getId();
    }

    @Override
    public String getChangeType() { return "FormationItem";}


    @Override
    String getUri() {
        String remoteIdOfSubscriptionItem = retrieveRemoteId();
        // The URI is built from the game id, the home or away side name and the subscription
        // item's remote id.
        return Constants.getNefubApiV2PlayerSubscriptionById(aGameId, homeOrAwayToggle.getName(), remoteIdOfSubscriptionItem);
    }

    @Override
    ChangeActionType getAction() {
        return ChangeActionType.UPDATE;
    }


    @Override
    public String retrieveChangeReference() {
        // Check if a change reference has already been initialized
        if (playerSubscriptionItem.getChangeRequest() == null
                || playerSubscriptionItem.getChangeRequest().getChangeReference() == null
                || "".equals(playerSubscriptionItem.getChangeRequest().getChangeReference())) {

            // There is no change reference yet, create one ourselves
            String randomChangeReference = UUID.randomUUID().toString();
            // The new ChangeRequest carries only the reference and replaces whatever ChangeRequest
            // the item held; later calls then return the same reference until it is cleared.
            ChangeRequest changeRequest = new ChangeRequest();
            changeRequest.updateChangeReference(randomChangeReference);
            playerSubscriptionItem.setChangeRequest(changeRequest);
        }
        return playerSubscriptionItem.getChangeRequest().getChangeReference();
    }

    @Override
    String getBodyPayload() {
        return mapSlappshotObjectToApiRequestObjectToJsonString(playerSubscriptionItem);
    }


    // Map object to external system object
    public String mapSlappshotObjectToApiRequestObjectToJsonString(PlayerSubscriptionItem playerSubscriptionItem) {
        // The app item is first mapped to the V2 request model, then serialised with Gson.
        PlayerSubscriptionItemRequestV2 playerSubscriptionItemRequestV2 = new PlayerSubscriptionMapper().externalizeRequest(playerSubscriptionItem);
        return new Gson().toJson(playerSubscriptionItemRequestV2);
    }
}
