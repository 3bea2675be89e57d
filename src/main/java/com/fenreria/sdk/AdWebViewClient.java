/*
 * Extends AppWebViewClient to drive an AdWebView's page lifecycle. Most callbacks call super,
 * forward to the owner's optional webViewClient delegate while the owner is not destroyed, then
 * update shared owner fields and report to owner.listener, passing whether the URL matches
 * owner.loadingUrl. onPageStarted records targetUrl, shows the progress bar and resets pageHandled
 * and suppressed. onPageCommitVisible sets pageHandled again and onPageFinished clears suppressed.
 * Either error callback records blockedUrl, shows the owner's view and hides the blanked WebView.
 */
package com.fenreria.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdWebViewClient extends AppWebViewClient {

    /**
     * All page state lives on this object; most callbacks skip both the delegate and state updates
     * once owner.destroyed is set.
     */
    final AdWebView owner;

    AdWebViewClient(AdWebView owner, Context context, AppWebViewListener customListener) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        AdWebView.logTag();

        if (!owner.destroyed && owner.webViewClient != null) {
            owner.webViewClient.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (!owner.destroyed) {
            if (owner.webViewClient != null) {
                // WebViewClient.onPageCommitVisible exists only from API 23 (M), so the delegate
                // is called only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    owner.webViewClient.onPageCommitVisible(view, url);
                }
            }
            boolean isLoadingUrl = UrlUtils.isSameUrl(url, owner.loadingUrl);
            // pageHandled is cleared in onPageStarted, so onForegroundChanged fires at most once
            // per page start even if this callback repeats.
            if (!owner.pageHandled) {
                if (owner.listener != null) {
                    owner.listener.onForegroundChanged(isLoadingUrl);
                }
            }
            owner.pageHandled = true;
        }
        AdWebView.logTag();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdWebView.logTag();
        if (!owner.destroyed && owner.webViewClient != null) {
            owner.webViewClient.onPageFinished(view, url);
        }
        if (!owner.destroyed) {
            // suppressed was set in onPageStarted; every finished page clears it and reports
            // onSuppressedChanged, whether or not it is loadingUrl.
            owner.suppressed = false;

            boolean isLoadingUrl = UrlUtils.isSameUrl(url, owner.loadingUrl);
            if (owner.listener != null) {
                owner.listener.onSuppressedChanged(isLoadingUrl);
            }

            if (isLoadingUrl) {
                // loadingUrlFinished stays true once the requested URL has finished. After that,
                // shouldOverrideUrlLoading no longer reports onPageDone.
                owner.loadingUrlFinished = true;
            }

            AdWebView.logTag();
            // Called for every finished page, not only loadingUrl, after the delegate and listener
            // have been notified.
            owner.onPageLoaded();
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdWebView.logTag();
        if (!owner.destroyed && owner.webViewClient != null) {
            owner.webViewClient.onPageStarted(view, url, favicon);
        }
        if (!owner.destroyed) {
            // URL of the page currently loading
            owner.targetUrl = url;
            // A new load forgets the URL recorded by the last error callback.
            owner.blockedUrl = null;
            if (owner.view != null) {
                owner.view.setVisibility(View.GONE);
            }

            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.VISIBLE);
            }
            // Both error callbacks hide the WebView, so a new load makes it visible again.
            view.setVisibility(View.VISIBLE);

            // Reset per load: pageHandled lets onPageCommitVisible report once, and suppressed
            // stays true until onPageFinished.
            owner.pageHandled = false;
            owner.suppressed = true;

            boolean isLoadingUrl = UrlUtils.isSameUrl(url, owner.loadingUrl);

            if (owner.listener != null) {
                owner.listener.onVisibilityChanged(isLoadingUrl);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (!owner.destroyed && owner.webViewClient != null) {
            owner.webViewClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        // Unlike the request-based variant below, this one does not compare failingUrl with
        // targetUrl; any non-null URL is handled as a page failure.
        if (!owner.destroyed && failingUrl != null) {
            if (owner.listener != null) {
                boolean isLoadingUrl = UrlUtils.isSameUrl(failingUrl, owner.loadingUrl);
                owner.listener.onReceivedError(isLoadingUrl, errorCode, description, failingUrl);
            }
            owner.blockedUrl = failingUrl;

            if (owner.view != null) {
                owner.view.setVisibility(View.VISIBLE);
            }
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.GONE);
            }
            // Empties the document body through a javascript: URL, then hides the WebView, leaving
            // the owner's view shown in its place.
            view.loadUrl("javascript:document.body.innerHTML=\'\'");
            view.setVisibility(View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        AdWebView.logTag();

        if (!owner.destroyed && owner.webViewClient != null) {
            owner.webViewClient.onReceivedError(view, request, error);
        }
        String url = request.getUrl().toString();

        // This variant also reports subresources, so only a failure of targetUrl, the page set in
        // onPageStarted, changes state; for example, a failed image on the page reaches only the
        // delegate.
        if (!owner.destroyed && UrlUtils.isSameUrl(url, owner.targetUrl)) {
            boolean isLoadingUrl = UrlUtils.isSameUrl(url, owner.loadingUrl);
            if (owner.listener != null) {
                owner.listener.onReceivedError(isLoadingUrl, error.getErrorCode(), error.getDescription().toString(), url);
            }
            owner.blockedUrl = url;

            if (owner.view != null) {
                owner.view.setVisibility(View.VISIBLE);
            }
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.GONE);
            }
            view.loadUrl("javascript:document.body.innerHTML=\'\'");
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!owner.destroyed && owner.webViewClient != null) {
            // onReceivedHttpError was added in API 23 (M); the delegate gets it only there, and no
            // owner state changes on HTTP errors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                owner.webViewClient.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(
            WebView view,
            WebResourceRequest request) {
        // A non-null delegate response is served as is; null falls through to AppWebViewClient's
        // handling.
        if (!owner.destroyed && owner.webViewClient != null) {
            WebResourceResponse response = owner.webViewClient.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Same precedence as the request-based overload above.
        if (!owner.destroyed && owner.webViewClient != null) {
            WebResourceResponse response = owner.webViewClient.shouldInterceptRequest(view, url);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Decides in order: delegate, listener.shouldOverrideUrl, market links, then
        // AppWebViewClient; the first that claims the URL returns true and the rest are not
        // consulted.
        if (!owner.destroyed && owner.webViewClient != null) {
            boolean shouldOverride = owner.webViewClient.shouldOverrideUrlLoading(view, url);
            if (shouldOverride) {
                return true;
            }
        }
        if (owner.listener != null && owner.listener.shouldOverrideUrl(view, url)) {
            return true;
        }

        Pattern patternMarket = Pattern.compile("^market://details?\\S+$");
        Matcher m = patternMarket.matcher(url);
        if (m.find()) {
            // The activity is null when no reference is set or it has been cleared;
            // openWithPackage is called either way.
            Activity activity = null;
            if (owner.activityRef != null) {
                activity = owner.activityRef.get();
            }
            AppUtils.openWithPackage(activity, "com.android.vending", url);
            if (owner.listener != null) {
                owner.listener.onPageStart();
            }
            return true;
        }
        boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);
        // onPageDone is reported only when AppWebViewClient took the URL and the requested page
        // has not finished yet.
        if (shouldOverride && !owner.loadingUrlFinished) {
            if (owner.listener != null) {
                owner.listener.onPageDone();
            }
        }
        // URLUtil.isNetworkUrl is true only for http and https, so any other scheme, such as tel:,
        // is never loaded in the WebView even when super returned false.
        if (!URLUtil.isNetworkUrl(url)) {
            return true;
        }
        return shouldOverride;
    }
}
