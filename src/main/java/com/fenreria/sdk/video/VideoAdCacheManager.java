/*
 * Keeps one manager per placement, which watches that placement's ad cache and triggers preloads.
 * While the app is in the foreground, a repeating timer on the main thread prunes cache entries
 * whose video file is gone. The timer then asks the loader to preload when fewer ads remain than
 * the config's target, and going to the background disposes it. The cache, loader and config are
 * supplied from outside, so the checks log and return until they are set.
 */
package com.fenreria.sdk.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.AssetCache;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.cache.ActivityTracker;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.ForegroundListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 广告缓存管理，定时检查是否需要预加载
 */
class VideoAdCacheManager {

    /**
     * Guarded by its own lock in getInstance; this class never removes entries.
     */
    private static final Map<String, VideoAdCacheManager> instances = new HashMap<>();
    private final String tag;
    private AdCacheList cache;
    private Disposable preloadTimer;
    private AdLoader loader;
    private AdSize config = new AdSize();

    static void disposeTimer(VideoAdCacheManager manager) {
        if (manager.preloadTimer != null) {
            manager.preloadTimer.dispose();
            manager.preloadTimer = null;
        }
    }

    public static VideoAdCacheManager getInstance(String placementId) {
        synchronized (instances) {
            VideoAdCacheManager manager = instances.get(placementId);
            if (manager != null) {
                return manager;
            }
            manager = new VideoAdCacheManager(placementId);
            instances.put(placementId, manager);
            return manager;
        }
    }

    private VideoAdCacheManager(String placementId) {
        tag = "VideoAdCacheManager-" + placementId;
        // Going to the foreground prunes the cache at once and restarts the timer, and going to
        // the background stops it; without a tracker, neither happens.
        ForegroundListener listener = new ForegroundListener() {
            @Override
            public void onForeground() {
                checkCache();
                scheduleTimer();
            }

            @Override
            public void onBackground() {
                disposeTimer(VideoAdCacheManager.this);
            }
        };
        ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
        if (tracker != null) {
            tracker.addListener(listener);
        } else {
            AppUtils.log(tag, "init AppLifecycle is null." + placementId);
        }
    }

    private void checkCache() {
        if (cache == null) {
            AppUtils.log(tag, "checkCache, cache not inited");
            return;
        }
        // An ad whose video has left the asset cache can no longer be shown from it.
        Context context = AdSdk.getInstance().getContext();
        if (context == null) {
            return;
        }
        // Iterating over a copy lets entries be removed from the live list inside the loop.
        for (PreloadedAd item : cache.copyAds()) {
            if (AssetCache.getInstance(context).getFile(item.getUrl()) == null) {
                cache.removeAd(item);
            }
        }
    }

    /**
     * Requires a loader that has completed a caller's download. For example, a scale of 30 gives a
     * tick every 30 seconds, with the first one after 30 seconds. Any older timer is disposed
     * first, so only one timer runs.
     */
    private void scheduleTimer() {
        // 确保缓存加载过
        if (!loader.isCacheReady()) {
            return;
        }
        int interval = config.getScale();
        // 间隔小于十秒时不启动定时器
        if (interval < 10) {
            return;
        }
        if (preloadTimer != null) {
            preloadTimer.dispose();
        }
        long period = interval;
        preloadTimer = Observable.interval(period, period, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> checkPreload());
    }

    public void setConfig(@NonNull AdSize config) {
        this.config = config;
    }

    void setCache(AdCacheList cache) {
        this.cache = cache;
    }

    void setLoader(AdLoader loader) {
        this.loader = loader;
    }

    public void checkPreload() {
        // 缓存数量不足时，预加载一个
        checkCache();
        if (this.cache == null) {
            AppUtils.log(this.tag, "checkPreload, cache not inited");
            return;
        }
        if (this.loader == null) {
            AppUtils.log(this.tag, "checkPreload, loader not inited");
            return;
        }
        // For example, with a target height of 3 and two ads left after pruning, one preload is
        // requested; AdLoader.preload ignores the request while another preload is running.
        if (this.cache.size() < this.config.getHeight()) {
            loader.preload();
        }
    }

    public AdSize getConfig() {
        return config;
    }

    /**
     * Starts the timer only when none exists and the tracker reports started activities; this is
     * how a first successful download turns on periodic preloading.
     */
    void startIfForeground() {
        // 已经启动了
        if (preloadTimer != null) {
            return;
        }
        ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
        if (tracker == null) {
            return;
        }
        // 是否前台，判断是否要启动定时器
        if (tracker.hasStartedActivities()) {
            scheduleTimer();
        }
    }

}
