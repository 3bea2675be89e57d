/*
 * Creates an AppLovin MAX banner view on the UI thread, places it in a bottom-centred container
 * laid over the game activity's content, and loads it while hidden. show and hide only toggle the
 * banner's visibility on the UI thread; loading happens once, from init. Load and display failures
 * and clicks are forwarded to the base class hooks.
 */
package com.velvabex.ad.maxadadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseBannerAd;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * 1.创建ad实例 2.设置监听 3.加载广告
 */
public class MaxBannerAd extends BaseBannerAd implements MaxAdViewAdListener {

    /**
     * Set by loadBanner; showAdView, hideAdView and setRevenueListener all dereference it.
     */
    private MaxAdView adView;

    @Override
    public void init(String adPosId) {
        this.adPosId = adPosId;
        // Views must be created on the UI thread, so the load is posted there instead of running
        // on the caller's thread.
        SDKManager.getGameActivity().runOnUiThread(() -> loadBanner(adPosId));
    }

    public void showAdView() {
        adView.setVisibility(View.VISIBLE);
    }

    public void hideAdView() {
        adView.setVisibility(View.GONE);
    }

    @Override
    public void show(final Activity activity, int x, int y, int w, int h) {
        activity.runOnUiThread(this::showAdView);
    }

    @Override
    public void hide() {
        SDKManager.getGameActivity().runOnUiThread(this::hideAdView);
    }

    public void loadBanner(String adUnitId) {
        Activity activity = SDKManager.getGameActivity();
        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(this);
        // The container is created once and added to the activity; later loads reuse it.
        if (container == null) {
            container = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            container.setLayoutParams(params);
            activity.addContentView(container, params);
        }
        // Width is the short screen side, at most 9/16 of the long side; height is an eighth of the width
        float density = QMUIDisplayHelper.DENSITY;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = QMUIDisplayHelper.getScreenHeight(activity);
        // Example: a 1080x2400 screen gives min 1080 and 2400*9=21600, which exceeds
        // 1080*16=17280, so the width stays 1080 and the banner is 1080x135. A 1600x2000 screen
        // gives 18000 <= 25600, so the width becomes 18000/16=1125 and the banner is 1125x140.
        int adjustedWidth = Math.min(width, height);
        int scaledMaxWidth = Math.max(width, height) * 9;
        if (scaledMaxWidth <= adjustedWidth * 16) {
            adjustedWidth = scaledMaxWidth / 16;
        }

        FrameLayout.LayoutParams adViewLp = new FrameLayout.LayoutParams(
                adjustedWidth,
                adjustedWidth / 8
        );

        adView.setLayoutParams(adViewLp);
        adView.setBackgroundColor(Color.WHITE);
        container.addView(adView);
        // Stays hidden after loading until show is called, so the banner appears only on request.
        hideAdView();
        adView.loadAd();
    }

    /**
     * Only works after loadBanner has created adView.
     */
    protected void setRevenueListener(MaxAdRevenueListener revenueListener) {
        adView.setRevenueListener(revenueListener);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        onLoaded();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        onFailed(error.getCode(), error.getMessage());
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {
        onClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        onFailed(error.getCode(), error.getMessage());
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
    }
}
