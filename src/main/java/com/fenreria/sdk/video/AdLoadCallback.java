/*
 * Receives the result of a preload: an optional config plus the list of ads to fetch, or an error.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.List;

public interface AdLoadCallback {
    void onAdsLoaded(AdSize config, List<PreloadedAd> ads);

    void onAdsFailed(SdkInfo error);
}
