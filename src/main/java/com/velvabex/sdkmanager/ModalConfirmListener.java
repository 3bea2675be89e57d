/*
 * Handles the confirm button used by ModalDialogTask: it reports true to the stored ModalCallback
 * and then dismisses the dialog.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class ModalConfirmListener implements QMUIDialogAction.ActionListener {
    public final Utils.ModalCallback callback;

    public ModalConfirmListener(Utils.ModalCallback modalCallback) {
        this.callback = modalCallback;
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        // The callback runs before dismiss(), so the dialog is still open while the result is
        // handled.
        this.callback.onResult(true);
        dialog.dismiss();
    }
}
