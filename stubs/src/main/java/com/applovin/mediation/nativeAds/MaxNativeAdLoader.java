// Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader: each load renders the served ad into a new
// MaxNativeAdView and pays its impression; destroy takes a loaded ad's view out of its parent.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.AdServer;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded views stay in the views map under their MaxAd until destroy is called for that ad;
 * destroying an ad this loader never served, or one already destroyed, does nothing.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Activity activity;
    private final Map<MaxAd, MaxNativeAdView> views = new HashMap<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AdServer.load(activity, adUnitId, MaxAdFormat.NATIVE, new AdServer.Callback() {
            @Override
            public void onLoaded(final MaxAd ad) {
                MaxNativeAdView view = new MaxNativeAdView(activity);
                view.addView(AdServer.creative(activity, ad, () -> {
                    if (listener != null) listener.onNativeAdClicked(ad);
                }));
                views.put(ad, view);
                if (listener != null) listener.onNativeAdLoaded(view, ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }

            @Override
            public void onFailed(MaxError error) {
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView view = views.remove(ad);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
