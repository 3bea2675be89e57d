package com.fenreria.sdk;

import c.d.c.d0.b_2;

public class RewardVideoClickEvent extends BaseRequest {
    @b_2("area")
    private String area;
    @b_2("place")
    private String place;
    @b_2("seconds")
    private long seconds;
    @b_2("cri")
    private String criteria;
    @b_2("sid")
    private String sessionId;
    @b_2("source")
    private String source;

    /**
     * The label, not the enum name, is what gets stored in area.
     */
    public enum Expectation {
        EXPECTED("expected"),
        NON_EXPECTED("non-expected");

        private String label;

        Expectation(String label) {
            this.label = label;
        }
    }

    @Override
    public String getCategory() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String getEventName() {
        return "rewardVideoClickTest";
    }

    /**
     * area becomes "expected" or "non-expected". The constructor never sets place.
     */
    public RewardVideoClickEvent(Expectation expectation, String source, long seconds, String criteria, String sid) {
        this.area = expectation.label;
        this.source = source;
        this.seconds = seconds;
        this.criteria = criteria;
        this.sessionId = sid;
    }
}
