/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.fenreria.sdk;

public class Placeholder2 {
}
