/*
 * Wraps an AppLovin MAX interstitial. init creates the ad and starts loading it. show plays the ad
 * if it is ready and otherwise answers the caller at once with a failed result. After a show, the
 * stored listener gets one result, true when the ad is hidden and false on failure; the listener
 * is then cleared and another load follows. Failed loads and displays retry after a doubling delay
 * that resets on the next successful load.
 */
package com.velvabex.ad.maxadadapter;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;

import java.util.concurrent.TimeUnit;

/**
 * 1.创建ad实例 2.设置监听 3.加载广告
 */
public class MaxInterstitialAdapter extends BaseFullscreenVideoAd implements MaxAdListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive failures since the last successful load and sets the retry delay.
     */
    private int retryCount;

    @Override
    public void init(String adPosId) {
        this.adPosId = adPosId;
        this.interstitialAd = new MaxInterstitialAd(adPosId, SDKManager.getGameActivity());
        this.interstitialAd.setListener(this);
        this.interstitialAd.loadAd();
    }

    @Override
    public boolean isReadyToShow() {
        return interstitialAd.isReady();
    }

    @Override
    public void show(AdListener listener) {
        if (interstitialAd.isReady()) {
            // Stored only when an ad is actually shown, so the later hide or failure callback
            // answers this caller.
            this.listener = listener;
            interstitialAd.showAd();
        } else if (listener != null) {
            listener.onResult(false, 0);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

        // Reset retry attempt
        retryCount = 0;
        onLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        onFailed(error.getCode(), error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Interstitial ad failed to display; onFailed schedules the next load.
        onFailed(error.getCode(), error.getMessage());
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        onClicked();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        onShown();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Interstitial ad is hidden. Pre-load the next ad
        onClosed();
        if (this.listener != null) {
            this.listener.onResult(true, 0);
            this.listener = null;
        }
        // Starts the next load right away, so isReadyToShow can turn true again without waiting
        // for a retry.
        interstitialAd.loadAd();
    }

    @Override
    protected void onFailed(int errorCode, String errorMessage) {
        super.onFailed(errorCode, errorMessage);
        retryCount++;
        // The delay is 2^min(6, retryCount) seconds: 2 s after the first failure, 4 s after the
        // second, and 64 s from the sixth on.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        new Handler(Looper.getMainLooper()).postDelayed(() -> reloadAd(this), delayMillis);
        // Clearing the listener after it reports stops a later hide or failure from answering the
        // same show twice.
        if (this.listener != null) {
            this.listener.onResult(false, 0);
            this.listener = null;
        }
    }

    protected void setRevenueListener(MaxAdRevenueListener revenueListener) {
        interstitialAd.setRevenueListener(revenueListener);
    }

    public static void reloadAd(MaxInterstitialAdapter adapter) {
        adapter.interstitialAd.loadAd();
    }
}
