package com.fenreria.sdk.video;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.List;

/**
 * Handles the result of a type-1 preload request.
 */
class PreloadCallback implements AdLoadCallback {
    final AdLoader loader;
    final LoadQueue.LoadRequest request;

    PreloadCallback(AdLoader loader, LoadQueue.LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void onAdsLoaded(AdSize config, List<PreloadedAd> ads) {
        AppUtils.log(loader.logTag, "preload, onAdLoadSuccess: " + (ads != null ? ads.size() : 0));
        // A config from the server replaces the placement's cache settings.
        if (config != null) {
            VideoAdCacheManager.getInstance(loader.placementId).setConfig(config);
        }
        // Each ad is downloaded without a listener and enters the cache when its video is stored;
        // with nothing to download the preload is over.
        if (ads == null || ads.isEmpty()) {
            loader.preloading = false;
        } else {
            for (PreloadedAd ad : ads) {
                AdLoader.postDownload(loader, new DownloadQueue.DownloadTask(ad));
            }
        }
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }

    @Override
    public void onAdsFailed(SdkInfo error) {
        AppUtils.log(loader.logTag, "preload, onAdLoadFailure.");
        // Cleared so the next checkPreload can start another preload.
        loader.preloading = false;
        LoadListener callback = request.getListener();
        if (callback != null) {
            callback.onFailed(error);
        }
        // Frees the load slot; without this, processLoadQueue would stay blocked.
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }
}
