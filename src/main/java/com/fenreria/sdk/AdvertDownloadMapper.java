package com.fenreria.sdk;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

/**
 * Maps a download response to a stream that writes the body to the download path and
 * stores the written file in the asset cache; any status other than 200 becomes an error stream.
 */

class AdvertDownloadMapper implements Function<HttpClientRequest.Response<InputStream>, Single<File>> {
    final String downloadPath;
    final AssetCache cacheStore;
    final String url;

    AdvertDownloadMapper(String downloadPath, AssetCache store, String url) {
        this.downloadPath = downloadPath;
        this.cacheStore = store;
        this.url = url;
    }

    @Override
    public Single<File> apply(HttpClientRequest.Response<InputStream> response) {
        Single<File> result;
        if (response.statusCode == 200) {
            // The body is read as a stream only on status 200; other responses never touch it.
            InputStream in = response.body;
            StreamToFileEmitter streamToFileEmitter = new StreamToFileEmitter(downloadPath, in);
            Single<File> fileFlowable = Single.create(streamToFileEmitter);
            Function<File, File> cacheMapper = new Function<File, File>() {
                @Override
                public File apply(File file) throws Exception {
                    // The cache entry is keyed by the remote url, not the temporary download path,
                    // so later lookups by url find it.
                    return cacheStore.putFile(url, file);
                }
            };
            result = fileFlowable.map(cacheMapper).subscribeOn(Schedulers.io());

        } else {
            // The error carries an empty message, so subscribers learn only that the download
            // failed, not the status code.
            result = Single.error(new Throwable(""));
        }

        return result;
    }
}
