/*
 * Runs a blocking HTTP request when an RxJava Single is subscribed, then emits a response whose
 * body is an InputStream, or the failure.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.InputStream;

final class UrlFetcher implements SingleOnSubscribe<HttpClientRequest.Response<InputStream>> {
    final String url;

    UrlFetcher(final String url) {
        this.url = url;
    }

    @Override
    public void subscribe(final SingleEmitter<HttpClientRequest.Response<InputStream>> emitter) {
        HttpClientRequest.Builder builder = new HttpClientRequest.Builder(url);
        builder.setTimeout(601000);
        Context context = AdSdk.getInstance().getContext();
        if (context != null) {
            String ua = UserAgentProvider.getUserAgent(context);
            if (ua != null) {
                // User-Agent is sent only when the SDK has a context and a user-agent string,
                // after passing it through asciiSafe.
                builder.addHeader("User-Agent", HttpRequests.asciiSafe(ua));
            }
        }

        HttpClientRequest request = builder.build();
        // Disposing the Single cancels the in-flight request through this hook.
        emitter.setCancellable(new UrlFetcherCancel(request));

        try {
            HttpClientRequest.Response<InputStream> response = request.executeForStream();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(response);
            }
        } catch (Exception e) {
            // After disposal nothing is emitted, and the exception is only printed.
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
