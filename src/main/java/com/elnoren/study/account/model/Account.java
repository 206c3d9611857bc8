/*
 * Holds the user account returned by the client-login endpoint and carries it between Android
 * components as a Parcelable. Every field is a plain get/set property. The Parcel constructor
 * reads the fields back in exactly the order writeToParcel writes them, so the two lists must
 * always change together. LoginResponseHandler takes an instance from a successful result, and on
 * error code -5 it reads only its url.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Account implements Parcelable {
    /**
     * Codes 0 and 1 name female and male, and -1 names the undisclosed value; any other int stored
     * in sex has no named constant.
     */
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_SECRET = -1;

    /**
     * Paired 0/1 codes for showing or hiding information.
     */
    public static final int SHOW_INFO = 0;
    public static final int HIDDEN_INFO = 1;

    public static final int LOGIN_BY_EMAIL = 1;// 邮箱登录
    public static final int LOGIN_BY_PHONE = 2;// 手机号登录

    /**
     * These start at 1, so a default 0 in an int field matches neither of them.
     */
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_OPEN = 2;

    /**
     * Numeric ids 1 and 2 pair with the string keys below, and those keys equal the names of
     * AccountInfo's cx_opac and cx_fanya fields.
     */
    public static final int ACCOUNT_TYPE_OPAC = 1;
    public static final int ACCOUNT_TYPE_FANYA = 2;

    public static final String ACCOUNT_KEY_OPAC = "cx_opac";
    public static final String ACCOUNT_KEY_FANYA = "cx_fanya";

    /**
     * Fields start at Java defaults (null, 0, false), except isCertify; an instance built with the
     * no-argument constructor and never filled therefore returns null strings and zero ints.
     */
    private String fid;
    private String uid;
    private String puid;
    private String name;
    private int rosterrights;
    private CodeInfos codeInfos;
    private int boundaccount;
    private int loginId;
    private CodeInfo codeInfo;
    private String invitecode; // 邀请码
    private String pic;
    private int type;
    /**
     * Starts at -1 rather than 0, so an unset certification state differs from a stored 0; the
     * Parcel constructor overwrites it with the written value.
     */
    private int isCertify = -1; // 是否实名认证
    private String uname; // 用户名
    private int copyRight;
    private String schoolname;
    private UnitConfigInfo unitConfigInfo;
    /**
     * May be null; writeTypedList and createTypedArrayList carry a null list through the Parcel as
     * null.
     */
    private List<UnitConfigInfo> unitConfigInfos;
    private String phone;
    /**
     * Travels through the Parcel as a single byte, as bindOpac does.
     */
    private boolean bindFanya; // 是否绑定泛雅
    private String updateWay; // 更新方式
    private String fullpinyin; // 拼音1
    private int status;
    private String roleid;
    private String nick;
    private String dxfid;
    private int rights;
    private int needInputCode;
    private int needIntruction;
    private boolean bindOpac; // 是否绑定opac
    private String email;
    private String ppfid;
    private AccountInfo accountInfo;
    private String simplepinyin; // 拼音2
    private int sex;
    private String dept;
    private int isNewUser; // 是否新用户
    private String category;
    private int maintype;
    /**
     * When LoginResponseHandler gets error code -5, a non-blank url here is saved through the
     * navigator instead of reporting a failure.
     */
    private String url;
    private int toolbarType;
    private Controlinfo controlinfo;
    private int industry;
    private String studentcode;
    private int inputfid;
    private String openid4fid;
    private String openid4dxfid;
    private String openid4;
    private String switchInfo;
    private UserConfig userConfig;

    /**
     * This field and clientId are the last two values in both parcel methods.
     */
    private String privacyPolicyVersion;

    private String clientId;

    /**
     * Creates an empty account that callers fill through the setters; restoring from a Parcel goes
     * through CREATOR instead.
     */
    public Account() {
    }

    /**
     * Reads values in the exact sequence writeToParcel writes them. A Parcel stores no field
     * names, so any reorder, insertion or type change on one side shifts every later read. For
     * example, swapping the readInt calls for boundaccount and loginId would silently exchange
     * their values.
     */
    public Account(Parcel in) {
        fid = in.readString();
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        rosterrights = in.readInt();
        // A nested Parcelable is read with its own class's loader so readParcelable can resolve
        // the class name stored by writeParcelable; a null that was written comes back as null.
        codeInfos = in.readParcelable(CodeInfos.class.getClassLoader());
        boundaccount = in.readInt();
        loginId = in.readInt();
        codeInfo = in.readParcelable(CodeInfo.class.getClassLoader());
        invitecode = in.readString();
        pic = in.readString();
        type = in.readInt();
        isCertify = in.readInt();
        uname = in.readString();
        copyRight = in.readInt();
        schoolname = in.readString();
        unitConfigInfo = in.readParcelable(UnitConfigInfo.class.getClassLoader());
        // Pairs with writeTypedList, which stores elements without class names, so the element
        // CREATOR must be named here.
        unitConfigInfos = in.createTypedArrayList(UnitConfigInfo.CREATOR);
        phone = in.readString();
        // A byte of 0 reads back as false and any other value as true.
        bindFanya = in.readByte() != 0;
        updateWay = in.readString();
        fullpinyin = in.readString();
        status = in.readInt();
        roleid = in.readString();
        nick = in.readString();
        dxfid = in.readString();
        rights = in.readInt();
        needInputCode = in.readInt();
        needIntruction = in.readInt();
        bindOpac = in.readByte() != 0;
        email = in.readString();
        ppfid = in.readString();
        accountInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        simplepinyin = in.readString();
        sex = in.readInt();
        dept = in.readString();
        isNewUser = in.readInt();
        category = in.readString();
        maintype = in.readInt();
        url = in.readString();
        toolbarType = in.readInt();
        controlinfo = in.readParcelable(Controlinfo.class.getClassLoader());
        industry = in.readInt();
        studentcode = in.readString();
        inputfid = in.readInt();
        openid4fid = in.readString();
        openid4dxfid = in.readString();
        openid4 = in.readString();
        switchInfo = in.readString();
        userConfig = in.readParcelable(UserConfig.class.getClassLoader());
        privacyPolicyVersion = in.readString();
        clientId = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild an Account, including
     * when it is nested in another Parcelable; newArray only allocates, so the elements start as
     * null.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public int getBoundaccount() {
        return boundaccount;
    }

    public String getCategory() {
        return category;
    }

    public String getClientId() {
        return clientId;
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public CodeInfos getCodeInfos() {
        return codeInfos;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public String getDept() {
        return dept;
    }

    public String getDxfid() {
        return dxfid;
    }

    public String getEmail() {
        return email;
    }

    public String getFid() {
        return fid;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public int getIndustry() {
        return industry;
    }

    public int getInputfid() {
        return inputfid;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public int getIsCertify() {
        // Returns -1 for an account whose certification value was never set or written.
        return isCertify;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public int getLoginId() {
        return loginId;
    }

    public int getMaintype() {
        return maintype;
    }

    public String getName() {
        return name;
    }

    public int getNeedInputCode() {
        return needInputCode;
    }

    public int getNeedIntruction() {
        return needIntruction;
    }

    public String getNick() {
        return nick;
    }

    public String getOpenid4() {
        return openid4;
    }

    public String getOpenid4dxfid() {
        return openid4dxfid;
    }

    public String getOpenid4fid() {
        return openid4fid;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getPpfid() {
        return ppfid;
    }

    public String getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    public String getPuid() {
        return puid;
    }

    public int getRights() {
        return rights;
    }

    public String getRoleid() {
        return roleid;
    }

    public int getRosterrights() {
        return rosterrights;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public int getStatus() {
        return status;
    }

    public String getStudentcode() {
        return studentcode;
    }

    public String getSwitchInfo() {
        return switchInfo;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        // Returns the stored list itself rather than a copy, so a caller's changes alter this
        // account.
        return unitConfigInfos;
    }

    public String getUpdateWay() {
        return updateWay;
    }

    public String getUrl() {
        // May be null or blank; LoginResponseHandler checks it with isNotBlank before using it.
        return url;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public boolean isBindFanya() {
        return bindFanya;
    }

    public boolean isBindOpac() {
        return bindOpac;
    }

    /**
     * Null is accepted, and writeToParcel writes it as a null Parcelable.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setBindFanya(boolean bindFanya) {
        this.bindFanya = bindFanya;
    }

    public void setBindOpac(boolean bindOpac) {
        this.bindOpac = bindOpac;
    }

    public void setBoundaccount(int boundaccount) {
        this.boundaccount = boundaccount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCodeInfo(CodeInfo codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCodeInfos(CodeInfos codeInfos) {
        this.codeInfos = codeInfos;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public void setInputfid(int inputfid) {
        this.inputfid = inputfid;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    /**
     * Overwrites the -1 default; after this, an unset state can no longer be told apart.
     */
    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setMaintype(int maintype) {
        this.maintype = maintype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedInputCode(int needInputCode) {
        this.needInputCode = needInputCode;
    }

    public void setNeedIntruction(int needIntruction) {
        this.needIntruction = needIntruction;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenid4(String openid4) {
        this.openid4 = openid4;
    }

    public void setOpenid4dxfid(String openid4dxfid) {
        this.openid4dxfid = openid4dxfid;
    }

    public void setOpenid4fid(String openid4fid) {
        this.openid4fid = openid4fid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public void setPrivacyPolicyVersion(String privacyPolicyVersion) {
        this.privacyPolicyVersion = privacyPolicyVersion;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRosterrights(int rosterrights) {
        this.rosterrights = rosterrights;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentcode(String studentcode) {
        this.studentcode = studentcode;
    }

    public void setSwitchInfo(String switchInfo) {
        this.switchInfo = switchInfo;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show through this
     * account.
     */
    public void setUnitConfigInfos(List<UnitConfigInfo> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    public void setUpdateWay(String updateWay) {
        this.updateWay = updateWay;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeInt(rosterrights);
        // writeParcelable writes the class name before the contents, which is why the reading side
        // needs a class loader but no CREATOR reference.
        dest.writeParcelable(codeInfos, flags);
        dest.writeInt(boundaccount);
        dest.writeInt(loginId);
        dest.writeParcelable(codeInfo, flags);
        dest.writeString(invitecode);
        dest.writeString(pic);
        dest.writeInt(type);
        dest.writeInt(isCertify);
        dest.writeString(uname);
        dest.writeInt(copyRight);
        dest.writeString(schoolname);
        dest.writeParcelable(unitConfigInfo, flags);
        // Writes each element through its own writeToParcel, with no class names, matching
        // createTypedArrayList(UnitConfigInfo.CREATOR) on read.
        dest.writeTypedList(unitConfigInfos);
        dest.writeString(phone);
        // Booleans are written as 1 or 0 because the read side tests the byte against 0.
        dest.writeByte((byte) (bindFanya ? 1 : 0));
        dest.writeString(updateWay);
        dest.writeString(fullpinyin);
        dest.writeInt(status);
        dest.writeString(roleid);
        dest.writeString(nick);
        dest.writeString(dxfid);
        dest.writeInt(rights);
        dest.writeInt(needInputCode);
        dest.writeInt(needIntruction);
        dest.writeByte((byte) (bindOpac ? 1 : 0));
        dest.writeString(email);
        dest.writeString(ppfid);
        dest.writeParcelable(accountInfo, flags);
        dest.writeString(simplepinyin);
        dest.writeInt(sex);
        dest.writeString(dept);
        dest.writeInt(isNewUser);
        dest.writeString(category);
        dest.writeInt(maintype);
        dest.writeString(url);
        dest.writeInt(toolbarType);
        dest.writeParcelable(controlinfo, flags);
        dest.writeInt(industry);
        dest.writeString(studentcode);
        dest.writeInt(inputfid);
        dest.writeString(openid4fid);
        dest.writeString(openid4dxfid);
        dest.writeString(openid4);
        dest.writeString(switchInfo);
        dest.writeParcelable(userConfig, flags);
        dest.writeString(privacyPolicyVersion);
        // A new field must be appended at the same position here and in the Parcel constructor, or
        // every value after it is read wrongly.
        dest.writeString(clientId);
    }
}
