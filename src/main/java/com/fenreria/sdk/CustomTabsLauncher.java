/*
 * Opens web links in a Custom Tabs browser and pre-warms them. One shared instance binds to the
 * browser package that SdkUtils finds when the instance is created. Through the TabsListener
 * callbacks, the connection stores the client and warms it up, and getSession builds a session
 * from that client only when it is asked for. mayLaunch hints a URL once the browser is connected
 * and warmed up, and otherwise tries binding again; launchUrl opens a URL with or without a
 * session.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

public class CustomTabsLauncher implements TabsListener {
    /**
     * Created by the first call to getInstance or init; later calls reuse it and ignore their
     * context.
     */
    private static CustomTabsLauncher instance;

    /**
     * Set from the start of a bind onward; together with client it stops bindService from binding
     * twice.
     */
    private CustomTabsServiceConnection connection;
    private String servicePackage;

    private CustomTabsClient client;
    private CustomTabsSession session;
    /**
     * Result of client.warmup in onConnected; mayLaunch sends hints only while this is true.
     */
    private boolean warmedUp;
    /**
     * Last URL that mayLaunch hinted.
     */
    private Uri url;

    public static CustomTabsLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new CustomTabsLauncher(context);
        }
        return instance;
    }

    private CustomTabsLauncher(Context context) {
        bindService(context);
    }

    /**
     * Returns null and drops any old session while no client is connected, so a reconnect gets a
     * fresh session; otherwise it creates one session and reuses it.
     */
    private CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(new NavigationCallback());
            new WeakReference<>(session);
        }
        return session;
    }

    public static void init(Context context) {
        if (instance != null) {
            return;
        }
        instance = new CustomTabsLauncher(context);
    }

    /**
     * Binds only when no binding is made yet and a browser package is found; a binding that is
     * still connecting, or was disconnected, reconnects by itself. The application context keeps
     * the binding from holding an Activity. A failed bind clears the connection, so a later call
     * can try again.
     */
    private void bindService(Context context) {
        servicePackage = SdkUtils.getChromePackage(context);
        if (client != null || connection != null || TextUtils.isEmpty(servicePackage)) {
            return;
        }
        connection = new TabsServiceConnection(this);
        final boolean ok = CustomTabsClient.bindCustomTabsService(context.getApplicationContext(),
                servicePackage, connection);
        if (!ok) {
            connection = null;
        }
    }

    /**
     * Before connect and warmup the URL is not hinted and the call only tries to bind; e.g. a
     * first call binds, and a call after onConnected returned warmup true hints the trimmed URL.
     */
    public void mayLaunch(Context ctx, String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        if (client != null && warmedUp) {
            url = Uri.parse(urlStr.trim());
            CustomTabsSession session = getSession();
            if (client != null && session != null) {
                session.mayLaunchUrl(url, null, null);
            }
        } else {
            bindService(ctx);
        }
    }

    /**
     * The next getSession then returns null, so launches go without a session until onConnected
     * runs again.
     */
    @Override
    public void onDisconnected() {
        this.client =null;
    }

    @Override
    public void onConnected(CustomTabsClient client) {
        // With a null client, warmedUp keeps its previous value.
        this.client = client;
        if (client!=null){
            this.warmedUp = client.warmup(0L);
        }
    }

    /**
     * A null session still builds a plain Custom Tabs intent, so this works before any connection;
     * url must be non-null because it is trimmed.
     */
    public void launchUrl(Context context, String url) {
        try {
            final CustomTabsSession session = getSession();
            CustomTabsIntent intent = new CustomTabsIntent.Builder(session).build();
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.launchUrl(context, Uri.parse(url.trim()));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can handle the view intent.
            Toast.makeText(context, "Sorry, we couldn't find any browser app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs each navigation event code at verbose level.
     */
    private static class NavigationCallback extends CustomTabsCallback {

        NavigationCallback() { }

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Log.v("v", "onNavigationEvent: Code = " + navigationEvent);
        }
    }
}
