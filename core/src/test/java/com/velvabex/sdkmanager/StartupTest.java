/*
 * Each test begins with freshProcess. It resets SDKManager, JavaScriptProxy and AdManager statics,
 * points the JS runner at this class's js list, and installs a fixed certificate and version 2.0
 * in the app's package info. start skips the signature check, runs onActivityCreated on the
 * activity, idles the main looper and calls getPlatform, which releases any JS held until then
 * into js. The tests then read MMKV, the dialogs ShadowDialog reports and the script strings to
 * follow each start-up step and the lifecycle calls SDKManager passes on to listeners and
 * callbacks.
 */
package com.velvabex.sdkmanager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.common.ActivityLifeListener;
import com.velvabex.sdkmanager.policy.PolicyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up as a game's Activity drives it: the signature gate, init, the age and agreement gates,
 * the SDK init that follows, the JS queue and the lifecycle fan-out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * A per-test list, unlike GameHost.js, that freshProcess sets as the JS runner's target.
     */
    private final List<String> js = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    /** SDKManager and JavaScriptProxy keep process-wide state: each test starts a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        GameHost.setStatic(SDKManager.class, "application", null);
        GameHost.setStatic(SDKManager.class, "gameActivity", null);
        GameHost.setStatic(SDKManager.class, "mmkv", null);
        GameHost.setStatic(SDKManager.class, "callback", null);
        // The signature check stays on unless start skips it, so a test that calls
        // onActivityCreated by itself meets the check.
        GameHost.setStatic(SDKManager.class, "checkSignature", true);
        GameHost.setStatic(SDKManager.class, "inChinaMainland", true);
        GameHost.setStatic(SDKManager.class, "askAge", false);
        // firstLaunch and AdManager's age are reset so that values set by an earlier test's
        // start-up do not carry over.
        GameHost.setStatic(SDKManager.class, "firstLaunch", false);
        GameHost.setStatic(JavaScriptProxy.class, "pendingJSCodes", new ArrayList<String>());
        GameHost.setStatic(AdManager.class, "age", -1);
        JavaScriptProxy.setJSCodeRunner(js::add);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Four fixed bytes as the certificate. The first test shows the signature check does not
        // let this certificate through on its own.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // This versionName is what init records as APP_VERSION.
        info.versionName = "2.0";
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private void start() {
        // The skip comes before onActivityCreated; the first test shows that start-up stops
        // without it.
        SDKManager.skipSignatureCheck();
        SDKManager.onActivityCreated(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // getPlatform comes last, so JS produced during start-up is held until now and then
        // flushed in order into js.
        JavaScriptProxy.getPlatform();
    }

    private static MMKV store() {
        // MMKV must be initialized before defaultMMKV. Doing it here lets a test write values
        // before start.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        return MMKV.defaultMMKV();
    }

    /**
     * The latest dialog ShadowDialog has seen, which must still be showing.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void foreignCertificateStopsStartUpAndSkippingTheCheckLetsItRun() {
        // Without the skip, start-up stops before MMKV is set up and before any dialog appears.
        SDKManager.onActivityCreated(activity);
        assertNull(SDKManager.getMMKV());
        assertNull(ShadowDialog.getLatestDialog());

        start();
        assertNotNull(SDKManager.getMMKV());
    }

    @Test
    public void initRecordsFirstLaunchOnceAndTheAppIdAndClearsAssetsOnVersionChange() throws Exception {
        // A file under game-remote-assets, used to see whether start-up removes that folder when
        // the stored version changes.
        File assets = new File(activity.getFilesDir(), "game-remote-assets/a/b.bin");
        assets.getParentFile().mkdirs();
        assertTrue(assets.createNewFile());

        start();
        MMKV mmkv = SDKManager.getMMKV();
        long firstLaunch = mmkv.getLong("FirstLaunch", -1);
        assertTrue(firstLaunch > 0);
        assertEquals("DefaultAppId", mmkv.getString("APPID", ""));
        assertEquals("2.0", mmkv.getString("APP_VERSION", ""));
        // The whole game-remote-assets folder is gone, not only a, because the stored version was
        // missing and now reads 2.0.
        assertFalse(assets.getParentFile().getParentFile().exists());
        SDKManager.setVelvabexAppid("game-7");
        assertEquals("game-7", mmkv.getString("APPID", ""));

        // Same version on the next launch: the assets stay; FirstLaunch is not written again.
        assertTrue(assets.getParentFile().mkdirs() && assets.createNewFile());
        // freshProcess clears the static fields but not MMKV's files, so this start reads the
        // stored FirstLaunch, APPID and APP_VERSION 2.0.
        freshProcess();
        start();
        assertEquals(firstLaunch, SDKManager.getMMKV().getLong("FirstLaunch", -1));
        assertEquals("game-7", SDKManager.getMMKV().getString("APPID", ""));
        assertTrue(assets.exists());
    }

    @Test
    public void withNoChannelClassesTheRegionStaysMainland() {
        start();
        // With no channel classes, the region stays as freshProcess set it and no
        // DISTRIBUTION_CHANNEL is stored.
        assertTrue(SDKManager.isInChianMainland());
        assertFalse(SDKManager.getMMKV().contains("DISTRIBUTION_CHANNEL"));
    }

    @Test
    public void agePickerOutsideTheMainlandStoresTheMappedAgeAndGoesOn() throws Exception {
        // The agreement is already given and the region is outside the mainland, so the age picker
        // is the dialog shown.
        store().putBoolean("USER_AGREEMENT", true);
        GameHost.setStatic(SDKManager.class, "inChinaMainland", false);
        SDKManager.needAskAge(true);
        start();
        Dialog dialog = shownDialog();
        NumberPicker picker = dialog.findViewById(R.id.age_picker);
        // The first and sixth entries are the age_picker_1 and age_picker_6 strings.
        assertEquals(Arrays.asList(activity.getString(R.string.age_picker_1), activity.getString(R.string.age_picker_6)),
                Arrays.asList(picker.getDisplayedValues()[0], picker.getDisplayedValues()[5]));
        // Picker value 4 maps to age 14, which is stored both in MMKV and in AdManager's age. js
        // stays empty until submit, which then ends the splash step.
        picker.setValue(4);
        assertTrue(js.isEmpty());
        ((Button) dialog.findViewById(R.id.btn_submit)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(14, SDKManager.getMMKV().getInt("USER_AGE", -1));
        Field age = AdManager.class.getDeclaredField("age");
        age.setAccessible(true);
        assertEquals(14, age.get(null));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("AppProxy.afterSplashAd();console.log('Splash is end.');"), js);
    }

    @Test
    public void mainlandAgreementDialogLinksOpenTheUrlsAndAgreeingGoesOnOnce() {
        // Records when the afterUserAgreement callback runs relative to the rest of start-up.
        final List<String> order = new ArrayList<>();
        SDKManager.afterUserAgreement(() -> order.add("afterUserAgreement"));
        start();
        Dialog dialog = shownDialog();
        TextView content = dialog.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two links in the agreement text. Clicking each starts a VIEW intent, and the intents are
        // collected as a set because their order is not checked.
        assertEquals(2, links.length);
        links[0].onClick(content);
        links[1].onClick(content);
        Set<String> opened = new HashSet<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList("https://static.sdkhost.example/EXTRAFILE/yhxy.html",
                "https://static.sdkhost.example/EXTRAFILE/privacy.html")), opened);

        ((Button) dialog.findViewById(R.id.agree)).performClick();
        // Agreeing stores USER_AGREEMENT, closes the dialog and runs the callback once.
        assertTrue(SDKManager.getMMKV().getBoolean("USER_AGREEMENT", false));
        assertFalse(dialog.isShowing());
        // First launch: no splash step, straight to initGameCenter's fallback.
        assertEquals(Arrays.asList("afterUserAgreement"), order);
        assertEquals(Arrays.asList("AppProxy.afterSplashAd();console.log('Splash is end.');"), js);

        // Next launch: no dialog, and the splash step (no ad adapter) closes at once.
        Dialog first = ShadowDialog.getLatestDialog();
        js.clear();
        order.clear();
        // freshProcess declares Exception, and this test declares none, so the exception is
        // wrapped.
        try {
            freshProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        SDKManager.afterUserAgreement(() -> order.add("afterUserAgreement"));
        start();
        assertTrue(ShadowDialog.getLatestDialog() == first || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("afterUserAgreement"), order);
        assertEquals(Arrays.asList("AppProxy.afterSplashAd();console.log('Splash is end.');"), js);
    }

    @Test
    public void switchingToAnotherActivityIsNoTripToTheBackground() {
        start();
        controller.pause().resume(); // a game's activity resumes after its onCreate started the SDK
        final List<String> calls = new ArrayList<>();
        ActivityLifeListener.Callback hide = () -> calls.add("app hidden");
        ActivityLifeListener.Callback shown = () -> calls.add("app shown");
        SDKManager.registerAppHideCallback(hide);
        SDKManager.registerAppResumeCallback(shown);
        try {
            // This activity is paused and another is set up before this one stops, as in a switch
            // between activities. The stop does not count as going to the background.
            controller.pause();
            ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
            controller.stop();
            assertTrue(calls.isEmpty());
            // Only when the last activity stops does the hide callback run, exactly once.
            next.pause().stop();
            assertEquals(Arrays.asList("app hidden"), calls);
        } finally {
            SDKManager.unregisterAppHideCallback(hide);
            SDKManager.unregisterAppResumeCallback(shown);
        }
    }

    @Test
    public void aRecreatedActivityDoesNotRunStartUpAgain() {
        // Once the agreement is stored, the splash-end string is the only JS after start. A second
        // activity passed to onActivityCreated adds nothing.
        store().putBoolean("USER_AGREEMENT", true);
        start();
        assertEquals(Arrays.asList("AppProxy.afterSplashAd();console.log('Splash is end.');"), js);
        SDKManager.onActivityCreated(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, js.size());
    }

    @Test
    public void withoutTheExternalPolicyAdapterTheAgreementIsAskedInTheApp() {
        List<Boolean> answers = new ArrayList<>();
        // The answers list gets true once the agree button of the in-app dialog is pressed.
        PolicyManager.showPolicy(false, activity, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) shownDialog().findViewById(R.id.agree)).performClick();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void refusingTheAgreementExitsTheGame() {
        start();
        Dialog dialog = shownDialog();
        // Disagree finishes the activity and exits with status 0, and the agreement stays
        // unrecorded.
        GameHost.expectExit(() -> ((Button) dialog.findViewById(R.id.disagree)).performClick());
        assertTrue(activity.isFinishing());
        assertFalse(SDKManager.getMMKV().getBoolean("USER_AGREEMENT", false));
    }

    @Test
    public void jsBeforeTheFirstGetPlatformIsHeldAndFlushedInOrder() {
        // Before any getPlatform, JS is held in order. The first getPlatform flushes it, and c()
        // then ends up third.
        JavaScriptProxy.runJSCode("a()");
        JavaScriptProxy.runJSCode("b()");
        assertTrue(js.isEmpty());
        assertEquals("Android", JavaScriptProxy.getPlatform());
        assertEquals(Arrays.asList("a()", "b()"), js);
        JavaScriptProxy.runJSCode("c()");
        JavaScriptProxy.getPlatform();
        assertEquals(Arrays.asList("a()", "b()", "c()"), js);
    }

    @Test
    public void lifecycleReachesListenersAndAppCallbacksAndKeepsTheScreenOnWhileResumed() {
        start();
        final List<String> calls = new ArrayList<>();
        // consumer overrides every method and returns true from onBackPressed, while defaults
        // overrides none.
        SDKManager.ActivityListener consumer = new SDKManager.ActivityListener() {
            @Override
            public boolean onBackPressed(Activity a) {
                calls.add("back");
                return true;
            }

            @Override
            public void onPause(Activity a) {
                calls.add("pause");
            }

            @Override
            public void onResume(Activity a) {
                calls.add("resume");
            }

            @Override
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
        };
        SDKManager.ActivityListener defaults = new SDKManager.ActivityListener() {
        };
        SDKManager.registActivityListener(defaults);
        // With only defaults registered, onBackPressed returns false, so the back press is not
        // consumed.
        assertFalse(SDKManager.onBackPressed(activity));
        SDKManager.registActivityListener(consumer);
        ActivityLifeListener.Callback hide = () -> calls.add("app hidden");
        ActivityLifeListener.Callback shown = () -> calls.add("app shown");
        SDKManager.registerAppHideCallback(hide);
        SDKManager.registerAppResumeCallback(shown);
        try {
            // The controller's pause and stop fire the app-hidden callback.
            // SDKManager.onActivityPause then reaches the listeners and leaves FLAG_KEEP_SCREEN_ON
            // cleared.
            controller.pause().stop();
            SDKManager.onActivityPause(activity);
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // restart and resume fire app-shown before onActivityResume reaches the listeners and
            // sets the flag again.
            controller.restart().resume();
            SDKManager.onActivityResume(activity);
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            SDKManager.onActivityResult(activity, 7, Activity.RESULT_OK, null);
            assertTrue(SDKManager.onBackPressed(activity));
            // The expected order is hide, pause, shown, resume, the result with RESULT_OK as -1,
            // then back.
            assertEquals(Arrays.asList("app hidden", "pause", "app shown", "resume", "result 7 -1", "back"), calls);
        } finally {
            // Unregistered in finally, because SDKManager's process-wide lists would otherwise
            // reach later tests.
            SDKManager.unregistActivityListener(consumer);
            SDKManager.unregistActivityListener(defaults);
            SDKManager.unregisterAppHideCallback(hide);
            SDKManager.unregisterAppResumeCallback(shown);
        }
    }
}
