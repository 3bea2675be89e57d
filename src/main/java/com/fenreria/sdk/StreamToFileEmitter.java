/*
 * When a Single is subscribed, copies an InputStream into the file at the given path and emits the
 * File on success or the exception on failure. Both streams are closed whatever happens, so the
 * input can be read by only one subscription.
 */
package com.fenreria.sdk;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamToFileEmitter implements SingleOnSubscribe<File> {
    final InputStream inputStream;
    final String filename;

    StreamToFileEmitter(String filename, InputStream inputStream) {
        this.filename = filename;
        this.inputStream = inputStream;
    }

    @Override
    public void subscribe(SingleEmitter<File> emitter) {
        File file = new File(filename);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Disposal is checked before each 8 KB read, so a dispose stops the copy, leaves a
            // partial file and emits nothing.
            while (!emitter.isDisposed()) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(file);
            }
        } catch (Exception ex) {
            // After disposal the error cannot be delivered, so it is printed instead.
            if (!emitter.isDisposed()) {
                emitter.onError(ex);
            } else {
                ex.printStackTrace();
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {}
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {}
            }
        }
    }
}
