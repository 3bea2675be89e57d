package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.Cancelable;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.video.AdLoadCallback;
import com.fenreria.sdk.video.LoadListener;

import java.util.List;

/**
 * The three requests a placement's loader makes: an ad from the network, an ad among those
 * already cached, and a preload that fills the cache.
 */
public interface RewardedVideoAdapter {
    Cancelable createNetworkLoad(String placementId, LoadListener callback);

    Cancelable createCachedLoad(String placementId, List<PreloadedAd> ads, LoadListener callback);

    void preloadAd(String placementId, AdLoadCallback callback);
}
