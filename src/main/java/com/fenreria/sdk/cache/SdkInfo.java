/*
 * Read-only pair of an integer code and a name.
 */
package com.fenreria.sdk.cache;

public interface SdkInfo {
    int getCode();

    String getName();
}
