/*
 * Banner base class with adType set to "BannerAd". Each protected hook first sends a
 * "krq_ad_banner_*" event through EventManager and then calls the matching BaseAd hook, so every
 * banner event is reported twice in two formats. Subclasses place the banner at a given position
 * and size, and hide it.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseBannerAd extends BaseAd {

    protected FrameLayout container;

    public BaseBannerAd() {
        adType = "BannerAd";
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_banner_on_clicked", new Bundle());
        onClick();
    }

    /**
     * The error code and message go into the Bundle and also on to onError.
     */
    protected void onFailed(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorMessage);
        EventManager.sendEvent("krq_ad_banner_on_error", bundle);
        onError(errorCode, errorMessage);
    }

    protected void onLoaded() {
        EventManager.sendEvent("krq_ad_banner_on_loaded", new Bundle());
        onLoad();
    }

    public abstract void hide();

    /**
     * x, y, width and height are passed through from AdManager.showBannerAd unchanged.
     */
    public abstract void show(final Activity activity, final int x, final int y, final int width, final int height);
}
