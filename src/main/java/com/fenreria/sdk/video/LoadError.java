/*
 * Carries an integer code and a message as an SdkInfo; getName returns the message.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.cache.SdkInfo;

public class LoadError implements SdkInfo {
    private final String message;
    private final int code;

    public LoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getName() {
        return this.message;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    /**
     * For example, code 4000 with "No avaliable cache" prints "code: 4000, message: No avaliable
     * cache".
     */
    @Override
    public String toString() {
        return "code: " + code + ", message: " + message;
    }
}
