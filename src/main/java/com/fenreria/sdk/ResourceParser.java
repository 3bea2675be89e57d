package com.fenreria.sdk;

import java.util.Set;

/**
 * Maps the page's html bytes to its resource urls. extraUrls is passed on as the list of tags to
 * skip.
 */
class ResourceParser implements d.a.p.d_2<byte[], d.a.e_2<String>> {
    final String url;
    final String[] extraUrls;
    ResourceParser(String url, String[] extras) {
        this.url = url;
        this.extraUrls = extras;
    }
    @Override
    public d.a.e_2<String> apply(byte[] data) throws Exception {
        Set<String> resourceUrls = OfflineHtmlLoader.extractResourceUrls(url, data, extraUrls);
        String threadName = Thread.currentThread().getName();
        return d.a.b_2.g(resourceUrls.toArray(new String[0]));
    }
}
