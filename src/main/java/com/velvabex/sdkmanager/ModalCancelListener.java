/*
 * Handles the negative button used by ModalDialogTask: it reports false to the stored
 * ModalCallback and then dismisses the dialog.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class ModalCancelListener implements QMUIDialogAction.ActionListener {
    public final Utils.ModalCallback callback;

    public ModalCancelListener(Utils.ModalCallback modalCallback) {
        this.callback = modalCallback;
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        // The callback runs before dismiss(), so the dialog is still showing while the callback
        // runs.
        this.callback.onResult(false);
        dialog.dismiss();
    }
}
