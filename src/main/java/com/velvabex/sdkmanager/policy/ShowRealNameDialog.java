package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sdkmanager.R;

/**
 * Shows the non-cancelable real-name form. Submitting validates the input and sends it to the
 * server; the dialog stays open until the server accepts it.
 */
public final class ShowRealNameDialog implements Runnable {
    public ShowRealNameDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_real_name);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final EditText nameInput = dialog.findViewById(R.id.real_name);
        final EditText idCardInput = dialog.findViewById(R.id.id_card);
        final TextView tipView = dialog.findViewById(R.id.tip);
        Button submit = dialog.findViewById(R.id.submit);
        submit.setOnClickListener(view -> PolicyVerifyId.submitRealName(nameInput, idCardInput, dialog, tipView, view));
        dialog.show();
    }

    public final Activity activity;
}
