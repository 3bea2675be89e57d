/*
 * Interstitial base class: it sets adType to "InterstitialAd" and leaves show() to subclasses.
 */
package com.velvabex.sdkmanager.ad.base;

public abstract class BaseInterstitialAd extends BaseAd {
    public BaseInterstitialAd() {
        adType = "InterstitialAd";
    }

    public abstract void show();
}
