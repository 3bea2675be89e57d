package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ConfigSaveTask implements ObservableOnSubscribe<String> {
    public void subscribe(ObservableEmitter<String> emitter) {
        // Stores a new asset record holding only the url, then passes the url to the emitter and
        // completes.
        OfflineConfig.AssetConfig assetConfig = new OfflineConfig.AssetConfig();
        assetConfig.setUrl(value);
        owner.cacheDao.addResource(assetConfig);
        emitter.onNext(value);
        emitter.onComplete();
    }

    ConfigSaveTask(OfflineHtmlLoader owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    final OfflineHtmlLoader owner;
    final String value;
}
