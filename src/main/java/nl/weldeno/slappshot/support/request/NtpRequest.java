package nl.weldeno.slappshot.support.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One NTP-style exchange with the server: T0 when the request leaves, T1 and T2 (request received, answer sent)
 * from the server's JSON, T3 when the answer arrives; all epoch milliseconds as strings.
 */
public class NtpRequest extends Request<HashMap<String, String>> {

    private final Response.Listener<HashMap<String, String>> mListener;
    private long mT0;

    public NtpRequest(String url, Response.Listener<HashMap<String, String>> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // asked for right before the request is sent
        mT0 = System.currentTimeMillis();
        return new HashMap<>();
    }

    @Override
    protected Response<HashMap<String, String>> parseNetworkResponse(NetworkResponse response) {
        long t3 = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            HashMap<String, String> times = new HashMap<>();
            times.put("T0", String.valueOf(mT0));
            times.put("T1", json.getString("T1"));
            times.put("T2", json.getString("T2"));
            times.put("T3", String.valueOf(t3));
            return Response.success(times, null);
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(HashMap<String, String> response) {
        mListener.onResponse(response);
    }
}
