/*
 * Loads and shows one interstitial placement. loadAd calls startLoad, which either waits for SDK
 * init through readyListener or asks the shared AdListenerRegistry, while a 120-second timer
 * guards both paths; loadListener then stores the CachedAd, reports it, and may schedule a reload
 * through reloadHandler and the foreground listener. setSlotId validates the stored ad, fills
 * entry ids into its trackers, and launches RewardedVideoCacheActivity, with showListener routing
 * play callbacks back for the current ad only. The loading flag and currentAd are the shared state
 * each callback checks first, so late callbacks after a timeout, a close or destroy do nothing.
 */
package com.fenreria.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenreria.sdk.AdAsset;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.AssetCache;
import com.fenreria.sdk.BaseEvent;
import com.fenreria.sdk.InterstitialLoadRequest;
import com.fenreria.sdk.InterstitialPlayRequest;
import com.fenreria.sdk.InterstitialShowEvent;
import com.fenreria.sdk.AdConfig;
import com.fenreria.sdk.StatsReporter;
import com.fenreria.sdk.cache.ActivityTracker;
import com.fenreria.sdk.cache.Ad;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.ForegroundListener;
import com.fenreria.sdk.cache.ReadyCallback;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.SdkInfo;
import com.fenreria.sdk.cache.TrackerStore;
import com.fenreria.sdk.video.CachedAd;
import com.fenreria.sdk.video.LoadListener;
import com.fenreria.sdk.video.VideoAdListener;
import com.fenreria.sdk.video.VideoAdReceiver;
import com.fenreria.sdk.rewardedvideo.AdError;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Drives one interstitial placement: loading through the shared registry, a load timeout, an
 * optional reload before the cached ad expires, and launching the player activity. Load and show
 * outcomes go to the listener and to StatsReporter.
 */
class InterstitialAdManager implements AdController, Ad {

    private static final String TAG = "InterstitialAd";

    private final String placementId;

    private AdListener listener;

    /**
     * The ad last loaded; it is null during a load, after close or show error, and after destroy,
     * and each show callback compares against it.
     */
    private CachedAd currentAd;

    // if true, loading in progress
    private boolean loading = false;

    /**
     * Pending 120-second load timer; disposed on success, failure and destroy, and before a new
     * timer starts.
     */
    private Disposable timeoutTask;

    /**
     * Broadcast receiver for the ad currently on screen; replaced on each show and unregistered on
     * close, show error and destroy.
     */
    private VideoAdReceiver receiver;

    /**
     * Set by loadAd and setSlotId; while a value is zero the matching stats event is skipped, so
     * nothing is uploaded before the first call.
     */
    private long loadStartTime;
    private long showStartTime;

    /**
     * Runs on the main looper. Message 1 fires when the cached ad's remaining time runs out and
     * reloads only if the tracker reports started activities; message 2 is posted 5 seconds after
     * returning to foreground with an invalid ad and always reloads.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean reload = false;
            switch (msg.what) {
                case 1:
                    // the cached ad has reached its expiry time
                    ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
                    if (tracker != null && tracker.hasStartedActivities()) {
                        reload = true;
                    }
                    break;
                case 2:
                    // back in foreground while the cached ad is no longer valid
                    reload = true;
                    break;
            }

            // loadAd itself drops the request if a load is already running.
            if (reload) {
                loadAd();
            }
        }
    };

    private final ForegroundListener visibilityListener = new ForegroundListener() {
        @Override
        public void onForeground() {
            // Removing first keeps at most one pending message 2, so several foreground events
            // within 5 seconds lead to a single loadAd.
            if (isAdInvalid()) {
                reloadHandler.removeMessages(2);
                reloadHandler.sendEmptyMessageDelayed(2, 5000L);
            }
        }

        @Override
        public void onBackground() {

        }
    };

    /**
     * An ad already marked showing blocks a new load with 5009. Setting loading here comes before
     * any callback can see it.
     */
    private void startLoad() {
        if (currentAd != null) {
            if (currentAd.isShowing()) {
                onLoadFailed(new AdError(5009, "Video is showing"));
                return;
            }
        }
        // Any earlier ad that is not showing is dropped here, so hasAd is false for the whole
        // load.
        currentAd = null;

        loading = true;

        // When the SDK is not ready, init is retried and the timer covers the wait; readyListener
        // later calls startLoad again, which starts a fresh 120-second timer, so the total wait
        // can exceed 120 seconds.
        boolean ready = AdSdk.isReady();
        if (!ready) {
            // add timeout listener
            AdSdk.getInstance().retryInit();
            startTimeout();
            AdSdk.getInstance().addInitCallback(readyListener);
            return;
        }

        // A reload timer or foreground listener left from the previous ad must not trigger another
        // load while this one runs.
        unregisterVisibility();
        startTimeout();
        AdListenerRegistry.InstanceHolder.instance.loadAd(placementId, loadListener);
    }

