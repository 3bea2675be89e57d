/*
 * Builds and shows a QMUI message dialog on SDKManager.gameActivity with text taken from the
 * constructor. Each button click is passed to JavaScriptProxy along with callbackId, so the script
 * side learns which button was pressed. Because it is a Runnable that creates and shows a dialog,
 * it has to be run on the Android UI thread. It also hides the navigation bar and keeps it hidden
 * while the dialog is open.
 */
package com.velvabex.sdkmanager;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DialogTask implements Runnable {
    public final String buttonText;
    public final String callbackId;
    public final String message;
    public final String optionalButtonText;
    public final String title;

    /**
     * The constructor takes callbackId before buttonText, which is not the order the fields are
     * declared in, so callers must match the parameter order.
     */
    public DialogTask(String title, String message, String optionalButtonText, String callbackId, String buttonText) {
        this.title = title;
        this.message = message;
        this.optionalButtonText = optionalButtonText;
        this.callbackId = callbackId;
        this.buttonText = buttonText;
    }

    @Override
    public final void run() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SDKManager.gameActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog cannot be cancelled with back or an outside tap, so it only closes through a
        // button, and each button reports to JavaScriptProxy.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        // The negative button is added only when optionalButtonText is non-null and non-empty.
        // Otherwise the dialog has just the confirm button.
        if (!(optionalButtonText == null || optionalButtonText.length() <= 0)) {
            builder.addAction(0, optionalButtonText, QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                @Override
                public final void onClick(QMUIDialog dialog, int which) {
                    // This passes the dialog and the button index on to the proxy. This listener
                    // does not dismiss the dialog itself.
                    JavaScriptProxy.onModalCancel(callbackId, dialog, which);
                }
            });
        }
        // The confirm button is always added, with action prop 0, and its clicks go to
        // onModalConfirm with the same callbackId.
        builder.addAction(0, buttonText, 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int which) {
                JavaScriptProxy.onModalConfirm(callbackId, dialog, which);
            }
        });
        QMUIDialog dialog = builder.create();
        // The flag is set before show(), and the listener re-applies flags on each later
        // visibility change, so the bar stays hidden after the system restores it.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new HideSystemUiListener(dialog));
        dialog.show();
    }
}
