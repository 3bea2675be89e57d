package com.fenreria.sdk;

import android.text.TextUtils;
import android.util.Log;

import c.a.a.a.a_2;

import d.a.p.c_2;

class ConfigUpdateConsumer implements c_2 {
    public void accept(Object object) {
        OfflineConfig config = (OfflineConfig) object;
        // A config with an empty html url is not cached; it is only logged with the key it was
        // loaded for. Otherwise it replaces any entry under that url and notifies the listener,
        // which must be a ConfigSyncListener.
        if (!TextUtils.isEmpty(config.getHtmlUrl())) {
            owner.configCache.put(config.getHtmlUrl(), config);

            if (null != owner.listener) {
                ((OfflineResourceManager.ConfigSyncListener) owner.listener).configListReady();
            }
        } else {
            Log.e("OfflineConfigManager", a_2.F("asyncUpdateConfig fail: ").append(key).toString());
        }
    }

    ConfigUpdateConsumer(OfflineConfigManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final OfflineConfigManager owner;
    final String key;
}
