package com.fenreria.sdk;

/**
 * Disposal hook that cancels the wrapped POST request.
 */
class StringPostFetcherCancel implements d.a.p.b_2 {
    final HttpClientRequest request;

    StringPostFetcherCancel(final HttpClientRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.cancel();
    }
}
