/*
 * Fetches the remote AdConfig and keeps retrying until one arrives. requestInit allows one request
 * at a time. Success stores the config, copies its fields into the shared SdkConfig, stops retries
 * and the connectivity receiver, and calls back to AdInitializer. Failure increments retryCount,
 * schedules a backoff timer and registers a receiver that retries when the network returns while
 * an activity is started. The idle checks in scheduleInitIfIdle, retryIfConnected and the receiver
 * rely on three pieces of state: request is non-null while a call is in flight, retryTimer while a
 * delayed retry waits, and config once init has succeeded.
 */
package com.fenreria.sdk.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fenreria.sdk.AdConfig;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.Cancelable;
import com.fenreria.sdk.LoadCallback;
import com.fenreria.sdk.BaseEvent;
import com.fenreria.sdk.SdkInitResponse;
import com.fenreria.sdk.StatsReporter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

class InitController {

    /**
     * Has no methods; success handling casts the callback to AdInitializer, so that is the type it
     * must be.
     */
    interface InitCallback {
    }

    private final Context context;
    private final InitParams settings;
    private final InitCallback callback;

    private Cancelable request;
    private int retryCount = 0;
    private Disposable retryTimer;
    /**
     * Guards only receiverRegistered; retryIfConnected synchronizes on the controller itself,
     * which is a different monitor.
     */
    private final Object lock;
    private boolean receiverRegistered;

    private AdConfig config;

    InitController(Context context, InitParams settings, InitCallback callback) {
        this.retryCount = 0;
        this.lock = new Object();
        this.receiverRegistered = false;
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    boolean isConnected = false;
                    if (context != null) {
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
                        if (manager != null) {
                            NetworkInfo info = manager.getActiveNetworkInfo();
                            if (info != null && info.isAvailable() && info.isConnected()) {
                                isConnected = true;
                            }
                        }
                    }

                    if (isConnected) {
                        ActivityTracker tracker = AdSdk.SdkHolder.instance.getActivityTracker();
                        // Retries only while an activity is started and neither a config nor a
                        // request exists; retryIfConnected also requires that no timer is pending,
                        // so a waiting backoff is not cut short.
                        if (tracker != null && tracker.hasStartedActivities() && !hasConfig() && !isRequesting()) {
                            retryIfConnected(InitController.this);
                        }
                    }
                }

            }
        };
        this.context = context;
        this.settings = settings;
        this.callback = callback;
    }

    private boolean isRequesting() {
        return request != null;
    }

    void requestInit() {
        // At most one request is in flight; calls made while one is pending are ignored.
        if (request != null) {
            return;
        }
        request = AppUtils.sendInitRequest(settings.getAppId(), settings.getSecret(), SdkConfig.SdkConfigHolder.instance.advertisingId, new LoadCallback<AdConfig>(){
            @Override
            public void onSuccess(AdConfig adConfig) {

                request = null;
                config = adConfig;
                // cancelRetry also resets retryCount to 0 and drops any pending timer.
                cancelRetry();
                unregisterReceiver(InitController.this);
                UidStore.saveUid(context, adConfig.getUserId());
                SdkConfig.SdkConfigHolder.instance.publisherFlag = adConfig.getPublisherFlag();
                SdkConfig.SdkConfigHolder.instance.interstitialSkipTime = adConfig.getInterstitialSkipTime();
                SdkConfig.SdkConfigHolder.instance.adExpireTime = adConfig.getAdExpireTime();
                SdkConfig.SdkConfigHolder.instance.styleWids = adConfig.getStyleWids();
                SdkConfig.SdkConfigHolder.instance.featureConfig = adConfig.getFeatureConfig();
                SdkConfig.SdkConfigHolder.instance.apiHost = adConfig.getApiHost();
                ((AdInitializer) callback).logInitSuccess();

                StatsReporter.upload(new BaseEvent[]{new SdkInitResponse(true, 0, null, null)});
            }

            @Override
            public void onError(int errorCode, String message, String detailMessage) {
                AppUtils.log("FenreRia", "init failed: " + errorCode + ", " + detailMessage);

                request = null;
                // The failure count drives the backoff: after the first failure retryCount is 1
                // and scheduleRetry waits 10 s; after the third it is 3 and the wait is 90 s.
                retryCount++;
                scheduleRetry();
                // receiverRegistered makes this a no-op when a receiver is already registered, so
                // repeated failures add only one receiver.
                registerReceiver(InitController.this);

                StatsReporter.upload(new BaseEvent[]{new SdkInitResponse(false, errorCode, message, detailMessage)});
            }
        });
    }

    boolean hasConfig() {
        return this.config != null;
    }

    void cancelRetry() {
        // With the count back at 0, the next scheduleRetry computes a delay of 0 and requests at
        // once.
        this.retryCount = 0;
        if (this.retryTimer != null) {
            this.retryTimer.dispose();
            this.retryTimer = null;
        }
    }

    void scheduleRetry() {
        // Disposing any earlier timer keeps at most one delayed retry pending.
        if (retryTimer != null) {
            retryTimer.dispose();
        }

        // Backs off quadratically: 10s, 40s, 90s, ...; no failures yet means request right away.
        int delay = (int) Math.pow(retryCount, 2) * 10;
        // A delay of 0 sends the request synchronously on the calling thread.
        if (delay > 0) {
            // Observable.timer emits on RxJava's computation scheduler by default, so the delayed
            // requestInit runs off the main thread.
            retryTimer = Observable.timer(delay, TimeUnit.SECONDS).subscribe(tick -> {
                // Cleared before requesting so the idle checks no longer see a pending timer.
                retryTimer = null;
                requestInit();
            });
        } else {
            requestInit();
        }
    }

    void scheduleInitIfIdle() {
        if (!this.hasConfig() && !this.isRequesting() && this.retryTimer == null) {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable(){
                @Override
                public void run() {
                    InitController.retryIfConnected(InitController.this);
                }
            }, 200L);
        }

    }

    static void retryIfConnected(InitController controller) {
        synchronized(controller){
            if (!controller.hasConfig() && !controller.isRequesting() && controller.retryTimer == null) {
                // Resetting retryCount first makes scheduleRetry send the request immediately
                // instead of waiting for the backoff.
                controller.cancelRetry();
                controller.scheduleRetry();
            }
        }

    }

    static void registerReceiver(InitController controller) {
        synchronized(controller.lock) {
            // The flag stops the same receiver from being registered twice.
            if (!controller.receiverRegistered) {
                controller.receiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                controller.context.registerReceiver(controller.connectivityReceiver, filter);
            }
        }

    }

    static void unregisterReceiver(InitController controller) {
        synchronized(controller.lock) {
            if (controller.receiverRegistered) {
                controller.context.unregisterReceiver(controller.connectivityReceiver);
            }

        }
    }

    private final BroadcastReceiver connectivityReceiver;

    AdConfig getConfig() {
        return config;
    }
}
