/*
 * Describes a "rewardVideoPlay" event for the "adflysdk_rewarded_video" module; Gson writes the
 * four fields as cached, source, place and sid.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardedVideoPlay extends BaseRequest {

    @SerializedName("cached")
    private boolean cached;

    @SerializedName("source")
    private String source;

    @SerializedName("place")
    private String place;

    @SerializedName("sid")
    private String sid;

    /**
     * Values are stored exactly as passed, without checks.
     */
    public RewardedVideoPlay(boolean cached, String source, String place, String sid) {
        this.cached = cached;
        this.source = source;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "rewardVideoPlay";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

}
