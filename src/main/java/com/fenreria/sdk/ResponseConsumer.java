package com.fenreria.sdk;

@SuppressWarnings("rawtypes")
final class ResponseConsumer implements d.a.p.c_2 {
    final AdErrorHandler listener;

    public void accept(Object obj) {
        HttpClientRequest.Response response = (HttpClientRequest.Response) obj;
        // Only status 200 counts as success. Every other code, including other 2xx, goes to
        // onError with a null second argument.
        if (response.statusCode == 200) {
            this.listener.onSuccess((String)response.body);
        } else {
            this.listener.onError(response, null);
        }
    }
   ResponseConsumer(AdErrorHandler adLoadErrorListener) {
        this.listener = adLoadErrorListener;
    }
}
