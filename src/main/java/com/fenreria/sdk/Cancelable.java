/*
 * Declares a single no-argument cancel method for objects whose work can be stopped.
 */
package com.fenreria.sdk;

public interface Cancelable {
    void cancel();
}
