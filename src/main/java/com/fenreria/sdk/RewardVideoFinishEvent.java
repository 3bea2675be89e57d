/*
 * Request reporting that a rewarded video finished. It carries source, sid, cri, place and the
 * play time in seconds under the JSON keys shown, and is sent as event "rewardVideoFinish" in
 * module "adflysdk_rewarded_video".
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoFinishEvent extends BaseRequest {

    @SerializedName("source")
    private String source;
    @SerializedName("sid")
    private String sid;
    //播放时长
    @SerializedName("play_seconds")
    private long playSeconds;

    @SerializedName("cri")
    private String cri;


    @SerializedName("place")
    private String place;

    /**
     * The argument order differs from the field order: cri comes second, playSeconds third and sid
     * last.
     */
    public RewardVideoFinishEvent(String source, String cri,long playSeconds, String place, String sid) {
        this.source = source;
        this.cri = cri;
        this.playSeconds = playSeconds;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "rewardVideoFinish";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }
}
