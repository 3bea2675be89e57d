/*
 * Builds the analytics request sent when a rewarded video is clicked, with Gson serializing each
 * field under its annotated key. The event and module names identify the request, and the click
 * area is stored as the label of a ClickTarget rather than as the enum name.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoClickEvent extends BaseRequest {

    /**
     * Each constant carries the exact string sent on the wire, so BBANNER goes out as "Bbanner"
     * and not as its Java name.
     */
    public enum ClickTarget {
        ALL("all"),
        BBANNER("Bbanner"),
        BBANNERBUTTON("bBannerButton"),
        FBBANNER("fbBanner"),
        FBBANNERBUTTON("fbBannerButton"),
        FINISHBANNER("finishBanner"),
        FINISHBANNERBUTTON("finishBannerButton");

        private String label;

        ClickTarget(String label) { this.label = label; }
    }

    @SerializedName(value = "area")
    private String area;
    @SerializedName(value = "source")
    private String source;
    @SerializedName(value = "playtime")
    private long playtime;
    @SerializedName(value = "cri")
    private String cri;
    @SerializedName(value = "place")
    private String place;
    @SerializedName(value = "sid")
    private String sid;

    public RewardVideoClickEvent(ClickTarget area, String source, long playtime, String cri, String place, String sid){
        // Reads the label at once, so a null area throws NullPointerException here.
        this.area = area.label;
        this.source = source;
        this.playtime = playtime;
        this.cri = cri;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "rewardVideoClick";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }
}
