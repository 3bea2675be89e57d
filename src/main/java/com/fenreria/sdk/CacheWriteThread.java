/*
 * Persists, on its own thread, the bytes a CachingInputStream has gathered. It saves them through
 * the owner's cache, records the URL, local path and times as the owner's HTML asset, then passes
 * the bytes to OfflineStreamProvider.saveHtmlResources.
 */
package com.fenreria.sdk;

import java.util.Arrays;

class CacheWriteThread extends Thread {
    final OfflineStreamProvider.CachingInputStream task;

    CacheWriteThread(OfflineStreamProvider.CachingInputStream task) {
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        // Only the filled part of the buffer is kept; written 10 on a 64-byte buffer gives 10
        // bytes.
        byte[] data = Arrays.copyOf(task.buffer, task.written);
        String path = task.owner().cache.saveResource(task.url, data);
        // Record the downloaded resource with its local path in the config
        OfflineConfig.AssetConfig assetConfig = new OfflineConfig.AssetConfig();
        assetConfig.setUrl(task.url);
        assetConfig.setPath(path);
        assetConfig.setResponseTime(System.currentTimeMillis());
        assetConfig.setUpdateTime(System.currentTimeMillis());
        task.owner().config.setHtml(assetConfig);
        OfflineStreamProvider.saveHtmlResources(task.owner(), task.url, data);
    }
}