    private void startTimeout() {
        disposeTimeout();
        // The lambda holds this manager until the timer fires or is disposed; by default RxJava
        // fires the timer on its computation scheduler, not the main thread.
        timeoutTask = Observable.timer(120L, TimeUnit.SECONDS)
                .subscribe(tick -> onLoadTimeout(this, tick));
    }

    /**
     * Acts only while loading is still true, so a load that already finished or failed is left
     * alone. Both callbacks are detached before failing so a late result is not delivered, and
     * LOAD_TIMEOUT is reported only if no ad is stored.
     */
    public static void onLoadTimeout(InterstitialAdManager manager, Long tick) {
        if (manager.loading) {
            manager.loading = false;
            manager.timeoutTask = null;
            AdSdk.getInstance().removeInitCallback(manager.readyListener);
            AdListenerRegistry.InstanceHolder.instance.removeListener(manager.placementId, manager.loadListener);
            if (!manager.hasAd()) {
                manager.onLoadFailed(AdError.LOAD_TIMEOUT);
            }
        }
    }

    private void disposeTimeout() {
        if (timeoutTask != null) {
            timeoutTask.dispose();
            timeoutTask = null;
        }
    }

    /**
     * Called after loadListener stores the ad. With the repull feature on, schedules message 1 for
     * the ad's remaining time and watches foreground changes; any timer or listener from an
     * earlier ad is removed first.
     */
    void onLoadSuccess() {
        unregisterVisibility();
        AdConfig.FeatureConfig features = SdkConfig.getInstance().featureConfig;
        AdConfig.FeatureConfig.GeneralFeature g = features != null ? features.getGeneral() : null;
        boolean repull = g != null && g.isRepullAdBeforeExpire();
        if (repull) {
            // reload when the cached ad expires.
            if (currentAd != null) {
                long remain = currentAd.remainingTime();
                // A remaining time of 60 or less schedules nothing; a remaining time of 3600
                // becomes a delay of 3600 passed to sendEmptyMessageDelayed.
                if (remain > 60) {
                    reloadHandler.sendEmptyMessageDelayed(1, remain);
                }
            }

            ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
            if (tracker != null) {
                tracker.addListener(visibilityListener);
            }
        }
    }

    /**
     * Cancels only message 1; callers that also need the foreground reload cancelled remove
     * message 2 themselves.
     */
    private void unregisterVisibility() {
        reloadHandler.removeMessages(1);

        ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
        if (tracker != null) {
            tracker.removeListener(visibilityListener);
        }
    }

    /**
     * Fires when SDK init finishes; ignored if the load already timed out or was destroyed,
     * otherwise it swaps the wait timer for a real load.
     */
    private final ReadyCallback readyListener = new ReadyCallback() {
        @Override
        public void onReady() {
            if (!loading) {
                return;
            }
            disposeTimeout();
            startLoad();
        }
    };

