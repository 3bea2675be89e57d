/*
 * A shared click action that closes every activity in the game activity's task and then ends the
 * process, whichever dialog or button fired it.
 */
package com.velvabex.sdkmanager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class ExitDialogListener implements QMUIDialogAction.ActionListener {
    public static final ExitDialogListener INSTANCE = new ExitDialogListener();

    private ExitDialogListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        SDKManager.gameActivity.finishAffinity();
        System.exit(0);
    }
}
