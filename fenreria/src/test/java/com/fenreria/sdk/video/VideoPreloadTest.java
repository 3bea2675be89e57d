package com.fenreria.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.AdServer;

import com.fenreria.sdk.AdCalls;
import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.AdvertDownloader;
import com.fenreria.sdk.AssetCache;
import com.fenreria.sdk.SdkTestSupport;
import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPreloadTest extends SdkTestSupport {

    @Test
    public void preloadFillsTheCacheALoadIsServedFromItAndTheCheckRefetchesALostVideo() throws Exception {
        try (AdServer server = startServer()) {
            Application app = initSdk(() -> { });
            waitFor(AdSdk::isReady);
            AdCalls listener = new AdCalls();
            AdManager ad = listener.load("wid-interstitial");
            String url = server.baseUrl() + "/creative/" + AdServer.VIDEO_NAME;
            AssetCache assets = AssetCache.getInstance(app);

            // One ad to keep cached: the preload downloads its video again and caches the ad.
            VideoAdCacheManager manager = VideoAdCacheManager.getInstance("wid-interstitial");
            manager.setConfig(new AdSize(0, 1, 0));
            assertTrue(assets.getFile(url).delete());
            manager.checkPreload();
            // The download is over (and the ad cached) once the file is there and no longer in flight.
            waitFor(() -> assets.getFile(url) != null && !AdvertDownloader.getInstance().isDownloading(url));
            assertEquals("1", server.adRequests.get(1).get("preload"));

            ad.loadAd();
            waitFor(() -> listener.calls.size() == 2);
            assertEquals("loaded", listener.calls.get(1));
            assertEquals("cr-wid-interstitial", server.adRequests.get(2).get("cached"));

            // The check drops the ad whose video left the asset cache, and the preload brings it back.
            assertTrue(assets.getFile(url).delete());
            assertNull(assets.getFile(url));
            manager.checkPreload();
            waitFor(() -> assets.getFile(url) != null);
            assertEquals("1", server.adRequests.get(3).get("preload"));
        }
    }
}
