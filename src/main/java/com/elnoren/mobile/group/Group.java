/*
 * Holds one group's data as a plain bean and carries it between Android components through Parcel.
 * The no-argument constructor keeps the field initialisers. The Parcel constructor (used by
 * CREATOR) and readFromParcel read the fields back in exactly the order writeToParcel writes them,
 * so any field added, removed or moved must be changed in all three places together. Groups can
 * nest: list holds child groups that are parcelled recursively, while parent links back to a
 * container but is transient and never parcelled. Equality and hashing use id; ordering uses sort.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.bean.AdMapBanner;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering and equality use different keys: two groups with the same sort compare as 0 even when
 * their ids differ, and two equal groups may still differ in sort.
 */
public class Group implements Comparable<Group>, Parcelable {

    /**
     * Parcel looks up this CREATOR to rebuild a group, both for a Group read directly and for each
     * child read back inside list, because Parcelable elements are resolved through their CREATOR
     * field.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so initialisers such as ctype = 1 or chatRoomId
            // = Integer.MIN_VALUE are replaced by whatever values were written.
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            // Only allocates an array of null slots for Parcel to fill when it reads arrays of
            // groups.
            return new Group[size];
        }
    };
    private int fid;

    private long createTime;

    private String logo;

    private GroupImage logo_img;

    private int isShow;

    private String ispublicName;

    private String createRealName;

    private long lastUpdateTime;

    private int topic_Count;

    private GroupAuth groupAuth;

    /**
     * Starts as an empty string, so equals and hashCode work on a freshly built group. It can
     * still become null through setId or through a parcel that carried null; then hashCode gives 0
     * and equals matches only another group whose id is null.
     */
    private String id = "";

    private int mem_count;

    private String name;

    private String createrId;

    private LastTopic lastTopic;

    /**
     * Starts empty like id, but both parcel readers take whatever string was written, null
     * included.
     */
    private String bbsid = "";

    /**
     * Child groups of this entry. The Expose flag matters only to a Gson instance set to honour
     * Expose, where the list is read from JSON but left out of written JSON; the Parcel code here
     * ignores the flag and always writes the list.
     */
    @Expose(serialize = false)
    private List<Group> list;

    private int recycleCount;

    private int showTopicList;

    private int extendType;

    private String extendTypeName;

    private List<LearningCommunity> extendItem;
    private int isShowCompanyValue;

    private List<TopicTagsInfo> circleLabel;//圈子标签 空表示没有  不空表示有标签

    private List<AdMapBanner> bannerList;

    private int sign_ban;// 是否签到固定banner 0 或者1  1代表写死的固定的轮播图广告
    private long sign_ban_startTime;//有时间说明 在赠送期间


    private int status_join;// 0可以加入 1 圈子人数满了 2 用户曾经加过 现在主动退出不能加入;//4 目前正在加这个圈子
    private int groupUnReadMsgCount;//单个群组的未读消息数
    private long nowTime;//服务器返回的现在的时间
    private List<String> photoList;//圈子相册图片List

    private int top; //是否置顶
    private int source; //1邀请加入
    private int joinState; //加入状态（1-加入，0-不能加入）
    private int stype; //团队用
    private String sinfo; //团队用

    private int check;  //1：群组受限制，0：群组不受限制
    private long folderId; //当前群组所在的文件夹
    /**
     * Being transient, parent is skipped by Gson's default handling, and writeToParcel never
     * writes it either. After unparcelling it is null until setParent is called again, and
     * readFromParcel leaves any earlier value in place.
     */
    private transient Group parent;

    /**
     * The only key compareTo looks at. getSort boxes it into an Integer so that Integer.compareTo
     * can order groups ascending, e.g. sort 2 before sort 5.
     */
    private int sort;
    private int isFolder;

    private int showQrcode;
    private int memberVisible;
    private int isCheck;

    private int showQrcode_img;    //是否显示二维码
    private String qrcode_img;
    private String inviteCode;
    private long expireTime;

