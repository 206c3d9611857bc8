package com.gartetor.util;

/**
 * The base key of the app's requests. The product's key is not in the tree; like its other
 * secrets it stands here as a placeholder, so nothing signed with it verifies.
 */
public class HttpUtils2 {
    public static final String BASE_KEY = "YOUR_BASE_KEY";
}
