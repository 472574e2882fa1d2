/*
 * Shared base for requests that change one game's data on the server. Subclasses supply the URI,
 * body, action and change reference, and this class turns them into a one-time WorkManager job
 * that UploadFutureWorker runs once a network is connected. It then observes that job and routes
 * the outcome to the subclass handlers: ENQUEUED to handleEnqueued, SUCCEEDED to handleResponse,
 * and FAILED through handleError to handle400Error or handleUnknown. The change reference is both
 * the unique work name and a tag, so it is the single key for replacing, observing and cancelling
 * a change. The handlers report through SimpleRequestCallBackListener.
 */
package nl.weldeno.slappshot.request;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.Request;

import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.support.worker.UploadFutureWorker;

public abstract class GameRestApiRequest {

    public static final String TAG = GameRestApiRequest.class.getSimpleName();
    /**
     * Public and set once in the constructor; subclasses read aGameId to build their URIs.
     */
    public Context aContext;
    public int aGameId;


    public GameRestApiRequest(Context aContext, int aGameId){
         this.aContext = aContext;
         this.aGameId = aGameId;
    }

    //------------- To be implemented methods ----------------------

    public abstract void handleEnqueued(String aChangeReference);

    public abstract void handleResponse(String aJSONResponse);

    public abstract void handle400Error(String aErrorMessage);

    public abstract void handleUnknown();

    abstract String retrieveRemoteId();

    abstract Boolean isRemoteIdAvailable();

    abstract ChangeActionType getAction();

    abstract String getBodyPayload();

    abstract String getUri();

    abstract String retrieveChangeReference();

    public abstract String getChangeType();

    /**
     * Each value maps to one Volley HTTP method in getMethod.
     */
    public enum ChangeActionType {
        RETRIEVE,
        ADD,
        UPDATE,
        DELETE
    }

    /**
     * Receives a ChangeRequest with each new state from the handlers, plus a final success, with
     * an item or null, or a failure message.
     */
    public interface SimpleRequestCallBackListener {
        void onRequestFailed(String aErrorMessage);

        void onRequestStatusChanged(ChangeRequest aChangeRequest);

        void onRequestSucceeded(MatchFormListItemEditable aItem);
    }


    //------------- Shared functionality  ----------------------

