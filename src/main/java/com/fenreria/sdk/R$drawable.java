/*
 * Empty final class whose only member is a private constructor.
 */
package com.fenreria.sdk;

public final class R$drawable {
	private R$drawable() { }
}
