package com.fenreria.sdk.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import c.d.c.t;
import c.d.c.v;

/**
 * jsbridge对属性进行解析
 */
public class JsRequestParser {
    public JsRequestData parse(Activity activity, WebView webView, String url, final String strJson) throws JsRequestException {
        // Any exception while reading method, params or callback becomes a bare
        // JsRequestException. callback is optional; without it, later responses are only logged.
        try {
            t jsonObject = v.b(strJson).h();
            String methodName = jsonObject.s("method").k();
            t params = jsonObject.s("params").h();
            String callbackName = null;
            if (jsonObject.v("callback")) {
                callbackName = jsonObject.s("callback").k();
            }
            return new JsRequestData(activity, webView, url, methodName, callbackName, params);
        } catch (Exception ex) {
            throw new JsRequestException();
        }
    }
}
