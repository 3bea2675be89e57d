// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit id. Its video plays for
// VIDEO_MILLIS of main-looper time; the user is rewarded when it completes, and closing earlier
// gives no reward.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    public static final long VIDEO_MILLIS = 15_000;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable completion;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onDisplayed(final MaxAd ad) {
        final MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        if (rewardedListener == null) return;
        rewardedListener.onRewardedVideoStarted(ad);
        completion = () -> {
            completion = null;
            rewardedListener.onRewardedVideoCompleted(ad);
            // An empty reward here; MAX's MaxReward carries a label and an amount.
            rewardedListener.onUserRewarded(ad, new MaxReward() {
            });
        };
        // Fixed VIDEO_MILLIS here; a real rewarded video runs as long as its creative.
        handler.postDelayed(completion, VIDEO_MILLIS);
    }

    @Override
    void onHidden() {
        if (completion != null) {
            handler.removeCallbacks(completion);
            completion = null;
        }
    }
}