    private String groupChatId;
    private int showActivity;//联系人标签显示群聊
    private int lock_add;//群组禁止添加加入1为禁止
    private int onlyMgrDeleteTopic = 0;//是否只允许管理员删除帖子字段
    private int onlyMgrShareTopic = 0;//是否只允许管理员转发帖子字段
    private int attention;
    private String shareUrl;
    private int showPic;
    private GroupAnnouncement announcement;// 公告

    private int showGroupChat;// 隐藏群聊按钮
    /**
     * Defaults to 1 only for groups built with the no-argument constructor; a parcelled group gets
     * the written value, so a 0 set before parcelling survives the trip.
     */
    private int ctype = 1;
    private int hasRecs; //圈子推荐: 0 没有，1 有，默认是0
    private int deptId;
    private int updateFlag; //更新标志, 大于0时，表示朋友圈有更新
    private int topicIndex;//帖子下标
    private String introduce;
    private int isCreater;
    private int order;
    private String rankUrl;// 圈子排行榜 跳转地址
    private List<String> introduceImgList;//圈子简介图片
    /**
     * Starts at Integer.MIN_VALUE rather than 0 in a group built with the no-argument constructor.
     * Parcelling writes and reads it as a plain int, so that value survives the round trip
     * unchanged.
     */
    private int chatRoomId = Integer.MIN_VALUE;
    private int showChatRoom;
    private int autoClearStatus;//自动清空

    /**
     * Declared here but placed in the parcel after replyNeedCheckCount; writeToParcel and both
     * readers must share the stream order, not the declaration order.
     */
    private int ntopic_Count;
    private int topicNeedCheck;
    private int replyNeedCheck;
    private int topicNeedCheckCount;
    private int replyNeedCheckCount;
    private int onlyMgrScore;
    private int isShowCircleChat;//是否显示学生私聊
    private int isShowCircleCloud;
    private List<ManagersBean> managers;
    private int showManager;
    private int onlyManagerReply;
    private int prohibitTopicPasting;
    private int prohibitReplyPasting;
    private int leastTopicWord;
    private int addTopicNumber;
    private int replyInvitationWord;
    private int replyTopicNumber;
    private int showChoiceButton;
    private int memberShowRank;//成员排序
    private CourseGroupClassItem courseTag;

    /**
     * These limit fields are set to 0 explicitly, which is also Java's default for int; both
     * parcel readers overwrite them with the written values.
     */
    private int limitAddMember = 0;
    private int limitQuiteCircle = 0;

    private int limitTransferCircle = 0;
    private int limitUpdateCircleName = 0;

    private int limitSetUpCircleManager = 0;
    private ReplySetting replySetting;

    /**
     * Keeps the field initialisers (id and bbsid empty, ctype 1, chatRoomId Integer.MIN_VALUE);
     * object and list fields stay null. getList is the only getter that replaces a null with an
     * empty list.
     */
    public Group() {
    }


