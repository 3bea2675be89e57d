/*
 * Holds nothing: a final class whose only member is a private constructor.
 */
package com.velvabex.googleservice;

public final class R$styleable {
    private R$styleable() {
    }
}
