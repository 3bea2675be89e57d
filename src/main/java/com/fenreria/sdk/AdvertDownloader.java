/*
 * Downloads ad assets by URL through one shared instance, merging concurrent requests so each URL
 * is fetched once while every registered callback hears the result. download records callbacks in
 * callbacksByUrl, then answers from AssetCache, fails non-network URLs, or fetches on an io thread
 * into a .tmp file and delivers on the main thread. notifySuccess and notifyError call the
 * callbacks, then drop the URL's entry, which ends what isDownloading reports.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.webkit.URLUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertDownloader {

    private static AdvertDownloader instance;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AdvertDownloader getInstance() {
        if (instance == null) {
            instance = new AdvertDownloader();
        }
        return instance;
    }

    /**
     * A present key means a download of that URL is in progress; its value is null when the first
     * caller passed no callback.
     */
    private final Map<String, List<DownloadCallback>> callbacksByUrl = new HashMap<>();

    private AdvertDownloader() {
    }

    public void download(Context context, final String url, DownloadCallback callback) {
        if (url == null || !URLUtil.isValidUrl(url)) {
            return;
        }

        // A download for this URL is already running, so the callback only joins its list and no
        // second fetch starts.
        if (callbacksByUrl.containsKey(url)) {
            if (callback != null) {
                List<DownloadCallback> callbacks = callbacksByUrl.get(url);
                // Happens when the first request had no callback; the new list is put back into
                // the map below.
                if (callbacks == null) {
                    callbacks = new CopyOnWriteArrayList<>();
                }

                // avoid adding the same callback multiple times
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }

                callbacksByUrl.put(url, callbacks);
            }

            return;
        }

        List<DownloadCallback> callbacks = null;
        if (callback != null) {
            callbacks = new CopyOnWriteArrayList<>();
            callbacks.add(callback);
        }
        // Registered before any work starts, so calls made before completion join this request
        // instead of starting another.
        callbacksByUrl.put(url, callbacks);

        AssetCache cacheStore = AssetCache.getInstance(context);
        final File file = cacheStore.getFile(url);
        if (file != null) {
            // A cached file completes at once, invoking the callbacks synchronously and removing
            // the entry.
            notifySuccess(url, file.getAbsolutePath());
        } else if (!URLUtil.isNetworkUrl(url)) {
            AppUtils.log("t", "invalid url: " + url);
            notifyError(url);
        } else {
            // AssetCache.getFileName(url) plus ".tmp" inside the cache directory;
            // AdvertDownloadMapper writes the body there and then stores the file in the cache.
            final String downloadPath = new File(cacheStore.getCacheDirPath(),
                    AssetCache.getFileName(url) + ".tmp").getAbsolutePath();
            final Single<HttpClientRequest.Response<InputStream>> fetchFlowable = Single.create(new UrlFetcher(url))
                    .subscribeOn(Schedulers.io());

            final Single<File> requestFlowable = fetchFlowable.flatMap(
                    new AdvertDownloadMapper(downloadPath, cacheStore, url));
            // Results are observed on the main thread, so notifySuccess and notifyError run there.
            requestFlowable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FileExistsConsumer(this, url),
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    e.getMessage();
                                    // Removes any partly written temporary file before failure is
                                    // reported.
                                    File file = new File(downloadPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    notifyError(url);
                                }
                            });

        }
    }

    public void removeCallback(String url, DownloadCallback callback) {
        if (url == null || !URLUtil.isValidUrl(url)) {
            return;
        }
        if (!callbacksByUrl.containsKey(url)) {
            return;
        }

        List<DownloadCallback> callbacks = callbacksByUrl.get(url);
        if (callbacks != null) {
            // Only the callback goes; the download keeps running and the URL stays registered even
            // if its list becomes empty.
            callbacks.remove(callback);
        }
    }

    public boolean isDownloading(String url) {
        if (url == null) {
            return false;
        }

        return callbacksByUrl.containsKey(url);
    }

    final void notifySuccess(String url, String filePath) {
        List<DownloadCallback> callbacks = callbacksByUrl.get(url);

        if (callbacks != null && callbacks.size() > 0) {
            for (DownloadCallback callback : callbacks) {
                callback.onSuccess(url, filePath);
            }
        }

        // Removed after the loop, so a later download of the same URL starts a new cache lookup or
        // fetch.
        callbacksByUrl.remove(url);
    }

    final void notifyError(String url) {
        List<DownloadCallback> callbacks = callbacksByUrl.get(url);

        if (callbacks != null && callbacks.size() > 0) {
            for (DownloadCallback callback : callbacks) {
                callback.onError(url);
            }
        }

        callbacksByUrl.remove(url);
    }

    public interface DownloadCallback {
        void onSuccess(String url, String filePath);

        void onError(String url);
    }

}
