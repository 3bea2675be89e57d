/*
 * Emits a signature for a parameter map when a Single subscribes. The map is copied, the app
 * secret is added under appSecret, and SdkUtils.signParams computes the emitted string.
 */
package com.fenreria.sdk;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.security.DigestException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SignedParamsEmitter implements SingleOnSubscribe<String> {
    public final Map params;
    public final String appSecret;

    @Override
    public final void subscribe(SingleEmitter<String> emitter) throws Exception {
        try {
            // Copying keeps appSecret out of the caller's map.
            HashMap signedParams = new HashMap<>();
            for (String key : (Set<String>) params.keySet()) {
                signedParams.put(key, params.get(key));
            }

            signedParams.put("appSecret", appSecret);
            emitter.onSuccess(SdkUtils.signParams(signedParams));
        } catch (DigestException e) {
            // The Single reports this as an error instead of a success.
            throw new Exception("signature error");
        }
    }

    public SignedParamsEmitter(Map params, String appSecret) {
        this.params = params;
        this.appSecret = appSecret;
    }
}
