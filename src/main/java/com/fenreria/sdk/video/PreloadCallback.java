package com.fenreria.sdk.video;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.Placeholder;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.List;

/**
 * Handles the result of a type-1 preload request.
 */
class PreloadCallback implements AdLoadCallback {
    final AdLoader loader;
    final RequestQueue2.LoadRequest task;

    PreloadCallback(AdLoader loader, RequestQueue2.LoadRequest task) {
        this.loader = loader;
        this.task = task;
    }

    @Override
    public void onAdsLoaded(AdSize config, List<Placeholder> ads) {
        throw null;
    }

    @Override
    public void onAdsFailed(SdkInfo error) {
        AppUtils.log(loader.logTag, "preload, onAdLoadFailure.");
        // Cleared so the next checkPreload can start another preload.
        loader.preloading = false;
        LoadListener callback = task.getListener();
        if (callback != null) {
            callback.onFailed(error);
        }
        // Frees the load slot; without this, processLoadQueue would stay blocked.
        loader.activeLoads.remove(task);
        loader.scheduleLoadNext();
    }
}
