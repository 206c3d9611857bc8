/*
 * Holds string constants only: command identifiers whose values repeat their own names, and
 * shorter keys whose values are plain camel-case words. It has no behavior or state, and any code
 * comparing against or building messages from these values changes with them, so editing a value
 * changes what is matched.
 */
package com.elnoren.mobile.chat;

public class ChatCommands {
    /**
     * Each CMD_ value equals its constant name character for character, so a command string read
     * from a message can be compared with these constants directly by equals.
     */
    public static final String CMD_EXAM_VOICE_CALL_FROM_INVIGILATION = "CMD_EXAM_VOICE_CALL_FROM_INVIGILATION";
    public static final String CMD_EXAM_VOICE_CALL_END = "CMD_EXAM_VOICE_CALL_END";

    public static final String CMD_EXAM_LIVE_STREAMER = "CMD_EXAM_LIVE_STREAMER";
    public static final String CMD_EXAM_SCREEN_CAPTURE = "CMD_EXAM_SCREEN_CAPTURE";
    public static final String CMD_EXAM_LIVE_CONTROL = "CMD_EXAM_LIVE_CONTROL";
    public static final String CMD_CHAT_CREATE = "CMD_CHAT_CREATE";
    public static final String CMD_OPEN_CHAT = "CMD_OPEN_CHAT";
    public static final String CMD_ENTER_INTO_COURSE = "CMD_ENTER_INTO_COURSE";
    public static final String CMD_EXIT_COURSE = "CMD_EXIT_COURSE";
    public static final String CMD_JOIN_CHAT_GROUP = "CMD_JOIN_CHAT_GROUP";
    public static final String CMD_GROUP_CHAT_INVITATION = "CMD_GROUP_CHAT_INVITATION";
    public static final String CMD_LOGOUT_USER = "CMD_LOGOUT_USER";
    public static final String CMD_GROUP_MSG_READ = "CMD_GROUP_MSG_READ";
    public static final String CMD_READ_ACK = "CMD_READ_ACK";
    public static final String CMD_CALL_END_REASON_BUSY = "CMD_CALL_END_REASON_BUSY";
    public static final String CMD_SCREEN_CAST = "CMD_SCREEN_CAST";
    public static final String CMD_STOP_SHARE_TEACHER_SCREEN = "CMD_STOP_SHARE_TEACHER_SCREEN";
    public static final String CMD_COURSE_CHAT_FEEDBACK = "CMD_COURSE_CHAT_FEEDBACK";
    public static final String CMD_CALL_END_REASON_OTHER_APP = "CMD_CALL_END_REASON_OTHER_APP";
    public static final String CMD_CALL_END_DISCONNECT = "CMD_CALL_END_DISCONNECT";
    public static final String CMD_WEB_BROWSER = "CMD_WEB_BROWSER";

    /**
     * Same naming rule as above: renaming a constant is harmless to the stored text, but editing
     * its string value alters every comparison made against it.
     */
    public static final String CMD_NOTIFY_WEB_MSG = "CMD_NOTIFY_WEB_MSG";
    public static final String CMD_APP_ALERT = "CMD_APP_ALERT";
    public static final String CMD_MESSAGE_HINT = "CMD_MESSAGE_HINT";
    public static final String CMD_MESSAGE_HINT_NEW = "CMD_MESSAGE_HINT_NEW";
    public static final String CMD_MESSAGE_UPLOAD_LOGCAT = "CMD_MESSAGE_UPLOAD_LOGCAT";
    public static final String CMD_MESSAGE_SEARCH_MESSAGE = "CMD_MESSAGE_SEARCH_MESSAGE";
    public static final String CMD_MESSAGE_UPDATE_GROUP_NOTICE = "CMD_MESSAGE_UPDATE_GROUP_NOTICE";
    public static final String CMD_MESSAGE_DELETE_GROUP_NOTICE = "CMD_MESSAGE_DELETE_GROUP_NOTICE";
    public static final String CMD_GROUP_CHAT_SHOW_READ = "CMD_GROUP_CHAT_SHOW_READ";

    public static final String CMD_MEET_RTC_STU_SCREEN = "CMD_MEET_RTC_STU_SCREEN";
    public static final String CMD_MEET_RTC_TEA_SCREEN = "CMD_MEET_RTC_TEA_SCREEN";

    /**
     * From here on the values are lowercase or camel-case keys, not commands; most match their
     * constant names exactly, with POP and REASON upper-cased in the name only.
     */
    public static final String POP = "pop";
    public static final String REASON = "reason";
    public static final String showScreen = "showScreen";
    public static final String unShowScreen = "unShowScreen";
    public static final String broadcastScreen = "broadcastScreen";
    /**
     * The name is upper snake case while the value stays camel-case, unlike its neighbours, so
     * search for the value unBroadcastScreen when tracing where it is matched.
     */
    public static final String UN_BROADCAST_SCREEN = "unBroadcastScreen";
    public static final String rejectScreenSharing = "rejectScreenSharing";
    public static final String shareUidSelf = "shareUidSelf";
    public static final String requestUuid = "requestUuid";
    public static final String uuid = "uuid";
    public static final String type = "type";
    public static final String screenStatus = "screenStatus";
    public static final String meetCode = "meetCode";
    public static final String courseId = "courseId";


    /**
     * Further camel-case keys, each valued exactly like its constant name.
     */
    public static final String chatMessageTip = "chatMessageTip";
    public static final String screenSoundOp = "screenSoundOp";
    public static final String attachment = "attachment";
    public static final String tag = "tag";
    public static final String attChatCall = "attChatCall";
    public static final String bigScreenUid = "bigScreenUid";
    public static final String silentTalk = "silentTalk";
    public static final String excludePuids = "excludePuids";
    /**
     * The value is upper snake case like the CMD_ group, although it sits among the lowercase
     * keys.
     */
    public static final String REVOKE_FLAG = "REVOKE_FLAG";
    public static final String lock = "lock";
    public static final String redPacketReceive = "redPacketReceive";
    public static final String endMeeting = "endMeeting";
}
