/*
 * Global, mutable feature switches and stored states, held as public static fields with the
 * defaults shown. Code reads and writes them directly; nothing here loads, saves or checks them.
 * Each field is set on its own, so changing one name leaves every other name, even one for the
 * same feature, at its current value.
 */
package config;

/**
 * The app's feature switches. The defaults are those of the full app: its modules shown and enabled,
 * nothing forbidden. Unit settings fetched after sign-in (real-name rules, share ban, grey release)
 * and the cover/guide states read at start-up overwrite the fields they own.
 */
public class AppConfig {
    /**
     * Starts false; nothing in this class turns it on.
     */
    public static boolean DEBUG = false;

    // modules and entries
    public static boolean noteEnabled = true;
    /**
     * Every note switch below is a separate field; a reader of one name does not see changes made
     * to another.
     */
    public static boolean NOTE_ENABLED = true;
    public static boolean ENABLE_NOTE = true;
    public static boolean showNote = true;
    public static boolean showWriteNote = true;
    public static boolean showNotebook = true;
    public static boolean canViewNotebook = true;
    public static boolean allNotesEnabled = true;
    public static boolean IMPORT_NOTES_ENABLED = true;
    public static boolean recommendNotesEnabled = true;
    public static boolean SHOW_RECOMMEND_NOTES = true;
    public static boolean SHOW_FRIEND_NOTES = true;
    public static boolean SHOW_NOTE_ITEM = true;
    public static boolean SHOW_EXTRA_CHAT_ITEM = true;
    /**
     * Starts false, unlike most switches in this group.
     */
    public static boolean needRefreshNote = false;
    public static boolean replyEnabled = true;
    public static boolean REPLY_ENABLED = true;
    public static boolean ENABLE_REPLY = true;
    public static boolean showReplyEntry = true;
    public static boolean chatEnabled = true;
    public static boolean showGroup = true;
    public static boolean showCreateGroup = true;
    public static boolean createGroupEnabled = true;
    public static boolean groupCreationEnabled = true;
    public static boolean enableAddGroupMember = true;
    public static boolean enableNewTeam = true;
    public static boolean hasContactEntry = true;
    public static boolean showDeptCount = true;
    public static boolean showDalneTia = true;
    public static boolean showSubjectMarket = true;
    public static boolean toolsEnabled = true;
    /**
     * Starts false, unlike toolsEnabled above it.
     */
    public static boolean toolsVariant = false;
    public static boolean searchEnabled = true;
    /** 0 hides the search bar. */
    public static int searchSwitch = 1;
    public static boolean liveEnabled = true;
    public static boolean WORK_ENABLED = true;
    public static boolean rewardEnabled = true;
    public static boolean redPacketEnabled = true;
    public static boolean faceToFaceEnabled = true;
    public static boolean extractTextEnabled = true;
    public static boolean imageGalleryEnabled = true;
    public static boolean enabled = true;
    public static boolean showManyPicsTip = true;
    public static boolean showBottomDivider = true;
    public static boolean refreshOnResume = false;
    public static boolean autoRefresh = false;
    /**
     * Both login-related switches start off.
     */
    public static boolean MOB_ENABLED = false;
    public static boolean ONE_KEY_LOGIN_ENABLED = false;

    // restrictions, off unless the unit's settings turn them on
    public static boolean disableVideoForward = false;
    /**
     * Every restriction in this group starts false, so nothing is restricted until something sets
     * it.
     */
    public static boolean videoShareDisabled = false;
    public static boolean isVideoDisabled = false;
    public static boolean forbidShare = false;
    public static boolean banDiscussion = false;
    public static boolean hideWxPay = false;
    public static boolean hideUpgrade = false;
    public static boolean linkCheckEnabled = false;
    public static boolean hiddenCheckEnabled = false;
    public static boolean riskWarningEnabled = false;
    /**
     * Each real-name field below is independent; setting one does not set the others.
     */
    public static boolean needRealName = false;
    public static boolean needRealNameAuth = false;
    public static boolean realNameRequired = false;
    public static boolean requireRealNameAuth = false;
    public static boolean realNameCheckEnabled = false;
    public static boolean realnameForYunpan = false;
    public static boolean realnameForAlbumAndCamera = false;

    // home page
    public static boolean useDefaultHomePage = false;
    /**
     * Starts empty, next to useDefaultHomePage, which starts false.
     */
    public static String homePageUrl = "";

    // roles: "1000" marks the role as held
    public static String roleOneCode = "";
    /**
     * Both role codes start empty, so neither holds "1000" and no role counts as held by default.
     */
    public static String roleTwoCode = "";

    // grey release
    public static String grayVer = "";
    public static String graySer = "";
    /**
     * The grey-release numbers and nightMode all start at 0.
     */
    public static int configFlag = 0;
    public static int configVersion = 0;
    public static int nightMode = 0;

    // cover and guide states: 1 once shown
    public static int newVersionGuidePagerShown = 0;
    /**
     * Every cover and guide state starts at 0, meaning not yet shown.
     */
    public static int newVersionCoverInModelShown = 0;
    public static int newVersion312Shown = 0;
    public static int newNoteCover321Shown = 0;
    public static int newNoteCover322Shown = 0;
    /**
     * The status fields are kept apart from the shown flags and also start at 0.
     */
    public static int newNoteCover321Status = 0;
    public static int newNoteCover322Status = 0;
    public static int moduleCoverShown = 0;
    public static int moduleCoverStatus = 0;
    public static int firstComeCourseCoverShown = 0;
    /**
     * courseBootPage is separate from courseBootPageShown and starts at 0 as well.
     */
    public static int courseBootPage = 0;
    public static int courseBootPageShown = 0;
    /**
     * The dialog keeps both a shown flag and a status, each starting at 0.
     */
    public static int saveSuKeDialogShown = 0;
    public static int saveSuKeDialogStatus = 0;
}
