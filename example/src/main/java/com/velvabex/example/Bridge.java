/*
 * Drives a Robolectric-hosted game Activity from standard input, one command a line. main starts
 * the SDK server and runs this class through JUnit so that run executes inside Robolectric's
 * sandbox. run installs a signing certificate, then loops: it splits each line into tokens,
 * dispatches them in execute, and lets the main looper and background threads catch up in settle.
 * The controller field is the only state shared between commands. It is set by "launch", so
 * lifecycle commands, "return" and calls that take a Context need a prior launch.
 */
package com.velvabex.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's script engine bridge, hosted by Robolectric. Each line of standard input is one of:
 * <pre>
 *   launch                          create the game Activity (start-up runs from its onCreate)
 *   call CLASS METHOD [ARG ...]     call a public static; ARG is "text", a number, true, false
 *                                   or an enum constant's name;
 *                                   a parameter of type Activity or Context gets the game Activity
 *   screen                          print what the open dialogs show
 *   press TEXT                      click the button with that text
 *   type FIELD TEXT                 type into the input whose hint or id name is FIELD
 *   pause | resume | back           the game Activity's lifecycle
 *   return CODE                     the screen the game opened for a result closes with CODE
 *   wait MILLIS                     let that much time pass
 * </pre>
 * Between lines the main looper runs and background work is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class Bridge {
    /**
     * Null until "launch". Before that, pause, resume, back, return and any call with a Context
     * parameter dereference null, and run's catch prints the resulting NullPointerException as an
     * error line.
     */
    private ActivityController<GameActivity> controller;

    /**
     * The server is started before JUnit runs, and its start result is printed. The exit status is
     * 0 only when the run test passed.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("SDK server stand-in at " + SdkServer.start());
        Result result = new JUnitCore().run(Bridge.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("bridge failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Installed before the first command is read, so the Activity created by "launch" already
        // sees the certificate in its package info.
        installCertificate();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with "#" are neither echoed nor followed by settle.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(tokens(line));
            } catch (Exception e) {
                // A failing reflective call arrives wrapped in InvocationTargetException, so its
                // cause is the game's own exception. An exception without a cause, such as a
                // missing-argument IndexOutOfBoundsException, is printed as is. Either way the
                // loop goes on to the next line.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            // Runs after every executed command, failed ones included.
            settle();
        }
    }

    /** As on a device, the installed package carries a signing certificate: this one is the example's own. */
    private static void installCertificate() throws Exception {
        // Edits the package info Robolectric holds for the app's own package in place, instead of
        // registering a new package.
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The certificate bytes are the SHA-256 digest of a fixed text, so they are 32 bytes and
        // identical on every run.
        byte[] cert = MessageDigest.getInstance("SHA-256")
                .digest("example game signing certificate".getBytes(StandardCharsets.UTF_8));
        info.signatures = new Signature[]{new Signature(cert)};
        info.versionName = "1.0";
    }

    private void execute(List<String> t) throws Exception {
        // t always has at least one token: trimmed lines are non-empty and don't start with a
        // space, so tokens emits a first token.
        switch (t.get(0)) {
            case "launch":
                // setup() takes the Activity through create, start, postCreate, resume and
                // visible, so both onCreate and onResume run.
                controller = Robolectric.buildActivity(GameActivity.class).setup();
                break;
            case "call":
                // With fewer than three tokens, t.get throws IndexOutOfBoundsException, which run
                // prints. The arguments are the tokens after the method name.
                call(t.get(1), t.get(2), t.subList(3, t.size()));
                break;
            case "screen":
                // The filter skips any listed dialog that is no longer on screen.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        System.out.println("[dialog]");
                        print(dialog.getWindow().getDecorView(), "  ");
                    }
                }
                break;
            case "press":
                // Matches the button whose text equals the token exactly, searching the newest
                // dialog first.
                View button = find(t.get(1), false);
                if (button == null) {
                    System.out.println("no button: " + t.get(1));
                } else {
                    button.performClick();
                }
                break;
            case "type":
                View field = find(t.get(1), true);
                // A picker takes the text as an int. Non-numeric text throws
                // NumberFormatException, which run prints as an error.
                if (field instanceof NumberPicker) {
                    ((NumberPicker) field).setValue(Integer.parseInt(t.get(2)));
                } else if (field instanceof EditText) {
                    ((EditText) field).setText(t.get(2));
                } else {
                    System.out.println("no input: " + t.get(1));
                }
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "back":
                controller.get().onBackPressed();
                break;
            case "return":
                // Takes the oldest not yet consumed for-result Intent, so each "return" answers
                // the next opened screen. The result reaches onActivityResult with null data.
                ShadowActivity.IntentForResult opened = shadowOf(controller.get()).getNextStartedActivityForResult();
                if (opened == null) {
                    System.out.println("no screen was opened for a result");
                } else {
                    shadowOf(controller.get()).receiveResult(opened.intent, Integer.parseInt(t.get(1)), null);
                }
                break;
            case "wait":
                // Advances the main looper's clock by MILLIS and runs every task that falls due in
                // that span.
                shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(t.get(1)), TimeUnit.MILLISECONDS);
                break;
            default:
                System.out.println("unknown command: " + t.get(0));
        }
    }

    /**
     * Picks a public method by name whose count of non-Context parameters equals the argument
     * count. Among overloads with the same count, the first one getMethods yields wins, and that
     * order is unspecified. Example: for bar(Context, String, int) and the arguments "x" and 3,
     * textArgs is 2 and values become [activity, "x", 3].
     */
    private void call(String className, String methodName, List<String> args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            int textArgs = 0;
            for (Class<?> type : types) {
                if (!Context.class.isAssignableFrom(type)) {
                    textArgs++;
                }
            }
            if (textArgs != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                // Context parameters take the game Activity and consume no text argument. next
                // walks the text arguments in order.
                values[i] = Context.class.isAssignableFrom(types[i]) ? controller.get() : convert(args.get(next++), types[i]);
            }
            // The null receiver is what lets a static method run.
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                // A void method prints nothing. A null result prints "=> null".
                System.out.println("=> " + result);
            }
            return;
        }
        // Reached when no public method of that name has a matching count. An unknown class
        // instead throws ClassNotFoundException, which run prints.
        System.out.println("no method " + className + "." + methodName + " with " + args.size() + " arguments");
    }

    /**
     * Parses only the primitive types listed and enums. Any other parameter type, boxed numbers
     * included, receives the raw string. parseBoolean yields true only for "true" in any case, and
     * an unknown enum name throws IllegalArgumentException.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), value);
        return value;
    }

    /** Splits a line on spaces; "quoted text" is one token (\" inside stands for a quote). */
    private static List<String> tokens(String line) {
        // any records that a quote occurred, so "" yields an empty token. Example: `type name "Ann
        // \"A\" Lee"` gives [type, name, Ann "A" Lee].
        List<String> out = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A backslash escapes only inside quotes and only if another character follows.
            // Outside quotes it is kept as text.
            if (c == '\\' && quoted && i + 1 < line.length()) {
                token.append(line.charAt(++i));
            } else if (c == '"') {
                // Quotes can open mid-token, so a"b c"d is the single token ab cd. An unclosed
                // quote runs to the end of the line.
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                // Consecutive unquoted spaces add no empty tokens.
                if (any || token.length() > 0) {
                    out.add(token.toString());
                }
                token.setLength(0);
                any = false;
            } else {
                token.append(c);
            }
        }
        if (any || token.length() > 0) {
            out.add(token.toString());
        }
        return out;
    }

    /**
     * Prints a flat list: children keep the parent's indent. A view that is invisible or gone is
     * skipped together with its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            String[] shown = picker.getDisplayedValues();
            System.out.println(indent + "[picker " + idName(view) + "] " + picker.getValue()
                    + (shown != null ? " of " + String.join(" | ", shown) : ""));
            // A picker prints as one line with its value and, if set, its displayed values. Its
            // inner views are not walked.
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // Falls back to the id entry name when the input has no hint.
            System.out.println(indent + "[input " + (edit.getHint() != null ? edit.getHint() : idName(view)) + "] " + edit.getText());
        } else if (view instanceof Button) {
            // Tested before TextView because Button extends TextView. Text views with empty text
            // print nothing.
            System.out.println(indent + "[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static View find(String label, boolean input) {
        // Walks a copy from last to first, so when a label repeats, the most recently shown dialog
        // that is still open wins.
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View found = find(dialogs.get(i).getWindow().getDecorView(), label, input);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String label, boolean input) {
        // An input matches by id entry name or by hint, and a button by exact text. A view of
        // another kind is never returned.
        if (input && (view instanceof EditText || view instanceof NumberPicker)) {
            CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
            if (label.equals(idName(view)) || (hint != null && label.contentEquals(hint))) {
                return view;
            }
        } else if (!input && view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        // Pickers are not descended into, so their inner text field never matches on its own.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, input);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // No id, or a lookup failure such as Resources.NotFoundException, yields an empty
            // string instead of an exception.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Runs the main looper until background work (HTTP, timers) has had time to come back. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idle plus a 50 ms sleep give background threads about half a second of
        // real time to post back. The final idle runs whatever the last sleep let them post.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
