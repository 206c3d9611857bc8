/*
 * Gathers shared preference keys, a conference base address, a default PIN string, debug and test
 * flags that are both false, and a retry limit and default page size of ten. Being compile-time
 * constants, they are copied into every class that reads them, so a change needs those classes
 * recompiled.
 */
package app.config6;

public class ConfigKeys {

    public static final String SP_CONFIG_NAME = "spConfig";

    public static final String KEY_USER_ID = "userId";

    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_ROOM_NUM = "roomNum";

    public static final String MEETING_URL = "https://conference.app.example/";



    public static final String DEFAULT_PIN = "111111";

    public static final boolean IS_DEBUG = false;

    public static final boolean IS_TEST = false;


    public static final int MAX_RETRY_COUNT = 10;

    public static final int PAGE_SIZE_DEFAULT = 10;

}
