/*
 * Holds a flat set of int switches that hide or disable app features, plus a user type and a
 * nested MainPageConfig, and moves them through Android Parcels. A process-wide current instance
 * lives in a static field: getCurConfig creates a default one on first use, and setCurConfig
 * replaces it. The Parcel constructor and writeToParcel walk the same 30 ints and then the nested
 * parcelable in one fixed order. That order differs from the field declaration order, so a new
 * field must be added at the same position in both methods.
 */
package com.elnoren.mobile.study.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;

public class ServiceAppConfig implements Parcelable {
    /**
     * Every switch below starts at 0 except userType and forbidContactOthers, which start at 1;
     * these defaults are what getCurConfig hands out before any other config is set.
     */
    private int noNewChatGroup = 0; // 阅读空间
    private int noNewTeam = 0; // 发起讨论
    private int noNewCircle = 0; // 发起互动
    private int noCircle = 0; // 互动
    private int noNotes = 0; // 笔记
    private int noNoteRecommend = 0; // 笔记内容推荐
    private int noNotice = 0; // 通知
    private int noSubs = 0; // 订阅
    private int noMoney = 0; // 用户等级
    private int noPhone = 0; // 号码百事通
    private int noHouse = 0; // 宿舍系统
    private int noNoteAttention = 0; // 推荐笔记、机构等关注功能
    private int noNoteUnit = 0; // 任务派发
    private int noPersonalInviteCode = 0; // 我的邀请码
    private int notefolderIsPrivate = 0; // 笔记文件夹是否私有，0不是，1是
    private int noNoteOptions = 0; // 笔记编辑、投稿入口
    private int noGroupRecommendList = 0; // 入群时推荐群
    private int noCircleOptions = 0; // 互动编辑按钮
    private int noMessageOptions = 0; // 消息编辑按钮
    private int noSpecialMarket = 0; // 学习专区
    private int noStudyArchives = 0; // 云盘个人学习档案
    private int hiddenNote = 0; // 隐藏应用底部笔记tab
    private int hiddenYunpan = 0; // 应用底部隐藏云盘tab
    private int forbidOpenThirdUrl = 0; // 禁止打开第三方外部网址,值为1为强制禁用，值为0可打开
    private int noAboutOthers = 0; // 关于-配置开发者
    private int noNoteComment = 0; // 禁用笔记评论，值为1则可禁用，值为0为不禁用
    private int userType = 1; // 用户类型 1 普通用户 2未认证教师用户 3已认证教师用户
    private int forbidContactOthers = 1; //列表多选联系人
    private int noCommonHomePage = 0;//遍历所有应用查找 值为1代表存在
    private int noSendXxtMail = 0;//发站内信;


    /**
     * Stays null on a new instance until setHpConfig is called, and a null value comes back as
     * null after a Parcel round trip.
     */
    private MainPageConfig hpConfig;

    /**
     * Reads in the exact order writeToParcel writes. userType is read before noNoteComment even
     * though it is declared after it. Swapping those two reads here alone would put a user type of
     * 3 into noNoteComment and the comment flag into userType.
     */
    public ServiceAppConfig(Parcel in) {
        noNewChatGroup = in.readInt();
        noNewTeam = in.readInt();
        noNewCircle = in.readInt();
        noCircle = in.readInt();
        noNotes = in.readInt();
        noNoteRecommend = in.readInt();
        noNotice = in.readInt();
        noSubs = in.readInt();
        noMoney = in.readInt();
        noPhone = in.readInt();
        noHouse = in.readInt();
        noNoteAttention = in.readInt();
        noNoteUnit = in.readInt();
        noPersonalInviteCode = in.readInt();
        notefolderIsPrivate = in.readInt();
        noNoteOptions = in.readInt();
        noGroupRecommendList = in.readInt();
        noCircleOptions = in.readInt();
        noMessageOptions = in.readInt();
        noSpecialMarket = in.readInt();
        noStudyArchives = in.readInt();
        hiddenNote = in.readInt();
        hiddenYunpan = in.readInt();
        forbidOpenThirdUrl = in.readInt();
        noAboutOthers = in.readInt();
        userType = in.readInt();
        noNoteComment = in.readInt();
        forbidContactOthers = in.readInt();
        noCommonHomePage = in.readInt();
        noSendXxtMail = in.readInt();
        // The MainPageConfig class loader is passed so the platform can find that type's CREATOR
        // while unparcelling. It is read last because writeToParcel writes it last.
        hpConfig = in.readParcelable(MainPageConfig.class.getClassLoader());
    }

