/*
 * Looks up the offline resource for a key through OfflineHtmlLoader and emits the pair {key, data}
 * once, with no check on data, so the key travels with its result downstream.
 */
package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class KeyLookupTask implements ObservableOnSubscribe<String[]> {
    public void subscribe(ObservableEmitter<String[]> emitter) {
        Thread.currentThread().getName();
        String data = OfflineHtmlLoader.loadOfflineResource(owner.keyManager, key);
        String[] array = new String[]{key, data};
        emitter.onNext(array);
        emitter.onComplete();
    }

    KeyLookupTask(KeyLookupMapper owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final KeyLookupMapper owner;
    final String key;
}
