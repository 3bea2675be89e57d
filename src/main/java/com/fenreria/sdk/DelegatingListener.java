package com.fenreria.sdk;

class DelegatingListener implements AdEventListener {

    private final d.a.n.b_2 delegate;

    /**
     * Keeps the given d.a.n.b_2; the reference never changes afterwards.
     */
    public DelegatingListener(d.a.n.b_2 delegate) {
        this.delegate = delegate;
    }
}
