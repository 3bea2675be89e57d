package com.fenreria.sdk;

/**
 * Reward video show event, sent as "rewardVideoShow" in category "adflysdk_rewarded_video".
 */
public class RewardVideoShowEvent extends BaseRequest {

    @c.d.c.d0.b_2("wid")
    private String rewardId;

    @c.d.c.d0.b_2("result")
    private RewardResult result;

    public RewardVideoShowEvent(String rewardId, RewardResult result) {
        this.rewardId = rewardId;
        this.result = result;
    }

    public static class RewardResult {

        @c.d.c.d0.b_2("success")
        private boolean success;

        @c.d.c.d0.b_2("error")
        private int errorCode;

        @c.d.c.d0.b_2("msg")
        private String message;

        @c.d.c.d0.b_2("duration")
        private float duration;

        /**
         * The duration is passed in milliseconds and stored in seconds. For example 1500 becomes
         * 1.5f.
         */
        public RewardResult(boolean success, int errorCode, String message, long duration) {
            this.success = success;
            this.errorCode = errorCode;
            this.message = message;
            this.duration = (float)(duration/1000.0);
        }

        /**
         * Leaves every field at its default: false, 0, null and 0.0f.
         */
        public RewardResult() {

        }
    }


    @Override
    public String getEventName() {
        return "rewardVideoShow";
    }

  @Override
  public String getCategory() {
    return "adflysdk_rewarded_video";
  }
}
