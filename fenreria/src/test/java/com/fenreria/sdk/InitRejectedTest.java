/*
 * Checks that init with a secret the server rejects logs error 1001 and leaves the SDK not ready,
 * while the request still carries the app id.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import adserver.AdServer;

import com.fenreria.sdk.cache.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitRejectedTest extends SdkTestSupport {

    @Test
    public void wrongSecretIsAnErrorAndNeverReady() throws Exception {
        // The server is started with its own secret, "another-secret", so init is rejected.
        try (AdServer server = AdServer.start(APP_ID, "another-secret")) {
            // Points the SDK at this server by system property.
            System.setProperty(AppUtils.HOST_PROPERTY, server.baseUrl());
            initSdk(() -> { });
            waitFor(() -> ShadowLog.getLogsForTag("FenreRia").stream()
                    .anyMatch(l -> l.msg.startsWith("init failed: 1001")));
            assertFalse(AdSdk.isReady());
            assertEquals(APP_ID, server.initRequests.get(0).get("appId"));
        }
    }
}
