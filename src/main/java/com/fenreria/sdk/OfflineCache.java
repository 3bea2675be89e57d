/*
 * Stores downloaded page files and their response headers in the cache directory, and keeps them
 * in step with the page configs in OfflineConfigManager. Each file is named by
 * CacheUtils.cacheFileName from its query-stripped URL, and its headers are saved as a JSON object
 * of string arrays in a sibling file with a "_headers" suffix. isCacheExpired judges freshness
 * from the saved Response-Time and Cache-Control max-age, and getResourceFile checks a file's
 * length against Content-Length. removePage, removeUnusedFiles and trimCache delete files and
 * configs, with trimCache shedding the oldest pages once the directory passes 10 MiB.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCache {

    /**
     * Resolved once here, unlike removeUnusedFiles and trimCache, which ask CacheUtils again on
     * each call.
     */
    private final String cacheDirectory;
    private final Context context;
    private final OfflineConfigManager configStore;

    public OfflineCache(Context context, OfflineConfigManager configStore) {
        this.context = context;
        this.configStore = configStore;
        this.cacheDirectory = CacheUtils.getCacheDirectory(context);
    }

    /**
     * For example "1a2b.js" becomes "1a2b.js_headers".
     */
    public static String headersFileName(String fileName) {
        return fileName + "_headers";
    }

    private static File headersFile(String cacheDirectory, String url) {
        // Always the query-stripped name, so a.js?v=1 and a.js?v=2 share one headers file.
        String cacheFileName = CacheUtils.cacheFileName(url, true);
        return new File(cacheDirectory, headersFileName(cacheFileName));
    }

    /**
     * 移除 URL 关联的缓存文件和配置
     */
    public boolean removePage(String url) {
        OfflineConfig config = configStore.getConfig(url);
        if (config == null) {
            Log.e("OfflineStore", "removePage error: config not found.");
            return false;
        }
        OfflineConfig.AssetConfig html = config.getHtml();
        if (html != null) {
            String path = html.getPath();
            if (path != null) {
                // Only the file name is used, and removeCacheFile looks for it in the cache
                // directory; the matching headers file is removed the same way.
                File file = new File(path);
                CacheUtils.removeCacheFile(context, file.getName());
                file = new File(headersFileName(path));
                CacheUtils.removeCacheFile(context, file.getName());
            }
        }
        List<OfflineConfig.AssetConfig> resources = config.getResources();
        if (resources != null) {
            for (OfflineConfig.AssetConfig resource : resources) {
                String path = resource.getPath();
                if (path == null) continue;
                File file = new File(path);
                CacheUtils.removeCacheFile(context, file.getName());
                file = new File(headersFileName(path));
                CacheUtils.removeCacheFile(context, file.getName());
            }
        }
        // The config goes even if a delete failed; false is returned only when no config exists.
        configStore.removeConfig(url);
        return true;
    }

    /**
     * 移除不需要的资源
     */
    private synchronized void removeUnusedFiles() {
        // 最新的配置信息
        Collection<OfflineConfig> configs = configStore.getConfigs();
        // Whitelist of every html and resource path recorded by a current config, each with its
        // headers file.
        Set<String> whiteList = new HashSet<>();
        // 遍历资源
        for (OfflineConfig config : configs) {
            if (config.getHtml() != null && config.getHtml().getPath() != null) {
                whiteList.add(config.getHtml().getPath());
                whiteList.add(headersFileName(config.getHtml().getPath()));
            }
            List<OfflineConfig.AssetConfig> resources = config.getResources();
            if (resources != null) {
                for (OfflineConfig.AssetConfig assetConfig : resources) {
                    if (assetConfig == null) continue;
                    String path = assetConfig.getPath();
                    if (path != null) {
                        whiteList.add(path);
                        whiteList.add(headersFileName(path));
                    }
                }
            }
        }
        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        // Without a cache directory, or one that cannot be listed, nothing is deleted.
        if (cacheDirectory == null) return;
        File dir = new File(cacheDirectory);

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            String absolutePath = file.getAbsolutePath();
            // 配置文件信息
            if (absolutePath.endsWith("_config")) {
                continue;
            }
            // An entry survives only if its absolute path equals a stored path exactly; entries
            // ending in "_config" are always kept.
            if (!whiteList.contains(absolutePath)) {
                // The result of delete is ignored; a non-empty subdirectory, for one, is left in
                // place.
                file.delete();
            }
        }
    }

    public synchronized void trimCache() {

        // Unreferenced files go first, so the size measured below counts only files some config
        // still uses, plus the _config files.
        removeUnusedFiles();

        String cacheDirectory = CacheUtils.getCacheDirectory(context);
        File dir = null;
        long cacheSize = 0;
        if (cacheDirectory != null) {
            dir = new File(cacheDirectory);
            if (dir.exists() && dir.isDirectory()) {
                cacheSize = SdkUtils.sizeOfDirectory(dir);
            }
        }
        AppUtils.recordCacheSize(cacheSize);
        // 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MiB; below it nothing more is removed.
        if (cacheSize > 10485760L) {
            Collection<OfflineConfig> configs = configStore.getConfigs();
            List<File> needRemoveFiles = new LinkedList<>();
            HashMap<String, String> mapPathToUrl = new HashMap<>();
            // 按更新时间排序
            for (OfflineConfig config : configs) {
                String path = null;
                if (config.getHtml() != null) {
                    path = config.getHtml().getPath();
                }
                if (path != null) {
                    needRemoveFiles.add(new File(path));
                    mapPathToUrl.put(path, config.getHtmlUrl());
                }
            }
            // Oldest lastModified first, so the loop below removes from the old end.
            Collections.sort(needRemoveFiles, new CacheUtils.LastModifiedComparator());
            // Removes the 40% of pages used longest ago (reading a page touches its file).
            final int numToRemove = (int) (needRemoveFiles.size() * 0.4 + 1);
            // For 10 pages, (int)(10 * 0.4 + 1) = 5 are removed; for 1 page, (int)1.4 = 1, so any
            // page left is removed once the limit is passed.
            for (int i = 0; i < numToRemove && i < needRemoveFiles.size(); i++) {
                File toRemove = needRemoveFiles.get(i);
                // The URL is found by the file's absolute path; removePage also deletes the page's
                // resource and headers files.
                removePage(mapPathToUrl.get(toRemove.getAbsolutePath()));
            }
        }
    }

    public File getCacheFile(String url) {
        // Existence check only; getResourceFile below also checks the length.
        String path = CacheUtils.getCachedPath(cacheDirectory, url, true);
        if (path == null) return null;
        return new File(path);
    }

    /**
     * Writes under the same query-stripped name that getCacheFile and getResourceFile look up;
     * returns that path, or null after an IOException.
     */
    public String saveResource(String baseUrl, byte[] resourceBytes) {
        String cacheFileName = CacheUtils.cacheFileName(baseUrl, true);
        String cachedPath = cacheDirectory + File.separator + cacheFileName;
        File cacheFile = new File(cachedPath);
        try {
            FileOutputStream outputStream = null;
            final int size = resourceBytes.length;
            try {
                outputStream = SdkUtils.openOutputStream(cacheFile, false);
                outputStream.write(resourceBytes, 0, size);
                outputStream.close();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            return cachedPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveHeaders(String url, Map<String, List<String>> headers) {
        JSONObject jsonObject = new JSONObject();
        // Each header becomes a JSON array of its values; a null key is skipped.
        for (String headerKey : headers.keySet()) {
            if (headerKey == null) {
                continue;
            }
            List<String> headerValues = headers.get(headerKey);
            JSONArray jsonArray = new JSONArray(headerValues);
            try {
                jsonObject.put(headerKey, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Saved with a fresh response, so the freshness window restarts now. Stored as whole
        // seconds since the epoch, the same unit that isCacheExpired compares against.
        Map<String, List<String>> cached = readHeaders(url);
        int responseTime = (int)(System.currentTimeMillis() / 1000);
        List<String> value = new ArrayList<>();
        value.add(String.valueOf(responseTime));
        try {
            jsonObject.put("Response-Time", new JSONArray(value));
        } catch (JSONException e) {
        }

        // If the new headers have no key spelled exactly "Content-Type", the first old entry whose
        // key matches it ignoring case is copied in under that spelling; the has check stops the
        // loop once it is present.
        if (cached != null) {
            for (Map.Entry<String, List<String>> entry : cached.entrySet()) {
                if (entry.getValue() != null) {
                    String key = entry.getKey();
                    if (jsonObject.has("Content-Type")) {
                        break;
                    }
                    if ("Content-Type".equalsIgnoreCase(key)) {
                        JSONArray jsonArray = new JSONArray(entry.getValue());
                        try {
                            jsonObject.put("Content-Type", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }

        // The whole file is rewritten, so headers not in the new map are dropped, apart from the
        // carried Content-Type.
        File file = headersFile(cacheDirectory, url);
        String content = jsonObject.toString();
        try {
            SdkUtils.writeStringToFile(file, content, CharsetUtils.toCharset("utf-8"), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked case: "public, max-age=600" with Response-Time 1000 stays fresh up to second 1600
     * inclusive and is expired at 1601; no headers, no max-age, max-age=0 or no Response-Time all
     * give true.
     */
    public boolean isCacheExpired(String url) {
        boolean cacheExpired = true;
        Map<String, List<String>> headers = readHeaders(url);
        if (headers == null) {
            Log.w("OfflineStore", "isCacheExpired, headers is null.");
            return true;
        }
        int maxAge = 0;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            // Entries without values are skipped, and only the first value of a Cache-Control
            // entry is read.
            if (values == null || values.size() == 0) continue;
            if (key.equalsIgnoreCase("Cache-Control")) {
                // 以最后一个 Cache-Control 为准
                maxAge = 0;
                String value = values.get(0);
                if (value == null) continue;
                value = value.toLowerCase();
                // Directives are split on commas and trimmed, and the pattern is anchored at
                // both ends.
                String[] keyWords = value.split(",");

                Pattern pattern = Pattern.compile("^max-age=(\\d+)$");

                for (String keyWord : keyWords) {
                    Matcher matcher = pattern.matcher(keyWord.trim());
                    // The first max-age directive in the value wins; one too large for an int
                    // fails parseInt, and the loop tries the next directive.
                    if (matcher.find()) {
                        String group = matcher.group(1);
                        try {
                            maxAge = Integer.parseInt(group);
                            break;
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
        int responseTime = getResponseTime(headers);
        if (maxAge > 0
                && responseTime > 0
                && (int)(System.currentTimeMillis() / 1000) <= (responseTime + maxAge)) {
            cacheExpired = false;
        }
        return cacheExpired;
    }

    private static int getResponseTime(Map<String, List<String>> headers) {
        // 0 when there are no headers or no parseable Response-Time, which makes isCacheExpired
        // return true.
        if (headers == null) return 0;
        int responseTime = 0;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (values == null || values.size() == 0) continue;

            if (key.equalsIgnoreCase("Response-Time")) {
                String value = values.get(0);

                try {
                    responseTime = Integer.parseInt(value);
                    break;
                } catch (Exception ignore) {
                }
            }
        }
        return responseTime;
    }

    public Map<String, List<String>> readHeaders(String url) {
        File file = headersFile(cacheDirectory, url);
        // Returns null when the file is missing, unreadable or not a JSON object.
        if (!file.exists()) return null;

        String content = null;
        try {
            content = SdkUtils.readFileWithCharsetName(file, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (content == null) return null;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) return null;
        Map<String, List<String>> headers = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            // Keys whose value is not a JSON array are left out; keys keep the case they were
            // saved with.
            if (jsonArray == null) continue;
            List<String> headerValues = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.optString(i);
                if (item != null) {
                    headerValues.add(item);
                }
            }
            headers.put(key, headerValues);
        }
        return headers;
    }

    public File getResourceFile(String url) {
        // Like getCacheFile and saveResource, the file and its headers go by the query-stripped
        // name.
        String cachedPath = CacheUtils.getCachedPath(cacheDirectory, url, true);
        if (cachedPath == null) return null;

        // Content-Length 2048 with a 2048-byte file returns the file; with a 1000-byte file it
        // logs and returns null; no header, or 0, skips the check.
        long contentLength = contentLength(readHeaders(url));
        File file = new File(cachedPath);

        // 校验文件大小
        if (contentLength == 0 || contentLength == file.length()) {
            return file;
        } else {
            Log.e("OfflineStore", String.format(Locale.ENGLISH,
                    "findResourceCache error, file length: (%d) != contentLength: (%d)", file.length(), contentLength));
        }
        return null;
    }

    /** The headers' Content-Length, whatever its case; 0 when missing or unparseable. */
    static long contentLength(Map<String, List<String>> headers) {
        String contentLengthStr = null;
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (values == null || values.size() == 0) continue;

                // The first matching entry in map iteration order wins, and only its first value
                // is read.
                if ("Content-Length".equalsIgnoreCase(key)) {
                    contentLengthStr = values.get(0);
                    break;
                }
            }
        }
        long contentLength = 0;
        if (contentLengthStr != null) {
            try {
                contentLength = Long.parseLong(contentLengthStr);
            } catch (Exception ignore) {
            }
        }
        return contentLength;
    }
}
