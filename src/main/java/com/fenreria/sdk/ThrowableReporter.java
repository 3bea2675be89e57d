package com.fenreria.sdk;

import d.a.p.c_2;

public final class ThrowableReporter implements c_2 {
    public final void accept(Object obj) {
        // Passes each value to owner.a with null as the first argument; a non-Throwable value
        // throws ClassCastException.
        this.owner.a(null, (Throwable) obj);
    }

    public ThrowableReporter(AdErrorHandler adErrorHandler) {
        this.owner = adErrorHandler;
    }

    public final AdErrorHandler owner;
}
