// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (see FullscreenAd for how it loads and shows).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
