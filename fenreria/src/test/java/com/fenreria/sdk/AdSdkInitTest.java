/*
 * Checks SDK start-up against a local ad server. It seeds a cache directory with one page that a
 * stored config references and one file that nothing references. It then calls init twice and
 * expects one init request, both callbacks on the main thread, the config filled from the server
 * response, and a stored uid equal to the one sent. It also expects the cache trimmed down to the
 * referenced page, and a callback added after the SDK is ready to run before addInitCallback
 * returns.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.UidStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkInitTest extends SdkTestSupport {

    @Test
    public void initFillsConfigTrimsOfflineCacheAndRunsEveryCallbackOnMainThread() throws Exception {
        try (AdServer server = startServer()) {
            // An offline page kept by a stored config, and a file nothing references.
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "offlineweb");
            File page = new File(dir, "page.html");
            File orphan = new File(dir, "orphan.css");
            dir.mkdirs();
            Files.write(page.toPath(), "<html></html>".getBytes());
            Files.write(new File(dir, "page.html_headers").toPath(), "{}".getBytes());
            Files.write(orphan.toPath(), "a{}".getBytes());
            // page_config points its html path at page.html, so the trim keeps that page and
            // deletes orphan.css.
            Files.write(new File(dir, "page_config").toPath(), ("{\"html_url\":\"http://pages.invalid/page\","
                    + "\"html\":{\"url\":\"http://pages.invalid/page\",\"path\":\"" + page + "\"}}").getBytes());

            List<Thread> calls = new CopyOnWriteArrayList<>();
            // Both callbacks are registered before either can fire, so calls reaches exactly 2,
            // one entry per init.
            Application app = initSdk(() -> calls.add(Thread.currentThread()));
            initSdk(() -> calls.add(Thread.currentThread()));
            waitFor(() -> calls.size() == 2);

            assertTrue(AdSdk.isReady());
            assertSame(Looper.getMainLooper().getThread(), calls.get(0));
            assertSame(Looper.getMainLooper().getThread(), calls.get(1));
            assertEquals("a second init sends no request", 1, server.initRequests.size());
            assertEquals(server.baseUrl(), SdkConfig.getInstance().apiHost);
            assertArrayEquals(new String[]{"wid-interstitial"}, SdkConfig.getInstance().styleWids.getInterstitialWids());
            assertFalse(UidStore.getUid(app).isEmpty());
            assertEquals(UidStore.getUid(app), server.initRequests.get(0).get("uid"));

            // The offline cache is trimmed once the stored configs are loaded.
            waitFor(() -> !orphan.exists());
            assertTrue(page.exists());

            // A callback added once ready runs at once.
            AdSdk.getInstance().addInitCallback(() -> calls.add(Thread.currentThread()));
            // No waitFor here: the third callback must already have run on this thread's call.
            assertEquals(3, calls.size());
        }
    }
}
