package com.fenreria.sdk.video;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.Placeholder;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.List;

/**
 * Result of a preload request: ads and their config, or an error.
 */
public interface AdLoadCallback {
    void onAdsLoaded(AdSize config, List<Placeholder> ads);

    void onAdsFailed(SdkInfo error);
}
