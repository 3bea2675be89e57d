package com.fenreria.sdk;

import d.a.p.d_2;
import d.a.q.e.b.a_2;

import java.util.Map;

public final class SignedRequestMapper implements d_2 {
    public final Object apply(Object obj) {
        Map map = this.params;
        String str = this.baseUrl;
        // Writes the value into the caller's own map under "signature", overwriting any earlier
        // one. It then builds the request for baseUrl from that map.
        map.put("signature", (String) obj);
        ApiClient.Request request = new ApiClient.Request(str, map);
        return new a_2(request);
    }

    public SignedRequestMapper(Map map, String str) {
        this.params = map;
        this.baseUrl = str;
    }

    public final Map params;
    public final String baseUrl;
}
