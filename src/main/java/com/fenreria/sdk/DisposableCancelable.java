package com.fenreria.sdk;

/**
 * Adapts the wrapped handle to Cancelable; cancel() calls its dispose().
 */
class DisposableCancelable implements Cancelable{

    private d.a.n.b_2 disposable;

    public DisposableCancelable(d.a.n.b_2 disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
