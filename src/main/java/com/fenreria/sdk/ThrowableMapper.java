/*
 * Shared singleton Function that turns any incoming Throwable into an empty Observable, which
 * emits nothing and completes.
 */
package com.fenreria.sdk;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class ThrowableMapper implements Function {
    public static final ThrowableMapper INSTANCE = new ThrowableMapper();

    private ThrowableMapper() {
    }

    @Override
    public final Object apply(Object o) {
        Throwable throwable = (Throwable) o;
        int state = LoadScheduler.state;
        return Observable.empty();
    }
}
