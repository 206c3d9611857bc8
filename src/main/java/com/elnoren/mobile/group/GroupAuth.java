/*
 * Carries 63 int fields and one String field, examEnc, as an Android Parcelable so one object can
 * be handed between components. Values enter through the setters or from a Parcel. writeToParcel
 * flattens every field in declaration order. The Parcel constructor, which CREATOR uses, and
 * readFromParcel read them back in that same order. A Parcel stores no field names, so the field
 * list, the writer and both readers form one contract: adding, removing or moving a field in one
 * place without the others shifts every later value onto its neighbour.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each int is stored and returned exactly as given, and nothing here limits it to 0 or 1, so the
 * code that reads an int decides what any other value means.
 */
public class GroupAuth implements Parcelable {

    /**
     * The fields from join through showAutoClearStatus are the first 37 values of the Parcel
     * layout, in this declaration order.
     */
    private int join;
    private int quit;
    private int addMem;
    private int delMem;
    private int modifyExpose;
    private int modifyName;
    private int showBarcode;
    private int dismiss;
    private int addManager;
    private int modifyVisibleState;
    private int groupChat;
    private int sendNotice;
    private int addTopicFolder;
    private int delTopicFolder;
    private int showActivitySet; // 显示活动设置
    private int modifyTopicFolder;
    private int showLockAddSet; // 显示加锁/解锁话题块
    private int showOnlyMgrDeleteTopicSet;// 显示只有管理员能删除话题 设置
    private int addDataFolder;
    private int delDataFolder;
    private int modifyDataFolder;
    private int addData;
    private int delData;
    private int showAnnouncement;
    private int showDataFolder;
    private int showCmem;
    private int showGroupChat;
    private int showNotice;
    private int showAttentionSet;
    private int showGroupChatSet;
    private int modifyShowPic;
    private int showActivityManage;
    private int showRank;
    private int showRank2;
    private int showForward;
    private int showChatRoomSet;
    private int showAutoClearStatus;
    /**
     * examEnc is the only non-int field and the 38th value in the Parcel layout. It is null on a
     * freshly constructed object, and because it travels through writeString and readString, a
     * null sent is a null received.
     */
    private String examEnc;
    /**
     * The Parcel layout continues here with these 14 ints, ending at anonymousAddReply.
     */
    private int showTopicNeedCheck;
    private int memberShowRankSet;
    private int memberShowRank;
    private int showTopicCheck;
    private int batchOperation;
    private int onlyMgrScoreSet;
    private int showSignbanSet;
    private int showRecycleBin;
    private int isShowCompanyButton;
    private int addLebel;
    private int isShowCircleCloudButton;
    private int isShowCircleChatButton;
    private int anonymousAddTopic;
    private int anonymousAddReply;

    /**
     * These five ints follow anonymousAddReply in the Parcel layout.
     */
    private int showReplyByClass;
    private int showDelReason;
    private int showManager;
    private int showManagerIdentitySet;
    private int showCircleSet;

    /**
     * These are the last seven ints of the layout, and showOnlyMgrShareTopicSet is the final value
     * written and read.
     */
    private int showOnlyManagerReplySet;
    private int showNeedDelReasonSet;
    private int showSpeechSet;
    private int showTransferSet;
    private int showGroupSquareSet;
    private int showReplyNeedCheck;
    private int showOnlyMgrShareTopicSet;

    /**
     * Every int stays 0 and examEnc stays null, so a writeToParcel straight after construction
     * sends 63 zeros and a null string.
     */
    public GroupAuth() {
    }

