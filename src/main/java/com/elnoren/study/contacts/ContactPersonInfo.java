/*
 * Holds one contact or user record for the contacts screens and passes it between Android
 * components as a Parcelable. The parcel constructor and readFromParcel read fields in exactly the
 * order writeToParcel writes them, and CREATOR builds instances through the parcel constructor.
 * equals and hashCode use the puid and uid strings, parsed lazily into the transient lPuid and
 * lUid caches that setPuid and setUid reset. compareTo sorts on a string that interleaves pinyin
 * syllables with name characters, while isSearchResult, getHeadPinyin and getShowName serve
 * search, index letters and display. fromPraiseUser and toUserInfo convert from and to
 * neighbouring models.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.gartetor.util.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息,联系人
 */

public class ContactPersonInfo implements Parcelable, Comparable {
    /*经纪人角色*/
    public static final String ROLE_TYPE_SMART_SERVICE = "3";
    /**
     * Integer form of the same role value; isSmartService compares the String form against the
     * role field.
     */
    public static final int ROLE_TYPE_SMART_SERVICE_INT = 3;

    /**
     * The TYPE_ values are plain codes stored in type and showType, so a field holds one of them
     * at a time; both fields start as TYPE_INNER_CONTACT.
     */
    public final static int TYPE_INNER_CONTACT = 0;// 内部联系人
    public final static int TYPE_STRUCTURE = 201;//新的联系人结构
    public final static int TYPE_DEPTMENT = 1;//部门
    public final static int TYPE_PHONE = 2;// 通讯录联系人
    public final static int TYPE_EMAIL = 3;// 腾讯邮箱联系人
    public final static int TYPE_SYS_CONTACT = 4;
    public final static int TYPE_GROUP = 5;//小组
    public final static int TYPE_GROUP_PERSON = 6;//小组内的联系人
    public final static int TYPE_CLAZZ_PERSON = 7;//班级内的联系人
    public final static int TYPE_SELF_DEPTMENT = 8;//自己部门
    public final static int TYPE_SELF_PERSON = 9; //本部门的联系人
    public final static int TYPE_SUBJECT = 10; //主题信息
    public final static int TYPE_ALL_SEARCH = 11; //全部发现
    public final static int TYPE_MY_FRIEND = 12; //我的好友
    public final static int TYPE_PERSON_GROUP = 13; //我的分组
    public final static int TYPE_MY_ATTENTION = 14; //我的收藏好友
    public final static int TYPE_ATTENTION_MY = 15; //关注我的好友
    public final static int TYPE_CHAT_GOURP = 17; //群聊
    public final static int TYPE_CHAT_SINGLE = 19; //单聊

    /**
     * Each CATA_ value is a distinct power of two (1, 2, 4 up to 32), so several of them fit into
     * one int as bit flags.
     */
    public final static int CATA_INNER_USERS = 1;
    public final static int CATA_OWNER_USERS = 2;
    public final static int CATA_OTHER_USERS = 4;
    public final static int CATA_IM_USERS = 8;
    public final static int CATA_MY_FRIEND = 16;
    public final static int CATA_ATTENTION = 32;

    private int id;
    private String uid; //数据库返回来的唯一ID
    private String puid; //实际的ID
    private String fid;
    private String dxfid;
    private String ppfid;
    private String name;
    private String uname;
    private String nick;
    private String phone;
    private String email;
    private String fullpinyin;
    private String simplepinyin;
    private String dept;
    private String deptID;
    private String rights;
    private String pic;
    /**
     * -1 marks a sex that was never set, as distinct from any value a setter stores.
     */
    private int sex = -1;
    private String schoolname;
    private int status;//1 绑定 2 插入 3 已发送邀请
    private int cata = CATA_INNER_USERS;//默认是 内部联系人
    private int type = TYPE_INNER_CONTACT;
    private int showType = TYPE_INNER_CONTACT;
    private boolean canDel;
    /**
     * -1 means no count has been set yet.
     */
    private int resCount = -1; //资源大小  无论是文件，网页，话题  什么的
    private long readerTime;
    private UserFlowerData userFlowerData; //用户被打赏信息
    private long insertTime;
    private long attentionTime;//添加最近关注的时间
    private long lastReadTime;//上次阅读该好友的时间
    private int topsign;
    private String alias;//别名
    private int gid;
    private int eachother;
    private int memberType;
    private int mute;
    private int manager;
    private String showDesc;//个人的 签名
    private String classId;//班级中的才用，记录班级id;
    private String ppath;//记录部门的长id
    private String unitFid;
    private int opt;//免骚扰 0 打开 1 不进行骚扰
    private String description;
    private String role;//经纪人字段

