/*
 * Logs a debug message when AdTracking reports a successful init, through one shared instance that
 * the AdTracking init call can be handed.
 */
package com.velvabex.sdkmanager;

import com.velvabex.sdkmanager.adtracking.AdTracking;

public final class AdTrackingInitCallback implements AdTracking.InitCallback {
    /**
     * This is the only instance, since the constructor is private and the class keeps no state.
     */
    public static final AdTrackingInitCallback INSTANCE = new AdTrackingInitCallback();

    private AdTrackingInitCallback() {
    }

    @Override // com.velvabex.sdkmanager.adtracking.AdTracking.InitCallback
    public final void onSuccess() {
        KLog.d("SDKManager", "AdTracking init success.");
    }
}
