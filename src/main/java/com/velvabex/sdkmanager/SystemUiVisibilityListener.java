/*
 * Responds to system bar visibility changes on a tip dialog's window by applying a fixed set of
 * system UI flags again and making the dialog non-cancelable.
 */
package com.velvabex.sdkmanager;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final QMUITipDialog dialog;

    public SystemUiVisibilityListener(QMUITipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Restore the full-screen flags whenever the system bars come back
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(1799);
        // After the first change the back key no longer cancels the dialog, so the delayed dismiss
        // in ImmersiveToastRunnable is what closes it.
        this.dialog.setCancelable(false);
    }
}
