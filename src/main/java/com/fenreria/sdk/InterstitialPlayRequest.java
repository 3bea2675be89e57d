package com.fenreria.sdk;

/**
 * Play event for module adflysdk_interstitial. Each value is sent under the key named in its
 * annotation, not under the field name.
 */
public class InterstitialPlayRequest extends BaseRequest {

    @c.d.c.d0.b_2("cached")
    private boolean cached;
    @c.d.c.d0.b_2("source")
    private String source;
    @c.d.c.d0.b_2("place")
    private String place;
    @c.d.c.d0.b_2("sid")
    private String sid;


    public InterstitialPlayRequest(boolean cached, String source, String place, String sid) {
        this.cached = cached;
        this.source = source;
        this.place = null;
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
