/*
 * Base for the Robolectric tests of the Google Play module: each test gets an Activity with the
 * SDK's static state reset by reflection, and every JavaScript line the SDK runs is appended to
 * js. freshProcess must run before any SDK call, because it installs the JavaScript runner and
 * gives the package a signature before the Activity is built. Tests then call start() and go
 * through the dialogs with press(). idle() runs the work posted to the main looper, and takeJs()
 * takes the JavaScript sent since its last call. The @After method turns the two servers back on,
 * because freshProcess does not reset them.
 */
package com.velvabex.googleservice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingStandIn;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.ump.ConsentServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.tencent.mmkv.MMKV;
import com.tenjin.android.TenjinSDK;
import com.velvabex.sdk.Tenjin.Tenjin;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Activity started with the Google Play module on the class path; the JavaScript the SDK
 * sends is collected in js. The SDK, its adapters and the stand-in services keep process-wide
 * state, so each test starts from a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Receives each JavaScript string in the order the SDK runs it; takeJs empties it.
     */
    protected final List<String> js = new ArrayList<>();
    protected Activity activity;

    static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Writes a static field, private or not, so the receiver passed is null.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /**
     * The field must hold a Map or a Collection; the object is cleared in place rather than
     * replaced.
     */
    static void clearStatic(Class<?> cls, String name) throws Exception {
        Object value = field(cls, name).get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }

    @Before
    public void freshProcess() throws Exception {
        setStatic(SDKManager.class, "application", null);
        setStatic(SDKManager.class, "mmkv", null);
        // The flags are set back to these values so each test starts from the same point;
        // ConsentTest shows start-up still works out that the host is outside the mainland.
        setStatic(SDKManager.class, "checkSignature", true);
        setStatic(SDKManager.class, "inChinaMainland", true);
        setStatic(SDKManager.class, "firstLaunch", false);
        setStatic(SDKManager.class, "askAge", false);
        setStatic(SDKManager.class, "callback", null);
        clearStatic(SDKManager.class, "activityListeners");
        setStatic(JavaScriptProxy.class, "pendingJSCodes", new ArrayList<String>());
        setStatic(AdManager.class, "age", -1);
        setStatic(AdTracking.class, "adapter", null);
        clearStatic(EventManager.class, "adapters");
        setStatic(GSSDK.class, "INIT_ACTIVITY", null);
        setStatic(GSSDK.class, "mAdTargetRewardVideoTimes", 0L);
        clearStatic(GSSDK.BillingHelper.class, "skuDetails");
        clearStatic(GSSDK.BillingHelper.class, "purchases");
        setStatic(GSSDK.BillingHelper.class, "connectionState", 1);
        BillingStandIn.reset();
        setStatic(GamesSignInClient.class, "signedIn", false);
        setStatic(FirebaseAnalytics.class, "instance", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        clearStatic(RemoteConfigServer.class, "published");
        clearStatic(TenjinSDK.class, "instances");
        setStatic(Tenjin.class, "apiKey", "");
        clearStatic(Tenjin.class, "eventWhiteList");
        // The runner is installed after pendingJSCodes is emptied, so no code queued in an earlier
        // test reaches this test's js.
        JavaScriptProxy.setJSCodeRunner(js::add);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package must have a signature before the Activity is built, since the SDK's start-up
        // reads it.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Tests that take a server offline would otherwise leave it offline for later tests in the
     * same JVM.
     */
    @After
    public void servicesBackOnline() {
        ConsentServer.setReachable(true);
        RemoteConfigServer.setReachable(true);
    }

    /** The game's start: SDKManager.onActivityCreated behind skipSignatureCheck, then getPlatform. */
    protected void start() {
        // The signature check is skipped before onActivityCreated, and idle() then runs the
        // start-up work posted to the main looper before the game's first getPlatform call.
        SDKManager.skipSignatureCheck();
        SDKManager.onActivityCreated(activity);
        idle();
        JavaScriptProxy.getPlatform();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MMKV store() {
        // initialize is called every time so store() also works before start() has set MMKV up, as
        // ConsentTest does when it stores an age first.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        return MMKV.defaultMMKV();
    }

    /** The dialog on screen, or null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed gives null, so tests can assert that a dialog has
        // closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses the button with this text in the dialog on screen, as a player would. */
    protected static void press(String text) {
        // A dialog must be on screen, because shownDialog() is dereferenced at once.
        View button = find(shownDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // idle() runs the work the click posts, so the test sees its effects right after press
        // returns.
        idle();
    }

    /**
     * Searches depth first, the view itself before its children in child order, and returns the
     * first Button whose text equals text exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The JavaScript sent since the last call. */
    protected List<String> takeJs() {
        // The copy is taken before js is cleared, so the returned list keeps the lines while js
        // starts empty.
        List<String> sent = new ArrayList<>(js);
        js.clear();
        return sent;
    }
}
