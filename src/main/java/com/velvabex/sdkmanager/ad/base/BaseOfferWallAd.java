/*
 * Offer wall base class with adType set to "OfferWallAd". BaseAd has no case for that type, so its
 * reports go out as "UnknownAdEvent". Hooks send "krq_ad_offerwall_*" events. The Listener given
 * to show() receives credit updates from subclasses and is told once on close, then dropped.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import java.util.Locale;

public abstract class BaseOfferWallAd extends BaseAd {

    /**
     * Subclasses set this in show(). onClosed is the only place it is cleared.
     */
    protected Listener listener;

    public BaseOfferWallAd() {
        adType = "OfferWallAd";
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_offerwall_on_close", new Bundle());
        onClose();
        // The listener hears of the close after reporting, then is cleared.
        if (listener != null) {
            listener.onClosed();
        }
        listener = null;
    }

    /**
     * The failure is logged, sent as an event and reported, but the listener is neither called nor
     * cleared here.
     */
    protected void onFailed(int errorCode, String errorMessage) {
        KLog.d("OfferWall", String.format(Locale.CHINA, "Error code:%d msg:%s", errorCode, errorMessage));
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorMessage);
        EventManager.sendEvent("krq_ad_offerwall_on_error", bundle);
        onError(errorCode, errorMessage);
    }

    protected void onLoaded() {
        EventManager.sendEvent("krq_ad_offerwall_on_loaded", new Bundle());
        onLoad();
    }

    protected void onShown() {
        EventManager.sendEvent("krq_ad_offerwall_on_shown", new Bundle());
        onShow();
    }

    public abstract boolean isOfferwallAvailable();

    public abstract void show(Listener listener);

    /**
     * onCreditsUpdate receives both the newly earned credits and the running total.
     */
    public interface Listener {
        void onClosed();

        void onCreditsUpdate(int credits, int totalCredits);
    }
}
