/*
 * Checks that TrackerStore sends tracker URLs and keeps a failed one both in memory and in a file
 * under the app's files directory. The kept tracker is sent again when an activity comes to the
 * foreground. A success flushes the pending list, which is why the test lets answers arrive after
 * each send. A 204 answer counts as sent.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.TrackerStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackerStoreTest extends SdkTestSupport {

    @Test
    public void failedTrackerIsKeptAndSentAgainOnForeground() throws Exception {
        try (AdServer server = startServer()) {
            // The activity is built but not set up; its later setup is the foreground event that
            // resends.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class);
            Application app = initSdk(() -> { });
            waitFor(AdSdk::isReady);
            String ok = server.baseUrl() + "/track/imp?id=1";
            String flaky = server.baseUrl() + "/track/click?id=1";
            // A tracker that succeeds flushes the pending ones, so the good one goes first.
            File saved = new File(app.getFilesDir(), "fenreria.report_failed_trackers");
            // "not a url" is passed with a good URL, and only the good one ever reaches the
            // server.
            TrackerStore.getInstance().sendTrackers(new String[]{ok, "not a url"});
            waitFor(() -> server.trackerHits.size() == 1);
            letAnswersArrive(); // its answer comes back and its flush runs
            assertTrue(server.trackerHits.get(0).endsWith("/track/imp?id=1"));

            // The next click request is answered 503, once.
            server.failNext("/track/click", 1, 503);
            TrackerStore.getInstance().sendTrackers(new String[]{flaky});
            waitFor(() -> TrackerStore.getInstance().isPending(flaky) && readText(saved).contains("click"));
            // The failed attempt is not counted as a hit, so only the first tracker is on record.
            assertEquals(1, server.trackerHits.size());

            activity.setup();
            // The resend must reach the server and clear the tracker from the pending set.
            waitFor(() -> server.trackerHits.size() >= 2 && !TrackerStore.getInstance().isPending(flaky));
            assertTrue(server.trackerHits.get(1).endsWith("/track/click?id=1"));
            // Once the resend succeeds, the saved list is rewritten as an empty JSON array.
            waitFor(() -> readText(saved).equals("[]"));

            // A tracker answered 204 No Content was sent.
            String noContent = server.baseUrl() + "/track/imp?id=2";
            // The next impression request is answered 204 No Content.
            server.failNext("/track/imp", 1, 204);
            TrackerStore.getInstance().sendTrackers(new String[]{noContent});
            waitFor(() -> TrackerStore.getInstance().isKnown(noContent));
            letAnswersArrive();
            assertFalse(TrackerStore.getInstance().isPending(noContent));
        }
    }

    /** Half a second of main-looper turns, for answers that nothing can be waited on for. */
    private static void letAnswersArrive() throws InterruptedException {
        // 20 turns of 25 ms each make the half second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String readText(File f) {
        try {
            // A missing or unreadable file reads as empty text, so the waits keep polling instead
            // of throwing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
