package com.fenreria.sdk;

/**
 * Wraps a built request so that cancel() aborts that same request.
 */
final class CancelRequest implements d.a.p.b_2 {
    final HttpClientRequest request;

    CancelRequest(HttpClientRequest httpClientRequest) {
        this.request = httpClientRequest;
    }

    @Override
    public void cancel() {
        this.request.cancel();
    }
}
