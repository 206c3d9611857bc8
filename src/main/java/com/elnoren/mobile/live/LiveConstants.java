/*
 * Holds string constants for the live package, including a preferences file name and a key prefix.
 */
package com.elnoren.mobile.live;

public class LiveConstants {
    public static final String LIVE_TAG = "live_tag";
    public static final String QUALITY_LEVEL_PREFS = "sp_quality_level";
    public static final String QUALITY_LEVEL_KEY_PREFIX = "sp_quality_level_key_";
}
