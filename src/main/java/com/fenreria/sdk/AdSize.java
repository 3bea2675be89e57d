package com.fenreria.sdk;

public class AdSize {

    private int width = 0;
    private int height = 0;

    public AdSize() {}

    public AdSize(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale=scale;
    }

    @c.d.c.d0.b_2("wid")
    private String widgetId;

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
