/*
 * Keeps downloaded asset files in one app-wide cache directory, names each file by a hash of its
 * URL, and trims the directory when it grows large. putFile moves a file into place and, once the
 * total exceeds 150 MB, evicts the least recently modified files. getFile refreshes a hit's
 * modification time so that eviction treats it as recently used. The directory is chosen by the
 * first getInstance call and stored statically.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class AssetCache {
    private static AssetCache instance = null;
    private static File cacheDir;

    public File putFile(String url, File file) {
        String fileName = getFileName(url);
        // An existing file with the same name is removed first so the rename can take its place.
        File cacheFile = new File(cacheDir + File.separator + fileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // The size check and eviction run only when the move succeeds. A failed rename returns
        // null.
        if (file.renameTo(cacheFile)) {
            synchronized (this) {
                if (cacheDir.exists()) {
                    File[] fileList = cacheDir.listFiles();
                    if (fileList != null) {
                        int dirSize = 0;
                        for (int i = 0; i < fileList.length; i++) {
                            dirSize += fileList[i].length();
                        }
                        AppUtils.formatSize(dirSize);
                        if (dirSize > 150 * 1024 * 1024) {
                            AppUtils.formatSize(150 * 1024 * 1024);
                            // Deletes 40 percent of the files plus one, truncated, starting from
                            // the oldest. With 10 files, 0.4*10+1 gives 5 deletions.
                            int removeCount = (int) ((0.4 * fileList.length) + 1);
                            Arrays.sort(fileList, new LastModifiedComparator());
                            for (int i = 0; i < removeCount; i++) {
                                fileList[i].delete();
                            }
                        }
                    }
                }
            }
            return cacheFile;
        }
        return null;
    }

    public File getFile(String url) {
        String fileName = getFileName(url);
        File cacheFile = new File(cacheDir + File.separator + fileName);
        if (cacheFile.exists()) {
            synchronized (this) {
                // Touching the file moves it later in the eviction order used by putFile.
                cacheFile.setLastModified(System.currentTimeMillis());
            }
            return cacheFile;
        }
        return null;
    }

    private AssetCache(Context context) {
        // Falls back to the external cache directory when the internal one is unavailable.
        if (context.getCacheDir() != null) {
            cacheDir = new File(context.getCacheDir(),"adflyassets");
        } else {
            cacheDir = new File(context.getExternalCacheDir(),"adflyassets");
        }
        if (cacheDir.getParentFile() != null) {
            if (!cacheDir.getParentFile().exists()) {
                cacheDir.getParentFile().mkdir();
            }
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    public static AssetCache getInstance(Context context) {
        synchronized (AssetCache.class) {
            if (instance == null) {
                synchronized (AssetCache.class) {
                    if (instance == null) {
                        instance = new AssetCache(context);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * A name is the hex hashCode of the URL plus the URL's extension, so URLs that share both map
     * to the same file.
     */
    public static String getFileName(String url) {
        return Integer.toHexString(url.hashCode()) + AppUtils.getFileExtension(url);
    }

    private static class LastModifiedComparator implements Comparator<File> {
        LastModifiedComparator() {}

        @Override
        public int compare(File first, File second) {
            // Orders files by ascending modification time, so the oldest come first after sorting.
            return first.lastModified() > second.lastModified() ? 1 : (first.lastModified() == second.lastModified() ? 0 : -1);
        }
    }

    /**
     * Recreates the directory and its parent if they were removed after construction.
     */
    public String getCacheDirPath() {
        if (cacheDir.getParentFile() != null) {
            if (!cacheDir.getParentFile().exists()) {
                cacheDir.getParentFile().mkdir();
            }
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir.getAbsolutePath();
    }
}
