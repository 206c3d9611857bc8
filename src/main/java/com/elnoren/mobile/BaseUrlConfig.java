/*
 * Holds one compile-time constant base URL string for other code to reference.
 */
package com.elnoren.mobile;

public class BaseUrlConfig {
    public final static String BASE_URL = "https://mooc1-gray.app.example/";
}
