/*
 * Delivers drawable events on the main thread. The AdDrawable is held weakly, so pending messages
 * don't keep it alive; once it is collected, messages are dropped.
 */
package com.fenreria.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

class DrawableHandler extends Handler {

    private final WeakReference<AdDrawable> drawableRef;

    DrawableHandler(AdDrawable drawable) {
        super(Looper.getMainLooper());
        this.drawableRef = new WeakReference<>(drawable);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        AdDrawable drawable = drawableRef.get();
        if (drawable == null) {
            return;
        }
        // A what of -1 asks for a redraw; any other value is a status passed to every callback.
        if (msg.what == -1) {
            drawable.invalidateSelf();
        } else {
            for (StatusCallback callback : drawable.callbacks) {
                callback.onStatus(msg.what);
            }
        }
    }
}
