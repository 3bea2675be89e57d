/*
 * Listens for video ad broadcasts and passes those that belong to one cached ad to that ad's show
 * listener. Each event is matched through its sid and url extras against the ad's sid and its
 * video's url, so receivers for different CachedAds can run side by side. Events arrive only
 * between register and unregister, and a close event marks the ad not showing and unregisters the
 * receiver itself. A separate static flag, guarded by its own lock, records whether a video ad is
 * showing across all instances.
 */
package com.fenreria.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.fenreria.sdk.AdAsset;
import com.fenreria.sdk.AdvertData;

/**
 * 视频广告事件的广播接收器
 */
public class VideoAdReceiver extends BroadcastReceiver {

    public static final int STATE_IDLE = 0;

    /**
     * Shared by all instances and read or written only under staticLock; it is independent of each
     * CachedAd's own showing state.
     */
    private static boolean showing;

    private static final Object staticLock = new Object();

    private final Context context;
    private final CachedAd adData;
    /**
     * True between a successful register and the next unregister.
     */
    private boolean registered = false;
    private final Object registerLock = new Object();

    public VideoAdReceiver(Context context, CachedAd adData) {
        this.context = context;
        this.adData = adData;
    }

    public static void setShowing(boolean value) {
        synchronized (staticLock) {
            showing = value;
        }
    }

    public static boolean isShowing() {
        synchronized (staticLock) {
            return showing;
        }
    }

    /**
     * Registering twice does nothing. The flag is checked under registerLock, so the receiver is
     * added to the context at most once. From API 33 it is not exported, so only this app's own
     * broadcasts reach it.
     */
    public synchronized void register() {
        synchronized (registerLock) {
            if (registered) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenreria.sdk.core.action_videoad_showed");
            filter.addAction("com.fenreria.sdk.core.action_videoad_show_error");
            filter.addAction("com.fenreria.sdk.core.action_videoad_show_completed");
            filter.addAction("com.fenreria.sdk.core.action_videoad_click");
            filter.addAction("com.fenreria.sdk.core.action_videoad_close");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }
    }

    public synchronized void unregister() {
        synchronized (registerLock) {
            // Returning early avoids calling unregisterReceiver on a receiver that isn't
            // registered, which Android rejects with IllegalArgumentException, so repeated
            // unregister calls do nothing.
            if (!registered) {
                return;
            }
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The sid and url extras identify which ad the broadcast is about; a missing extra is null
        // and matches only a null sid or url.
        String sid = intent.getStringExtra("com.fenreria.sdk.core.extra_sid");
        String url = intent.getStringExtra("com.fenreria.sdk.core.extra_url");
        AdvertData advertData = adData.getAd();
        AdAsset.AdAssetVideo video = adData.getVideo();
        // Events are ignored until the cached ad and its video both exist.
        if (advertData == null) {
            return;
        }
        if (video == null) {
            return;
        }
        // For example, an event with sid s1 is dropped by a receiver whose ad has sid s2, even
        // when the urls match.
        if (!TextUtils.equals(sid, advertData.getSid())) {
            return;
        }
        if (!TextUtils.equals(url, video.getUrl())) {
            return;
        }
        if ("com.fenreria.sdk.core.action_videoad_showed".equals(action)) {
            // The listener is read for each event, so one set after register still receives later
            // events.
            VideoAdListener listener = adData.getShowListener();
            if (listener != null) {
                listener.onShowed(adData);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_show_error".equals(action)) {
            VideoAdListener listener = adData.getShowListener();
            // Without an error code extra, the code defaults to 0.
            int errCode = intent.getIntExtra("com.fenreria.sdk.core.extra_error_code", 0);
            String errMsg = intent.getStringExtra("com.fenreria.sdk.core.extra_error_msg");
            // The ad is marked not showing before the listener runs, so the callback already sees
            // the failed state.
            adData.setShowing(false);
            // LoadError carries the code and message to the listener as the SdkInfo error.
            LoadError error = new LoadError(errCode, errMsg);
            if (listener != null) {
                listener.onShowError(adData, error);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_show_completed".equals(action)) {
            VideoAdListener listener = adData.getShowListener();
            if (listener != null) {
                listener.onCompleted(adData);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_click".equals(action)) {
            VideoAdListener listener = adData.getShowListener();
            if (listener != null) {
                listener.onClicked(adData);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_close".equals(action)) {
            // Close ends this display: mark the ad not showing, notify, then stop listening. No
            // later events for this receiver are handled.
            adData.setShowing(false);
            VideoAdListener listener = adData.getShowListener();
            if (listener != null) {
                listener.onClosed(adData);
            }
            // This takes the same locks as any other unregister call, so it can't interleave with
            // a concurrent register.
            unregister();
        }
    }
}
