/*
 * Tests of event delivery, the ad-tracking report and the real-name flow that setUserId starts in
 * the mainland, run against a local SDK server that SdkServer.start brings up for each test. Each
 * test starts with a Tracker in AdTracking's static adapter field, so the SDK's reports are read
 * from tracker.calls. The server value is kept and written back into SdkServer.PROPERTY after each
 * test, because some tests point the SDK elsewhere. Real-name tests find the form by its title,
 * fill its two fields and press submit, then wait for the server's answer to change the tip or the
 * dialogs.
 */
package com.velvabex.sdkmanager;

import static com.velvabex.sdkmanager.GameHost.js;
import static com.velvabex.sdkmanager.GameHost.press;
import static com.velvabex.sdkmanager.GameHost.screen;
import static com.velvabex.sdkmanager.GameHost.shown;
import static com.velvabex.sdkmanager.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.adtracking.AdTrackingAdapter;
import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import sdkserver.SdkServer;

/** Events, the ad-tracking report and the mainland real-name check, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * ID numbers that the tests below submit, one for the adult case and one for the minor case.
     */
    static final String ADULT_ID = "110101199003070011";
    static final String MINOR_ID = "110101201506010029";

    /** Records what reaches it, as an attribution SDK found by AdTracking would. */
    static class Tracker extends AdTrackingAdapter {
        /**
         * Reports in the order the SDK made them, so a test checks both which reports ran and in
         * what order.
         */
        final List<String> calls = new ArrayList<>();

        @Override public String readChannel(Application application) { return ""; }
        @Override public void reportInit() { calls.add("init"); }
        @Override public void reportRegister(String method, boolean ok) { calls.add("register " + method); }
        @Override public void reportPurchase(String method, boolean ok) { calls.add("purchase " + method); }
        @Override public void reportKeyAction(String keyAction) { calls.add("key " + keyAction); }
    }

    private final Tracker tracker = new Tracker();
    /**
     * The value SdkServer.start returned. dropTracker writes it back into the property, so a test
     * that redirected the SDK does not affect the next one.
     */
    private String server;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        GameHost.setStatic(AdTracking.class, "adapter", tracker);
    }

    @After
    public void dropTracker() throws Exception {
        GameHost.setStatic(AdTracking.class, "adapter", null);
        System.setProperty(SdkServer.PROPERTY, server);
    }

    /**
     * A random id on each call, so the server has no record of the user from an earlier test.
     */
    private static String newUser() {
        return "u-" + UUID.randomUUID();
    }

    /**
     * Waits for the form's title, then takes the newest showing dialog, which is the form because
     * shown() keeps first-shown order.
     */
    private static Dialog realNameForm() throws Exception {
        waitFor(() -> screen().contains("实名认证"));
        return shown().get(shown().size() - 1);
    }

    /**
     * Writes both fields directly and presses submit. press idles, but answers that need the
     * server arrive later and must be waited for.
     */
    private static void submit(Dialog form, String name, String id) {
        ((EditText) form.findViewById(R.id.real_name)).setText(name);
        ((EditText) form.findViewById(R.id.id_card)).setText(id);
        press("提交");
    }

    /**
     * Returns an empty string when the tip view is hidden, so callers can tell no tip from a shown
     * one.
     */
    private static String tip(Dialog form) {
        TextView tip = form.findViewById(R.id.tip);
        return tip.isShown() ? tip.getText().toString() : "";
    }

    @Test
    public void eventsReachAdaptersAndTheLogServerOnceThereIsAnOpenId() throws Exception {
        List<String> got = new ArrayList<>();
        EventManager.addEventAdapter(new BaseEventAdapter() {
            @Override public void sendEvent(String name, Bundle params) { got.add(name + " " + params.getString("lv")); }
            @Override public void setDefaultEventParameters(Bundle params) { got.add("defaults " + params.getString("ver")); }
            @Override public void setUserId(String id) { got.add("user " + id); }
            @Override public void setUserproperty(String name, String value) { got.add(name + "=" + value); }
        });
        GameHost.start();
        // Each call reaches the adapter in the same order, with the JSON turned into a Bundle; for
        // example, {"lv":3} gives lv read back as the string 3.
        JavaScriptProxy.sendEvent("level_up", "{\"lv\":3}");
        JavaScriptProxy.setDefaultEventParameters("{\"ver\":\"1\"}");
        JavaScriptProxy.setUserproperty("vip", "2");
        JavaScriptProxy.setUserId("player-1");
        assertEquals(Arrays.asList("level_up 3", "defaults 1", "vip=2", "user player-1"), got);
        JavaScriptProxy.reportKeyAction("boss");
        // With no argument the key action is empty, so the tracker records key followed by a
        // space.
        JavaScriptProxy.reportKeyAction();
        assertEquals(Arrays.asList("key boss", "key "), tracker.calls);

        // The splash event is sent before login creates an open id, and the banner event after it.
        // The server receives the banner event first and then the splash event carrying that open
        // id, so an event sent without an open id is held until login sets one.
        int before = SdkServer.events().size();
        EventManager.sentVelvabexEvent("SplashAdEvent", 0, "{\"event\":\"OnShow\"}");
        JavaScriptProxy.login("s", "", "c");
        String openId = SDKManager.getMMKV().getString("OPEN_ID", "");
        EventManager.sentVelvabexEvent("BannerAdEvent", 0, "{\"event\":\"OnClick\"}");
        waitFor(() -> SdkServer.events().size() == before + 2);
        List<JsonObject> kept = SdkServer.events().subList(before, before + 2);
        assertEquals("BannerAdEvent", kept.get(0).get("eventId").getAsString());
        assertEquals("SplashAdEvent", kept.get(1).get("eventId").getAsString());
        assertEquals(openId, kept.get(1).get("uuid").getAsString());
        // DefaultAppId is used because this test sets no app id.
        assertEquals("DefaultAppId", kept.get(1).get("appid").getAsString());
    }

    @Test
    public void adTrackingReportIsKeptAndAnsweredWithItsId() throws Exception {
        GameHost.start();
        SDKManager.getMMKV().putString("USER_ID", "player-9");
        List<Integer> answers = new ArrayList<>();
        // Event type 2 and the key action go to the server. The callback gets back an id equal to
        // the number of reports the server now holds, so the newest report is the one just sent.
        AdTracking.reportToServer(2, "level_5", answers::add);
        waitFor(() -> !answers.isEmpty());
        List<Map<String, String>> reports = SdkServer.reports();
        assertEquals(reports.size(), (int) answers.get(0));
        Map<String, String> report = reports.get(reports.size() - 1);
        // uid is the USER_ID that was stored in MMKV just before the report.
        assertEquals("player-9", report.get("uid"));
        assertEquals("2", report.get("event_type"));
        assertEquals("level_5", report.get("key_action"));
        assertEquals("DefaultAppId", report.get("appid"));
    }

    @Test
    public void formRefusesBadInputAndTheServerVerifiesAndKeepsAnAdult() throws Exception {
        GameHost.start();
        String user = newUser();
        // setUserId starts the real-name check, and for a user the server does not know, the form
        // appears.
        JavaScriptProxy.setUserId(user);
        Dialog form = realNameForm();
        // An empty name and a 17-digit ID are refused on the spot, without the server. A
        // full-length ID that the server rejects shows its tip only after the answer arrives,
        // hence waitFor.
        submit(form, "", ADULT_ID);
        assertEquals("提示：请输入真实姓名", tip(form));
        submit(form, "王五", "11010119900307001");
        assertEquals("提示：身份证格式错误", tip(form));
        submit(form, "王五", "110101199003070012");
        waitFor(() -> tip(form).equals("提示：身份证号码无效"));

        // A valid adult closes the form and shows the success dialog. After ten seconds of looper
        // time, the tracker has recorded only init.
        submit(form, "王五", ADULT_ID);
        waitFor(() -> screen().contains("认证成功！"));
        assertFalse(form.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("init"), tracker.calls);

        // Another user can't take the same ID number under another name.
        JavaScriptProxy.setUserId(newUser());
        Dialog other = realNameForm();
        submit(other, "赵六", ADULT_ID);
        waitFor(() -> tip(other).equals("提示：姓名与身份证号码不匹配"));
        // Dismissed by hand, so this dialog does not stay on screen into the next start.
        other.dismiss();

        // The server kept the verified user: the next launch goes straight to tracking.
        tracker.calls.clear();
        GameHost.start();
        JavaScriptProxy.setUserId(user);
        // Up to 100 rounds, each advancing the looper by a second while the server's answer comes
        // in on another thread. The tracker's init shows that start-up went on without the form.
        for (int i = 0; i < 100 && tracker.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Arrays.asList("init"), tracker.calls);
        assertFalse(screen().contains("实名认证"));
    }

    @Test
    public void minorAcceptsTheLimitsAndIsStoppedOutsidePlayTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Play time is 20:00-21:00 on the device's clock: take a zone where it is another hour now.
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // When the UTC hour is 20, the zone moves two hours ahead to make it 22; otherwise UTC is
        // used. Either way the local hour is not 20, and the zone is set back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour == 20 ? "GMT+02:00" : "GMT"));
        try {
            GameHost.start();
            JavaScriptProxy.setUserId(newUser());
            // After the minor is submitted, the server's answer leads to the limits dialog, with
            // the young_agreement text and a single accept button.
            submit(realNameForm(), "小明", MINOR_ID);
            waitFor(() -> screen().contains("防止沉迷限制提示"));
            assertEquals(Arrays.asList("防止沉迷限制提示", SDKManager.getGameActivity().getString(R.string.young_agreement),
                    "我同意防沉迷限制进入游戏"), screen());
            // Accepting outside play time leads to a dialog offering to exit or to verify again.
            // Verifying again brings the form back, and tracking never started.
            press("我同意防沉迷限制进入游戏");
            waitFor(() -> screen().contains("重新认证"));
            assertTrue(screen().containsAll(Arrays.asList("提示", "退出游戏", "重新认证")));
            press("重新认证");
            assertTrue(screen().contains("实名认证"));
            assertTrue(tracker.calls.isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serverFailuresOfferARetry() throws Exception {
        GameHost.start();
        // A port that was bound and then released, so connecting to it fails. The SDK takes its
        // server address from this property, so the request from setUserId fails and a retry
        // dialog appears.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SdkServer.PROPERTY, "http://127.0.0.1:" + closedPort);
        JavaScriptProxy.setUserId(newUser());
        waitFor(() -> screen().contains("连接用户认证服务器失败，请重试"));

        // A server answering without the fields the SDK reads.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            // The answer is an empty JSON object with status 200.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            System.setProperty(SdkServer.PROPERTY, "http://127.0.0.1:" + broken.getAddress().getPort());
            // The first dialog is kept so it can be told apart from the next one. After retrying
            // against the broken server, the old dialog is gone and a new failure dialog is up.
            Dialog refused = shown().get(0);
            press("重试");
            waitFor(() -> !refused.isShowing() && screen().contains("连接用户认证服务器失败，请重试"));
        } finally {
            broken.stop(0);
        }
        // With the real server back, one more retry reaches the form, and no script call was made
        // along the way.
        System.setProperty(SdkServer.PROPERTY, server);
        press("重试");
        realNameForm();
        assertTrue(js.isEmpty());
    }
}
