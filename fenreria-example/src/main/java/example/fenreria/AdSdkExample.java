package example.fenreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import adserver.AdServer;

import com.fenreria.sdk.AdvertDownloader;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.InitParams;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.UidStore;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's part of the ad SDK, run in a Robolectric-hosted Application: it starts the ad server
 * stand-in, inits the SDK against it and prints each callback. Start it with main.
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
        try (AdServer server = AdServer.start("example-app", "example-secret")) {
            System.out.println("ad server stand-in at " + server.baseUrl());
            System.setProperty(AppUtils.HOST_PROPERTY, server.baseUrl());
            server.putFile("banner.png", "placeholder creative".getBytes());
            Application app = RuntimeEnvironment.getApplication();

            AdSdk.init(app, new InitParams.Builder().withAppId("example-app").withSecret("example-secret").build(),
                    () -> System.out.println("ReadyCallback.onReady (init), isReady=" + AdSdk.isReady()
                            + ", uid=" + UidStore.getUid(app)));
            AdSdk.getInstance().addInitCallback(() -> System.out.println("ReadyCallback.onReady (addInitCallback)"));
            waitFor(AdSdk::isReady);
            System.out.println("config: apiHost=" + SdkConfig.getInstance().locale
                    + ", interstitial wids=" + String.join(",", SdkConfig.getInstance().displayOptions.getInterstitialWids()));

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
            waitFor(() -> !server.events.isEmpty());
            System.out.println("events the ad server got: " + server.events);
        }
    }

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
}
