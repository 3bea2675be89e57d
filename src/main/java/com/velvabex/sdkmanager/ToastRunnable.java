/*
 * Shows the text in a tip dialog over the game activity and dismisses it 1.5 seconds later. Unlike
 * ImmersiveToastRunnable it leaves the system bars alone. It must run on the UI thread.
 */
package com.velvabex.sdkmanager;

import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public final class ToastRunnable implements Runnable {
    public final String text;

    public ToastRunnable(String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        // Reads SDKManager.gameActivity, which is only set once SDKManager.init has run.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(SDKManager.gameActivity);
        builder.setTipWord(this.text);
        QMUITipDialog dialog = builder.create();
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.dismiss(), 1500L);
    }
}
