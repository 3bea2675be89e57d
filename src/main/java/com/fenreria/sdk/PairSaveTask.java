package com.fenreria.sdk;

import d.a.c_2;
import d.a.d_2;

class PairSaveTask implements d_2 {
    public void a(c_2 emitter) {
        // values is expected as {id, content}. A null content skips the database update, but the
        // pair still goes to the emitter.
        String id = values[0];
        String content = values[1];
        if (null != content) {
            owner.outer.cacheDao.updateResource(id, content, System.currentTimeMillis());
        }
        emitter.d(values);
        emitter.onComplete();
    }

    PairSaveTask(OfflineHtmlLoader.ClickTracker owner, String[] values) {
        this.owner = owner;
        this.values = values;
    }

    final OfflineHtmlLoader.ClickTracker owner;
    final String[] values;
}
