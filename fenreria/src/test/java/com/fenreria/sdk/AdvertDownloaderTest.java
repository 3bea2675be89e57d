/*
 * Exercises AdvertDownloader against the local server. A first download writes the creative into
 * the adflyassets folder under the app cache and reports its path asynchronously. A repeat
 * download of the same URL reports the cached path before download returns. A 404 URL reports an
 * error and leaves no temporary file behind.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertDownloaderTest extends SdkTestSupport {

    @Test
    public void creativeIsStoredInAssetCacheAndAMissingOneFails() throws Exception {
        try (AdServer server = startServer()) {
            byte[] video = "placeholder video bytes".getBytes();
            server.putFile("v1.mp4", video);
            Application app = RuntimeEnvironment.getApplication();
            List<String> results = new CopyOnWriteArrayList<>();
            // Each outcome is appended in order, so index 0 is the first download, 1 the cached
            // repeat and 2 the missing file.
            AdvertDownloader.DownloadCallback cb = new AdvertDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String url, String filePath) {
                    results.add(filePath);
                }

                @Override
                public void onError(String url) {
                    results.add("error " + url);
                }
            };
            String url = server.baseUrl() + "/creative/v1.mp4";
            AdvertDownloader.getInstance().download(app, url, cb);
            waitFor(() -> results.size() == 1);
            File file = new File(results.get(0));
            assertEquals(new File(app.getCacheDir(), "adflyassets"), file.getParentFile());
            assertArrayEquals(video, Files.readAllBytes(file.toPath()));

            // A cached file is handed over before download returns.
            AdvertDownloader.getInstance().download(app, url, cb);
            assertEquals(file.getPath(), results.get(1));

            String missing = server.baseUrl() + "/creative/none.mp4";
            AdvertDownloader.getInstance().download(app, missing, cb);
            waitFor(() -> results.size() == 3);
            assertEquals("error " + missing, results.get(2));
            // The partial file is named from AssetCache.getFileName plus ".tmp", and a failed
            // download must remove it.
            assertFalse(new File(file.getParentFile(), AssetCache.getFileName(missing) + ".tmp").exists());
        }
    }
}
