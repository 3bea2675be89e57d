/*
 * Static helpers shared across the SDK: directory sizing, file reading and writing, scaled bitmap
 * decoding, string fetches over HTTP, Custom Tabs browser selection, parameter signing and device
 * checks. Both HTTP fetches run on one lazily built five-thread pool and deliver the response to
 * the main thread. Results that cannot change while the process runs, such as the manufacturer and
 * display checks, are computed once and kept in static fields.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkUtils {
    /**
     * A null value is never kept as a result, so when no browser supports Custom Tabs, the next
     * call searches again.
     */
    private static String chromePackage;
    private static volatile ExecutorService executor;
    /**
     * Null means not yet checked; each device flag is filled on the first call and reused after
     * that.
     */
    private static Boolean flymeDevice;
    private static Boolean xiaomiDevice;

    private static List<String> getMapKeys(Map<String, Object> map) {
        // Copies the keys into a new list so signParams can sort them without touching the map.
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    public static long sizeOfDirectory(File directory) {
        // Fails with IllegalArgumentException for a missing path or a plain file, so calculateSize
        // only ever starts from a directory.
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        } else if (directory.isDirectory()) {
            return calculateSize(directory);
        } else {
            throw new IllegalArgumentException(directory + " is not a directory");
        }
    }

    private static long calculateSize(File directory) {
        // listFiles gives null on an I/O error or for an unreadable directory, which then counts
        // as size zero.
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size += calculateSize(file);
            } else {
                size += file.length();
            }
            // stop on overflow
            if (size < 0) {
                // A negative sum is returned at once instead of summing the remaining files.
                return size;
            }
        }
        return size;
    }

    public static Scheduler getExecutor() {
        if (executor == null || executor.isShutdown()) {
            synchronized (SdkUtils.class) {
                if (executor == null || executor.isShutdown()) {
                    // Core and maximum size are both five, and the queue is unbounded, so extra
                    // tasks wait rather than adding threads. A shut-down pool is replaced on the
                    // next call.
                    executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                }
            }
        }
        // Each call returns a new Scheduler around the same shared executor.
        return Schedulers.from(executor);
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and a sample size is picked so each
     * side ends up at most 1.4 times its limit. The second pass then decodes the real bitmap at
     * that sample size. If either limit is zero or less, the sample size stays 1.
     */
    public static Bitmap readBitmapScaled(Context context, Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        if (maxWidth > 0 && maxHeight > 0) {
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("content".equals(scheme) || "file".equals(scheme)) {
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(inputStream, null, options);
                    } catch (Exception e) {
                        Log.w("readBitmapScale", "Unable to open content: " + uri, e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e("readBitmapScale", "Unable to close content: " + uri, e);
                            }
                        }
                    }
                } else {
                    // Schemes other than content and file are not opened, so the bounds stay
                    // unread.
                    Log.e("readBitmapScale", "Unable to close content: " + uri);
                }
            }
            // grow the sample size until both sides are within 1.4 times the requested size
            for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
                int w = options.outWidth / sampleSize;
                if (w <= maxWidth || w <= maxWidth * 1.4d) {
                    int h = options.outHeight / sampleSize;
                    if (h <= maxHeight || h <= maxHeight * 1.4d) {
                        break;
                    }
                }
                sampleSize++;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return decodeBitmap(context, uri, options);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null URI, for any scheme other than content or file, and when opening or
     * decoding throws; each failure except the null URI is logged.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                Log.e("readBitmapData", "Unable to open content: " + uri, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("readBitmapData", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else {
            Log.e("readBitmapData", "Unable to close content: " + uri);
        }
        return bitmap;
    }

    public static String readFileToString(File file, Charset encoding) throws IOException {
        // The checks run in order: missing, then directory, then unreadable. A null encoding falls
        // back to the platform default, and try-with-resources closes the stream even when reading
        // fails.
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        } else if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        } else if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        } else {
            try (InputStream fileInputStream = new FileInputStream(file)) {
                return AppUtils.readToString(fileInputStream, encoding == null ? Charset.defaultCharset() : encoding);
            }
        }
    }

    public static String readFileWithCharsetName(File file, String encoding) throws IOException {
        // Turns the charset name into a Charset through CharsetUtils, then reads the file the same
        // way as readFileToString.
        return readFileToString(file, CharsetUtils.toCharset(encoding));
    }

    public static <T> Cancelable fetchString(String url, String content, TypedItem<T> item, LoadCallback<T> callback) {
        // Each call builds its own error handler around the item and callback, and both the
        // success path and the error consumer report through it.
        AdErrorHandler errorHandler = new AdErrorHandler<>(item, callback);
        StringPostFetcher request = new StringPostFetcher(url, content);
        // Requests run on the shared five-thread pool. A 200 body goes to parseResponse as a String.
        // Any other code goes to handleFailure with a null throwable. Disposing the returned
        // Cancelable ends the subscription.
        Disposable disposable = Single.create(request).subscribeOn(getExecutor()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HttpClientRequest.Response<String>>() {
            @Override
            public void accept(HttpClientRequest.Response<String> response) {
                if (response.statusCode == 200) {
                    errorHandler.parseResponse(response.body);
                    return;
                }
                errorHandler.handleFailure(response, null);
            }
        }, new ThrowableReporter(errorHandler));
        // Wraps the subscription so callers can cancel without depending on RxJava types.
        return new DisposableCancelable(disposable);
    }

    public static <T> Cancelable fetchStringWithParams(String url, Map<String, String> params, TypedItem<T> item, LoadCallback<T> callback) {
        AdErrorHandler errorHandler = new AdErrorHandler<>(item, callback);
        HttpClientRequest.Request request = new HttpClientRequest.Request(url, params);
        // Same flow as fetchString, but sends params through HttpClientRequest.Request and
        // reports throwables through ThrowableConsumer.
        Disposable disposable = Single.create(request).subscribeOn(getExecutor()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HttpClientRequest.Response<String>>() {
            @Override
            public void accept(HttpClientRequest.Response<String> response) {
                if (response.statusCode == 200) {
                    errorHandler.parseResponse(response.body);
                    return;
                }
                errorHandler.handleFailure(response, null);
            }
        }, new ThrowableConsumer(errorHandler));
        return new DisposableCancelable(disposable);
    }

    /**
     * Looks for a browser that supports Custom Tabs among the apps that open an http VIEW intent.
     * An app counts if it also resolves the CustomTabsService action. None gives null and exactly
     * one gives that app. When there are several, the default handler wins unless some handler has
     * specialized filters. Otherwise the Chrome channels are tried in the order stable, beta, dev,
     * then the last listed package.
     */
    public static String getChromePackage(Context context) {
        if (chromePackage != null) {
            return chromePackage;
        }
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(browserIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(browserIntent, 0);
        ArrayList<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        if (packagesSupportingCustomTabs.isEmpty()) {
            chromePackage = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            chromePackage = packagesSupportingCustomTabs.get(0);
        } else {
            if (!TextUtils.isEmpty(defaultViewHandlerPackageName)) {
                boolean hasSpecializedHandlerIntents = false;
                try {
                    // A handler whose filter lists both data authorities and data paths is
                    // registered for specific sites. Finding one means the default handler is not
                    // trusted, and the Chrome list decides.
                    List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
                    if (!(handlers == null || handlers.size() == 0)) {
                        for (ResolveInfo resolveInfo : handlers) {
                            IntentFilter filter = resolveInfo.filter;
                            if (filter != null && filter.countDataAuthorities() != 0) {
                                if (filter.countDataPaths() != 0 && resolveInfo.activityInfo != null) {
                                    hasSpecializedHandlerIntents = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // A failing package query is logged and treated as finding no specialized
                    // handlers.
                    Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                }
                if (!hasSpecializedHandlerIntents && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                    chromePackage = defaultViewHandlerPackageName;
                    return chromePackage;
                }
            }
            if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                chromePackage = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                chromePackage = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                chromePackage = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                chromePackage = "com.google.android.apps.chrome";
            }
        }
        return chromePackage;
    }

    /**
     * Sorts the keys, joins them as key=value pairs with commas and returns the lowercase hex
     * SHA-1 of that text. For example, {b=2, a=1} hashes "a=1,b=2". A null value is written as the
     * text "null", and getBytes uses the platform default charset.
     */
    static String signParams(Map<String, Object> params) throws DigestException {
        int i = 0;
        StringBuilder sb = new StringBuilder("");
        getMapKeys(params);
        List<String> keys = getMapKeys(params);
        Collections.sort(keys);
        for (String key : keys) {
            // Every pair appends '=', so the builder is non-empty after the first pair and only
            // later pairs get a leading comma.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(",");
            }
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("sha1");
            messageDigest.update(sb.toString().getBytes());
            byte[] data = messageDigest.digest();
            StringBuffer sha1 = new StringBuffer();
            int length = data.length;
            while (i < length) {
                // Masking with 255 turns a signed byte into 0 to 255. A one-digit result is
                // padded, so byte 0x0a becomes "0a" and every byte yields exactly two hex digits.
                String shaHex = Integer.toHexString(data[i] & 255);
                if (shaHex.length() < 2) {
                    sha1.append(0);
                }
                sha1.append(shaHex);
                i++;
            }
            return sha1.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A missing SHA-1 provider surfaces as a DigestException, so callers handle one
            // checked type.
            throw new DigestException("签名错误！");
        }
    }

    public static boolean isXiaomiDevice() {
        if (xiaomiDevice == null) {
            // The manufacturer is lowercased before an exact match, and TextUtils.equals returns
            // false for a null manufacturer instead of throwing.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null) {
                manufacturer = manufacturer.toLowerCase();
            }
            xiaomiDevice = Boolean.valueOf(TextUtils.equals(manufacturer, "xiaomi"));
        }
        return xiaomiDevice.booleanValue();
    }

    public static boolean isFlymeDevice() {
        if (flymeDevice == null) {
            // Flyme is detected when the build display string contains "flyme" in any letter case.
            flymeDevice = Boolean.valueOf(Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
        }
        return flymeDevice.booleanValue();
    }

    /**
     * A null data still creates or truncates the file, according to append, and writes nothing.
     * The explicit close lets a close failure reach the caller, while the close in the finally
     * block swallows errors and covers a failed write.
     */
    public static void writeStringToFile(File file, String data, Charset encoding, boolean append) throws IOException {
        FileOutputStream os = null;
        try {
            os = openOutputStream(file, append);
            if (data != null) {
                if (encoding == null) {
                    encoding = Charset.defaultCharset();
                }
                os.write(data.getBytes(encoding));
            }
            os.close();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * An existing path must be a writable non-directory. A missing file gets its parent
     * directories created, and a null parent means there is nothing to create.
     */
    public static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            } else if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // before reporting failure.
            if (!(parent == null || parent.mkdirs() || parent.isDirectory())) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }
        return new FileOutputStream(file, append);
    }
}
