/*
 * Subclasses must supply init; every other hook has a default, so a network adapter overrides only
 * the formats and settings it supports. Readiness checks report false and most show calls do
 * nothing, but splash and reward video still answer their listener, so a caller waiting on them
 * carries on.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;

import com.velvabex.sdkmanager.ad.AdModels;

/**
 * Base for an ad network adapter that AdManager finds by class name. Formats an adapter does not
 * offer keep these default bodies: they show nothing and report nothing ready.
 */
public abstract class BaseAdAdapter {

    public abstract void init(Activity activity, AdModels.AdConfig config);

    /**
     * Age, consent and user id are ignored unless a subclass passes them on.
     */
    public void setAge(int age) {
    }

    public void setPrivacyPolicyConsent(boolean hasUserConsent) {
    }

    public void setUserId(String id) {
    }

    public boolean isRewardVideoAdReady() {
        return false;
    }

    public boolean isFullscreenVideoAdReady() {
        return false;
    }

    public boolean isOfferwallAvailable() {
        return false;
    }

    /**
     * Closing at once lets a caller waiting on the splash move on; a null listener is allowed
     * here.
     */
    public void showSplashAd(Activity activity, BaseSplashAd.AdListener listener) {
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void showRewardVideoAd(BaseRewardVideoAd.AdListener listener) {
        // Answers at once with false, false and 0; unlike the splash default, this needs a
        // non-null listener.
        listener.onResult(false, false, 0);
    }

    public void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener) {
    }

    public void showFullscreenVideoAd() {
        // Delegates with a null listener, so an override of the one-argument form must accept
        // null.
        showFullscreenVideoAd(null);
    }

    public void showInterstitialAd() {
    }

    public void showOfferWallAd(BaseOfferWallAd.Listener listener) {
    }

    public void showBannerAd(Activity activity, int x, int y, int width, int height) {
    }

    public void hideBannerAd() {
    }

    public void showNativeAd(Activity activity, int x, int y, int width, int height) {
    }

    public void showNativeAd(Activity activity, int type, int x, int y, int width, int height) {
    }

    public void hideNativeAd() {
    }
}
