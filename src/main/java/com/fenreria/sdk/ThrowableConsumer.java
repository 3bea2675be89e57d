package com.fenreria.sdk;

import d.a.p.c_2;

public final class ThrowableConsumer implements c_2 {
    public final void accept(Object obj) {
        // Passes each value to owner.a with a null first argument. A value that is not a Throwable
        // throws ClassCastException.
        this.owner.a(null, (Throwable) obj);
    }

    public ThrowableConsumer(AdErrorHandler adErrorHandler) {
        this.owner = adErrorHandler;
    }

    public final AdErrorHandler owner;
}
