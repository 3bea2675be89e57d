/*
 * Event record for the outcome of SDK initialization, tagged with fixed event and module names;
 * the SerializedName annotations fix its JSON keys whatever naming policy is used.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class SdkInitResponse extends BaseRequest {
    @SerializedName("success")
    private boolean success;
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("response")
    private String response;

    /**
     * All four values are set once here, and the class has no setters.
     */
    public SdkInitResponse(boolean success, int status, String msg, String response) {
        this.success = success;
        this.status = status;
        this.msg = msg;
        this.response = response;
    }

    @Override
    public String getEvent() {
        return "sdkInitialization";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }
}
