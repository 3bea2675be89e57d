/*
 * Plays a loaded interstitial through the cached-video screen and checks each step against both
 * the listener and the server. The show starts the video activity. The player's prepared, click,
 * completion and error callbacks arrive as listener calls and as trackers tagged with the slot id.
 * Once the first ad is used up, a second one is loaded. The video views are driven through
 * Robolectric shadows, not by real playback.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import adserver.AdServer;

import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.fenreria.sdk.video.VideoAdReceiver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class InterstitialShowTest extends SdkTestSupport {

    @Test
    public void showPlaysCachedVideoAndEveryBroadcastReachesTheListener() throws Exception {
        try (AdServer server = startServer()) {
            initSdk(() -> { });
            waitFor(AdSdk::isReady);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The show is started from this activity, which is where getNextStartedActivity finds
            // the intent.
            AdManager.setCurrentActivity(game);
            AdCalls listener = new AdCalls();
            AdManager ad = listener.load("wid-interstitial");

            // The slot id is given with spaces around it, yet the trackers carry entry=entry-7, so
            // it is trimmed before use.
            ad.setSlotId(" entry-7 ");
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(RewardedVideoCacheActivity.class.getName(), started.getComponent().getClassName());
            // The video path extra is a URI whose path must be an existing file, the cached copy
            // of the creative.
            assertTrue(new File(Uri.parse(started.getStringExtra("extra.video.path")).getPath()).isFile());
            waitFor(() -> server.trackerHits.stream().anyMatch(h -> h.contains("/track/entry?entry=entry-7")));
            // Other apps can't send the player's events.
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (w.broadcastReceiver instanceof VideoAdReceiver) {
                    assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                }
            }

            // The screen is built from the very intent the show started, so it receives the same
            // video path.
            RewardedVideoCacheActivity screen = Robolectric.buildActivity(RewardedVideoCacheActivity.class, started).setup().get();
            VideoView view = screen.findViewById(R.id.video_view);
            ShadowVideoView video = shadowOf(view);
            assertEquals(started.getStringExtra("extra.video.path"), video.getVideoURIString());
            // Preparing the player is what reports the ad as shown and fires the impression
            // tracker.
            video.getOnPreparedListener().onPrepared(null);
            waitFor(() -> listener.has("shown") && server.trackerHits.stream().anyMatch(h -> h.contains("/track/imp?entry=entry-7")));
            view.performClick();
            waitFor(() -> listener.has("clicked") && server.trackerHits.stream().anyMatch(h -> h.contains("/track/click?entry=entry-7")));
            // A second show while the first is on screen fails with 5009 and does not end the
            // running show, which still completes and closes below.
            ad.setSlotId(null);
            waitFor(() -> listener.has("showFailed 5009"));
            video.getOnCompletionListener().onCompletion(null);
            screen.findViewById(R.id.close).performClick();
            waitFor(() -> listener.has("closed"));
            assertTrue(screen.isFinishing());
            assertFalse(VideoAdReceiver.isShowing());

            // The first ad is used up; a second one is loaded and shown, and its play error ends it.
            ad.loadAd();
            // Two "loaded" calls in total: one from the first load and one from this reload.
            waitFor(() -> listener.calls.stream().filter("loaded"::equals).count() == 2);
            ad.setSlotId(null);
            Intent second = shadowOf(game).getNextStartedActivity();
            RewardedVideoCacheActivity screen2 = Robolectric.buildActivity(RewardedVideoCacheActivity.class, second).setup().get();
            // The error's what code, 100, comes back to the listener as showFailed 100; the extra
            // value 0 is not checked.
            shadowOf((VideoView) screen2.findViewById(R.id.video_view)).getOnErrorListener().onError(null, 100, 0);
            waitFor(() -> listener.has("showFailed 100"));
            assertFalse(VideoAdReceiver.isShowing());

            // Play and show of the interstitial, and the rewarded-video play, click and finish.
            for (String event : new String[]{"play", "show", "rewardVideoPlayBegin", "rewardVideoClick", "rewardVideoFinish"}) {
                waitFor(() -> String.join("", server.events).contains("\"event\":\"" + event + "\""));
            }
        }
    }
}
