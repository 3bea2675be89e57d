/*
 * Drives a CloseableAdView through Robolectric shadows. Page lifecycle events reach the page
 * script only after onPageFinished. callJs renders its arguments as JavaScript literals. The file
 * chooser round-trips through the host activity's result with request code 101, or answers null at
 * once when the host is a plain Activity. market links go to the store app, and intent links with
 * no handler load their browser_fallback_url in the view.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest extends WebTestSupport {
    static final String PAGE = "https://ads.example.com/page/ad.html";

    @Test
    public void lifecycleReachesThePageOnceItHasLoaded() {
        open(PAGE);
        ShadowWebView web = shadowOf(view);
        assertEquals(PAGE, web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();

        // Between onPageStarted and onPageFinished the view counts as loading, so lifecycle calls
        // evaluate no script.
        client.onPageStarted(view, PAGE, null);
        view.onForeground();
        assertNull("a loading page hears nothing", web.getLastEvaluatedJavascript());

        client.onPageFinished(view, PAGE);
        view.onForeground();
        assertEquals("vnnative.onforeground()", web.getLastEvaluatedJavascript());
        view.onBackground();
        assertEquals("vnnative.onbackground()", web.getLastEvaluatedJavascript());
        view.onAppear();
        assertEquals("vnnative.onappear()", web.getLastEvaluatedJavascript());
        view.onDisappear();
        assertEquals("vnnative.ondisappear()", web.getLastEvaluatedJavascript());
        // Arguments become literals: the string "it's" is single-quoted with its apostrophe
        // escaped, 3 stays bare and the int array becomes [1,2], giving show('it\'s',3,[1,2]).
        view.callJs("show", "it's", 3, new int[]{1, 2});
        assertEquals("show('it\\'s',3,[1,2])", web.getLastEvaluatedJavascript());
    }

    /**
     * Calls the view's WebChromeClient directly with fixed parameters: open mode, accepting only
     * image/png, no capture. It returns whatever the client returns, which is true when it takes
     * charge of the callback.
     */
    static boolean chooseFile(CloseableAdView view, ValueCallback<Uri[]> callback) {
        return shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/png"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
    }

    @Test
    public void fileChooserResultComesBackThroughResultActivity() {
        open(PAGE);
        Uri[][] chosen = {null};
        assertTrue(chooseFile(view, value -> chosen[0] = value));

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/png", picker.intent.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());

        Uri file = Uri.parse("content://media/external/images/media/7");
        // Delivers the picker's result to the activity, and the view's callback then receives the
        // single chosen Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // A host that can't start the picker answers at once, so the page may ask again.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        CloseableAdView other = new CloseableAdView(plain);
        other.attach(plain, new View(plain), new ProgressBar(plain));
        boolean[] answered = {false};
        assertTrue(chooseFile(other, value -> answered[0] = value == null));
        assertTrue(answered[0]);
    }

    @Test
    public void marketLinksGoToTheStoreAndIntentLinksToTheirFallback() {
        open(PAGE);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Registers com.android.vending as a handler for market links, so the store intent has an
        // app to resolve to.
        installApp("com.android.vending", "market");

        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.game"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.example.game", store.getDataString());

        // No app takes the intent link: its fallback page loads in the view.
        String link = "intent://open/#Intent;scheme=examplegame;package=com.example.game;"
                + "S.browser_fallback_url=https%3A%2F%2Fads.example.com%2Ffallback.html;end";
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals("https://ads.example.com/fallback.html", shadowOf(view).getLastLoadedUrl());
        // Only the fallback page loads: no activity is started for the intent link.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
