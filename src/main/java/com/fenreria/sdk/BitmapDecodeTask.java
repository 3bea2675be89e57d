package com.fenreria.sdk;

import android.content.Context;

import d.a.c_2;
import d.a.d_2;

import java.io.File;

class BitmapDecodeTask implements d_2 {
    public void a(c_2 emitter) {
        // Decodes at the request's width and height with the owner's decoder. A null result is not
        // handed to the emitter; onComplete runs either way.
        Object result = owner.decoder.decodeImage(context, file, width, height);
        if (null != result) {
            emitter.d(result);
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
