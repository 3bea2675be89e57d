package com.fenreria.sdk;

import d.a.c_2;
import d.a.d_2;

class KeyLookupTask implements d_2 {
    public void a(c_2 emitter) {
        // Builds the pair {key, data}. data is passed on even when null, so readers must check
        // index 1.
        Thread.currentThread().getName();
        String data = OfflineHtmlLoader.loadOfflineResource(owner.keyManager, key);
        String[] array = new String[]{key, data};
        emitter.d(array);
        emitter.onComplete();
    }

    KeyLookupTask(KeyLookupMapper owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final KeyLookupMapper owner;
    final String key;
}
