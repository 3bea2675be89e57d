package com.fenreria.sdk;

import d.a.p.d_2;
import d.a.s.a_2;

import java.io.InputStream;

/**
 * Only a 200 response has its body read as an InputStream and passed with key to
 * StreamToFileEmitter; every other code returns d.a.b_2.e() instead.
 */
public final class CacheWriter implements d_2 {
    public final String key;

    public CacheWriter(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object resp) {
        NetworkClient.Response response = (NetworkClient.Response) resp;
        d.a.b_2 bodyObservable;
        // Any other code, including other 2xx codes, skips the body entirely.
        if (response.code == 200) {
            final InputStream is = (InputStream) response.body;
            StreamToFileEmitter s2fe = new StreamToFileEmitter(key, is);
            bodyObservable = new d.a.q.e.b.a_2<>(s2fe)
                    .f(a_2.b())
                    .g();
        } else {
            bodyObservable = d.a.b_2.e();
        }
        return bodyObservable;
    }
}
