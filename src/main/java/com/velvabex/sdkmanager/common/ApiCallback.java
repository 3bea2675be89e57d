package com.velvabex.sdkmanager.common;

/**
 * Result of a call into a channel SDK, such as a game center's init.
 */
public interface ApiCallback {
    void onResult(boolean success, int code, String message);
}
