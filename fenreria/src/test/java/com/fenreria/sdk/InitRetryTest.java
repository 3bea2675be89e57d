/*
 * Checks init retry on a virtual clock. RxJava's computation scheduler is swapped for a
 * TestScheduler, and the first init call is answered with 500, logged as -1002. No request reaches
 * the server at 9 seconds. At 10 seconds the retry succeeds, so the ready callback runs once, with
 * one recorded request.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitRetryTest extends SdkTestSupport {

    @After
    public void resetRx() {
        // Drops the scheduler handler so the virtual clock does not leak into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void failedInitIsRetriedAfterTenSecondsAndThenBecomesReady() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler delay now waits on clock, so time passes only through
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try (AdServer server = startServer()) {
            server.failNext("/sdk/init", 1, 500);
            AtomicInteger ready = new AtomicInteger();
            initSdk(ready::incrementAndGet);
            waitFor(() -> ShadowLog.getLogsForTag("FenreRia").stream()
                    .anyMatch(l -> l.msg.startsWith("init failed: -1002")));

            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            // Real time for any wrongly early retry to land before the checks.
            Thread.sleep(300);
            assertTrue(server.initRequests.isEmpty());
            assertFalse(AdSdk.isReady());

            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor(() -> ready.get() == 1);
            assertEquals(1, server.initRequests.size());
        }
    }
}
