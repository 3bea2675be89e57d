/*
 * Shared consumer of Void values that does nothing; the private constructor leaves INSTANCE as the
 * only one.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

public final class NoOpVoidConsumer implements Consumer<Void> {
    public static final NoOpVoidConsumer INSTANCE = new NoOpVoidConsumer();

    private NoOpVoidConsumer() {
    }

    @Override
    public final void accept(Void v) {
    }
}
