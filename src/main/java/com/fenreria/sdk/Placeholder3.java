/*
 * Declares an empty public class with no members.
 */
package com.fenreria.sdk;

public class Placeholder3 {
}
