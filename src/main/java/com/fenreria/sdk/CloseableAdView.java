/*
 * A web ad view that lets page scripts ask to close it through a js bridge named xblocal. The
 * bridge is answered through the listener given to setCallback. The other overrides only delegate
 * to AdWebView.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.fenreria.sdk.jsbridge.JsApi;
import com.fenreria.sdk.jsbridge.JsHandler;
import com.fenreria.sdk.jsbridge.JsRequestData;
import com.fenreria.sdk.jsbridge.JsResponse;

public class CloseableAdView extends AdWebView {

    public static abstract class DefaultCallback implements WebViewListener {}

    /**
     * Handles the page's close request. Only when a listener is set does it reply success with an
     * empty JSON object and then call onPageStart; with no listener the request gets no reply.
     */
    private final JsHandler closeHandler = new JsbApi() {

        @JsApi(name = "close", permission = 0L)
        public void close(JsRequestData request) {
            if (CloseableAdView.this.listener != null) {
                JsResponse response = JsResponse.success(new com.google.gson.JsonObject());
                request.getCallback().send(response);
                CloseableAdView.this.listener.onPageStart();
            }
        }
    };

    public void setCallback(WebViewListener listener) {
        this.listener = listener;
    }

    public CloseableAdView(Context context) {
        super(context);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void attach(final Activity activity, final View view, final ProgressBar progressBar) {
        super.attach(activity, view, progressBar);
        // The bridge is added after the parent attach, so close is reachable only once attach has
        // run, and it is added again on each attach.
        addJsBridge("xblocal", closeHandler);
    }

    @Override
    public void startLoad(final String url) {
        super.startLoad(url);
    }
}
