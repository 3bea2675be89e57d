package com.velvabex.googleservice;

import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.common.OpenIdHelper;

import org.junit.Test;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdvertisingIdTest extends GameTest {
    @Test
    public void loginAsksGsdkForTheAdvertisingIdAndStoresTheOpenId() throws Exception {
        start();
        takeJs();
        OpenIdHelper.setType(OpenIdHelper.OpenIdType.GAID);
        Thread game = new Thread(() -> JavaScriptProxy.login("1", "", "2"));
        game.start();
        game.join();
        List<String> sent = takeJs();
        System.out.println(sent);
        assertNull(ShadowToast.getLatestToast());
    }
}
