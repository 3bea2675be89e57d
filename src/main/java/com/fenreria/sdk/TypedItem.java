package com.fenreria.sdk;

/**
 * Marker interface with no members. T adds no behavior here.
 */
public interface TypedItem<T> {
}
