/*
 * Checks setCustomUserId before and after init. An id set before init is sent as the uid of the
 * init request and stored by UidStore. An id set once the SDK is ready is stored at once. Empty
 * and null ids leave the stored value unchanged.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.UidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomUserIdTest extends SdkTestSupport {

    @Test
    public void userIdSetBeforeInitIsSentAndOneSetWhenReadyIsWrittenAtOnce() throws Exception {
        try (AdServer server = startServer()) {
            // With the server's publisher flag set to "1", the SDK is expected to log "Please
            // setCustomUserId." during init.
            server.setPublisherFlag("1");
            AdSdk.setCustomUserId("player-42");
            Application app = initSdk(() -> { });
            waitFor(AdSdk::isReady);

            assertEquals("player-42", server.initRequests.get(0).get("uid"));
            assertEquals("player-42", UidStore.getUid(app));
            assertTrue(ShadowLog.getLogsForTag("FenreRia").stream()
                    .anyMatch(l -> l.msg.equals("Please setCustomUserId.")));

            AdSdk.setCustomUserId("player-43");
            assertEquals("player-43", UidStore.getUid(app));
            // An empty id is ignored once ready, as it is before.
            AdSdk.setCustomUserId("");
            // The null call must neither throw nor overwrite player-43.
            AdSdk.setCustomUserId(null);
            assertEquals("player-43", UidStore.getUid(app));
        }
    }
}
