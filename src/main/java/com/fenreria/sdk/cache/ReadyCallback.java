/*
 * Notified by AdSdk when initialization has finished.
 */
package com.fenreria.sdk.cache;

public interface ReadyCallback {
    void onReady();
}
