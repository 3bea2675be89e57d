/*
 * Turns a Volley error into a call to HttpUtils.HttpListener.onFail, with the error message
 * wrapped in a JSON object under errMsg.
 */
package com.velvabex.sdkmanager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpErrorHandler implements Response.ErrorListener{
    public final HttpUtils.HttpListener listener;

    public HttpErrorHandler(HttpUtils.HttpListener httpListener) {
        this.listener = httpListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // With a null listener the error is dropped without any report.
        if (this.listener != null) {
            JSONObject object = new JSONObject();
            try {
                // org.json's put with a null value stores nothing, so an error without a message
                // reaches onFail as an empty object.
                object.put("errMsg", volleyError.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onFail is called even when put threw, with whatever the object already holds.
            this.listener.onFail(object);
        }
    }
}
