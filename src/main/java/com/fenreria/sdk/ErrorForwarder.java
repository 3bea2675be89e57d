package com.fenreria.sdk;

import d.a.p.c_2;

/**
 * Passes each error to handler with a null first argument. A value that is not a Throwable fails
 * the cast with ClassCastException.
 */
public final class ErrorForwarder implements c_2 {

    public final AdErrorHandler handler;

    @Override
    public final void accept(Object error) {
        handler.handle(null, (Throwable) error);
    }

    public ErrorForwarder(AdErrorHandler handler) {
        this.handler = handler;
    }
}
