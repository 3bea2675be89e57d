package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Non-cancelable dialog shown when the real-name server's answer can't be read.
 */
public final class VerifyErrorDialog implements Runnable {
    public VerifyErrorDialog(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage("用户认证信息获取失败，请重试");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.addAction(0, "重试", 0, new RetryCheckListener(activity, userId));
        builder.create().show();
    }

    public final Activity activity;

    public final String userId;
}
