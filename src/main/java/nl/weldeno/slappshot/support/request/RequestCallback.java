package nl.weldeno.slappshot.support.request;

import org.json.JSONObject;

/**
 * Answer of a request made for a screen: the JSON on success, or an error with or without its message.
 */
public interface RequestCallback {

    void onSuccess(JSONObject response);

    void onError();

    void onError(String message);
}
