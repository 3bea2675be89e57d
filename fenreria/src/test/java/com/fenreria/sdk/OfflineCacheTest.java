/*
 * Exercises the offline page cache against the test server. Prefetching a page stores it and every
 * resource it references, an AdWebView then serves them from disk, and stored pages are
 * revalidated with 304 answers. Other tests cover Cache-Control freshness, URLs with queries,
 * style-sheet URLs, cut-short downloads, trimming by size and age, and refresh when the app goes
 * to the background. The server's pages.requests log of "path status" strings shows each test what
 * the network was asked for.
 */
package com.fenreria.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import adserver.AdPages;
import adserver.AdServer;

import com.fenreria.sdk.core.activity.ResultActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest extends SdkTestSupport {
    /**
     * These are the six files the default page brings in; one prefetch of it requests each of them
     * once.
     */
    static final String[] FILES = {"/page/ad.html", "/page/css/ad.css", "/page/css/extra.css", "/page/js/ad.js",
            "/page/img/logo.png", "/page/img/bg.png"};
    /**
     * Every OfflineManager and OfflineConfigManager in these tests is built on this application.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The app starts: a new OfflineManager for this test's app, which loads the stored pages. */
    @Before
    public void startApp() throws Exception {
        // Clearing the private static instance makes the next getInstance build a new manager, as
        // a fresh process would, and the trim test calls this mid-way for that reason.
        Field instance = OfflineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void prefetch(String url) throws InterruptedException {
        // A one-slot array is used because the anonymous listener can only write through an
        // effectively final local; null means no answer has come yet.
        String[] result = {null};
        OfflineManager.getInstance(app).prefetchHtml(url, new OfflineHtmlLoader.LoadListener() {
            public void onSuccess(String url, String offlinePath) { result[0] = "ok"; }
            public void onFailure(String url) { result[0] = "failed"; }
        });
        waitFor(() -> result[0] != null);
        // A failure callback fails the test here rather than as a timeout.
        assertEquals("ok", result[0]);
    }

    /**
     * Builds the expected log entries, one "path status" string per file; status "200" gives
     * "/page/ad.html 200" and the same for the other five.
     */
    static Set<String> answered(AdServer server, String status) {
        Set<String> expected = new HashSet<>();
        for (String f : FILES) {
            expected.add(f + " " + status);
        }
        return expected;
    }

    @Test
    public void prefetchedPageIsServedFromDiskAndRevalidated() throws Exception {
        try (AdServer server = startServer()) {
            String page = server.baseUrl() + AdPages.PAGE;
            prefetch(page);
            // The entries are compared as sets, so fetch order does not matter.
            assertEquals(answered(server, "200"), new HashSet<>(server.pages.requests));
            for (String f : FILES) {
                assertTrue(f, OfflineManager.getInstance(app).isCached(server.baseUrl() + f));
            }

            AdWebView view = openView(page);
            WebViewClient client = shadowOf(view).getWebViewClient();
            // Asking the view's WebViewClient directly shows what it would hand the WebView for
            // this URL.
            WebResourceResponse html = client.shouldInterceptRequest(view, page);
            assertEquals("text/html", html.getMimeType());
            assertTrue(new String(AppUtils.toByteArray(html.getData()), UTF_8).contains("<title>Stand-in ad</title>"));
            WebResourceResponse image = client.shouldInterceptRequest(view, server.baseUrl() + "/page/img/logo.png");
            assertEquals("image/png", image.getMimeType());
            assertEquals("logo image bytes", new String(AppUtils.toByteArray(image.getData()), UTF_8));
            // The count is still six, so both intercepted reads came from the stored files.
            assertEquals("the view read from disk only", FILES.length, server.pages.requests.size());

            // Fetched again, the page is asked for with its validators; unchanged, it stays as stored.
            prefetch(page);
            // Only the HTML is asked for again and the server answers 304; none of the six
            // resources is requested.
            assertEquals(Arrays.asList("/page/ad.html 304"), server.pages.requests.subList(FILES.length, server.pages.requests.size()));
        }
    }

    static AdWebView openView(String page) {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        AdWebView view = new AdWebView(activity);
        view.deferStart();
        view.attach(activity, new View(activity), new ProgressBar(activity));
        view.startLoad(page);
        return view;
    }

    @Test
    public void eachUrlInAStyleSheetIsResolvedAgainstTheSheetAndServedOffline() throws Exception {
        try (AdServer server = startServer()) {
            server.pages.put("sheet.html", "<html><head><link rel=\"stylesheet\" href=\"css/site.css\"></head></html>".getBytes(UTF_8));
            // The sheet holds three url() forms, two bare and one single-quoted, and all must be
            // found. Each is resolved relative to the sheet, so img/a.png inside
            // /page/css/site.css becomes /page/css/img/a.png.
            server.pages.put("css/site.css", ".a{background:url(img/a.png)}.b{background:url(img/b.png)}.c{background:url('img/c.png')}".getBytes(UTF_8));
            for (String name : new String[]{"a", "b", "c"}) {
                server.pages.put("css/img/" + name + ".png", name.getBytes(UTF_8));
            }
            String page = server.baseUrl() + "/page/sheet.html";
            prefetch(page);
            assertEquals(new HashSet<>(Arrays.asList("/page/sheet.html 200", "/page/css/site.css 200",
                    "/page/css/img/a.png 200", "/page/css/img/b.png 200", "/page/css/img/c.png 200")), new HashSet<>(server.pages.requests));

            AdWebView view = openView(page);
            WebResourceResponse image = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.baseUrl() + "/page/css/img/b.png");
            assertEquals("b", new String(AppUtils.toByteArray(image.getData()), UTF_8));
            // Still five requests, as after the prefetch, so b.png was served from disk.
            assertEquals(5, server.pages.requests.size());
        }
    }

    @Test
    public void aRootPathResolvesAgainstAPageUrlWithNoPath() {
        // A base URL with no path still resolves a rooted path such as /img/a.png to the host
        // root.
        assertEquals(new HashSet<>(Arrays.asList("https://ads.example.com/img/a.png")), OfflineHtmlLoader.extractResourceUrls(
                "https://ads.example.com", "<img src=\"/img/a.png\">".getBytes(UTF_8), null));
    }

    @Test
    public void aPageIsFreshForItsCacheControlMaxAgeAndAgainOnceRevalidated() throws Exception {
        try (AdServer server = startServer()) {
            // max-age=3 gives the stored page a three-second freshness window.
            server.pages.cacheControl.put(AdPages.PAGE, "public, max-age=3");
            String page = server.baseUrl() + AdPages.PAGE;
            OfflineManager manager = OfflineManager.getInstance(app);
            prefetch(page);
            assertTrue(manager.isResourceAvailable(new OfflineConfigManager(app).getConfig(page)));
            server.pages.requests.clear();
            prefetch(page);
            // Within the window a second prefetch sends no request at all.
            assertEquals(Arrays.asList(), server.pages.requests);

            // Past its max-age the page is asked for again; the 304 starts a new window.
            Thread.sleep(4100);
            // 4.1 seconds is past the 3-second max-age, so the stored page is no longer reported
            // available.
            assertFalse(manager.isResourceAvailable(new OfflineConfigManager(app).getConfig(page)));
            prefetch(page);
            assertTrue(server.pages.requests.contains("/page/ad.html 304"));
            // The 304 answer starts a new window, so the page is available again.
            assertTrue(manager.isResourceAvailable(new OfflineConfigManager(app).getConfig(page)));
        }
    }

    @Test
    public void aPageReadWholeFromTheNetworkIsCached() throws Exception {
        try (AdServer server = startServer()) {
            // All 400,000 bytes must come through the stream that readHtml returns.
            byte[] body = new byte[400_000];
            Arrays.fill(body, (byte) 'a');
            server.pages.put("long.html", body);
            String page = server.baseUrl() + "/page/long.html";
            InputStream html = OfflineManager.getInstance(app).readHtml(page, new HashMap<>(), true);
            assertEquals(body.length, AppUtils.toByteArray(html).length);
            html.close();
            // The test polls until the stored copy of the whole page can be found.
            waitFor(() -> CacheUtils.getCachedPath(CacheUtils.getCacheDirectory(app), page, true) != null);
        }
    }

    @Test
    public void urlsWithAQueryAreStoredAndFoundWithoutIt() throws Exception {
        try (AdServer server = startServer()) {
            server.pages.put("q.html", "<html><script src=\"js/ad.js?v=3\"></script></html>".getBytes(UTF_8));
            String page = server.baseUrl() + "/page/q.html?from=test";
            prefetch(page);
            // Per the test name the query is dropped for storage, so the URL with ?v=3 still finds
            // the stored script.
            assertTrue(OfflineManager.getInstance(app).isCached(server.baseUrl() + "/page/js/ad.js?v=3"));
            server.pages.requests.clear();
            prefetch(page);
            // The server logs the path without its query, and the HTML is revalidated with a 304.
            assertEquals(Arrays.asList("/page/q.html 304"), server.pages.requests);

            OfflineConfigManager store = new OfflineConfigManager(app);
            // Saving the config again and then removing it by the page URL, query included, must
            // leave no configs, so the save did not add a second entry.
            store.saveConfig(store.getConfig(page));
            store.removeConfig(page);
            assertTrue(store.getConfigs().isEmpty());
        }
    }

    @Test
    public void aDownloadCutShortIsNotCachedAsComplete() throws Exception {
        try (AdServer server = startServer()) {
            // cut makes the server end this page's body early.
            server.pages.cut.add(AdPages.PAGE);
            String page = server.baseUrl() + AdPages.PAGE;
            InputStream html = OfflineManager.getInstance(app).readHtml(page, new HashMap<>(), true);
            // The reader still gets the bytes that did arrive.
            assertTrue(AppUtils.toByteArray(html).length > 0);
            html.close();
            // Half a second lets any background write finish before the check that no complete
            // copy was stored.
            Thread.sleep(500);
            assertEquals(null, CacheUtils.getCachedPath(CacheUtils.getCacheDirectory(app), page, true));
        }
    }

    @Test
    public void freeCacheDropsUnreferencedFilesAndTheOldestPagePastTheLimit() throws Exception {
        try (AdServer server = startServer()) {
            server.pages.put("big/b.html", "<html><body><img src=\"huge.png\"></body></html>".getBytes(UTF_8));
            // 11 << 20 is 11,534,336 bytes (11 MiB); with it the two pages together exceed the
            // trim limit, so one page must go.
            server.pages.put("big/huge.png", new byte[11 << 20]);
            String a = server.baseUrl() + AdPages.PAGE;
            String b = server.baseUrl() + "/page/big/b.html";
            prefetch(a);
            prefetch(b);
            String dir = CacheUtils.getCacheDirectory(app);
            // Page a's stored HTML is dated an hour back, making it the page used longest ago.
            new File(CacheUtils.getCachedPath(dir, a, true)).setLastModified(System.currentTimeMillis() - 3600_000);
            // No stored page refers to this file, and the trim must delete it.
            File stray = new File(dir, "stray.png");
            Files.write(stray.toPath(), new byte[10]);

            // The app starts again: the new manager loads the stored pages, then trims.
            startApp();
            OfflineManager manager = OfflineManager.getInstance(app);
            manager.startFreeCache();
            // Either page disappearing is the sign that the trim has acted.
            waitFor(() -> !manager.isCached(a) || !manager.isCached(b));
            assertFalse(stray.exists());
            assertFalse("the page used longest ago goes", manager.isCached(a));
            assertTrue(manager.isCached(b));
            // The surviving page keeps its 11 MiB image.
            assertTrue(manager.isCached(server.baseUrl() + "/page/big/huge.png"));
        }
    }

    @Test
    public void freeCacheWithNoPageFileLeftRemovesNothing() throws Exception {
        // An 11 MiB file is listed as a resource of a page whose HTML has a URL but no stored
        // file.
        File big = new File(CacheUtils.getCacheDirectory(app), "big.bin");
        Files.write(big.toPath(), new byte[11 << 20]);
        OfflineConfig config = new OfflineConfig();
        OfflineConfig.AssetConfig html = new OfflineConfig.AssetConfig();
        html.setUrl("https://ads.example.com/page.html");
        config.setHtml(html);
        config.updateResource("https://ads.example.com/big.bin", big.getAbsolutePath(), 1);
        OfflineConfigManager store = new OfflineConfigManager(app);
        store.saveConfig(config);
        // trimCache runs directly on this store, and the resource must survive even though it
        // alone is 11 MiB.
        new OfflineCache(app, store).trimCache();
        assertTrue(big.exists());
    }

    @Test
    public void stalePagesAreRefreshedWhenTheAppGoesToTheBackground() throws Exception {
        try (AdServer server = startServer()) {
            String page = server.baseUrl() + AdPages.PAGE;
            prefetch(page);
            // The page was stored two hours ago.
            OfflineConfigManager store = new OfflineConfigManager(app);
            OfflineConfig config = store.getConfig(page);
            config.getHtml().setUpdateTime(System.currentTimeMillis() - 2 * 3600_000L);
            // The edited config is saved so the manager sees the older update time.
            store.saveConfig(config);
            server.pages.requests.clear();

            // Pausing and stopping the only activity puts the app in the background, which starts
            // the refresh of stale pages.
            Robolectric.buildActivity(Activity.class).setup().pause().stop();
            // The refresh is a conditional request, answered 304 because the page did not change.
            waitFor(() -> server.pages.requests.contains("/page/ad.html 304"));
        }
    }
}
