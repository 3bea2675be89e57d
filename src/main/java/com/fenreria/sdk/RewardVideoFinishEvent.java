package com.fenreria.sdk;

public class RewardVideoFinishEvent extends BaseRequest {

    @c.d.c.d0.b_2("source")
    private String source;
    @c.d.c.d0.b_2("sid")
    private String sid;
    //播放时长
    @c.d.c.d0.b_2("play_seconds")
    private long playSeconds;

    @c.d.c.d0.b_2("cri")
    private String cri;


    @c.d.c.d0.b_2("place")
    private String place;

    public RewardVideoFinishEvent(String source, String cri,long playSeconds, String place, String sid) {
        this.source = source;
        this.cri = cri;
        this.playSeconds = playSeconds;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEventName() {
        return "rewardVideoFinish";
    }

    @Override
    public String getCategory() {
        return "adflysdk_rewarded_video";
    }
}
