package com.fenreria.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.functions.Consumer;

class ConfigUpdateConsumer implements Consumer<OfflineConfig> {
    public void accept(OfflineConfig config) {
        // A config with an empty html url is not cached; it is only logged with the key it was
        // loaded for. Otherwise it replaces any entry under that url and notifies the listener.
        if (!TextUtils.isEmpty(config.getHtmlUrl())) {
            owner.configCache.put(config.getHtmlUrl(), config);

            if (null != owner.listener) {
                owner.listener.configListReady();
            }
        } else {
            Log.e("OfflineConfigManager", new StringBuilder("asyncUpdateConfig fail: ").append(key).toString());
        }
    }

    ConfigUpdateConsumer(OfflineConfigManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final OfflineConfigManager owner;
    final String key;
}
