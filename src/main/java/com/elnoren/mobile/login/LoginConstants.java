/*
 * Declares a class with no fields or methods.
 */
package com.elnoren.mobile.login;

public class LoginConstants {
}
