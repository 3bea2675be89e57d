package com.velvabex.sdkmanager;

/**
 * Cancel button handler: reports false to the callback, then closes the dialog.
 */
public final class ModalCancelListener implements com.qmuiteam.qmui.widget.dialog.c_2.b_2 {
    public final Utils.ModalCallback callback;

    public ModalCancelListener(Utils.ModalCallback modalCallback) {
        this.callback = modalCallback;
    }

    @Override // com.qmuiteam.qmui.widget.dialog.c_2.b_2
    public final void a(com.qmuiteam.qmui.widget.dialog.b_2 dialog, int i) {
        // The callback runs before dismiss(), so it still sees the dialog open.
        this.callback.onResult(false);
        dialog.dismiss();
    }
}
