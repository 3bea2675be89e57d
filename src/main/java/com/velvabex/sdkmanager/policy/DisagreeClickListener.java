/*
 * Click handler for the policy dialog's disagree button: it dismisses the dialog, then reports
 * false to the policy callback.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Dialog;
import android.view.View;

public final class DisagreeClickListener implements View.OnClickListener {
    public DisagreeClickListener(Dialog dialog, PolicyManager.Callback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is closed first, so a callback that exits or reopens the flow does not stack
        // on it.
        this.dialog.dismiss();
        this.callback.onResult(false);
    }

    public final Dialog dialog;

    public final PolicyManager.Callback callback;
}