    /**
     * Returns 0, declaring that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except parent in a fixed order. The Parcel constructor and readFromParcel
     * must read the same types in the same sequence, because a parcel carries no field names. A
     * single mismatch shifts every later read: swapping a writeInt and a writeLong, for example,
     * would make each following value decode from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeLong(this.createTime);
        dest.writeString(this.logo);
        // writeParcelable records the class name before the object so the reader can find the
        // right CREATOR. A null logo_img is written as a null marker and reads back as null; the
        // same holds for the other writeParcelable fields.
        dest.writeParcelable(this.logo_img, flags);
        dest.writeInt(this.isShow);
        dest.writeString(this.ispublicName);
        dest.writeString(this.createRealName);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.topic_Count);
        dest.writeParcelable(this.groupAuth, flags);
        // Written as a string that may be null; equals and hashCode on the receiving side use
        // whatever comes back.
        dest.writeString(this.id);
        dest.writeInt(this.mem_count);
        dest.writeString(this.name);
        dest.writeString(this.createrId);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeString(this.bbsid);
        // writeList sends each child group down the Parcelable path, which calls the child's
        // writeToParcel, so nested lists are flattened recursively. Because parent is never
        // written, the back-link is not followed.
        dest.writeList(this.list);
        dest.writeInt(this.recycleCount);
        dest.writeInt(this.showTopicList);
        dest.writeInt(this.extendType);
        dest.writeString(this.extendTypeName);
        // writeTypedList writes the elements without class names, so the reader must use the
        // matching CREATOR, here LearningCommunity.CREATOR.
        dest.writeTypedList(this.extendItem);
        dest.writeInt(this.isShowCompanyValue);
        dest.writeTypedList(this.circleLabel);
        dest.writeTypedList(this.bannerList);
        dest.writeInt(this.sign_ban);
        dest.writeLong(this.sign_ban_startTime);
        dest.writeInt(this.status_join);
        dest.writeInt(this.groupUnReadMsgCount);
        dest.writeLong(this.nowTime);
        // String lists carry their own length prefix. A null photoList is written as a negative
        // length and reads back as null.
        dest.writeStringList(this.photoList);
        dest.writeInt(this.top);
        dest.writeInt(this.source);
        dest.writeInt(this.joinState);
        dest.writeInt(this.stype);
        dest.writeString(this.sinfo);
        dest.writeInt(this.check);
        // folderId is a long and must be read back with readLong; reading it with readInt would
        // throw off every value after it.
        dest.writeLong(this.folderId);
        dest.writeInt(this.sort);
        dest.writeInt(this.isFolder);
        dest.writeInt(this.showQrcode);
        dest.writeInt(this.memberVisible);
        dest.writeInt(this.isCheck);
        dest.writeInt(this.showQrcode_img);
        dest.writeString(this.qrcode_img);
        dest.writeString(this.inviteCode);
        dest.writeLong(this.expireTime);
        dest.writeString(this.groupChatId);
        dest.writeInt(this.showActivity);
        dest.writeInt(this.lock_add);
        dest.writeInt(this.onlyMgrDeleteTopic);
        dest.writeInt(this.onlyMgrShareTopic);
        dest.writeInt(this.attention);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.showPic);
        dest.writeParcelable(this.announcement, flags);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.ctype);
        dest.writeInt(this.hasRecs);
        dest.writeInt(this.deptId);
        dest.writeInt(this.updateFlag);
        dest.writeInt(this.topicIndex);
        dest.writeString(this.introduce);
        dest.writeInt(this.isCreater);
        dest.writeInt(this.order);
        dest.writeString(this.rankUrl);
        dest.writeStringList(this.introduceImgList);
        // chatRoomId goes out as a plain int, so its default Integer.MIN_VALUE arrives unchanged
        // on the receiving side.
        dest.writeInt(this.chatRoomId);
        dest.writeInt(this.showChatRoom);
        dest.writeInt(this.autoClearStatus);
        // topicNeedCheck through replyNeedCheckCount come before ntopic_Count here, the same
        // sequence both readers use.
        dest.writeInt(this.topicNeedCheck);
        dest.writeInt(this.replyNeedCheck);
        dest.writeInt(this.topicNeedCheckCount);
        dest.writeInt(this.replyNeedCheckCount);
        dest.writeInt(this.ntopic_Count);
        dest.writeInt(this.onlyMgrScore);
        dest.writeInt(this.isShowCircleChat);
        dest.writeInt(this.isShowCircleCloud);
        dest.writeTypedList(this.managers);
        dest.writeInt(this.showManager);
        dest.writeInt(this.onlyManagerReply);
        dest.writeInt(this.prohibitTopicPasting);
        dest.writeInt(this.prohibitReplyPasting);
        dest.writeInt(this.leastTopicWord);
        dest.writeInt(this.addTopicNumber);
        dest.writeInt(this.replyInvitationWord);
        dest.writeInt(this.replyTopicNumber);
        dest.writeInt(this.showChoiceButton);
        dest.writeInt(this.memberShowRank);
        dest.writeInt(this.limitAddMember);
        dest.writeInt(this.limitQuiteCircle);
        dest.writeInt(this.limitTransferCircle);
        dest.writeInt(this.limitUpdateCircleName);
        dest.writeInt(this.limitSetUpCircleManager);
        // courseTag and replySetting are the last two entries. A field appended after them must
        // also be appended at the same point in both readers.
        dest.writeParcelable(this.courseTag, flags);
        dest.writeParcelable(this.replySetting, flags);
    }


    @Override
    public int compareTo(Group another) {
        // getSort returns a boxed Integer, and Integer.compareTo gives a negative, zero or
        // positive result; e.g. sort 3 against sort 7 is negative, so this group comes first.
        // another must be non-null, since getSort is called on it.
        return getSort().compareTo(another.getSort());
    }


    @Override
    public boolean equals(Object o) {
        // The same instance is equal without comparing fields.
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain Group, even when
        // the ids match.
        if (o == null || getClass() != o.getClass()) return false;

        Group group = (Group) o;
        // TextUtils.equals treats two nulls as equal, so two groups whose ids are both null are
        // equal.
        return TextUtils.equals(id, group.id);

    }

    @Override
    public int hashCode() {
        // Uses 0 for a null id, which agrees with equals treating null ids as equal. Changing id
        // through setId while the group sits in a hash-based collection leaves it filed under its
        // old hash.
        return id != null ? id.hashCode() : 0;
    }


    public int getAddTopicNumber() {
        return addTopicNumber;
    }

    public GroupAnnouncement getAnnouncement() {
        return announcement;
    }

    public int getAttention() {
        return attention;
    }

    public int getAutoClearStatus() {
        return autoClearStatus;
    }

    public List<AdMapBanner> getBannerList() {
        return bannerList;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public int getCheck() {
        return check;
    }

    public List<TopicTagsInfo> getCircleLabel() {
        return circleLabel;
    }

    public CourseGroupClassItem getCourseTag() {
        return courseTag;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreaterId() {
        return createrId;
    }

    public int getCtype() {
        return ctype;
    }

    public int getDeptId() {
        return deptId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<LearningCommunity> getExtendItem() {
        return extendItem;
    }

    public int getExtendType() {
        return extendType;
    }

    public String getExtendTypeName() {
        return extendTypeName;
    }

    public int getFid() {
        return fid;
    }

    public long getFolderId() {
        return folderId;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }

    public int getHasRecs() {
        return hasRecs;
    }

    public String getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<String> getIntroduceImgList() {
        return introduceImgList;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getIsShowCircleChat() {
        return isShowCircleChat;
    }

    public int getIsShowCircleCloud() {
        return isShowCircleCloud;
    }

    public int getIsShowCompanyValue() {
        return isShowCompanyValue;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public int getJoinState() {
        return joinState;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getLeastTopicWord() {
        return leastTopicWord;
    }

    public int getLimitAddMember() {
        return limitAddMember;
    }

    public int getLimitQuiteCircle() {
        return limitQuiteCircle;
    }

    public int getLimitSetUpCircleManager() {
        return limitSetUpCircleManager;
    }

    public int getLimitTransferCircle() {
        return limitTransferCircle;
    }

    public int getLimitUpdateCircleName() {
        return limitUpdateCircleName;
    }

    /**
     * On the first call with list null, creates and stores an empty ArrayList, so children a
     * caller adds to the returned list stay on this group. After setList(null), the next call
     * starts a fresh empty list.
     */
    public List<Group> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Reads lock_add; the accessor names drop the underscore that the field keeps.
     */
    public int getLockAdd() {
        return lock_add;
    }

