/*
 * Serves offline copies of HTML pages and their resources, falling back to the network when
 * nothing usable is cached. The private constructor wires one config manager, one cache store and
 * one fetcher, and each loader or stream provider it builds shares them. fetchingUrls holds
 * query-stripped URLs that are being fetched, so a second readHtml or prefetchHtml for the same
 * page is refused while the first runs. Cache trimming must wait for the config list: the listener
 * set in the constructor flips configsLoaded and replays a trim that was asked for too early.
 */
package com.fenreria.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class OfflineManager {
    private static OfflineManager instance;
    private Context context;
    /**
     * A synchronized set of query-stripped URLs with a fetch in flight, used to refuse duplicate
     * fetches of the same page.
     */
    private Set<String> fetchingUrls = Collections.synchronizedSet(new HashSet());
    private OfflineConfigManager configManager;
    private OfflineFetcher fetcher;
    private OfflineCache resourceStore;

    /**
     * Unmarks a URL as being fetched; a null manager throws NullPointerException, and a null URL
     * is ignored.
     */
    static void removeFetchingUrl(OfflineManager offlineManager, String url) {
        Objects.requireNonNull(offlineManager);
        if (url != null) {
            offlineManager.fetchingUrls.remove(UrlUtils.stripQuery(url));
        }
    }

    public static OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager(context);
        }
        return instance;
    }

    private OfflineManager(Context context) {
        // The application context is kept rather than the context passed in, and every
        // collaborator below receives it.
        this.context = context.getApplicationContext();
        // Order matters: the cache store takes the config manager, and the fetcher takes the cache
        // store.
        this.configManager = new OfflineConfigManager(this.context);
        this.resourceStore = new OfflineCache(this.context, this.configManager);
        this.fetcher = new OfflineFetcher(this.resourceStore);
        this.configManager.setListener(new OfflineConfigManager.ConfigListener() {
            @Override
            public void configListReady() {
                // A trim asked for before the configs were loaded runs now.
                configsLoaded = true;
                if (pendingFreeCache) {
                    startFreeCache();
                }
            }
        });
        // The check is on the context argument, so CacheRefresher gets null unless the caller
        // passed the Application itself.
        Application application = null;
        if (context instanceof Application) {
            application = (Application) context;
        }
        new CacheRefresher(application, this, this.configManager);
    }

    /**
     * Set only by the config listener; until then startFreeCache defers its work.
     */
    boolean configsLoaded;
    /**
     * Records a trim requested before the configs loaded, so the listener can run it once they
     * arrive.
     */
    boolean pendingFreeCache;

    public void startFreeCache() {
        // Without configs the trim is deferred, not dropped; the flag makes configListReady call
        // back into this method.
        if (!configsLoaded) {
            Log.w("OfflineManager", "startFreeCache error, configs not loaded.");
            pendingFreeCache = true;
            return;
        }
        pendingFreeCache = false;
        ObservableOnSubscribe<Void> onSubscribe = emitter -> {
            resourceStore.trimCache();
            emitter.onComplete();
        };
        // trimCache runs on an io thread, and its completion or error is delivered to the main
        // thread.
        Observable.create(onSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpVoidConsumer.INSTANCE, NoOpThrowableConsumer.INSTANCE);
    }

    /**
     * True when the config's html is cached and still fresh.
     */
    public boolean isResourceAvailable(OfflineConfig oc) {
        OfflineConfig.AssetConfig html = oc.getHtml();
        // A config without HTML, or HTML without a URL, counts as unavailable.
        return html != null && html.getUrl() != null && !this.resourceStore.isCacheExpired(html.getUrl());
    }

    public InputStream readHtml(String url, Map<String, String> requestParams, boolean refreshAfterRead) {
        OfflineStreamProvider loader = new OfflineStreamProvider(this.context, this.configManager, this.fetcher, this.resourceStore);
        // The cached copy wins; the network is tried only when openOffline gives null.
        InputStream inputStream = loader.openOffline(url);
        if (inputStream != null) {
            return inputStream;
        }
        // The duplicate check and the add below are separate calls on the set, keyed on the
        // query-stripped URL.
        if (url != null && this.fetchingUrls.contains(UrlUtils.stripQuery(url))) {
            Log.e("OfflineManager", "readHtmlFromNetwork skip: " + url + ", already fetching.");
            return null;
        }
        if (url != null) {
            this.fetchingUrls.add(UrlUtils.stripQuery(url));
        }
        // The URL stays marked only while this fetch call runs and is unmarked as soon as it
        // returns.
        inputStream = loader.fetch(url, requestParams, refreshAfterRead);
        if (url != null) {
            this.fetchingUrls.remove(UrlUtils.stripQuery(url));
        }
        return inputStream;
    }

    public void prefetchHtml(String url, OfflineHtmlLoader.LoadListener callback) {
        // A duplicate prefetch still calls onFailure right away, so the callback must not be
        // null.
        if (url == null || !this.fetchingUrls.contains(UrlUtils.stripQuery(url))) {
            if (url != null) {
                this.fetchingUrls.add(UrlUtils.stripQuery(url));
            }
            OfflineHtmlLoader.Builder builder = new OfflineHtmlLoader.Builder(this.context, this.configManager, this.fetcher, this.resourceStore);
            // The listener is wrapped with a reference to this manager, which removeFetchingUrl
            // takes as its first argument.
            builder.setListener(new ForwardingCallback(this, callback));
            builder.build().load(url, null);
            return;
        }
        Log.e("OfflineManager", "prefetchHtml skip: " + url + ", already fetching.");
        callback.onFailure(url);
    }

    /**
     * Builds a new OfflineStreamProvider on every call.
     */
    public InputStream openStream(String pageUrl, String url) {
        return new OfflineStreamProvider(this.context, this.configManager, this.fetcher, this.resourceStore).readResource(pageUrl, url);
    }

    public Map<String, List<String>> getHeaders(String url) {
        return this.resourceStore.readHeaders(url);
    }

    public boolean isCached(String url) {
        return this.resourceStore.getResourceFile(url) != null;
    }
}
