/*
 * Holds constant values shared by the mirroring code: three request codes, broadcast action
 * strings, two key names, a run of state codes and a run of message codes. Only the values matter
 * when these are compared, so two constants with the same value cannot be told apart at run time.
 */
package mirror;

public class MirrorConstants {

    public static final  int REQUEST_CODE_1000=1000;
    public static final  int REQUEST_CODE_1001=1001;
    public static final  int REQUEST_CODE_1002=1002;
    /**
     * Action strings for broadcasts; sender and receiver match only on the exact string, so
     * changing a value here changes both ends at once only if both use this constant.
     */
    public static final String ACTION_FINISH_MAINACTIVITY="com.mphotool.testtffmobilesdk.FINISH_MAINACTIVITY";
    public static final String ACTION_FINISH_ONE_PX_ACTIVITY="com.mphotool.testtffmobilesdk.FINISH_ONE_PX_ACTIVITY";
    public static final String ACTION_DEVICE_REMOVED_FROM_SDK="com.mphotool.testtffmobilesdk.DEVICE_REMOVED_FROM_SDK";
    public static final String ACTION_FINISH_MUSIC_PLAY_ACTIVITY="com.mphotool.testtffmobilesdk.ACTION_FINISH_MUSIC_PLAY_ACTIVITY";
    /**
     * ScreenCastNotifier puts this action on the intent behind the notification's switch button,
     * together with an int extra named "switch" set to 1.
     */
    public static final String ACTION_NOTIFICATION_SWITCH_ON_OFF = "com.torsavel.sdk.action.NOTIFICATION_SWITCH_ON_OFF";
    public static final String ACTION_PIN_CODE_ERROR="com.mphotool.testtffmobilesdk.ACTION_PIN_CODE_ERROR";
    public final static String FIRST_START_APP_KEY = "first_start_app";
    public final static String SCREEN_CAST_KEY = "screen_cast";

    /**
     * State codes run from 10023 to 10036 in steps of one, directly after the message codes, so
     * the two groups do not overlap.
     */
    public static final int STATE_CODE_10023=10023;
    public static final int STATE_CODE_10024=10024;
    public static final int STATE_CODE_10025=10025;
    public static final int STATE_CODE_10026=10026;
    public static final int STATE_CODE_10027=10027;
    public static final int STATE_CODE_10028=10028;
    public static final int STATE_CODE_10029=10029;
    public static final int STATE_CODE_10030=10030;
    public static final int STATE_CODE_10031=10031;
    public static final int STATE_CODE_10032=10032;
    public static final int STATE_CODE_10033=10033;
    public static final int STATE_CODE_10034=10034;
    public static final int STATE_CODE_10035=10035;
    public static final int STATE_CODE_10036=10036;
    /**
     * Holds the same value as STATE_CODE_10035, so the two compare equal and cannot both be case
     * labels in one switch.
     */
    public static final int STATE_CODE_10035_ALT=10035;




    /**
     * Message codes run from 10000 to 10022, one per value, ending just below the first state
     * code, 10023.
     */
    public static final int MSG_CODE_10000=10000;
    public static final int MSG_CODE_10001=10001;
    public static final int MSG_CODE_10002=10002;
    public static final int MSG_CODE_10003=10003;
    public static final int MSG_CODE_10004=10004;
    public static final int MSG_CODE_10005=10005;
    public static final int MSG_CODE_10006=10006;
    public static final int MSG_CODE_10007=10007;
    public static final int MSG_CODE_10008=10008;
    public static final int MSG_CODE_10009=10009;
    public static final int MSG_CODE_10010=10010;
    public static final int MSG_CODE_10011=10011;
    public static final int MSG_CODE_10012=10012;
    public static final int MSG_CODE_10013=10013;
    public static final int MSG_CODE_10014=10014;
    public static final int MSG_CODE_10015=10015;
    public static final int MSG_CODE_10016=10016;
    public static final int MSG_CODE_10017=10017;
    public static final int MSG_CODE_10018=10018;
    public static final int MSG_CODE_10019=10019;
    public static final int MSG_CODE_10020=10020;
    public static final int MSG_CODE_10021=10021;
    public static final int MSG_CODE_10022=10022;
}
