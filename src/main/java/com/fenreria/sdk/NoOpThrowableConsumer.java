/*
 * Shared error consumer that ignores every Throwable, for subscriptions whose failures need no
 * handling.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

public final class NoOpThrowableConsumer implements Consumer<Throwable> {
    public static final NoOpThrowableConsumer INSTANCE = new NoOpThrowableConsumer();

    private NoOpThrowableConsumer() {
    }

    @Override
    public final void accept(Throwable t) {
    }
}
