/*
 * Sends a JsResponse back to the page as a call to a named JS function, through the WebView that
 * made the request. send builds the JSON, escapes it into a single-quoted literal inside a
 * javascript: URL, and loads it only if the WebView still exists and shows the same host and path.
 * Otherwise it logs the reason and drops the reply.
 */
package com.fenreria.sdk.jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class JsCallback {

    private final WeakReference<WebView> webViewRef;
    private final String url;
    private final String callbackName;

    /**
     * Never throws for a missing callback name, a collected WebView or a changed page; each of
     * these cases is only logged.
     */
    public void send(JsResponse data) {
        String errorMsg = null;
        if (TextUtils.isEmpty(callbackName)) {
            errorMsg = "callback is empty.";
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ret", data.getCode());
            jsonObject.addProperty("msg", data.getMsg());
            // A null data, as JsResponse.error produces, becomes JSON null under params.
            jsonObject.add("params", data.getData());
            String strJson = jsonObject.toString();
            // For callback cb and JSON {"ret":0,"msg":"a'b"} this yields
            // javascript:cb('{"ret":0,"msg":"a\'b"}').
            String completeCallback = String.format(Locale.ENGLISH, "javascript:%s('%s')", callbackName, escapeJsString(strJson));
            WebView webView = webViewRef.get();
            if (webView == null) {
                errorMsg = "webView is null.";
            } else {
                String currentUrl = webView.getUrl();
                boolean notSameUrl = isNotSameUrl(url, currentUrl);
                if (notSameUrl) {
                    errorMsg = String.format("ur changed, url: %s , current: %s", url, currentUrl);
                } else {
                    webView.loadUrl(completeCallback);
                }
            }
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            Log.e("JsCall", errorMsg);
        }
    }

    /**
     * Prepares the text for a single-quoted JS literal. Backslash and quote are escaped, and line
     * breaks and U+2028/U+2029 become escapes so the literal stays on one line. % becomes \x25,
     * which the literal reads back as %, so no raw percent sign reaches the javascript: URL.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                case '%':
                    sb.append("\\x25");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // host和path都相同时才视为同一页面
    private boolean isNotSameUrl(String url, String currentUrl) {
        URL url1 = null;
        URL url2 = null;
        boolean sameUrl;
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
        }
        try {
            url2 = new URL(currentUrl);
        } catch (MalformedURLException e) {
        }

        sameUrl = (url1 != null && url2 != null && TextUtils.equals(url1.getHost(), url2.getHost()) && TextUtils.equals(url1.getPath(), url2.getPath()));
        return !sameUrl;
    }

    public JsCallback(WebView webView, String url, String callbackName) {
        webViewRef = new WeakReference<>(webView);
        this.url = url;
        this.callbackName = callbackName;
    }


}
