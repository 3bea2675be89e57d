package com.velvabex.sdkmanager.adtracking;

import android.app.Application;

/**
 * Base for an attribution SDK that AdTracking loads by class name.
 */
public abstract class AdTrackingAdapter {
    public abstract String readChannel(Application application);

    public abstract void reportInit();

    public abstract void reportRegister(String registerMethod, boolean isSuccess);

    public abstract void reportPurchase(String purchaseMethod, boolean isSuccess);

    public abstract void reportKeyAction(String keyAction);
}
