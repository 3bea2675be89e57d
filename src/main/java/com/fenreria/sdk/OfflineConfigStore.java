/*
 * Keeps offline configs as JSON files in the cache directory, one per page URL, each named by
 * CacheUtils.cacheFileName with a _config suffix. A FileObserver started in the constructor
 * reports the creation, completed writes and deletion of those files to the registered
 * ConfigListener. listConfigs parses every such file, clears asset entries whose data or headers
 * file is gone, and rewrites the configs it changed. saveConfig merges a config with any copy
 * already on disk before writing it, while getConfig, deleteConfig and loadConfig reach a single
 * file by URL or by file name.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class OfflineConfigStore {
    private static final String TAG = "OfflineConfigStore";
    /**
     * Built with LOWER_CASE_WITH_UNDERSCORES, so a field named responseTime would map to the JSON
     * key response_time on both read and write.
     */
    private Gson gson;
    private Context context;
    private ConfigListener configListener;
    // Held in a field: a FileObserver that is garbage collected stops delivering events.
    private ConfigFileObserver fileObserver;

    private class ConfigFileObserver extends FileObserver {

        /**
         * @param path The directory to watch for changes
         */
        public ConfigFileObserver(String path) {
            // The mask limits delivery to files that are created, closed after writing, or deleted
            // in the watched directory.
            super(path, CREATE | DELETE | CLOSE_WRITE);
        }

        /**
         * Called when a file in the watched directory is created, written or deleted
         *
         * @param event The type of event that happened
         * @param path  The path, relative to main watch directory, of the file or directory that was modified.
         *              If the event type is due to the main monitored object, then this is null
         */
        @Override
        public void onEvent(int event, @Nullable String path) {
            // Only names ending in _config pass, so other files in the directory raise no
            // callback; a null path means the event concerns the directory itself.
            if (path == null || !path.endsWith("_config")) {
                return;
            }

            // configListener is read on every event, so a listener set after construction still
            // receives later events; when none is set, the event is dropped.
            if (event == CREATE) {
                if (configListener != null) {
                    configListener.onConfigCreated(path);
                }
            } else if (event == CLOSE_WRITE) {
                if (configListener != null) {
                    configListener.onConfigUpdated(path);
                }
            } else if (event == DELETE) {
                if (configListener != null) {
                    configListener.onConfigDeleted(path);
                }
            }
        }
    }

    public interface ConfigListener {
        void onConfigCreated(String configName);

        void onConfigUpdated(String configName);

        void onConfigDeleted(String configName);
    }

    public OfflineConfigStore(Context context) {
        this.context = context;

        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();

        // With no cache directory, nothing is watched and the listener is never called.
        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        if (cacheDirectory != null) {
            fileObserver = new ConfigFileObserver(cacheDirectory);
            fileObserver.startWatching();
        }
    }

    /**
     * Returns null when the cache directory is unknown, missing or cannot be listed, and an empty
     * list when it holds no readable config.
     */
    @Nullable
    public List<OfflineConfig> listConfigs() {
        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        if (cacheDirectory == null) {
            return null;
        }

        File file = new File(cacheDirectory);
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        List<OfflineConfig> configList = new ArrayList<>();
        for (File f : files) {
            String name = f.getName();
            if (name == null || !(name.endsWith("_config"))) {
                continue;
            }

            // Files that fail to read or parse are left out of the result.
            OfflineConfig config = readConfig(f);
            if (config != null) {

                boolean allFilesExist = true;

                OfflineConfig.AssetConfig htmlAssetConfig = config.getHtml();
                // An asset stays usable only if both its data file and the headers file named by
                // OfflineCache.headersFileName exist; if either is missing, path becomes null and
                // responseTime becomes 0. For example, a deleted page file clears the HTML entry
                // and marks the config for rewriting.
                if (htmlAssetConfig != null && htmlAssetConfig.getPath() != null) {
                    String path = htmlAssetConfig.getPath();
                    File fr = new File(path);
                    if (!fr.exists() || !fr.isFile()) {
                        htmlAssetConfig.setPath(null);
                        htmlAssetConfig.setResponseTime(0);
                        allFilesExist = false;
                    }
                    File fh = new File(OfflineCache.headersFileName(path));
                    if (!fh.exists() || !fh.isFile()) {
                        htmlAssetConfig.setPath(null);
                        htmlAssetConfig.setResponseTime(0);
                        allFilesExist = false;
                    }
                }

                List<OfflineConfig.AssetConfig> resources = config.getResources();
                if (resources != null) {
                    for (OfflineConfig.AssetConfig resource : resources) {
                        // Null entries and entries already without a path are skipped.
                        if (resource == null || resource.getPath() == null) {
                            continue;
                        }
                        String path = resource.getPath();
                        File fr = new File(path);
                        if (!fr.exists() || !fr.isFile()) {
                            resource.setPath(null);
                            resource.setResponseTime(0);
                            allFilesExist = false;
                        }
                        File fh = new File(OfflineCache.headersFileName(path));
                        if (!fh.exists() || !fh.isFile()) {
                            resource.setPath(null);
                            resource.setResponseTime(0);
                            allFilesExist = false;
                        }
                    }
                }

                // Rewrites the file through saveConfig, which merges it with the copy on disk; the
                // list still gets this in-memory config even if that write fails.
                if (!allFilesExist) {
                    saveConfig(config);
                }

                configList.add(config);
            }
        }

        return configList;
    }

    /**
     * Returns null on a read error or on any exception from Gson, and fromJson also yields null
     * for empty input. A parsed config gets the file's modification time as lastModified.
     */
    private OfflineConfig readConfig(File file) {
        String json;
        try {
            json = SdkUtils.readFileWithCharsetName(file, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        OfflineConfig config;
        try {
            config = gson.fromJson(json, OfflineConfig.class);
            if (config != null) {
                config.setLastModified(file.lastModified());
            }
        } catch (Exception e) {
            config = null;
        }
        return config;
    }

    public static String configFileName(String url) {
        String fileName = CacheUtils.cacheFileName(url, true);
        return fileName + "_config";
    }

    public File findConfigFile(String url) {
        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        if (cacheDirectory == null) {
            return null;
        }
        // The argument is joined to the cache directory as given, with no configFileName mapping,
        // and a directory by that name counts as absent.
        File file = new File(cacheDirectory, url);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        return file;
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Needs the HTML asset because its URL names the file. Returns the saved config with
     * lastModified taken from disk, or null after logging when the HTML asset or cache directory
     * is missing or the JSON conversion or write fails.
     */
    public OfflineConfig saveConfig(OfflineConfig offlineConfig) {
        OfflineConfig.AssetConfig htmlAssetConfig = offlineConfig.getHtml();
        if (htmlAssetConfig == null) {
            Log.e(TAG, "saveConfig error: htmlAssetConfig is null.");
            return null;
        }

        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        if (cacheDirectory == null) {
            Log.e(TAG, "saveConfig error: cachePath is null.");
            return null;
        }
        String fileName = configFileName(htmlAssetConfig.getUrl());
        String path = cacheDirectory + File.separator + fileName;
        File file = new File(path);

        OfflineConfig existingConfig;
        // When an existing file reads back, the passed config is merged with it and the merged
        // result is what gets written; an unreadable file is written over without merging.
        if (file.exists()) {
            existingConfig = readConfig(file);
            if (existingConfig != null) {
                offlineConfig = offlineConfig.merge(existingConfig);
            }
        } else {
            existingConfig = null;
        }

        String json = gson.toJson(offlineConfig);
        if (json == null) {
            Log.e(TAG, "saveConfig error: convert config to json error.");
            return null;
        }
        try {
            SdkUtils.writeStringToFile(file, json, Charset.forName("utf-8"), false);
        } catch (IOException e) {
            Log.e(TAG, "saveConfig error", e);
            return null;
        }

        offlineConfig.setLastModified(file.lastModified());

        return offlineConfig;
    }

    /**
     * Returns the result of File.delete, or false after logging when the cache directory is
     * unknown or no file exists for the URL.
     */
    public boolean deleteConfig(String url) {
        String cachePath = CacheUtils.getCacheDirectory(context);
        if (cachePath == null) {
            String errMsg = "deleteConfig error: cachePath is null.";
            Log.e(TAG, errMsg);
            return false;
        }
        String fileName = configFileName(url);
        String path = cachePath + File.separator + fileName;
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            String errMsg = "deleteConfig error: file '" + fileName + "' not exists.";
            Log.e(TAG, errMsg);
            return false;
        }
    }

    /**
     * Returns null when the directory is unknown, the file is absent, or readConfig fails on it.
     */
    public OfflineConfig getConfig(String url) {
        String cachePath = CacheUtils.getCacheDirectory(context);
        if (cachePath == null) {
            String errMsg = "getConfig error: cachePath is null.";
            Log.e(TAG, errMsg);
            return null;
        }
        String fileName = configFileName(url);
        String path = cachePath + File.separator + fileName;
        File file = new File(path);
        OfflineConfig offlineConfig;
        if (file.exists()) {
            offlineConfig = readConfig(file);
        } else {
            String errMsg = "getConfig error: file not exists.";
            Log.e(TAG, errMsg);
            return null;
        }
        return offlineConfig;
    }

    /**
     * fileName goes straight to findConfigFile, so it must be a name inside the cache directory,
     * such as one received by ConfigListener.
     */
    public OfflineConfig loadConfig(String fileName) {
            File configFile = findConfigFile(fileName);
            if (configFile == null) {
                return null;
            }
            return readConfig(configFile);
    }
}
