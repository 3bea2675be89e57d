/*
 * Fullscreen video base class with adType set to "FullScreenVideoAd". Each hook sends a
 * "krq_ad_fullscreen_video_*" event, then calls the BaseAd hook. Subclasses report readiness and
 * show the ad, handing the result to an optional AdListener.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseFullscreenVideoAd extends BaseAd {

    protected AdListener listener;

    public BaseFullscreenVideoAd() {
        adType = "FullScreenVideoAd";
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_clicked", new Bundle());
        onClick();
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_closed", new Bundle());
        onClose();
    }

    protected void onFailed(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorMessage);
        EventManager.sendEvent("krq_ad_fullscreen_video_on_error", bundle);
        onError(errorCode, errorMessage);
    }

    protected void onLoaded() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_loaded", new Bundle());
        onLoad();
    }

    /**
     * sendOnEarnEvent runs when the ad is shown, not when it is completed, and it runs before the
     * BaseAd show report.
     */
    protected void onShown() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_shown", new Bundle());
        sendOnEarnEvent();
        onShow();
    }

    /**
     * This passes a null listener, so any show(AdListener) implementation has to handle null.
     */
    public void show() {
        show(null);
    }

    public abstract boolean isReadyToShow();

    public abstract void show(AdListener listener);

    /**
     * The listener receives a success flag and an amount.
     */
    public interface AdListener {
        void onResult(boolean success, int amount);
    }
}
