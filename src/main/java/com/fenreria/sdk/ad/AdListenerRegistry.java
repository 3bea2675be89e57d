/*
 * Process-wide holder, created lazily through the nested holder class, that forwards load requests
 * and listener removals by slot to one AdLoaderManager built with a VideoAdLoader and a zero
 * AdSize.
 */
package com.fenreria.sdk.ad;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.video.AdLoaderManager;
import com.fenreria.sdk.video.LoadListener;
import com.fenreria.sdk.rewardedvideo.VideoAdLoader;

class AdListenerRegistry {

    private final AdLoaderManager loaderManager;

    /**
     * The JVM initializes this class on first access, so the instance is created once and
     * thread-safely.
     */
    static class InstanceHolder {
        static final AdListenerRegistry instance = new AdListenerRegistry();
    }

    private AdListenerRegistry() {
        AdSize size = new AdSize(0, 0, 0);
        VideoAdLoader adapter = new VideoAdLoader();
        loaderManager = new AdLoaderManager(adapter, size);
    }

    public void loadAd(String slot, LoadListener listener) {
        loaderManager.loadAd(slot, listener);
    }

    public void removeListener(String slot, LoadListener listener) {
        loaderManager.removeListener(slot, listener);
    }
}
