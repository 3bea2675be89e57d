/*
 * Converts AdvertData to and from JSON for Gson. deserialize reads the "type" member and looks up
 * the concrete class in typeMap. It parses the object with its own snake_case Gson, then builds
 * the nested native ad from "admnative" through readNativeAd, whose style id picks an AdFormat
 * class. readNativeAd parses that class and copies each asset into the field whose FieldId matches
 * the asset id. serializeAd goes the other way, writing the advert and then its adObject under the
 * same "admnative" key that deserialize reads.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdObjectAdapter implements JsonSerializer<AdvertData>, JsonDeserializer<AdvertData> {

    /**
     * Maps the JSON "type" value to the class to parse; a type not listed here makes deserialize
     * return null.
     */
    private Map<String, Class<? extends AdvertData>> typeMap = new HashMap<>();

    {
        typeMap.put("ssp", AdDataParcel.class);
    }

    /**
     * Returns null for a null or JSON null element or for a type matching no AdFormat code.
     * Otherwise the class comes from the first matching code.
     */
    public static AdObject readNativeAd(Gson gson, JsonElement
            nativeObj, String type) {
        if (nativeObj == null || nativeObj.isJsonNull()) {
            return null;
        }
        Class<? extends AdObject> cls = null;
        for (AdFormat value : AdFormat.values()) {
            if (value.code.equals(type)) {
                cls = value.adClass;
                break;
            }
        }
        if (cls == null) {
            return null;
        }
        AdObject ad = gson.fromJson(nativeObj, cls);
        // Maps asset id to raw asset data; if two assets share an id, the later one wins.
        Map<Integer, Object> assetMap = new HashMap<>();
        if (ad.getAssets() != null) {
            for (AdAsset a : ad.getAssets()) {
                assetMap.put(a.getId(), a.getData());
            }
        }
        // fill the annotated fields from the asset with the matching id
        Field[] fields = cls.getDeclaredFields();
        // Only fields declared on cls itself are scanned, not inherited ones. An id with no
        // matching asset gives a null element, which Gson turns into null, so that field is set to
        // null.
        for (Field field : fields) {
            FieldId fieldId = field.getAnnotation(FieldId.class);
            if (fieldId != null) {
                int fId = fieldId.id();
                JsonObject o = (JsonObject) assetMap.get(fId);
                Object obj = gson.fromJson(o, field.getType());
                try {
                    field.setAccessible(true);
                    field.set(ad, obj);
                } catch (IllegalAccessException e) {
                    // A field that cannot be set keeps its parsed value, and the loop goes on with
                    // the next field.
                    e.printStackTrace();
                }
            }
        }
        return ad;
    }

    @Override
    public AdvertData deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject obj = json.getAsJsonObject();
        JsonElement typeJson = obj.get("type");
        // The object must have a "type" member, since it picks the class and, for "sdk", the
        // default-ad handling.
        String typeStr = typeJson.getAsString();
        String styleId = null;
        // A fresh Gson is built instead of using context, so nested values don't pass back through
        // this adapter; with this policy a field such as styleId is read from "style_id".
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder = gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = gsonBuilder.create();
        Class<? extends AdvertData> dataCls = typeMap.get(typeStr);
        if (dataCls != null) {
            AdvertData data = gson.fromJson(obj, dataCls);
            if ("sdk".equals(typeStr)) {
                JsonElement defaultAd = obj.get("default_ad");
                JsonElement styleIdJ = obj.get("default_ad_styleid");
                boolean defaultAdFlag = false;

                if (defaultAd != null) {
                    defaultAdFlag = defaultAd.getAsBoolean();
                }

                if (styleIdJ != null) {
                    styleId = styleIdJ.getAsString();
                }

                // Without a true default_ad, an "sdk" advert is returned with no native ad.
                if (!defaultAdFlag) {
                    return data;
                }
            }
            // A default_ad_styleid read above takes precedence over the parsed style id.
            if (styleId == null) {
                styleId = data.styleId;
            }
            JsonElement nativeAd = obj.get("admnative");
            data.adObject = readNativeAd(gson, nativeAd, styleId);
            return data;
        }
        return null;
    }

    public JsonElement serializeAd(AdvertData src) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder = gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = gsonBuilder.create();
        JsonObject obj = gson.toJsonTree(src).getAsJsonObject();
        obj.add("admnative", gson.toJsonTree(src.adObject));
        return obj;
    }

    @Override
    public JsonElement serialize(AdvertData advert, Type type, JsonSerializationContext context) {
        return serializeAd(advert);
    }
}
