/*
 * Immutable bundle for one parsed JS request: where it came from, the method name, its params and
 * a JsCallback for the reply.
 */
package com.fenreria.sdk.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;

/**
 * 封装js请求的数据
 */
public class JsRequestData {
    private final Activity activity;
    private final WebView webView;
    private final String url;
    private final JsCallback callback;
    private final String methodName;
    private final JsonObject params;

    @Override
    public String toString() {
        return "JSRequestData(" +
                "activity=" + activity +
                ", webView=" + webView +
                ", url=" + url +
                ", methodName=" + methodName +
                ", params=" + params +
                ", jsCall=" + callback +
                ')';
    }

    public JsRequestData(Activity activity, WebView webView, String url, String methodName, String callbackName, JsonObject params) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
        this.methodName = methodName;
        this.params = params;
        // The callback is tied to the same WebView and URL, so a reply is delivered only while
        // that page is still shown.
        callback = new JsCallback(webView, url, callbackName);
    }

    public Activity getActivity() {
        return activity;
    }

    public JsCallback getCallback() {
        return callback;
    }

    public String getMethodName() {
        return methodName;
    }

    public JsonObject getParams() {
        return params;
    }
}
