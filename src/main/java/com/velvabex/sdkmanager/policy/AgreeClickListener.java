/*
 * Click handler for the policy dialog's agree button: it dismisses the dialog, then reports true
 * to the policy callback.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Dialog;
import android.view.View;

public final class AgreeClickListener implements View.OnClickListener {
    public AgreeClickListener(Dialog dialog, PolicyManager.Callback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is closed before the callback starts whatever follows consent.
        this.dialog.dismiss();
        this.callback.onResult(true);
    }

    public final Dialog dialog;

    public final PolicyManager.Callback callback;
}
