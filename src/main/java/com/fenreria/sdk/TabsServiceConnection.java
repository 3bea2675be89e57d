/*
 * Forwards Custom Tabs service connect and disconnect events to a weakly held listener, so the
 * connection doesn't keep the listener alive; once the listener is collected, events are ignored.
 */
package com.fenreria.sdk;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

class TabsServiceConnection extends CustomTabsServiceConnection {
    private WeakReference<TabsListener> listenerRef;

    public TabsServiceConnection(TabsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        TabsListener listener = listenerRef.get();
        if (listener != null) {
            // The connected client is handed over for the listener to keep or use.
            listener.onConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        TabsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onDisconnected();
        }
    }
}
