/*
 * Timer task, run every ten seconds for players under 18, that ends play outside the allowed hour
 * by cancelling its timer and showing a blocking modal.
 */
package com.velvabex.sdkmanager.policy;

import com.velvabex.sdkmanager.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class MinorPlayTimeTask extends TimerTask {
    public static final int ZERO = 0;
    final Timer ownerTimer;

    MinorPlayTimeTask(Timer timer) {
        ownerTimer = timer;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        // Uses server time by adding the offset saved from the last auth response to the device
        // clock.
        Date date = new Date(System.currentTimeMillis() + PolicyVerifyId.serverTimeOffset);
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Play continues only from 20:00 to 20:59 server time and only while canPlay is true; for
        // example, 21:05 falls through and stops play.
        if (hour == 20 && PolicyVerifyId.canPlay)
            return;
        // Cancelling the owning timer stops later ticks, so the modal appears once.
        ownerTimer.cancel();
        Utils.showModal("提示", "根据《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，当前时间段禁止未成年人游戏。", "退出游戏", "重新认证", PlayTimeModalListener.INSTANCE);
    }
}
