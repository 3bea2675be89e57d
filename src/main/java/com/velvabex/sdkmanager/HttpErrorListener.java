/*
 * Wraps a Volley error's message in a JSON object under errMsg and hands it to
 * HttpUtils.HttpListener.onFail. A null listener means the error is ignored.
 */
package com.velvabex.sdkmanager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpErrorListener implements Response.ErrorListener{
    public final HttpUtils.HttpListener listener;

    public HttpErrorListener(HttpUtils.HttpListener httpListener) {
        this.listener = httpListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        if (this.listener != null) {
            JSONObject object = new JSONObject();
            try {
                // A null message leaves the key absent, because org.json's put removes the mapping
                // for a null value.
                object.put("errMsg", volleyError.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is reached whether or not put succeeded, so the listener is always told about
            // the failure.
            this.listener.onFail(object);
        }
    }
}
