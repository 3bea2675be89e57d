/*
 * On subscription, records a resource url as a new asset in the owning loader's page config, then
 * emits that url and completes. It runs on whatever scheduler the subscriber picks and does not
 * check for a duplicate url.
 */
package com.fenreria.sdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ConfigSaveTask implements ObservableOnSubscribe<String> {
    public void subscribe(ObservableEmitter<String> emitter) {
        OfflineConfig.AssetConfig assetConfig = new OfflineConfig.AssetConfig();
        assetConfig.setUrl(resourceUrl);
        owner.pageConfig.addResource(assetConfig);
        emitter.onNext(resourceUrl);
        emitter.onComplete();
    }

    ConfigSaveTask(OfflineHtmlLoader owner, String resourceUrl) {
        this.owner = owner;
        this.resourceUrl = resourceUrl;
    }

    final OfflineHtmlLoader owner;
    final String resourceUrl;
}
