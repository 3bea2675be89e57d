/*
 * Completes a load that was served from the cache. The ad chosen by the adapter is passed to the
 * caller only when it still matches a cached entry, whose video is on disk. Afterwards the
 * loader's single load slot is freed and the next request is scheduled.
 */
package com.fenreria.sdk.video;

import android.text.TextUtils;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.cache.SdkInfo;

class CacheLoadCallback implements LoadListener {
    final AdLoader loader;
    final LoadQueue.LoadRequest request;

    CacheLoadCallback(AdLoader loader, LoadQueue.LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    /**
     * For example, an ad with a crid and a video URL that are not in the cache fails with code
     * 4000, while a missing crid or URL fails with 4001. The slot is freed in every case, even
     * when the request was cancelled and has no listener.
     */
    @Override
    public void onLoaded(CachedAd entry) {
        LoadListener callback = request.getListener();
        if (callback != null) {
            LoadError error = null;
            AdvertData ad = entry.getAd();
            String crid = ad != null ? ad.getCrid() : null;
            String adUrl = entry.getAdKey();
            // The served ad counts only if it is one of the cached ones, whose video is on disk.
            if (TextUtils.isEmpty(crid) || TextUtils.isEmpty(adUrl)) {
                error = new LoadError(4001, "No avaliable cache");
            } else if (loader.cache.findAd(crid, adUrl) == null) {
                error = new LoadError(4000, "No avaliable cache");
            }
            if (error == null) {
                callback.onLoaded(entry);
            } else {
                callback.onFailed(error);
            }
        }
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }

    @Override
    public void onFailed(SdkInfo error) {
        AppUtils.log(loader.logTag, "loadAd by cache, onAdLoadFailure: " + error);
        if (request.getListener() != null) {
            request.getListener().onFailed(error);
        }
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }
}
