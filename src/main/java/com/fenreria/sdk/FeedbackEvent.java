package com.fenreria.sdk;

/**
 * Feedback details for a rewarded video ad. The constructor takes criId before sid, unlike the
 * field order, so arguments must follow the constructor.
 */
public class FeedbackEvent extends BaseRequest {

    public FeedbackEvent(String widId, String criId, String sid, String identify, String title) {
        this.widId = widId;
        this.criId = criId;
        this.sid = sid;
        this.identify = identify;
        this.title = title;
    }

    @c.d.c.d0.b_2("wid")
    private String widId;

    @c.d.c.d0.b_2("sid")
    private String sid;

    @c.d.c.d0.b_2("cri")
    private String criId;

    @c.d.c.d0.b_2("title")
    private String title;

    @c.d.c.d0.b_2("identify")
    private String identify;

    @Override
    public String b() {
        return "adflysdk_rewarded_video";
    }

    @Override
    public String a() {
        return "feedback";
    }

}
