/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.elnoren.mobile.dalnetia;

public class EmptyPlaceholder {
}
