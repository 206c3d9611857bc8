package com.gartetor.util;

/** Who the app is to its servers: product and app id, client type, version; the unit (fid) in use. */
public class AppConfig {
    /** The product id the app's servers know this client by (the productId=%d of the push urls). */
    public static final int PRODUCT_ID = 3;
    public static final int APP_ID = PRODUCT_ID;
    /** clientType=3: the Android phone client. */
    public static final int clientType = 3;
    /** The version the app reports (as in its user agent). */
    public static final String VERSION = "6.2.7";
    public static final String SORT_URL = "https://apps.app.example/apis/resource/sortResource";
    /** The unit of the signed-in account, kept up to date by the screens that read it. */
    public static String fid;
}
