/*
 * Splash ad base class: it sets adType to "SplashAd", and subclasses show the ad on an Activity
 * and call AdListener.onClosed when it ends.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;

public abstract class BaseSplashAd extends BaseAd {

    public BaseSplashAd() {
        adType = "SplashAd";
    }

    public abstract void show(Activity activity, AdListener listener);

    public interface AdListener {
        void onClosed();
    }
}
