/*
 * Holds one row of a conversation list, such as a chat, notice, folder or search entry, with its
 * kind stored in type as one of the TYPE_ codes. An instance travels in two forms. One is a JSON
 * string, made through a Gson instance that sees only @Expose fields. The other is an Android
 * Parcel, written and read field by field in one fixed order. Neither form carries all of the
 * state, so values set at runtime for display, such as content and emConversation, are lost on a
 * round trip. A static table maps conversation type codes to message species codes and back; it is
 * built on first use by either conversion.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import chat.model.ConversationWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ConversationInfo implements Parcelable {

    /**
     * Values for type. fromJsonStr rejects 0, which is the default of an int field missing from
     * the JSON, so none of these codes can be 0.
     */
    public static final int TYPE_CHAT_SINGLE = 1;
    public static final int TYPE_CHAT_GOURP = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_HOME_WORK = 4;
    public static final int TYPE_GROUP_VALIDATE = 7;
    public static final int TYPE_HOME_EXAM = 6;
    public static final int TYPE_AT_ME = 9;
    public static final int TYPE_MESSAGE_SPECIES = 10;
    public static final int TYPE_REPLY_ME = 12;
    public static final int TYPE_REMIND = 22;
    public static final int TYPE_PERSON = 8;
    public static final int TYPE_SYS_PERSON = 17;
    public static final int TYPE_VALIDATE = 18;
    public static final int TYPE_COURSE = 19;
    public static final int TYPE_OPEN_URL = 20;
    public static final int TYPE_CONVERSATION_FOLDER = 21;//会话文件夹
    public static final int TYPE_CHAT_COURSE = 11; //课程
    public static final int TYPE_CONTACTS = 13;
    public static final int TYPE_FRIEND_INFO_RANK = 14;
    public static final int TYPE_MAIL = 15;
    public static final int TYPE_PERSON_SERACH = 16; //搜索页面类型
    public static final int TYPE_TASK = 23;
    public static final int TYPE_NEW_ATTENTION = 24;//新关注
    public final static int TYPE_APPROVAL_ASSISTANT = 25;//审批助手
    public final static int TYPE_TO_DO = 26;//待办

    public final static int TYPE_MY_ATTENTION_PERSON = 27;//我的关注

    public final static int TYPE_PERSON_IN_UNIT_CONTACT = 28;//我的组织中的人
    public final static int TYPE_PERSON_IN_SELF_CONTACT = 29;//我自定义组织中的人
    public final static int TYPE_SEARCH_EXPAND = 30;//搜索展开项
    public final static int TYPE_SEARCH_EXPAND_GROUP = 301;//搜索展开群组
    public final static int TYPE_SEARCH_TAG = 31;//搜索展类别标签

    public final static int TYPE_CHAT_GROUP_VALIDATE = 32;//群聊 验证

    public final static int TYPE_GROUP_INVITATION = 33;//通用群邀请
    //置顶
    public final static int TOP_NOT = -1;
    public final static int TOP_CAN_NOT = -2;
    public final static int TOP_ALWAYS = -3;

    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose()
    private int type;
    @Expose()
    private String id;
    @Expose()
    private String title;
    @Expose()
    private String title2;
    /**
     * Left out of the JSON but written to the Parcel, so an unread count survives passing between
     * components but not a JSON save and load.
     */
    private int unReadCount;
    private boolean isNoDisturbing = false;
    @Expose()
    private long lastMsgTime;
    /**
     * Neither the JSON nor the Parcel carries content, tagObj, tagObj2 or emConversation, so a
     * copy made either way has them null.
     */
    private Spannable content;
    private String fullpinyin;
    @Expose()
    private String pic;
    @Expose()
    private List<String> listPic;
    @Expose()
    private int imageResourse;
    @Expose()
    private int top = TOP_CAN_NOT;
    @Expose()
    private int showNum = 1;
    @Expose()
    private String tag;
    @Expose()
    private boolean isSmartService;
    @Expose()
    private boolean isMyGroup;
    private Parcelable tagObj;
    private Parcelable tagObj2;
    @Expose()
    private boolean needUpdateGroup;
    private ConversationWrapper emConversation;

    @Expose()
    private ChatCourseInfo chatCourseInfo;//课程信息

    /**
     * isAtMe, isMyCareMessage and isReplyMe go into the JSON but are not parceled, so an
     * unparceled copy has them false; isDraft goes into both.
     */
    @Expose()
    private boolean isAtMe = false;
    @Expose()
    private boolean isMyCareMessage = false;//是否是我关注的消息
    @Expose()
    private boolean isReplyMe = false;
    @Expose()
    private boolean isDraft = false;
    /**
     * getLastSortTime uses whichever of this and lastMsgTime is later. Neither this field nor
     * msgStatus is serialized, so after any round trip this is 0 and msgStatus is back to -1.
     */
    private long cacheMsgTime;
    private int msgStatus = -1;


    /**
     * Null or empty input gives null without parsing. A parsed object whose type is still 0, as
     * when the JSON has no type key, is also returned as null. Malformed JSON is not caught here,
     * so Gson's exception reaches the caller.
     */
    public static ConversationInfo fromJsonStr(String strJson) {
        if(TextUtils.isEmpty(strJson)){
            return null;
        }
        ConversationInfo c = gson.fromJson(strJson, ConversationInfo.class);
        if(c!=null && c.getType()==0){
            return null;
        }
        return c;
    }


    public String getId() {
        return id;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        isNoDisturbing = noDisturbing;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public Spannable getContent() {
        return content;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSmartService() {
        return isSmartService;
    }

    public void setSmartService(boolean smartService) {
        isSmartService = smartService;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public boolean isNeedUpdateGroup() {
        return needUpdateGroup;
    }

    public void setNeedUpdateGroup(boolean needUpdateGroup) {
        this.needUpdateGroup = needUpdateGroup;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public void setMyGroup(boolean myGroup) {
        isMyGroup = myGroup;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public Parcelable getTagObj2() {
        return tagObj2;
    }

    public void setTagObj2(Parcelable tagObj2) {
        this.tagObj2 = tagObj2;
    }

    public ConversationWrapper getEmConversation() {
        return emConversation;
    }

    public void setEmConversation(ConversationWrapper emConversation) {
        this.emConversation = emConversation;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public boolean isReplyMe() {
        return isReplyMe;
    }

    public void setReplyMe(boolean replyMe) {
        isReplyMe = replyMe;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    /**
     * Example: cacheMsgTime 2000 and lastMsgTime 1500 give 2000; with no cache time set (0) the
     * result is lastMsgTime.
     */
    public long getLastSortTime() {
        return cacheMsgTime > lastMsgTime ? cacheMsgTime : lastMsgTime;
    }

    public void setCacheMsgTime(long cacheMsgTime) {
        this.cacheMsgTime = cacheMsgTime;
    }
    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public boolean isMyCareMessage() {
        return isMyCareMessage;
    }

    public void setMyCareMessage(boolean myCareMessage) {
        isMyCareMessage = myCareMessage;
    }

    /**
     * 转换为json字符串，失败时返回空字符串
     */

    public String toJsonStr() {
        // The output holds only @Expose fields, so passing it to fromJsonStr gives back an object
        // without the runtime-only fields listed at gson.
        try {
            return gson.toJson(this);
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly, because a Parcel
     * stores values by position. chatCourseInfo comes last, and a new field has to be added at the
     * same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.title2);
        dest.writeString(this.fullpinyin);
        dest.writeInt(this.type);
        dest.writeInt(this.unReadCount);
        dest.writeByte(this.isNoDisturbing ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastMsgTime);
        dest.writeString(this.pic);
        dest.writeStringList(this.listPic);
        dest.writeInt(this.imageResourse);
        dest.writeInt(this.top);
        dest.writeInt(this.showNum);
        dest.writeString(this.tag);
        dest.writeByte(this.isSmartService ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needUpdateGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMyGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        // A nested Parcelable; reading it back needs ChatCourseInfo's class loader, which the
        // constructor supplies.
        dest.writeParcelable(this.chatCourseInfo, flags);
    }

    public ConversationInfo() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Fields it does not read keep
     * their declared defaults, such as msgStatus -1 and isAtMe false.
     */
    public ConversationInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.title2 = in.readString();
        this.fullpinyin = in.readString();
        this.type = in.readInt();
        this.unReadCount = in.readInt();
        this.isNoDisturbing = in.readByte() != 0;
        this.lastMsgTime = in.readLong();
        this.pic = in.readString();
        this.listPic = in.createStringArrayList();
        this.imageResourse = in.readInt();
        this.top = in.readInt();
        this.showNum = in.readInt();
        this.tag = in.readString();
        this.isSmartService = in.readByte() != 0;
        this.needUpdateGroup = in.readByte() != 0;
        this.isMyGroup = in.readByte() != 0;
        this.isDraft = in.readByte() != 0;
        this.chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel source) {
            return new ConversationInfo(source);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };

    /**
     * Keys are conversation type codes and values are message species codes; stays null until
     * initMapType first runs.
     */
    private static SparseIntArray mapType;//保存类型对应关系

    /**
     * Fills the table only while it is null, and both converters call this first, so callers never
     * set the table up themselves.
     */
    private static void initMapType() {
        if (mapType == null) {
            mapType = new SparseIntArray();
            mapType.put(10, 1);
            mapType.put(3, 3);
            mapType.put(7, 4);
            mapType.put(9, 5);
            mapType.put(12, 6);
            mapType.put(15, 7);
            mapType.put(14, 8);
            mapType.put(18, 9);
            mapType.put(20, 10);
            mapType.put(22, 13);
            mapType.put(23, 14);
            mapType.put(24, 15);
            mapType.put(25, 16);
            mapType.put(33, 17);
            mapType.put(26, 991);
        }
    }

    /**
     * SparseIntArray returns 0 for a key it does not hold. Example: 22 gives 13, while 1
     * (TYPE_CHAT_SINGLE) is not mapped and gives 0.
     */
    public static int convertToMessageSpeciesType(int conversationType){
        initMapType();
        return mapType.get(conversationType);
    }
    /**
     * Reverse lookup by a linear scan of the values, returning the key of the first match.
     * Example: 13 gives back 22, and a code that is not found gives 0.
     */
    public static int convertFromMessageSpeciesType(int messageSpeciesType){
        initMapType();
        for(int i=0;i<mapType.size();i++){
            int type = mapType.valueAt(i);
            if(type==messageSpeciesType){
                return mapType.keyAt(i);
            }
        }
        return 0;
    }
}
