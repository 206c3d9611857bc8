/*
 * Carries a group's permission and display settings as a flat set of int values and moves them
 * across Parcel boundaries. Every field is an int rather than a boolean, so the number the source
 * supplies is kept as is and no range is checked here. Three routines share one fixed order of
 * fields: writeToParcel writes it, and both the Parcel constructor and readFromParcel read it
 * back. A field added, removed or moved in one of them must change in all three. The getters and
 * setters only copy values.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorityKeyBean implements Parcelable {
    //是否显示二维码
    private int showBarcode;
    //是否显示锁定群聊
    private int showLockAddSet;
    //是否显示仅管理员可删除帖子
    private int showOnlyMgrDeleteTopicSet;
    //是否显示管理员可做所有评论操作
    private int showOnlyManagerReplySet;
    //仅管理员可评分
    private int onlyMgrScoreSet;
    //小组内是否显示群等级
    private int memberShowRankSet;
    //是否显示修改登入权限
    private int modifyExpose;
    //是否显示在发帖时审核
    private int showTopicNeedCheck;
    //是否显示评论内容需要审核
    private int showReplyNeedCheck;
    //是否显示删除理由必填
    private int showNeedDelReasonSet;
    //是否显示删除帖子理由
    private int showDelReason;
    //是否显示发言设置
    private int showSpeechSet;
    //是否显示群禁言
    private int showSignbanSet;
    //是否显示云盘按钮
    private int isShowCircleCloudButton;
    //是否显示群聊按钮
    private int isShowCircleChatButton;
    //是否显示小组广场设置
    private int showGroupSquareSet;
    //是否显示修改帖子图片权限
    private int modifyShowPic;
    //是否显示动态按钮
    private int isShowCompanyButton;
    //是否显示发帖是否审核
    private int topicNeedCheck;
    //是否禁言
    private int sign_ban;

    /**
     * Has no descriptive comment. It is a separate field from isShowCircleChatButton and takes the
     * second-to-last int slot in the Parcel order.
     */
    private int isShowCircleChat;
    /**
     * Takes the last int slot in the Parcel order, after isShowCircleChat.
     */
    private int showOnlyMgrShareTopicSet;



    /**
     * Returns 0 because the object writes only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Getters return the stored int unchanged. Callers decide what a value such as 0 or 1 means,
     * since no code here gives any value a meaning.
     */
    public int getIsShowCircleChat() {
        return isShowCircleChat;
    }

    public int getIsShowCircleChatButton() {
        return isShowCircleChatButton;
    }

    public int getIsShowCircleCloudButton() {
        return isShowCircleCloudButton;
    }

    public int getIsShowCompanyButton() {
        return isShowCompanyButton;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public int getShowDelReason() {
        return showDelReason;
    }

    public int getShowGroupSquareSet() {
        return showGroupSquareSet;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public int getShowNeedDelReasonSet() {
        return showNeedDelReasonSet;
    }

    public int getShowOnlyManagerReplySet() {
        return showOnlyManagerReplySet;
    }

    public int getShowOnlyMgrDeleteTopicSet() {
        return showOnlyMgrDeleteTopicSet;
    }

    public int getShowOnlyMgrShareTopicSet() {
        return showOnlyMgrShareTopicSet;
    }

    public int getShowReplyNeedCheck() {
        return showReplyNeedCheck;
    }

    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public int getShowSpeechSet() {
        return showSpeechSet;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    /**
     * Keeps the underscore name of its field. The field has its own setter, setSign_ban, and its
     * own Parcel slot after topicNeedCheck.
     */
    public int getSign_ban() {
        return sign_ban;
    }

    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    /**
     * Refills an existing instance from a Parcel instead of building a new one. It reads the same
     * 22 ints in the same order as the Parcel constructor. The Parcel must be positioned at the
     * start of data written by writeToParcel. Every value is a plain int, so starting at the wrong
     * position does not fail but puts values into the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.showBarcode = source.readInt();
        this.showLockAddSet = source.readInt();
        this.showOnlyMgrDeleteTopicSet = source.readInt();
        this.showOnlyManagerReplySet = source.readInt();
        this.onlyMgrScoreSet = source.readInt();
        this.memberShowRankSet = source.readInt();
        this.modifyExpose = source.readInt();
        this.showTopicNeedCheck = source.readInt();
        this.showReplyNeedCheck = source.readInt();
        this.showNeedDelReasonSet = source.readInt();
        this.showDelReason = source.readInt();
        this.showSpeechSet = source.readInt();
        this.showSignbanSet = source.readInt();
        this.isShowCircleCloudButton = source.readInt();
        this.isShowCircleChatButton = source.readInt();
        this.showGroupSquareSet = source.readInt();
        this.modifyShowPic = source.readInt();
        this.isShowCompanyButton = source.readInt();
        this.topicNeedCheck = source.readInt();
        this.sign_ban = source.readInt();
        // The two fields without descriptive comments come last, after sign_ban, here as in the
        // constructor and writeToParcel.
        this.isShowCircleChat = source.readInt();
        this.showOnlyMgrShareTopicSet = source.readInt();
    }

    /**
     * Setters store the given int without validation, and a later writeToParcel sends it exactly
     * as given.
     */
    public void setIsShowCircleChat(int isShowCircleChat) {
        this.isShowCircleChat = isShowCircleChat;
    }

    public void setIsShowCircleChatButton(int isShowCircleChatButton) {
        this.isShowCircleChatButton = isShowCircleChatButton;
    }

    public void setIsShowCircleCloudButton(int isShowCircleCloudButton) {
        this.isShowCircleCloudButton = isShowCircleCloudButton;
    }

    public void setIsShowCompanyButton(int isShowCompanyButton) {
        this.isShowCompanyButton = isShowCompanyButton;
    }

    public void setMemberShowRankSet(int memberShowRankSet) {
        this.memberShowRankSet = memberShowRankSet;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public void setOnlyMgrScoreSet(int onlyMgrScoreSet) {
        this.onlyMgrScoreSet = onlyMgrScoreSet;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public void setShowDelReason(int showDelReason) {
        this.showDelReason = showDelReason;
    }

    public void setShowGroupSquareSet(int showGroupSquareSet) {
        this.showGroupSquareSet = showGroupSquareSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public void setShowNeedDelReasonSet(int showNeedDelReasonSet) {
        this.showNeedDelReasonSet = showNeedDelReasonSet;
    }

    public void setShowOnlyManagerReplySet(int showOnlyManagerReplySet) {
        this.showOnlyManagerReplySet = showOnlyManagerReplySet;
    }

    public void setShowOnlyMgrDeleteTopicSet(int showOnlyMgrDeleteTopicSet) {
        this.showOnlyMgrDeleteTopicSet = showOnlyMgrDeleteTopicSet;
    }

    public void setShowOnlyMgrShareTopicSet(int showOnlyMgrShareTopicSet) {
        this.showOnlyMgrShareTopicSet = showOnlyMgrShareTopicSet;
    }

    public void setShowReplyNeedCheck(int showReplyNeedCheck) {
        this.showReplyNeedCheck = showReplyNeedCheck;
    }

    public void setShowSignbanSet(int showSignbanSet) {
        this.showSignbanSet = showSignbanSet;
    }

    public void setShowSpeechSet(int showSpeechSet) {
        this.showSpeechSet = showSpeechSet;
    }

    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public void setTopicNeedCheck(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }

    /**
     * Writes all 22 ints, 88 bytes of payload at 4 bytes per int, in the fixed order shared with
     * the Parcel constructor and readFromParcel. flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // showBarcode is written first, so it is also the first int that both readers take.
        dest.writeInt(this.showBarcode);
        dest.writeInt(this.showLockAddSet);
        dest.writeInt(this.showOnlyMgrDeleteTopicSet);
        dest.writeInt(this.showOnlyManagerReplySet);
        dest.writeInt(this.onlyMgrScoreSet);
        dest.writeInt(this.memberShowRankSet);
        dest.writeInt(this.modifyExpose);
        dest.writeInt(this.showTopicNeedCheck);
        dest.writeInt(this.showReplyNeedCheck);
        dest.writeInt(this.showNeedDelReasonSet);
        dest.writeInt(this.showDelReason);
        dest.writeInt(this.showSpeechSet);
        dest.writeInt(this.showSignbanSet);
        dest.writeInt(this.isShowCircleCloudButton);
        dest.writeInt(this.isShowCircleChatButton);
        dest.writeInt(this.showGroupSquareSet);
        dest.writeInt(this.modifyShowPic);
        dest.writeInt(this.isShowCompanyButton);
        dest.writeInt(this.topicNeedCheck);
        dest.writeInt(this.sign_ban);
        dest.writeInt(this.isShowCircleChat);
        dest.writeInt(this.showOnlyMgrShareTopicSet);
    }

    /**
     * Leaves every setting at 0 until the setters or readFromParcel fill it.
     */
    public AuthorityKeyBean() {
    }

    /**
     * Builds a new instance by reading the 22 ints in writeToParcel's order. Its body repeats
     * readFromParcel's, so the two must be edited together.
     */
    public AuthorityKeyBean(Parcel in) {
        this.showBarcode = in.readInt();
        this.showLockAddSet = in.readInt();
        this.showOnlyMgrDeleteTopicSet = in.readInt();
        this.showOnlyManagerReplySet = in.readInt();
        this.onlyMgrScoreSet = in.readInt();
        this.memberShowRankSet = in.readInt();
        this.modifyExpose = in.readInt();
        this.showTopicNeedCheck = in.readInt();
        this.showReplyNeedCheck = in.readInt();
        this.showNeedDelReasonSet = in.readInt();
        this.showDelReason = in.readInt();
        this.showSpeechSet = in.readInt();
        this.showSignbanSet = in.readInt();
        this.isShowCircleCloudButton = in.readInt();
        this.isShowCircleChatButton = in.readInt();
        this.showGroupSquareSet = in.readInt();
        this.modifyShowPic = in.readInt();
        this.isShowCompanyButton = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.sign_ban = in.readInt();
        this.isShowCircleChat = in.readInt();
        this.showOnlyMgrShareTopicSet = in.readInt();
    }

    /**
     * Lets Parcel code rebuild instances through the Parcel constructor. newArray only allocates
     * an array of nulls for the caller to fill.
     */
    public static final Parcelable.Creator<AuthorityKeyBean> CREATOR = new Parcelable.Creator<AuthorityKeyBean>() {
        @Override
        public AuthorityKeyBean createFromParcel(Parcel source) {
            return new AuthorityKeyBean(source);
        }

        @Override
        public AuthorityKeyBean[] newArray(int size) {
            return new AuthorityKeyBean[size];
        }
    };
}
