// Stand-in for Play Games Services' AnnotatedData: a result and whether it came from a stale cache.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T data;
    private final boolean stale;

    AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return stale;
    }
}
