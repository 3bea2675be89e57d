/*
 * Keeps an in-memory map from html url to OfflineConfig that mirrors an OfflineConfigStore, and
 * tells one listener when asynchronous loads fill it. The constructor registers for store events
 * and starts a background preload of every stored config; both land in configCache on the main
 * thread, so getConfigs may be empty right after construction. saveConfig and removeConfig write
 * to the store first and touch the cache only on success, while getConfig always reads the store.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineConfigManager {

    public interface ConfigListener {
        void configListReady();
    }

    OfflineConfigStore storage;
    /**
     * Single listener; setListener replaces it. It is called only after an asynchronous load puts
     * entries in the cache, never directly by saveConfig or removeConfig.
     */
    ConfigListener listener;

    /**
     * A put with an existing url replaces the older config. Written on the main thread by the
     * async callbacks and on the caller's thread by saveConfig and removeConfig.
     */
    Map<String, OfflineConfig> configCache = new HashMap<>();

    public OfflineConfigManager(Context context) {
        storage = new OfflineConfigStore(context);
        storage.setConfigListener(new OfflineConfigStore.ConfigListener() {
            @Override
            public void onConfigCreated(String configName) {
                // Created and updated configs are both reloaded from the store by name rather than
                // taken from the event.
                asyncUpdateConfig(OfflineConfigManager.this, configName);
            }

            @Override
            public void onConfigUpdated(String configName) {
                asyncUpdateConfig(OfflineConfigManager.this, configName);
            }

            @Override
            public void onConfigDeleted(String configName) {
                // A deletion carries only the config name, so the url key is found by matching
                // cached urls against it; a name with no cached url leaves the cache unchanged.
                String htmlUrl = findHtmlUrlById(OfflineConfigManager.this, configName);
                if (htmlUrl != null) {
                    configCache.remove(htmlUrl);
                }
            }
        });

        // preload all configs.
        ObservableOnSubscribe<List<OfflineConfig>> observable = new ObservableOnSubscribe<List<OfflineConfig>>() {
            public void subscribe(ObservableEmitter<List<OfflineConfig>> emitter) {
                List<OfflineConfig> list = storage.listConfigs();
                // A null list completes without an item, so neither the cache nor the listener is
                // touched.
                if (null != list)
                    emitter.onNext(list);
                emitter.onComplete();
            }
        };

        Observable.create(observable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OfflineConfig>>() {
                    public void accept(List<OfflineConfig> list) {
                        for (OfflineConfig config : list) {
                            // Preloaded entries are keyed by getHtmlUrl as returned, with no
                            // stripQuery applied.
                            configCache.put(config.getHtmlUrl(), config);
                        }
                        // The listener is told only when the preload found at least one config.
                        if (null != listener && list.size() > 0) {
                            listener.configListReady();
                        }
                    }
                });
    }

    // Returns the cached html url whose config id matches the given id.
    static String findHtmlUrlById(OfflineConfigManager manager, String id) {
        // Copies the keys to an array and returns the first url whose configFileName equals id;
        // HashMap order is unspecified, so when two urls give the same name either may be
        // returned.
        Set<String> keys = manager.configCache.keySet();
        String[] urls = keys.toArray(new String[0]);
        for (String url : urls) {
            if (TextUtils.equals(OfflineConfigStore.configFileName(url), id)) {
                return url;
            }
        }
        return null;
    }

    // Loads the stored config for the key in the background and puts it into the cache.
    static void asyncUpdateConfig(OfflineConfigManager manager, String key) {
        ConfigLoadTask task = new ConfigLoadTask(manager, key);
        Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConfigUpdateConsumer(manager, key));
    }

    public Collection<OfflineConfig> getConfigs() {
        // This is the map's live values view, so later cache changes show through it.
        return configCache.values();
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Caches only configs the store returned that carry an html asset, keyed by that asset's url
     * without its query, as the other entries are. The return value only says whether the store
     * returned a config.
     */
    public boolean saveConfig(OfflineConfig config) {
        OfflineConfig result = storage.saveConfig(config);
        if (null != result) {
            OfflineConfig.AssetConfig html = result.getHtml();
            if (null != html) {
                configCache.put(UrlUtils.stripQuery(html.getUrl()), result);
            }
        }
        return null != result;
    }

    public boolean removeConfig(String htmlUrl) {
        // A null or empty url returns false without touching the store.
        if (null == htmlUrl || htmlUrl.length() == 0) {
            return false;
        }
        // The store gets the url as given, while the cache entry is removed under the url with its
        // query stripped.
        boolean result = storage.deleteConfig(htmlUrl);
        if (result) {
            configCache.remove(UrlUtils.stripQuery(htmlUrl));
        }
        return result;
    }

    public OfflineConfig getConfig(String htmlUrl) {
        if (null == htmlUrl || htmlUrl.length() == 0) {
            return null;
        }

        // Reads from the store rather than configCache, so a config saved but not yet cached is
        // still found.
        return storage.getConfig(UrlUtils.stripQuery(htmlUrl));
    }

}
