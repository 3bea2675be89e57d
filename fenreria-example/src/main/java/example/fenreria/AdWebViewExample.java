package example.fenreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import adserver.AdPages;
import adserver.AdServer;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.CloseableAdView;
import com.fenreria.sdk.OfflineHtmlLoader;
import com.fenreria.sdk.OfflineManager;
import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.InitParams;
import com.fenreria.sdk.core.activity.ResultActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's part with the ad SDK's web ad view, run in a Robolectric-hosted app: it inits the SDK
 * against the ad server stand-in, prefetches the stand-in's ad page into the offline cache, opens
 * a CloseableAdView on it in a ResultActivity (pages come from the cache) and then takes one
 * command a line from standard input:
 * <pre>
 *   call METHOD {PARAMS}   the page calls window.xblocal.jsbridge('{"method":..,"params":..,"callback":"answer"}')
 *   link URL               the page navigates to URL (market:, intent:, https:)
 *   foreground | background | appear | disappear   the view's lifecycle, which reaches vnnative.*
 * </pre>
 * Robolectric's WebView runs no JavaScript, so the bridge object is called the way the page's
 * script would call it. What the view sends to the page is printed as "JS> ...", activities it
 * starts as "started: ...", toasts as "toast: ...". Start it with main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdWebViewExample {

    public static void main(String[] args) {
        AdSdkExample.run(AdWebViewExample.class);
    }

    private ResultActivity activity;
    private CloseableAdView view;

    @Test
    public void app() throws Exception {
        try (AdServer server = AdServer.start("example-app", "example-secret")) {
            System.setProperty(AppUtils.HOST_PROPERTY, server.baseUrl());
            Application app = RuntimeEnvironment.getApplication();
            AdSdk.init(app, new InitParams.Builder().withAppId("example-app").withSecret("example-secret").build(),
                    () -> System.out.println("ReadyCallback.onReady"));
            AdSdkExample.waitFor(AdSdk::isReady);

            String page = server.baseUrl() + AdPages.PAGE;
            String[] prefetched = {null};
            OfflineManager.getInstance(app).prefetchHtml(page, new OfflineHtmlLoader.LoadListener() {
                public void onSuccess(String url, String offlinePath) { prefetched[0] = "onSuccess " + url; }
                public void onFailure(String url) { prefetched[0] = "onFailure " + url; }
            });
            AdSdkExample.waitFor(() -> prefetched[0] != null);
            System.out.println("prefetchHtml: LoadListener." + prefetched[0]);
            System.out.println("the ad server served: " + server.pages.requests);

            activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
            // Robolectric's WebView runs no script: what the view sends to the page is printed, and the
            // page stays (a real WebView runs a javascript: URL in the page it shows).
            view = new CloseableAdView(activity) {
                @Override
                public void loadUrl(String url) {
                    System.out.println(url.startsWith("javascript:") ? "JS> " + url : "loadUrl " + url);
                    if (!url.startsWith("javascript:")) {
                        super.loadUrl(url);
                    }
                }

                @Override
                public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                    System.out.println("JS> " + script);
                }
            };
            view.setCallback(new Callback());
            view.deferStart();
            view.attach(activity, new View(activity), new ProgressBar(activity));
            view.startLoad(page);
            ShadowWebView web = shadowOf(view);
            WebViewClient client = web.getWebViewClient();
            client.onPageStarted(view, page, null);
            for (String file : new String[]{page, server.baseUrl() + "/page/css/ad.css", server.baseUrl() + "/page/img/bg.png"}) {
                WebResourceResponse r = client.shouldInterceptRequest(view, file);
                System.out.println("shouldInterceptRequest " + file + " -> " + (r == null ? "network"
                        : "from the cache: " + r.getMimeType() + ", " + AppUtils.toByteArray(r.getData()).length + " bytes"));
            }
            client.onPageFinished(view, page);
            System.out.println("the ad server served: " + server.pages.requests);

            Object bridge = web.getJavascriptInterface("xblocal");
            Method jsbridge = bridge.getClass().getMethod("jsbridge", String.class);
            jsbridge.setAccessible(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                String[] parts = line.split(" ", 3);
                switch (parts[0]) {
                    case "call":
                        String params = parts.length > 2 ? parts[2] : "{}";
                        jsbridge.invoke(bridge, "{\"method\":\"" + parts[1] + "\",\"params\":" + params + ",\"callback\":\"answer\"}");
                        break;
                    case "link":
                        System.out.println("shouldOverrideUrlLoading -> " + client.shouldOverrideUrlLoading(view, parts[1]));
                        break;
                    case "foreground": view.onForeground(); break;
                    case "background": view.onBackground(); break;
                    case "appear": view.onAppear(); break;
                    case "disappear": view.onDisappear(); break;
                    default: System.out.println("unknown command");
                }
                shadowOf(Looper.getMainLooper()).idle();
                report();
            }
            view.destroy();
        }
    }

    /** Prints the activities the view started and its toasts. */
    private void report() {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + (started.getExtras() != null ? " extras " + new ArrayList<>(started.getExtras().keySet()) : ""));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static class Callback extends CloseableAdView.DefaultCallback {
        public void onPageStart() { System.out.println("WebViewListener.onPageStart"); }
        public void onPageDone() { System.out.println("WebViewListener.onPageDone"); }
        public void onVisibilityChanged(boolean visible) { System.out.println("WebViewListener.onVisibilityChanged " + visible); }
        public void onForegroundChanged(boolean isLoadingUrl) { System.out.println("WebViewListener.onForegroundChanged " + isLoadingUrl); }
        public void onSuppressedChanged(boolean suppressed) { System.out.println("WebViewListener.onSuppressedChanged " + suppressed); }
        public void onTitleChanged(String title) { System.out.println("WebViewListener.onTitleChanged " + title); }
        public void onReceivedError(boolean main, int code, String description, String url) {
            System.out.println("WebViewListener.onReceivedError " + code + " " + url);
        }
        public boolean shouldOverrideUrl(android.webkit.WebView v, String url) { return false; }
    }
}
