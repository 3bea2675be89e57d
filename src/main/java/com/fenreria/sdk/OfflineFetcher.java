/*
 * Downloads a page or resource with conditional headers built from what OfflineCache stored for
 * the URL. Each fetch method reads the stored headers and takes the Last-Modified and ETag values.
 * It sends them as If-Modified-Since and If-None-Match, forces revalidation with Cache-Control
 * max-age=0 and opens a stream. fetchHtml also forwards the caller's headers except User-Agent,
 * while fetchResource does not. Both log and return null when opening fails.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class OfflineFetcher {
    private final OfflineCache cache;

    public StreamResponse fetchHtml(Context context, String url, Map<String, String> headers, long timeout) {
        // Validators are sent only when getCachedPath returns a path and headers were stored for
        // the URL; otherwise the request is unconditional.
        String path = CacheUtils.getCachedPath(CacheUtils.getCacheDirectory(context), url, true);
        final Map<String, List<String>> headersMap = cache.readHeaders(url);
        String lastModified = null;
        String eTag = null;
        if (path != null && headersMap != null) {
            for (Map.Entry<String, List<String>> entry : headersMap.entrySet()) {
                String k = entry.getKey();
                List<String> header = entry.getValue();
                // Header names are matched ignoring case, and only the first value of each is
                // used; an entry with no values is skipped.
                if (null == header || header.size() == 0) continue;
                if (k.equalsIgnoreCase("Last-Modified")) {
                    lastModified = header.get(0);
                } else if (k.equalsIgnoreCase("ETag")) {
                    eTag = header.get(0);
                }
            }
        }
        HttpClientRequest.RequestBuilder requestBuilder = new HttpClientRequest.RequestBuilder(url);
        // The timeout is narrowed to int, so it must fit that range.
        requestBuilder.setTimeout((int) timeout);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String k = entry.getKey();
                // User-Agent is left out and null names are skipped; other caller headers pass
                // through as given.
                if (null == k || k.equalsIgnoreCase("User-Agent"))
                    continue;
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        if (lastModified != null) {
            requestBuilder.addHeader("If-Modified-Since", lastModified);
        }

        if (eTag != null) {
            requestBuilder.addHeader("If-None-Match", eTag);
        }


        // max-age=0 asks caches along the way to revalidate with the server instead of answering
        // from their copy.
        requestBuilder.addHeader("Cache-Control", "max-age=0");

        final long startTs = System.currentTimeMillis();

        final HttpClientRequest request = requestBuilder.build();

        try {
            // No status check is made here, so the caller must read the status from the returned
            // response, e.g. to tell a 304 from fresh content.
            final StreamResponse response = new StreamResponse(request.openStream());
            final int statusCode = response.getStatusCode();
            final long totalTime = System.currentTimeMillis() - startTs;
            return response;
        } catch (Exception e) {
            final long totalTime = System.currentTimeMillis() - startTs;
            // The log keeps the URL without its query and the elapsed time in seconds, e.g. 1500
            // ms shows as 1.5s.
            Log.e("OfflineFetcher", "download html: " + UrlUtils.stripQuery(url) +
                    " error , used: " + (totalTime / 1000f) + "s" +
                    "\n" + e.getLocalizedMessage());
        }
        // A null result means the stream could not be opened; no exception reaches the caller.
        return null;
    }

    /**
     * Same flow as fetchHtml, but caller headers are not forwarded.
     */
    public StreamResponse fetchResource(Context context, String url, Map<String, String> headers, long timeout) {
        String path = CacheUtils.getCachedPath(CacheUtils.getCacheDirectory(context), url, true);
        final Map<String, List<String>> headersMap = cache.readHeaders(url);
        String lastModified = null;
        String eTag = null;
        if (path != null && headersMap != null) {
            for (Map.Entry<String, List<String>> entry : headersMap.entrySet()) {
                String k = entry.getKey();
                List<String> header = entry.getValue();
                if (null == header || header.size() == 0) continue;
                if (k.equalsIgnoreCase("Last-Modified")) {
                    lastModified = header.get(0);
                } else if (k.equalsIgnoreCase("ETag")) {
                    eTag = header.get(0);
                }
            }
        }

        HttpClientRequest.RequestBuilder requestBuilder = new HttpClientRequest.RequestBuilder(url);
        requestBuilder.setTimeout((int) timeout);

        if (lastModified != null) {
            requestBuilder.addHeader("If-Modified-Since", lastModified);
        }

        if (eTag != null) {
            requestBuilder.addHeader("If-None-Match", eTag);
        }


        requestBuilder.addHeader("Cache-Control", "max-age=0");

        final long startTs = System.currentTimeMillis();

        final HttpClientRequest request = requestBuilder.build();

        try {
            final StreamResponse response = new StreamResponse(request.openStream());
            final int statusCode = response.getStatusCode();
            final long totalTime = System.currentTimeMillis() - startTs;
            return response;
        } catch (Exception e) {
            final long totalTime = System.currentTimeMillis() - startTs;
            Log.e("OfflineFetcher", "download resource: " + UrlUtils.stripQuery(url) +
                    " error , used: " + (totalTime / 1000f) + "s" +
                    "\n" + e.getLocalizedMessage());
        }
        return null;
    }

    public OfflineFetcher(OfflineCache cache) {
        this.cache = cache;
    }
}
