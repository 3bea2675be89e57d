package com.fenreria.sdk.cache;

import com.fenreria.sdk.AdConfig;
import com.google.gson.JsonElement;

/**
 * Shared process-wide config with public mutable fields. An extras value of "1" makes AdSdk log a
 * reminder to set a custom user id.
 */
public final class SdkConfig {
    public static SdkConfig getInstance() {
        return SdkConfigHolder.instance;
    }
    public String appId;
    public String appSecret;
    public String advertisingId;
    public JsonElement extras;
    public AdConfig.FeatureConfig displayStyle;
    public AdConfig.StyleWids displayOptions;
    public String locale;
    public String channel;
    public int retryCount;
    public int retryInterval;
    static class SdkConfigHolder {
        static final SdkConfig instance = new SdkConfig();
    }
}
