/*
 * Carries the settings of one live, mostly as plain getters and setters, and moves them between
 * components as a Parcelable. Identity rests on streamName and vdoid alone, so equals and hashCode
 * ignore every other field. writeToParcel and the Parcel constructor walk all fields in the same
 * fixed sequence. CREATOR rebuilds an instance, as when the introduction fragment reads it from
 * its arguments.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.PullLinks;

public class LiveParams implements Parcelable {
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private String ViewerName;
    private String liveTitle;
    private String liveIntroduce;
    private String liveIntroduceRichText;//直播简介富文本
    private String source;
    private String viewerUrl;
    private String iconUrl;
    private String userName;
    private String ygDate;
    private String funconfig;
    private String chatName;
    private String introductionName;//简介标题名字
    private String labelURL;
    private String liveId;
    private int type;
    private int isYunShi;
    private int puid;
    private int deleteInfo;
    private int livestatus;
    private int forward;
    private int reward;
    private int modeType;
    private int directBroadcast;
    private int showUserCountInLivingRoom;
    /**
     * Starts at Integer.MIN_VALUE rather than 0, so a default-built object can be told apart from
     * one with room 0. The value survives parceling unchanged.
     */
    private int chatRoomId = Integer.MIN_VALUE;//聊天室ID
    private long liveMaxTime;
    private long watchMoment;
    private String courseId;
    /**
     * pullUrl and downUrl are nested Parcelables written with writeParcelable, so either may be
     * null.
     */
    private PullLinks pullUrl;
    private ReplayUrl downUrl;
    private String coverImgUrl; // 封面图url
    private String pwd;//密码

    /**
     * Gson uses this no-argument constructor when LiveIntroductionFragment parses a description.
     * Fields absent from that JSON keep their defaults, including chatRoomId's Integer.MIN_VALUE.
     */
    public LiveParams() {
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getForward() {
        return forward;
    }

    public long getLiveMaxTime() {
        return liveMaxTime;
    }

    public void setLiveMaxTime(long liveMaxTime) {
        this.liveMaxTime = liveMaxTime;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public String getViewerName() {
        return ViewerName;
    }

    public void setViewerName(String viewerName) {
        ViewerName = viewerName;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getShowUserCountInLivingRoom() {
        return showUserCountInLivingRoom;
    }

    public void setShowUserCountInLivingRoom(int showUserCountInLivingRoom) {
        this.showUserCountInLivingRoom = showUserCountInLivingRoom;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    /**
     * Returns Integer.MIN_VALUE until a room ID is set or read from a parcel.
     */
    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getYgDate() {
        return ygDate;
    }

    public void setYgDate(String ygDate) {
        this.ygDate = ygDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getDirectBroadcast() {
        return directBroadcast;
    }

    public void setDirectBroadcast(int directBroadcast) {
        this.directBroadcast = directBroadcast;
    }

    public long getWatchMoment() {
        return watchMoment;
    }

    public void setWatchMoment(long watchMoment) {
        this.watchMoment = watchMoment;
    }

    /**
     * Uses only streamName and vdoid, matching equals; a null field contributes 0. With streamName
     * "a" and vdoid null, result goes from 1 to 31·1 + 97 = 128, then to 31·128 + 0 = 3968.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((streamName == null) ? 0 : streamName.hashCode());
        result = prime * result + ((vdoid == null) ? 0 : vdoid.hashCode());
        return result;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public void setIsYunShi(int isYunShi) {
        this.isYunShi = isYunShi;
    }

    /**
     * Two params with the same streamName and vdoid are equal whatever their other fields hold.
     * Unlike LiveId, null and "" differ here, so streamName null never equals streamName "". The
     * getClass check means a subclass instance never equals a plain LiveParams.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LiveParams other = (LiveParams) obj;
        if (streamName == null ? other.streamName != null : !streamName.equals(other.streamName))
            return false;
        return vdoid == null ? other.vdoid == null : vdoid.equals(other.vdoid);
    }

    public String getLiveIntroduceRichText() {
        return liveIntroduceRichText;
    }

    public void setLiveIntroduceRichText(String liveIntroduceRichText) {
        this.liveIntroduceRichText = liveIntroduceRichText;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getIntroductionName() {
        return introductionName;
    }

    public void setIntroductionName(String introductionName) {
        this.introductionName = introductionName;
    }

    public String getLabelURL() {
        return labelURL;
    }

    public void setLabelURL(String labelURL) {
        this.labelURL = labelURL;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getDeleteInfo() {
        return deleteInfo;
    }

    public void setDeleteInfo(int deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout: all 35 fields, in this exact order, each with the write call that
     * matches its type. The Parcel constructor must read in the same order and with the same
     * types; one mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.pushUrl);
        dest.writeInt(this.puid);
        dest.writeString(this.iconUrl);
        dest.writeString(this.userName);
        dest.writeString(this.ViewerName);
        // writeParcelable records null too, so a missing pullUrl or downUrl comes back as null
        // rather than breaking the stream.
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.downUrl, flags);
        dest.writeInt(this.modeType);
        // Written as it is, so an unset room keeps Integer.MIN_VALUE after unparceling.
        dest.writeInt(this.chatRoomId);
        dest.writeString(this.liveTitle);
        dest.writeString(this.liveIntroduce);
        dest.writeString(this.liveIntroduceRichText);
        dest.writeInt(this.livestatus);
        dest.writeString(this.source);
        dest.writeInt(this.directBroadcast);
        dest.writeInt(this.isYunShi);
        dest.writeString(this.viewerUrl);
        dest.writeString(this.liveId);
        dest.writeString(this.courseId);
        dest.writeString(this.coverImgUrl);
        dest.writeString(this.ygDate);
        dest.writeInt(this.reward);
        dest.writeInt(this.forward);
        dest.writeInt(this.deleteInfo);
        dest.writeString(this.funconfig);
        // liveMaxTime and watchMoment are longs and need writeLong and readLong on both sides;
        // reading an int instead would misalign everything that follows.
        dest.writeLong(this.liveMaxTime);
        dest.writeString(this.chatName);
        dest.writeString(this.introductionName);
        dest.writeString(this.labelURL);
        dest.writeLong(this.watchMoment);
        dest.writeString(this.pwd);
        // This is the last entry. A field appended after it must also be read after
        // showUserCountInLivingRoom in the constructor.
        dest.writeInt(this.showUserCountInLivingRoom);
    }

    /**
     * Mirrors writeToParcel: each read here pairs with the write at the same position there.
     */
    public LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        // Passing each nested class's own class loader lets the parcel resolve PullLinks and
        // ReplayUrl when reading.
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        modeType = in.readInt();
        chatRoomId = in.readInt();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        liveIntroduceRichText = in.readString();
        livestatus = in.readInt();
        source = in.readString();
        directBroadcast = in.readInt();
        isYunShi = in.readInt();
        viewerUrl = in.readString();
        liveId = in.readString();
        courseId = in.readString();
        coverImgUrl = in.readString();
        ygDate = in.readString();
        reward = in.readInt();
        forward = in.readInt();
        deleteInfo = in.readInt();
        funconfig = in.readString();
        liveMaxTime = in.readLong();
        chatName = in.readString();
        introductionName = in.readString();
        labelURL = in.readString();
        watchMoment = in.readLong();
        pwd = in.readString();
        showUserCountInLivingRoom = in.readInt();
    }

    /**
     * Android calls createFromParcel when unparceling, for example in Bundle.getParcelable in
     * LiveIntroductionFragment. newArray serves typed array creation.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };
}
