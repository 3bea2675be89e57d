/*
 * A WebView for ad pages that installs its own page client, chrome client and download handler
 * when attach() ties it to an Activity, an optional container view and a progress bar. The public
 * setWebViewClient and setWebChromeClient only store the caller's clients; the internal chrome
 * client drives the progress bar, blanks a blocked page and then forwards progress and title
 * events to the stored client until destroy. startLoad and loadUrl record the URL on the internal
 * client before loading, so attach must come first. Lifecycle events go to the page through callJs
 * unless suppressed, JS bridges added by addJsBridge are dispatched on the UI thread, and destroy
 * clears every reference before the platform teardown.
 */
package com.fenreria.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenreria.sdk.core.activity.ActivityLifecycle;
import com.fenreria.sdk.core.activity.ResultActivity;
import com.fenreria.sdk.jsbridge.JsBridge;
import com.fenreria.sdk.jsbridge.JsHandler;
import com.fenreria.sdk.jsbridge.JsRequestParser;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ActivityLifecycle so a ResultActivity can deliver the file picker's result straight
 * to this view through onActivityResult.
 */
public class AdWebView extends WebView implements AppWebViewClient.AppWebViewListener, ActivityLifecycle {

    private static final String TAG = AdWebView.class.getSimpleName();

    /**
     * Weak, so the view never keeps its Activity alive; every reader calls get() and handles null.
     */
    WeakReference<Activity> activityRef;
    View view;
    ProgressBar progressBar;

    protected WebViewListener listener;

    /**
     * The URL handed to startLoad; invalidate compares it with the displayed page to tell the
     * listener whether the original load is showing.
     */
    String loadingUrl;
    /**
     * Page URLs compared with the current one through UrlUtils.isSameUrl in invalidate and
     * onReceivedTitle.
     */
    String targetUrl;
    String blockedUrl;

    /**
     * Set after the target page first renders in invalidate; while it stays true, later redraws
     * skip clearing suppressed and the listener call.
     */
    boolean pageHandled = false;
    /**
     * Checked by callbacks that can still arrive after destroy(), so they do nothing then.
     */
    boolean destroyed = false;
    /**
     * While true, the onAppear, onDisappear, onForeground and onBackground calls into the page are
     * skipped.
     */
    boolean suppressed = false;
    boolean loadingUrlFinished = false;
    /**
     * Set by deferStart; it only matters if set before attach, the one place that calls
     * enableCache.
     */
    private boolean startDeferred = false;

    /**
     * The caller's clients, stored by the overridden setters and never installed on the platform
     * view.
     */
    WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private AppWebViewClient client;

    private long loadTime;

    /**
     * One parser shared by every bridge that addJsBridge creates.
     */
    private final JsRequestParser bridgeHelper = new JsRequestParser();

    /**
     * Bridge name to interface object, so destroy can remove each registered name.
     */
    private final Map<String, JsInterface> jsBridges = new HashMap<>();

