/*
 * Adapts an RxJava Disposable to Cancelable: cancel() disposes it.
 */
package com.fenreria.sdk;

import io.reactivex.disposables.Disposable;

class DisposableCancelable implements Cancelable{

    private Disposable disposable;

    public DisposableCancelable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