    /**
     * Both callbacks return early when an ad is already stored or no load is running, so duplicate
     * or post-timeout results are dropped.
     */
    private final LoadListener loadListener = new LoadListener() {
        @Override
        public void onLoaded(CachedAd cachedAd) {
            if (hasAd()) {
                return;
            }
            if (!loading) {
                return;
            }

            // loading is cleared and the timer disposed before any callback, so the timeout cannot
            // also report a failure for this load.
            loading = false;
            disposeTimeout();
            currentAd = cachedAd;
            currentAd.setShowListener(showListener);
            AdSdk.getInstance().removeInitCallback(readyListener);
            // The listener is removed from the registry once a result arrives; the next startLoad
            // registers it again.
            AdListenerRegistry.InstanceHolder.instance.removeListener(placementId, loadListener);

            reportLoaded();
            onLoadSuccess();
        }

        @Override
        public void onFailed(SdkInfo err) {
            if (hasAd()) {
                return;
            }
            if (!loading) {
                return;
            }

            loading = false;
            disposeTimeout();
            AdSdk.getInstance().removeInitCallback(readyListener);
            AdListenerRegistry.InstanceHolder.instance.removeListener(placementId, loadListener);

            onLoadFailed(new AdError(err));
        }
    };

    /**
     * Each callback ignores ads other than currentAd, so events from a closed or replaced ad do
     * not reach the listener.
     */
    private final VideoAdListener showListener = new VideoAdListener() {
        @Override
        public void onShowed(CachedAd ad) {
            if (!hasAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }

            // The show is reported through reportShown, which sends onShown and a successful
            // show event.
            reportShown();
        }

        @Override
        public void onClosed(CachedAd ad) {
            if (!hasAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }

            // Clearing currentAd lets the next startLoad pass the 5009 showing check.
            currentAd = null;
            receiver.unregister();

            if (listener != null) {
                listener.onClosed(InterstitialAdManager.this);
            }
        }

        @Override
        public void onShowError(CachedAd ad, SdkInfo err) {
            if (!hasAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }

            // Same cleanup as a close, but reported as a show failure carrying the player's error.
            currentAd = null;
            receiver.unregister();

            onShowFailed(new AdError(err));
        }

        @Override
        public void onClicked(CachedAd ad) {
            if (!hasAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }

            if (listener != null) {
                listener.onClicked(InterstitialAdManager.this);
            }
        }

        @Override
        public void onCompleted(CachedAd ad) {
            if (!hasAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
        }
    };

    public InterstitialAdManager(String placeId) {
        placementId = placeId;
    }

    /**
     * Shows the stored ad; the argument is an entry id that replaces XB_ENTRY_ID in the ad's
     * trackers and link. The start time is taken first so every failure below reports a duration.
     */
    @Override
    public void setSlotId(String entryId) {
        showStartTime = System.currentTimeMillis();

        // Checks run in order and the first failing one wins: SDK not ready, another ad on screen
        // (5009), no ad (5003), invalid ad.
        AdError err = null;
        if (!AdSdk.isReady()) {
            err = AdError.SDK_NOT_READY;
        } else if (VideoAdReceiver.isShowing()) {
            err = new AdError(5009, "Ad is already showing.");
        } else if (!hasAd()) {
            err = new AdError(5003, "Ad is not loaded.");
        } else if (!currentAd.isValid()) {
            err = AdError.AD_INVALID;
        }

        if (err != null) {
            onShowFailed(err);
            return;
        }

        // A blank entry id leaves the trackers untouched. The id is trimmed, so " home " turns
        // "x?e=XB_ENTRY_ID" into "x?e=home"; tracker arrays are rewritten by index, and nothing is
        // replaced unless the ad has an entry stat.
        if (!TextUtils.isEmpty(entryId) && currentAd != null) {
            AdvertData ad = currentAd.getAd();
            if (ad != null) {
                AdvertData.EntryStat entryStat = ad.getEntryStat();
                if (entryStat != null) {
                    String entry = entryId.trim();
                    String tracker = entryStat.getEntryPlay();
                    if (tracker != null) {
                        entryStat.setEntryPlay(tracker.replace("XB_ENTRY_ID", entry));
                    }
                    // imp trackers
                    AdvertData.AdImpTracker[] imps = ad.getImpTrackers();
                    if (imps != null) {
                        for (AdvertData.AdImpTracker x : imps) {
                            String[] urls = x.getUrls();
                            if (urls != null) {
                                for (int i = 0; i < urls.length; i++) {
                                    String url = urls[i];
                                    if (url != null) {
                                        urls[i] = url.replace("XB_ENTRY_ID", entry);
                                    }
                                }
                            }
                        }
                    }
                    // click trackers
                    String[] clicks = ad.getClickTrackers();
                    if (clicks != null) {
                        for (int i = 0; i < clicks.length; i++) {
                            String url = clicks[i];
                            if (url != null) {
                                clicks[i] = url.replace("XB_ENTRY_ID", entry);
                            }
                        }
                    }

                    // replace web url
                    AdObject adObject = ad.getAdObject();
                    if (adObject != null && adObject.getLink() != null) {
                        String url = adObject.getLink().getUrl();
                        if (url != null) {
                            url = url.replace("XB_ENTRY_ID", entry);
                            adObject.getLink().setUrl(url);
                        }
                    }
                }
            }
        }


        // The entry-play tracker is sent before the context and video checks, so it goes out even
        // if the show fails below.
        AdvertData adData = currentAd.getAd();
        if (adData.getEntryStat() != null && !TextUtils.isEmpty(adData.getEntryStat().getEntryPlay())) {
            String x = adData.getEntryStat().getEntryPlay();
            TrackerStore.getInstance().sendTrackers(new String[]{x});
        }

        // No reload timer or foreground reload may fire once the show starts.
        unregisterVisibility();
        reloadHandler.removeMessages(2);

        Context ctx = AdSdk.getInstance().getContext();
        if (ctx == null) {
            err = new AdError(5003, "Sdk initialize error, context is null.");
            onShowFailed(err);
            return;
        }
        // Prefers an activity from AdManager, then the tracker's resumed activity, and falls back
        // to the SDK context.
        Activity activity = AdManager.getActivity();
        if (activity == null) {
            ActivityTracker tracker = AdSdk.getInstance().getActivityTracker();
            activity = tracker != null ? tracker.getResumedActivity() : null;
        }
        ctx = activity != null ? activity : ctx;

        AdvertData ad = currentAd.getAd();
        AdObject o = ad.getAdObject();
        if (o == null) {
            onShowFailed(AdError.AD_INVALID);
            return;
        }

        AdAsset.AdAssetVideo video = currentAd.getVideo();
        if (video == null) {
            onShowFailed(AdError.VIDEO_UNAVAILABLE);
            return;
        }

        String videoUrl = video.getUrl();
        String cover = video.getCover();
        int skipTime = SdkConfig.getInstance().interstitialSkipTime;

        // Only a locally cached video file can play; an uncached URL fails with VIDEO_UNAVAILABLE.
        AssetCache cache = AssetCache.getInstance(ctx);
        File vf = cache.getFile(videoUrl);
        if (vf == null) {
            onShowFailed(AdError.VIDEO_UNAVAILABLE);
            return;
        }
        String videoFile = Uri.fromFile(vf).toString();
        // The extras are the player activity's inputs; extra.timecount carries the configured
        // interstitial skip time.
        Intent intent = new Intent(ctx, RewardedVideoCacheActivity.class);
        intent.putExtra("extra.id", (String) null);
        intent.putExtra("extra.from", (String) null);
        intent.putExtra("extra.source", "sharp");
        intent.putExtra("extra.video.url", videoUrl);
        intent.putExtra("extra.video.path", videoFile);
        intent.putExtra("extra.coverimg.url", cover);
        intent.putExtra("extra.timecount", skipTime);
        intent.putExtra("extra.ad.data", ad);
        intent.putExtra("extra.interstitial", true);

        // Marking the ad showing makes startLoad refuse new loads with 5009. The showing flag makes
        // a second show fail until the ad is closed or fails.
        currentAd.setShowing(true);

        // The static flag is what later setSlotId calls check for 5009; the previous receiver is
        // unregistered so only one stays registered.
        VideoAdReceiver.setShowing(true);
        if (receiver != null) {
            receiver.unregister();
        }
        receiver = new VideoAdReceiver(ctx, currentAd);
        receiver.register();

        InterstitialPlayRequest e = new InterstitialPlayRequest(true, ad.getType(), null, ad.getSid());
        StatsReporter.upload(new BaseEvent[]{e});
        // Needed because ctx may be a non-activity context, from which Android requires a new task
        // to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(ctx, intent);
    }


    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }


