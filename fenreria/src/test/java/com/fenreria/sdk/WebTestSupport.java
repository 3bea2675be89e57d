/*
 * Shared helpers for tests of CloseableAdView's page bridge. open builds the view in a
 * ResultActivity and starts a load. pageCalls invokes a named JavaScript interface's jsbridge
 * method and decodes the javascript: URL the view loads in reply. installApp registers an app that
 * views links of a scheme. pageCalls needs open to have set view first.
 */
package com.fenreria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ProgressBar;

import com.fenreria.sdk.core.activity.ResultActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Opens a CloseableAdView in a ResultActivity; calls its page bridge the way the page's script does. */
abstract class WebTestSupport extends SdkTestSupport {
    ResultActivity activity;
    CloseableAdView view;

    CloseableAdView open(String url) {
        activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        view = new CloseableAdView(activity);
        view.attach(activity, new View(activity), new ProgressBar(activity));
        view.startLoad(url);
        return view;
    }

    /** window.NAME.jsbridge(json), as the page calls it; the answer the page gets, or null. */
    JsonObject pageCalls(String name, String json) throws Exception {
        String page = view.getUrl();
        // The last loaded URL from before the call tells a new reply apart from an old one.
        String before = shadowOf(view).getLastLoadedUrl();
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        // The interface's class is not known here, so jsbridge is found and called by reflection.
        bridge.getClass().getMethod("jsbridge", String.class).invoke(bridge, json);
        String answer = shadowOf(view).getLastLoadedUrl();
        // A real WebView keeps showing the page while it runs a javascript: URL.
        shadowOf(view).pushEntryToHistory(page);
        // No new URL, or one that does not call the answer callback, means the page got no reply.
        if (answer.equals(before) || !answer.startsWith("javascript:answer('")) {
            return null;
        }
        // Strips the prefix and the last two characters, the closing quote and parenthesis.
        String quoted = answer.substring("javascript:answer('".length(), answer.length() - 2);
        StringBuilder json2 = new StringBuilder();
        // Undoes the escaping. A backslash, x and two hex digits become that character, so \x22
        // becomes a double quote; a backslash before any other character keeps just that
        // character.
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            if (c == '\\') {
                c = quoted.charAt(++i);
                if (c == 'x') {
                    c = (char) Integer.parseInt(quoted.substring(i + 1, i + 3), 16);
                    i += 2;
                }
            }
            json2.append(c);
        }
        return JsonParser.parseString(json2.toString()).getAsJsonObject();
    }

    /** Installs an app whose activity views links of the scheme. */
    static void installApp(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        // DEFAULT and BROWSABLE together with the scheme let an implicit ACTION_VIEW intent for
        // such a link resolve to this activity.
        pm.addIntentFilterForActivity(component, filter);
    }
}
