/*
 * Declares shared string tag constants. Fields in an interface are implicitly public, static and
 * final, so every class that implements or names this interface sees the same values. Most values
 * spell a type name exactly. The ChatRoomHelper and UserInfoLoadManager entries add an underscore
 * and a suffix, so one class can own several distinct tags. Every value here is distinct, so no
 * two constants match when compared as strings.
 */
package com.elnoren.study.contacts;

public interface ChatTagNames {

    //== 聊天需要工具类tag
    public static final String defaultTag = "cxdefault";

    public static final String chatRoomFragmentTag = "ChatRoomFragment";

    public static final String chattingActivityTag = "ChattingActivity";

    public static final String chatRecordSearchByAttachmentFragmentTag = "ChatRecordSearchByAttachmentFragment";

    public static final String chatRecordSearchResultFragmentTag = "ChatRecordSearchResultFragment";

    public static final String chatRoomDetailActivityTag = "ChatRoomDetailActivity";

    public static final String conversationManagerTag = "ConversationManager";

    public static final String courseDetailFragmentTag = "CourseDetailFragment";

    public static final String faceToFaceCreateGroupNewActivityTag = "FaceToFaceCreateGroupNewActivity";

    public static final String groupMsgReadersFragmentTag = "GroupMsgReadersFragment";

    public static final String groupMsgUnReadersRemindFragmentTag = "GroupMsgUnReadersRemindFragment";

    public static final String liveDanmakuServiceTag = "LiveDanmakuService";

    public static final String msgRecordSearchResultActivityTag = "MsgRecordSearchResultActivity";

    public static final String myGroupChatDetailFragmentTag = "MyGroupChatDetailFragment";

    public static final String voiceCallManagerTag = "VoiceCallManager";

    /**
     * The part after the underscore is what separates this tag from the other two ChatRoomHelper
     * tags that share the same prefix.
     */
    public static final String chatRoomHelperAddNewDanmakuTag = "ChatRoomHelper_addNewDanmaku";

    public static final String chatRoomHelperLoadMessageDetailTag = "ChatRoomHelper_loadMessageDetail";

    public static final String chatRoomHelperGetPersonPuidTag = "ChatRoomHelper_getPersonPuid";

    public static final String groupChatRoomAdapterTag = "GroupChatRoomAdapter";

    public static final String liveChatItemViewTag = "LiveChatItemView";

    public static final String liveCXIMFragmentTag = "LiveCXIMFragment";

    public static final String onlineCourseMemberAdapterTag = "OnlineCourseMemberAdapter";

    public static final String meetGridItemViewTag = "MeetGridItemView";

    public static final String chatFooterFragmentTag = "ChatFooterFragment";

    public static final String chatRoomUpdateMemberTag = "ChatRoomUpdateMember";

    /**
     * The lower-case suffix is part of the value, so changing its case produces a different tag
     * string.
     */
    public static final String userInfoLoadManagerGroupDetailTag = "UserInfoLoadManager_groupdetail";
}
