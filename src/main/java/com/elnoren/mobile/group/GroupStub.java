/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnoren.mobile.group;

public class GroupStub {
}