    /**
     * The chrome client actually installed; it does its own work first and then forwards to the
     * caller's client.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown below it, e.g. 40 keeps the bar visible.
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }

            if (destroyed || webChromeClient == null) return;
            webChromeClient.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            String url = view.getUrl();
            // Titles that are null or contain the page URL are ignored, such as the URL itself
            // shown as a placeholder title.
            if (url == null || title == null || title.contains(url)) return;

            if (!destroyed) {
                // A page matching the blocked URL has its body emptied and the view hidden before
                // the title is reported.
                if (UrlUtils.isSameUrl(url, blockedUrl)) {
                    view.loadUrl("javascript:document.body.innerHTML=''");
                    view.setVisibility(View.GONE);
                }

                if (listener != null) {
                    listener.onTitleChanged(title);
                }
            }

            if (destroyed || webChromeClient == null) return;
            webChromeClient.onReceivedTitle(view, title);
        }

        // The page's callback is kept here and answered later in onActivityResult; returning true
        // tells the WebView the app will answer it.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallback = filePathCallback;

            String mimeType = "*/*";
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes.length > 0) {
                mimeType = acceptTypes[0];
            }

            openFilePicker(AdWebView.this, mimeType, fileChooserParams.isCaptureEnabled());

            return true;
        }
    };

    private ValueCallback<Uri[]> fileCallback;

    /**
     * Request code 101 must match onActivityResult. Only a ResultActivity host can launch the
     * picker. When no picker starts, the page's callback is answered with null at once, so the
     * WebView takes later file requests.
     */
    static void openFilePicker(AdWebView webView, String mimeType, boolean capture) {
        Activity activity = webView.activityRef.get();
        if (activity == null) {
            webView.onActivityResult(101, Activity.RESULT_CANCELED, null);
            return;
        }

        // Picks from the shared image collection; the page's MIME type is applied on the next
        // line.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setType alone would clear the content URI set above.
        intent.setDataAndType(intent.getData(), mimeType);

        if (activity instanceof ResultActivity) {
            try {
                ((ResultActivity) activity).startForResult(intent, 101, webView);
                return;
            } catch (Exception ignore) {
            }
        }
        // Reached when the host is not a ResultActivity or starting the picker threw, so the
        // pending callback is answered with null.
        webView.onActivityResult(101, Activity.RESULT_CANCELED, null);
    }

    private final DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            // activityRef is null until attach runs, so downloads before that are ignored.
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity == null) {
                return;
            }

            if (!destroyed) {
                try {
                    // Downloads are handed to whatever app opens the URL; a failure such as no
                    // matching app is ignored.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ignore) {
                }
            }
        }
    };

    /**
     * Below API 23 the context is wrapped by createConfigurationContext with an empty
     * Configuration; from API 23 on it is used as given.
     */
    public AdWebView(Context context) {
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.createConfigurationContext(new Configuration())
                : context);
    }

    static String logTag() {
        return TAG;
    }

    /**
     * Told by the client when a page has finished loading.
     */
    void onPageLoaded() {
        Log.d(TAG, "page loaded: " + getUrl());
    }

    public void onForeground() {
        if (!suppressed) {
            callJs("vnnative.onforeground");
        }
    }

    /**
     * Must run before startLoad or loadUrl. The container and progress bar start hidden, and
     * settings, clients and listeners are set up only on the first call, while later calls just
     * replace the references.
     */
    public void attach(Activity activity, View view, ProgressBar progressBar) {
        this.activityRef = new WeakReference<>(activity);

        this.view = view;
        if (this.view != null) {
            this.view.setVisibility(View.GONE);
        }
        this.progressBar = progressBar;
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }

        if (client == null) {
            // Built with the Activity held at this moment and with this view as both the WebView
            // and the client's listener.
            client = new AdWebViewClient(this, activityRef.get(), this);

            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            settings.setAppCacheEnabled(true);
            settings.setAppCacheMaxSize(10L);
            // Fixed at 100 so the device font scale does not change page layout.
            settings.setTextZoom(100);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Lets page media start playing without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);

            // super is needed because this class's own setters only store the caller's client.
            super.setWebViewClient(client);
            super.setWebChromeClient(chromeClient);
            super.setDownloadListener(downloadListener);

            if (startDeferred) {
                client.enableCache();
            }

            // Transparent so the views behind show through until the page paints.
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void invalidate() {
        // Used as a hook on every redraw: once the displayed page matches targetUrl, has more than
        // 20 CSS pixels of content and no URL is blocked, the page counts as shown.
        super.invalidate();
        if (destroyed) return;

        String url = getUrl();
        if (url != null && getContentHeight() > 20 && UrlUtils.isSameUrl(url, targetUrl) && blockedUrl == null) {
            if (!pageHandled) {
                suppressed = false;

                // True when the shown page is the one startLoad loaded, e.g. loadingUrl equal to
                // targetUrl.
                boolean isLoadingUrl = UrlUtils.isSameUrl(url, loadingUrl);
                if (listener != null) {
                    listener.onForegroundChanged(isLoadingUrl);
                }
            }

            if (UrlUtils.isSameUrl(url, blockedUrl)) {
                if (getVisibility() == View.VISIBLE) {
                    // Recorded on the client before the load, as loadUrl does.
                    client.setInitialUrl("javascript:document.body.innerHTML=''");
                    super.loadUrl("javascript:document.body.innerHTML=''");
                    setVisibility(View.GONE);
                }
            }

            // The bar is hidden once the page shows in a visible view.
            if (progressBar != null && getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            pageHandled = true;
        }
    }

    public void onAppear() {
        if (!suppressed) {
            callJs("vnnative.onappear");
        }
    }

    public void onBackground() {
        if (!suppressed) {
            callJs("vnnative.onbackground");
        }
    }

    public void onDisappear() {
        if (!suppressed) {
            callJs("vnnative.ondisappear");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code openFilePicker uses.
        if (requestCode == 101) {
            // A cancelled pick or missing Intent gives null, and the page receives null in place
            // of a one-element array.
            Uri result = data != null && resultCode == Activity.RESULT_OK
                    ? data.getData()
                    : null;
            if (fileCallback != null) {
                fileCallback.onReceiveValue(result != null
                        ? new Uri[]{ result }
                        : null);
                // Cleared so a later result cannot answer a callback twice.
                fileCallback = null;
            }
        }
    }

    @Override
    public void destroy() {
        // Set first so callbacks that run during teardown return early.
        destroyed = true;

        if (activityRef != null) {
            activityRef.clear();
        }
        if (client != null) {
            client.clearContext();
        }
        progressBar = null;
        view = null;
        listener = null;
        // Removes each name registered through addJsBridge before the map is cleared.
        for (String name : jsBridges.keySet()) {
            removeJavascriptInterface(name);
        }
        jsBridges.clear();

        webViewClient = null;

        super.destroy();
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void startLoad(String url) {
        if (client == null) {
            Log.e(TAG, "startLoad, WebViewClient not initialized.");
            return;
        }
        loadingUrl = url;
        // The stored value comes from LevelManager for this exact URL.
        loadTime = LevelManager.getInstance()
                .getLevel(url);
        // Goes through the overridden loadUrl so the client learns the initial URL.
        loadUrl(loadingUrl);
    }

    /**
     * Reusing a name replaces the map entry and the page's interface of that name.
     */
    public void addJsBridge(String name, JsHandler handler) {
        JsBridge bridge = new JsBridge(handler, bridgeHelper);
        JsInterface jsInterface = new JsInterface(bridge, this);
        jsBridges.put(name, jsInterface);
        addJavascriptInterface(jsInterface, name);
    }

    /**
     * Holds the view weakly so the object exposed to JavaScript does not keep the view alive.
     */
    private static class JsInterface {

        private final JsBridge bridge;
        private final WeakReference<AdWebView> viewRef;

        public JsInterface(JsBridge bridge, AdWebView view) {
            this.bridge = bridge;
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * JavaScript calls this off the UI thread, so the work is posted to the Activity's UI
         * thread; it is dropped when the view or Activity is already gone.
         */
        @JavascriptInterface
        public void jsbridge(final String type) {
            final AdWebView webView = viewRef.get();
            if (webView == null) return;
            final Activity activity = webView.activityRef != null ? webView.activityRef.get() : null;
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because destroy can run between posting and running.
                    if (webView.destroyed) return;
                    if (bridge != null) {
                        String currentUrl = webView.getUrl();
                        bridge.dispatch(activity, webView, currentUrl, type);
                    }
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        // The client must hear the URL before the platform starts loading; attach has to have
        // created the client.
        client.setInitialUrl(url);
        super.loadUrl(url);
    }

    public void deferStart() {
        startDeferred = true;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Builds "method(arg1,arg2)" and runs it, ignoring the result, e.g. callJs("f", "a", 1) runs
     * f('a',1).
     */
    public void callJs(String method, Object... args) {
        StringBuilder argsBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                argsBuilder.append(",");
            }

            argsBuilder.append(formatArg(args[i]));
        }

        String script = method + "(" + argsBuilder + ")";
        evaluateJavascript(script, null);
    }

    /**
     * Strings become escaped single-quoted literals, arrays of any element type become JS array
     * literals by formatting each element the same way, and anything else goes through
     * String.valueOf, so null becomes null and numbers or booleans stay bare.
     */
    private static String formatArg(Object arg) {
        if (arg instanceof String) {
            // Escape so the value stays inside the single-quoted JS literal
            String text = ((String) arg).replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            return "'" + text + "'";
        } else if (arg instanceof Object[]
                || arg instanceof boolean[]
                || arg instanceof byte[]
                || arg instanceof char[]
                || arg instanceof short[]
                || arg instanceof int[]
                || arg instanceof long[]
                || arg instanceof float[]
                || arg instanceof double[]
        ) {
            StringBuilder builder = new StringBuilder("[");
            // java.lang.reflect.Array reads primitive and object arrays alike, e.g. new int[]{1,2}
            // gives [1,2] and new Object[]{"a",null} gives ['a',null].
            for (int i = 0; i < Array.getLength(arg); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(formatArg(Array.get(arg, i)));
            }
            builder.append("]");
            return builder.toString();
        } else {
            return String.valueOf(arg);
        }
    }

    /**
     * Host callbacks; here onTitleChanged comes from the chrome client and onForegroundChanged
     * from invalidate.
     */
    public interface WebViewListener {

        void onPageStart();
        void onPageDone();

        void onVisibilityChanged(boolean visible);
        void onForegroundChanged(boolean isLoadingUrl);
        void onSuppressedChanged(boolean suppressed);

        void onTitleChanged(String title);

        void onReceivedError(boolean isForMainFrame, int errorCode, String description, String failingUrl);

        boolean shouldOverrideUrl(WebView view, String url);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Only stored; the internal client installed by attach stays in charge.
        this.webViewClient = webViewClient;
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // Only stored; the internal chrome client forwards progress and title events to it while
        // not destroyed.
        this.webChromeClient = webChromeClient;
    }
}
