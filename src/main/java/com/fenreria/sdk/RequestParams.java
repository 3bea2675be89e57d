/*
 * Collects the parameters sent with a request for one app id. The constructor fills a map with
 * network, device, version, identity and platform values taken from Android's Build,
 * ConnectivityManager and PackageManager and from the AdSdk and SdkConfig singletons. Callers add
 * more values with chained put calls, then turn the map into a Gson JsonObject or a map of
 * strings. The two outputs keep different sets of values.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenreria.sdk.cache.AdSdk;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.cache.UidStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class RequestParams {
    /**
     * Kept apart from params, so neither toJson nor toStringMap includes it.
     */
    private final String appId;
    private final Map<String, Object> params = new HashMap<>();

    public RequestParams(String appId) {
        this.appId = appId;
        // -1 stands for no application, no connectivity service or no active network; in every
        // other case the value is the ConnectivityManager type constant of the active network.
        int network = -1;
        Context context = AdSdk.getInstance().getApplication();
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    network = info.getType();
                }
            }
        }
        this.params.put("network", network);
        this.params.put("manufacturer", Build.MANUFACTURER);
        this.params.put("device_model", Build.MODEL);
        this.params.put("utc", System.currentTimeMillis());
        this.params.put("version", SdkConfig.getInstance().sdkVersion);
        this.params.put("app_ver", SdkConfig.getInstance().sdkVersion);
        this.params.put("client", SdkConfig.getInstance().osVersion);
        this.params.put("os_ver", SdkConfig.getInstance().osVersion);
        this.params.put("flavor","adflysdk");
        this.params.put("product", "adflysdk");
        // A null advertising id stays in the map, but toJson and toStringMap both leave it out.
        this.params.put("advertiser_id", SdkConfig.getInstance().advertisingId);
        this.params.put("platform", "android");


        // With no application, uid and appversion are left out and all the other defaults remain.
        Context ctx = AdSdk.getInstance().getApplication();
        if (ctx != null) {
            this.params.put("uid", UidStore.getUid(ctx));

            String name = null;
            // Any lookup failure leaves appversion out instead of failing the constructor.
            try
            {
                name = ctx.getPackageManager()
                          .getPackageInfo(ctx.getPackageName(),
                                          0).versionName;
            }
            catch (Exception e)
            {
                name = null;
            }

            if(name!=null){
                this.params.put("appversion", name);
            }
        }

        // publisher_flag is added only when publisherFlag is set.
        if(SdkConfig.getInstance().publisherFlag != null){
            this.params.put("publisher_flag",SdkConfig.getInstance().publisherFlag);
        }
    }

    /**
     * Overwrites an existing key, including the constructor defaults, and returns this for
     * chaining, e.g. new RequestParams(id).put("place", p).toJson().
     */
    public RequestParams put(String name, Object value) {
        this.params.put(name, value);
        return this;
    }

    /**
     * Only String, Character, Boolean, Number and JsonElement values are copied. Nulls and other types
     * are skipped silently. Key order follows the HashMap and is not fixed.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        Iterator<Entry<String, Object>> it = this.params.entrySet().iterator();

        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            if (entry.getValue() instanceof String) {
                obj.addProperty(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Character) {
                obj.addProperty(entry.getKey(), (Character) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                obj.addProperty(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Number) {
                obj.addProperty(entry.getKey(), (Number) entry.getValue());
            } else if (entry.getValue() instanceof JsonElement) {
                obj.add(entry.getKey(), (JsonElement) entry.getValue());
            }
        }

        return obj;
    }

    /**
     * Unlike toJson, this keeps every non-null value as its toString(); e.g. network -1 becomes
     * "-1" and a JsonObject becomes its JSON text.
     */
    public Map<String, String> toStringMap() {
        Map<String, String> map = new HashMap<>();
        Iterator<Entry<String, Object>> it = this.params.entrySet().iterator();

        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            if (entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue().toString());
            }
        }

        return map;
    }

    public String getAppId() {
        return this.appId;
    }
}
