/*
 * Calls a page's JavaScript bridges the way the page would and checks each JSON answer. The
 * built-in xblocal bridge lists and runs its methods, opens links outside the view and reports
 * close. Unknown, throwing and over-level methods answer error codes, and these depend on the
 * level set for the page's host.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenreria.sdk.jsbridge.JsApi;
import com.fenreria.sdk.jsbridge.JsHandler;
import com.fenreria.sdk.jsbridge.JsRequestData;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends WebTestSupport {

    /** A page's own bridge handler: one method that fails, one that needs level 4. */
    public static class ProbeHandler extends JsHandler {
        @JsApi(name = "boom", permission = 0)
        public void boom(JsRequestData request) {
            throw new IllegalStateException("boom");
        }

        @JsApi(name = "secret", permission = 4)
        public void secret(JsRequestData request) {
        }
    }

    /**
     * Builds a bridge request whose callback name, answer, is what pageCalls looks for in the
     * reply URL. For example, request("close", "{}") gives
     * {"method":"close","params":{},"callback":"answer"}. params is inserted raw, so it must
     * already be JSON.
     */
    static String request(String method, String params) {
        return "{\"method\":\"" + method + "\",\"params\":" + params + ",\"callback\":\"answer\"}";
    }

    @Test
    public void pageCallsTheCloseableViewsBridge() throws Exception {
        open("https://ads.example.com/page/ad.html");
        boolean[] closed = {false};
        // Only onPageStart sets the flag, so the last assertion shows the close call reached that
        // hook.
        view.setCallback(new CloseableAdView.DefaultCallback() {
            public void onPageStart() { closed[0] = true; }
            public void onPageDone() { }
            public void onVisibilityChanged(boolean visible) { }
            public void onForegroundChanged(boolean isLoadingUrl) { }
            public void onSuppressedChanged(boolean suppressed) { }
            public void onTitleChanged(String title) { }
            public void onReceivedError(boolean main, int code, String description, String url) { }
            public boolean shouldOverrideUrl(android.webkit.WebView v, String url) { return false; }
        });

        JsonObject answer = pageCalls("xblocal", request("getSupportJsb", "{}"));
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        // jsbList is one comma-joined string; split and compared as sets, its order does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("getSupportJsb", "openChromeTab", "openDeeplink", "openMarket",
                        "openUrlOutSide", "close")),
                new HashSet<>(Arrays.asList(answer.getAsJsonObject("params").get("jsbList").getAsString().split(","))));

        // Registers a browsable https viewer, so the VIEW intent openUrlOutSide sends can resolve
        // to an activity.
        installApp("com.example.browser", "https");
        answer = pageCalls("xblocal", request("openUrlOutSide", "{\"url\":\"https://shop.example.com/item\"}"));
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example.com/item", started.getDataString());

        // No store app and a market fallback nothing opens: the page hears -1.
        answer = pageCalls("xblocal", request("openMarket", "{\"url\":\"market://details?id=com.example.game\"}"));
        assertEquals(-1, answer.get("ret").getAsInt());
        assertEquals("open error.", answer.get("msg").getAsString());

        answer = pageCalls("xblocal", request("close", "{}"));
        assertEquals(0, answer.get("ret").getAsInt());
        assertTrue(closed[0]);
    }

    @Test
    public void unknownThrowingAndTooHighMethodsAnswerTheirErrors() throws Exception {
        open("https://ads.example.com/page/ad.html");
        view.addJsBridge("probe", new ProbeHandler());

        // A page at level 0 may not even learn that a name is unknown (it needs 0xFF).
        assertEquals(20, pageCalls("xblocal", request("nosuch", "{}")).get("ret").getAsInt());
        // secret declares permission 4, above the page's level 0, so it answers 20 like the
        // unknown name.
        assertEquals(20, pageCalls("probe", request("secret", "{}")).get("ret").getAsInt());
        // boom passes the level check at 0, and the exception it throws comes back to the page as
        // 11 instead of escaping the call.
        JsonObject answer = pageCalls("probe", request("boom", "{}"));
        assertEquals(11, answer.get("ret").getAsInt());

        // A host the URI parser rejects (an underscore) is no domain: its level is ignored.
        LevelManager.getInstance().setLevel("https://ad_host.example.com/", 0xFF);
        assertEquals(0, LevelManager.getInstance().getLevel("https://ad_host.example.com/"));
        // Levels are kept per host URL. At 0xFF the same unknown name now gets 10 with its
        // message.
        LevelManager.getInstance().setLevel("https://ads.example.com/", 0xFF);
        answer = pageCalls("xblocal", request("nosuch", "{}"));
        assertEquals(10, answer.get("ret").getAsInt());
        assertEquals("method not found.", answer.get("msg").getAsString());
        // A request that isn't JSON has no callback to answer.
        assertEquals(null, pageCalls("xblocal", "not json"));
    }
}
