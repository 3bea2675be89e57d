/*
 * Describes one show attempt of an interstitial ad for reporting, with fixed module and event
 * names and a nested result.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class InterstitialShowEvent extends BaseRequest {

    public InterstitialShowEvent(String widId, ShowResult result) {
        this.widId = widId;
        this.result = result;
    }

    @SerializedName("wid")
    private String widId;

    @SerializedName("result")
    private ShowResult result;

    @Override
    public String getModule() {
        return "adflysdk_interstitial";
    }

    @Override
    public String getEvent() {
        return "show";
    }

    public static class ShowResult {

        /**
         * Duration arrives in milliseconds and is stored as seconds; dividing by 1000.0 keeps the
         * fraction, so 2500 becomes 2.5f where integer division would give 2.
         */
        public ShowResult(boolean success, int error, String msg, long duration) {
            this.success = success;
            this.error = error;
            this.msg = msg;
            this.duration = (float) (duration / 1000.0);
        }

        public ShowResult() {
        }

        @SerializedName("success")
        private boolean success;

        @SerializedName("error")
        private int error;

        @SerializedName("msg")
        private String msg;

        @SerializedName("duration")
        private float duration;

    }

}
