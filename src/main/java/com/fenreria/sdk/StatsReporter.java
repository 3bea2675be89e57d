/*
 * Collects analytics events and sends them as one JSON body to a URL built by the caller's
 * StatsParams. Before init() creates the single instance, every static entry point only logs an
 * error. Events are either uploaded at once on a cached thread pool (upload), or stored through a
 * single-thread executor in a disk store with an in-memory LogStore as fallback (saveEvents).
 * startUpload() later sends each stored file through an UploadFileTask, which claims it, removes
 * it after a 200 response and resumes it otherwise. buildJson puts the params at the root of the
 * body and groups events by their "module" field under "productItemsMap".
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StatsReporter {

    /**
     * Uploads one stored file: it claims the file, reads it, and removes it on a 200 response or
     * resumes it on any other status or exception.
     */
    private static class UploadFileTask implements Runnable {

        private final StatsParams params;
        private final StatsStore store;
        private final String fileName;

        public UploadFileTask(StatsParams params, StatsStore store, String fileName) {
            this.params = params;
            this.store = store;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            store.claim(fileName);
            boolean resume = false;
            try {
                String content = store.read(fileName);
                // Nothing to send; the task returns without uploading.
                if (null == content) return;
                // Each line holds one JSON event; lines that do not parse are skipped in
                // toJsonFromLines.
                String[] lines = content.split("\n");
                String json = toJsonFromLines(params, lines);
                byte[] rawData = json.getBytes();
                // gzip returns null on failure, and then the raw bytes are sent without the
                // Content-Encoding header.
                byte[] gzipData = gzip(rawData);
                String postUrl = params.buildUrl(json);
                HttpClientRequest.Builder builder = new HttpClientRequest.Builder(postUrl);
                builder.header("Content-Type", "application/json;charset=UTF-8");
                if (null != gzipData) {
                    builder.body(gzipData);
                    builder.header("Content-Encoding", "gzip");
                } else {
                    builder.body(rawData);
                }
                HttpClientRequest request = builder.build();
                HttpClientRequest.Response response = request.execute();
                // Only exactly 200 counts as success; any other status, such as 204, resumes the
                // file.
                if (response.statusCode == 200) {
                    // remove stats file
                    store.remove(fileName);
                } else {
                    // resume stats file
                    resume = store.resume(fileName);
                    Log.e("Stats", fileName + ", upload failed: " + response.statusCode + response.body + ", resume file name: " + resume);
                }
            } catch (Exception e) {
                resume = store.resume(fileName);
                Log.e("Stats", fileName + ", upload failed: " + e.getMessage() + ", resume file name: " + resume);
            }
        }
    }

    /**
     * Sends events straight from memory. On a non-200 status or an exception, they go through
     * saveEvents into the stores, so a later startUpload can retry them.
     */
    private static class UploadTask implements Runnable {

        private final StatsParams params;
        private final BaseEvent[] events;

        public UploadTask(StatsParams params, BaseEvent[] events) {
            this.params = params;
            this.events = events;
        }

        @Override
        public void run() {
            try {
                if (0 == events.length) return;
                String json = toJson(params, events);
                byte[] rawData = json.getBytes();
                byte[] gzipData = gzip(rawData);
                String postUrl = params.buildUrl(json);
                HttpClientRequest.Builder builder = new HttpClientRequest.Builder(postUrl);
                builder.header("Content-Type", "application/json;charset=UTF-8");
                if (null != gzipData) {
                    builder.body(gzipData);
                    builder.header("Content-Encoding", "gzip");
                } else {
                    builder.body(rawData);
                }
                HttpClientRequest request = builder.build();
                HttpClientRequest.Response response = request.execute();
                if (response.statusCode != 200) {
                    saveEvents(events);
                    Log.e("Stats", "UploadStats, upload failed: " + response.statusCode + ", saveEvents2Store.");
                }
            } catch (Exception e) {
                saveEvents(events);
                Log.e("Stats", "UploadStats, upload failed: " + e.getMessage() + ", saveEvents2Store.");
            }
        }
    }

    /**
     * Created once by init(); the static methods check it and do nothing while it is null.
     */
    private static StatsReporter instance;
    private final StatsParams params;
    private final LogStore logStore;
    private final DiskLogStorage diskStore;
    /**
     * singleExecutor runs store writes, flushes and file listing one at a time in submission
     * order; cachedExecutor runs uploads in parallel.
     */
    private final ExecutorService singleExecutor;
    private final ExecutorService cachedExecutor;

    /**
     * Contract for stored upload files: claim a file, read it, then remove it on success or resume
     * it on failure.
     */
    interface StatsStore {
        String read(String fileName);

        boolean claim(String fileName);

        boolean remove(String fileName);

        boolean resume(String fileName);
    }

    /**
     * Picks the "Stats" directory under internal files, creating it if needed and making it
     * readable and searchable by all. If that fails, it tries the same under the external cache
     * directory, and dirPath stays null if both fail.
     */
    private StatsReporter(Context context, StatsParams params) {
        this.params = params;
        File dir = new File(context.getFilesDir() + File.separator + "Stats");
        String dirPath = null;
        boolean success = false;
        if (dir.exists() && dir.isDirectory()) {
            success = true;
        } else {
            if (dir.mkdirs()) {
                success = true;
                dir.setReadable(true, false);
                dir.setExecutable(true, false);
            }
        }
        // When the internal directory can neither be found nor created, the external cache
        // directory is tried instead.
        if (success && dir.exists()) {
            dirPath = dir.getAbsolutePath();
        } else {
            // fall back to the external cache directory
            dir = new File(context.getExternalCacheDir() + File.separator + "Stats");
            if (dir.exists() && dir.isDirectory()) {
                dirPath = dir.getAbsolutePath();
            } else if (dir.mkdirs()) {
                dir.setReadable(true, false);
                dir.setExecutable(true, false);
                dirPath = dir.getAbsolutePath();
            }
        }
        logStore = new LogStore();
        String processName = params.getProcessName();
        if (null == processName) {
            try {
                // The first line of /proc/<pid>/cmdline is read, and trim() also drops the NUL
                // characters that end it. On failure the name stays null, so mainProcess is false
                // unless the package name is also null.
                File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
                BufferedReader reader = new BufferedReader(new FileReader(file));
                processName = reader.readLine().trim();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final boolean mainProcess = TextUtils.equals(processName, context.getPackageName());
        diskStore = new DiskLogStorage(mainProcess, processName, dirPath);
        singleExecutor = Executors.newSingleThreadExecutor();
        cachedExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Events whose toPayload throws are left out rather than failing the whole batch.
     */
    static String toJson(StatsParams params, BaseEvent[] list) {
        LinkedList<JsonElement> elements = new LinkedList<>();
        for (BaseEvent entity : list) {
            try {
                elements.add(entity.toPayload());
            } catch (Exception e) {
            }
        }
        return buildJson(params, elements.toArray(new JsonElement[0]));
    }

    static String toJsonFromLines(StatsParams params, String[] lines) {
        LinkedList<JsonElement> elements = new LinkedList<>();
        for (String line : lines) {
            try {
                elements.add(JsonParser.parseString(line));
            } catch (Exception e) {
            }
        }
        return buildJson(params, elements.toArray(new JsonElement[0]));
    }

    /**
     * Only String, Boolean, Number and Character params reach the root object; values of other
     * types are dropped. Elements are grouped in a HashMap keyed by their "module" string, so
     * module order in the output is not insertion order. Elements that are not JsonObjects, or whose lookup
     * throws, are skipped.
     */
    private static String buildJson(StatsParams params, JsonElement[] elements) {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                root.addProperty(key, (String) value);
            } else if (value instanceof Boolean) {
                root.addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                root.addProperty(key, (Number) value);
            } else if (value instanceof Character) {
                root.addProperty(key, (Character) value);
            }
        }
        // For example, {"module":"ad","x":1} and {"module":"ad","x":2} become
        // "productItemsMap":{"ad":[{"x":1},{"x":2}]}. The input objects themselves lose their
        // "module" key.
        HashMap<String, JsonArray> modules = new HashMap<>();
        for (JsonElement element : elements) {
            try {
                if (element instanceof JsonObject) {
                    JsonObject entityJson = element.getAsJsonObject();
                    String module = entityJson.get("module").getAsString();
                    entityJson.remove("module");
                    JsonArray array = modules.get(module);
                    if (null == array) {
                        array = new JsonArray();
                        modules.put(module, array);
                    }
                    array.add(entityJson);
                }
            } catch (Exception ignore) {
            }
        }
        JsonObject productItems = new JsonObject();
        for (Map.Entry<String, JsonArray> e : modules.entrySet()) {
            productItems.add(e.getKey(), e.getValue());
        }
        root.add("productItemsMap", productItems);
        return root.toString();
    }

    /**
     * Returns the gzip-compressed bytes, or null if compression fails. The stream is closed before
     * toByteArray() so the gzip trailer is included in the result.
     */
    static byte[] gzip(byte[] data) {
        byte[] buffer = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.flush();
            gzip.close();
            buffer = out.toByteArray();
        } catch (Exception e) {
            Log.e("Stats", e.getMessage());
        } finally {
            if (null != gzip) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    Log.e("Stats", e.getMessage());
                }
            }
        }
        return buffer;
    }

    /**
     * Copies the events into a new array so the queued task does not see later changes to the
     * caller's array.
     */
    public static void upload(BaseEvent[] events) {
        if (!isInitialized()) {
            return;
        }
        ArrayList<BaseEvent> list = new ArrayList<>();
        for (BaseEvent event : events) {
            list.add(event);
        }
        instance.cachedExecutor.execute(new UploadTask(instance.params, list.toArray(new BaseEvent[0])));
    }

    /**
     * Only the first call takes effect; later contexts and params are ignored.
     */
    public static void init(Context context, StatsParams params) {
        if (null == instance) {
            instance = new StatsReporter(context, params);
        }
    }

    /**
     * Writes the event's payload JSON to the disk store and falls back to the in-memory LogStore
     * if the insert fails.
     */
    static void saveEvent(BaseEvent event) {
        if (isInitialized()) {
            final String json = event.toPayload().toString();
            if (!instance.diskStore.insertLog(0, json)) {
                Log.e("Stats", "disk log cache insert error");
                instance.logStore.append(json);
            }
        }
    }

    /**
     * Runs on singleExecutor, so saves keep their order and do not overlap flushes or file
     * listing.
     */
    public static void saveEvents(final BaseEvent[] events) {
        if (!isInitialized()) {
            return;
        }
        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (BaseEvent event : events) {
                    saveEvent(event);
                }
            }
        });
    }

    private static boolean isInitialized() {
        if (null == instance) {
            Log.e("FenreRia", "Stats not initialized.");
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless buildUrl(null) gives a non-empty URL. In-memory files are queued at
     * once. Disk files are listed on singleExecutor, after any pending saves and flushes, and each
     * is then uploaded on cachedExecutor.
     */
    public static void startUpload() {
        if (!isInitialized()) {
            return;
        }
        if (null == instance.params || TextUtils.isEmpty(instance.params.buildUrl(null))) {
            Log.e("Stats", "startUpload, request url is empty.");
            return;
        }
        for (String file : instance.logStore.getKeys()) {
            instance.cachedExecutor.execute(new UploadFileTask(instance.params, instance.logStore, file));
        }
        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String file : instance.diskStore.listUploadFiles()) {
                    instance.cachedExecutor.execute(new UploadFileTask(instance.params, instance.diskStore, file));
                }
            }
        });
    }

    /**
     * Runs on singleExecutor, flushing the LogStore buffer before rotating the disk store files.
     */
    public static void flush() {
        if (!isInitialized()) {
            return;
        }
        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                instance.logStore.flushBuffer();
                instance.diskStore.rotateStoreFiles();
            }
        });
    }

    /**
     * Supplies the root fields of every body, the upload URL and the process name. buildUrl
     * receives the JSON body, or null when startUpload checks that a URL exists. A null process
     * name makes the constructor read it from /proc.
     */
    public interface StatsParams {

        Map<String, Object> getParams();

        String buildUrl(String apiNameOrPayload);

        String getProcessName();
    }
}
