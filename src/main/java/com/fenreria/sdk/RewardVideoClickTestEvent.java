/*
 * Defines a rewarded-video click-test record whose fields Gson writes under short JSON names, with
 * fixed module and event names.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoClickTestEvent extends BaseRequest {
    @SerializedName("area")
    private String area;
    @SerializedName("place")
    private String place;
    @SerializedName("seconds")
    private long seconds;
    @SerializedName("cri")
    private String criteria;
    @SerializedName("sid")
    private String sessionId;
    @SerializedName("source")
    private String source;

    /**
     * The label, not the enum name, is what gets stored in area.
     */
    public enum Expectation {
        EXPECTED("expected"),
        NON_EXPECTED("non-expected");

        /**
         * The JSON value written for the constant.
         */
        private String label;

        Expectation(String label) {
            this.label = label;
        }
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String getEvent() {
        return "rewardVideoClickTest";
    }

    /**
     * area becomes "expected" or "non-expected". The constructor never sets place.
     */
    public RewardVideoClickTestEvent(Expectation expectation, String source, long seconds, String criteria, String sid) {
        // The label, not the constant name, goes into area; place stays null.
        this.area = expectation.label;
        this.source = source;
        this.seconds = seconds;
        this.criteria = criteria;
        this.sessionId = sid;
    }
}
