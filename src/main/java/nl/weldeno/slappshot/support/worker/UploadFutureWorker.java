package nl.weldeno.slappshot.support.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.weldeno.slappshot.support.request.VolleyController;

/**
 * Executes a Volley request inside a worker and blocks until the response arrives.
 *
 * On a response the worker returns a Result.success with the response data,
 * on an error it returns a Result.failure and, for request errors, the error
 * reason and message are added to the Data.
 */

public class UploadFutureWorker extends Worker {

    private static final String TAG = "UploadFutureWorker";

    public UploadFutureWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    NetworkResponse response;

    /**
     * Runs on WorkManager's background thread and blocks it until Volley answers or 60 seconds
     * pass. Input keys are requestUri, requestMethod (default GET), requestHeaders, requestBody
     * and requestBodyContentType. On success the output holds responseJsonString and
     * responseHttpStatusCode.
     */
    @NonNull
    @Override
    public Result doWork() {
        Result result;

        // The future serves as both the success and the error listener. get() therefore returns
        // the body or throws an ExecutionException that wraps the VolleyError.
        RequestFuture<String> future = RequestFuture.newFuture();

        // Build the request.
        StringRequest stringRequest = new StringRequest(getApiRequestMethod(), getApiRequestUri(),
                future, future) {

            @Override
            public String getBodyContentType() {
                return getApiRequestBodyContentType();
            }

            @Override
            public byte[] getBody() {
                return getApiRequestBody();
            }

            @Override
            public Map getHeaders() {
                return getApiRequestHeaders();
            }

            // Called on Volley's network thread before delivery. It keeps the raw response so the
            // status code can be reported afterwards.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                saveResponse(response);
                return super.parseNetworkResponse(response);
            }
        };

        VolleyController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

        try {
            String jsonString = future.get(60, TimeUnit.SECONDS); // blocks current thread for max 60 sec

            // The status code is 0 when no response was saved.
            Data data = new Data.Builder().putString("responseJsonString", jsonString)
                    .putInt("responseHttpStatusCode", getHttpStatusCodeFromResponse())
                    .build();

            Log.d(TAG, jsonString);
            result = Result.success(data);

        } catch (InterruptedException e) {
            // exception: the worker thread was interrupted while waiting
            // return no data, as the request wasn't successfull
            e.printStackTrace();
            result = Result.failure();

        } catch (ExecutionException e) {
            // exception: the computation threw an exception
            // return the exception message
            String errorReason = "UnknownError";
            String message;
            try {
                // A cause that is not a VolleyError falls through to the catch below with a
                // generic message.
                VolleyError error = (VolleyError) e.getCause();
                if (error != null && error.networkResponse != null) {
                    // The error body, decoded as UTF-8, becomes the message. It is empty when the
                    // error carries no response.
                    message = new String(error.networkResponse.data, "UTF-8");
                } else {
                    message = "";
                }
                // Order matters: NoConnectionError extends NetworkError, so it has to be tested
                // first; ClientError extends ServerError, so ServerError leaves it out. Any
                // unmatched type keeps "UnknownError".
                if (error instanceof TimeoutError) {
                    Log.e(TAG, "Request timed out");
                    errorReason = "TimeoutError";
                } else if (error instanceof NoConnectionError) {
                    Log.e(TAG, "No connection");
                    errorReason = "NoConnectionError";
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "Auth failure");
                    errorReason = "AuthFailureError";
                } else if (error instanceof ServerError && !(error instanceof ClientError)) {
                    Log.e(TAG, "Server Error");
                    errorReason = "ServerError";
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "Network Error");
                    errorReason = "NetworkError";
                } else if (error instanceof ParseError) {
                    Log.e(TAG, "Parse Error");
                    errorReason = "ParseError";
                } else if (error instanceof ClientError) {
                    Log.e(TAG, "Client Error");
                    errorReason = "ClientError";
                }
            } catch (ClassCastException | UnsupportedEncodingException ex) {
                message = "Something went wrong";
            }

            Data data = new Data.Builder().putString("errorReason", errorReason)
                    .putString("errorMessage", message)
                    .build();
            e.printStackTrace();
            result = Result.failure(data);

        } catch (TimeoutException e) {
            // exception: blocking has timed out
            // return no data, as the request wasn't successfull
            e.printStackTrace();
            // The 60-second wait ran out. This is separate from Volley's own TimeoutError, which
            // arrives as an ExecutionException.
            result = Result.failure();
        }
        return result;
    }

    private void saveResponse(NetworkResponse response) {
        this.response = response;
    }

    /**
     * 0 means no response reached parseNetworkResponse.
     */
    private int getHttpStatusCodeFromResponse() {
        return (response != null) ? response.statusCode : 0;
    }

    String getApiRequestUri() {
        return getInputData().getString("requestUri");
    }

    int getApiRequestMethod() {
        return getInputData().getInt("requestMethod", Request.Method.GET);
    }

    /**
     * Each entry must look like "Name: value" and is split at the first colon. The value is
     * trimmed but the name is kept as is, so "Accept: text/plain" maps Accept to text/plain. A
     * repeated name keeps the last value, and an entry without a colon throws. Without a
     * requestHeaders entry the map is empty.
     */
    HashMap getApiRequestHeaders() {
        String[] headers = getInputData().getStringArray("requestHeaders");
        HashMap headerMap = new HashMap();
        if (headers == null) {
            return headerMap;
        }

        for (String headerString : headers) {
            headerMap.put(
                    headerString.substring(0, headerString.indexOf(":")),
                    headerString.substring(headerString.indexOf(":") + 1).trim()
            );
        }
        return headerMap;
    }

    /**
     * A missing body yields null, so the request carries no body.
     */
    byte[] getApiRequestBody() {
        String requestBody = getInputData().getString("requestBody");

        byte[] data = null;
        try {
            data = (requestBody == null ? null : requestBody.getBytes("utf-8"));
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody, "utf-8");
            Data errorData = new Data.Builder().putString("errorReason", "EncodingError")
                    .putString("errorMessage", uee.getMessage())
                    .build();
            ListenableWorker.Result result = Result.failure(errorData);
            return null;
        }
        return data;
    }

    /**
     * Defaults to JSON in UTF-8 when no content type is given.
     */
    String getApiRequestBodyContentType() {
        return (getInputData().getString("requestBodyContentType") == null) ?
                "application/json; charset=utf-8" : getInputData().getString("requestBodyContentType");
    }


}
