package com.fenreria.sdk;

import io.reactivex.disposables.Disposable;

class DelegatingListener implements AdEventListener {

    private final Disposable delegate;

    /**
     * Keeps the given Disposable; the reference never changes afterwards.
     */
    public DelegatingListener(Disposable delegate) {
        this.delegate = delegate;
    }
}
