/*
 * Builds and shows a non-cancellable QMUI message dialog on SDKManager.gameActivity and reports
 * the button choice to a Java ModalCallback. Confirm reports true and the optional button reports
 * false, through ModalConfirmListener and ModalCancelListener. Unlike DialogTask, it changes no
 * system UI flags.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class ModalDialogTask implements Runnable {
    public final Utils.ModalCallback callback;
    public final String buttonText;
    public final String message;
    public final String optionalButtonText;
    public final String title;

    /**
     * The callback comes before buttonText in the parameters, so callers must follow this order
     * rather than the field order.
     */
    public ModalDialogTask(String title, String message, String optionalButtonText, Utils.ModalCallback callback, String buttonText) {
        this.title = title;
        this.message = message;
        this.optionalButtonText = optionalButtonText;
        this.callback = callback;
        this.buttonText = buttonText;
    }

    @Override
    public final void run() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SDKManager.gameActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // With cancel and outside-touch disabled, the callback always gets its result from one of
        // the buttons.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        // The false-reporting button is added only for non-null, non-empty text. Without it, the
        // callback can only ever receive true.
        if (!(optionalButtonText == null || optionalButtonText.length() <= 0)) {
            builder.addAction(0, optionalButtonText, QMUIDialogAction.ACTION_PROP_NEGATIVE, new ModalCancelListener(callback));
        }
        builder.addAction(0, buttonText, 0, new ModalConfirmListener(callback));
        builder.create().show();
    }
}
