/*
 * Runs each ad job through JavaScriptProxy and AdManager, as the game's JavaScript does, and
 * checks the JS strings, analytics events, purchases and views that result. Each test calls
 * launch() first. Simulated time (pass, idle) and the network switch then steer the units' loads
 * and shows. Reward video, interstitial and fullscreen video, banner, native ad and offer wall are
 * each covered, along with the impression revenue reporting.
 */
package com.velvabex.ad.maxadadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ad jobs, run the way the game's JavaScript runs them. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdJobsTest extends GameRun {

    @Test
    public void startUpInitialisesTheAdapterAndItsUnitsThenTheSplashStepGoesOn() throws Exception {
        // Age 14 and privacy consent are set before launch(); they must reach AppLovin's settings
        // as an age-restricted user who gave consent.
        AdManager.setAge(14);
        AdManager.setPrivacyPolicyConsent(true);
        launch();
        assertTrue(AdManager.getAdAdapter() instanceof MaxAdAdapter);
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AdManager.getAdAdapter().isRewardVideoAdReady());
        assertTrue(AdManager.getAdAdapter().isFullscreenVideoAdReady());
        assertTrue(AdManager.getAdAdapter().isOfferwallAvailable());
        // Even on the first launch the splash step ends with this JS line, which lets the game go
        // on.
        assertTrue(js.contains("AppProxy.afterSplashAd();console.log('Splash is end.');"));
        // The next launch is not the first: the splash step runs and the adapter closes it at once.
        resetProcess();
        js.clear();
        // After the process reset, a second launch must still send the same splash-end line.
        launch();
        assertTrue(js.contains("AppProxy.afterSplashAd();console.log('Splash is end.');"));
    }

    @Test
    public void rewardVideoAnswersJsAndReportsThePurchase() {
        launch();
        JavaScriptProxy.showRewardVideoAd("level-end", "7");
        // Letting the whole video length pass makes the close below a rewarded one.
        pass(MaxRewardedAd.VIDEO_MILLIS);
        // The network goes off before the close so the reload that follows the close fails.
        network(false);
        press("Close");
        assertEquals("AppProxy.PROXY.callCallback(\"7\",{\"shown\":true,\"reward\":true,\"errorCode\":0,"
                + "\"errorMsg\":\"\",\"ecpm\":0})", lastJs());
        // One rewarded view records exactly one purchase entry, Video:true.
        assertEquals("[Video:true]", purchases.toString());
        // The reload after the close found no network: nothing shows, JS hears so and a toast says it.
        JavaScriptProxy.showRewardVideoAd("level-end", "8");
        assertEquals("AppProxy.PROXY.callCallback(\"8\",{\"shown\":false,\"reward\":false,\"errorCode\":0,"
                + "\"errorMsg\":\"\",\"ecpm\":0})", lastJs());
        // idle() runs pending main-thread work so the toast dialog exists before its text is read.
        idle();
        assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No ads, please try again later."));
    }

    @Test
    public void secondRewardVideoReportsWhatThatShowDid() {
        launch();
        JavaScriptProxy.showRewardVideoAd("level-end", "1");
        pass(MaxRewardedAd.VIDEO_MILLIS);
        press("Close");
        // Lets the reload after the first close finish, so the second show has an ad.
        idle();
        // The user closes the second video before it ends: shown, no reward.
        JavaScriptProxy.showRewardVideoAd("level-end", "2");
        press("Close");
        assertEquals("AppProxy.PROXY.callCallback(\"2\",{\"shown\":true,\"reward\":false,\"errorCode\":0,"
                + "\"errorMsg\":\"\",\"ecpm\":0})", lastJs());
        // The unrewarded second view adds no purchase; the list still holds only the first one.
        assertEquals("[Video:true]", purchases.toString());
    }

    @Test
    public void interstitialAndFullScreenVideoShowAndClose() {
        launch();
        JavaScriptProxy.showInterstitialAd();
        assertTrue(dialog().isShowing());
        int jsBefore = js.size();
        press("Close");
        // Closing a plain interstitial sends no JS at all, unlike the fullscreen video, which
        // answers with a callback.
        assertEquals(jsBefore, js.size());
        idle();
        JavaScriptProxy.showFullScreenVideoAd();
        press("Close");
        assertEquals("GA.invokeFullScreenVideoAdPlayCallback(0)", lastJs());
    }

    @Test
    public void bannerShowsInTheGameWindowAndHides() {
        launch();
        MaxAdView banner = inWindow(MaxAdView.class);
        // The banner view sits in the game window from launch on, hidden until a show call.
        assertEquals(View.GONE, banner.getVisibility());
        // Three entry points show the same banner view: a JSON string, showBannerAd with four
        // ints, and showBanner with four ints.
        JavaScriptProxy.showBanner("{\"offsetX\":0,\"offsetY\":0,\"width\":320,\"height\":50}");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(screenText(banner).contains("Banner ad by AppLovin"));
        JavaScriptProxy.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        JavaScriptProxy.showBannerAd(0, 0, 320, 50);
        assertEquals(View.VISIBLE, banner.getVisibility());
        JavaScriptProxy.hideBanner();
        JavaScriptProxy.showBanner(0, 0, 320, 50);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void nativeAdShowsInTheGameWindowAndHideLoadsANewOne() {
        launch();
        MaxNativeAdView nativeAd = inWindow(MaxNativeAdView.class);
        View container = (View) nativeAd.getParent();
        assertEquals(View.GONE, container.getVisibility());
        // The JSON carries a type of 1 here; the call at 209 leaves type out and the ad still
        // shows.
        JavaScriptProxy.showNativeAd("{\"type\":1,\"offsetX\":0,\"offsetY\":0,\"width\":320,\"height\":200}");
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        JavaScriptProxy.hideNativeAd();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        // Each hide loads a new ad into the container.
        MaxNativeAdView next = inWindow(MaxNativeAdView.class);
        // The hide put a different native view into the same container.
        assertTrue(next != nativeAd && next.getParent() == container);
        JavaScriptProxy.showNativeAd("{\"offsetX\":0,\"offsetY\":0,\"width\":320,\"height\":200}");
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        JavaScriptProxy.hideNativeAd();
        // A hide followed at once by a show, with no idle between them, still leaves the container
        // visible.
        JavaScriptProxy.showNativeAd(0, 0, 320, 200);
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        // The no-argument fullscreen video call goes through BaseAdAdapter to the interstitial unit.
        AdManager.showFullscreenVideoAd();
        press("Close");
        assertTrue(events.contains("krq_ad_fullscreen_video_on_closed"));
    }

    @Test
    public void offerWallCreditsAndClosingAnswerJs() {
        launch();
        JavaScriptProxy.showOfferWallAd();
        press("Complete offer +100");
        // The two arguments are this credit and the running total: 100 then 100, and after the +50
        // offer, 50 and 150.
        assertEquals("AppProxy.onOfferwallAdCredited(100,100)", lastJs());
        press("Complete offer +50");
        assertEquals("AppProxy.onOfferwallAdCredited(50,150)", lastJs());
        press("Close");
        assertEquals("AppProxy.onOfferwallAdClosed()", lastJs());
    }

    @Test
    public void rewardVideoReadyIsWhatAdManagerSays() {
        config.rewardVideoAdId = "";
        launch();
        assertFalse(AdManager.getAdAdapter().isRewardVideoAdReady());
        // With the reward unit unconfigured the adapter says not ready, yet JavaScriptProxy
        // answers true, so the JS answer here does not follow the adapter's check.
        assertTrue(JavaScriptProxy.isRewardVideoAdReady());
    }

    @Test
    public void paidImpressionsAreReported() {
        List<Object> impressions = new ArrayList<>();
        // Collects each paid-impression object AdManager reports, in order.
        AdManager.ImpressionListener listener = impressions::add;
        AdManager.addAdImpressionListener(listener);
        try {
            launch();
            // The banner and the native ad paid on load.
            assertEquals(2, impressions.size());
            JavaScriptProxy.showRewardVideoAd("p", "1");
            // Index 2 is the third impression, the reward video's, after the banner's and the
            // native ad's from launch.
            MaxAd ad = (MaxAd) impressions.get(2);
            assertEquals(ad.getRevenue(), event("KRQ_AdRevenue").getDouble("af_revenue"), 0);
            assertEquals("reward-unit", event("ad_impression").getString("ad_unit_name"));
            assertEquals("Rewarded", event("ad_impression").getString("ad_format"));
            assertEquals("USD", event("ad_impression").getString("currency"));
            assertTrue(events.contains("krq_ad_reward_video_on_loaded"));
            assertTrue(events.contains("krq_ad_reward_video_on_shown"));
            press("Close");
            JavaScriptProxy.showOfferWallAd();
            assertEquals("ironSource", event("HTK_AdImpressionData").getString("adNetwork"));
            // The offer wall reports a revenue of 0.005 and names ironSource as its network.
            assertEquals(0.005, event("KRQ_OfferWallAdRevenue").getDouble("af_revenue"), 0);
            assertTrue(events.contains("krq_ad_offerwall_on_shown"));
            press("Close");
            // On the mainland the base classes' events also wait for an open id in EventManager.
            boolean shownReported = false;
            // Reads EventManager's private pendingEvents list by reflection to find the queued
            // RewardVideoAdEvent with an OnShow detail.
            for (Object model : (List<?>) get(EventManager.class, "pendingEvents")) {
                EventManager.EventModel event = (EventManager.EventModel) model;
                shownReported |= event.eventId.equals("RewardVideoAdEvent") && event.detail.contains("\"OnShow\"");
            }
            assertTrue(shownReported);
        } catch (Exception e) {
            // Wraps the checked exceptions of the reflective read so the test fails with them.
            throw new AssertionError(e);
        } finally {
            // The listener is removed in finally so that it is gone from AdManager even when an
            // assertion fails.
            AdManager.removeAdImpressionListener(listener);
        }
    }
}
