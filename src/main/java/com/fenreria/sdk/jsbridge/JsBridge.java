/*
 * Routes JSON requests from a WebView to the @JsApi methods of a JsHandler. The constructor
 * indexes the handler's public annotated methods by their JsApi name, together with each one's
 * permission. dispatch parses the request with JsRequestParser, checks the permission against the
 * level LevelManager gives for the page URL, then invokes the method by reflection. Failures after
 * parsing are sent back to the page through the request's JsCallback; success replies are left to
 * the invoked method.
 */
package com.fenreria.sdk.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.LevelManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    private final JsHandler handler;
    private final JsRequestParser requestParser;
    private final Map<String, Method> methodMap = new HashMap<>();
    private final Map<String, Long> permissionMap = new HashMap<>();

    public JsBridge(JsHandler handler, JsRequestParser requestParser) {
        this.handler = handler;
        this.requestParser = requestParser;
        Class<?> clazz = handler.getClass();
        while (clazz != null && clazz != Object.class) {
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                JsApi jsApi = method.getAnnotation(JsApi.class);
                if (jsApi == null) {
                    continue;
                }
                String methodName = jsApi.name();
                long permission = jsApi.permission();
                // Empty names are skipped, and once a name is indexed any later method with that
                // name is ignored.
                if (!TextUtils.isEmpty(methodName) && !methodMap.containsKey(methodName)) {
                    // Handlers are often classes of another package that aren't public (the SDK's
                    // JsbApi and its anonymous subclasses): without this every invoke fails.
                    method.setAccessible(true);
                    methodMap.put(methodName, method);
                    permissionMap.put(methodName, permission);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 分发js请求
     *
     * @return 是否成功调用了对应的方法
     */
    public boolean dispatch(Activity activity, WebView webView, String url, String request) {
        JsRequestData jsRequestData;
        try {
            jsRequestData = requestParser.parse(activity, webView, url, request);
        } catch (JsRequestException e) {
            e.printStackTrace();
            // A request that can't be parsed has no callback to answer, so dispatch only returns
            // false.
            return false;
        }
        boolean dispatched = false;
        String requestName = jsRequestData.getMethodName();
        JsResponse result;
        // A name that isn't registered is checked against the default 0xFF; if that is permitted,
        // it then fails below with code 10.
        long permission = permissionMap.get(requestName) == null ? 0xFF : permissionMap.get(requestName);
        boolean hasPermission = AppUtils.hasPermission(LevelManager.getInstance()
                .getLevel(url), permission);
        if (hasPermission) {
            Method method = methodMap.get(requestName);
            if (method != null) {
                dispatched = true;
                try {
                    method.invoke(handler, jsRequestData);
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatched = false;
                    result = JsResponse.error(11, e.getMessage());
                    jsRequestData.getCallback().send(result);
                }
            } else {
                Log.w("b", "not found method: " + requestName);
                result = JsResponse.error(10, "method not found.");
                jsRequestData.getCallback().send(result);
            }
        } else {
            String msg = "no permission access method, need: " + permission;
            result = JsResponse.error(20, msg);
            jsRequestData.getCallback().send(result);
        }

        return dispatched;
    }


}
