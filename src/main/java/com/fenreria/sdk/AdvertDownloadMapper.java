package com.fenreria.sdk;

import d.a.h;
import d.a.p.d_2;
import d.a.q.e.b.a_2;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Maps a download response to a stream that writes the body to the download path and
 * stores the written file in the asset cache; any status other than 200 becomes an error stream.
 */

class AdvertDownloadMapper implements d_2<HttpClient.Response, h<File>> {
    final String downloadPath;
    final AssetCache cacheStore;
    final String url;

    AdvertDownloadMapper(String downloadPath, AssetCache store, String url) {
        this.downloadPath = downloadPath;
        this.cacheStore = store;
        this.url = url;
    }

    @Override
    public h<File> apply(HttpClient.Response response) {
        h<File> result;
        if (response.code == 200) {
            // The body is read as a stream only on status 200; other responses never touch it.
            InputStream in = (InputStream) response.body;
            StreamToFileEmitter streamToFileEmitter = new StreamToFileEmitter(downloadPath, in);
            a_2<File> fileFlowable = new a_2<>(streamToFileEmitter);
            d_2<File, File> cacheMapper = new d_2<File, File>() {
                @Override
                public File apply(File file) throws Exception {
                    // The cache entry is keyed by the remote url, not the temporary download path,
                    // so later lookups by url find it.
                    return cacheStore.putFile(url, file);
                }
            };
            result = new d.a.q.e.b.d_2<>(fileFlowable, cacheMapper).f(d.a.s.a_2.b());

        } else {
            // The error carries an empty message, so subscribers learn only that the download
            // failed, not the status code.
            Callable errorSupplier = d.a.q.b.a_2.c(new Throwable(""));
            result = new d.a.q.e.b.b_2<File>(errorSupplier);
        }

        return result;
    }
}
