/*
 * Performs one HTTP request per subscription to a Single. It builds the request from the URL, the
 * caller's headers and an ASCII-only User-Agent, then registers a cancel hook and executes. It
 * emits either the response or the error.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class RequestOnSubscribe implements SingleOnSubscribe<HttpClientRequest.Response<String>> {
    final String url;
    final Map<String, String> headers;

    RequestOnSubscribe(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void subscribe(SingleEmitter<HttpClientRequest.Response<String>> emitter) throws UnsupportedEncodingException {
        HttpClientRequest.RequestBuilder requestBuilder = new HttpClientRequest.RequestBuilder(this.url);

        if (headers != null) {
            // Headers are flattened into alternating name and value slots, so two headers fill
            // four slots.
            String[] namesAndValues = new String[headers.size() * 2];
            int i = 0;
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                namesAndValues[i] = entry.getKey();
                namesAndValues[i+1] = entry.getValue();
                i+=2;
            }
            requestBuilder.addHeaders(namesAndValues);
        }
        // The User-Agent is added only when the SDK has a context and the provider returns a
        // value, and it goes after the caller's headers.
        Context appContext = AdSdk.getInstance().getContext();
        if (appContext != null) {
            String userAgent = UserAgentProvider.getUserAgent(appContext);
            if (userAgent != null) {
                requestBuilder.addHeader("User-Agent", HttpRequests.asciiSafe(userAgent));
            }
        }

        final HttpClientRequest request = requestBuilder.build();
        // The cancel hook is set before executing, so disposing the Single during the call cancels
        // the request.
        emitter.setCancellable(new CancelRequest(request));
        try {
            HttpClientRequest.Response<String> response = request.execute();
            // Results and errors are delivered only while emitter.isDisposed() is false; otherwise an error
            // is just printed.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(response);
            }
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