    /**
     * Lazily derived by getPic120 from pic and cleared by setPic; it is also written to and read
     * from the parcel, so a computed value survives the trip.
     */
    private String pic120; //后台没返回时，本地计算存储
    /**
     * -1 means not parsed yet, 0 means puid was empty or not a number. Being transient, neither
     * cache is parcelled, so an unparcelled object starts at -1 and parses again.
     */
    private transient long lPuid = -1;
    private transient long lUid = -1;

    /**
     * Department id-to-name style hierarchy; may become null through setDeptMap or an unparcelled
     * null map, which getDeptMap repairs.
     */
    private Map<String, String> deptMap = new HashMap<>();//部门层次结构
    private AccountInfo accountInfo;
    private String deptDesc;

    public ContactPersonInfo() {
        super();
    }

    /**
     * Only the field has its spaces removed, never the key, and the match is case-sensitive. For
     * example the field "Zhang San" becomes "ZhangSan", so the key "gS" matches but "g S" does
     * not. A null or empty field never matches.
     */
    private boolean containKey(String field, String key) {
        if (TextUtils.isEmpty(field)) {
            return false;
        }
        String stripped = field.replaceAll(" ", "");
        if (stripped.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Tries name, full pinyin, short pinyin, then phone and email, then alias, returning true on
     * the first substring hit. A null or empty key matches nothing.
     */
    public boolean isSearchResult(String tKey) {
        if (TextUtils.isEmpty(tKey)) {
            return false;
        }
        String key = tKey;
        if ((containKey(getName(), key)) == true) {
            return true;
        }
        if ((containKey(getFullpinyin(), key)) == true) {
            return true;
        }
        if ((containKey(getSimplepinyin(), key)) == true) {
            return true;
        }

        // Phone and email are searched only for keys longer than three characters, so "138" skips
        // them while "1380" checks them; short digit keys would otherwise match too many numbers.
        if (key.length() > 3) {
            if ((containKey(getPhone(), key)) == true) {
                return true;
            }
            if ((containKey(getEmail(), key)) == true) {
                return true;
            }
        }

        if ((containKey(getAlias(), key)) == true) {
            return true;
        }
        return false;
    }

    private boolean equalsString(String src, String tar) {

        if (src == tar) {
            return true;
        }
        if (src == null || tar == null) {
            return false;
        }

        int size = src.length();
        if (tar.length() == size) {
            for (int i = 0; i < size; i++) {
                if (src.charAt(i) != tar.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Copies only name, uid, picture, fid and insert time; every other field keeps its default.
     * Returns null for a null input.
     */
    public static ContactPersonInfo fromPraiseUser(PraiseUser praiseUser) {

        if (praiseUser == null) {
            return null;
        }

        ContactPersonInfo contactPeople = new ContactPersonInfo();
        contactPeople.setName(praiseUser.getUname());
        // Appending "" turns the numeric ids from the source into strings; setUid also clears the
        // cached lUid.
        contactPeople.setUid(praiseUser.getUid() + "");
        contactPeople.setPic(praiseUser.getUphoto());
        contactPeople.setFid(praiseUser.getFid() + "");
        contactPeople.setInsertTime(praiseUser.getInsertTime());

        return contactPeople;

    }

    // 拼音各段与姓名逐字交替拼接，用于排序
    private String getCompareString() {
        // Example: fullpinyin "Li Lei" and name "AB" give "liAleiB". Empty pinyin yields "" so
        // such contacts sort before all others. nick stands in for an empty name, and with neither
        // present the raw, not lowercased, pinyin is returned. Empty segments from double spaces
        // are skipped, and leftover name characters beyond the syllable count are dropped.
        if (TextUtils.isEmpty(fullpinyin)) {
            return "";
        }

        String name = this.name;
        if (TextUtils.isEmpty(name)) {
            name = nick;
        }

        if (TextUtils.isEmpty(name)) {
            return fullpinyin;
        }

        StringBuilder compare = new StringBuilder();
        String[] pinyin_s = fullpinyin.toLowerCase().split(" ");
        if (pinyin_s == null || pinyin_s.length == 0) {
            return fullpinyin;
        }
        int nameIndex = 0;
        for (String pinyin : pinyin_s) {
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }

            compare.append(pinyin);

            if (nameIndex < name.length()) {
                compare.append(name.charAt(nameIndex));
                nameIndex++;
            }
        }

        return compare.toString();

    }

    /**
     * Plain String ordering of getCompareString on both sides; the argument is cast, so anything
     * other than a ContactPersonInfo throws ClassCastException.
     */
    @Override
    public int compareTo(Object args0) {
        ContactPersonInfo searchRecord = (ContactPersonInfo) args0;
        return getCompareString().compareTo(searchRecord.getCompareString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * When both parsed puids are nonzero, identity is decided by puid alone. Otherwise the parsed
     * uids decide, and a zero uid on this object falls back to reference identity through
     * Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ContactPersonInfo userInfo = (ContactPersonInfo) o;

        if (getlPuid() != 0 && userInfo.getlPuid() != 0) {
            return !(getlPuid() != userInfo.getlPuid());
        }
        if (getlUid() == 0 || getlUid() == 0) {
            return super.equals(o);
        } else if (getlUid() != userInfo.getlUid()) {
            return false;
        }
        return true;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public String getAlias() {
        return alias;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public int getCata() {
        return cata;
    }

    public String getClassId() {
        return classId;
    }

    public String getDept() {
        return dept;
    }

    public String getDeptDesc() {
        return deptDesc;
    }

    public String getDeptID() {
        return deptID;
    }

    /**
     * Never returns null: a missing map is replaced by an empty one that is kept, so callers can
     * add entries to the returned map.
     */
    public Map<String, String> getDeptMap() {
        if (deptMap == null) {
            deptMap = new HashMap<>();
        }
        return deptMap;
    }

    public String getDescription() {
        return description;
    }

    public String getDxfid() {
        return dxfid;
    }

    public int getEachother() {
        return eachother;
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

    public int getGid() {
        return gid;
    }

    /**
     * Returns the upper-cased first letter of the trimmed full pinyin when it is A to Z, else "#".
     * For example " wang" gives "W" and "3d" gives "#". An empty name gives "#" even when pinyin
     * exists.
     */
    public String getHeadPinyin() {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        if (TextUtils.isEmpty(fullpinyin)) {
            return "#";
        }
        String tar = fullpinyin.trim();
        if (!TextUtils.isEmpty(tar)) {
            String czz = tar.substring(0, 1).toUpperCase();
            if (czz.charAt(0) >= 'A' && czz.charAt(0) <= 'Z') {
                return czz;
            }
        }
        return "#";
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getManager() {
        return manager;
    }

    public int getMemberType() {
        return memberType;
    }

    public int getMute() {
        return mute;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getOpt() {
        return opt;
    }

    public String getPhone() {
        return phone;
    }


    /**
     * Returns the derived 120 form, not the stored pic; use getPicRaw for the value that was set.
     */
    public String getPic() {
        return getPic120();
    }

    /**
     * The result is cached in pic120 until setPic clears it. An empty result is not treated as
     * cached, so the conversion runs again on the next call.
     */
    public String getPic120() {
        if (TextUtils.isEmpty(pic120)) {
            pic120 = ImageLoader2.toPic120Url(this.pic);
        }
        return pic120;
    }

    public String getPicRaw() {
        return pic;
    }

    public String getPpath() {
        return ppath;
    }

    public String getPpfid() {
        return ppfid;
    }

    public String getPuid() {
        return puid;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public int getResCount() {

        return resCount;
    }

    public String getRights() {
        return rights;
    }

    /**
     * 联系人角色
     */
    public String getRole() {
        return role;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {

        return sex;
    }

    public String getShowDesc() {
        return showDesc;
    }

    /**
     * Falls through name, nick, phone, email and uid, returning the first non-empty one, or ""
     * when all are empty.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // nick is skipped when status is 2. For example, with an empty name, nick "Tom", status 2
        // and phone "123", the result is "123".
        if (status != 2 && !TextUtils.isEmpty(nick)) {
            return nick;
        }
        if (!TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return "";
    }

    /**
     * The context is not used; the result is the same as getShowName().
     */
    public String getShowName(Context context) {
        return this.getShowName();
    }

    public int getShowType() {
        return showType;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }


    public int getStatus() {
        return status;
    }

    public int getTopsign() {
        return topsign;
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

    public String getUnitFid() {
        return unitFid;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    /**
     * Parses puid once and caches it. An empty or null puid still reaches parseLong, whose
     * NumberFormatException sets the cache to 0, as does any non-numeric text.
     */
    public long getlPuid() {
        if (lPuid == -1) {
            if (TextUtils.isEmpty(puid)) {
                lPuid = 0;
            }
            try {
                // setPuid resets the cache, so the value is parsed again after the puid changes.
                lPuid = Long.parseLong(puid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                lPuid = 0;
            }
        }
        return lPuid;
    }

    /**
     * Same caching scheme as getlPuid, applied to uid and reset by setUid.
     */
    public long getlUid() {
        if (lUid == -1) {
            if (TextUtils.isEmpty(uid)) {
                lUid = 0;
            }
            try {
                lUid = Long.parseLong(uid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                lUid = 0;
            }
        }
        return lUid;
    }


    @Override
    public int hashCode() {
        // Built from the parsed puid, or the parsed uid when puid is 0, as equals compares them.
        long key = getlPuid() != 0 ? getlPuid() : getlUid();
        // A key of 0 means neither id parsed, so the identity hash is used instead.
        if (key == 0) {
            return super.hashCode();
        }
        // Folds the 64-bit key into an int the same way Long.hashCode does; for a key of 5 the
        // result is 5.
        return (int) (key ^ (key >>> 32));
    }

    public boolean isCanDel() {
        return canDel;
    }

    /**
     * 是否经纪人帐号
     */
    public boolean isSmartService() {
        // TextUtils.equals accepts nulls, so a null role simply yields false.
        return TextUtils.equals(role, ROLE_TYPE_SMART_SERVICE);
    }

    /**
     * Refills an existing object in the same order as writeToParcel; any change to the parcel
     * layout must be made here, in writeToParcel and in the parcel constructor together.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.uid = source.readString();
        this.puid = source.readString();
        this.fid = source.readString();
        this.dxfid = source.readString();
        this.ppfid = source.readString();
        this.name = source.readString();
        this.uname = source.readString();
        this.nick = source.readString();
        this.phone = source.readString();
        this.email = source.readString();
        this.fullpinyin = source.readString();
        this.simplepinyin = source.readString();
        this.dept = source.readString();
        this.deptID = source.readString();
        this.rights = source.readString();
        this.pic = source.readString();
        this.pic120 = source.readString();
        this.sex = source.readInt();
        this.schoolname = source.readString();
        this.status = source.readInt();
        this.cata = source.readInt();
        this.type = source.readInt();
        this.showType = source.readInt();
        this.canDel = source.readByte() != 0;  //myBoolean == true if byte != 0
        this.resCount = source.readInt();
        this.readerTime = source.readLong();
        this.userFlowerData = source.readParcelable(UserFlowerData.class.getClassLoader());
        this.insertTime = source.readLong();
        this.attentionTime = source.readLong();
        this.lastReadTime = source.readLong();
        this.topsign = source.readInt();
        this.alias = source.readString();
        this.gid = source.readInt();
        this.eachother = source.readInt();
        this.memberType = source.readInt();
        this.mute = source.readInt();
        this.manager = source.readInt();
        this.showDesc = source.readString();
        this.classId = source.readString();
        this.ppath = source.readString();
        this.unitFid = source.readString();
        this.opt = source.readInt();
        this.description = source.readString();
        this.role = source.readString();
        this.deptMap = source.readHashMap(HashMap.class.getClassLoader());
        this.accountInfo = source.readParcelable(AccountInfo.class.getClassLoader());
        this.deptDesc = source.readString();
    }

    public void setAccountInfo(AccountInfo pAccountInfo) {
        accountInfo = pAccountInfo;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
    }

    public void setDeptID(String pDeptID) {
        this.deptID = pDeptID;
    }

    public void setDeptMap(Map<String, String> deptMap) {
        this.deptMap = deptMap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setEachother(int eachother) {
        this.eachother = eachother;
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

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpt(int pOpt) {
        opt = pOpt;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
        // Dropping the cached 120 form makes getPic120 derive it again from the new picture.
        this.pic120 = null;
    }

    public void setPpath(String pPpath) {
        ppath = pPpath;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
        // Resetting to -1 forces getlPuid to parse the new string, so equals and hashCode follow
        // the new puid.
        this.lPuid = -1;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
        // Resetting to -1 forces getlUid to parse the new string on next use.
        this.lUid = -1;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitFid(String pUnitFid) {
        unitFid = pUnitFid;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    /**
     * Builds an Account from the identity, name, contact and department fields. The picture passed
     * on is the 120 form from getPic, not the raw pic.
     */
    public Account toUserInfo() {
        Account userInfo = new Account();
        userInfo.setUid(getUid());
        userInfo.setPuid(getPuid());
        userInfo.setName(getName());
        userInfo.setNick(getNick());
        userInfo.setSex(getSex());
        userInfo.setPhone(getPhone());
        userInfo.setEmail(getEmail());
        userInfo.setDept(getDept());
        userInfo.setPic(getPic());
        if (!TextUtils.isEmpty(getRights())) {

            // rights must hold an integer string here; any other non-empty text makes parseInt
            // throw NumberFormatException out of this method.
            userInfo.setRights(Integer.parseInt(getRights()));
        }
        return userInfo;
    }

    /**
     * Field order defines the parcel layout that both readers depend on. Reading back out of order
     * shifts every later value onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.dxfid);
        dest.writeString(this.ppfid);
        dest.writeString(this.name);
        dest.writeString(this.uname);
        dest.writeString(this.nick);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.fullpinyin);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.dept);
        dest.writeString(this.deptID);
        dest.writeString(this.rights);
        dest.writeString(this.pic);
        dest.writeString(this.pic120);
        dest.writeInt(this.sex);
        dest.writeString(this.schoolname);
        dest.writeInt(this.status);
        dest.writeInt(this.cata);
        dest.writeInt(this.type);
        dest.writeInt(this.showType);
        // The boolean travels as one byte, 1 for true and 0 for false; the readers treat any
        // nonzero byte as true.
        dest.writeByte(canDel ? (byte) 1 : (byte) 0); //myBoolean == true if byte == 1
        dest.writeInt(this.resCount);
        dest.writeLong(this.readerTime);
        // Nested parcelables may be null; writeParcelable records the null and readParcelable
        // returns null for it.
        dest.writeParcelable(this.userFlowerData, flags);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.attentionTime);
        dest.writeLong(this.lastReadTime);
        dest.writeInt(this.topsign);
        dest.writeString(this.alias);
        dest.writeInt(this.gid);
        dest.writeInt(this.eachother);
        dest.writeInt(this.memberType);
        dest.writeInt(this.mute);
        dest.writeInt(this.manager);
        dest.writeString(this.showDesc);
        dest.writeString(this.classId);
        dest.writeString(this.ppath);
        dest.writeString(this.unitFid);
        dest.writeInt(this.opt);
        dest.writeString(this.description);
        dest.writeString(this.role);
        // writeMap pairs with readHashMap on the read side, which rebuilds the map as a HashMap.
        dest.writeMap(this.deptMap);
        dest.writeParcelable(this.accountInfo, flags);
        dest.writeString(this.deptDesc);
    }

    /**
     * Used by CREATOR. It mirrors readFromParcel on a fresh object, so lPuid and lUid keep their
     * -1 initializers and parse again on first use.
     */
    public ContactPersonInfo(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.puid = in.readString();
        this.fid = in.readString();
        this.dxfid = in.readString();
        this.ppfid = in.readString();
        this.name = in.readString();
        this.uname = in.readString();
        this.nick = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.fullpinyin = in.readString();
        this.simplepinyin = in.readString();
        this.dept = in.readString();
        this.deptID = in.readString();
        this.rights = in.readString();
        this.pic = in.readString();
        this.pic120 = in.readString();
        this.sex = in.readInt();
        this.schoolname = in.readString();
        this.status = in.readInt();
        this.cata = in.readInt();
        this.type = in.readInt();
        this.showType = in.readInt();
        this.canDel = in.readByte() != 0; //myBoolean == true if byte != 0
        this.resCount = in.readInt();
        this.readerTime = in.readLong();
        this.userFlowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.insertTime = in.readLong();
        this.attentionTime = in.readLong();
        this.lastReadTime = in.readLong();
        this.topsign = in.readInt();
        this.alias = in.readString();
        this.gid = in.readInt();
        this.eachother = in.readInt();
        this.memberType = in.readInt();
        this.mute = in.readInt();
        this.manager = in.readInt();
        this.showDesc = in.readString();
        this.classId = in.readString();
        this.ppath = in.readString();
        this.unitFid = in.readString();
        this.opt = in.readInt();
        this.description = in.readString();
        this.role = in.readString();
        this.deptMap = in.readHashMap(HashMap.class.getClassLoader());
        this.accountInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        this.deptDesc = in.readString();
    }

    /**
     * Parcelable creator required by Android to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel source) {
            return new ContactPersonInfo(source);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
