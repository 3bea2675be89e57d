/*
 * Reads one stored config by key when subscribed and emits it. It completes without an item when
 * the store returns null, so ConfigUpdateConsumer is then never called.
 */
package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ConfigLoadTask implements ObservableOnSubscribe<OfflineConfig> {
    public void subscribe(ObservableEmitter<OfflineConfig> emitter) {
        OfflineConfig config = owner.storage.loadConfig(key);
        if (null != config) {
            emitter.onNext(config);
        }
        emitter.onComplete();
    }

    ConfigLoadTask(OfflineConfigManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final OfflineConfigManager owner;
    final String key;
}
