/*
 * Empty final class whose only member is a private constructor.
 */
package com.fenreria.sdk;

public final class R$style {
	private R$style() { }
}
