package app.config;

/**
 * Feature switches of the app. The lower-case flags follow the service config the server sends
 * (ServiceConfigManager sets them and resets them to these defaults); the upper-case ones are
 * fixed for this build.
 */
public class AppConfig {
    public static final boolean SHOW_HIS_ACTIVES = true;
    public static final boolean MUTUAL_FOLLOW_ONLY = false;

    public static boolean moneyEnabled = true;
    public static boolean notesEnabled = true;
    public static boolean noteRecommendEnabled = true;
    public static boolean circleEnabled = true;
    public static boolean newChatGroupEnabled = true;
    public static boolean newCircleEnabled = true;
    public static boolean noticeEnabled = true;
    public static boolean newTeamEnabled = true;
    public static boolean personalInviteCodeEnabled = true;
    public static boolean specialMarketEnabled = true;
    public static boolean reservedFlag = false;
    public static boolean noteVisible = true;
    public static boolean yunpanVisible = true;
    public static boolean thirdUrlOpenAllowed = true;
    public static boolean aboutOthersEnabled = true;
    public static int userType = 1;
    public static boolean noteCommentEnabled = true;
    public static boolean contactOthersForbidden = false;
    public static boolean commonHomePageEnabled = true;
    public static boolean sendXxtMailEnabled = true;
}
