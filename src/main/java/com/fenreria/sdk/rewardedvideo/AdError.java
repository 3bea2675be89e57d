package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.cache.SdkInfo;

/**
 * A load or show failure handed to AdListener: a code and its message. 5003 (not loaded), 5008
 * (download) and 5009 (already showing) are made by the callers; the shared ones are below.
 */
public class AdError implements SdkInfo {
    public static final AdError SDK_NOT_READY = new AdError(5001, "Sdk is not ready.");
    public static final AdError LOAD_DISABLED = new AdError(5002, "Ad placement is not enabled.");
    public static final AdError LOAD_TIMEOUT = new AdError(5004, "Load ad timeout.");
    public static final AdError AD_INVALID = new AdError(5005, "Ad is invalid or expired.");
    public static final AdError VIDEO_UNAVAILABLE = new AdError(5006, "Ad video is unavailable.");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Keeps the code and message of an error from the loader or the video screen.
     */
    public AdError(SdkInfo info) {
        this(info.getCode(), info.getName());
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public String toString() {
        return "code: " + code + ", message: " + message;
    }
}
