/*
 * Re-applies the fixed flag value 1799 to a dialog's decor view each time the system reports a
 * change in system UI visibility.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import android.view.View;

public final class HideSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    /**
     * This is the dialog whose decor view gets the flags. It is fixed at construction.
     */
    public final QMUIDialog dialog;

    public HideSystemUiListener(QMUIDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(1799);
    }
}
