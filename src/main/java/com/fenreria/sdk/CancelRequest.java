/*
 * Adapts an HttpClientRequest to RxJava's Cancellable, so disposing the subscription cancels the
 * wrapped request.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Cancellable;

final class CancelRequest implements Cancellable {
    final HttpClientRequest request;

    CancelRequest(HttpClientRequest httpClientRequest) {
        this.request = httpClientRequest;
    }

    @Override
    public void cancel() {
        this.request.cancel();
    }
}
