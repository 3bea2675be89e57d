package com.fenreria.sdk;

import d.a.p.d_2;

class KeyLookupMapper implements d_2 {
    public Object apply(Object obj) {
        // Casts each value to String, so other types throw. The key and SdkUtils.getExecutor() are
        // handed to the lookup chain.
        String message = (String) obj;
        return d.a.b_2.c(new KeyLookupTask(this, message)).n(SdkUtils.getExecutor());
    }

    KeyLookupMapper(OfflineHtmlLoader keyManager) {
        this.keyManager = keyManager;
    }

    final OfflineHtmlLoader keyManager;
}
