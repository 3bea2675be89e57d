/*
 * Interface with no methods, so implementing it requires nothing.
 */
package com.fenreria.sdk;

public interface AdEventListener {
}