    public String getLogo() {
        return logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public List<ManagersBean> getManagers() {
        return managers;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public String getName() {
        return name;
    }

    public long getNowTime() {
        return nowTime;
    }

    public int getNtopic_Count() {
        return ntopic_Count;
    }

    public int getOnlyManagerReply() {
        return onlyManagerReply;
    }

    public int getOnlyMgrDeleteTopic() {
        return onlyMgrDeleteTopic;
    }

    public int getOnlyMgrScore() {
        return onlyMgrScore;
    }

    public int getOnlyMgrShareTopic() {
        return onlyMgrShareTopic;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Null for a group that came out of a parcel, since parent is never written; code rebuilding a
     * tree must restore it with setParent.
     */
    public Group getParent() {
        return parent;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public int getProhibitReplyPasting() {
        return prohibitReplyPasting;
    }

    public int getProhibitTopicPasting() {
        return prohibitTopicPasting;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public int getRecycleCount() {
        return recycleCount;
    }

    public int getReplyInvitationWord() {
        return replyInvitationWord;
    }

    public int getReplyNeedCheck() {
        return replyNeedCheck;
    }

    public int getReplyNeedCheckCount() {
        return replyNeedCheckCount;
    }

    public ReplySetting getReplySetting() {
        return replySetting;
    }

    public int getReplyTopicNumber() {
        return replyTopicNumber;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getShowActivity() {
        return showActivity;
    }

    public int getShowChatRoom() {
        return showChatRoom;
    }

    public int getShowChoiceButton() {
        return showChoiceButton;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public int getShowManager() {
        return showManager;
    }

    public int getShowPic() {
        return showPic;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public int getShowTopicList() {
        return showTopicList;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public long getSign_ban_startTime() {
        return sign_ban_startTime;
    }

    public String getSinfo() {
        return sinfo;
    }

    /**
     * Boxes the int sort so compareTo can use Integer.compareTo; the result is never null.
     */
    public Integer getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public int getStatus_join() {
        return status_join;
    }

    public int getStype() {
        return stype;
    }

    public int getTop() {
        return top;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    public int getTopicNeedCheckCount() {
        return topicNeedCheckCount;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Repeats the Parcel constructor step for step, but overwrites the fields of an existing
     * instance. parent is not touched, so an earlier parent link stays. This method, the
     * constructor and writeToParcel must be edited together.
     */
    public void readFromParcel(Parcel source) {
        this.fid = source.readInt();
        this.createTime = source.readLong();
        this.logo = source.readString();
        this.logo_img = source.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = source.readInt();
        this.ispublicName = source.readString();
        this.createRealName = source.readString();
        this.lastUpdateTime = source.readLong();
        this.topic_Count = source.readInt();
        this.groupAuth = source.readParcelable(GroupAuth.class.getClassLoader());
        this.id = source.readString();
        this.mem_count = source.readInt();
        this.name = source.readString();
        this.createrId = source.readString();
        this.lastTopic = source.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = source.readString();
        // A new ArrayList replaces any existing children before readList appends to it; without
        // this, the children read here would be added after the old ones.
        this.list = new ArrayList<>();
        // readList needs a class loader to resolve the class names that writeList stored for each
        // child; Group's own loader is used because the children are groups.
        source.readList(this.list, Group.class.getClassLoader());
        this.recycleCount = source.readInt();
        this.showTopicList = source.readInt();
        this.extendType = source.readInt();
        this.extendTypeName = source.readString();
        // createTypedArrayList returns null when a null list was written, so extendItem,
        // circleLabel, bannerList and managers can be null after reading, unlike list.
        this.extendItem = source.createTypedArrayList(LearningCommunity.CREATOR);
        this.isShowCompanyValue = source.readInt();
        this.circleLabel = source.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.bannerList = source.createTypedArrayList(AdMapBanner.CREATOR);
        this.sign_ban = source.readInt();
        this.sign_ban_startTime = source.readLong();
        this.status_join = source.readInt();
        this.groupUnReadMsgCount = source.readInt();
        this.nowTime = source.readLong();
        this.photoList = source.createStringArrayList();
        this.top = source.readInt();
        // The parameter named source shadows the int field of the same name: this.source is the
        // field, and the unqualified name is the Parcel.
        this.source = source.readInt();
        this.joinState = source.readInt();
        this.stype = source.readInt();
        this.sinfo = source.readString();
        this.check = source.readInt();
        this.folderId = source.readLong();
        // sort is restored here, so the copy keeps its place under compareTo.
        this.sort = source.readInt();
        this.isFolder = source.readInt();
        this.showQrcode = source.readInt();
        this.memberVisible = source.readInt();
        this.isCheck = source.readInt();
        this.showQrcode_img = source.readInt();
        this.qrcode_img = source.readString();
        this.inviteCode = source.readString();
        this.expireTime = source.readLong();
        this.groupChatId = source.readString();
        this.showActivity = source.readInt();
        this.lock_add = source.readInt();
        this.onlyMgrDeleteTopic = source.readInt();
        this.onlyMgrShareTopic = source.readInt();
        this.attention = source.readInt();
        this.shareUrl = source.readString();
        this.showPic = source.readInt();
        this.announcement = source.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showGroupChat = source.readInt();
        // ctype takes the written value, even 0, rather than keeping any earlier value.
        this.ctype = source.readInt();
        this.hasRecs = source.readInt();
        this.deptId = source.readInt();
        this.updateFlag = source.readInt();
        this.topicIndex = source.readInt();
        this.introduce = source.readString();
        this.isCreater = source.readInt();
        this.order = source.readInt();
        this.rankUrl = source.readString();
        this.introduceImgList = source.createStringArrayList();
        this.chatRoomId = source.readInt();
        this.showChatRoom = source.readInt();
        this.autoClearStatus = source.readInt();
        this.topicNeedCheck = source.readInt();
        this.replyNeedCheck = source.readInt();
        this.topicNeedCheckCount = source.readInt();
        this.replyNeedCheckCount = source.readInt();
        this.ntopic_Count = source.readInt();
        this.onlyMgrScore = source.readInt();
        this.isShowCircleChat = source.readInt();
        this.isShowCircleCloud = source.readInt();
        this.managers = source.createTypedArrayList(ManagersBean.CREATOR);
        this.showManager = source.readInt();
        this.onlyManagerReply = source.readInt();
        this.prohibitTopicPasting = source.readInt();
        this.prohibitReplyPasting = source.readInt();
        this.leastTopicWord = source.readInt();
        this.addTopicNumber = source.readInt();
        this.replyInvitationWord = source.readInt();
        this.replyTopicNumber = source.readInt();
        this.showChoiceButton = source.readInt();
        this.memberShowRank = source.readInt();
        this.limitAddMember = source.readInt();
        this.limitQuiteCircle = source.readInt();
        this.limitTransferCircle = source.readInt();
        this.limitUpdateCircleName = source.readInt();
        this.limitSetUpCircleManager = source.readInt();
        // These are the last reads. Reading fewer or more values than writeToParcel wrote leaves
        // the parcel at the wrong position for whatever the caller reads next.
        this.courseTag = source.readParcelable(CourseGroupClassItem.class.getClassLoader());
        this.replySetting = source.readParcelable(ReplySetting.class.getClassLoader());
    }

    public void setAddTopicNumber(int addTopicNumber) {
        this.addTopicNumber = addTopicNumber;
    }

    public void setAnnouncement(GroupAnnouncement announcement) {
        this.announcement = announcement;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setAutoClearStatus(int autoClearStatus) {
        this.autoClearStatus = autoClearStatus;
    }

    public void setBannerList(List<AdMapBanner> bannerList) {
        this.bannerList = bannerList;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setCircleLabel(List<TopicTagsInfo> pCircleLabel) {
        circleLabel = pCircleLabel;
    }

    public void setCourseTag(CourseGroupClassItem courseTag) {
        this.courseTag = courseTag;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExtendItem(List<LearningCommunity> pExtendItem) {
        extendItem = pExtendItem;
    }

    public void setExtendType(int pExtendType) {
        extendType = pExtendType;
    }

    public void setExtendTypeName(String pExtendTypeName) {
        extendTypeName = pExtendTypeName;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }

    /**
     * Changing id changes which groups this one equals and its hash; null is accepted.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIntroduceImgList(List<String> introduceImgList) {
        this.introduceImgList = introduceImgList;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setIsShowCircleChat(int isShowCircleChat) {
        this.isShowCircleChat = isShowCircleChat;
    }

    public void setIsShowCircleCloud(int isShowCircleCloud) {
        this.isShowCircleCloud = isShowCircleCloud;
    }

    public void setIsShowCompanyValue(int pIsShowCompanyValue) {
        isShowCompanyValue = pIsShowCompanyValue;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLeastTopicWord(int leastTopicWord) {
        this.leastTopicWord = leastTopicWord;
    }

    public void setLimitAddMember(int limitAddMember) {
        this.limitAddMember = limitAddMember;
    }

    public void setLimitQuiteCircle(int limitQuiteCircle) {
        this.limitQuiteCircle = limitQuiteCircle;
    }

    public void setLimitSetUpCircleManager(int limitSetUpCircleManager) {
        this.limitSetUpCircleManager = limitSetUpCircleManager;
    }

    public void setLimitTransferCircle(int limitTransferCircle) {
        this.limitTransferCircle = limitTransferCircle;
    }

    public void setLimitUpdateCircleName(int limitUpdateCircleName) {
        this.limitUpdateCircleName = limitUpdateCircleName;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getList. null is accepted and becomes a new empty list on the next getList.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    public void setLockAdd(int lock_add) {
        this.lock_add = lock_add;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public void setManagers(List<ManagersBean> managers) {
        this.managers = managers;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setMemberShowRank(int pMemberShowRank) {
        memberShowRank = pMemberShowRank;
    }

    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setNtopic_Count(int ntopic_Count) {
        this.ntopic_Count = ntopic_Count;
    }

    public void setOnlyManagerReply(int onlyManagerReply) {
        this.onlyManagerReply = onlyManagerReply;
    }

    public void setOnlyMgrDeleteTopic(int onlyMgrDeleteTopic) {
        this.onlyMgrDeleteTopic = onlyMgrDeleteTopic;
    }

    public void setOnlyMgrScore(int pOnlyMgrScore) {
        onlyMgrScore = pOnlyMgrScore;
    }

    public void setOnlyMgrShareTopic(int onlyMgrShareTopic) {
        this.onlyMgrShareTopic = onlyMgrShareTopic;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The only way parent is set. Because the link is not parcelled, it must be set again after
     * unparcelling.
     */
    public void setParent(Group parent) {
        this.parent = parent;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setProhibitReplyPasting(int prohibitReplyPasting) {
        this.prohibitReplyPasting = prohibitReplyPasting;
    }

    public void setProhibitTopicPasting(int prohibitTopicPasting) {
        this.prohibitTopicPasting = prohibitTopicPasting;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    public void setRecycleCount(int recycleCount) {
        this.recycleCount = recycleCount;
    }

    public void setReplyInvitationWord(int replyInvitationWord) {
        this.replyInvitationWord = replyInvitationWord;
    }

    public void setReplyNeedCheck(int replyNeedCheck) {
        this.replyNeedCheck = replyNeedCheck;
    }

    public void setReplyNeedCheckCount(int replyNeedCheckCount) {
        this.replyNeedCheckCount = replyNeedCheckCount;
    }

    public void setReplySetting(ReplySetting replySetting) {
        this.replySetting = replySetting;
    }

    public void setReplyTopicNumber(int replyTopicNumber) {
        this.replyTopicNumber = replyTopicNumber;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowActivity(int showActivity) {
        this.showActivity = showActivity;
    }

    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    public void setShowChoiceButton(int showChoiceButton) {
        this.showChoiceButton = showChoiceButton;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public void setShowManager(int showManager) {
        this.showManager = showManager;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public void setShowTopicList(int pShowTopicList) {
        showTopicList = pShowTopicList;
    }

    public void setSign_ban(int pSign_ban) {
        sign_ban = pSign_ban;
    }

    public void setSign_ban_startTime(long pSign_ban_startTime) {
        sign_ban_startTime = pSign_ban_startTime;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    /**
     * Takes an int, while getSort returns an Integer built from it.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public void setTopicNeedCheck(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }

    public void setTopicNeedCheckCount(int topicNeedCheckCount) {
        this.topicNeedCheckCount = topicNeedCheckCount;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }


    /**
     * Builds a group straight from a parcel for CREATOR. Field initialisers run first and are then
     * replaced by the parcelled values. The body repeats readFromParcel's sequence, so the two
     * must stay identical.
     */
    public Group(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readLong();
        this.logo = in.readString();
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = in.readInt();
        this.ispublicName = in.readString();
        this.createRealName = in.readString();
        this.lastUpdateTime = in.readLong();
        this.topic_Count = in.readInt();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        // id may become null here, replacing the empty-string initializer.
        this.id = in.readString();
        this.mem_count = in.readInt();
        this.name = in.readString();
        this.createrId = in.readString();
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = in.readString();
        // list is always non-null after this constructor, even when the sender had no children,
        // because readList fills this fresh ArrayList instead of replacing it.
        this.list = new ArrayList<>();
        in.readList(this.list, Group.class.getClassLoader());
        this.recycleCount = in.readInt();
        this.showTopicList = in.readInt();
        this.extendType = in.readInt();
        this.extendTypeName = in.readString();
        this.extendItem = in.createTypedArrayList(LearningCommunity.CREATOR);
        this.isShowCompanyValue = in.readInt();
        this.circleLabel = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.bannerList = in.createTypedArrayList(AdMapBanner.CREATOR);
        this.sign_ban = in.readInt();
        this.sign_ban_startTime = in.readLong();
        this.status_join = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.nowTime = in.readLong();
        // photoList, and introduceImgList further down, come back null when a null list was
        // written, because createStringArrayList returns null for a negative length.
        this.photoList = in.createStringArrayList();
        this.top = in.readInt();
        this.source = in.readInt();
        this.joinState = in.readInt();
        this.stype = in.readInt();
        this.sinfo = in.readString();
        this.check = in.readInt();
        this.folderId = in.readLong();
        // The sort read here decides where the rebuilt group falls under compareTo.
        this.sort = in.readInt();
        this.isFolder = in.readInt();
        this.showQrcode = in.readInt();
        this.memberVisible = in.readInt();
        this.isCheck = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        this.groupChatId = in.readString();
        this.showActivity = in.readInt();
        this.lock_add = in.readInt();
        this.onlyMgrDeleteTopic = in.readInt();
        this.onlyMgrShareTopic = in.readInt();
        this.attention = in.readInt();
        this.shareUrl = in.readString();
        this.showPic = in.readInt();
        this.announcement = in.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showGroupChat = in.readInt();
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.deptId = in.readInt();
        this.updateFlag = in.readInt();
        this.topicIndex = in.readInt();
        this.introduce = in.readString();
        this.isCreater = in.readInt();
        this.order = in.readInt();
        this.rankUrl = in.readString();
        this.introduceImgList = in.createStringArrayList();
        // Replaces the Integer.MIN_VALUE initializer with the written value, which is that same
        // constant if the sender never changed it.
        this.chatRoomId = in.readInt();
        this.showChatRoom = in.readInt();
        this.autoClearStatus = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.replyNeedCheck = in.readInt();
        this.topicNeedCheckCount = in.readInt();
        this.replyNeedCheckCount = in.readInt();
        // Read after replyNeedCheckCount, matching the write order rather than the field's
        // declared position.
        this.ntopic_Count = in.readInt();
        this.onlyMgrScore = in.readInt();
        this.isShowCircleChat = in.readInt();
        this.isShowCircleCloud = in.readInt();
        // Uses ManagersBean.CREATOR because writeTypedList stored no class names for the elements.
        this.managers = in.createTypedArrayList(ManagersBean.CREATOR);
        this.showManager = in.readInt();
        this.onlyManagerReply = in.readInt();
        this.prohibitTopicPasting = in.readInt();
        this.prohibitReplyPasting = in.readInt();
        this.leastTopicWord = in.readInt();
        this.addTopicNumber = in.readInt();
        this.replyInvitationWord = in.readInt();
        this.replyTopicNumber = in.readInt();
        this.showChoiceButton = in.readInt();
        this.memberShowRank = in.readInt();
        this.limitAddMember = in.readInt();
        this.limitQuiteCircle = in.readInt();
        this.limitTransferCircle = in.readInt();
        this.limitUpdateCircleName = in.readInt();
        this.limitSetUpCircleManager = in.readInt();
        this.courseTag = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
        // The final value of a group. When this group sits in another group's list, that group's
        // next field is read right after this one, so an extra or missing read here throws off the
        // containing group as well.
        this.replySetting = in.readParcelable(ReplySetting.class.getClassLoader());
    }
}
