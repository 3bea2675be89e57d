/*
 * An RxJava Consumer that casts each received error to Throwable and passes it to the handler's
 * handleFailure with null as the first argument.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

public final class ErrorForwarder implements Consumer {

    public final AdErrorHandler handler;

    @Override
    public final void accept(Object error) {
        handler.handleFailure(null, (Throwable) error);
    }

    public ErrorForwarder(AdErrorHandler handler) {
        this.handler = handler;
    }
}
