/*
 * Finishes one video download, frees its slot in the loader and schedules the next download. A
 * task with a listener is a caller's load, which receives either the entry or an error. A task
 * without one is a preload, which ends the preload flag and, on success, adds the ad to the cache.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.AdvertDownloader;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.cache.SdkInfo;

class VideoDownloadCallback implements AdvertDownloader.DownloadCallback {
    final AdLoader loader;
    final LoadListener listener;
    final DownloadQueue.DownloadTask task;

    VideoDownloadCallback(AdLoader loader, LoadListener listener, DownloadQueue.DownloadTask task) {
        this.loader = loader;
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onError(String message) {
        AppUtils.log(loader.logTag, "download error; " + message);
        if (this.listener != null) {
            SdkInfo error = new LoadError(5008, "Video download error.");
            this.listener.onFailed(error);
        } else {
            loader.preloading = false;
        }
        loader.activeDownloads.remove(this.task);
        loader.scheduleDownloadNext();
    }

    @Override
    public void onSuccess(String url, String filePath) {
        if (this.listener != null) {
            this.listener.onLoaded(this.task.getEntry());
            // Only a caller's successful download marks the cache ready, and the preload timer
            // requires this.
            loader.cacheReady = true;
            VideoAdCacheManager.getInstance(loader.placementId).startIfForeground();
        } else {
            loader.preloading = false;
            if (this.task.getAd() != null) {
                loader.cache.putAd(this.task.getAd());
            }
        }
        // Runs for both kinds of task, so a successful preload can chain straight into another one
        // if the cache is still below its target.
        VideoAdCacheManager.getInstance(loader.placementId).checkPreload();
        loader.activeDownloads.remove(this.task);
        loader.scheduleDownloadNext();
    }
}
