/*
 * Parcelable payload of an invite-code response, holding a nested InviteCode, codes and ids,
 * display texts, a url, several int flags and a ValidateCodeParams. InviteCodeResponseParser fills
 * it from JSON, and startCompleteValueActivity reads des, field and invitecode from it. The Parcel
 * constructor and writeToParcel must list the fourteen fields in the same order; a mismatch shifts
 * every later value.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.login.ValidateCodeParams;

public class InviteCodeResultData implements Parcelable {
    public static final Creator<InviteCodeResultData> CREATOR = new Creator<InviteCodeResultData>() {
        @Override
        public InviteCodeResultData createFromParcel(Parcel source) {
            return new InviteCodeResultData(source);
        }

        @Override
        public InviteCodeResultData[] newArray(int size) {
            return new InviteCodeResultData[size];
        }
    };
    /**
     * Nested Parcelable, read with InviteCode's class loader; may be null.
     */
    private InviteCode homeConfig;
    private String accountkey;
    /**
     * Passed on as the "inviteCode" extra by startCompleteValueActivity.
     */
    private String invitecode;
    private int loginid;
    private String newdxfid;
    private int newfid;
    private String newfname;
    /**
     * Used as the title in startCompleteValueActivity; when empty, a fixed default title is shown
     * instead.
     */
    private String des;
    /**
     * Used as the hint extra in startCompleteValueActivity, with no fallback when missing.
     */
    private String field;
    private String url;
    private int abandonFlag;
    private int toolbarType;
    private int bizType;
    /**
     * Nested Parcelable written last and read with ValidateCodeParams' class loader; may be null.
     */
    private ValidateCodeParams params;

    public InviteCodeResultData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two nested objects at either
     * end, with strings and ints between.
     */
    public InviteCodeResultData(Parcel in) {
        this.homeConfig = in.readParcelable(InviteCode.class.getClassLoader());
        this.accountkey = in.readString();
        this.invitecode = in.readString();
        this.loginid = in.readInt();
        this.newdxfid = in.readString();
        this.newfid = in.readInt();
        this.newfname = in.readString();
        this.des = in.readString();
        this.field = in.readString();
        this.url = in.readString();
        this.abandonFlag = in.readInt();
        this.toolbarType = in.readInt();
        this.bizType = in.readInt();
        // A null written by writeParcelable reads back as null here.
        this.params = in.readParcelable(ValidateCodeParams.class.getClassLoader());
    }

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(InviteCode homeConfig) {
        this.homeConfig = homeConfig;
    }

    public String getAccountkey() {
        return accountkey;
    }

    public void setAccountkey(String accountkey) {
        this.accountkey = accountkey;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public void setNewdxfid(String newdxfid) {
        this.newdxfid = newdxfid;
    }

    public int getNewfid() {
        return newfid;
    }

    public void setNewfid(int newfid) {
        this.newfid = newfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public void setNewfname(String newfname) {
        this.newfname = newfname;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAbandonFlag() {
        return abandonFlag;
    }

    public void setAbandonFlag(int abandonFlag) {
        this.abandonFlag = abandonFlag;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.homeConfig, flags);
        dest.writeString(this.accountkey);
        dest.writeString(this.invitecode);
        dest.writeInt(this.loginid);
        dest.writeString(this.newdxfid);
        dest.writeInt(this.newfid);
        dest.writeString(this.newfname);
        dest.writeString(this.des);
        dest.writeString(this.field);
        dest.writeString(this.url);
        dest.writeInt(this.abandonFlag);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.bizType);
        // Written last, matching the final read in the Parcel constructor.
        dest.writeParcelable(this.params, flags);
    }
}