    protected void createAndEnqueueApiRequest(){
        // Read first so that one reference names the unique work, tags the job and keys the
        // observer below; subclasses create and store it on demand.
        final String aChangeReference = retrieveChangeReference();
        //Todo: Make xtra constraints
        Constraints aConstraintsForWorker = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // A snapshot of the subclass values, handed to the worker as input data. getMethod
        // supplies Volley's method constant, for example DELETE for ChangeActionType.DELETE.
        Data aInputDataForWorker = new Data.Builder()
                .putString("requestBody", getBodyPayload())
                .putString("requestUri", getUri())
                .putInt("requestMethod", getMethod())
                .putStringArray("requestHeaders", getHeadersStringArray())
                .putString("requestBodyContentType", getApiRequestBodyContentType())
                .build();

        // Two tags: one shared by every request built here, and the change reference used by the
        // observer and by the subclasses' status lookups.
        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(UploadFutureWorker.class)
                        .setConstraints(aConstraintsForWorker)
                        .setInputData(aInputDataForWorker)
                        .addTag("Slappshot Match Form Request")
                        .addTag(aChangeReference)
                        .build();

        // Unique work named by the reference, with REPLACE. Enqueueing the same change again
        // cancels the older job still pending under that name and runs the new one, so at most one
        // job per reference is pending.
        WorkManager.getInstance(aContext).enqueueUniqueWork(aChangeReference, ExistingWorkPolicy.REPLACE, uploadWorkRequest);
        //Handle Responses

        WorkManager.getInstance(this.aContext)
                .getWorkInfosByTagLiveData(aChangeReference)
                .observe(((AppCompatActivity) aContext), allWorkInfos -> {

                    // The observer is bound to the activity's lifecycle, so aContext must be an
                    // AppCompatActivity or the cast throws. It fires on every change, so ENQUEUED
                    // can be reported more than once. It acts on its own job only: a job enqueued
                    // again under this reference reports to its own observer.
                    for (WorkInfo workInfo : allWorkInfos) {
                        if (workInfo != null && workInfo.getId().equals(uploadWorkRequest.getId())) {
                            Log.d(TAG, "Work Status: " + workInfo.getState().toString());
                            if(workInfo.getState() == WorkInfo.State.ENQUEUED){
                                handleEnqueued(aChangeReference);
                            }

                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                Log.d(TAG, "Workstatus Succeeded");
                                Data responseAsData = workInfo.getOutputData();

                                String jsonResponse = responseAsData.getString("responseJsonString");
                                int responseHttpStatusCode = responseAsData.getInt("responseHttpStatusCode", 0);
                                handleResponse(jsonResponse);
                                // After the handler runs, this cancels any other work still tagged
                                // with this reference; the job that just succeeded is already
                                // finished.
                                WorkManager.getInstance(this.aContext).cancelAllWorkByTag(aChangeReference);

                            }

                            if (workInfo.getState() == WorkInfo.State.FAILED) {
                                Data outputData = workInfo.getOutputData();
                                String errorReason = outputData.getString("errorReason");
                                String errorMessageString = outputData.getString("errorMessage");
                                // handleError uses the worker's errorReason to choose between a
                                // definite failure and an unknown outcome.
                                handleError(errorReason, errorMessageString);
                                WorkManager.getInstance(this.aContext).cancelAllWorkByTag(aChangeReference);
                            }
                        }
                    }
                });
    }

    /**
     * String concatenation turns a null id into the text "null", so this never returns null.
     */
    String retrieveRemoteIdString(){
        return ("" + retrieveRemoteId());
    }

    /**
     * ServerError, ClientError and AuthFailureError, answers of the server, reach handle400Error.
     * Every other reason, listed or not, leaves the outcome unknown and reaches handleUnknown.
     */
    public void handleError(String errorReason, String aErrorMessage) {
        // Each check calls equals on the constant, so a null errorReason matches none of them and
        // falls through to the final handleUnknown.
        if("TimeoutError".equals(errorReason)){
            Log.e(TAG, "Request timed out");
            handleUnknown();
            return;
        }
        if("NoConnectionError".equals(errorReason)){
            Log.e(TAG, "No connection");
            handleUnknown();
            return;
        }
        if("AuthFailureError".equals(errorReason)){
            Log.e(TAG, "Auth failure");
            handle400Error(aErrorMessage);
            return;
        }
        if("ServerError".equals(errorReason)){
            Log.e(TAG, "Server Error");
            handle400Error(aErrorMessage);
            return;
        }
        if("NetworkError".equals(errorReason)){
            Log.e(TAG, "Network Error");
            handleUnknown();
            return;
        }
        if("ParseError".equals(errorReason)){
            Log.e(TAG, "Parse Error");
            handleUnknown();
            return;
        }
        if("EncodingError".equals(errorReason)){
            Log.e(TAG, "Encoding Error");
            handleUnknown();
            return;
        }
        if("ClientError".equals(errorReason)){
            Log.e(TAG, "Client Error");
            this.handle400Error(aErrorMessage);
            return;
        }
        if("UnknownError".equals(errorReason)){
            Log.e(TAG, "Unknown Error");
            handleUnknown();
            return;
        }
        handleUnknown();
    }

    /**
     * Maps the subclass action to Volley's method constants: RETRIEVE to GET, ADD to POST, UPDATE
     * to PUT and DELETE to DELETE. The default branch keeps the variable assigned and falls back
     * to GET.
     */
    public int getMethod(){
        int method;
        switch (this.getAction()) {
            case RETRIEVE:
                method = Request.Method.GET;
                break;
            case ADD:
                method = Request.Method.POST;
                break;
            case UPDATE:
                method = Request.Method.PUT;
                break;
            case DELETE:
                method = Request.Method.DELETE;
                break;
            default:
                method = Request.Method.GET;
        }
        return method;
    }

    /**
     * A fixed one-entry array; each entry is a whole "Name: value" header line for the worker
     * input.
     */
    String[] getHeadersStringArray(){
        String[] aHeadersStringArray = new String[1];
        aHeadersStringArray[0] = "API-Key: test";
        return aHeadersStringArray;
    }

    /**
     * Sent to the worker for every request, including a delete whose body is null.
     */
    String getApiRequestBodyContentType(){
        return "application/json; charset=utf-8";
    }










}
