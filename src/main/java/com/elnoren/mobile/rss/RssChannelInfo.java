/*
 * Holds one RSS navigation channel entry as a mutable bean, exposes it to shared resource handling
 * through IResourceInfo, and lets it be passed between Android components as a Parcelable. Values
 * are filled in through setters or restored from a Parcel. writeToParcel and the Parcel
 * constructor walk the same fixed sequence of 22 fields, so the two must always change together.
 * The CREATOR field is what the Android framework uses to rebuild instances, and it does so
 * through the Parcel constructor.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

//rss 导航
public class RssChannelInfo implements IResourceInfo,Parcelable{

    /**
     * These are three values for addState. ADDED equals the value 2 that the addState comment
     * gives for the collected state. UNADDED equals the int default 0, so a newly built object
     * starts out unadded.
     */
    public static final int UNADDED = 0;//未增加,默认状态
    public static final int ADDING = 1;
    public static final int ADDED = 2;
    private String uuid;
    private String channel;
    private String cataId;
    private String cataName;
    private String imgUrl;
    private int sorder;
    private int addState; //状态,收藏状态 2表示收藏
    /**
     * This starts at -1 for objects made with the no-argument constructor, which keeps an unset
     * type apart from a real type of 0. The Parcel constructor overwrites it with whatever value
     * was written.
     */
    private int resourceType = -1;
    private String videoOwner;

    private int available;
    private String logoUrl;
    private int focus;
    private int needLogin;
    private int needRegist;
    private int accountId;
    private int useClientTool;
    private int episode;
    private String msg;
    private String usable;
    private String externalId;
    private String jsonStr;
    private String appurl;

    /**
     * It ignores every field and returns true, so callers never get a refusal from this object,
     * whatever its addState.
     */
    public boolean canCancelSub() {
        return true;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAddState() {
        return addState;
    }

    public String getAppurl() {
        return appurl;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataId() {
        return cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public String getChannel() {
        return channel;
    }

    public int getEpisode() {
        return episode;
    }

    public String getExternalId() {
        return externalId;
    }

    public int getFocus() {
        return focus;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMsg() {
        return msg;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getNeedRegist() {
        return needRegist;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getSorder() {
        return sorder;
    }

    public String getUsable() {
        return usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    /**
     * It answers the IResourceInfo query from the same field that getResourceType reads, so -1
     * here means the type was never set.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * The uuid serves as the site identifier for IResourceInfo, so this is null until setUuid or
     * the Parcel constructor supplies one.
     */
    @Override
    public String mySiteId() {
        return uuid;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setNeedRegist(int needRegist) {
        this.needRegist = needRegist;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoOwner(String videoOwner) {
        this.videoOwner = videoOwner;
    }


    /**
     * It returns 0 because only strings and ints are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * It prints all 22 fields, jsonStr included, so the output grows with whatever raw text has
     * been stored in that field.
     */
    @Override
    public String toString() {
        return "RssChannelInfo{" +
                "uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", cataId='" + cataId + '\'' +
                ", cataName='" + cataName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", sorder=" + sorder +
                ", addState=" + addState +
                ", resourceType=" + resourceType +
                ", videoOwner='" + videoOwner + '\'' +
                ", available=" + available +
                ", logoUrl='" + logoUrl + '\'' +
                ", focus=" + focus +
                ", needLogin=" + needLogin +
                ", needRegist=" + needRegist +
                ", accountId=" + accountId +
                ", useClientTool=" + useClientTool +
                ", episode=" + episode +
                ", msg='" + msg + '\'' +
                ", usable='" + usable + '\'' +
                ", externalId='" + externalId + '\'' +
                ", jsonStr='" + jsonStr + '\'' +
                ", appurl='" + appurl + '\'' +
                '}';
    }

    /**
     * Fields are written in a fixed order: five strings, three ints, videoOwner, available,
     * logoUrl, six ints, then five strings. The Parcel constructor reads them back purely by
     * position. Adding, removing or reordering a write without the matching read shifts every
     * later value into the wrong field or makes a read fail. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.channel);
        dest.writeString(this.cataId);
        dest.writeString(this.cataName);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.sorder);
        dest.writeInt(this.addState);
        dest.writeInt(this.resourceType);
        dest.writeString(this.videoOwner);
        dest.writeInt(this.available);
        dest.writeString(this.logoUrl);
        dest.writeInt(this.focus);
        dest.writeInt(this.needLogin);
        dest.writeInt(this.needRegist);
        dest.writeInt(this.accountId);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.episode);
        dest.writeString(this.msg);
        dest.writeString(this.usable);
        dest.writeString(this.externalId);
        dest.writeString(this.jsonStr);
        dest.writeString(this.appurl);
    }

    /**
     * Every field stays at its Java default except resourceType, which keeps its -1 initializer,
     * so addState starts at UNADDED.
     */
    public RssChannelInfo() {
    }

    /**
     * It reads the values back in exactly the order writeToParcel wrote them. A string that was
     * written as null comes back as null. The stored resourceType replaces the -1 initializer.
     */
    public RssChannelInfo(Parcel in) {
        this.uuid = in.readString();
        this.channel = in.readString();
        this.cataId = in.readString();
        this.cataName = in.readString();
        this.imgUrl = in.readString();
        this.sorder = in.readInt();
        this.addState = in.readInt();
        this.resourceType = in.readInt();
        this.videoOwner = in.readString();
        this.available = in.readInt();
        this.logoUrl = in.readString();
        this.focus = in.readInt();
        this.needLogin = in.readInt();
        this.needRegist = in.readInt();
        this.accountId = in.readInt();
        this.useClientTool = in.readInt();
        this.episode = in.readInt();
        this.msg = in.readString();
        this.usable = in.readString();
        this.externalId = in.readString();
        this.jsonStr = in.readString();
        this.appurl = in.readString();
    }

    /**
     * Parcelable requires this field. The framework calls createFromParcel to rebuild a channel
     * through the Parcel constructor, and calls newArray to size typed arrays; for example,
     * newArray(3) returns an array of three null slots.
     */
    public static final Parcelable.Creator<RssChannelInfo> CREATOR = new Parcelable.Creator<RssChannelInfo>() {
        @Override
        public RssChannelInfo createFromParcel(Parcel source) {
            return new RssChannelInfo(source);
        }

        @Override
        public RssChannelInfo[] newArray(int size) {
            return new RssChannelInfo[size];
        }
    };
}
