/*
 * Exercises the ad SDK end to end in a Robolectric Application against a local ad server. main
 * calls run, which runs a JUnit class, prints its failures and exits with its status. app starts
 * the server, points the SDK's host property at it and initializes the SDK. It then waits for
 * readiness, downloads one creative, waits for the server to record events, and finally calls
 * showInterstitial. waitFor is the shared polling step: it idles the main looper between checks,
 * so callbacks the SDK posts there run on the test thread.
 */
package example.fenreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import adserver.AdServer;

import com.fenreria.sdk.AdvertDownloader;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.R;
import com.fenreria.sdk.ad.AdListener;
import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.Ad;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.InitParams;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.SdkInfo;
import com.fenreria.sdk.cache.UidStore;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's part of the ad SDK, run in a Robolectric-hosted Application: it starts the ad server
 * stand-in, inits the SDK against it and prints each callback, then loads an interstitial video ad
 * and shows it. Start it with main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdSdkExample {

    public static void main(String[] args) {
        run(AdSdkExample.class);
    }

    /** Runs an example class under Robolectric and ends the run. */
    static void run(Class<?> example) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Failures print both message and trace, then the exit below ends the process.
        Result result = JUnitCore.runClasses(example);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // The SDK's executors keep threads alive, so the run ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void app() throws Exception {
        // try-with-resources closes the server when app finishes, also when a wait times out.
        try (AdServer server = AdServer.start("example-app", "example-secret")) {
            System.out.println("ad server stand-in at " + server.baseUrl());
            // Set before any SDK call, so the host is already in place when initialization starts.
            System.setProperty(AppUtils.HOST_PROPERTY, server.baseUrl());
            // Registers the bytes the download below requests under /creative/banner.png.
            server.putFile("banner.png", "placeholder creative".getBytes());
            Application app = RuntimeEnvironment.getApplication();

            // The ready callback prints isReady and the stored uid at the moment it fires.
            AdSdk.init(app, new InitParams.Builder().withAppId("example-app").withSecret("example-secret").build(),
                    () -> System.out.println("ReadyCallback.onReady (init), isReady=" + AdSdk.isReady()
                            + ", uid=" + UidStore.getUid(app)));
            AdSdk.getInstance().addInitCallback(() -> System.out.println("ReadyCallback.onReady (addInitCallback)"));
            // Polls until ready. The addInitCallback registration above is printed whenever the
            // SDK invokes it.
            waitFor(AdSdk::isReady);
            System.out.println("config: apiHost=" + SdkConfig.getInstance().apiHost
                    + ", interstitial wids=" + String.join(",", SdkConfig.getInstance().styleWids.getInterstitialWids()));

            // A one-element array lets the anonymous callback set the flag. Success and error both
            // set it, so the wait ends either way.
            boolean[] done = {false};
            AdvertDownloader.getInstance().download(app, server.baseUrl() + "/creative/banner.png",
                    new AdvertDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(String url, String filePath) {
                            System.out.println("DownloadCallback.onSuccess " + url + " -> " + filePath);
                            done[0] = true;
                        }

                        @Override
                        public void onError(String url) {
                            System.out.println("DownloadCallback.onError " + url);
                            done[0] = true;
                        }
                    });
            waitFor(() -> done[0]);
            // Waits only for a first event, so events the server receives later are not in the
            // printout.
            waitFor(() -> !server.events.isEmpty());
            System.out.println("events the ad server got: " + server.events);

            showInterstitial(server);
        }
    }

    /**
     * The deadline is 30000 ms from the call. Each round checks the condition, idles the main
     * looper, then sleeps 20 ms. A condition already true returns without idling, and the deadline
     * throws AssertionError, which fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Loads an interstitial video ad for a slot and shows it, printing every AdListener callback.
     * Robolectric's VideoView decodes nothing, so its shadow plays the media player's part.
     */
    private static void showInterstitial(AdServer server) throws Exception {
        // The listener may add entries from another thread while waitFor reads the list, which a
        // copy-on-write list tolerates.
        List<String> calls = new CopyOnWriteArrayList<>();
        AdListener listener = new AdListener() {
            private void print(String call) {
                System.out.println("AdListener." + call);
                // Only the first word is kept, so a wait for "onLoadFailed" or "onShowFailed"
                // matches whatever code follows.
                calls.add(call.split(" ")[0]);
            }

            public void onLoadFailed(Ad ad, SdkInfo error) {
                print("onLoadFailed " + error.getCode() + " " + error.getName());
            }

            public void onLoaded(Ad ad) {
                print("onLoaded");
            }

            public void onShown(Ad ad) {
                print("onShown");
            }

            public void onClicked(Ad ad) {
                print("onClicked");
            }

            public void onClosed(Ad ad) {
                print("onClosed");
            }

            public void onShowFailed(Ad ad, SdkInfo error) {
                print("onShowFailed " + error.getCode() + " " + error.getName());
            }
        };
        // A load for a slot outside the interstitial ids. Its outcome is only printed, never
        // waited for.
        AdManager.getInstance("not-an-interstitial-slot").setListener(listener);
        AdManager.getInstance("not-an-interstitial-slot").loadAd();

        // Made the current activity before loading, because the video screen's Intent is later
        // read from this activity's started activities.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.setCurrentActivity(game);
        AdManager ad = AdManager.getInstance("wid-interstitial");
        ad.setListener(listener);
        ad.loadAd();
        waitFor(() -> calls.contains("onLoaded"));
        ad.setSlotId("entry-1");
        // If nothing was started, this returns null and the next line throws NullPointerException.
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("video screen started with " + intent.getStringExtra("extra.video.path"));
        // Robolectric doesn't launch started activities, so the screen is built by hand from the
        // captured Intent.
        RewardedVideoCacheActivity screen = Robolectric.buildActivity(RewardedVideoCacheActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.video_view);
        // Fires the prepared listener the screen registered on its VideoView, as a real player
        // would once the media was ready. The wait below expects onShown from it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        waitFor(() -> calls.contains("onShown"));
        video.performClick();
        waitFor(() -> calls.contains("onClicked"));
        // Completes playback before the close button is clicked.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        screen.findViewById(R.id.close).performClick();
        waitFor(() -> calls.contains("onClosed"));
        // The ad is used up: showing again without a new load fails.
        ad.setSlotId("entry-1");
        waitFor(() -> calls.contains("onShowFailed"));
        // Printed after onShowFailed, so the hits include those from the whole show.
        System.out.println("trackers the ad server got: " + server.trackerHits);
    }
}
