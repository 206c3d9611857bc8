/*
 * Holds one static method whose body is empty.
 */
package com.torsavel.mobile.utils;

public final class Noop {
    public static void doNothing() {
    }
}
