/*
 * Runs the load and download pipeline for one placement. Every queue step is posted to a handler
 * on the main looper, so the queues and active lists are only changed there. Load requests wait in
 * a queue and run one at a time, each served from the cache, fetched from the network or
 * preloaded. Their results become download tasks, and up to two downloads run at once. Each
 * finished step frees its slot and schedules the next poll after a delay, and the preloading flag
 * keeps a single preload in flight.
 */
package com.fenreria.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 加载广告，单个广告位的广告请求、下载
 */
class AdLoader {

    private final LoadAdapter adapter;
    private final LoadQueue loadQueue = new LoadQueue();
    private final DownloadQueue downloadQueue = new DownloadQueue();
    /**
     * Filled and emptied by processLoadQueue and the load callbacks; while it is non-empty, no
     * other request starts.
     */
    final List<LoadQueue.LoadRequest> activeLoads = new LinkedList<>();
    /**
     * Holds the tasks whose video is downloading; processDownloadQueue starts a new one only while
     * at most one task is here.
     */
    final List<DownloadQueue.DownloadTask> activeDownloads = new LinkedList<>();
    final String placementId;
    final String logTag;
    AdCacheList cache;
    /**
     * Set once a caller's ad download succeeds; the cache manager's timer waits for it.
     */
    boolean cacheReady = false;
    // 预加载，当前是否有正在进行的预加载任务
    boolean preloading = false;
    /**
     * Message codes: 2 queues a load request, 3 queues a download, 4 polls the load queue, 5 polls
     * the download queue and 6 drops a listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    // 移除监听
                    LoadListener listener = (LoadListener) msg.obj;
                    removeListener(AdLoader.this, listener);
                    break;
                case 3:
                    // 广告下载数据，准备下载
                    DownloadQueue.DownloadTask downloadTask = (DownloadQueue.DownloadTask) msg.obj;
                    downloadQueue.push(downloadTask);
                    processDownloadQueue(AdLoader.this);
                    break;
                case 5:
                    // 下一个下载
                    processDownloadQueue(AdLoader.this);
                    return;
                case 2:
                    // 外部加载请求，入队后继续执行下一步
                    LoadQueue.LoadRequest loadRequest = (LoadQueue.LoadRequest) msg.obj;
                    loadQueue.push(loadRequest);
                // Case 2 falls through to here on purpose, so a newly queued request is tried at
                // once.
                case 4:
                    // 从外部请求列表中，取出一个请求，并执行
                    processLoadQueue(AdLoader.this);
                    break;
            }
        }
    };

    static void postCachedAd(AdLoader instance, CachedAd entry) {
        postDownload(instance, new DownloadQueue.DownloadTask(entry));
    }

    static void postDownload(AdLoader instance, DownloadQueue.DownloadTask task) {
        Message message = new Message();
        message.what = 3;
        message.obj = task;
        instance.handler.sendMessage(message);
    }

    /**
     * Removes the listener's first queued load and first queued download, and cancels the first
     * matching running load and running download. Each freed slot triggers a delayed poll, so the
     * queue keeps moving. A null listener is ignored so that it cannot match preload requests,
     * which carry no listener.
     */
    static void removeListener(AdLoader instance, LoadListener listener) {
        if (listener == null) {
            return;
        }
        instance.loadQueue.removeByListener(listener);
        Iterator<LoadQueue.LoadRequest> loadRequestIterator = instance.activeLoads.iterator();
        while (loadRequestIterator.hasNext()) {
            LoadQueue.LoadRequest request = loadRequestIterator.next();
            if (listener == request.getListener()) {
                request.cancel();
                loadRequestIterator.remove();
                instance.scheduleLoadNext();
                break;
            }
        }
        instance.downloadQueue.removeByListener(listener);
        Iterator<DownloadQueue.DownloadTask> downloadTaskIterator = instance.activeDownloads.iterator();
        while (downloadTaskIterator.hasNext()) {
            DownloadQueue.DownloadTask task = downloadTaskIterator.next();
            if (listener == task.getListener()) {
                task.release();
                downloadTaskIterator.remove();
                instance.scheduleDownloadNext();
                break;
            }
        }
    }

