/*
 * Empty marker type that TaskListener callbacks take to identify an ad.
 */
package com.fenreria.sdk.cache;

public interface Ad {
}
