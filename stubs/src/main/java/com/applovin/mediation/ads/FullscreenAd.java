// Stand-in helper, no class of the AppLovin MAX SDK: what the stand-in MaxInterstitialAd and
// MaxRewardedAd share. A loaded ad shows once, full screen over the Activity, with a "Close" button;
// only one fullscreen ad shows over an Activity at a time (else MAX's -23), and showing an unloaded ad gives -24.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.applovin.mediation.AdServer;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private static FullscreenAd showing;

    final String adUnitId;
    final Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean loading;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * A load while one is under way or an ad is waiting to be shown asks for nothing more.
     */
    public void loadAd() {
        if (loading || loaded != null) return;
        loading = true;
        AdServer.load(activity, adUnitId, format, new AdServer.Callback() {
            @Override
            public void onLoaded(MaxAd ad) {
                loading = false;
                loaded = ad;
                if (listener != null) listener.onAdLoaded(ad);
            }

            @Override
            public void onFailed(MaxError error) {
                loading = false;
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loaded;
        if (ad == null) {
            if (listener != null) listener.onAdDisplayFailed(null, AdServer.error(-24, "Ad is not ready"));
            return;
        }
        if (showing != null && showing.activity == activity) {
            if (listener != null) listener.onAdDisplayFailed(ad, AdServer.error(-23,
                    "Attempting to show ad when another fullscreen ad is already showing"));
            return;
        }
        loaded = null;
        showing = this;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(AdServer.creative(activity, ad, () -> {
            if (listener != null) listener.onAdClicked(ad);
        }));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            showing = null;
            onHidden();
            if (listener != null) listener.onAdHidden(ad);
        });
        dialog.show();
        if (listener != null) listener.onAdDisplayed(ad);
        onDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    /**
     * Called once the ad is on screen.
     */
    void onDisplayed(MaxAd ad) {
    }

    /**
     * Called when the user closed the ad, before the listener hears of it.
     */
    void onHidden() {
    }
}
