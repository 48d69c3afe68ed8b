/*
 * Holds one lazily built Volley RequestQueue tied to the application context, and queues GET and
 * form POST requests that answer with a String. Volley delivers both answers and errors to the
 * listeners passed in.
 */
package android.alltuu.com.newalltuuapp.common.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;

import java.util.Map;

/** The app's one Volley queue, with String answers. */
public class NetWorkUtils {

    private static NetWorkUtils instance;
    private final RequestQueue requestQueue;

    private NetWorkUtils() {
        requestQueue = Volley.newRequestQueue(Utils.getApp());
    }

    /**
     * The method is synchronized so that two threads calling it for the first time cannot build
     * two queues.
     */
    public static synchronized NetWorkUtils getInstance() {
        if (instance == null) {
            instance = new NetWorkUtils();
        }
        return instance;
    }

    public void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        requestQueue.add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    public void post(String url, final Map<String, String> params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        requestQueue.add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while it builds the POST body, so the map passed to post is
                // what gets form-encoded.
                return params;
            }
        });
    }
}
