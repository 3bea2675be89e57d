/*
 * Test helpers that reset the SDK's process-wide state, start the SDK on a Robolectric activity,
 * and then drive the UI the way a game would. start clears SDKManager and JavaScriptProxy statics
 * by reflection before anything else, so each test goes through a full start-up. After that, js
 * records every script string the SDK would run. screen and press both walk the view trees of the
 * dialogs that shown() reports as showing. Every step that posts UI work is followed by idle, so
 * the main looper runs that work before the test looks.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The game's side in tests: starts the SDK in an activity and reads and presses what is on screen. */
final class GameHost {
    /**
     * Script strings the SDK hands to its JS runner, in the order it hands them. The list is
     * shared by all tests in the process and cleared by start.
     */
    static final List<String> js = new ArrayList<>();

    private GameHost() {
    }

    /**
     * Writes a static field even if it is private, and a null value clears it. getDeclaredField
     * throws NoSuchFieldException if the class declares no field of that name.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A fresh process started behind the signature check, with the user agreement given. */
    static Activity start() throws Exception {
        js.clear();
        // These fields are cleared so that the start-up below runs again in this test, as it would
        // in a new process.
        for (String name : new String[]{"application", "gameActivity", "mmkv", "callback"}) {
            setStatic(SDKManager.class, name, null);
        }
        // Fixes the region as mainland and turns the age question off, so no age picker appears
        // during start-up.
        setStatic(SDKManager.class, "inChinaMainland", true);
        setStatic(SDKManager.class, "askAge", false);
        // A new list, so JS queued by an earlier test is not carried into this one.
        setStatic(JavaScriptProxy.class, "pendingJSCodes", new ArrayList<String>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MMKV.initialize(activity);
        // MMKV must be initialized first. The agreement is then stored before onActivityCreated,
        // so no agreement dialog blocks start-up.
        MMKV.defaultMMKV().putBoolean("USER_AGREEMENT", true);
        SDKManager.skipSignatureCheck();
        SDKManager.onActivityCreated(activity);
        // The runner is set before getPlatform, which, as StartupTest shows, flushes into js any
        // JS held until then.
        JavaScriptProxy.setJSCodeRunner(js::add);
        JavaScriptProxy.getPlatform();
        // idle lets the work posted by start-up run. Clearing js afterwards drops what start-up
        // itself produced, so tests see only the calls they trigger.
        idle();
        js.clear();
        return activity;
    }

    /** Makes the call on a thread of its own, as the game's script engine calls the SDK. */
    static void fromScript(Runnable call) throws InterruptedException {
        // An array lets the handler lambda record the failure, and join makes that write visible
        // before the check below.
        Throwable[] thrown = {null};
        Thread script = new Thread(call);
        script.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        script.start();
        script.join();
        // A failure on the script thread would otherwise be lost there. Rethrowing it fails the
        // test on the test's own thread.
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    static void idle() {
        // Runs everything queued so far on Robolectric's paused main looper. Nothing that is
        // posted runs until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 seconds of sleeping. Each round idles the looper
        // so that results posted to the main thread by background work can run.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a condition that becomes true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the action and checks that it ends the process with status 0 (the JVM is kept alive). */
    static void expectExit(Runnable action) {
        // checkExit throws instead of letting System.exit stop the JVM. checkPermission allows
        // everything else, so the action itself runs normally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // Reached only when the action returns without calling exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without this manager even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
    }

    static List<Dialog> shown() {
        // ShadowDialog lists every dialog it has seen, possibly more than once. The set drops
        // repeats while keeping first-shown order, and dialogs no longer showing are skipped.
        Set<Dialog> shown = new LinkedHashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return new ArrayList<>(shown);
    }

    /** The texts of every view in the dialogs on screen, buttons included. */
    static List<String> screen() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : shown()) {
            // Texts come in shown() order and then in depth-first order within each view tree,
            // which is the order tests compare against.
            collect(dialog.getWindow().getDecorView(), texts, null);
        }
        return texts;
    }

    static void press(String text) {
        List<View> buttons = new ArrayList<>();
        for (Dialog dialog : shown()) {
            collect(dialog.getWindow().getDecorView(), null, buttons);
        }
        // Clicks the first visible button whose text matches exactly, then idles so the click's
        // effects run. If no button matches, the failure message lists what is on screen.
        for (View button : buttons) {
            if (((Button) button).getText().toString().equals(text)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + screen());
    }

    /**
     * Walks the tree depth-first, and an invisible view hides its whole subtree. A null list means
     * that kind of item is not collected. Button extends TextView, so a button's label goes to
     * texts and the button itself to buttons. Empty texts are skipped.
     */
    private static void collect(View view, List<String> texts, List<View> buttons) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && texts != null && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof Button && buttons != null) {
            buttons.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }
}
