/*
 * Re-downloads cached offline pages in the background. In the process named after the package, a
 * lifecycle callback counts started activities and, when the count falls to zero and more than two
 * hours have passed since the last check, calls refreshCache. refreshCache picks the configured
 * pages to refetch, oldest file first, and updateNext prefetches them one at a time, each
 * download's callback starting the next. The updating flag blocks overlapping runs until that
 * chain ends.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 当缓存的资源超过默认的时间后，进行重新加载
 */
public class CacheRefresher {
    private Context context;
    private OfflineManager downloader;
    private OfflineConfigManager pageStore;
    /**
     * True from refreshCache until updateNext runs out of configs; the chain only ends if
     * prefetchHtml calls one of its two listener methods for each page.
     */
    private boolean updating = false;
    private long lastUpdateTime     = 0;
    /**
     * Zero until the first refresh, so the first time the activity count drops to zero a refresh
     * is attempted.
     */
    private long lastCheckTime = 0;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Started minus stopped activities; it reaches zero when the last started activity stops.
        private int startedCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            boolean dead = startedCount <= 0;
            // 超过2小时
            if (dead && (System.currentTimeMillis() - lastCheckTime) > 2 * 60 * 60 * 1000) {
                // Stamped before refreshCache, so a refresh that bails out for no network or a run
                // in progress still delays the next try by two hours.
                lastCheckTime = System.currentTimeMillis();
                refreshCache();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public CacheRefresher(Application application,
                              OfflineManager downloader,
                              OfflineConfigManager pageStore) {
        if (application != null) {
            context = application.getApplicationContext();
            String current = null;
            // Application.getProcessName exists from API 28 (P); older versions, or an empty name,
            // fall back to /proc.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String name = Application.getProcessName();
                if (name != null && name.length() > 0) {
                    current = name;
                }
            }
            if (current == null) {
                try {
                    File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    // String.trim also strips the NUL bytes that end cmdline; on any failure
                    // current stays null and no callbacks are registered.
                    current = reader.readLine().trim();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the process named exactly after the package registers; a secondary process such
            // as pkg:remote never triggers refreshes.
            if (TextUtils.equals(current, context.getPackageName())) {
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
        this.downloader = downloader;
        this.pageStore = pageStore;
    }

    /**
     * 依次更新
     */
    final void updateNext(final Iterator<OfflineConfig> iterator) {
        if (!iterator.hasNext()) {
            updating = false;
            return;
        }
        final OfflineConfig config = iterator.next();
        // Success and failure both move on, so one failed page does not stop the rest.
        downloader.prefetchHtml(config.getHtmlUrl(), new OfflineHtmlLoader.LoadListener() {
            @Override
            public void onSuccess(String url, String filePath) {
                updateNext(iterator);
            }

            @Override
            public void onFailure(String url) {
                updateNext(iterator);
            }
        });
    }
    /**
     * Returns at once while a run is active or without network, leaving lastUpdateTime unchanged.
     */
    public synchronized void refreshCache() {
        if (updating) {
            Log.e("w2", "already updating.");
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            Log.e("w2", "network not avaliable.");
            return;
        }
        updating = true;
        lastUpdateTime = System.currentTimeMillis();
        // A first manual refresh also starts the two-hour window of the background check.
        if (lastCheckTime == 0) {
            lastCheckTime = lastUpdateTime;
        }
        Collection<OfflineConfig> configs = pageStore.getConfigs();
        List<File> htmlFiles = new LinkedList<>();
        HashMap<String, String> mapPathToUrl = new HashMap<>();
        // 按更新时间排序
        for (OfflineConfig config : configs) {
            String path = null;
            if (config.getHtml() != null) {
                path = config.getHtml().getPath();
            }
            if (path != null) {
                htmlFiles.add(new File(path));
                mapPathToUrl.put(path, config.getHtmlUrl());
            }
        }
        // Ascending lastModified, so the stalest pages are refetched first.
        Collections.sort(htmlFiles, new CacheUtils.LastModifiedComparator());
        List<OfflineConfig> waitingForUpdate = new ArrayList<>();
        for (File f : htmlFiles) {
            // The map is keyed by the stored path and looked up by the absolute path; the config
            // is read again from pageStore and skipped if it is gone.
            String url = mapPathToUrl.get(f.getAbsolutePath());
            OfflineConfig config = pageStore.getConfig(url);
            if (config == null) continue;
            waitingForUpdate.add(config);
        }

        for (Iterator<OfflineConfig> iterator = waitingForUpdate.iterator(); iterator.hasNext();) {
            OfflineConfig config = iterator.next();
            // Incomplete pages stay in the list and are always refetched.
            if (!config.isComplete()) continue;
            boolean recently = false;
            OfflineConfig.AssetConfig html = config.getHtml();
            if (html != null) {
                // 60 * 60 * 1000 ms is one hour: a page whose html was updated 30 minutes ago is
                // dropped, while one updated 2 hours ago goes on to the resource check.
                recently = System.currentTimeMillis() - html.getUpdateTime() < 60 * 60 * 1000;
            }
            if (recently) {
                iterator.remove();
            } else {
                boolean resourceAvailable = downloader.isResourceAvailable(config);
                // Pages still fresh in the cache are dropped too.
                if (resourceAvailable) {
                    iterator.remove();
                }
            }
        }
        updateNext(waitingForUpdate.iterator());
    }
}
