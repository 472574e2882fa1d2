package nl.weldeno.slappshot.support.request;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.api.nefub.v2.AuthorizationRequestV2;
import nl.weldeno.slappshot.model.app.CertifiedUser;
import nl.weldeno.slappshot.model.app.enumeration.UserScope;
import nl.weldeno.slappshot.support.database.StandardFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Certified access to the match form for the configured person, in the manner of PKCE: a request for
 * access carries a code challenge made from a new code verifier; the league sends the person an
 * authentication code, which comes back through the redirect link (or is typed in); the code and the
 * verifier are then traded for an access token. The state is kept through CertifiedUserDao. The
 * callbacks come on the main thread (Volley delivers there).
 */
public class CertifiedFunctions {

    public static final String TAG = "CertifiedFunctions";

    /** The link that brings the authentication code back into AuthorizationRedirectActivity. */
    public static final String REDIRECT_URI = "https://go.shortlinks.example/authorization";

    private static final String AUTHORIZE_URL = "https://scores.example/API/v2/authorize";
    private static final String TOKEN_URL = "https://scores.example/API/v2/token";
    private static final String TEST_POST_URL = "https://scores.example/API/v2/test-post";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Requests access for the configured person. On success the person's earlier state is replaced by
     * the new code verifier and the expiry of the request.
     */
    public static void certifyCurrentUser(final Context context, final RequestCallback callback) {
        final CertifiedUserDao certifiedUserDao = new CertifiedUserDao(context);
        final CertifiedUser storedUser = certifiedUserDao.getCertifiedUserByCurrentUser();
        if (storedUser == null) {
            callback.onError();
            return;
        }
        final String personId = StandardFunctions.retrieveUserId(context);
        final String codeVerifier = createCodeVerifier();

        AuthorizationRequestV2 authorizationRequest = AuthorizationRequestV2.newBuilder()
                .withPersonId(personId)
                .withDeviceId(StandardFunctions.getDeviceId(context))
                .withMobilePhoneCodeName(Build.DEVICE)
                .withMobilePhoneName(Build.MANUFACTURER + " " + Build.MODEL)
                .withCodeChallenge(createCodeChallenge(codeVerifier))
                .withCodeChallengeMethod("S256")
                .withScope(UserScope.MATCH_FORM.name())
                .withResponseType("code")
                .withRedirectUri(REDIRECT_URI)
                .build();

        post(context, AUTHORIZE_URL, authorizationRequest, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // a new request starts over: the stored state of this person goes
                if (storedUser.getId() != null) {
                    certifiedUserDao.deleteUser(storedUser);
                }
                CertifiedUser certifiedUser = new CertifiedUser();
                certifiedUser.setId(personId);
                certifiedUser.setCodeVerifier(codeVerifier);
                certifiedUser.setAuthorizationCodeExpirationDate(expiresIn(response));
                certifiedUserDao.save(certifiedUser);
                callback.onSuccess(response);
            }
        }, callback);
    }

    /**
     * Trades the authentication code and the code verifier of the configured person for an access
     * token, which is stored with its expiry.
     */
    public static void retrieveAccessToken(final Context context, final RequestCallback callback) {
        final CertifiedUserDao certifiedUserDao = new CertifiedUserDao(context);
        final CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();
        if (certifiedUser == null || certifiedUser.getAuthenticationCode() == null) {
            callback.onError();
            return;
        }

        AuthorizationRequestV2 tokenRequest = AuthorizationRequestV2.newBuilder()
                .withPersonId(certifiedUser.getId())
                .withDeviceId(StandardFunctions.getDeviceId(context))
                .withCodeVerifier(certifiedUser.getCodeVerifier())
                .withAuthenticationCode(certifiedUser.getAuthenticationCode())
                .withRedirectUri(REDIRECT_URI)
                .build();

        post(context, TOKEN_URL, tokenRequest, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    certifiedUser.setAccessToken(response.getString("access_token"));
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                    return;
                }
                certifiedUser.setAccessTokenExpirationDate(new SimpleDateFormat(DATE_FORMAT).format(expiresIn(response)));
                certifiedUserDao.save(certifiedUser);
                callback.onSuccess(response);
            }
        }, callback);
    }

    /**
     * Sends a test message with the access token of the configured person; the answer holds the
     * server's "timestamp".
     */
    public static void testPost(final Context context, final RequestCallback callback) {
        CertifiedUser certifiedUser = new CertifiedUserDao(context).getCertifiedUserByCurrentUser();
        String accessToken = certifiedUser == null ? null : certifiedUser.getAccessToken();

        post(context, TEST_POST_URL, AuthorizationRequestV2.newBuilder()
                .withPersonId(StandardFunctions.retrieveUserId(context)).build(), accessToken,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, callback);
    }

    private static void post(Context context, String url, AuthorizationRequestV2 body, final String accessToken,
                             Response.Listener<JSONObject> listener, final RequestCallback callback) {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(error, callback);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                if (accessToken != null) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }
        };
        VolleyController.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Without an answer (no connection) onError(); with one, the server's message, e.g. a refused code.
     */
    private static void deliverError(VolleyError error, RequestCallback callback) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            callback.onError();
            return;
        }
        String message;
        try {
            message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                    .getJSONObject("error").getString("Message");
        } catch (JSONException e) {
            message = "HTTP " + error.networkResponse.statusCode;
        }
        callback.onError(message);
    }

    /**
     * The moment "expires_in" seconds from now.
     */
    private static Date expiresIn(JSONObject response) {
        return new Date(System.currentTimeMillis() + response.optLong("expires_in", 0) * 1000);
    }

    /**
     * 32 random bytes, base64url without padding: 43 characters.
     */
    static String createCodeVerifier() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * base64url(SHA-256(verifier)) without padding, the "S256" method.
     */
    static String createCodeChallenge(String codeVerifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
