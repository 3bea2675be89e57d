/*
 * Reports a file's outcome to an AdvertDownloader under the key given at construction: success
 * with the absolute path when the file exists on disk, otherwise an error.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

import java.io.File;

class FileExistsConsumer implements Consumer<File> {

    final AdvertDownloader storage;
    final String key;

    FileExistsConsumer(AdvertDownloader storage, String key) {
        this.storage = storage;
        this.key = key;
    }

    @Override
    public void accept(File file) {
        if (file.exists()) {
            storage.notifySuccess(key, file.getAbsolutePath());
        } else {
            storage.notifyError(key);
        }
    }
}
