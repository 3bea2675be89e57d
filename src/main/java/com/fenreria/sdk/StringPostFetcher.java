/*
 * Runs a blocking HTTP request with a string body when an RxJava Single is subscribed, then emits
 * the string response or the failure.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

final class StringPostFetcher implements SingleOnSubscribe<HttpClientRequest.Response<String>> {
    final String url;
    final String body;

    StringPostFetcher(final String url, String body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public void subscribe(final SingleEmitter<HttpClientRequest.Response<String>> emitter) {
        HttpClientRequest.Builder builder = new HttpClientRequest.Builder(url);
        // getBytes uses the platform default charset. A null body throws here, before the request
        // or its cancel hook exists.
        builder.setBody(body.getBytes());
        Context context = AdSdk.getInstance().getContext();
        // User-Agent is sent only when the SDK has a context and a user-agent string, after
        // passing it through asciiSafe.
        if (context != null) {
            String ua = UserAgentProvider.getUserAgent(context);
            if (ua != null) {
                builder.addHeader("User-Agent", HttpRequests.asciiSafe(ua));
            }
        }

        HttpClientRequest request = builder.build();
        // Disposing the Single cancels the in-flight request through this hook.
        emitter.setCancellable(new StringPostFetcherCancel(request));

        try {
            HttpClientRequest.Response<String> response = request.executeForString();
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
