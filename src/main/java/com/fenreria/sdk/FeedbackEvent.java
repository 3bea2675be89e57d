/*
 * Builds a feedback report for a rewarded video ad; Gson writes its fields under the short names
 * given by SerializedName, with fixed module and event names.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class FeedbackEvent extends BaseRequest {

    /**
     * Arguments come in the order wid, cri, sid, identify, title, which differs from the field
     * order below.
     */
    public FeedbackEvent(String widId, String criId, String sid, String identify, String title) {
        this.widId = widId;
        this.criId = criId;
        this.sid = sid;
        this.identify = identify;
        this.title = title;
    }

    @SerializedName("wid")
    private String widId;

    @SerializedName("sid")
    private String sid;

    @SerializedName("cri")
    private String criId;

    @SerializedName("title")
    private String title;

    @SerializedName("identify")
    private String identify;

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String getEvent() {
        return "feedback";
    }

}
