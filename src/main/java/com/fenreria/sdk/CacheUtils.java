/*
 * Helpers that name, find and delete cached files in an "offlineweb" subdirectory of the app's
 * cache directory, plus a comparator that orders files oldest-modified first.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

public class CacheUtils {

    public static class LastModifiedComparator implements Comparator<File> {
        @Override
        public int compare(File lhsFile, File rhsFile) {
            return lhsFile.lastModified() > rhsFile.lastModified() ?
                    1 : (lhsFile.lastModified() == rhsFile.lastModified() ? 0 : -1);
        }
    }

    public static String getCachedPath(String cacheDirectory, String url, boolean stripQuery) {
        String resourceName = cacheFileName(url, stripQuery);
        File result = new File(cacheDirectory, resourceName);
        // Returns null when no file exists under the derived name.
        if (result.exists()) {
            return result.getAbsolutePath();
        }
        return null;
    }

    public static String cacheFileName(String fileUrl, boolean stripQuery) {
        if (stripQuery) {
            fileUrl = UrlUtils.stripQuery(fileUrl);
        }
        String ext = AppUtils.getFileExtension(fileUrl);
        // Hex of the URL's hashCode plus its extension; a negative hash such as -1 gives
        // "ffffffff". With stripQuery, URLs that differ only in their query share one name.
        return Integer.toHexString(fileUrl.hashCode()) + ext;
    }

    public static boolean removeCacheFile(Context context, String fileName) {
        String cacheDirectory = getCacheDirectory(context);
        File file = new File(cacheDirectory, fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static String getCacheDirectory(Context context) {
        // Falls back to the external cache directory only when getCacheDir is null; mkdir creates
        // just the last level, and null is returned if that fails.
        String path = context.getCacheDir() != null
                ? context.getCacheDir() + File.separator + "offlineweb"
                : context.getExternalCacheDir() + File.separator + "offlineweb";
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdir = file.mkdir();
            if (!mkdir) {
                return null;
            }
        }
        return path;
    }
}
