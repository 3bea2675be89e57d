package com.fenreria.sdk;

import d.a.p.c_2;

/**
 * Shared stateless consumer that ignores every value; use INSTANCE instead of allocating.
 */
public final class NoOpVoidConsumer implements c_2<Void> {
    public static final NoOpVoidConsumer INSTANCE = new NoOpVoidConsumer();

    private NoOpVoidConsumer() {
    }

    @Override
    public final void accept(Void v) {
    }
}
