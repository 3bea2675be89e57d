package com.fenreria.sdk;

import d.a.p.d_2;

public final class ThrowableMapper implements d_2 {
    public static final ThrowableMapper INSTANCE = new ThrowableMapper();

    private ThrowableMapper() {
    }

    @Override
    public final Object apply(Object o) {
        Throwable throwable = (Throwable) o;
        int state = LoadScheduler.state;
        return d.a.b_2.e();
    }
}
