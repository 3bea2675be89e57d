package com.fenreria.sdk;

import d.a.c_2;
import d.a.d_2;

class ConfigSaveTask implements d_2 {
    public void a(c_2 emitter) {
        // Stores a new asset record holding only the url, then passes the url to the emitter and
        // completes.
        OfflineConfig.AssetConfig assetConfig = new OfflineConfig.AssetConfig();
        assetConfig.setUrl(value);
        owner.outer.cacheDao.addResource(assetConfig);
        emitter.d(value);
        emitter.onComplete();
    }

    ConfigSaveTask(OfflineHtmlLoader.ConfigWriter owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    final OfflineHtmlLoader.ConfigWriter owner;
    final String value;
}
