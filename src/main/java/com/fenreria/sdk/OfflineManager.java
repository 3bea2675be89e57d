package com.fenreria.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import d.a.d_2;
import d.a.q.b.a_2;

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
     * Entries are URLs with the query stripped, so requests that differ only in query share one
     * in-flight slot.
     */
    private Set<String> fetchingUrls = Collections.synchronizedSet(new HashSet());
    private OfflineConfigManager fileCache;
    private OfflineFetcher fetcher;
    private OfflineCache resourceStore;

    /**
     * Strips the query the same way as when adding, so the removed key matches. A null URL is
     * ignored, and a null manager throws NullPointerException.
     */
    static void removeFetchingUrl(OfflineManager offlineManager, String str) {
        Objects.requireNonNull(offlineManager);
        if (str != null) {
            offlineManager.fetchingUrls.remove(UrlUtils.stripQuery(str));
        }
    }

    /**
     * The first caller's context decides the instance. Contexts passed on later calls are ignored.
     */
    public static OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager(context);
        }
        return instance;
    }

    private OfflineManager(Context context) {
        // Holding the application context keeps any Activity that was passed in from being
        // retained by the singleton.
        this.context = context.getApplicationContext();
        this.fileCache = new OfflineConfigManager(this.context);
        this.resourceStore = new OfflineCache(this.context, this.fileCache);
        this.fetcher = new OfflineFetcher(this.resourceStore);
        this.fileCache.setListener(new OfflineConfigManager.ConfigListener() {});
        // CacheRefresher receives null unless the context passed in is itself an Application.
        Application application = null;
        if (context instanceof Application) {
            application = (Application) context;
        }
        new CacheRefresher(application, this, this.fileCache);
    }

    boolean configsLoaded;
    boolean pendingFreeCache;

    /**
     * While configs are not loaded, this only records the request in pendingFreeCache.
     */
    public void startFreeCache() {
        if (!configsLoaded) {
            Log.w("OfflineManager", "startFreeCache error, configs not loaded.");
            pendingFreeCache = true;
            return;
        }
        pendingFreeCache = false;
        d_2 onSubscribe = emitter -> {
            resourceStore.freeCache();
            emitter.onComplete();
        };
        // The outcome and any error go to no-op consumers.
        new d.a.q.e.a.c_2<>(onSubscribe).n(d.a.s.a_2.b()).j(d.a.m.a.a_2.a()).l(NoOpVoidConsumer.INSTANCE, NoOpThrowableConsumer.INSTANCE, a_2.c, a_2.a());
    }

    public boolean isResourceAvailable(OfflineConfig oc) {
        OfflineConfig.AssetConfig html = oc.getHtml();
        return html == null || html.getUrl() == null || this.resourceStore.isCacheExpired(html.getUrl());
    }

    /**
     * Checks the cache first. Returns null without a request if the same stripped URL is already
     * being fetched. A null URL skips this de-duplication.
     */
    public InputStream readHtml(String url, Map<String, String> requestParams, boolean refreshAfterRead) {
        HtmlLoader loader = new HtmlLoader(this.context, this.fileCache, this.fetcher, this.resourceStore);
        InputStream inputStream = loader.readFromCache(url);
        if (inputStream != null) {
            return inputStream;
        }
        if (url != null && this.fetchingUrls.contains(UrlUtils.stripQuery(url))) {
            Log.e("OfflineManager", "readHtmlFromNetwork skip: " + url + ", already fetching.");
            return null;
        }
        if (url != null) {
            this.fetchingUrls.add(UrlUtils.stripQuery(url));
        }
        inputStream = loader.readFromNetwork(url, requestParams, refreshAfterRead);
        if (url != null) {
            this.fetchingUrls.remove(UrlUtils.stripQuery(url));
        }
        return inputStream;
    }

    public void prefetchHtml(String url, HtmlPrefetcher.LoadListener callback) {
        // A duplicate prefetch still calls onFinished right away, so the callback must not be
        // null.
        if (url == null || !this.fetchingUrls.contains(UrlUtils.stripQuery(url))) {
            if (url != null) {
                this.fetchingUrls.add(UrlUtils.stripQuery(url));
            }
            HtmlPrefetcher.Builder builder = new HtmlPrefetcher.Builder(this.context, this.fileCache, this.fetcher, this.resourceStore);
            builder.setListener(new ForwardingCallback(this, callback));
            builder.build().load(url, null);
            return;
        }
        Log.e("OfflineManager", "prefetchHtml skip: " + url + ", already fetching.");
        callback.onFinished();
    }

    /**
     * Builds a new HtmlLoader on every call.
     */
    public InputStream openStream(String halfHtmlSignal, String url) {
        return new HtmlLoader(this.context, this.fileCache, this.fetcher, this.resourceStore).openStream(halfHtmlSignal, url);
    }

    public Map<String, List<String>> getHeaders(String url) {
        return this.resourceStore.readHeaders(url);
    }

    public boolean isCached(String url) {
        return this.resourceStore.getResourceFile(url) != null;
    }
}
