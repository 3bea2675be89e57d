package com.fenreria.sdk;

import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Maps the page's html bytes to its resource urls. skippedTags is passed on as the list of tags to
 * skip.
 */
class ResourceParser implements Function<byte[], ObservableSource<String>> {
    final String url;
    final String[] skippedTags;
    ResourceParser(String url, String[] skippedTags) {
        this.url = url;
        this.skippedTags = skippedTags;
    }
    @Override
    public ObservableSource<String> apply(byte[] data) throws Exception {
        Set<String> resourceUrls = OfflineHtmlLoader.extractResourceUrls(url, data, skippedTags);
        return Observable.fromArray(resourceUrls.toArray(new String[0]));
    }
}
