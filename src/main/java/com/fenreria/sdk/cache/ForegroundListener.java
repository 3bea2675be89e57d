/*
 * Callbacks ActivityTracker sends when the app goes to the foreground or the background.
 */
package com.fenreria.sdk.cache;

public interface ForegroundListener {
    void onForeground();

    void onBackground();
}
