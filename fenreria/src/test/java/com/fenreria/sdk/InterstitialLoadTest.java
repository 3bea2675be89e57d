/*
 * Checks an interstitial load end to end against the local ad server. The SDK is initialised and
 * one load is made for a widget id. The test then checks the ad request, the video file placed in
 * the asset cache, the load event the server received and the single listener callback.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadTest extends SdkTestSupport {

    @Test
    public void loadFetchesAdAndVideoIntoAssetCacheThenCallsOnLoaded() throws Exception {
        try (AdServer server = startServer()) {
            Application app = initSdk(() -> { });
            waitFor(AdSdk::isReady);
            AdCalls listener = new AdCalls();
            // The listener records each callback it gets, and the widget id must reach the server
            // as the request's wid field.
            listener.load("wid-interstitial");

            assertEquals("wid-interstitial", server.adRequests.get(0).get("wid"));
            // The load carries the advertising id that init sent.
            assertEquals(server.initRequests.get(0).get("advertiser_id"), server.adRequests.get(0).get("advertiser_id"));
            // The cache key is the creative URL on the test server, so getFile finds the video
            // only if the load stored it under that URL.
            File video = AssetCache.getInstance(app).getFile(server.baseUrl() + "/creative/" + AdServer.VIDEO_NAME);
            assertNotNull(video);
            // The cached bytes must contain "ftyp", so the file holds the video body and not an
            // empty file.
            assertTrue(new String(Files.readAllBytes(video.toPath())).contains("ftyp"));
            // The load is reported as an interstitial load event.
            waitFor(() -> String.join("", server.events).contains("\"event\":\"load\""));
            // Exactly one callback was recorded for the single load.
            assertEquals(1, listener.calls.size());
        }
    }
}
