package com.fenreria.sdk;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

/**
 * Only a 200 response has its body read as an InputStream and passed with key to
 * StreamToFileEmitter; every other code returns Observable.empty() instead.
 */
public final class CacheWriter implements Function {
    public final String key;

    public CacheWriter(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object resp) {
        NetworkClient.Response response = (NetworkClient.Response) resp;
        Observable bodyObservable;
        // Any other code, including other 2xx codes, skips the body entirely.
        if (response.code == 200) {
            final InputStream is = (InputStream) response.body;
            StreamToFileEmitter s2fe = new StreamToFileEmitter(key, is);
            bodyObservable = Single.create(s2fe)
                    .subscribeOn(Schedulers.io())
                    .toObservable();
        } else {
            bodyObservable = Observable.empty();
        }
        return bodyObservable;
    }
}
