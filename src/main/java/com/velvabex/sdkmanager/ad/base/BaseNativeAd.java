/*
 * Native ad base class with adType set to "NativeAd". Clicks and errors send "krq_ad_native_*"
 * events and then call the BaseAd hooks. Subclasses show the ad at a given position and size, and
 * hide it.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseNativeAd extends BaseAd {

    /**
     * Unlike the banner container, this field is public.
     */
    public FrameLayout container;

    public BaseNativeAd() {
        adType = "NativeAd";
    }

    /**
     * Unlike the other hooks, this one is public, so code outside the subclass can report a click.
     */
    public void onClicked() {
        EventManager.sendEvent("krq_ad_native_on_clicked", new Bundle());
        onClick();
    }

    protected void onFailed(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorMessage);
        EventManager.sendEvent("krq_ad_native_on_error", bundle);
        onError(errorCode, errorMessage);
    }

    public abstract void hide();

    public abstract void show(Activity activity, int x, int y, int width, int height);

    /**
     * This overload does nothing unless a subclass overrides it.
     */
    public void show(Activity activity, int position, int left, int bottom, int right, int space) {

    }
}
