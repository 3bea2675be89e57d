/*
 * Tests the failure paths of the MAX ad adapter. Each test drives the game's JavaScriptProxy calls
 * after launch() and checks the JS lines sent back and the analytics events recorded. The cases
 * cover loads that fail offline and are retried later, a fullscreen ad refused while another
 * shows, empty unit ids that answer at once, and the consent dialog in a GDPR region.
 */
package com.velvabex.ad.maxadadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The error paths and branches the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdFaultsTest extends GameRun {
    /**
     * Callback payload for an ad that did not show; the close test swaps in "shown":true to build
     * the payload of a video that was shown but not rewarded.
     */
    private static final String NO_AD = "{\"shown\":false,\"reward\":false,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":0}";

    @Test
    public void withoutNetworkLoadsFailAndAreRetriedWithBackOff() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The network is cut before launch() so the first load of every unit fails and reports its
        // error event.
        network(false);
        launch();
        assertEquals(-1009, event("krq_ad_reward_video_on_error").getInt("code"));
        assertEquals(-1009, event("krq_ad_fullscreen_video_on_error").getInt("code"));
        assertFalse(AdManager.getAdAdapter().isRewardVideoAdReady());
        // The offer wall is not available: showing it does nothing and JS hears nothing.
        int jsBefore = js.size();
        JavaScriptProxy.showOfferWallAd();
        assertEquals(jsBefore, js.size());
        network(true);
        // Once the network is back, 2000 ms of simulated time must be enough for the retries to
        // reload both the reward and the interstitial units.
        pass(2000);
        assertTrue(AdManager.getAdAdapter().isRewardVideoAdReady());
        assertTrue(AdManager.getAdAdapter().isFullscreenVideoAdReady());
    }

    @Test
    public void aFullscreenAdCannotShowOverAnother() {
        launch();
        JavaScriptProxy.showRewardVideoAd("p", "1");
        // The reward video from the line above is still on screen, so this request is refused: JS
        // hears 0 and the error event carries code -23.
        JavaScriptProxy.showFullScreenVideoAd();
        assertEquals("GA.invokeFullScreenVideoAdPlayCallback(0)", lastJs());
        assertEquals(-23, event("krq_ad_fullscreen_video_on_error").getInt("code"));
        press("Close");
        // Closing before the video ends gives shown true and reward false.
        assertEquals("AppProxy.PROXY.callCallback(\"1\"," + NO_AD.replace("\"shown\":false", "\"shown\":true") + ")", lastJs());
        // The interstitial was not used up: it shows now, and the reward video cannot show over it.
        JavaScriptProxy.showFullScreenVideoAd();
        JavaScriptProxy.showRewardVideoAd("p", "2");
        // With the interstitial now on screen, the reward video answers the not-shown payload at
        // once.
        assertEquals("AppProxy.PROXY.callCallback(\"2\"," + NO_AD + ")", lastJs());
        assertEquals(-23, event("krq_ad_reward_video_on_error").getInt("code"));
    }

    @Test
    public void unconfiguredUnitsAnswerAtOnce() {
        // Empty ids leave all three units unconfigured, so each show call answers JS at once
        // instead of waiting for a load.
        config.rewardVideoAdId = "";
        config.interstitialAdId = "";
        config.offerWallAdId = "";
        launch();
        JavaScriptProxy.showRewardVideoAd("p", "3");
        assertEquals("AppProxy.PROXY.callCallback(\"3\"," + NO_AD + ")", lastJs());
        JavaScriptProxy.showFullScreenVideoAd();
        assertEquals("GA.invokeFullScreenVideoAdPlayCallback(0)", lastJs());
        assertFalse(AdManager.isOfferwallAvailable());
    }

    /**
     * The de-DE qualifier places the device where GDPR applies. The reward unit is already ready
     * while the dialog waits, and pressing Disagree leaves AppLovin's privacy settings without
     * consent.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void whereGdprAppliesTheConsentDialogAsksWhileUnitsLoad() {
        launch();
        assertTrue(AdManager.getAdAdapter().isRewardVideoAdReady());
        press("Disagree");
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    }
}
