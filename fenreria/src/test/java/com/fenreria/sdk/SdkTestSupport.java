/*
 * Gives the SDK tests their shared setup. It starts the ad server with the test app id and secret,
 * points the SDK host at it and initialises the SDK on the Robolectric application. Its wait
 * helper polls a condition while turning the main looper.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.InitParams;
import com.fenreria.sdk.cache.ReadyCallback;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the ad server stand-in and points the SDK at it; runs the main looper while waiting. */
public abstract class SdkTestSupport {
    static final String APP_ID = "app-1";
    static final String SECRET = "secret-1";

    public static AdServer startServer() throws Exception {
        AdServer server = AdServer.start(APP_ID, SECRET);
        // The SDK host comes from this system property, so requests made after this go to the test
        // server.
        System.setProperty(AppUtils.HOST_PROPERTY, server.baseUrl());
        return server;
    }

    public static Application initSdk(ReadyCallback cb) {
        Application app = RuntimeEnvironment.getApplication();
        // initSdk uses the same app id and secret the server was started with.
        AdSdk.init(app, new InitParams.Builder().withAppId(APP_ID).withSecret(SECRET).build(), cb);
        return app;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait gets twenty seconds before it fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Main-thread work the SDK posts runs only when the looper is idled, so without this
            // step a wait could never see its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
