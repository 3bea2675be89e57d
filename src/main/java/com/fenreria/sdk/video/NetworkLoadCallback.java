/*
 * Completes a network load. A loaded ad inherits the caller's listener and is queued for video
 * download, so the caller hears back only after the download finishes, while a failure is reported
 * at once. Either way the load slot is freed and the next request is scheduled.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.cache.SdkInfo;

class NetworkLoadCallback implements LoadListener {
    final AdLoader loader;
    final LoadQueue.LoadRequest request;

    NetworkLoadCallback(AdLoader loader, LoadQueue.LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void onLoaded(CachedAd entry) {
        entry.setListener(request.getListener());
        AdLoader.postCachedAd(loader, entry);
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }

    @Override
    public void onFailed(SdkInfo error) {
        AppUtils.log(loader.logTag, "loadAd without cache, onAdLoadFailure: " + error);
        if (request.getListener() != null) {
            request.getListener().onFailed(error);
        }
        loader.activeLoads.remove(request);
        loader.scheduleLoadNext();
    }
}
