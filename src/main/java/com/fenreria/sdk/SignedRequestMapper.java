package com.fenreria.sdk;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Map;

public final class SignedRequestMapper implements Function<String, SingleSource<HttpClientRequest.Response<String>>> {
    public final SingleSource<HttpClientRequest.Response<String>> apply(String obj) {
        Map map = this.params;
        String str = this.baseUrl;
        // Writes the value into the caller's own map under "signature", overwriting any earlier
        // one. It then builds the request for baseUrl from that map.
        map.put("signature", obj);
        HttpClientRequest.Request request = new HttpClientRequest.Request(str, map);
        return Single.create(request);
    }

    public SignedRequestMapper(Map map, String str) {
        this.params = map;
        this.baseUrl = str;
    }

    public final Map params;
    public final String baseUrl;
}
