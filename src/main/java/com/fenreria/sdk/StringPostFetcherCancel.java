/*
 * Adapts an HttpClientRequest to RxJava's Cancellable, so disposing a subscription cancels that
 * request.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Cancellable;

class StringPostFetcherCancel implements Cancellable {
    final HttpClientRequest request;

    StringPostFetcherCancel(final HttpClientRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.cancel();
    }
}
