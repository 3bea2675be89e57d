package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * Asks the real-name server again for the same user, then closes the failure dialog.
 */
public final class RetryCheckListener implements QMUIDialogAction.ActionListener {
    public RetryCheckListener(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        PolicyVerifyId.checkPlayerID(this.activity, this.userId);
        dialog.dismiss();
    }

    public final Activity activity;

    public final String userId;
}
