/*
 * Checks CustomTabsLauncher against a fake browser bound through Robolectric. A browser package
 * with a Custom Tabs service is registered, and init warms it up once the main looper runs.
 * mayLaunch opens a session and prefetches the trimmed URL. launchUrl starts a tab intent aimed at
 * that browser and carrying the session. With no browser at all, launching shows a toast instead.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {
    static final String URL = "https://ads.example.com/landing";
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();

    /** The browser's Custom Tabs service, as far as the launcher uses it. */
    class BrowserService extends ICustomTabsService.Stub {
        public boolean warmup(long flags) { calls.add("warmup"); return true; }
        public boolean newSession(ICustomTabsCallback cb) { calls.add("newSession"); return true; }
        /**
         * Forwards to newSession, so a session counts once whichever of the two entry points the
         * client uses.
         */
        public boolean newSessionWithExtras(ICustomTabsCallback cb, Bundle extras) { return newSession(cb); }
        public boolean mayLaunchUrl(ICustomTabsCallback cb, Uri url, Bundle extras, List<Bundle> others) {
            calls.add("mayLaunchUrl " + url);
            return true;
        }
        public Bundle extraCommand(String name, Bundle args) { return null; }
        public boolean updateVisuals(ICustomTabsCallback cb, Bundle bundle) { return false; }
        public boolean requestPostMessageChannel(ICustomTabsCallback cb, Uri origin) { return false; }
        public boolean requestPostMessageChannelWithExtras(ICustomTabsCallback cb, Uri origin, Bundle extras) { return false; }
        public int postMessage(ICustomTabsCallback cb, String message, Bundle extras) { return 0; }
        public boolean validateRelationship(ICustomTabsCallback cb, int relation, Uri origin, Bundle extras) { return false; }
        public boolean receiveFile(ICustomTabsCallback cb, Uri uri, int purpose, Bundle extras) { return false; }
    }

    /** The app starts: no launcher yet. */
    @Before
    public void startApp() throws Exception {
        // The launcher is held in a static field, so the reflection nulls it to make each test
        // start without one.
        Field instance = CustomTabsLauncher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void launcherWarmsTheBrowserPrefetchesAndOpensTabsInItsSession() {
        // A browser needs an activity handling http links, a service filtering on the Custom Tabs
        // action, and a binding that returns the stub; all three are set up here.
        WebTestSupport.installApp("com.example.browser", "http");
        ComponentName service = new ComponentName("com.example.browser", "com.example.browser.TabsService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new BrowserService());

        CustomTabsLauncher.init(app);
        // Binding completes through the main looper, so warmup is only recorded after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("warmup"), calls);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL is padded with spaces, and mayLaunchUrl must receive it trimmed.
        CustomTabsLauncher.getInstance(activity).mayLaunch(activity, " " + URL + " ");
        assertEquals(Arrays.asList("warmup", "newSession", "mayLaunchUrl " + URL), calls);

        CustomTabsLauncher.getInstance(activity).launchUrl(activity, URL);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(URL), tab.getData());
        assertEquals("com.example.browser", tab.getPackage());
        // The session extra shows the tab opens inside the session made by mayLaunch.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void noBrowserGivesAToast() {
        // With activity checking on, starting an intent no app resolves fails, which is the path
        // that shows the toast.
        shadowOf(app).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTabsLauncher.getInstance(activity).launchUrl(activity, URL);
        assertEquals("Sorry, we couldn't find any browser app", ShadowToast.getTextOfLatestToast());
    }
}
