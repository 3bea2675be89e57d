package com.velvabex.sdkmanager.policy;

import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;

/**
 * The play-time modal: confirm exits the game, cancel opens the real-name form again.
 */
public final class PlayTimeModalListener implements Utils.ModalCallback {
    public static final PlayTimeModalListener INSTANCE = new PlayTimeModalListener();

    private PlayTimeModalListener() {
    }

    @Override
    public final void onResult(boolean confirmed) {
        if (confirmed) {
            SDKManager.exitApplication();
        } else {
            SDKManager.runOnUIThread(new ShowRealNameDialog(SDKManager.getGameActivity()));
        }
    }
}
