/*
 * Fluent builder. The width, height, cacheKey and callback setters store a value and return this.
 * load or into then builds an ImageLoadRequest from those values and the ImageDecoder given at
 * construction, starts it and returns the AdEventListener that start returns.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

public class RequestBuilder<T> {
    private final Context context;
    private ImageLoadCallback<T> callback;
    private String cacheKey;

    /**
     * Both stay 0 unless set.
     */
    private int width;
    private int height;

    private final ImageDecoder<T> loader;

    RequestBuilder(Context context, ImageDecoder<T> loader) {
        this.context = context;
        this.loader = loader;
    }

    /**
     * Builds a request with no ImageView target, unlike into.
     */
    public AdEventListener load() {
        ImageLoadRequest<T> request = new ImageLoadRequest<>(
                context,
                cacheKey,
                width,
                height,
                loader);

        request.setCallback(callback);

        // Each call builds a fresh request, so one builder can start several with the same
        // settings.
        return request.start();
    }

    public AdEventListener into(ImageView imageView) {
        ImageLoadRequest<T> request = new ImageLoadRequest<>(
                context,
                cacheKey,
                width,
                height,
                loader);
        request.setTarget(imageView);
        request.setCallback(callback);

        return request.start();
    }

    public RequestBuilder<T> height(int height) {
        this.height = height;
        return this;
    }

    public RequestBuilder<T> callback(ImageLoadCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public RequestBuilder<T> width(int width) {
        this.width = width;
        return this;
    }

}
