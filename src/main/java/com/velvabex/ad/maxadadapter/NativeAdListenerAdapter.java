package com.velvabex.ad.maxadadapter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

/**
 * 将MaxNativeAdLoader的回调转发给MaxNativeAdAdapter
 */
class NativeAdListenerAdapter extends MaxNativeAdListener {
    final MaxNativeAdAdapter owner;

    NativeAdListenerAdapter(MaxNativeAdAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
        // Clean up any pre-existing native ad to prevent memory leaks.
        if (owner.nativeAd != null) {
            owner.adLoader.destroy(owner.nativeAd);
        }

        // Save ad for cleanup.
        owner.nativeAd = ad;

        // Add ad view to view.
        owner.container.removeAllViews();
        // The container holds only the latest ad view; show() just makes it visible.
        owner.container.addView(nativeAdView);
        // A successful load resets the back-off used by onFailed.
        owner.retryCount = 0;
    }

    @Override
    public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
        // Retried with exponentially higher delays up to a maximum delay of 64 seconds
        owner.onFailed(error.getCode(), error.getMessage());
    }

    @Override
    public void onNativeAdClicked(final MaxAd ad) {
        // Only clicks are forwarded. No loaded or shown events reach the owner.
        owner.onClicked();
    }
}
