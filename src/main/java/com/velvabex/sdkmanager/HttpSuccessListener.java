/*
 * Hands each parsed Volley JSON response to the listener's onSuccess unchanged, and does nothing
 * when the listener is null.
 */
package com.velvabex.sdkmanager;

import com.android.volley.Response;

import org.json.JSONObject;

public final class HttpSuccessListener implements Response.Listener<JSONObject> {
    public final HttpUtils.HttpListener listener;

    public HttpSuccessListener(HttpUtils.HttpListener httpListener) {
        this.listener = httpListener;
    }

    @Override
    public final void onResponse(JSONObject response) {
        if (this.listener != null) {
            this.listener.onSuccess(response);
        }
    }
}
