package com.velvabex.sdkmanager.event;

import android.os.Bundle;

/**
 * Base for an analytics backend that EventManager forwards every call to.
 */
public abstract class BaseEventAdapter {
    public abstract void sendEvent(String name, Bundle params);

    public abstract void setDefaultEventParameters(Bundle params);

    public abstract void setUserId(String id);

    public abstract void setUserproperty(String name, String value);

    /**
     * Backends that don't record purchases keep this empty body.
     */
    public void transaction(String productID, String currency, int quantity, double price, String payMethod, String orderStatus) {
    }
}
