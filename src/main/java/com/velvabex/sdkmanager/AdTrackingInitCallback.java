package com.velvabex.sdkmanager;

import android.app.Application;

import com.velvabex.sdkmanager.adtracking.AdTracking;

/**
 * Shared stateless callback that only logs a successful AdTracking initialisation.
 */
public final class AdTrackingInitCallback implements AdTracking.InitCallback {
    public static final AdTrackingInitCallback INSTANCE = new AdTrackingInitCallback();

    private AdTrackingInitCallback() {
    }

    @Override // com.velvabex.sdkmanager.adtracking.AdTracking.InitCallback
    public final void onSuccess() {
        Application application = SDKManager.application;
        // The empty argument array means the message has no format arguments.
        KLog.d("SDKManager", "AdTracking init success.", new Object[0]);
    }
}
