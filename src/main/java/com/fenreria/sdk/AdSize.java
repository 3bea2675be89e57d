/*
 * Holds an ad's width, height and scale, exposing only scale and height through getters, and lets
 * Gson fill a widget id from the "wid" key.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class AdSize {

    private int width = 0;
    private int height = 0;

    public AdSize() {}

    public AdSize(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale=scale;
    }

    @SerializedName("wid")
    private String widgetId;

    /**
     * Returns true for every instance, without looking at any field.
     */
    public boolean isEnabled() {
        return true;
    }

    private int scale;

    public int getScale() {
        return scale;
    }

    public int getHeight() {
        return height;
    }
}
