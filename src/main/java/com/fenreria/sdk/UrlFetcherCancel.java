package com.fenreria.sdk;

/**
 * Disposal hook that cancels the wrapped request.
 */
class UrlFetcherCancel implements d.a.p.b_2 {
    final HttpClientRequest request;

    UrlFetcherCancel(final HttpClientRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.cancel();
    }
}