    static void processLoadQueue(AdLoader instance) {
        // Only one load runs at a time; the callback that finishes it schedules the next poll.
        if (instance.activeLoads.size() > 0) {
            return;
        }
        LoadQueue.LoadRequest request = instance.loadQueue.poll();
        if (request == null) {
            return;
        }
        int requestType = request.getRequestType();
        if (requestType == 2) {
            // 加载广告
            if (instance.cache.size() > 0) {
                // When the cache holds any ads, this path takes priority over the network, and the
                // adapter picks from a copy of the cached ads.
                instance.activeLoads.add(request);
                request.loadWithCache(
                        instance.cache.copyAds(),
                        new CacheLoadCallback(instance, request));
                return;
            }
            // With an empty cache, a network load happens only when the placement's config is
            // enabled; otherwise the caller fails with code 4000 and the queue moves on.
            if (!VideoAdCacheManager.getInstance(instance.placementId).getConfig().isEnabled()) {
                AppUtils.log(instance.logTag, "loadAd, no cache, and not allow cache empty");
                LoadListener callback = request.getListener();
                if (callback != null) {
                    callback.onFailed(new LoadError(4000, "No avaliable cache"));
                }
            } else {
                instance.activeLoads.add(request);
                request.loadWithoutCache(new NetworkLoadCallback(instance, request));
                return;
            }
        } else if (requestType == 1) {
            // 预请求
            instance.activeLoads.add(request);
            request.preloadAd(new PreloadCallback(instance, request));
            return;
        }
        // Reached after the failure above or after an unknown request type, so the queue is polled
        // again one second later.
        instance.scheduleLoadNext();
    }

    static void processDownloadQueue(AdLoader instance) {
        // Up to two downloads run in parallel; with two active, this returns, and the next
        // finished download polls again.
        if (instance.activeDownloads.size() > 1) {
            return;
        }
        DownloadQueue.DownloadTask task = instance.downloadQueue.poll();
        if (task == null) {
            return;
        }

        LoadListener listener = task.getListener();
        Context context = AdSdk.getInstance().getContext();
        if (context == null) {
            // A task without a listener is a preload, so rejecting it just ends the preload.
            if (listener == null) {
                instance.preloading = false;
            } else {
                SdkInfo error = new LoadError(5008,
                        "Sdk initialize error, context is null.");
                listener.onFailed(error);
            }
            instance.scheduleDownloadNext();
            return;
        }

        String url = task.getUrl();
        // Both checks come before the task is added to activeDownloads, so a rejected task never
        // holds a slot.
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            if (listener == null) {
                instance.preloading = false;
            } else {
                SdkInfo error = new LoadError(4001, "Invalid data format.");
                listener.onFailed(error);
            }
            instance.scheduleDownloadNext();
            return;
        }

        // 加入正在下载列表
        instance.activeDownloads.add(task);
        // 开始下载
        task.start(context, new VideoDownloadCallback(instance, listener, task));
    }

    void postRemove(LoadListener listener) {
        if (listener == null) {
            return;
        }
        Message message = new Message();
        message.what = 6;
        message.obj = listener;
        handler.sendMessage(message);
    }

    /**
     * Queues a caller's load as type 2; the work runs later on the main thread.
     */
    void postLoad(LoadListener listener) {
        LoadQueue.LoadRequest request =
                new LoadQueue.LoadRequest(placementId, adapter, 2, listener);

        Message message = new Message();
        message.what = 2;
        message.obj = request;
        handler.sendMessage(message);
    }

    /**
     * Only one preload runs at a time. The flag is cleared by the preload callback when the
     * preload fails or returns nothing, and when a preload download ends or is rejected.
     */
    void preload() {
        if (preloading) {
            AppUtils.log(logTag, "preload, has not finished preload task.");
            return;
        }
        preloading = true;
        LoadQueue.LoadRequest request =
                new LoadQueue.LoadRequest(placementId, adapter, 1, null);

        Message message = new Message();
        message.what = 2;
        message.obj = request;
        handler.sendMessage(message);
    }

    public AdLoader(String placementId, LoadAdapter adapter) {
        this.placementId = placementId;
        this.adapter = adapter;
        this.logTag = "VideoAdLoader-" + placementId;
    }

    final void scheduleDownloadNext() {
        // Polls the download queue again after 2000 ms.
        this.handler.sendEmptyMessageDelayed(5, 2000);
    }

    final void scheduleLoadNext() {
        // Polls the load queue again after 1000 ms.
        this.handler.sendEmptyMessageDelayed(4, 1000);
    }

    void setCache(AdCacheList cache) {
        this.cache = cache;
    }

    boolean isCacheReady() {
        return this.cacheReady;
    }
}
