/*
 * Decodes one image file with the owning request's decoder, at the requested width and height,
 * when subscribed. A null result completes the Observable without an item, which lets
 * ImageLoadRequest move on from the cache branch to the download.
 */
package com.fenreria.sdk;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class BitmapDecodeTask implements ObservableOnSubscribe {
    public void subscribe(ObservableEmitter emitter) {
        Object result = owner.decoder.decodeImage(context, file, width, height);
        if (null != result) {
            emitter.onNext(result);
        }
        emitter.onComplete();
    }

    BitmapDecodeTask(ImageLoadRequest owner, Context context, File file, int width, int height) {
        this.owner = owner;
        this.context = context;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    final ImageLoadRequest owner;
    final Context context;
    final File file;
    final int width;
    final int height;
}
