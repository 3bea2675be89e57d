/*
 * Base for the ad-adapter tests, which run the SDK as a game would. resetProcess clears the
 * process-wide statics and fills config with unit ids, and a test can change config before calling
 * launch(). launch() sets up the JavaScript runner and an event adapter that records events,
 * passes the config, starts the Activity, accepts a policy dialog if one is shown, calls
 * getPlatform, and then puts in an AdTracking adapter that records purchases. Other helpers move
 * the main looper's clock, switch the network, press dialog buttons and search the game's window
 * for text and views.
 */
package com.velvabex.ad.maxadadapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.R;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.AdModels;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.adtracking.AdTrackingAdapter;
import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A game run as the host and its JavaScript make it: the game's Activity, AdManager.setConfig with
 * its unit ids, start-up behind skipSignatureCheck, the user agreeing, then the game's first
 * getPlatform() call. Records the JS the SDK runs, the events and AdTracking's purchase reports.
 * SDK statics live on between tests in one JVM, so each run resets the process-wide ones first.
 */
public abstract class GameRun {
    protected final List<String> js = new ArrayList<>();
    /**
     * events and eventParams are appended together, so the same index gives an event's name and
     * its parameters.
     */
    protected final List<String> events = new ArrayList<>();
    protected final List<Bundle> eventParams = new ArrayList<>();
    /**
     * Each entry reads "purchaseMethod:isSuccess", as recorded by the adapter that recordPurchases
     * installs.
     */
    protected final List<String> purchases = new ArrayList<>();
    /**
     * Filled with unit ids in resetProcess; a test can change it before launch(), which hands it
     * to AdManager.
     */
    protected final AdModels.AdConfig config = new AdModels.AdConfig();
    protected Activity activity;

    @Before
    public void resetProcess() throws Exception {
        set(SDKManager.class, "application", null);
        set(SDKManager.class, "gameActivity", null);
        set(SDKManager.class, "firstLaunch", false);
        set(JavaScriptProxy.class, "pendingJSCodes", new ArrayList<String>());
        set(AdManager.class, "age", -1);
        ((Collection<?>) get(EventManager.class, "adapters")).clear();
        ((Collection<?>) get(EventManager.class, "pendingEvents")).clear();
        // These ids are set again before every test, so a change a test makes to config does not
        // carry into the next one.
        config.rewardVideoAdId = "reward-unit";
        config.interstitialAdId = "interstitial-unit";
        config.bannerAdId = "banner-unit";
        config.nativeAdId = "native-unit";
        config.offerWallAdId = "offerwall-key";
    }

    /** Launches the game; with agree the user accepts the policy dialog of a first launch. */
    protected void launch() {
        // The runner and the event adapter are installed before start-up, so JavaScript and events
        // sent during start-up are recorded too.
        JavaScriptProxy.setJSCodeRunner(js::add);
        EventManager.addEventAdapter(new BaseEventAdapter() {
            @Override
            public void sendEvent(String name, Bundle params) {
                events.add(name);
                eventParams.add(params);
            }

            @Override
            public void setDefaultEventParameters(Bundle params) {
            }

            @Override
            public void setUserId(String id) {
            }

            @Override
            public void setUserproperty(String name, String value) {
            }
        });
        AdManager.setConfig(config);
        SDKManager.skipSignatureCheck();
        // An Activity is built only if none exists yet, so launching again in the same test reuses
        // the same Activity.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        SDKManager.onActivityCreated(activity);
        idle();
        // Only a dialog that is showing and has the agree button counts as the policy dialog;
        // otherwise launch goes on without pressing anything.
        Dialog policy = ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing() && policy.findViewById(R.id.agree) != null) {
            policy.findViewById(R.id.agree).performClick();
            idle();
        }
        JavaScriptProxy.getPlatform();
        // The recording adapter is set after start-up, so it replaces whichever adapter start-up
        // installed and catches only the later purchase reports.
        recordPurchases();
    }

    private void recordPurchases() {
        try {
            set(AdTracking.class, "adapter", new AdTrackingAdapter() {
                @Override
                public String readChannel(Application application) {
                    return "";
                }

                @Override
                public void reportInit() {
                }

                @Override
                public void reportRegister(String registerMethod, boolean isSuccess) {
                }

                @Override
                public void reportPurchase(String purchaseMethod, boolean isSuccess) {
                    purchases.add(purchaseMethod + ":" + isSuccess);
                }

                @Override
                public void reportKeyAction(String keyAction) {
                }
            });
        } catch (Exception e) {
            // A reflection failure is rethrown as AssertionError so the test fails instead of
            // going on without the recorder.
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pass(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due, for
        // delays such as ad reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the button with that text on the dialog on top. */
    protected static void press(String text) {
        View button = find(dialog().getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text);
        button.performClick();
        idle();
    }

    protected void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // true puts in a connected Wi-Fi network; false removes the active network so the device
        // counts as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Returns the text of every TextView under root, depth first, one per line; Buttons are
     * TextViews, so their labels are included.
     */
    protected static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Same depth-first search as in GameTest: the first Button whose text equals text exactly, or
     * null.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of that class in the game's window. */
    protected <T extends View> T inWindow(Class<T> type) {
        return first(activity.getWindow().getDecorView(), type);
    }

    /**
     * Checks the view itself before its children, so a root of the wanted class is returned.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected Bundle event(String name) {
        // Takes the newest event with that name and fails with the full list of event names when
        // there is none.
        int i = events.lastIndexOf(name);
        if (i < 0) throw new AssertionError("no event " + name + " in " + events);
        return eventParams.get(i);
    }

    protected String lastJs() {
        // Requires at least one recorded line; an empty js throws.
        return js.get(js.size() - 1);
    }

    /**
     * Reads a static field, private or not, through reflection with a null receiver.
     */
    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
