package com.fenreria.sdk.cache;

import com.fenreria.sdk.AdConfig;
import com.google.gson.JsonElement;

/**
 * Shared process-wide config with public mutable fields. A publisherFlag of "1" makes AdSdk log a
 * reminder to set a custom user id.
 */
public final class SdkConfig {
    public static SdkConfig getInstance() {
        return SdkConfigHolder.instance;
    }
    public String osVersion;
    public String appSecret;
    public String advertisingId;
    public JsonElement publisherFlag;
    public AdConfig.FeatureConfig featureConfig;
    public AdConfig.StyleWids styleWids;
    public String apiHost;
    public String sdkVersion;
    public int interstitialSkipTime;
    public int adExpireTime;
    static class SdkConfigHolder {
        static final SdkConfig instance = new SdkConfig();
    }
}
