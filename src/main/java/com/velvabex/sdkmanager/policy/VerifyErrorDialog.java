package com.velvabex.sdkmanager.policy;

import android.app.Activity;

/**
 * Shown when the real-name server's answer can't be read: the same non-cancelable retry dialog as
 * a failed connection, retrying the same user.
 */
public final class VerifyErrorDialog implements Runnable {
    public VerifyErrorDialog(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        new ConnectFailDialog(activity, userId).run();
    }

    public final Activity activity;

    public final String userId;
}