    /**
     * The platform calls this to rebuild instances through the Parcel constructor; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<ServiceAppConfig> CREATOR = new Creator<ServiceAppConfig>() {
        @Override
        public ServiceAppConfig createFromParcel(Parcel in) {
            return new ServiceAppConfig(in);
        }

        @Override
        public ServiceAppConfig[] newArray(int size) {
            return new ServiceAppConfig[size];
        }
    };

    /**
     * Shared by every caller in the process. It is a static field, so writeToParcel never writes
     * it and no Parcel restores it.
     */
    private static ServiceAppConfig curConfig;

    /**
     * Creates a default instance lazily on the first call and then returns that same object each
     * time, so callers never get null. Changes made through its setters are seen by every later
     * caller until setCurConfig swaps in another object.
     */
    public static ServiceAppConfig getCurConfig() {
        if(curConfig == null) {
            curConfig = new ServiceAppConfig();
        }
        return curConfig;
    }

    /**
     * Replaces the shared instance by reference; passing null makes the next getCurConfig build a
     * fresh object with all defaults.
     */
    public static void setCurConfig(ServiceAppConfig curConfig) {
        ServiceAppConfig.curConfig = curConfig;
    }

    /**
     * Returns 0 because the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns 1 on a default instance, unlike most switches here, which start at 0.
     */
    public int getForbidContactOthers() {
        return forbidContactOthers;
    }

    public int getForbidOpenThirdUrl() {
        return forbidOpenThirdUrl;
    }

    public int getHiddenNote() {
        return hiddenNote;
    }

    public int getHiddenYunpan() {
        return hiddenYunpan;
    }

    /**
     * May be null when no MainPageConfig was set or none was parceled.
     */
    public MainPageConfig getHpConfig() {
        return hpConfig;
    }

    public int getNoAboutOthers() {
        return noAboutOthers;
    }

    public int getNoCircle() {
        return noCircle;
    }

    public int getNoCircleOptions() {
        return noCircleOptions;
    }

    public int getNoCommonHomePage() {
        return noCommonHomePage;
    }

    public int getNoGroupRecommendList() {
        return noGroupRecommendList;
    }

    public int getNoHouse() {
        return noHouse;
    }

    public int getNoMessageOptions() {
        return noMessageOptions;
    }

    public int getNoMoney() {
        return noMoney;
    }

    public int getNoNewChatGroup() {
        return noNewChatGroup;
    }

    public int getNoNewCircle() {
        return noNewCircle;
    }

    public int getNoNewTeam() {
        return noNewTeam;
    }

    public int getNoNoteAttention() {
        return noNoteAttention;
    }

    public int getNoNoteComment() {
        return noNoteComment;
    }

    public int getNoNoteOptions() {
        return noNoteOptions;
    }

    public int getNoNoteRecommend() {
        return noNoteRecommend;
    }

    public int getNoNoteUnit() {
        return noNoteUnit;
    }

    public int getNoNotes() {
        return noNotes;
    }

    public int getNoNotice() {
        return noNotice;
    }

    public int getNoPersonalInviteCode() {
        return noPersonalInviteCode;
    }

    public int getNoPhone() {
        return noPhone;
    }

    public int getNoSendXxtMail() {
        return noSendXxtMail;
    }

    public int getNoSpecialMarket() {
        return noSpecialMarket;
    }

    public int getNoStudyArchives() {
        return noStudyArchives;
    }

    public int getNoSubs() {
        return noSubs;
    }

    public int getNotefolderIsPrivate() {
        return notefolderIsPrivate;
    }

    /**
     * Returns 1 unless a config that sets another value has been applied.
     */
    public int getUserType() {
        return userType;
    }

    public void setForbidContactOthers(int forbidContactOthers) {
        this.forbidContactOthers = forbidContactOthers;
    }

    public void setForbidOpenThirdUrl(int forbidOpenThirdUrl) {
        this.forbidOpenThirdUrl = forbidOpenThirdUrl;
    }

    public void setHiddenNote(int hiddenNote) {
        this.hiddenNote = hiddenNote;
    }

    public void setHiddenYunpan(int hiddenYunpan) {
        this.hiddenYunpan = hiddenYunpan;
    }

    /**
     * Stores the object by reference, so later changes to that MainPageConfig show through this
     * config.
     */
    public void setHpConfig(MainPageConfig hpConfig) {
        this.hpConfig = hpConfig;
    }

    public void setNoAboutOthers(int noAboutOthers) {
        this.noAboutOthers = noAboutOthers;
    }

    public void setNoCircle(int noCircle) {
        this.noCircle = noCircle;
    }

