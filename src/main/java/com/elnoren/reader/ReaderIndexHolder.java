/*
 * Process-wide mutable pair of indices shared through static fields, with -1 meaning unset.
 */
package com.elnoren.reader;

public class ReaderIndexHolder {

    public static int firstIndex = -1;
    public static int secondIndex = -1;
}
