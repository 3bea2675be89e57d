/*
 * Sends JSON and plain-text HTTP requests through one shared Volley queue and reports results to
 * listeners supplied by the caller. init must create the queue before any request is sent. Every
 * public send method passes its URL through serverUrl and then queues its request, which Volley
 * runs asynchronously. The JSON variants merge a Content-Type header and any caller headers on top
 * of Volley's defaults. The appid variants add one extra header, filled from the MMKV store.
 */
package com.velvabex.sdkmanager;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public interface HttpListener {
        void onSuccess(JSONObject response);
        void onFail(JSONObject response);
    }

    /**
     * Null until init runs. httpPost drops its request while this is null, but the GET methods
     * call add on it directly, so init must come first.
     */
    protected static RequestQueue requestQueue;

    /**
     * The system property velvabex.server (e.g. http://127.0.0.1:8080) sends the requests for the
     * SDK's own hosts to that server instead; unset, the URLs stay as written.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("velvabex.server");
        return server == null ? url : url.replaceFirst("^https://(api\\.sdkhost|log|game)\\.example", server);
    }

    public static synchronized RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void httpGet(String url, HttpListener callback) {
        httpGet(url, null, callback);
    }

    public static void httpGetWithAppid(String url, HttpListener callback) {
        Map<String, String> header = new HashMap<>();
        // The value is an empty string when no app id has been stored, so the header is still
        // sent, just blank.
        String appid = SDKManager.getMMKV().getString(Constants.APPID, "");
        header.put("appid", appid);
        httpGet(url, header, callback);
    }

    public static void httpPost(String url, JSONObject bodyJson, HttpListener callback) {
        httpPost(url, bodyJson, null, callback);
    }

    public static void httpPostWithAppid(String url, JSONObject bodyJson, HttpListener callback) {
        Map<String, String> header = new HashMap<>();
        String appid = SDKManager.getMMKV().getString(Constants.APPID, "");
        header.put("appid", appid);
        httpPost(url, bodyJson, header, callback);
    }

    /**
     * Builds a new queue on every call and replaces any earlier one held in the field.
     */
    public static synchronized void init(Application app) {
        requestQueue = Volley.newRequestQueue(app);
    }

    /**
     * Works like HttpListener, except that success delivers the raw body text, for responses that
     * are not JSON objects.
     */
    public interface StringRequestListener {
        void onSuccess(String response);
        void onFail(JSONObject response);
    }

    public static void httpGet(String url, StringRequestListener callback) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, serverUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // The error is wrapped in a JSON object so the failure has the same
                            // shape as HttpListener.onFail. A null error message leaves the object
                            // without an errMsg key.
                            JSONObject response = new JSONObject();
                            try {
                                response.put("errMsg", error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onFail(response);
                        }
                    }
                });

        requestQueue.add(getRequest);
    }

    public static void httpPost(String url, JSONObject bodyJson, Map<String, String> headers, HttpListener callback) {
        // Without init the request is dropped silently and the callback is never called.
        if (requestQueue == null) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                serverUrl(url),
                bodyJson,
                new HttpSuccessListener(callback),
                new HttpErrorListener(callback)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are copied so the map can be changed. Caller headers
                // are applied after Content-Type, so a caller-supplied Content-Type replaces it.
                Map<String, String> headerMap = new HashMap<>(super.getHeaders());
                headerMap.put("Content-Type", "application/json");
                if (headers != null) {
                    for (String key: headers.keySet()) {
                        headerMap.put(key, headers.get(key));
                    }
                }
                return headerMap;
            }
        };

        requestQueue.add(request);
    }

    public static void httpGet(String url, Map<String, String> headers, HttpListener callback) {

        // The null body argument makes JsonObjectRequest send no request body, while the response
        // is still parsed as a JSON object.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                serverUrl(url),
                null,
                new HttpSuccessHandler(callback),
                new HttpErrorHandler(callback)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Uses the same merge as httpPost: defaults first, then Content-Type, then caller
                // headers, with later puts winning on equal keys.
                Map<String, String> headerMap = new HashMap<>(super.getHeaders());
                headerMap.put("Content-Type", "application/json");
                if (headers != null) {
                    for (String key: headers.keySet()) {
                        headerMap.put(key, headers.get(key));
                    }
                }
                return headerMap;
            }
        };

        requestQueue.add(request);
    }
}
