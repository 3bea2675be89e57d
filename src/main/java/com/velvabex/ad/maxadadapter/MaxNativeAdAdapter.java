/*
 * Shows an AppLovin MAX native ad in a bottom-centred container over the game activity; the
 * container is created hidden, on the UI thread. The loader's callbacks go through
 * NativeAdListenerAdapter, which swaps the loaded ad view into the container and resets
 * retryCount. show only makes the container visible, while hide hides it and requests a fresh ad
 * so the next show has new content. Load failures retry after a doubling delay.
 */
package com.velvabex.ad.maxadadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseNativeAd;

import java.util.concurrent.TimeUnit;

public class MaxNativeAdAdapter extends BaseNativeAd {

    /**
     * Package-private so NativeAdListenerAdapter can reach the loader, the current ad and the
     * retry count.
     */
    MaxNativeAdLoader adLoader;
    MaxAd nativeAd;
    int retryCount;


    @Override
    public void init(String adPosId) {
        this.adPosId = adPosId;
        SDKManager.getGameActivity().runOnUiThread(this::loadNativeAd);
    }

    @Override
    public void show(Activity activity, int x, int y, int w, int h) {
        activity.runOnUiThread(() -> container.setVisibility(View.VISIBLE));
    }

    @Override
    public void hide() {
        SDKManager.getGameActivity().runOnUiThread(this::hideNativeAd);
    }

    public void loadNativeAd() {

        Activity activity = SDKManager.getGameActivity();
        if (container == null) {
            container = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            container.setLayoutParams(params);
            activity.addContentView(container, params);
            // Starts hidden, so a loaded ad becomes visible only when show is called.
            container.setVisibility(View.GONE);
        }

        // Create native ad loader
        adLoader = new MaxNativeAdLoader(adPosId, activity);
        adLoader.setNativeAdListener(new NativeAdListenerAdapter(this));

        adLoader.loadAd();
    }

    public void hideNativeAd() {
        container.setVisibility(View.GONE);
        adLoader.loadAd();
    }

    protected void setRevenueListener(MaxAdRevenueListener revenueListener) {
        adLoader.setRevenueListener(revenueListener);
    }

    @Override
    protected void onFailed(int errorCode, String errorMessage) {
        super.onFailed(errorCode, errorMessage);
        retryCount++;
        // Same back-off as the other adapters: 2, 4, 8, 16 and 32 seconds, then 64 seconds for
        // each further failure until a load succeeds.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        new Handler(Looper.getMainLooper()).postDelayed(() -> reloadAd(this), delayMillis);
    }


    public static void reloadAd(MaxNativeAdAdapter adapter) {
        adapter.adLoader.loadAd();
    }
}
