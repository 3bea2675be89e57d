/*
 * Decodes an image file to T within a maximum size, and sets T on an ImageView.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

interface ImageDecoder<T> {

    T decodeImage(Context context, File file, int maxWidth, int maxHeight);

    void setImage(ImageView target, T drawable);
}
