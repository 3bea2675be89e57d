package com.fenreria.sdk;

import c.d.c.d0.b_2;

/**
 * Uses the same category as RewardVideoClickEvent. Only the event name tells the two apart.
 */
public class RewardVideoPlayBeginEvent extends BaseRequest {
    @b_2("source")
    private String source;
    @b_2("cri")
    private String criteria;
    @b_2("place")
    private String place;
    @b_2("sid")
    private String sessionId;

    @Override
    public String getCategory() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String getEventName() {
        return "rewardVideoPlayBegin";
    }

    /**
     * All four values are stored as given, nulls included.
     */
    public RewardVideoPlayBeginEvent(String source, String criteria, String place, String sid) {
        this.source = source;
        this.criteria = criteria;
        this.place = place;
        this.sessionId = sid;
    }
}
