package com.fenreria.sdk;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Told by TabsServiceConnection when the Custom Tabs service connects or goes away.
 */
interface TabsListener {
    void onConnected(CustomTabsClient client);

    void onDisconnected();
}
