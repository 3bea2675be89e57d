/*
 * Runnable posted to the UI thread when the user-auth request fails. It shows a message dialog
 * saying the connection to the user authentication server failed, which cannot be dismissed by
 * back or an outside tap. Its only action retries the check for the same user id.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public final class ConnectFailDialog implements Runnable {
    public ConnectFailDialog(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage("连接用户认证服务器失败，请重试");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        // RetryCheckListener gets the same activity and user id, so the retry repeats the original
        // request.
        builder.addAction(0, "重试", 0, new RetryCheckListener(activity, userId));
        builder.create().show();
    }

    public final Activity activity;

    public final String userId;
}
