/*
 * The shown and rewarded flags are set by onShown and onRewarded, and the result listener is set
 * by show(). onClosed sends the events, gives the listener (rewarded, shown, 0) and then clears
 * all three. The credits argument passed here is always 0.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import java.util.Locale;

/**
 * Reward video base. shown and rewarded collect state during one show and are reported to the
 * listener at close or failure. The close resets them for the next show.
 */
public abstract class BaseRewardVideoAd extends BaseAd {
    protected AdListener listener;
    protected boolean shown = false;
    protected boolean rewarded = false;

    public BaseRewardVideoAd() {
        adType = "RewardVideoAd";
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_reward_video_on_clicked", new Bundle());
        onClick();
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_reward_video_on_close", new Bundle());
        onClose();
        if (listener != null) {
            // For example, a user who watched the ad and then closed it early gets (false, true,
            // 0). The listener is then set to null so that a second close cannot call it again.
            listener.onResult(rewarded, shown, 0);
            listener = null;
        }
        rewarded = false;
        shown = false;
    }

    protected void onFailed(int errorCode, String errorMessage) {
        KLog.d("RewardVideoAd", String.format(Locale.CHINA, "Error code:%d msg:%s", errorCode, errorMessage));
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorMessage);
        EventManager.sendEvent("krq_ad_reward_video_on_error", bundle);
        // A failure before the ad shows gives (false, false, 0). Unlike onClosed, this leaves the
        // listener and both flags in place.
        if (listener != null) listener.onResult(rewarded, shown, 0);
        onError(errorCode, errorMessage);
    }

    /**
     * The flag is set before the events are sent, so a close that follows reports rewarded as
     * true.
     */
    protected void onRewarded() {
        rewarded = true;
        EventManager.sendEvent("krq_ad_reward_video_got_reward", new Bundle());
        sendOnEarnEvent();
        onComplete();
    }

    protected void onLoaded() {
        EventManager.sendEvent("krq_ad_reward_video_on_loaded", new Bundle());
        onLoad();
    }

    protected void onShown() {
        // The flag is set first, so a later close or failure reports shown as true.
        shown = true;
        EventManager.sendEvent("krq_ad_reward_video_on_shown", new Bundle());
        onShow();
    }

    public abstract boolean isReadyToShow();

    public abstract void show(AdListener listener);

    public interface AdListener {
        void onResult(boolean rewarded, boolean shown, int credits);
    }
}
