/*
 * Retry action of the policy error dialog: it reruns PolicyManager.showPolicy with the original
 * mode, activity and callback, then dismisses the current dialog.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class RetryClickListener implements QMUIDialogAction.ActionListener {
    public RetryClickListener(boolean inAppPolicy, Activity activity, PolicyManager.Callback callback) {
        this.inAppPolicy = inAppPolicy;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        // showPolicy runs first, so a new dialog or request can start before this one closes.
        PolicyManager.showPolicy(this.inAppPolicy, this.activity, this.callback);
        dialog.dismiss();
    }

    public final boolean inAppPolicy;

    public final Activity activity;

    public final PolicyManager.Callback callback;
}
