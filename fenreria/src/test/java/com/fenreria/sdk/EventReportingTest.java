/*
 * Checks that the sdkInitialization event survives a failed upload. The first post to /log returns
 * 500, so the server records nothing. Stopping the activity sends the stored event again, under
 * the server's log key and the adflysdk_rewarded_video group, with success true in its data.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest extends SdkTestSupport {

    @Test
    public void eventThatFailsToSendIsStoredAndSentWhenTheAppGoesToBackground() throws Exception {
        try (AdServer server = startServer()) {
            server.failNext("/log", 1, 500);
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class);
            initSdk(() -> { });
            // The activity is set up after initSdk, so pause and stop later move the app to the
            // background.
            activity.setup();
            waitFor(AdSdk::isReady);
            // Gives the first post time to reach the server and fail before the empty check.
            Thread.sleep(500);
            assertTrue("the first post failed", server.events.isEmpty());

            activity.pause().stop();
            waitFor(() -> !server.events.isEmpty());

            JsonObject body = JsonParser.parseString(server.events.get(0)).getAsJsonObject();
            assertEquals(AdServer.LOG_KEY, body.get("key").getAsString());
            JsonObject event = body.getAsJsonObject("productItemsMap")
                    .getAsJsonArray("adflysdk_rewarded_video").get(0).getAsJsonObject();
            assertEquals("sdkInitialization", event.get("event").getAsString());
            assertTrue(event.get("data").getAsString().contains("\"success\":true"));
        }
    }
}
