package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

public final class ThrowableReporter implements Consumer {
    public final void accept(Object obj) {
        // Passes each value to owner.handleFailure with null as the first argument; a non-Throwable value
        // throws ClassCastException.
        this.owner.handleFailure(null, (Throwable) obj);
    }

    public ThrowableReporter(AdErrorHandler adErrorHandler) {
        this.owner = adErrorHandler;
    }

    public final AdErrorHandler owner;
}
