/*
 * The form's dialog and tip line are kept at construction, and the result code from PolicyVerifyId
 * decides whether the dialog goes away or the tip is filled in and shown.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Closes the real-name form when the server accepts it, else shows why in its tip line.
 */
public final class RealNameAuthResult implements PolicyVerifyId.RealNameAuthCallback {
    public RealNameAuthResult(Dialog dialog, TextView tipView) {
        this.dialog = dialog;
        this.tipView = tipView;
    }

    @Override
    public final void onResult(int result) {
        // 0 is success, -2 a name and ID mismatch and -3 an invalid ID number; every other code,
        // positive ones too, gets the generic retry tip.
        switch (result) {
            case 0:
                dialog.dismiss();
                return;
            case -2:
                tipView.setText("提示：姓名与身份证号码不匹配");
                break;
            case -3:
                tipView.setText("提示：身份证号码无效");
                break;
            default:
                tipView.setText("提示：认证失败，请稍后重试");
                break;
        }
        // The tip line is made visible only on failure, after its text is set.
        tipView.setVisibility(View.VISIBLE);
    }

    public final Dialog dialog;

    public final TextView tipView;
}
