package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class PairSaveTask implements ObservableOnSubscribe<String[]> {
    public void subscribe(ObservableEmitter<String[]> emitter) {
        // values is expected as {id, content}. A null content skips the database update, but the
        // pair still goes to the emitter.
        String id = values[0];
        String content = values[1];
        if (null != content) {
            owner.cacheDao.updateResource(id, content, System.currentTimeMillis());
        }
        emitter.onNext(values);
        emitter.onComplete();
    }

    PairSaveTask(OfflineHtmlLoader owner, String[] values) {
        this.owner = owner;
        this.values = values;
    }

    final OfflineHtmlLoader owner;
    final String[] values;
}
