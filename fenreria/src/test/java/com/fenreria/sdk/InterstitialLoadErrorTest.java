/*
 * Checks interstitial load failures. A slot that is not among the configured interstitial wids
 * fails with 5002 before loadAd returns and sends no ad request. Ad style "99" fails with 5005,
 * and style "10" without a video fails with 5006, giving two ad requests in all. A separate parse
 * check expects a null admnative to give a null ad object.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import adserver.AdServer;

import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.AdSdk;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadErrorTest extends SdkTestSupport {

    @Test
    public void disabledSlotInvalidAdAndAdWithoutVideoFailTheLoad() throws Exception {
        try (AdServer server = startServer()) {
            initSdk(() -> { });
            waitFor(AdSdk::isReady);
            AdCalls other = new AdCalls();
            AdManager.getInstance("not-an-interstitial").setListener(other);
            AdManager.getInstance("not-an-interstitial").loadAd();
            // Asserted without waiting, so the 5002 failure is reported synchronously inside
            // loadAd.
            assertEquals(Arrays.asList("loadFailed 5002"), other.calls);

            AdCalls listener = new AdCalls();
            AdManager ad = AdManager.getInstance("wid-interstitial");
            ad.setListener(listener);
            server.setAdStyle("99");
            ad.loadAd();
            // Each load waits for its own failure before the server's answer is changed for the
            // next load.
            waitFor(() -> listener.calls.size() == 1);
            server.setAdStyle("10");
            server.setAdVideo(null);
            ad.loadAd();
            waitFor(() -> listener.calls.size() == 2);
            assertEquals(Arrays.asList("loadFailed 5005", "loadFailed 5006"), listener.calls);
            // Two requests, from the two wid-interstitial loads; the rejected slot sent none.
            assertEquals(2, server.adRequests.size());
        }
    }

    @Test
    public void anAdWhoseNativePartIsNullParsesWithoutAnAdObject() {
        // A JSON null for admnative must parse without an error and leave getAdObject null.
        AdvertData ad = new JsonBinder<>(AdvertData.class).parse(
                JsonParser.parseString("{\"type\":\"ssp\",\"styleid\":\"8\",\"admnative\":null}"));
        assertNull(ad.getAdObject());
    }
}
