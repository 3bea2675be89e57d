// Stand-in for the AppLovin MAX SDK's MaxAdView, a banner view: each load puts the served ad's
// creative in the view; the impression is paid when the ad loads into it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.AdServer;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Activity activity;
    /**
     * onAdExpanded and onAdCollapsed never reach this listener here, as the creative cannot
     * expand.
     */
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads once per call; MAX banners also refresh on their own by default.
     */
    public void loadAd() {
        AdServer.load(activity, adUnitId, MaxAdFormat.BANNER, new AdServer.Callback() {
            @Override
            public void onLoaded(final MaxAd ad) {
                removeAllViews();
                addView(AdServer.creative(activity, ad, () -> {
                    if (listener != null) listener.onAdClicked(ad);
                }));
                if (listener != null) listener.onAdLoaded(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }

            @Override
            public void onFailed(MaxError error) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }
}
