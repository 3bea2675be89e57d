/*
 * Hands out one AdLoader per placement and creates it lazily together with its ad cache. It
 * registers the loader, the cache and the shared config with that placement's VideoAdCacheManager.
 * The public calls only post work to the loader, so their effects happen later on the loader's
 * main-thread handler.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.AdSize;

import java.util.HashMap;
import java.util.Map;

public class AdLoaderManager {


    private final LoadAdapter adapter;
    private final Map<String, AdCacheList> cacheMap = new HashMap<>();
    private final Map<String, AdLoader> loaderMap = new HashMap<>();
    private AdSize config;

    /**
     * The whole lookup runs under this object's lock, so two threads asking for the same placement
     * get the same loader; the inner lock on the same object is re-entrant.
     */
    private AdLoader getOrCreateLoader(String placementId) {
        synchronized (this) {
            AdLoader loader = this.loaderMap.get(placementId);
            if (loader == null) {
                loader = new AdLoader(placementId, this.adapter);
                AdCacheList cache;
                synchronized (this) {
                    cache = cacheMap.get(placementId);
                    if (cache == null) {
                        cache = new AdCacheList();
                        cacheMap.put(placementId, cache);
                        VideoAdCacheManager.getInstance(placementId).setCache(cache);
                    }
                }
                loader.setCache(cache);
                loaderMap.put(placementId, loader);
                // The constructor's config reaches a placement's cache manager only here, when the
                // placement's loader is first created; a null config leaves the manager's default
                // in place.
                if (config != null) {
                    VideoAdCacheManager.getInstance(placementId).setConfig(config);
                }
                VideoAdCacheManager.getInstance(placementId).setLoader(loader);
            }
            return loader;
        }
    }

    public AdLoaderManager(LoadAdapter adapter, AdSize config) {
        this.adapter = adapter;
        this.config = config;
    }

    /**
     * Even a removal creates a loader if the placement had none.
     */
    public void removeListener(String placementId, LoadListener listener) {
        AdLoader loader = getOrCreateLoader(placementId);
        loader.postRemove(listener);
    }

    public void loadAd(String placementId, LoadListener listener) {
        AdLoader loader = getOrCreateLoader(placementId);
        loader.postLoad(listener);
    }
}
