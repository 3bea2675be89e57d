package com.velvabex.sdkmanager.common;

import com.tencent.mmkv.MMKV;

import support.util.id.gen.IdGenerator;

/**
 * Wraps the caller's callback so that each id is stored under OPEN_ID before it is passed on.
 */
public final class OpenIdCacheCallback implements OpenIdHelper.Callback {
    public final MMKV mmkv;
    public final OpenIdHelper.Callback callback;

    public OpenIdCacheCallback(MMKV mmkv, OpenIdHelper.Callback callback) {
        this.mmkv = mmkv;
        this.callback = callback;
    }

    @Override
    public final void onResult(String value, String msg) {
        // Empty or all-zero ids are replaced by a generated one
        if ((value == null || value.equals("")) || (value.startsWith("0000") && value.endsWith("0000"))) {
            value = IdGenerator.newId();
        }

        // The id is stored before forwarding, so the callback already sees OPEN_ID set. The message
        // is passed through unchanged.
        this.mmkv.putString("OPEN_ID", value);
        this.callback.onResult(value, msg);
    }
}
