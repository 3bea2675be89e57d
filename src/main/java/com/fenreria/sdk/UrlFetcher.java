package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;

import d.a.i;

import java.io.InputStream;

/**
 * Runs a blocking GET for url and emits the response stream, or the exception it raised.
 */
final class UrlFetcher implements d.a.k<HttpClientRequest.Response<InputStream>> {
    final String url;

    UrlFetcher(final String url) {
        this.url = url;
    }

    @Override
    public void a(final i<HttpClientRequest.Response<InputStream>> emitter) {
        HttpClientRequest.Builder builder = new HttpClientRequest.Builder(url);
        builder.setTimeout(601000);
        Context context = AdSdk.getInstance().getContext();
        if (context != null) {
            String ua = UserAgentProvider.getUserAgent(context);
            if (ua != null) {
                // The user agent is made ASCII-safe because it goes into an HTTP header.
                builder.addHeader("User-Agent", HttpRequests.asciiSafe(ua));
            }
        }

        HttpClientRequest request = builder.build();
        // Registered before the blocking call, so disposing the subscription mid-request cancels
        // the request.
        emitter.c(new UrlFetcherCancel(request));

        try {
            HttpClientRequest.Response<InputStream> response = request.executeForStream();
            // Nothing is emitted after disposal. A late error is only printed, never delivered.
            if (!emitter.b()) {
                emitter.onSuccess(response);
            }
        } catch (Exception e) {
            if (!emitter.b()) {
                emitter.a(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
