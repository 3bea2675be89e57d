/*
 * Exposes bridge handlers, each marked with @JsApi and taking a JsRequestData, that let page
 * script list the supported handler names and open a URL in a Custom Tab, as a deep link, as a
 * market link or outside the app. Each opener reads the "url" parameter and returns silently when
 * no Activity is attached. It answers error -1 "url is empty." for a missing URL, and otherwise
 * reports success or error -1 "open error." through the request callback.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.JsonObject;

import com.fenreria.sdk.jsbridge.JsApi;
import com.fenreria.sdk.jsbridge.JsHandler;
import com.fenreria.sdk.jsbridge.JsRequestData;
import com.fenreria.sdk.jsbridge.JsResponse;

import java.lang.reflect.Method;

class JsbApi extends JsHandler {

    @JsApi(name = "getSupportJsb", permission = 0)
    public void getSupportJsb(JsRequestData req) {
        JsonObject data = new JsonObject();
        StringBuilder jsbList = new StringBuilder();
        // getMethods includes inherited public methods, so any @JsApi method from JsHandler or a
        // subclass is listed too. Reflection fixes no order for the names.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            JsApi jsbDef = method.getAnnotation(JsApi.class);
            if (jsbDef != null) {
                String methodName = jsbDef.name();
                // A comma goes only between names, so handlers a and b give "a,b" with no trailing
                // comma.
                if(jsbList.length()>0){
                    jsbList.append(",");
                }
                jsbList.append(methodName);
            }
        }
        data.addProperty("jsbList", jsbList.toString());
        req.getCallback().send(JsResponse.success(data));
    }

    @JsApi(name = "openChromeTab", permission = 0L)
    public void openChromeTab(JsRequestData req) {
        Activity activity = req.getActivity();
        // With no Activity there is nothing to launch from, and no callback is sent, so the page
        // gets no reply.
        if (activity == null) {
            return;
        }
        String url = AppUtils.optString(req.getParams(), "url", null);
        if (TextUtils.isEmpty(url)) {
            req.getCallback().send(JsResponse.error(-1, "url is empty."));
            return;
        }
        // Only http and https URLs reach the Custom Tab; any other scheme gets the error reply.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            CustomTabsLauncher.getInstance(activity).launchUrl(activity, url);
            req.getCallback().send(JsResponse.success(null));
        } else {
            req.getCallback().send(JsResponse.error(-1, "open error."));
        }
    }

    @JsApi(name = "openDeeplink", permission = 0L)
    public void openDeeplink(JsRequestData req) {
        Activity activity = req.getActivity();
        if (activity == null) {
            return;
        }
        String url = AppUtils.optString(req.getParams(), "url", null);
        if (TextUtils.isEmpty(url)) {
            req.getCallback().send(JsResponse.error(-1, "url is empty."));
            return;
        }
        // The URL is passed twice, with -1 last; the boolean from AppUtils.openDeeplink alone
        // picks the reply.
        boolean hasOpened = AppUtils.openDeeplink(activity, url, url, -1);
        req.getCallback().send(hasOpened ? JsResponse.success(null) : JsResponse.error(-1, "open error."));
    }

    @JsApi(name = "openMarket", permission = 0L)
    public void openMarket(JsRequestData req) {
        Activity activity = req.getActivity();
        if (activity == null) {
            return;
        }
        String marketUrl = AppUtils.optString(req.getParams(), "url", null);
        if (TextUtils.isEmpty(marketUrl)) {
            req.getCallback().send(JsResponse.error(-1, "url is empty."));
            return;
        }
        boolean hasOpened = AppUtils.openMarket(activity, marketUrl, marketUrl);
        req.getCallback().send(hasOpened ? JsResponse.success(null) : JsResponse.error(-1, "open error."));
    }

    /**
     * Script must call this handler as "openUrlOutSide", the annotation name, not the Java method
     * name.
     */
    @JsApi(name = "openUrlOutSide", permission = 0L)
    public void openUrlOutside(JsRequestData req) {
        Activity activity = req.getActivity();
        if (activity == null) {
            return;
        }
        String url = AppUtils.optString(req.getParams(), "url", null);
        if (TextUtils.isEmpty(url)) {
            req.getCallback().send(JsResponse.error(-1, "url is empty."));
            return;
        }
        boolean hasOpened = AppUtils.openUrlOutside(activity, url, false);
        req.getCallback().send(hasOpened ? JsResponse.success(null) : JsResponse.error(-1, "open error."));
    }

}
