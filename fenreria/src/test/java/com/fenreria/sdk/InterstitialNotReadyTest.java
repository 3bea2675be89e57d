/*
 * Drives two ad managers before the SDK is initialised, using virtual time. The first manager's
 * show fails at once, and its pending load fails only when 120 virtual seconds have passed. The
 * second manager is destroyed before that and never calls its listener.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;

import com.fenreria.sdk.ad.AdManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialNotReadyTest {

    @Test
    public void beforeInitShowFailsAtOnceAndLoadTimesOutAfter120SecondsUnlessDestroyed() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this clock, so time moves only through
        // advanceTimeBy. The finally block resets the plugins so other tests get real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            AdCalls listener = new AdCalls();
            AdManager ad = AdManager.getInstance("wid-interstitial");
            ad.setListener(listener);
            // In these tests setSlotId is the call that starts a show, and with no init it reports
            // showFailed 5001 straight away.
            ad.setSlotId(null);
            ad.loadAd();
            AdCalls gone = new AdCalls();
            AdManager destroyed = AdManager.getInstance("wid-destroyed");
            destroyed.setListener(gone);
            destroyed.loadAd();
            destroyed.destroy();
            // At 119 seconds the load has not failed yet; one more second makes 120 and brings
            // loadFailed 5004.
            clock.advanceTimeBy(119, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("showFailed 5001"), listener.calls);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("showFailed 5001", "loadFailed 5004"), listener.calls);
            // After destroy, the second manager's timeout never reaches its listener.
            assertEquals(0, gone.calls.size());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
