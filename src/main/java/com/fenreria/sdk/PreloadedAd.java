package com.fenreria.sdk;

/**
 * A preloaded ad in a placement's cache: its creative id (name) and its video URL.
 */
public class PreloadedAd {
    private final String name;
    private final String url;

    public PreloadedAd(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
