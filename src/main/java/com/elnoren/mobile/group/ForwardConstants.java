/*
 * Declares an empty final class with no fields, constructors of its own or methods.
 */
package com.elnoren.mobile.group;

public final class ForwardConstants {}
