/*
 * Shows the message in a tip dialog over the game activity for 1.5 seconds with the navigation bar
 * hidden. SystemUiVisibilityListener puts the flags back if the system bars reappear. Dialogs must
 * be shown on the UI thread, which SDKManager.runOnUIThread provides.
 */
package com.velvabex.sdkmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public final class ImmersiveToastRunnable implements Runnable {
    public final String message;

    public ImmersiveToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        // Reads SDKManager.gameActivity, so SDKManager.init must already have run.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(SDKManager.gameActivity);
        builder.setTipWord(this.message);
        QMUITipDialog dialog = builder.create();
        // Hide the navigation bar while the toast is shown
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(dialog));
        dialog.show();
        // The dismissal is counted from show() and is never cancelled, so every instance closes
        // its own dialog after 1500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.dismiss(), 1500L);
    }
}
