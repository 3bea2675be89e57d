package com.fenreria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

    /**
     * A page's level (bit flags, LevelManager) holds every bit the bridge method asks for.
     */
    public static boolean hasPermission(long level, long permission) {
        return (level & permission) == permission;
    }

    public static boolean hasFlag(long level, long flag) {
        return (level & flag) != 0;
    }

    /**
     * Opens url with the app of package pkg (e.g. the store app for market links); without that
     * app, with any app that takes it. False when nothing does, or without an activity.
     */
    public static boolean openWithPackage(Activity activity, String pkg, String url) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkg);
        if (start(activity, intent, -1)) {
            return true;
        }
        intent.setPackage(null);
        return start(activity, intent, -1);
    }

    /**
     * Opens the deeplink; when no app takes it, the fallback URL outside the app.
     */
    public static boolean openDeeplink(Activity activity, String url, String fallbackUrl, int requestCode) {
        if (start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode)) {
            return true;
        }
        return fallbackUrl != null && openUrlOutside(activity, fallbackUrl, false);
    }

    /**
     * Opens the market link in the store app; when it isn't there, the fallback URL outside the app.
     */
    public static boolean openMarket(Activity activity, String marketUrl, String fallbackUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        intent.setPackage("com.android.vending");
        if (start(activity, intent, -1)) {
            return true;
        }
        return fallbackUrl != null && openUrlOutside(activity, fallbackUrl, false);
    }

    /**
     * Opens the URL in another app (the browser), in a task of its own when newTask is set.
     */
    public static boolean openUrlOutside(Activity activity, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return start(activity, intent, -1);
    }

    /**
     * Starts the intent when some activity takes it; a negative request code expects no result.
     */
    private static boolean start(Activity activity, Intent intent, int requestCode) {
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
