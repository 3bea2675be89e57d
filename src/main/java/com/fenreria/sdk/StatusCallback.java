/*
 * Receives an integer status code from an operation.
 */
package com.fenreria.sdk;

public interface StatusCallback {
    void onStatus(int status);
}
