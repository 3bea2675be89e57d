package com.velvabex.sdkmanager;

/**
 * Confirm button handler: reports true to the callback, then closes the dialog.
 */
public final class ModalConfirmListener implements com.qmuiteam.qmui.widget.dialog.c_2.b_2 {
    public final Utils.ModalCallback callback;

    public ModalConfirmListener(Utils.ModalCallback modalCallback) {
        this.callback = modalCallback;
    }

    @Override // com.qmuiteam.qmui.widget.dialog.c_2.b_2
    public final void a(com.qmuiteam.qmui.widget.dialog.b_2 dialog, int i) {
        // The callback runs before dismiss(), so it still sees the dialog open.
        this.callback.onResult(true);
        dialog.dismiss();
    }
}
