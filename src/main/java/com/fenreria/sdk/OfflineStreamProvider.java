/*
 * Serves an HTML page from a local cache or from the network, and reads the page's cached
 * resources. fetch() starts a fresh OfflineConfig for the page and requests it through the
 * fetcher. It returns the cached file when there is no response or a 304, null for other non-2xx
 * replies, and otherwise a ReadAheadInputStream whose background thread pulls the body in
 * 1024-byte chunks. With caching on, the CachingInputStream subclass also keeps every byte read
 * and starts a CacheWriteThread on close. openOffline() and readResource() read only from disk,
 * using the cache's expiry and the stored config. saveHtmlResources() writes into the config that
 * fetch() created, so fetch must run first.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import com.fenreria.sdk.OfflineConfig.AssetConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class OfflineStreamProvider {

    private Context context;
    private OfflineConfigManager configManager;
    private OfflineFetcher fetcher;
    /**
     * The cache is shared with CachingInputStream through owner(); config is replaced on each
     * fetch() and filled in by openCachedFile and saveHtmlResources.
     */
    OfflineCache cache;
    OfflineConfig config;

    /**
     * Extracts the resource URLs in the page body. For each one, it copies the entry already
     * stored for this page into provider.config when there is one; otherwise it adds the URL with
     * a null path and 0. It then saves provider.config, which must be non-null, so fetch() has to
     * have run first.
     */
    static void saveHtmlResources(OfflineStreamProvider provider, String url, byte[] data) {
        Set<String> resources = OfflineHtmlLoader.extractResourceUrls(url, data, null);
        OfflineConfig localConfig = provider.configManager.getConfig(url);
        for (String resource : resources) {
            AssetConfig config = new AssetConfig();
            config.setUrl(resource);
            AssetConfig local = localConfig != null ? localConfig.findResource(resource) : null;
            if (local != null) {
                provider.config.mergeResource(resource, local);
            } else {
                provider.config.updateResource(resource, null, 0);
            }
        }
        provider.configManager.saveConfig(provider.config);
    }

    /**
     * Non-static inner class: it needs the enclosing provider, which it exposes through owner().
     * Each byte returned by read() is also appended to buffer, so the copy holds only what the
     * consumer actually read.
     */
    public class CachingInputStream extends ReadAheadInputStream {

        /**
         * Number of bytes held in buffer, which is also the next index to write.
         */
        int written = 0;
        byte[] buffer;
        String url;
        private long expectedLength;

        @Override
        public void close() throws IOException {
            super.close();
            int currSize = written;
            // The copy is written only when the body ended without a read error and the byte count
            // equals the declared length, or no length was given (-1). A partly read or empty body
            // is never written.
            if (!failed && (expectedLength == -1 || expectedLength == currSize)) {
                if (currSize != 0) {
                    new CacheWriteThread(this).start();
                }
            }
        }

        @Override
        public int read() {
            int data = super.read();
            if (data >= 0) {
                // The buffer starts at 10240 bytes and grows by 4096 when full. For example, after
                // the 10240th byte, the next read copies into a 14336-byte array.
                if (written >= buffer.length) {
                    buffer = Arrays.copyOf(buffer, buffer.length + 4096);
                }
                buffer[written++] = (byte) data;
            }
            return data;
        }

        OfflineStreamProvider owner() {
            return OfflineStreamProvider.this;
        }

        /**
         * The superclass constructor already starts the reader thread. A declared length of 0 or
         * less is treated like a missing one, and close() then still skips an empty body because
         * currSize is 0.
         */
        public CachingInputStream(String url, StreamResponse response) {
            super(response);
            this.url = url;
            // The declared length; without one, -1.
            long declared = OfflineCache.contentLength(response.getHeaders());
            expectedLength = declared > 0 ? declared : -1;
            buffer = new byte[1024 * 10];
        }
    }

    /**
     * Splits reading into two threads. The reader thread started by the constructor copies the
     * source into queued chunks, and read() takes bytes from them, waiting on lock when the queue
     * is empty. End of data, a read error and close() all make read() return -1.
     */
    public static class ReadAheadInputStream extends InputStream {
        private static class Chunk {
            private byte[] data;
            private int length;

            public Chunk(byte[] data, int length) {
                this.data = data;
                this.length = length;
            }

            public int length() {
                return length;
            }

            public byte[] data() {
                return data;
            }
        }

        // The reader thread adds while the consumer takes, so the queue is a concurrent one.
        private volatile LinkedBlockingDeque<Chunk> chunks = new LinkedBlockingDeque<>();
        /**
         * Running total of bytes queued; only ever increased.
         */
        private int totalBuffered = 0;
        private final Object lock = new Object();
        /**
         * Set by the reader thread under lock once the source ends or fails.
         */
        private boolean eof = false;
        /** Set when the source failed before its end, so the body read is incomplete. */
        volatile boolean failed = false;
        private StreamResponse response;
        private InputStream stream;
        /**
         * current is the chunk being read; offset is the index of the last byte returned from it,
         * starting at -1, and position counts all bytes returned.
         */
        private Chunk current;
        private int offset;
        private int position;
        private volatile Thread readerThread;

        private class ReaderTask implements Runnable {
            @Override
            public void run() {
                readLoop(stream);
            }
        }

        /**
         * Clearing chunks makes read() return -1 at once and stops readLoop after its current
         * read. Close failures of the stream and the response are ignored so both close calls are
         * attempted.
         */
        @Override
        public void close() throws IOException {
            super.close();
            chunks = null;
            current = null;
            try {
                stream.close();
            } catch (Exception e) {
            }
            try {
                response.close();
            } catch (Exception e) {
            }
        }

        /**
         * Tries the queue first, then waits at most once for the reader thread's notify unless eof
         * is already set, and tries again. If there is still no byte, it returns -1; only at eof
         * is the queue also cleared.
         */
        @Override
        public int read() {
            if (chunks == null) {
                return -1;
            }
            int data = nextByte();
            if (data >= 0) {
                return data;
            }
            // wait() needs the lock's monitor, and eof is set under the same lock.
            synchronized (lock) {
                if (!eof) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            data = nextByte();
            if (data >= 0) {
                return data;
            }
            // Dropping the queue at eof lets later calls return -1 through the first check without
            // waiting.
            if (eof) {
                chunks = null;
                current = null;
            }
            return -1;
        }

        /**
         * Moves to the next queued chunk only when the current one is used up, that is, when
         * offset has reached its last index. For example, a 3-byte chunk returns offsets 0, 1 and
         * 2, and the next call takes a new chunk. The & 0xff maps bytes to 0 to 255, leaving -1
         * free to mean no data.
         */
        private int nextByte() {
            if ((current == null || offset >= current.length() - 1) && chunks.size() > 0) {
                offset = -1;
                current = chunks.removeFirst();
            }
            if (current != null && offset < current.length() - 1) {
                ++position;
                return current.data()[++offset] & 0xff;
            }
            return -1;
        }

        /**
         * Reading starts here, before the first read() call, so the body is buffered ahead of the
         * consumer.
         */
        public ReadAheadInputStream(StreamResponse input) {
            response = input;
            stream = response.getStream();
            readerThread = new Thread(new ReaderTask(), "Source reader for ");
            readerThread.start();
        }

        /**
         * The whole source read happens while holding lock, so read() cannot enter its wait block
         * while a read is in progress. A read of 0 or fewer bytes counts as the end of the source.
         */
        private void readLoop(InputStream is) {
            while (true) {
                synchronized (lock) {
                    long t1 = System.currentTimeMillis();
                    // each chunk keeps its own buffer
                    byte[] buff = new byte[1024];
                    int read;
                    try {
                        read = is.read(buff);
                    } catch (IOException e) {
                        // An IOException ends the stream: the consumer sees -1 rather than an
                        // error, and failed keeps the truncated body out of the cache.
                        failed = true;
                        eof = true;
                        lock.notify();
                        break;
                    }
                    long t2 = System.currentTimeMillis();
                    // close() drops the queue; a read that ends after it stops the loop.
                    LinkedBlockingDeque<Chunk> queue = chunks;
                    if (read > 0 && queue != null) {
                        Chunk c = new Chunk(buff, read);
                        queue.addLast(c);
                        totalBuffered += c.length();
                        lock.notify();
                    } else {
                        eof = true;
                        lock.notify();
                        break;
                    }
                }
            }
        }

        /**
         * Returns the headers of the underlying response, or null if there is none.
         */
        public Map<String, List<String>> getHeaders() {
            return response == null ? null : response.getHeaders();
        }
    }

    /**
     * Returns a stream only for an existing, non-empty regular file from the cache, and null
     * otherwise, including when opening it fails. On a hit, it also records the file as the page's
     * HTML in the current config, if one exists. It then sets the file's modification time to now
     * under the CacheUtils class lock.
     */
    private InputStream openCachedFile(String url) {
        File file = cache.getCacheFile(url);
        if (file != null && file.exists() && file.isFile() && file.length() != 0) {
            String name = file.getName();
            try {
                FileInputStream stream = new FileInputStream(file);
                if (config != null) {
                    AssetConfig info = new AssetConfig();
                    info.setUrl(url);
                    info.setPath(file.getPath());
                    config.setHtml(info);
                }
                synchronized (CacheUtils.class) {
                    file.setLastModified(System.currentTimeMillis());
                }
                return stream;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * First serves the cached file if the cache does not report it as expired. Otherwise it still
     * serves the file if the stored config's HTML update time is less than 86400000 ms (24 hours)
     * old. For example, an entry updated 23 hours ago is served and one updated 25 hours ago gives
     * null.
     */
    public InputStream openOffline(String url) {
        if (!cache.isCacheExpired(url)) {
            InputStream stream = openCachedFile(url);
            if (stream != null) {
                return stream;
            }
        }
        boolean valid = false;
        OfflineConfig localConfig = configManager.getConfig(url);
        if (localConfig != null) {
            AssetConfig info = localConfig.getHtml();
            if (info != null) {
                if ((System.currentTimeMillis() - info.getUpdateTime()) < 86400000) {
                    valid = true;
                }
            }
        }
        if (valid) {
            InputStream stream = openCachedFile(url);
            if (stream != null) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Every call replaces config, keyed by the URL without its query string.
     */
    public InputStream fetch(String url, Map<String, String> headers, boolean usecache) {
        config = new OfflineConfig();
        config.setHtmlUrl(UrlUtils.stripQuery(url));
        StreamResponse resp = fetcher.fetchHtml(context, url, headers, 5000);
        InputStream output;
        // With no response at all, the cached copy, if any, is returned.
        if (resp == null) {
            output = openCachedFile(url);
        } else {
            Map<String, List<String>> headerFields = resp.getHeaders();
            // 304: serve the cached file, store the new headers and set the stored HTML update
            // time to now, which restarts openOffline's 24-hour window. If no cached file exists,
            // the result is null. The response is closed in both cases because its body is not
            // used.
            if (resp.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                output = openCachedFile(url);
                if (output != null) {
                    cache.saveHeaders(url, headerFields);
                    OfflineConfig localConfig = configManager.getConfig(url);
                    if (localConfig != null && localConfig.getHtml() != null) {
                        AssetConfig assetConfig = localConfig.getHtml();
                        assetConfig.setUpdateTime(System.currentTimeMillis());
                        configManager.saveConfig(localConfig);
                    }
                }
                resp.close();
            } else if (resp.getStatusCode() < 200 || resp.getStatusCode() >= 300 || resp.getStream() == null) {
                resp.close();
                output = null;
            } else {
                // The returned stream owns the response and closes it in close().
                if (usecache) {
                    cache.saveHeaders(url, headerFields);
                    output = new CachingInputStream(url, resp);
                } else {
                    output = new ReadAheadInputStream(resp);
                }
            }
        }
        return output;
    }

    /**
     * config stays null until the first fetch().
     */
    public OfflineStreamProvider(Context context, OfflineConfigManager configManager, OfflineFetcher fetcher, OfflineCache cache) {
        this.context = context;
        this.configManager = configManager;
        this.fetcher = fetcher;
        this.cache = cache;
    }

    /**
     * Looks up the resource in the config stored for the page and opens its file. It returns null
     * when there is no config, the resource is unknown, the path is null, or the file is missing,
     * empty, not a regular file or fails to open. Only the unknown-resource and null-path cases
     * are logged.
     */
    public InputStream readResource(String url, String resourceUrl) {
        OfflineConfig localConfig = configManager.getConfig(url);
        if (localConfig == null) {
            return null;
        }
        AssetConfig resource = localConfig.findResource(resourceUrl);
        if (resource == null) {
            Log.e("u2", String.format("readResourceFromCache error: not found resource '%s' in html '%s", resourceUrl, url));
            return null;
        }
        String filePath = resource.getPath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile() && file.length() != 0) {
                String name = file.getName();
                try {
                    return new FileInputStream(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        } else {
            Log.e("u2", "readResourceFromCache error: not found cache.");
            return null;
        }
        return null;
    }
}
