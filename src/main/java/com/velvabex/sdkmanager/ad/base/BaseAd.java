/*
 * Gives every ad format a shared way to report events. Subclass constructors set adType, and the
 * protected on-hooks each write a debug log tagged with adType, then send one event through
 * EventManager. That event is a JSON string of adPosId, the event name, the code, the message and
 * the device model.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Build;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd {
    /**
     * Subclass constructors overwrite this. It picks both the log tag and the event name in
     * reportEvent.
     */
    protected String adType = "Invalid";
    protected String adPosId;

    /**
     * Implementations receive the ad position id. adPosId is what reportEvent sends.
     */
    public abstract void init(String adPosId);

    private void reportEvent(String eventName, int errorCode, String errorMsg) {
        String interName = "UnknownAdEvent";
        // Only the six types listed here get their own event name. Any other value, such as
        // "OfferWallAd" or the default "Invalid", is reported as "UnknownAdEvent".
        switch (adType) {
            case "SplashAd":
                interName = "SplashAdEvent";
                break;
            case "BannerAd":
                interName = "BannerAdEvent";
                break;
            case "FullScreenVideoAd":
                interName = "FullScreenVideoAdEvent";
                break;
            case "InterstitialAd":
                interName = "InterstitialAdEvent";
                break;
            case "RewardVideoAd":
                interName = "RewardVideoAdEvent";
                break;
            case "NativeAd":
                interName = "NativeAdEvent";
                break;
        }
        JSONObject params = new JSONObject();
        // If a put fails, the trace is printed and whatever was added so far is still sent.
        try {
            params.put("adPosId", adPosId);
            params.put("event", eventName);
            params.put("code", errorCode);
            params.put("msg", errorMsg);
            params.put("device", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventManager.sentVelvabexEvent(interName, 0, params.toString());
    }

    /**
     * Each non-error hook reports code 0 with an empty message. Only onError carries real values.
     */
    protected void onClick() {
        KLog.d(adType, "on click.");
        reportEvent("OnClick", 0, "");
    }

    protected void onClose() {
        KLog.d(adType, "on close.");
        reportEvent("OnClose", 0, "");
    }

    protected void onComplete() {
        KLog.d(adType, "on complete.");
        reportEvent("OnComplete", 0, "");
    }

    /**
     * The code and message go both into the formatted log line and into the reported JSON.
     */
    protected void onError(int code, String message) {
        KLog.d(adType, "onError: code:%d msg:%s", code, message);
        reportEvent("OnError", code, message);
    }

    protected void onLoad() {
        KLog.d(adType, "on load.");
        reportEvent("OnLoad", 0, "");
    }

    protected void onShow() {
        KLog.d(adType, "on show.");
        reportEvent("OnShow", 0, "");
    }

    public void sendOnEarnEvent(){

    }
}
