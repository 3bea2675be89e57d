/*
 * Request event for an interstitial play, sent with event name "play" under its module name; it
 * adds the cached flag, source, place and sid to the uid and version fields that BaseRequest's
 * constructor sets.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class InterstitialPlayRequest extends BaseRequest {

    @SerializedName("cached")
    private boolean cached;
    @SerializedName("source")
    private String source;
    @SerializedName("place")
    private String place;
    @SerializedName("sid")
    private String sid;


    public InterstitialPlayRequest(boolean cached, String source, String place, String sid) {
        this.cached = cached;
        this.source = source;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "play";
    }

    @Override
    public String getModule() {
        return "adflysdk_interstitial";
    }
}
