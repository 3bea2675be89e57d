package com.fenreria.sdk;

import d.a.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamToFileEmitter implements d.a.k<File> {
    final InputStream inputStream;
    final String filename;

    StreamToFileEmitter(String filename, InputStream inputStream) {
        this.filename = filename;
        this.inputStream = inputStream;
    }

    @Override
    public void a(i<File> emitter) {
        File file = new File(filename);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            while (!emitter.b()) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            if (!emitter.b()) {
                emitter.onSuccess(file);
            }
        } catch (Exception ex) {
            if (!emitter.b()) {
                emitter.a(ex);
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
