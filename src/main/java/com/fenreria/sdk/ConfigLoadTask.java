package com.fenreria.sdk;

import d.a.c_2;
import d.a.d_2;

class ConfigLoadTask implements d_2 {
    public void a(c_2 emitter) {
        // A key with no stored config passes nothing to the emitter and only completes.
        OfflineConfig config = owner.storage.loadConfig(key);
        if (null != config) {
            emitter.d(config);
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
