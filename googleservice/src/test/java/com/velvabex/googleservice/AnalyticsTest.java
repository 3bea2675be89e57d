/*
 * Tests that analytics sent through EventManager and SDKManager after start() reach
 * FirebaseAnalytics, read back through its logged event names and parameters. Each test publishes
 * any remote value before start(), because the remote target is read during start-up. The reward
 * tests count a fixed event name and check whether the target event appears once or not at all,
 * depending on the first-launch time stored in MMKV.
 */
package com.velvabex.googleservice;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** GoogleEventAdapter, registered by GSSDK's init, hands the SDK's analytics to Firebase. */
public class AnalyticsTest extends GameTest {
    private static final String REWARD = "krq_ad_reward_video_got_reward";
    private static final String TARGET = "REACH_REWARDVIDEO_TIMES_TARGET";

    @Test
    public void eventsDefaultParametersUserIdAndPropertiesReachFirebase() {
        start();
        Bundle defaults = new Bundle();
        defaults.putString("channel", "GooglePlay");
        // Defaults are set before the event is sent, so the logged bundle shows them merged into
        // the event's own parameters.
        EventManager.setDefaultEventParameters(defaults);
        Bundle params = new Bundle();
        params.putInt("level", 4);
        EventManager.sendEvent("level_up", params);
        SDKManager.setUserId("player-7");
        EventManager.setUserproperty("vip", "gold");

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // lastIndexOf takes the newest "level_up", so any earlier events from start-up cannot be
        // picked by mistake.
        Bundle logged = firebase.getLoggedEventParams(firebase.getLoggedEventNames().lastIndexOf("level_up"));
        assertEquals(4, logged.getInt("level"));
        assertEquals("GooglePlay", logged.getString("channel"));
        assertEquals("player-7", firebase.getUserId());
        assertEquals("gold", firebase.getUserProperty("vip"));
    }

    @Test
    public void rewardedVideosOfTheFirstDayReachTheRemoteTargetOnce() {
        // With a target of 2, the second reward reaches it and the third must not log the target
        // again, so exactly one entry is expected.
        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "2");
        start();
        for (int k = 0; k < 3; k++) {
            EventManager.sendEvent(REWARD, new Bundle());
        }
        assertEquals(1, Collections.frequency(FirebaseAnalytics.getInstance(activity).getLoggedEventNames(), TARGET));
    }

    @Test
    public void rewardedVideosAfterTheFirstDayAreNotCounted() {
        RemoteConfigServer.publish("AdTargetRewardVideoTimes", "1");
        start();
        // Moving FirstLaunch two days (2 × 86400000 ms) into the past puts the reward outside the
        // first day, so the stored counter stays at 0.
        store().putLong("FirstLaunch", System.currentTimeMillis() - 2 * 86400000L);
        EventManager.sendEvent(REWARD, new Bundle());
        assertEquals(0, store().getInt("Ad_RewardVideo_Times", 0));
        assertFalse(FirebaseAnalytics.getInstance(activity).getLoggedEventNames().contains(TARGET));
    }
}
