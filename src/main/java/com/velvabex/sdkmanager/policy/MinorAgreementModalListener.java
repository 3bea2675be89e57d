package com.velvabex.sdkmanager.policy;

import com.velvabex.sdkmanager.Utils;

/**
 * The minor's only button accepts the play-time limits, which starts the age gate.
 */
public final class MinorAgreementModalListener implements Utils.ModalCallback {
    public static final MinorAgreementModalListener INSTANCE = new MinorAgreementModalListener();

    private MinorAgreementModalListener() {
    }

    @Override
    public final void onResult(boolean confirmed) {
        PolicyVerifyId.startAgeGate();
    }
}