    /**
     * Detaches every callback, timer and pending message, and clears the listener so nothing is
     * reported after this call.
     */
    @Override
    public void destroy() {
        listener = null;
        currentAd = null;
        AdListenerRegistry.InstanceHolder.instance.removeListener(placementId, loadListener);
        if (receiver != null) {
            receiver.unregister();
        }

        disposeTimeout();

        AdSdk.getInstance().removeInitCallback(readyListener);

        reloadHandler.removeMessages(2);
        unregisterVisibility();

        loading = false;
    }

    /**
     * Synchronized so two concurrent calls cannot both see loading as false. The load clock
     * restarts even when the call is skipped. A null styleWids allows every placement; otherwise a
     * placement not listed as interstitial fails with LOAD_DISABLED.
     */
    @Override
    public synchronized void loadAd() {
        // load stat
        loadStartTime = System.currentTimeMillis();

        reloadHandler.removeMessages(2);

        SdkConfig config = SdkConfig.getInstance();
        if (config.styleWids == null || config.styleWids.isInterstitial(placementId)) {
            if (loading) {
                AppUtils.log(TAG, "loadAd, is loading, skip.");
                return;
            }
            startLoad();
        } else {
            AdError err = AdError.LOAD_DISABLED;
            AppUtils.log(TAG, "loadAd fail: " + err);
            onLoadFailed(err);
        }
    }

