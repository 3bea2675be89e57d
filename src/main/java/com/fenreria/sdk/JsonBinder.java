/*
 * Turns a JSON tree into an instance of a given class after stepping down a fixed path of object
 * keys, using one shared Gson that maps snake_case keys and has a custom AdvertData adapter.
 * Errors during binding, including a null result, come out as JsonParseException.
 */
package com.fenreria.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * 描述：按键路径将 Json 解析为指定类型的 Object
 */
public class JsonBinder<T> implements TypedItem<T> {

    public static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(AdvertData.class, new AdObjectAdapter())
            .create();

    private final Class<T> type;
    private final String[] keyPath;

    public JsonBinder(Class<T> type) {
        this.type = type;
        this.keyPath = new String[0];
    }

    public JsonBinder(Class<T> type, String... keyPaths) {
        this.type = type;
        this.keyPath = keyPaths;
    }

    public T parse(JsonElement jsonObject) {
        JsonElement node = jsonObject;
        // Each key steps into a child, e.g. {"data","ad"} reads root.data.ad; this walk is outside
        // the try, so a missing middle key throws NullPointerException here.
        if (keyPath != null && keyPath.length > 0) {
            for (String key : keyPath) {
                node = node.getAsJsonObject().get(key);
            }
        }

        try {
            T object = gson.fromJson(node, type);
            if (object == null) {
                String error = "json parse error: \n" + new GsonBuilder()
                        .setPrettyPrinting()
                        .create()
                        .toJson(jsonObject);
                throw new JsonParseException(error);
            }
            return object;
        } catch (Exception e) {
            // Everything is rethrown as JsonParseException with only the original message kept.
            throw new JsonParseException(e.getMessage());
        }
    }
}
