/*
 * Pairs a wid with a LoadResult holding success, an error code, a message and the load time in
 * seconds, and reports under the module adflysdk_rewarded_video.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Report for the "rewardVideoLoad" event; fields are serialized under their SerializedName names.
 */
public class RewardVideoLoad extends BaseRequest {
    @SerializedName("wid")
    private String wid;

    @SerializedName("result")
    private LoadResult result;

    public RewardVideoLoad(String wid, LoadResult result) {
        this.wid = wid;
        this.result = result;
    }

    @Override
    public String getEvent() {
        return "rewardVideoLoad";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    /**
     * result.duration, second, float value
     */
    public static class LoadResult {
        @SerializedName("success")
        private boolean success;

        @SerializedName("error")
        private int error;

        @SerializedName("msg")
        private String msg;

        // second, float value
        @SerializedName("duration")
        private float duration;

        /**
         * Leaves every field at its default, for example success false and duration 0.
         */
        public LoadResult(){
        }

        /**
         * @param duration duration in ms
         */
        public LoadResult(boolean success, int error, String msg, long duration) {
            this.success = success;
            this.error = error;
            this.msg = msg;
            // Milliseconds are divided by 1000.0 to give seconds, so 2500 ms becomes 2.5.
            this.duration = (float) (duration / 1000.0);
        }
    }
}
