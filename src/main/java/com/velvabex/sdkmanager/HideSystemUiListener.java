package com.velvabex.sdkmanager;

import android.view.View;

/**
 * Keeps a dialog's system UI flags fixed while it is showing.
 */
public final class HideSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final com.qmuiteam.qmui.widget.dialog.b_2 dialog;

    public HideSystemUiListener(com.qmuiteam.qmui.widget.dialog.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Reapplies the same value on every change, whatever visibility the system reports.
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(1799);
    }
}