    public boolean isAdInvalid() {
        return !currentAd.isValid();
    }

    public boolean hasAd() {
        return currentAd != null;
    }


    /**
     * Notifies the listener, then uploads a failed load event with code, name and elapsed time; a
     * load started at 1000 ms that fails at 3500 ms reports 2500.
     */
    protected void onLoadFailed(AdError e) {
        if (listener != null) {
            listener.onLoadFailed(this, e);
        }

        if (loadStartTime > 0) {
            // load result
            long duration = System.currentTimeMillis() - loadStartTime;
            int code = e.getCode();
            String fail = e.getName();
            InterstitialLoadRequest.LoadResult result =
                    new InterstitialLoadRequest.LoadResult(false, code, fail, duration);
            InterstitialLoadRequest event = new InterstitialLoadRequest(placementId, result);
            StatsReporter.upload(new BaseEvent[]{event});
        }
    }

    /**
     * Same pattern for shows, timed from setSlotId.
     */
    protected void onShowFailed(AdError e) {
        if (listener != null) {
            listener.onShowFailed(this, e);
        }

        if (showStartTime > 0) {
            long duration = System.currentTimeMillis() - showStartTime;
            int code = e.getCode();
            String fail = e.getName();
            InterstitialShowEvent.ShowResult result =
                    new InterstitialShowEvent.ShowResult(false, code, fail, duration);
            InterstitialShowEvent event = new InterstitialShowEvent(placementId, result);
            StatsReporter.upload(new BaseEvent[]{event});
        }
    }

    /**
     * Success counterpart of onLoadFailed, with code 0 and no error name.
     */
    protected void reportLoaded() {
        if (listener != null) {
            listener.onLoaded(this);
        }
        if (loadStartTime > 0) {
            // load result
            long duration = System.currentTimeMillis() - loadStartTime;
            InterstitialLoadRequest.LoadResult result =
                    new InterstitialLoadRequest.LoadResult(true, 0, null, duration);
            InterstitialLoadRequest e = new InterstitialLoadRequest(placementId, result);
            StatsReporter.upload(new BaseEvent[]{e});
        }
    }

    protected void reportShown() {
        if (listener != null) {
            listener.onShown(this);
        }

        if (showStartTime > 0) {
            long duration = System.currentTimeMillis() - showStartTime;
            InterstitialShowEvent.ShowResult result =
                    new InterstitialShowEvent.ShowResult(true, 0, null, duration);
            InterstitialShowEvent e = new InterstitialShowEvent(placementId, result);
            StatsReporter.upload(new BaseEvent[]{e});
        }
    }

    /**
     * A null intent is ignored; otherwise the intent is started from the given context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
