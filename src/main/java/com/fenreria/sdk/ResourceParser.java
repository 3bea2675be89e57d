package com.fenreria.sdk;

import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Maps the page's html bytes to its resource urls. extraUrls is passed on as the list of tags to
 * skip.
 */
class ResourceParser implements Function<byte[], ObservableSource<String>> {
    final String url;
    final String[] extraUrls;
    ResourceParser(String url, String[] extras) {
        this.url = url;
        this.extraUrls = extras;
    }
    @Override
    public ObservableSource<String> apply(byte[] data) throws Exception {
        Set<String> resourceUrls = OfflineHtmlLoader.extractResourceUrls(url, data, extraUrls);
        String threadName = Thread.currentThread().getName();
        return Observable.fromArray(resourceUrls.toArray(new String[0]));
    }
}
