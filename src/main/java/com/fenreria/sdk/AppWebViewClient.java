package com.fenreria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppWebViewClient extends WebViewClient {
    private static final String TAG = AppWebViewClient.class.getSimpleName();
    private final WeakReference<Context> contextRef;

    private String baseUrl;
    private String currentUrl;
    private boolean cacheEnabled = false;

    public interface AppWebViewListener {

    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Once the weak context is cleared, interception is skipped entirely.
        Context context = contextRef.get();
        if (context == null) {
            return super.shouldInterceptRequest(view, url);
        }

        // A request counts as cached only after a page URL is known. The landing URL itself, with
        // its query stripped, always qualifies; any other URL qualifies only if OfflineManager
        // reports it cached.
        boolean cached;
        if (currentUrl != null) {
            String strippedUrl = UrlUtils.stripQuery(url);
            if (UrlUtils.isSameUrl(baseUrl, strippedUrl)) {
                cached = true;
            } else {
                Context current = contextRef.get();
                cached = current != null && OfflineManager.getInstance(current).isCached(url);
            }
        } else {
            cached = false;
        }

        if (cached) {
            WebResourceResponse response = null;

            Context ctx = view.getContext();
            String pageUrl = currentUrl;
            boolean isHtml = false;

            Map<String, String> assets = new HashMap<>();
            InputStream stream;
            // The page document is read from the HTML store only when enableCache was called, and
            // it is flagged as HTML for the MIME fallback. Other resources are opened relative to
            // the page URL.
            if (UrlUtils.isSameUrl(url, pageUrl)) {
                isHtml = true;
                MemoryCache.getInstance().getBooleanValue(pageUrl);
                MemoryCache.getInstance().getValue(pageUrl);
                stream = cacheEnabled ? OfflineManager.getInstance(ctx).readHtml(url, assets, cacheEnabled) : null;
            } else {
                stream = OfflineManager.getInstance(ctx).openStream(pageUrl, url);
            }
            if (stream != null) {
                Map<String, List<String>> headers;
                Map<String, String> responseHeaders = new HashMap<>();

                // Headers come from OfflineManager first. When none are stored, a read-ahead
                // stream that carries its own headers supplies them.
                headers = OfflineManager.getInstance(ctx).getHeaders(url);
                if (headers == null && stream instanceof OfflineStreamProvider.ReadAheadInputStream) {
                    headers = ((OfflineStreamProvider.ReadAheadInputStream) stream).getHeaders();
                }
                if (headers != null) {
                    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                        String key = entry.getKey();
                        List<String> values = entry.getValue();
                        if (values == null) {
                            continue;
                        }

                        // Only the first value of each header is kept, and an empty value list
                        // becomes an empty string, because the response map holds one value per
                        // name.
                        responseHeaders.put(key, values.size() > 0 ? values.get(0) : "");
                    }
                }

                // The MIME type comes from the URL's extension first. Failing that, it comes from
                // Content-Type with any parameters cut off, so text/html; charset=utf-8 becomes
                // text/html.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url));

                if (TextUtils.isEmpty(mimeType)) {
                    for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                        if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                            mimeType = entry.getValue();
                            if (mimeType != null && mimeType.contains(";")) {
                                mimeType = mimeType.substring(0, mimeType.indexOf(";"));
                                // If the part before the semicolon still mentions charset, for
                                // example charset=utf-8; x, the type is dropped.
                                if (mimeType.contains("charset")) {
                                    mimeType = null;
                                }
                            }
                            break;
                        }
                    }
                }

                // Only the page document falls back to text/html when no type was found.
                if (TextUtils.isEmpty(mimeType) && isHtml) {
                    mimeType = "text/html";
                }

                // Cached content is reported as status 200 with utf-8 encoding.
                response = new WebResourceResponse(mimeType, "utf-8", 200, "ok", responseHeaders, stream);
            }

            if (response != null) {
                return response;
            }
        }

        // Reached when the request is not cached or no stream could be opened.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = contextRef.get();
        if (context == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        // allow xblocal only if landing page level is matched.
        String webUrl = view.getUrl();
        // A level whose low byte is 0xff, or that has flag 2 set, allows xblocal links. For
        // example, level 0x1ff passes on its low byte alone.
        long level = LevelManager.getInstance().getLevel(webUrl);
        boolean check = (level & 0xffL) == 255L ||
                AppUtils.hasFlag(level, 2L);
        boolean permission = !(url.startsWith("xblocal") && !check);

        // Returning true consumes the blocked xblocal link, so the WebView does not load it.
        if (!permission) {
            return true;
        }

        // Special links schemes support
        if (!URLUtil.isNetworkUrl(url)) {
            boolean success = false;

            // Support intent url
            if (url.startsWith("intent://")) {
                try {
                    // The parsed intent is limited to browsable activities and has its component
                    // and selector cleared, so the link cannot name an explicit target.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The intent is launched only if some activity resolves it. Otherwise a
                    // browser_fallback_url is loaded in the WebView when it is a web URL, or
                    // opened with a VIEW intent when it is not.
                    if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityIfNeeded(intent, -1);
                        } else {
                            context.startActivity(intent);
                        }
                        success = true;
                    } else if (!TextUtils.isEmpty(fallbackUrl)) {
                        if (URLUtil.isNetworkUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityIfNeeded(intent, -1);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Can't resolve intent://", e);
                }
            }
            if (!success) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e) {
                    Log.e("AppWebViewClient", "aycisowxd", e);
                }
            }
            return success;
        }
        // Network URLs stay in the WebView.
        return false;
    }

    public AppWebViewClient(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void clearContext() {
        this.contextRef.clear();
    }

    public void enableCache() {
        cacheEnabled = true;
    }

    /**
     * Only the first call takes effect; later calls leave baseUrl and currentUrl unchanged.
     */
    public void setInitialUrl(String url) {
        if (baseUrl == null) {
            baseUrl = UrlUtils.stripQuery(url);
            LevelManager.getInstance().getLevel(baseUrl);
            currentUrl = url;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.i(TAG, "onPageStarted:" + url);
        // Tracking the page being loaded lets later subresource requests be looked up against it.
        currentUrl = url;
    }
}
