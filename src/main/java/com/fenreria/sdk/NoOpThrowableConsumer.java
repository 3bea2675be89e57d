package com.fenreria.sdk;

import d.a.p.c_2;

/**
 * Shared consumer that drops every throwable; failures routed here go unreported.
 */
public final class NoOpThrowableConsumer implements c_2<Throwable> {
    public static final NoOpThrowableConsumer INSTANCE = new NoOpThrowableConsumer();

    private NoOpThrowableConsumer() {
    }

    @Override
    public final void accept(Throwable t) {
    }
}
