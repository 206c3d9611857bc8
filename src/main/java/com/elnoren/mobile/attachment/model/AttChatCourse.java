/*
 * Models a chat card with display fields, nested course and group cards, and a loosely typed
 * description map, and moves it between components through Parcel. writeToParcel and the Parcel
 * constructor handle thirty-three values in one fixed order. The two transient fields are not
 * written, so they come back null after unparceling. getLiveParams builds live parameters on
 * demand from the description map for type 4 cards and caches the result, and setDescription drops
 * that cache so the next call rebuilds from the new map.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;

import java.util.HashMap;

import app.json.JsonUtils;

public class AttChatCourse implements Parcelable {
    private String id;
    private String title;
    private String subTitle;
    private String url;
    private String logo;
    private int type;
    private int status;
    private int msgStatus;
    private long msgTime;

    //部分字段无需解析，作为transient数据，getter是使用
    transient private Object liveParams;
    /**
     * Holds whatever setLiveStatus stored; it is not parceled, so it is lost across a Parcel round
     * trip.
     */
    transient Object mLiveStatus;
    /**
     * Defaults to 1 only for new instances; the Parcel constructor overwrites it with the written
     * value.
     */
    private int toolbarType = 1;

    /**
     * Raw key/value data that getLiveParams converts from for type 4 cards; it is parceled with
     * Java serialization, so its values must be Serializable.
     */
    private HashMap description;
    private String typeTitle;
    private String tjTitle;
    private String startends;
    private int activeType;
    private int ifReview;
    private String extraInfo;
    private int ishtml;
    private String sendurl;
    private String timeLongch;
    private String cardStatusTip;
    private AttCourseInfo courseInfo; //课程信息卡片
    private GroupDiscussParm group; //话题讨论卡片
    private String aid;
    private String planId;
    private int sort;
    private String curl;
    private String general;
    private String createtime;
    private String sourcename;
    private int atype; //卡片类型
    private String atypeName; //卡片类型名称
    private String pcUrl; //pc端地址

    public String getAtypeName() {
        return atypeName;
    }

    public void setAtypeName(String atypeName) {
        this.atypeName = atypeName;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public AttChatCourse() {
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirty-three values whose positions and types must match the Parcel constructor;
     * liveParams and mLiveStatus are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(subTitle);
        parcel.writeString(url);
        parcel.writeString(logo);
        parcel.writeInt(type);
        parcel.writeInt(status);
        parcel.writeInt(msgStatus);
        parcel.writeLong(msgTime);
        parcel.writeInt(toolbarType);
        parcel.writeSerializable(description);
        parcel.writeString(typeTitle);
        parcel.writeString(tjTitle);
        parcel.writeString(startends);
        parcel.writeInt(activeType);
        parcel.writeInt(ifReview);
        parcel.writeString(extraInfo);
        parcel.writeInt(ishtml);
        parcel.writeString(sendurl);
        parcel.writeString(timeLongch);
        parcel.writeString(cardStatusTip);
        // The nested cards are written as Parcelables together with their class names, so a null
        // courseInfo or group comes back as null.
        parcel.writeParcelable(courseInfo, flags);
        parcel.writeParcelable(group, flags);
        parcel.writeString(aid);
        parcel.writeString(planId);
        parcel.writeInt(sort);
        parcel.writeString(curl);
        parcel.writeString(general);
        parcel.writeString(createtime);
        parcel.writeString(sourcename);
        parcel.writeInt(atype);
        parcel.writeString(atypeName);
        parcel.writeString(pcUrl);
    }

    public static final Parcelable.Creator<AttChatCourse> CREATOR = new Parcelable.Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };

    /**
     * Stores a ready object directly, bypassing the conversion in getLiveParams; a later
     * setDescription clears it.
     */
    public void setLiveParams(Object liveParams) {
        this.liveParams = liveParams;
    }

    /**
     * Returns live parameters of the requested class, converting them from description on the
     * first call for type 4 cards, and returns null when nothing fits the class.
     */
    public <T> T getLiveParams(Class<T> type) {
        // type 4: live card, parameters are converted lazily from description
        if (description != null && liveParams == null && this.type == 4) {
            // A failed parse, such as a missing liveId turning into the text "null", is only
            // logged, and the conversion still goes on.
            try {
                // If the value is a Double such as 1.2345678E7, appending "" gives "1.2345678E7",
                // parseDouble gives 12345678.0 and the long cast gives 12345678.
                long lId = (long) Double.parseDouble(description.get("liveId") + "");
                // Writes the id back as the plain string "12345678", changing the shared map in
                // place, so the JSON built next carries an integer string instead of exponent
                // notation.
                description.put("liveId", String.valueOf(lId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Round-trips through JSON text to map the loose map onto the typed class given by the
            // caller.
            String gStr = JsonUtils.getGson().toJson(description);
            // The result is cached, so a later call with a different class finds liveParams set,
            // skips the conversion and gets null unless the cached object fits that class.
            liveParams = JsonUtils.getGson().fromJson(gStr, type);
        }
        // isAssignableFrom guards the unchecked cast, so a mismatched class yields null instead of
        // a ClassCastException at the call site.
        if (liveParams != null && type.isAssignableFrom(liveParams.getClass())) {
            return (T) liveParams;
        }
        return null;
    }


    /**
     * Clearing liveParams first makes the next getLiveParams rebuild from the new map instead of
     * returning values built from the old one.
     */
    public void setDescription(HashMap description) {
        this.liveParams = null;
        this.description = description;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public HashMap getDescription() {
        return description;
    }


    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getStartends() {
        return startends;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public void setLiveStatus(Object liveStatus) {
        mLiveStatus = liveStatus;
    }

    /**
     * Does no conversion, unlike getLiveParams: it returns only an object of a compatible class
     * that was passed to setLiveStatus.
     */
    public <T> T getLiveStatus(Class<T> type) {
        if (mLiveStatus != null && type.isAssignableFrom(mLiveStatus.getClass())) {
            return (T) mLiveStatus;
        }
        return null;
    }

    /**
     * Reads the values back in writeToParcel's order; liveParams and mLiveStatus stay null, so a
     * type 4 card rebuilds its live parameters from the restored description on first request.
     */
    public AttChatCourse(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        subTitle = parcel.readString();
        url = parcel.readString();
        logo = parcel.readString();
        type = parcel.readInt();
        status = parcel.readInt();
        msgStatus = parcel.readInt();
        msgTime = parcel.readLong();
        toolbarType = parcel.readInt();
        // readSerializable returns an Object, which is cast back to the HashMap written by the
        // writer.
        description = (HashMap) parcel.readSerializable();
        typeTitle = parcel.readString();
        tjTitle = parcel.readString();
        startends = parcel.readString();
        activeType = parcel.readInt();
        ifReview = parcel.readInt();
        extraInfo = parcel.readString();
        ishtml = parcel.readInt();
        sendurl = parcel.readString();
        timeLongch = parcel.readString();
        cardStatusTip = parcel.readString();
        // Each nested card is read with its own class's loader, which the framework uses to find
        // that class's CREATOR.
        courseInfo = parcel.readParcelable(AttCourseInfo.class.getClassLoader());
        group = parcel.readParcelable(GroupDiscussParm.class.getClassLoader());
        aid = parcel.readString();
        planId = parcel.readString();
        sort = parcel.readInt();
        curl = parcel.readString();
        general = parcel.readString();
        createtime = parcel.readString();
        sourcename = parcel.readString();
        atype = parcel.readInt();
        atypeName = parcel.readString();
        pcUrl = parcel.readString();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIshtml() {
        return ishtml;
    }



    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public String getSendurl() {
        return sendurl;
    }

    public String getTimeLongch() {
        return timeLongch;
    }

    public void setSendurl(String sendurl) {
        this.sendurl = sendurl;
    }

    public void setTimeLongch(String timeLongch) {
        this.timeLongch = timeLongch;
    }

    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public void setCardStatusTip(String cardStatusTip) {
        this.cardStatusTip = cardStatusTip;
    }


    public AttCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(AttCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public GroupDiscussParm getGroup() {
        return group;
    }

    public void setGroup(GroupDiscussParm group) {
        this.group = group;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    /**
     * pcUrl occupies the last slot on both sides of the Parcel.
     */
    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }
}
