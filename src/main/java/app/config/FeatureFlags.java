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
}
