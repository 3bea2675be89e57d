package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

public final class ThrowableConsumer implements Consumer {
    public final void accept(Object obj) {
        // Passes each value to owner.handleFailure with a null first argument. A value that is not a Throwable
        // throws ClassCastException.
        this.owner.handleFailure(null, (Throwable) obj);
    }

    public ThrowableConsumer(AdErrorHandler adErrorHandler) {
        this.owner = adErrorHandler;
    }

    public final AdErrorHandler owner;
}
