/*
 * Turns the page's JSON request string into JsRequestData.
 */
package com.fenreria.sdk.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * jsbridge对属性进行解析
 */
public class JsRequestParser {
    public JsRequestData parse(Activity activity, WebView webView, String url, final String strJson) throws JsRequestException {
        try {
            // Expects an object with a string method, an object params and an optional string
            // callback; for example {"method":"a","params":{}} gives a null callback name. Any
            // parse or type failure, or a missing method or params, is rethrown as
            // JsRequestException.
            JsonObject jsonObject = JsonParser.parseString(strJson).getAsJsonObject();
            String methodName = jsonObject.get("method").getAsString();
            JsonObject params = jsonObject.get("params").getAsJsonObject();
            String callbackName = null;
            if (jsonObject.has("callback")) {
                callbackName = jsonObject.get("callback").getAsString();
            }
            return new JsRequestData(activity, webView, url, methodName, callbackName, params);
        } catch (Exception ex) {
            throw new JsRequestException();
        }
    }
}
