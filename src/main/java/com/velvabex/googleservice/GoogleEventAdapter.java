/*
 * Sends analytics events, default parameters, user id and user properties to Firebase Analytics,
 * and counts rewarded-video rewards during the first day to emit REACH_REWARDVIDEO_TIMES_TARGET
 * when the count reaches GSSDK's target.
 */
package com.velvabex.googleservice;

import android.os.Bundle;
import android.text.format.DateUtils;

import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.velvabex.sdkmanager.event.EventManager;

public class GoogleEventAdapter extends BaseEventAdapter {
    @Override
    public void sendEvent(String eventName, Bundle params) {
        GSSDK.getFirebaseAnalytics().logEvent(eventName, params);
        if (eventName.equals("krq_ad_reward_video_got_reward")) {
            // A missing FirstLaunch value defaults to 0, so the elapsed time is huge and nothing
            // is counted.
            long firstOpenTime = SDKManager.getMMKV().getLong("FirstLaunch", 0L);
            // only count rewarded videos during the first day after install
            if (System.currentTimeMillis() - firstOpenTime < DateUtils.DAY_IN_MILLIS) {
                int rewardVideoTimes = SDKManager.getMMKV().getInt("Ad_RewardVideo_Times", 0);
                rewardVideoTimes++;
                SDKManager.getMMKV().putInt("Ad_RewardVideo_Times", rewardVideoTimes);
                // Fires only when the new count equals the target: with target 3 the third reward
                // sends the event and the fourth does not; a target of 0 or less never matches
                // because of the second check.
                if (rewardVideoTimes == GSSDK.getAdTargetRewardVideoTimes() && rewardVideoTimes > 0) {
                    Bundle bundle = new Bundle();
                    EventManager.sendEvent("REACH_REWARDVIDEO_TIMES_TARGET", bundle);
                }
            }
        }
    }

    @Override
    public void setDefaultEventParameters(Bundle eventParameters) {
        GSSDK.getFirebaseAnalytics().setDefaultEventParameters(eventParameters);
    }

    @Override
    public void setUserId(String id) {
        GSSDK.getFirebaseAnalytics().setUserId(id);
    }

    @Override
    public void setUserproperty(String propertyName, String value) {
        GSSDK.getFirebaseAnalytics().setUserProperty(propertyName, value);
    }
}
