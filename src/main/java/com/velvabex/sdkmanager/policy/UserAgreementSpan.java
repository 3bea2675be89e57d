/*
 * Clickable span over the user-agreement title in the consent text; a tap opens PolicyManager's
 * user-agreement URL in a browser, read at tap time so setter changes apply.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.velvabex.sdkmanager.Utils;

class UserAgreementSpan extends ClickableSpan {

    final Activity activity;

    UserAgreementSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        Utils.openBrowser(activity, PolicyManager.userAgreementUrl);
    }
}
