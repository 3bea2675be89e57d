/*
 * Builds the analytics request sent when a rewarded video starts playing, serialized by Gson under
 * the annotated keys within the same module as the click event.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoPlayBeginEvent extends BaseRequest {
    @SerializedName("source")
    private String source;
    /**
     * The Java names differ from the wire keys, so a rename must keep the annotations: criteria is
     * sent as "cri" and sessionId as "sid".
     */
    @SerializedName("cri")
    private String criteria;
    @SerializedName("place")
    private String place;
    @SerializedName("sid")
    private String sessionId;

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String getEvent() {
        return "rewardVideoPlayBegin";
    }

    public RewardVideoPlayBeginEvent(String source, String criteria, String place, String sid) {
        this.source = source;
        this.criteria = criteria;
        this.place = place;
        this.sessionId = sid;
    }
}
