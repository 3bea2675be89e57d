/*
 * A shared, stateless click action that ignores the dialog and the button index and does nothing.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class NoOpDialogListener implements QMUIDialogAction.ActionListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    private NoOpDialogListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
    }
}
