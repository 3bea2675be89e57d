/*
 * Drives SDK start-up. start writes version info into the shared SdkConfig and gathers device info
 * on an io thread through DeviceInfoLogger. Then, on the main thread, it sets up
 * CustomTabsLauncher, sets initialized and asks InitController for the remote config.
 * InitController reports success through logInitSuccess, which logs the configured unit ids and
 * notifies the ReadyCallback. Foreground and background events from the ActivityTracker, and
 * onResume, re-arm or cancel config retries only once initialized is set, so no retry is sent
 * before the advertising id lookup has finished. StatsReporter is wired here with a
 * SignedUrlProvider that reads the same controller's config.
 */
package com.fenreria.sdk.cache;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenreria.sdk.CustomTabsLauncher;
import com.fenreria.sdk.StatsReporter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

class AdInitializer implements InitController.InitCallback {

    final Application application;
    final InitController manager;
    private final ReadyCallback listener;
    /**
     * Set on the main thread only after device info is collected and the first request is sent;
     * gates the foreground retry and onResume.
     */
    private boolean initialized = false;

    AdInitializer(Application context, InitParams settings, ReadyCallback listener) {
        this.application = context;
        this.listener = listener;
        // Passing this is required: on success InitController casts its callback back to
        // AdInitializer to call logInitSuccess.
        this.manager = new InitController(context, settings, this);
    }

    void start(ActivityTracker tracker) {
        SdkConfig.SdkConfigHolder.instance.sdkVersion = "0.16.0";
        SdkConfig.SdkConfigHolder.instance.osVersion = "android_" + Build.VERSION.RELEASE;
        Context context = this.application.getApplicationContext();
        DeviceInfoLogger logger = new DeviceInfoLogger(context);
        // Collect device info in the background, then request the config on the main thread.
        Observable.create(logger).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            CustomTabsLauncher.init(application);
            initialized = true;
            manager.requestInit();
        });
        // Runs at once, before any config exists; until the config arrives the provider yields no
        // log URL.
        StatsReporter.init(this.application, new SignedUrlProvider(this));
        tracker.addListener(new ForegroundListener() {
            @Override
            public void onForeground() {
                // With no config yet, scheduleRetry waits for the backoff of the current
                // retryCount; after a background cancel, retryCount is 0, so the request goes out
                // immediately.
                if (initialized && !manager.hasConfig()) {
                    manager.scheduleRetry();
                }

            }

            @Override
            public void onBackground() {
                // cancelRetry also resets retryCount to 0, so leaving the app drops both the
                // pending timer and the backoff progress.
                manager.cancelRetry();
            }
        });
    }

    /**
     * Called by InitController after the new config's fields have been copied into SdkConfig, so
     * styleWids here is the fresh value. Each unit kind is printed only when its id array is
     * non-null, and listener.onReady fires after the log.
     */
    public void logInitSuccess() {
        StringBuilder msg = new StringBuilder();
        msg
                .append("[FenreRia SDK]")
                .append("\n")
                .append("========== INITIALIZATION SUCCESS ==========")
                .append("\n")
                .append("======User Info======")
                .append("\n")
                .append("UserId: ")
                .append(UidStore.getUid(application))
                .append("\n")
                .append("======Unit Info======");
        if (SdkConfig.SdkConfigHolder.instance.styleWids != null) {
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getFloatIconWids() != null) {
                msg.append("\n")
                        .append("Interactives: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getFloatIconWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getPopupBannerWids() != null) {
                msg.append("\n")
                        .append("PopupBanners: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getPopupBannerWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getLandingPageWids() != null) {
                msg.append("\n")
                        .append("LandingPages: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getLandingPageWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getRewardedVideoWids() != null) {
                msg.append("\n")
                        .append("Rewards: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getRewardedVideoWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getInterstitialWids() != null) {
                msg.append("\n")
                        .append("Interstitials: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getInterstitialWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getNativeWids() != null) {
                msg.append("\n")
                        .append("Natives: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getNativeWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getBannerWids() != null) {
                msg.append("\n")
                        .append("Banners: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getBannerWids()));
            }
            if (SdkConfig.SdkConfigHolder.instance.styleWids.getSplashWids() != null) {
                msg.append("\n")
                        .append("Splashs: ")
                        .append(Arrays.toString(SdkConfig.SdkConfigHolder.instance.styleWids.getSplashWids()));
            }
        }
        Log.i("FenreRia", msg.toString());

        listener.onReady();
    }

    /**
     * scheduleInitIfIdle adds its own checks: no config, no request in flight and no pending
     * timer.
     */
    void onResume() {
        if (initialized) {
            manager.scheduleInitIfIdle();
        }
    }
}
