package com.elnoren.document;

/**
 * What the last update check learned about a newer app version, shared by the update screens:
 * the version and its notes, where to download it, whether it is forced, whether the server asks
 * to switch to another apk, and the partial (patch) update offered.
 */
public class Global {
    public static String verName;
    public static String updateInfo;
    public static String downloadUrl;
    public static boolean isForcedUpdate;
    public static boolean isSwitchApk;
    public static int isForcedSwitch;
    public static String switchApkUrl;
    public static boolean ignoreUpdateGray;

    public static int havePart;
    public static String partversion;
    public static String partmessage;
    public static String partdownloadUrl;
    public static int partNum;
    public static int partLimitNum;
}
