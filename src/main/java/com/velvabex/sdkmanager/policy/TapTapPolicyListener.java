package com.velvabex.sdkmanager.policy;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

/**
 * Result of the TapTap real-name flow: agreement starts the age gate, anything else falls back to
 * the SDK's own real-name form.
 */
public final class TapTapPolicyListener implements PolicyAdapter.PolicyListener {
    public static final TapTapPolicyListener INSTANCE = new TapTapPolicyListener();

    private TapTapPolicyListener() {
    }

    @Override
    public final void onResult(int code, String message) {
        KLog.d("PolicyVerifyId", "TapTap result %d %s", code, message);
        if (code > 0) {
            PolicyVerifyId.startAgeGate();
        } else {
            SDKManager.runOnUIThread(new ShowRealNameDialog(SDKManager.getGameActivity()));
        }
    }
}
