/*
 * Routes a finished HTTP response to the listener: a 200 body is parsed, and anything else goes to
 * handleFailure.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

@SuppressWarnings("rawtypes")
final class ResponseConsumer implements Consumer {
    final AdErrorHandler listener;

    public void accept(Object obj) {
        HttpClientRequest.Response response = (HttpClientRequest.Response) obj;
        // Only exactly 200 counts; other 2xx codes are treated as failures too.
        if (response.statusCode == 200) {
            this.listener.parseResponse((String)response.body);
        } else {
            this.listener.handleFailure(response, null);
        }
    }
   ResponseConsumer(AdErrorHandler adLoadErrorListener) {
        this.listener = adLoadErrorListener;
    }
}