    public void setNoCircleOptions(int noCircleOptions) {
        this.noCircleOptions = noCircleOptions;
    }

    public void setNoCommonHomePage(int noCommonHomePage) {
        this.noCommonHomePage = noCommonHomePage;
    }

    public void setNoGroupRecommendList(int noGroupRecommendList) {
        this.noGroupRecommendList = noGroupRecommendList;
    }

    public void setNoHouse(int noHouse) {
        this.noHouse = noHouse;
    }

    public void setNoMessageOptions(int noMessageOptions) {
        this.noMessageOptions = noMessageOptions;
    }

    public void setNoMoney(int noMoney) {
        this.noMoney = noMoney;
    }

    public void setNoNewChatGroup(int noNewChatGroup) {
        this.noNewChatGroup = noNewChatGroup;
    }

    public void setNoNewCircle(int noNewCircle) {
        this.noNewCircle = noNewCircle;
    }

    public void setNoNewTeam(int noNewTeam) {
        this.noNewTeam = noNewTeam;
    }

    public void setNoNoteAttention(int noNoteAttention) {
        this.noNoteAttention = noNoteAttention;
    }

    public void setNoNoteComment(int noNoteComment) {
        this.noNoteComment = noNoteComment;
    }

    public void setNoNoteOptions(int noNoteOptions) {
        this.noNoteOptions = noNoteOptions;
    }

    public void setNoNoteRecommend(int noNoteRecommend) {
        this.noNoteRecommend = noNoteRecommend;
    }

    public void setNoNoteUnit(int noNoteUnit) {
        this.noNoteUnit = noNoteUnit;
    }

    public void setNoNotes(int noNotes) {
        this.noNotes = noNotes;
    }

    public void setNoNotice(int noNotice) {
        this.noNotice = noNotice;
    }

    public void setNoPersonalInviteCode(int noPersonalInviteCode) {
        this.noPersonalInviteCode = noPersonalInviteCode;
    }

    public void setNoPhone(int noPhone) {
        this.noPhone = noPhone;
    }

    public void setNoSendXxtMail(int noSendXxtMail) {
        this.noSendXxtMail = noSendXxtMail;
    }

    public void setNoSpecialMarket(int noSpecialMarket) {
        this.noSpecialMarket = noSpecialMarket;
    }

    public void setNoStudyArchives(int noStudyArchives) {
        this.noStudyArchives = noStudyArchives;
    }

    public void setNoSubs(int noSubs) {
        this.noSubs = noSubs;
    }

    public void setNotefolderIsPrivate(int notefolderIsPrivate) {
        this.notefolderIsPrivate = notefolderIsPrivate;
    }

    /**
     * There is no range check: any int is stored and parceled as given, even one outside the
     * values in the field's comment.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Keeps the declared field defaults; getCurConfig uses this constructor to build its fallback
     * instance.
     */
    public ServiceAppConfig() {
    }

    /**
     * Writes the 30 ints in the order the Parcel constructor reads them, then hpConfig. The flags
     * are passed on to the nested object's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noNewChatGroup);
        dest.writeInt(noNewTeam);
        dest.writeInt(noNewCircle);
        dest.writeInt(noCircle);
        dest.writeInt(noNotes);
        dest.writeInt(noNoteRecommend);
        dest.writeInt(noNotice);
        dest.writeInt(noSubs);
        dest.writeInt(noMoney);
        dest.writeInt(noPhone);
        dest.writeInt(noHouse);
        dest.writeInt(noNoteAttention);
        dest.writeInt(noNoteUnit);
        dest.writeInt(noPersonalInviteCode);
        dest.writeInt(notefolderIsPrivate);
        dest.writeInt(noNoteOptions);
        dest.writeInt(noGroupRecommendList);
        dest.writeInt(noCircleOptions);
        dest.writeInt(noMessageOptions);
        dest.writeInt(noSpecialMarket);
        dest.writeInt(noStudyArchives);
        dest.writeInt(hiddenNote);
        dest.writeInt(hiddenYunpan);
        dest.writeInt(forbidOpenThirdUrl);
        dest.writeInt(noAboutOthers);
        // userType is written before noNoteComment to match the reader, not the declaration order.
        dest.writeInt(userType);
        dest.writeInt(noNoteComment);
        dest.writeInt(forbidContactOthers);
        dest.writeInt(noCommonHomePage);
        dest.writeInt(noSendXxtMail);
        // A null hpConfig is written as a null marker, which readParcelable turns back into null
        // on the other side.
        dest.writeParcelable(hpConfig, flags);
    }
}
