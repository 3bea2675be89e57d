/*
 * Builds RequestBuilder objects for one Context that decode image files into either Bitmaps or
 * Drawables, with placeholder and error both set to 0. Each builder carries an ImageDecoder.
 * BitmapLoader always decodes a scaled bitmap. DrawableLoader checks the file header and returns
 * an AdDrawable for GIF data or a BitmapDrawable otherwise. Each decoder's setImage puts the
 * decoded object into an ImageView and starts playback when it is an AdDrawable.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> loadBitmap() {
        RequestBuilder<Bitmap> builder = new RequestBuilder<>(context, new BitmapLoader());
        builder.placeholder(0);
        builder.error(0);
        return builder;
    }

    public RequestBuilder<Drawable> loadDrawable(String tag) {
        RequestBuilder<Drawable> builder = new RequestBuilder<>(context, new DrawableLoader());
        builder.placeholder(0);
        builder.error(0);
        // Unlike loadBitmap, this builder already has load(tag) applied, so callers need not call
        // load again.
        builder.load(tag);
        return builder;
    }



    private static class DrawableLoader implements ImageDecoder {

        @Override
        public Object decodeImage(Context context, File file, int maxWidth, int maxHeight) {

            InputStream in = null;
            // Ten bytes are read but only the first three are checked. A file shorter than ten
            // bytes, or one that cannot be opened, leaves readLength short and is decoded as a
            // bitmap.
            byte[] header = new byte[10];
            int readLength = 0;

            Drawable drawable = null;
            boolean isGif=false;

            try {
                in = new FileInputStream(file);
                readLength = in.read(header);
                in.close();
            } catch (Exception e) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // 文件开头前三位为 “GIF”
            if (readLength == header.length) {
                if (header[0]=='G' && header[1] == 'I' && header[2]=='F') {
                    isGif = true;
                }
            }

            if (isGif) {
                try {
                    // If AdDrawable construction throws, the error is printed and null is
                    // returned.
                    drawable = new AdDrawable(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When readBitmapScaled gives null, no drawable is built and the method returns
                // null.
                Bitmap result = SdkUtils.readBitmapScaled(context, Uri.fromFile(file), maxWidth, maxHeight);
                if (result != null) {
                    drawable = new BitmapDrawable(context.getResources(), result);
                }
            }

            return drawable;
        }

        @Override
        public void setImage(ImageView imageView, Object image) {
            Drawable drawable = (Drawable) image;
            imageView.setImageDrawable(drawable);
            // Only an AdDrawable needs start(); a BitmapDrawable is shown as it is.
            if (drawable instanceof AdDrawable) {
                ((AdDrawable) drawable).start();
            }
        }
    }

    private static class BitmapLoader implements ImageDecoder {

        @Override
        public Object decodeImage(Context context, File file, int maxWidth, int maxHeight) {

            Uri fileUri = Uri.fromFile(file);
            return SdkUtils.readBitmapScaled(context, fileUri, maxWidth, maxHeight);

        }

        @Override
        public void setImage(ImageView imageView, Object image) {
            // The cast assumes the image came from this class's decodeImage.
            imageView.setImageBitmap((Bitmap) image);
        }
    }
}
