package com.velvabex.googleservice;

import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.common.OpenIdHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AdvertisingIdTest extends GameTest {
    /**
     * The served advertising-id client runs; this host has no Google Play services, so it finds
     * no id and OpenIdHelper stores a generated one, with no "not integrated" toast.
     */
    @Test
    public void loginAsksGssdkForTheAdvertisingIdAndGetsAnOpenId() throws Exception {
        start();
        takeJs();
        OpenIdHelper.setType(OpenIdHelper.OpenIdType.GAID);
        // The script engine calls login off the main thread, as the id client requires.
        Thread game = new Thread(() -> JavaScriptProxy.login("1", "", "2"));
        game.start();
        game.join();
        String openId = store().getString("OPEN_ID", "");
        assertEquals(32, openId.length());
        assertEquals("[AppProxy.PROXY.callCallback(\"1\",{\"code\":\"" + openId + "\"}), AppProxy.PROXY.callCallback(\"2\")]",
                takeJs().toString());
        assertNull(ShadowToast.getLatestToast());
        OpenIdHelper.setType(OpenIdHelper.OpenIdType.INVALID);
    }
}
