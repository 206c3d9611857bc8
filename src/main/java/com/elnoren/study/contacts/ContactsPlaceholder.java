/*
 * An empty class with no members; it only declares the type name.
 */
package com.elnoren.study.contacts;

public class ContactsPlaceholder {
}
