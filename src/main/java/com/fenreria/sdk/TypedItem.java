package com.fenreria.sdk;

import com.google.gson.JsonElement;

/**
 * Turns a response's JSON into the item it carries.
 */
public interface TypedItem<T> {
    T parse(JsonElement json);
}
