/*
 * Keeps video download tasks in first-in, first-out order for one AdLoader. Each task wraps either
 * a caller's CachedAd, whose listener receives the result, or a PreloadedAd that is fetched for
 * the cache with no listener. start registers a callback with AdvertDownloader, and release
 * unregisters it.
 */
package com.fenreria.sdk.video;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenreria.sdk.AdvertDownloader;
import com.fenreria.sdk.PreloadedAd;

import java.util.LinkedList;
import java.util.List;

class DownloadQueue {
    private final List<DownloadTask> tasks = new LinkedList<>();

    @Nullable
    DownloadTask poll() {
        if (tasks.size() > 0) {
            DownloadTask task = tasks.get(0);
            tasks.remove(task);
            return task;
        }
        return null;
    }

    void push(DownloadTask task) {
        tasks.add(task);
    }

    /**
     * Matches the entry's listener by identity and removes only the first hit; returning right
     * after the removal keeps the loop from reading the changed list. Preload tasks have no entry,
     * so they never match.
     */
    boolean removeByListener(LoadListener listener) {
        for (DownloadTask task : tasks) {
            if (task.getEntry() == null || task.getEntry().getListener() != listener) {
                continue;
            }
            tasks.remove(task);
            return true;
        }
        return false;
    }

    static class DownloadTask {
        private CachedAd entry;
        private PreloadedAd ad;
        private AdvertDownloader.DownloadCallback callback;

        /**
         * The preload ad's URL wins over the entry's video URL; with neither one set, this returns
         * null.
         */
        public String getUrl() {
            if (this.ad != null) {
                return ad.getUrl();
            }
            if (this.entry != null) {
                return entry.getAdKey();
            }
            return null;
        }

        public DownloadTask(CachedAd entry) {
            this.entry = entry;
        }

        /**
         * A preload job: it has no entry, so no listener.
         */
        public DownloadTask(PreloadedAd ad) {
            this.ad = ad;
        }

        /**
         * Clears the entry's listener and, only when start has stored a callback, removes that
         * callback from AdvertDownloader for this URL.
         */
        public void release() {
            if (this.entry != null) {
                this.entry.setListener(null);
            }
            String url = getUrl();
            if (url != null && this.callback != null) {
                AdvertDownloader.getInstance().removeCallback(url, this.callback);
            }
        }

        public void start(Context context, AdvertDownloader.DownloadCallback callback) {
            this.callback = callback;
            AdvertDownloader.getInstance().download(context, getUrl(), callback);
        }

        public PreloadedAd getAd() {
            return ad;
        }

        public LoadListener getListener() {
            return entry != null ? entry.getListener() : null;
        }

        public CachedAd getEntry() {
            return entry;
        }
    }
}
