/*
 * Describes a "load" event for the "adflysdk_interstitial" module; Gson writes the fields under
 * the short JSON names in @SerializedName.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class InterstitialLoadRequest extends BaseRequest {

    @SerializedName("wid")
    private String widgetId;

    @SerializedName("result")
    private LoadResult result;

    public InterstitialLoadRequest(String widgetId, LoadResult result) {
        this.widgetId = widgetId;
        this.result = result;
    }

    @Override
    public String getEvent() {
        return "load";
    }

    @Override
    public String getModule() {
        return "adflysdk_interstitial";
    }

    public static class LoadResult {
        @SerializedName("success")
        private boolean success;

        @SerializedName("error")
        private int errorCode;

        @SerializedName("msg")
        private String message;

        @SerializedName("duration")
        private float duration;

        /**
         * Leaves success false, error 0, msg null and duration 0.
         */
        public LoadResult() {

        }

        public LoadResult(boolean success, final int errorCode, final String message, long timeDuration) {
            this.success = success;
            this.errorCode = errorCode;
            this.message = message;
            // Milliseconds become seconds: 2500 gives 2.5. Dividing by 1000.0 keeps the fraction
            // that integer division would drop.
            this.duration = (float) (timeDuration / 1000.0);
        }
    }

}
