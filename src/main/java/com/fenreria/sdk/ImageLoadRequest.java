/*
 * Loads one image by first trying to decode a copy from the on-disk asset cache and, only if that
 * yields nothing, downloading the url to a numbered temp file and decoding that. load() joins both
 * branches with concat and keeps the first result, so the download is never subscribed when the
 * cached file decodes. Results and failures reach the view and callback on the main thread through
 * weak references, which are read when the result arrives rather than when load() is called.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImageLoadRequest<T> {

    /**
     * Prints the stack trace, then calls onLoadFailed only if a callback was set and has not been
     * collected; the ImageView is left unchanged.
     */
    public static void deliverError(ImageLoadRequest imageLoadRequest, Throwable th) {
        th.printStackTrace();
        WeakReference weakReference = imageLoadRequest.callbackRef;
        if (weakReference != null) {
            ImageLoadCallback imageLoadCallback = (ImageLoadCallback) weakReference.get();
            if (imageLoadCallback != null) {
                imageLoadCallback.onLoadFailed();
            }
        }
    }

    /**
     * Hands the decoded value to the decoder to show in the view first, then to the callback's
     * onLoaded; either step is skipped when its reference was never set or has been cleared.
     */
    public static void deliverResult(ImageLoadRequest imageLoadRequest, Object obj) {
        WeakReference weakReference = imageLoadRequest.imageViewRef;
        if (weakReference != null) {
            ImageView imageView = (ImageView) weakReference.get();
            if (imageView != null) {
                imageLoadRequest.decoder.setImage(imageView, obj);
            }
        }
        WeakReference weakReference2 = imageLoadRequest.callbackRef;
        if (weakReference2 != null) {
            ImageLoadCallback imageLoadCallback = (ImageLoadCallback) weakReference2.get();
            if (imageLoadCallback != null) {
                imageLoadCallback.onLoaded(obj);
            }
        }
    }

    public static ObservableSource decodeCachedFile(ImageLoadRequest request, File file) {
        return Observable.create(new BitmapDecodeTask(request, request.appContext, file, request.width, request.height));
    }

    public static ObservableSource decodeTmpFile(ImageLoadRequest request, File file) {
        return Observable.create(new BitmapDecodeTask(request, request.appContext, file, request.width, request.height));
    }

    public ImageLoadRequest(Context context, String imageUrl, int width, int height, ImageDecoder<T> decoder) {
        this.appContext = context.getApplicationContext();
        this.cacheKey = imageUrl;
        this.width = width;
        this.height = height;
        this.decoder = decoder;
    }

    /**
     * Returns a listener wrapping the subscription's Disposable. If neither branch emits,
     * firstOrError fails with NoSuchElementException and that goes to deliverError.
     */
    public AdEventListener load() {
        // 1. 查缓存 & 解码
        Observable obs_cached = Observable.create(emitter -> {
            AssetCache cache = AssetCache.getInstance(appContext);
            String fileName = AssetCache.getFileName(cacheKey);
            File file = new File(cache.getCacheDirPath(), fileName);
            // A missing file completes with no item, so concat moves on to the download branch.
            if (file.exists()) emitter.onNext(file);
            emitter.onComplete();
        }).flatMap((file) -> decodeCachedFile(this, (File) file), false, Integer.MAX_VALUE)
          .subscribeOn(Schedulers.io());

        // An error in the cache branch is passed to ThrowableMapper.INSTANCE, and the source it
        // returns takes the place of that branch instead of ending the chain.
        Observable obs_cache_fallback = obs_cached.onErrorResumeNext(ThrowableMapper.INSTANCE);

        // 2. 下载
        AssetCache assetCache = AssetCache.getInstance(appContext);
        int count;
        // Incremented under the class lock so concurrent load() calls get distinct counts.
        synchronized (ImageLoadRequest.class) {
            count = ++requestCounter;
        }
        // Only the last two digits are used, so temp names repeat every 100 requests; count 137
        // gives counter 37 and the suffix ".37.tmp".
        int counter = count % 100;
        String CACHE_FORMAT = ".%02d.tmp";
        String tmpFileName = AssetCache.getFileName(cacheKey) + String.format(Locale.ENGLISH, CACHE_FORMAT, counter);
        final File cacheFile = new File(assetCache.getCacheDirPath(), tmpFileName);
        String cacheFilePath = cacheFile.getAbsolutePath();

        Observable obs_download_image = Single.create(new UrlFetcher(cacheKey))
                .subscribeOn(Schedulers.io())
                .toObservable()
                .flatMap(new CacheWriter(cacheFilePath), false, Integer.MAX_VALUE)
                .flatMap((file) -> decodeTmpFile(this, (File) file), false, Integer.MAX_VALUE);

        Observable obs_original = Observable.concat(obs_cache_fallback,
                        obs_download_image.observeOn(Schedulers.from(executor)).doOnNext(t -> {
                            File tmpFile = new File(cacheFilePath);
                            if (tmpFile.exists()) {
                                File oldFile = assetCache.getFile(cacheKey);
                                // Only length is compared: a cached file of the same length is
                                // kept and the temp copy deleted.
                                if (oldFile == null || oldFile.length() != tmpFile.length()) {
                                    assetCache.putFile(cacheKey, new File(cacheFilePath));
                                } else {
                                    Log.w("FenreRia", "save image, already exists.");
                                    tmpFile.delete();
                                }
                            }
                        }));

        // 3. 切到主线程显示
        Disposable disposable = obs_original.firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverResult(this, result),
                        error -> deliverError(this, (Throwable) error));
        return new DelegatingListener(disposable);
    }

    /**
     * Held weakly so a pending load does not keep the view alive; a view collected before delivery
     * receives nothing.
     */
    public void setImageView(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
    }

    public void setCallback(ImageLoadCallback<T> imageLoadCallback) {
        callbackRef = new WeakReference<>(imageLoadCallback);
    }

    public static final int DEFAULT_FLAG = 0;
    private static int requestCounter = 0;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context appContext;
    private final String cacheKey;
    private final int width;
    private final int height;

    final ImageDecoder<T> decoder;

    private WeakReference<ImageView> imageViewRef;
    private WeakReference<ImageLoadCallback<T>> callbackRef;
}
