package com.fenreria.sdk;

/**
 * Show event for an interstitial ad, carrying widId and a nested ShowResult.
 */
public class InterstitialShowEvent extends BaseRequest {

    public InterstitialShowEvent(String widId, ShowResult result) {
        this.widId = widId;
        this.result = result;
    }

    @c.d.c.d0.b_2("wid")
    private String widId;

    @c.d.c.d0.b_2("result")
    private ShowResult result;

    @Override
    public String b() {
        return "adflysdk_interstitial";
    }

    @Override
    public String a() {
        return "show";
    }

    public static class ShowResult {

        public ShowResult(boolean success, int error, String msg, long duration) {
            this.success = success;
            this.error = error;
            this.msg = msg;
            // The long is divided by the double 1000.0, so the fraction survives before the float
            // cast. For example, 1500 becomes 1.5.
            this.duration = (float) (duration / 1000.0);
        }

        /**
         * Leaves the Java defaults: success false, error 0, msg null and duration 0.
         */
        public ShowResult() {
        }

        @c.d.c.d0.b_2("success")
        private boolean success;

        @c.d.c.d0.b_2("error")
        private int error;

        @c.d.c.d0.b_2("msg")
        private String msg;

        @c.d.c.d0.b_2("duration")
        private float duration;

    }

}
