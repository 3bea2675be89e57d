/*
 * Request body reporting the outcome of a reward video showing: a reward id and a nested result,
 * with Gson writing each field under its @SerializedName key. getEvent and getModule return fixed
 * names for the BaseRequest superclass.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoShowEvent extends BaseRequest {

    @SerializedName("wid")
    private String rewardId;

    @SerializedName("result")
    private RewardResult result;

    public RewardVideoShowEvent(String rewardId, RewardResult result) {
        this.rewardId = rewardId;
        this.result = result;
    }

    public static class RewardResult {

        @SerializedName("success")
        private boolean success;

        @SerializedName("error")
        private int errorCode;

        @SerializedName("msg")
        private String message;

        @SerializedName("duration")
        private float duration;

        public RewardResult(boolean success, int errorCode, String message, long duration) {
            this.success = success;
            this.errorCode = errorCode;
            this.message = message;
            // Stored as a float of the long divided by 1000, so 2500 becomes 2.5.
            this.duration = (float)(duration/1000.0);
        }

        public RewardResult() {

        }
    }


    @Override
    public String getEvent() {
        return "rewardVideoShow";
    }

  @Override
  public String getModule() {
    return "adflysdk_rewarded_video";
  }
}
