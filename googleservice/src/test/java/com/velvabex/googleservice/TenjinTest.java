/*
 * Checks that the Tenjin adapter connects at start-up, forwards only the events on its allow list,
 * reports transactions with prices converted from micros, and connects again on resume.
 */
package com.velvabex.googleservice;

import android.os.Bundle;

import com.tenjin.android.TenjinSDK;
import com.velvabex.sdk.Tenjin.Tenjin;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** AdTracking's start-up finds Tenjin by name. */
public class TenjinTest extends GameTest {
    @Test
    public void tenjinConnectsPassesAllowedEventsAndTransactionsAndReconnectsOnResume() {
        // The key and the allow list are set before start(), when AdTracking sets Tenjin up.
        Tenjin.setApiKey("tenjin-key");
        Tenjin.addEventWhiteList("level_up");
        start();
        EventManager.sendEvent("level_up", new Bundle());
        EventManager.sendEvent("menu_open", new Bundle());
        // 990000 micros is sent as 0.99, as the expected "transaction gems USD 1 0.99" shows.
        EventManager.transaction("gems", "USD", 1, 990000, "{}", "signature");
        // Resuming the Activity gives the second "connect unspecified".
        SDKManager.onActivityResume(activity);
        assertEquals(Arrays.asList("connect unspecified", "event level_up", "transaction gems USD 1 0.99",
                "connect unspecified"), TenjinSDK.getInstance(activity, "tenjin-key").getSent());
    }
}
