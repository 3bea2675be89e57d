package com.fenreria.sdk;

import java.util.Arrays;

/**
 * Saves one finished download to the cache on its own thread, then records its path in the config.
 */
class CacheWriteThread extends Thread {
    final OfflineResourceLoader.DownloadTask task;

    CacheWriteThread(OfflineResourceLoader.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        // Keeps only the first length bytes. The buffer may be larger than what was filled.
        byte[] data = Arrays.copyOf(task.buffer, task.length);
        String path = task.owner.cache.save(task.url, data);
        // Record the downloaded resource with its local path in the config
        OfflineConfig.AssetConfig assetConfig = new OfflineConfig.AssetConfig();
        assetConfig.setUrl(task.url);
        assetConfig.setPath(path);
        assetConfig.setResponseTime(System.currentTimeMillis());
        assetConfig.setUpdateTime(System.currentTimeMillis());
        task.owner.configManager.updateAssetConfig(assetConfig);
        OfflineResourceLoader.onResourceCached(task.owner, task.url, data);
    }
}
