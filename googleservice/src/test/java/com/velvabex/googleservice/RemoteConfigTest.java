/*
 * Checks GSSDK's remote config: values published on RemoteConfigServer before start() are fetched
 * during start-up and reported to JavaScript as synced. The ad targets are then readable through
 * GSSDK and AdManager. A later syncRemoteConfig fetches again, and the typed getters and the JSON
 * of every value read the new values. When a sync fails, JavaScript is told false and the targets
 * keep their last values.
 */
package com.velvabex.googleservice;

import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.velvabex.sdkmanager.ad.AdManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RemoteConfigTest extends GameTest {
    private static final String SYNCED = "try{AppProxy.onRemoteConfigSynced(true)}catch{}";

    @Test
    public void syncStoresTheTargetsAndJsReadsTheValues() throws Exception {
        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "3");
        RemoteConfigServer.publish("TargetFirstDayRevenue", "2.5");
        RemoteConfigServer.publish("greeting", "hello");
        RemoteConfigServer.publish("music", "true");
        start();
        // The sync callback must be the first JavaScript line start-up sends.
        assertEquals(Arrays.asList(SYNCED), takeJs().subList(0, 1));
        assertEquals(3, GSSDK.getAdTargetRewardVideoTimes());
        // AdManager reads the first-day revenue target from the same sync.
        assertEquals(2.5, AdManager.getTargetFirstDayRevenue(), 0);

        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "5");
        GSSDK.syncRemoteConfig();
        idle();
        // After republishing, only a fresh syncRemoteConfig and idle() bring in 5.
        assertEquals(Arrays.asList(SYNCED), takeJs());
        assertEquals(5, GSSDK.getAdTargetRewardVideoTimes());
        assertEquals("hello", GSSDK.getRemoteString("greeting"));
        assertEquals(2.5, GSSDK.getRemoteDouble("TargetFirstDayRevenue"), 0);
        assertEquals(5, GSSDK.getRemoteLong("AdTargetRewardVideoTimes"));
        assertTrue(GSSDK.getRemoteBoolean("music"));
        // getRemoteConfig returns every value as one JSON object.
        JSONObject all = new JSONObject(GSSDK.getRemoteConfig());
        assertEquals(5.0, all.getDouble("AdTargetRewardVideoTimes"), 0);
        assertEquals("hello", all.getString("greeting"));
        assertEquals("true", all.getString("music"));
    }

    @Test
    public void aFailedSyncIsReportedAndKeepsTheLastTargets() {
        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "3");
        start();
        takeJs();
        RemoteConfigServer.setReachable(false);
        // The server now holds 9, but since it cannot be reached the last synced target of 3 must
        // stay.
        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "9");
        GSSDK.syncRemoteConfig();
        idle();
        assertEquals(Arrays.asList("try{AppProxy.onRemoteConfigSynced(false)}catch{}"), takeJs());
        assertEquals(3, GSSDK.getAdTargetRewardVideoTimes());
    }
}
