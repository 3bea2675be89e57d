package com.fenreria.sdk;

import d.a.p.c_2;

import java.io.File;

class FileExistsConsumer implements c_2<File> {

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
