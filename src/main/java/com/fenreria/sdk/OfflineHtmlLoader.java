/*
 * Stores a web page for offline use. It takes the html from the file cache or the network, pulls
 * the img, link, script and style urls out of it, hands each url to helper tasks, and scans
 * fetched css files for background urls. load drives this as an RxJava chain: the html step runs
 * on the SDK executor, and the final result reaches the listener on the main thread. pageConfig
 * and fromCache are shared by downloadHtml, readCachedFile and loadOfflineResource, and load
 * resets both at its start. A loader is made through Builder, given an optional listener, and then
 * load is called.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class OfflineHtmlLoader {

    /**
     * Rebuilt by each load. readCachedFile and downloadHtml record the html asset into it, and
     * load's completion action saves it through cacheStore.
     */
    OfflineConfig pageConfig;
    // set when the html has been served from the local cache
    private boolean fromCache = false;

    private final Context context;
    private final OfflineConfigManager cacheStore;
    private final OfflineFetcher httpClient;
    /**
     * Queried by url for expiry, cached files and stored headers; most cache reads and writes in
     * this class go through it.
     */
    private final OfflineCache fileCache;

    /**
     * Set only through Builder.setListener. It may stay null, and each use checks for that.
     */
    private LoadListener listener;

    public OfflineHtmlLoader(Context context,
                              OfflineConfigManager cacheStore,
                              OfflineFetcher httpClient,
                              OfflineCache fileCache) {
        this.context = context;
        this.cacheStore = cacheStore;
        this.httpClient = httpClient;
        this.fileCache = fileCache;
    }

    /**
     * Returns null when no cache file exists or reading fails. The file is recorded as pageConfig's
     * html asset before the read, and the 304 branch of downloadHtml relies on that.
     */
    private byte[] readCachedFile(String url) {
        final File cacheFile = fileCache.getCacheFile(url);
        if (cacheFile == null) {
            return null;
        }
        cacheFile.getName();
        OfflineConfig.AssetConfig asset = new OfflineConfig.AssetConfig();
        asset.setUrl(url);
        asset.setPath(cacheFile.getPath());
        // The asset is recorded before reading, so it stays set even when the read below fails and
        // null is returned.
        pageConfig.setHtml(asset);

        byte[] data = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            data = AppUtils.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { /* ignore */ }
            }
        }
        return data;
    }

    /**
     * extract resource urls form html bytes data.
     * @param url the `url` which html data come from.
     * @param data html data bytes
     * @param skippedTags tag names (img, link, script, style) whose resources are skipped
     * @return resource urls extracted
     */
    public static Set<String> extractResourceUrls(final String url, byte[] data, final String[] skippedTags) {
        final boolean allowImg;
        final boolean allowLink;
        final boolean allowScript;
        final boolean allowStyle;

        // A null or empty skippedTags leaves all four tags enabled. Names match exactly, so "IMG"
        // would not disable img.
        HashSet<String> skippedTagSet = new HashSet<>();
        if (skippedTags != null && skippedTags.length > 0) {
            List<String> skippedTagList = Arrays.asList(skippedTags);
            skippedTagSet.addAll(skippedTagList);
        }

        // Each flag is true unless its tag name is in skippedTags; for example, {"script"} keeps
        // img, link and style and drops script.
        allowImg = !skippedTagSet.contains("img");
        allowLink = !skippedTagSet.contains("link");
        allowScript = !skippedTagSet.contains("script");
        allowStyle = !skippedTagSet.contains("style");

        final Set<String> resourceSet = new HashSet<>();
        String html = null;
        try {
            // If decoding throws, html stays null and the empty set is returned.
            html = new String(data, CharsetUtils.forName("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (html != null) {
            HtmlParser.TagListener tagHandler = new HtmlParser.TagListener() {
                @Override
                public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
                    // Only opening tags are inspected. One attribute is read per allowed tag: src
                    // for img, script and style, and href for link.
                    if (opening) {
                        String resourceUrl = null;
                        String attrName = null;
                        if ("img".equals(tag) && allowImg) {
                            attrName = "src";
                        } else if ("link".equals(tag) && allowLink) {
                            attrName = "href";
                        } else if ("script".equals(tag) && allowScript) {
                            attrName = "src";
                        } else if ("style".equals(tag) && allowStyle) {
                            attrName = "src";
                        } else {
                            // Tags other than these four, and disabled ones, add nothing.
                            return false;
                        }
                        resourceUrl = HtmlParser.getAttribute(attributes, attrName);
                        if (resourceUrl != null) {
                            resourceUrl = resolveUrl(url, resourceUrl);
                            if (resourceUrl != null) {
                                // The set collapses duplicates, so a url referenced twice appears
                                // once in the result.
                                resourceSet.add(resourceUrl);
                            }
                        }
                    }
                    return false;
                }
            };
            final HtmlParser parser = new HtmlParser(tagHandler);
            // Html.fromHtml runs here only for its tag callbacks; the Spanned text it returns is
            // discarded.
            Html.fromHtml(html, null, parser);
        }
        return resourceSet;
    }

    /**
     *  Extract background image urls, typically url(...), from a css file.
     */
    static Set extractCssUrls(final String url, String cssFile) {
        // A file that cannot be opened or read leaves css null and yields an empty set.
        HashSet<String> cssSet = new HashSet<>();
        String css = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(cssFile);
            css = AppUtils.readToString(is, CharsetUtils.forName("utf-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (css != null) {
            // Matches only "background:" or "background-image:" with no space before the colon.
            // The reluctant group stops at the first ')', so each url(...) on a line is its own
            // match.
            Pattern pattern = Pattern.compile("background(?:-image)?:\\s*url\\((.+?)\\)");
            Matcher matcher = pattern.matcher(css);
            String resourceUrl;
            while (matcher.find()) {
                resourceUrl = matcher.group(1);
                if (resourceUrl != null && resourceUrl.length() > 0) {
                    resourceUrl = resolveUrl(url, resourceUrl);
                    if (resourceUrl != null) {
                        cssSet.add(resourceUrl);
                    }
                }
            }
        }
        return cssSet;
    }

    /**
     * Turns a value found in pageUrl into an absolute url, or null for empty and data: values.
     * Double and single quotes, backslashes and spaces are removed first, so a quoted img/a b.png
     * becomes img/ab.png.
     */
    private static String resolveUrl(String pageUrl, String src) {
        final String original = src;
        src = src.replaceAll("\"", "");
        src = src.replaceAll("'", "");
        src = src.replace('\\', ' ');
        src = src.replaceAll(" ", "");
        if (!TextUtils.isEmpty(original)) {
            // Inline data: values are not separate resources and are dropped.
            if (src.startsWith("data:")) {
                return null;
            }
            if (src.startsWith("/")) {
                String baseUrl = null;
                try {
                    URL pUrl = new URL(pageUrl);
                    String host = pUrl.getHost();
                    if (host != null) {
                        int p2 = pageUrl.indexOf("/", pageUrl.indexOf(host) + host.length());
                        // A page url with no path after the host is itself the base.
                        baseUrl = p2 >= 0 ? pageUrl.substring(0, p2) : pageUrl;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // An unparsable page url gives no base, and so no url.
                return baseUrl != null ? baseUrl + src : null;
            } else if (src.startsWith("http")) {
                return src;
            } else {
                int p1 = pageUrl.lastIndexOf("/");
                if (p1 > 0 && p1 <= pageUrl.length()) {
                    String baseUrl = pageUrl.substring(0, p1 + 1);
                    return baseUrl + src;
                }
            }
            // When the page url has no slash after index 0, the relative value is returned
            // unchanged.
            return src;
        }
        return null;
    }

    /**
     * download html file and save assets(resources) which file contains.
     * @param url html url
     * @return html file content bytes
     */
    static byte[] downloadHtml(OfflineHtmlLoader loader, final String url) {
        byte[] body = null;
        // A file that has not expired wins without any network call; an expired or missing file
        // falls through to a fetch.
        boolean isExpired = loader.fileCache.isCacheExpired(url);
        if (!isExpired) {
            body = loader.readCachedFile(url);
            if (body != null) {
                // fromCache makes loadOfflineResource take any existing resource file for the rest
                // of this load.
                loader.fromCache = true;
                return body;
            }
        }

        StreamResponse response = loader.httpClient.fetchHtml(loader.context, url, null, 10_000L);
        if (response != null) {
            try {
                final Map<String, List<String>> headers = response.getHeaders();
                // A 304 reuses the cached file. Its headers are stored again and the html asset's
                // update time is refreshed, but only when the file could still be read. Otherwise
                // null is returned and load's error path takes over.
                if (response.getStatusCode() == 304) {
                    body = loader.readCachedFile(url);
                    if (body != null) {
                        loader.fromCache = true;
                        loader.fileCache.saveHeaders(url, headers);

                        loader.pageConfig.getHtml().setUpdateTime(System.currentTimeMillis());
                    }
                    return body;
                }// end of handle response code 304
                // Only 2xx bodies are saved; any other status, such as 404 or 500, leaves body
                // null, and load then fails with html null.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    try {
                        body = response.getBytes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A body that cannot be read returns null before anything is saved; the
                    // finally block still closes the response.
                    if (body == null) {
                        return null;
                    }
                    // Headers are stored before the body, and the path returned by saveResource
                    // becomes the html asset's path.
                    loader.fileCache.saveHeaders(url, headers);
                    final String htmlFile = loader.fileCache.saveResource(url, body);
                    // save html asset
                    OfflineConfig.AssetConfig asset = new OfflineConfig.AssetConfig();
                    asset.setUrl(url);
                    asset.setPath(htmlFile);
                    asset.setResponseTime(System.currentTimeMillis());
                    asset.setUpdateTime(System.currentTimeMillis());
                    loader.pageConfig.setHtml(asset);
                }
            } finally {
                // Closing in finally covers every return inside the try, the 304 branch included.
                response.close();
            }
        } else {
            // With no response at all, a cached file is used even if it has expired.
            body = loader.readCachedFile(url);
            if (body != null) {
                loader.fromCache = true;
                return body;
            }
        }
        return body;
    }

    // download resource url and return absolute path in local file system.
    static String loadOfflineResource(OfflineHtmlLoader loader,
                                              String resourceUrl) {
        // After html served from the cache, any existing resource file is returned without an
        // expiry check.
        if (loader.fromCache) {
            final File cacheFile = loader.fileCache.getResourceFile(resourceUrl);
            final String cachedPath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachedPath != null) {
                return cachedPath;
            }
        }

        // Otherwise only a file that has not expired is used before fetching.
        if (!loader.fileCache.isCacheExpired(resourceUrl)) {
            final File cacheFile = loader.fileCache.getResourceFile(resourceUrl);
            final String cachedPath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachedPath != null) {
                return cachedPath;
            }
        }

        StreamResponse response = loader.httpClient.fetchResource(loader.context, resourceUrl, null, 8000L);
        // Returns null, after logging, when no file exists.
        if (response == null) {
            // 使用一个旧的缓存文件
            final File cacheFile = loader.fileCache.getResourceFile(resourceUrl);
            final String cachedPath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachedPath == null) {
                Log.e("t2", "offlineResource error: response error, cache not found.");
            }
            return cachedPath;
        }

        try {
            final Map<String, List<String>> headers = response.getHeaders();
            // A 304 is useful only with a local file; without one the resource is given up and not
            // fetched again.
            if (response.getStatusCode() == 304) {
                final File cacheFile = loader.fileCache.getResourceFile(resourceUrl);
                final String cachedPath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
                if (cachedPath != null) {
                    loader.fileCache.saveHeaders(resourceUrl, headers);
                    return cachedPath;
                } else {
                    Log.e("t2", "offlineResource error: response 304, cache not found.");
                    return null;
                }
            } else if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                byte[] data = null;
                try {
                    data = response.getBytes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    loader.fileCache.saveHeaders(resourceUrl, headers);
                    return loader.fileCache.saveResource(resourceUrl, data);
                }
            } else {
                // Other statuses return null here, and an unreadable 2xx body reaches the final
                // null; finally closes the response on both paths.
                return null;
            }
        } finally {
            response.close();
        }
        return null;
    }

    public interface LoadListener {
        void onSuccess(String url, String offlinePath);
        void onFailure(String url);
    }

    // builder
    public static class Builder {

        /**
         * One loader per Builder; build returns that same instance on every call.
         */
        private final OfflineHtmlLoader loader;

        public Builder(Context context,
                       OfflineConfigManager cacheStore,
                       OfflineFetcher httpClient,
                       OfflineCache fileCache) {
            loader = new OfflineHtmlLoader(context, cacheStore, httpClient, fileCache);
        }

        public Builder setListener(LoadListener listener) {
            loader.listener = listener;
            return this;
        }

        public OfflineHtmlLoader build() {
            return loader;
        }
    }

    /**
     * pageConfig and fromCache are instance fields, so one loader should run one load at a
     * time. The html url is recorded without its query string.
     */
    public void load(String url, final String[] skippedTags) {
        // Read before the chain starts so the error handler can look up the html file later.
        final String cacheDir = CacheUtils.getCacheDirectory(context);
        pageConfig = new OfflineConfig();
        fromCache = false;
        // A url ending in ?a=1 is recorded without that query, while the download below uses the
        // full url.
        pageConfig.setHtmlUrl(UrlUtils.stripQuery(url));
        final String finalUrl = url;
        Observable<byte[]> rootFlow = Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                final String threadName = Thread.currentThread().getName();
                byte[] html = downloadHtml(OfflineHtmlLoader.this, finalUrl);
                if (html != null) {
                    emitter.onNext(html);
                } else {
                    // After onError the emitter is terminated, so the onComplete below has no
                    // effect and a null html goes to the error consumer.
                    emitter.onError(new IOException("html null"));
                }
                emitter.onComplete();
            }
        });

        // subscribeOn moves the html download onto the scheduler from SdkUtils.getExecutor, so
        // load returns once the chain is subscribed.
        final Observable<byte[]> htmlFlow = rootFlow.subscribeOn(SdkUtils.getExecutor());

        // Emits each resolved resource url of the page. skippedTags names the tags to skip.
        final Observable<String> parseResourcesFlow = htmlFlow.flatMap(new ResourceParser(url,skippedTags), false, Integer.MAX_VALUE);

        // Every flatMap here passes delayErrors false and Integer.MAX_VALUE. All inner streams run
        // with no concurrency cap, and the first error from any of them ends the whole chain.
        final Observable<String> mapKeyFlow = parseResourcesFlow.flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String resourceUrl) throws Exception {
                // Each url's ConfigSaveTask is subscribed on the main thread.
                return Observable.create(new ConfigSaveTask(OfflineHtmlLoader.this, resourceUrl))
                        .subscribeOn(AndroidSchedulers.mainThread());
            }
        }, false, Integer.MAX_VALUE);

        // Each item becomes String[] pairs, read below as [resource url, local path].
        final Observable<String[]> lookupCacheFlow = mapKeyFlow.flatMap(new KeyLookupMapper(this), false, Integer.MAX_VALUE);

        final Observable<String[]> ithLevelResourcesFlow = lookupCacheFlow.flatMap(new Function<String[], ObservableSource<String[]>>() {
            @Override
            public ObservableSource<String[]> apply(final String[] pair) throws Exception {
                final String resourceUrl = pair[0];
                final String cachePath = pair[1];
                final String threadName = Thread.currentThread().getName();

                // Matching is on the url's ending, so a url such as s.css?v=1 is not scanned.
                if (resourceUrl.endsWith(".css")) {
                    // The css references are resolved against the css file's own url, as CSS does.
                    final Set cssUrls = extractCssUrls(resourceUrl, cachePath);

                    // Urls found inside css go straight to lookup and are not scanned again, so
                    // css referenced from css is not followed further.
                    if (cssUrls.size() > 0) {
                        final Observable<String[]> subResourceFlow = Observable
                                .fromArray((String[]) cssUrls.toArray(new String[0]))
                                .flatMap(new KeyLookupMapper(OfflineHtmlLoader.this), false, Integer.MAX_VALUE);
                        final Observable<String[]> parentResourceFlow = Observable.just(pair);
                        // The css file's own pair is emitted alongside the pairs of its children,
                        // so it stays in the stream.
                        return Observable.merge(parentResourceFlow, subResourceFlow);
                    }
                }

                return Observable.just(pair);
            }
        }, false, Integer.MAX_VALUE);

        final Observable<String[]> resourceLine = ithLevelResourcesFlow.flatMap(new Function<String[], ObservableSource<String[]>>() {
            @Override
            public ObservableSource<String[]> apply(String[] pair) throws Exception {
                // Every pair, css children included, gets a PairSaveTask subscribed on the main
                // thread.
                return Observable.create(new PairSaveTask(OfflineHtmlLoader.this, pair)).subscribeOn(AndroidSchedulers.mainThread());
            }
        }, false, Integer.MAX_VALUE);

        // observeOn delivers pairs, the error and completion on the main thread, so listener calls
        // happen there.
        resourceLine.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingConsumer(), new Consumer<Throwable>() {
                    @Override
                    public
                    void accept(Throwable error) throws Exception {
                        error.getMessage(); //ignore this error!!

                        // On error the load still reports success when the html file exists in the
                        // cache dir. pageConfig is not saved on this path.
                        String htmlCachePath = CacheUtils.getCachedPath(cacheDir, finalUrl, true);
                        boolean htmlSuccess = htmlCachePath != null;
                        if (htmlSuccess) {
                            if (OfflineHtmlLoader.this.listener != null) {
                                // Both success calls in load pass null as offlinePath.
                                OfflineHtmlLoader.this.listener.onSuccess(finalUrl, null);
                            }
                        } else {
                            if (OfflineHtmlLoader.this.listener != null) {
                                OfflineHtmlLoader.this.listener.onFailure(finalUrl);
                            }
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // pageConfig is saved only here, after every resource step has completed and
                        // before the listener is told.
                        OfflineHtmlLoader.this.cacheStore.saveConfig(OfflineHtmlLoader.this.pageConfig);

                        if (OfflineHtmlLoader.this.listener != null) {
                            OfflineHtmlLoader.this.listener.onSuccess(finalUrl, null);
                        }
                    }
                });
    }
}
