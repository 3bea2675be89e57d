/*
 * Passes a parsed Volley JSON response straight to HttpUtils.HttpListener.onSuccess. With a null
 * listener the response is dropped.
 */
package com.velvabex.sdkmanager;

import com.android.volley.Response;

import org.json.JSONObject;

public final class HttpSuccessHandler implements Response.Listener<JSONObject> {
    public final HttpUtils.HttpListener listener;

    public HttpSuccessHandler(HttpUtils.HttpListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(JSONObject response) {
        if (this.listener != null) {
            this.listener.onSuccess(response);
        }
    }
}