    /**
     * The result is 0 because no field holds a file descriptor, so the Parcel needs no
     * special-content marker for this object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters return the stored int unchanged. Since 0 is also the default, a 0 cannot
     * distinguish a value that was never set from one that was sent as 0.
     */
    public int getAddData() {
        return addData;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public int getAddLebel() {
        return addLebel;
    }

    public int getAddManager() {
        return addManager;
    }

    public int getAddMem() {
        return addMem;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public int getAnonymousAddReply() {
        return anonymousAddReply;
    }

    public int getAnonymousAddTopic() {
        return anonymousAddTopic;
    }

    public int getBatchOperation() {
        return batchOperation;
    }

    public int getDelData() {
        return delData;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public int getDelMem() {
        return delMem;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public int getDismiss() {
        return dismiss;
    }

    /**
     * The result can be null before any setter or Parcel read, or when a null was written.
     */
    public String getExamEnc() {
        return examEnc;
    }

    public int getGroupChat() {
        return groupChat;
    }

    /**
     * Because the field name already starts with is, the accessor pair becomes
     * getIsShow…/setIsShow…, and JavaBeans naming treats the property as isShowCircleChatButton.
     */
    public int getIsShowCircleChatButton() {
        return isShowCircleChatButton;
    }

    public int getIsShowCircleCloudButton() {
        return isShowCircleCloudButton;
    }

    public int getIsShowCompanyButton() {
        return isShowCompanyButton;
    }

    public int getJoin() {
        return join;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public int getQuit() {
        return quit;
    }

    public int getSendNotice() {
        return sendNotice;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public int getShowAnnouncement() {
        return showAnnouncement;
    }

    public int getShowAttentionSet() {
        return showAttentionSet;
    }

    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public int getShowCircleSet() {
        return showCircleSet;
    }

    public int getShowCmem() {
        return showCmem;
    }

    public int getShowDataFolder() {
        return showDataFolder;
    }

    public int getShowDelReason() {
        return showDelReason;
    }

    public int getShowForward() {
        return showForward;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public int getShowGroupChatSet() {
        return showGroupChatSet;
    }

    public int getShowGroupSquareSet() {
        return showGroupSquareSet;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public int getShowManager() {
        return showManager;
    }

    public int getShowManagerIdentitySet() {
        return showManagerIdentitySet;
    }

    public int getShowNeedDelReasonSet() {
        return showNeedDelReasonSet;
    }

    public int getShowNotice() {
        return showNotice;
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

    /**
     * showRank and showRank2 are independent values, and in the Parcel layout showRank comes
     * immediately before showRank2.
     */
    public int getShowRank() {
        return showRank;
    }

    public int getShowRank2() {
        return showRank2;
    }

    public int getShowRecycleBin() {
        return showRecycleBin;
    }

    public int getShowReplyByClass() {
        return showReplyByClass;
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

    public int getShowTopicCheck() {
        return showTopicCheck;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    public int getShowTransferSet() {
        return showTransferSet;
    }

    /**
     * This method overwrites every field of an existing object, in the same sequence that
     * writeToParcel writes and the Parcel constructor repeats. It is not a Parcelable method and
     * nothing in this class calls it, so the caller must pass a Parcel whose read position is at
     * the start of a GroupAuth's data. A field added to writeToParcel must be read here at the
     * matching position.
     */
    public void readFromParcel(Parcel source) {
        join = source.readInt();
        quit = source.readInt();
        addMem = source.readInt();
        delMem = source.readInt();
        modifyExpose = source.readInt();
        modifyName = source.readInt();
        showBarcode = source.readInt();
        dismiss = source.readInt();
        addManager = source.readInt();
        modifyVisibleState = source.readInt();
        groupChat = source.readInt();
        sendNotice = source.readInt();
        addTopicFolder = source.readInt();
        delTopicFolder = source.readInt();
        showActivitySet = source.readInt();
        modifyTopicFolder = source.readInt();
        showLockAddSet = source.readInt();
        showOnlyMgrDeleteTopicSet = source.readInt();
        addDataFolder = source.readInt();
        delDataFolder = source.readInt();
        modifyDataFolder = source.readInt();
        addData = source.readInt();
        delData = source.readInt();
        showAnnouncement = source.readInt();
        showDataFolder = source.readInt();
        showCmem = source.readInt();
        showGroupChat = source.readInt();
        showNotice = source.readInt();
        showAttentionSet = source.readInt();
        showGroupChatSet = source.readInt();
        modifyShowPic = source.readInt();
        showActivityManage = source.readInt();
        showRank = source.readInt();
        showRank2 = source.readInt();
        showForward = source.readInt();
        showChatRoomSet = source.readInt();
        showAutoClearStatus = source.readInt();

        // The string is read between showAutoClearStatus and showTopicNeedCheck because that is
        // where writeToParcel puts it. Moving it up or down past an int read would make readString
        // consume int data and misalign everything after it.
        examEnc = source.readString();

        // Worked example of the order rule: if this read and the next were swapped, a sender's
        // showTopicNeedCheck of 1 and memberShowRankSet of 0 would arrive as showTopicNeedCheck 0
        // and memberShowRankSet 1.
        showTopicNeedCheck = source.readInt();
        memberShowRankSet = source.readInt();
        memberShowRank = source.readInt();
        showTopicCheck = source.readInt();
        batchOperation = source.readInt();
        onlyMgrScoreSet = source.readInt();
        showSignbanSet = source.readInt();
        showRecycleBin = source.readInt();
        isShowCompanyButton = source.readInt();
        addLebel = source.readInt();
        isShowCircleCloudButton = source.readInt();
        isShowCircleChatButton = source.readInt();
        anonymousAddTopic = source.readInt();
        anonymousAddReply = source.readInt();

        showReplyByClass = source.readInt();
        showDelReason = source.readInt();
        showManager = source.readInt();
        showManagerIdentitySet = source.readInt();
        showCircleSet = source.readInt();

        showOnlyManagerReplySet = source.readInt();
        showNeedDelReasonSet = source.readInt();
        showSpeechSet = source.readInt();
        showTransferSet = source.readInt();
        showGroupSquareSet = source.readInt();
        showReplyNeedCheck = source.readInt();
        // This is the final read, and it pairs with the last writeInt in writeToParcel.
        showOnlyMgrShareTopicSet = source.readInt();
    }

    /**
     * The setters keep any int, including negatives, with no range check, and writeToParcel later
     * sends that value as it is.
     */
    public void setAddData(int addData) {
        this.addData = addData;
    }

    public void setAddDataFolder(int addDataFolder) {
        this.addDataFolder = addDataFolder;
    }

    public void setAddLebel(int pAddLebel) {
        this.addLebel = pAddLebel;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }

    public void setAddMem(int addMem) {
        this.addMem = addMem;
    }

    public void setAddTopicFolder(int addTopicFolder) {
        this.addTopicFolder = addTopicFolder;
    }

    public void setAnonymousAddReply(int anonymousAddReply) {
        this.anonymousAddReply = anonymousAddReply;
    }

    public void setAnonymousAddTopic(int anonymousAddTopic) {
        this.anonymousAddTopic = anonymousAddTopic;
    }

    public void setBatchOperation(int batchOperation) {
        this.batchOperation = batchOperation;
    }

    public void setDelData(int delData) {
        this.delData = delData;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public void setDelTopicFolder(int delTopicFolder) {
        this.delTopicFolder = delTopicFolder;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }

    /**
     * Null is accepted here, and writeToParcel passes it through writeString.
     */
    public void setExamEnc(String examEnc) {
        this.examEnc = examEnc;
    }

    public void setGroupChat(int groupChat) {
        this.groupChat = groupChat;
    }

    public void setIsShowCircleChatButton(int isShowCircleChatButton) {
        this.isShowCircleChatButton = isShowCircleChatButton;
    }

    public void setIsShowCircleCloudButton(int isShowCircleCloudButton) {
        this.isShowCircleCloudButton = isShowCircleCloudButton;
    }

    public void setIsShowCompanyButton(int pIsShowCompanyButton) {
        this.isShowCompanyButton = pIsShowCompanyButton;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public void setMemberShowRank(int pMemberShowRank) {
        this.memberShowRank = pMemberShowRank;
    }

    public void setMemberShowRankSet(int pMemberShowRankSet) {
        this.memberShowRankSet = pMemberShowRankSet;
    }

    public void setModifyDataFolder(int modifyDataFolder) {
        this.modifyDataFolder = modifyDataFolder;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public void setModifyName(int modifyName) {
        this.modifyName = modifyName;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public void setModifyVisibleState(int modifyVisibleState) {
        this.modifyVisibleState = modifyVisibleState;
    }

    public void setOnlyMgrScoreSet(int pOnlyMgrScoreSet) {
        this.onlyMgrScoreSet = pOnlyMgrScoreSet;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }

    public void setSendNotice(int sendNotice) {
        this.sendNotice = sendNotice;
    }

    public void setShowActivityManage(int showActivityManage) {
        this.showActivityManage = showActivityManage;
    }

    public void setShowActivitySet(int showActivitySet) {
        this.showActivitySet = showActivitySet;
    }

    public void setShowAnnouncement(int showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public void setShowAttentionSet(int showAttentionSet) {
        this.showAttentionSet = showAttentionSet;
    }

    public void setShowAutoClearStatus(int showAutoClearStatus) {
        this.showAutoClearStatus = showAutoClearStatus;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public void setShowChatRoomSet(int showChatRoomSet) {
        this.showChatRoomSet = showChatRoomSet;
    }

    public void setShowCircleSet(int showCircleSet) {
        this.showCircleSet = showCircleSet;
    }

    public void setShowCmem(int showCmem) {
        this.showCmem = showCmem;
    }

    public void setShowDataFolder(int showDataFolder) {
        this.showDataFolder = showDataFolder;
    }

    public void setShowDelReason(int showDelReason) {
        this.showDelReason = showDelReason;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public void setShowGroupChatSet(int showGroupChatSet) {
        this.showGroupChatSet = showGroupChatSet;
    }

    public void setShowGroupSquareSet(int showGroupSquareSet) {
        this.showGroupSquareSet = showGroupSquareSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public void setShowManager(int showManager) {
        this.showManager = showManager;
    }

    public void setShowManagerIdentitySet(int showManagerIdentitySet) {
        this.showManagerIdentitySet = showManagerIdentitySet;
    }

    public void setShowNeedDelReasonSet(int showNeedDelReasonSet) {
        this.showNeedDelReasonSet = showNeedDelReasonSet;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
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

    public void setShowRank(int showRank) {
        this.showRank = showRank;
    }

    public void setShowRank2(int showRank2) {
        this.showRank2 = showRank2;
    }

    public void setShowRecycleBin(int showRecycleBin) {
        this.showRecycleBin = showRecycleBin;
    }

    public void setShowReplyByClass(int showReplyByClass) {
        this.showReplyByClass = showReplyByClass;
    }

    public void setShowReplyNeedCheck(int showReplyNeedCheck) {
        this.showReplyNeedCheck = showReplyNeedCheck;
    }

    public void setShowSignbanSet(int pShowSignbanSet) {
        this.showSignbanSet = pShowSignbanSet;
    }

    public void setShowSpeechSet(int showSpeechSet) {
        this.showSpeechSet = showSpeechSet;
    }

    public void setShowTopicCheck(int showTopicCheck) {
        this.showTopicCheck = showTopicCheck;
    }

    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }

    public void setShowTransferSet(int showTransferSet) {
        this.showTransferSet = showTransferSet;
    }

    /**
     * All 64 fields are written in declaration order, and flags is not consulted, so the bytes are
     * the same for every flags value. This sequence is the layout that readFromParcel and the
     * Parcel constructor mirror line for line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(join);
        dest.writeInt(quit);
        dest.writeInt(addMem);
        dest.writeInt(delMem);
        dest.writeInt(modifyExpose);
        dest.writeInt(modifyName);
        dest.writeInt(showBarcode);
        dest.writeInt(dismiss);
        dest.writeInt(addManager);
        dest.writeInt(modifyVisibleState);
        dest.writeInt(groupChat);
        dest.writeInt(sendNotice);
        dest.writeInt(addTopicFolder);
        dest.writeInt(delTopicFolder);
        dest.writeInt(showActivitySet);
        dest.writeInt(modifyTopicFolder);
        dest.writeInt(showLockAddSet);
        dest.writeInt(showOnlyMgrDeleteTopicSet);
        dest.writeInt(addDataFolder);
        dest.writeInt(delDataFolder);
        dest.writeInt(modifyDataFolder);
        dest.writeInt(addData);
        dest.writeInt(delData);
        dest.writeInt(showAnnouncement);
        dest.writeInt(showDataFolder);
        dest.writeInt(showCmem);
        dest.writeInt(showGroupChat);
        dest.writeInt(showNotice);
        dest.writeInt(showAttentionSet);
        dest.writeInt(showGroupChatSet);
        dest.writeInt(modifyShowPic);
        dest.writeInt(showActivityManage);
        dest.writeInt(showRank);
        dest.writeInt(showRank2);
        dest.writeInt(showForward);
        dest.writeInt(showChatRoomSet);
        dest.writeInt(showAutoClearStatus);

        // The string is written as the 38th value, after the first 37 ints and before the
        // remaining 26, and both readers take it at that same position.
        dest.writeString(examEnc);

        dest.writeInt(showTopicNeedCheck);
        dest.writeInt(memberShowRankSet);
        dest.writeInt(memberShowRank);
        dest.writeInt(showTopicCheck);
        dest.writeInt(batchOperation);
        dest.writeInt(onlyMgrScoreSet);
        dest.writeInt(showSignbanSet);
        dest.writeInt(showRecycleBin);
        dest.writeInt(isShowCompanyButton);
        dest.writeInt(addLebel);
        dest.writeInt(isShowCircleCloudButton);
        dest.writeInt(isShowCircleChatButton);
        dest.writeInt(anonymousAddTopic);
        dest.writeInt(anonymousAddReply);

        dest.writeInt(showReplyByClass);
        dest.writeInt(showDelReason);
        dest.writeInt(showManager);
        dest.writeInt(showManagerIdentitySet);
        dest.writeInt(showCircleSet);

        dest.writeInt(showOnlyManagerReplySet);
        dest.writeInt(showNeedDelReasonSet);
        dest.writeInt(showSpeechSet);
        dest.writeInt(showTransferSet);
        dest.writeInt(showGroupSquareSet);
        dest.writeInt(showReplyNeedCheck);
        // This is the last value written. Anything appended after it must also be appended at the
        // end of readFromParcel and of the Parcel constructor.
        dest.writeInt(showOnlyMgrShareTopicSet);
    }

    /**
     * Android looks up this public static field by its name to rebuild a GroupAuth from a Parcel.
     * It builds the object through the Parcel constructor, not through readFromParcel.
     */
    public static final Creator<GroupAuth> CREATOR = new Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel source) {
            return new GroupAuth(source);
        }

        // The returned array has the requested length, and every slot in it is null.
        @Override
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };

    /**
     * This constructor fills a new object using the same 64 reads as readFromParcel, but it
     * repeats them instead of calling that method. That leaves two read sequences that must be
     * kept identical to writeToParcel by hand.
     */
    public GroupAuth(Parcel in) {
        join = in.readInt();
        quit = in.readInt();
        addMem = in.readInt();
        delMem = in.readInt();
        modifyExpose = in.readInt();
        modifyName = in.readInt();
        showBarcode = in.readInt();
        dismiss = in.readInt();
        addManager = in.readInt();
        modifyVisibleState = in.readInt();
        groupChat = in.readInt();
        sendNotice = in.readInt();
        addTopicFolder = in.readInt();
        delTopicFolder = in.readInt();
        showActivitySet = in.readInt();
        modifyTopicFolder = in.readInt();
        showLockAddSet = in.readInt();
        showOnlyMgrDeleteTopicSet = in.readInt();
        addDataFolder = in.readInt();
        delDataFolder = in.readInt();
        modifyDataFolder = in.readInt();
        addData = in.readInt();
        delData = in.readInt();
        showAnnouncement = in.readInt();
        showDataFolder = in.readInt();
        showCmem = in.readInt();
        showGroupChat = in.readInt();
        showNotice = in.readInt();
        showAttentionSet = in.readInt();
        showGroupChatSet = in.readInt();
        modifyShowPic = in.readInt();
        showActivityManage = in.readInt();
        showRank = in.readInt();
        showRank2 = in.readInt();
        showForward = in.readInt();
        showChatRoomSet = in.readInt();
        showAutoClearStatus = in.readInt();

        // Here examEnc is read at the same 38th position as in readFromParcel, and a null that was
        // written comes back as null.
        examEnc = in.readString();
        showTopicNeedCheck = in.readInt();
        memberShowRankSet = in.readInt();
        memberShowRank = in.readInt();
        showTopicCheck = in.readInt();
        batchOperation = in.readInt();
        onlyMgrScoreSet = in.readInt();
        showSignbanSet = in.readInt();
        showRecycleBin = in.readInt();
        isShowCompanyButton = in.readInt();
        addLebel = in.readInt();
        isShowCircleCloudButton = in.readInt();
        isShowCircleChatButton = in.readInt();
        anonymousAddTopic = in.readInt();
        anonymousAddReply = in.readInt();

        showReplyByClass = in.readInt();
        showDelReason = in.readInt();
        showManager = in.readInt();
        showManagerIdentitySet = in.readInt();
        showCircleSet = in.readInt();

        showOnlyManagerReplySet = in.readInt();
        showNeedDelReasonSet = in.readInt();
        showSpeechSet = in.readInt();
        showTransferSet = in.readInt();
        showGroupSquareSet = in.readInt();
        showReplyNeedCheck = in.readInt();
        // This is the last read of the layout, and it must match the final writeInt in
        // writeToParcel.
        showOnlyMgrShareTopicSet = in.readInt();
    }
}
