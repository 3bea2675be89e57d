package com.fenreria.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Static helpers of the SDK, and the signed init request to the ad server.
 */
public class AppUtils {

    /**
     * Set to a base URL ("http://127.0.0.1:8080"), this system property points the SDK's hosts at
     * another server, e.g. a local stand-in; unset, the URLs stay as they are.
     */
    public static final String HOST_PROPERTY = "fenreria.api.host";

    static String apiHost() {
        return System.getProperty(HOST_PROPERTY, "https://sdk-api.invalid");
    }

    /**
     * The URL with its scheme, host and port replaced by the HOST_PROPERTY base URL when that is
     * set; unset, the URL itself.
     */
    public static String overrideHost(URL url) {
        String base = System.getProperty(HOST_PROPERTY);
        return base == null ? url.toString() : base + url.getFile();
    }

    static final String INIT_PATH = "/sdk/init";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Posts the device's request params, the app id and the advertising id, signed with the
     * secret, and hands the parsed config (or the error) to the callback on the main thread.
     */
    public static Cancelable sendInitRequest(String appId, String secret, String advertisingId,
                                             LoadCallback<AdConfig> callback) {
        Map<String, String> params = new RequestParams(appId)
                .put("appId", appId)
                .put("advertiser_id", advertisingId)
                .toStringMap();
        AdErrorHandler<AdConfig> handler = new AdErrorHandler<>(
                json -> new Gson().fromJson(json, AdConfig.class), callback);
        Disposable d = Single.create(new SignedParamsEmitter(params, secret))
                .flatMap(new SignedRequestMapper(params, apiHost() + INIT_PATH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer(handler), new ErrorForwarder(handler));
        return new DisposableCancelable(d);
    }

    /**
     * The boxed type for a primitive class, else the class itself.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> wrap(Class<T> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return (Class<T>) Integer.class;
        if (type == long.class) return (Class<T>) Long.class;
        if (type == boolean.class) return (Class<T>) Boolean.class;
        if (type == double.class) return (Class<T>) Double.class;
        if (type == float.class) return (Class<T>) Float.class;
        if (type == short.class) return (Class<T>) Short.class;
        if (type == byte.class) return (Class<T>) Byte.class;
        if (type == char.class) return (Class<T>) Character.class;
        return (Class<T>) Void.class;
    }

    /**
     * The string under key, or def when it is missing, null or not a string.
     */
    public static String optString(JsonObject json, String key, String def) {
        JsonElement e = json == null ? null : json.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        return e.getAsString();
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readToString(InputStream in, Charset charset) throws IOException {
        return new String(toByteArray(in), charset);
    }

    /**
     * For example 1536 gives "1.50 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * The URL path's extension with its dot (".mp4"), or "" when it has none.
     */
    public static String getFileExtension(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return ext == null || ext.isEmpty() ? "" : "." + ext;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logs the size of the offline page cache after it is measured.
     */
    public static void recordCacheSize(long size) {
        log("OfflineCache", "cache size: " + formatSize(size));
    }
}
