/*
 * Declares a single operation that stops work already started.
 */
package com.fenreria.sdk.video;

public interface Cancelable {
    void cancel();
}
