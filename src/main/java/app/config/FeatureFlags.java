/*
 * Process-wide boolean switches held as plain mutable static fields with no synchronization, so
 * any code can read or flip them. All start false except FEATURE_FLAG_2.
 */
package app.config;

/**
 * 功能开关类
 */
public class FeatureFlags {

    public static boolean FEATURE_FLAG_1 = false;

    public static boolean FEATURE_FLAG_2 = true;

    public static boolean FEATURE_FLAG_3 = false;

    public static boolean FEATURE_FLAG_4 = false;

    public static boolean FEATURE_FLAG_5 = false;
    public static boolean USE_MOOC1_API = false;
    public static boolean USE_ALTERNATE_API = false;
    public static boolean REPLACE_BASE_URL = false;
    // cookie state of the course pages, set as they are checked
    public static boolean cookieLoaded = false;
    public static boolean cookieUpdateRecorded = false;
    public static boolean cookieValid = false;
    public static boolean cookieVerified = false;
}
