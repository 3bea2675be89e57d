/*
 * Handles the external policy adapter's result code. A positive code counts as consent and calls
 * back true. A negative code shows an error dialog that back and outside taps cannot dismiss,
 * whose retry action reruns PolicyManager.showPolicy with the same arguments. A code of zero does
 * nothing.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public final class PolicyResultListener implements PolicyAdapter.PolicyListener {
    public PolicyResultListener(PolicyManager.Callback callback, Activity activity, boolean inAppPolicy) {
        this.callback = callback;
        this.activity = activity;
        this.inAppPolicy = inAppPolicy;
    }

    @Override
    public final void onResult(int code, String message) {
        KLog.d("PolicyManager", "Policy result %d %s", code, message);
        if (code > 0) {
            callback.onResult(true);
            return;
        }
        if (code < 0) {
            // Builds and shows a dialog directly, so this path expects to run on the UI thread.
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.tip_title));
            builder.setMessage(activity.getString(R.string.policy_error));
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            // The retry listener keeps inAppPolicy, activity and callback, so a retry reproduces
            // the original request.
            builder.addAction(0, activity.getString(R.string.tryagain), 0, new RetryClickListener(inAppPolicy, activity, callback));
            builder.create().show();
        }
    }

    public final PolicyManager.Callback callback;
    public final Activity activity;
    public final boolean inAppPolicy;
}
