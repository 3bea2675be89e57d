/*
 * Launched with extras naming the ad, its video URL, the cached file path, source, placement and
 * skip time, it plays the file and lets the VideoView callbacks drive the reporting. The shown
 * flag keeps impression work to the first prepare. The finished flag lets close or fail send only
 * one closing broadcast and clear the VideoAdReceiver showing flag once, while finish() runs every
 * time. The one delayed task, which reveals the close button, is dropped in onDestroy.
 */
package com.fenreria.sdk.rewardedvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.BaseEvent;
import com.fenreria.sdk.R;
import com.fenreria.sdk.RewardVideoClickEvent;
import com.fenreria.sdk.RewardVideoFinishEvent;
import com.fenreria.sdk.RewardVideoPlayBeginEvent;
import com.fenreria.sdk.StatsReporter;
import com.fenreria.sdk.cache.TrackerStore;
import com.fenreria.sdk.video.VideoAdReceiver;

/**
 * Plays an ad's video from the asset cache. Its progress goes out as the
 * com.fenreria.sdk.core.action_videoad_* broadcasts, carrying the ad's sid and video URL, which the
 * ad's VideoAdReceiver matches; impression and click trackers go through TrackerStore, and play,
 * finish and click are reported as rewarded-video events.
 */
public class RewardedVideoCacheActivity extends Activity {
    /**
     * Actions of the broadcasts sent by broadcast(); each carries the sid and video URL extras,
     * and only the error broadcast adds a code and message.
     */
    static final String ACTION_SHOWED = "com.fenreria.sdk.core.action_videoad_showed";
    static final String ACTION_SHOW_ERROR = "com.fenreria.sdk.core.action_videoad_show_error";
    static final String ACTION_COMPLETED = "com.fenreria.sdk.core.action_videoad_show_completed";
    static final String ACTION_CLICK = "com.fenreria.sdk.core.action_videoad_click";
    static final String ACTION_CLOSE = "com.fenreria.sdk.core.action_videoad_close";

    /**
     * Main-looper handler used only for the delayed close-button reveal.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdvertData ad;
    private String videoUrl;
    private String source;
    private String place;
    private VideoView videoView;
    private View closeView;
    /**
     * Stays 0 until the first prepare, so playSeconds reports 0 for a click or finish before
     * playback began.
     */
    private long playStart;
    private boolean shown;
    /**
     * Set by the first close or fail, so a later close after an error, or the reverse, sends no
     * second broadcast.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_video_cache);
        Intent intent = getIntent();
        ad = intent.getParcelableExtra("extra.ad.data");
        videoUrl = intent.getStringExtra("extra.video.url");
        source = intent.getStringExtra("extra.source");
        place = intent.getStringExtra("extra.from");
        String path = intent.getStringExtra("extra.video.path");
        videoView = findViewById(R.id.video_view);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(v -> close());
        // With no ad or no cached path, the ad fails with 5006 before any player listener is set;
        // its broadcast then carries a null sid but still the video URL.
        if (ad == null || TextUtils.isEmpty(path)) {
            fail(AdError.VIDEO_UNAVAILABLE.getCode(), AdError.VIDEO_UNAVAILABLE.getName());
            return;
        }
        // Each prepare starts playback again, but onPlaying reports the showing only the first
        // time.
        videoView.setOnPreparedListener(mp -> onPlaying());
        videoView.setOnCompletionListener(mp -> onCompleted());
        // The player's what code becomes the error code; returning true marks the error handled,
        // so the completion listener is not called.
        videoView.setOnErrorListener((mp, what, extra) -> {
            fail(what, "Video play error: " + what + ", " + extra);
            return true;
        });
        videoView.setOnClickListener(v -> onClicked());
        // Playback reads the local cached file, while every broadcast names the ad by its remote
        // videoUrl.
        videoView.setVideoURI(Uri.parse(path));
        // The ad can be skipped once its skip time has passed.
        handler.postDelayed(() -> closeView.setVisibility(View.VISIBLE),
                Math.max(0, intent.getIntExtra("extra.timecount", 0)) * 1000L);
    }

    private void onPlaying() {
        videoView.start();
        if (shown) {
            return;
        }
        shown = true;
        playStart = System.currentTimeMillis();
        broadcast(ACTION_SHOWED, null);
        // Each impression tracker with a URL list is sent; a null array or a null list is skipped.
        AdvertData.AdImpTracker[] imps = ad.getImpTrackers();
        if (imps != null) {
            for (AdvertData.AdImpTracker imp : imps) {
                if (imp.getUrls() != null) {
                    TrackerStore.getInstance().sendTrackers(imp.getUrls());
                }
            }
        }
        StatsReporter.upload(new BaseEvent[]{new RewardVideoPlayBeginEvent(source, ad.getCrid(), place, ad.getSid())});
    }

    /**
     * Completion shows the close button even if the skip delay has not run out.
     */
    private void onCompleted() {
        closeView.setVisibility(View.VISIBLE);
        broadcast(ACTION_COMPLETED, null);
        // Reports whole seconds since the first prepare, e.g. 30 for 30.9 s.
        StatsReporter.upload(new BaseEvent[]{new RewardVideoFinishEvent(source, ad.getCrid(), playSeconds(), place, ad.getSid())});
    }

    /**
     * Sends the click trackers and opens the ad's landing page, if it has one.
     */
    private void onClicked() {
        // Every tap repeats the click broadcast, trackers and event; nothing limits clicks to one.
        broadcast(ACTION_CLICK, null);
        if (ad.getClickTrackers() != null) {
            TrackerStore.getInstance().sendTrackers(ad.getClickTrackers());
        }
        StatsReporter.upload(new BaseEvent[]{new RewardVideoClickEvent(RewardVideoClickEvent.ClickTarget.ALL,
                source, playSeconds(), ad.getCrid(), place, ad.getSid())});
        AdObject o = ad.getAdObject();
        String url = o != null && o.getLink() != null ? o.getLink().getUrl() : null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // Without a handler for the link the error is only logged and the video keeps
                // playing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void close() {
        if (!finished) {
            finished = true;
            broadcast(ACTION_CLOSE, null);
            VideoAdReceiver.setShowing(false);
        }
        finish();
    }

    /**
     * The error broadcast reuses this intent, so the code and message extras travel with the usual
     * sid and URL.
     */
    private void fail(int code, String message) {
        if (!finished) {
            finished = true;
            Intent error = new Intent();
            error.putExtra("com.fenreria.sdk.core.extra_error_code", code);
            error.putExtra("com.fenreria.sdk.core.extra_error_msg", message);
            broadcast(ACTION_SHOW_ERROR, error);
            VideoAdReceiver.setShowing(false);
        }
        finish();
    }

    /**
     * Back does nothing until the close button is visible, so it can't cut the skip delay short.
     */
    @Override
    public void onBackPressed() {
        // Back leaves only where the close button would.
        if (closeView.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending close reveal so it can't run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private long playSeconds() {
        // Integer division truncates: playback begun at 10,000 ms and read at 40,500 ms gives 30.
        return playStart > 0 ? (System.currentTimeMillis() - playStart) / 1000 : 0;
    }

    private void broadcast(String action, Intent extras) {
        Intent intent = extras != null ? extras : new Intent();
        intent.setAction(action);
        // Limiting the broadcast to this app's package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", ad != null ? ad.getSid() : null);
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        sendBroadcast(intent);
    }
}
