package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class PairSaveTask implements ObservableOnSubscribe<String[]> {
    public void subscribe(ObservableEmitter<String[]> emitter) {
        // pair is expected as {resourceUrl, cachePath}. A null cachePath skips the config update,
        // but the pair still goes to the emitter.
        String resourceUrl = pair[0];
        String cachePath = pair[1];
        if (null != cachePath) {
            owner.pageConfig.updateResource(resourceUrl, cachePath, System.currentTimeMillis());
        }
        emitter.onNext(pair);
        emitter.onComplete();
    }

    PairSaveTask(OfflineHtmlLoader owner, String[] pair) {
        this.owner = owner;
        this.pair = pair;
    }

    final OfflineHtmlLoader owner;
    final String[] pair;
}
