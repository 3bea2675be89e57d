/*
 * Maps each key to a one-item lookup that runs KeyLookupTask on the SDK executor, so the offline
 * resource is read off the calling thread.
 */
package com.fenreria.sdk;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class KeyLookupMapper implements Function<String, ObservableSource<String[]>> {
    public ObservableSource<String[]> apply(String key) {
        // The key and SdkUtils.getExecutor() are
        // handed to the lookup chain.
        return Observable.create(new KeyLookupTask(this, key)).subscribeOn(SdkUtils.getExecutor());
    }

    KeyLookupMapper(OfflineHtmlLoader keyManager) {
        this.keyManager = keyManager;
    }

    final OfflineHtmlLoader keyManager;
}
