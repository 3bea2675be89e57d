/*
 * Gives every request event three shared fields, filled at construction: a device uid read from
 * UidStore when AdSdk has a context, and two version strings copied from the SdkConfig singleton,
 * which Gson writes under the SerializedName keys.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.UidStore;
import com.google.gson.annotations.SerializedName;

public abstract class BaseRequest extends BaseEvent {

    @SerializedName("uid")
    private String uid;
    @SerializedName("os_ver")
    private String osVersion;
    @SerializedName("app_ver")
    private String appVersion;

    /**
     * With no context yet, uid stays null while both version fields are still set.
     */
    public BaseRequest() {
        Context ctx = AdSdk.getInstance().getContext();
        if (ctx != null) {
            this.uid = UidStore.getUid(ctx);
        }
        this.osVersion = SdkConfig.getInstance().osVersion;
        this.appVersion = SdkConfig.getInstance().sdkVersion;
    }
}
