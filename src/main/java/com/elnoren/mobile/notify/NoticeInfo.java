/*
 * Holds one notice record (its text, images, recipients and copy list, praise and reply data,
 * attachments, approval flow, editor content and folder, top, recycle and sync state) and carries
 * it between Android components as a Parcelable. Several list fields have a JSON string twin: the
 * string getters serialize the list with the shared Gson instance whenever the list is non-null,
 * so the string form is derived on read. Attachments go the other way and are parsed lazily from
 * their JSON string. Editor content is loaded on demand through a callback keyed by editorId. The
 * Parcel constructor and writeToParcel must keep one shared field order.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.notify.bean.ApproveNotice;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.callback2.CallBackHub;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

/**
 * Mutable bean with no validation. All setters except setEditorData store their argument
 * unchanged, and all derived values are computed inside the getters below.
 */
public class NoticeInfo implements Parcelable {
    /**
     * 正常
     */
    public static final String COLLECTION_NOT = "0";

    /**
     * 收藏
     */
    public static final String COLLECTION_FAVORITE = "1";

    private int id;
    private String logo;
    private String title;
    private String content;

    private List<TopicImage> imgs;
    private int send_sign;
    /**
     * Takes part in equals together with id, so one id carrying two different sendTag values
     * counts as two distinct notices.
     */
    private int sendTag;
    private int createrId;
    private int createrPuid;

    private int proposer;

    private int count_all;//已发送总人数
    private int count_read;//已读总人数
    private long insertTime;
    private String createrName;//发送者
    private List<String> toNames;
    private int isread; // 是否已读
    private int readStatus;
    private int isPraise; // 是否赞过
    private int praise_count;
    private int reply_count;

    private List<PraiseUser> praise_users;
    private boolean praiseing; // 是否正在赞过

    /**
     * Parsed form of the attachment string. getList_attachment fills it lazily when it is null and
     * attachment is non-empty, and it is kept afterwards.
     */
    private ArrayList<Attachment> list_attachment;
    /**
     * JSON text that may hold either an array of attachments or a single attachment object;
     * getList_attachment accepts both shapes.
     */
    private String attachment;
    private String collect;
    private long collectTime;
    private String tag;
    private int sourceType;
    private String shareUrl;
    private int status;

    private int top;//是否置顶

    /**
     * Nested notices of this same type. The Parcel constructor and writeToParcel handle them
     * recursively through CREATOR.
     */
    private ArrayList<NoticeInfo> reply;

    private List<ApproveFlow> approveFlow;

    private int approveStatus;

     private ArrayList<NoticePersonnelInfo> receiverArray;
    private ArrayList<NoticePersonnelInfo> tocc;

    private ApproveNotice approveNotice;

    private String sourceUrl;

    private int isProcess; // 是否处理过
    private int folderId;//移动到某个文件夹ID
    private String idCode;
    /**
     * JSON twin of praise_users. getPraise_userStr overwrites it from the list whenever the list
     * is non-null, so a value set directly only survives while praise_users is null.
     */
    private String praise_userStr;
    private String imgStr;
    /**
     * JSON twin of receiverArray, rebuilt by getReceiverArrayStr whenever that list is non-null.
     */
    private String receiverArrayStr;
    /**
     * JSON twin of tocc, rebuilt by getToccStr whenever tocc is non-null.
     */
    private String toccStr;
    private String toclazzs;

    private String toNameStr;

    private String replyStr;

    private String uu_id;

    private String selPersonInfo;

    private String selPersonInfoCs;

    private String type_notice;


    private String letterMode; // 信件样式
    private int allowComments;//(是否允许发表评论)

    private int draft_type;

    private int send_status; // 发送状态

    private int isNormalSave;

    private String editorId; // 编辑器数据和此条记录的关联
    /**
     * Loaded on demand from editorId by getEditorData. setEditorData copies the new object's id
     * into editorId so the two stay in step.
     */
    private EditorData editorData;
    private int isRtf;

    private String rtf_content;

    private ExtendParam extendParam;
    /**
     * Unlike the other JSON twins, this one wins over its object: getExtendParamStr only
     * serializes extendParam when this string is null.
     */
    private String extendParamStr;
    private String issuingDeptId;
    private int personStatus;

    private List<IssuingArray> issuingArray;
    /**
     * JSON twin of issuingArray, rebuilt by getIssuingArrayStr whenever that list is non-null.
     */
    private String issuingArrayStr;
    private String issuingId;
    private int delete;

    private int isSync;

    private String remindInfo; // 提醒信息
    private String course_name;
    private long topTime; // 置顶时间
    private String updateText;
    private long updateTime; // 更新时间
    private int reqSendParams;
    private int redDot;
    private long foldId;// 文件目录Id
    private int foldTag;// 文件目录标识

    private int unReadCount;

    private int allCount;
    private long sendTime;
    private int recycle; // 是否已被删除
    private long recycleTime; // 删除时间

    public NoticeInfo() {

    }

    /**
     * Reads every field in exactly the order writeToParcel writes it. A field added, removed or
     * moved in one method must change the same way in the other, or every later read shifts onto
     * the wrong bytes and yields wrong values or an exception.
     */
    public NoticeInfo(Parcel in) {
        id = in.readInt();
        logo = in.readString();
        title = in.readString();
        content = in.readString();
        // createTypedArrayList gives back null when writeTypedList was handed a null list, so a
        // null list stays null after the round trip instead of becoming empty.
        imgs = in.createTypedArrayList(TopicImage.CREATOR);
        send_sign = in.readInt();
        sendTag = in.readInt();
        createrId = in.readInt();
        createrPuid = in.readInt();
        proposer = in.readInt();
        count_all = in.readInt();
        count_read = in.readInt();
        insertTime = in.readLong();
        createrName = in.readString();
        toNames = in.createStringArrayList();
        isread = in.readInt();
        readStatus = in.readInt();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        // The boolean travels as a byte. Any nonzero value reads back as true, matching the 1 or 0
        // written in writeToParcel.
        praiseing = in.readByte() != 0;
        list_attachment = in.createTypedArrayList(Attachment.CREATOR);
        attachment = in.readString();
        tag = in.readString();
        sourceType = in.readInt();
        shareUrl = in.readString();
        status = in.readInt();
        top = in.readInt();
        // Recursive read: each reply is rebuilt by this same constructor through CREATOR, so
        // nesting depth follows whatever was written.
        reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        receiverArray = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        tocc = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        approveFlow = in.createTypedArrayList(ApproveFlow.CREATOR);
        approveStatus = in.readInt();
        // Uses the nested type's own class loader so the unparceling code can resolve that class.
        // A null written by writeParcelable reads back as null.
        approveNotice = in.readParcelable(ApproveNotice.class.getClassLoader());
        sourceUrl = in.readString();
        isProcess = in.readInt();
        folderId = in.readInt();
        idCode = in.readString();

        // The JSON twin strings are carried exactly as stored in their fields. They are not
        // recomputed from their lists here.
        praise_userStr = in.readString();
        imgStr = in.readString();
        receiverArrayStr = in.readString();
        toccStr = in.readString();
        toNameStr = in.readString();
        replyStr = in.readString();

        uu_id = in.readString();
        selPersonInfo = in.readString();
        selPersonInfoCs = in.readString();
        type_notice = in.readString();
        letterMode = in.readString();
        allowComments = in.readInt();
        draft_type = in.readInt();
        send_status = in.readInt();
        isNormalSave = in.readInt();
        editorId = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
        isRtf = in.readInt();
        rtf_content = in.readString();
        extendParam = in.readParcelable(ExtendParam.class.getClassLoader());
        extendParamStr = in.readString();
        issuingDeptId = in.readString();
        personStatus = in.readInt();
        issuingArray = in.createTypedArrayList(IssuingArray.CREATOR);
        issuingArrayStr = in.readString();
        issuingId = in.readString();
        delete = in.readInt();
        isSync = in.readInt();
        remindInfo = in.readString();
        course_name = in.readString();
        topTime = in.readLong();
        updateText = in.readString();
        updateTime = in.readLong();
        reqSendParams = in.readInt();
        redDot = in.readInt();
        foldId = in.readLong();
        foldTag = in.readInt();
        unReadCount = in.readInt();
        allCount = in.readInt();
        sendTime = in.readLong();
        recycle = in.readInt();
        recycleTime = in.readLong();
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel and to size arrays of them. The
     * constructor also calls it for the nested reply list.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };

    /**
     * Returns the stored string when it is non-null. Only when the string is null and extendParam
     * exists does it serialize extendParam, and that result is not cached, so a later
     * setExtendParam is reflected on the next call.
     */
    public String getExtendParamStr() {
        return extendParamStr == null && extendParam != null ? GsonHolder.gson().toJson(extendParam) : extendParamStr;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getIssuingDeptId() {
        return issuingDeptId;
    }

    public String getSelPersonInfoCs() {
        return selPersonInfoCs;
    }

    public void setSelPersonInfoCs(String selPersonInfoCs) {
        this.selPersonInfoCs = selPersonInfoCs;
    }

    public void setIssuingDeptId(String issuingDeptId) {
        this.issuingDeptId = issuingDeptId;
    }

    public int getPersonStatus() {
        return personStatus;
    }

    public void setPersonStatus(int personStatus) {
        this.personStatus = personStatus;
    }

    public List<IssuingArray> getIssuingArray() {
        return issuingArray;
    }

    public void setIssuingArray(List<IssuingArray> issuingArray) {
        this.issuingArray = issuingArray;
    }

    /**
     * Recomputes and caches the JSON from issuingArray whenever the list is non-null, replacing
     * any string set earlier. If the list is null it falls back to the stored string, which may
     * itself be null.
     */
    public String getIssuingArrayStr() {
        if (issuingArray != null) {
            issuingArrayStr = GsonHolder.gson().toJson(issuingArray);
        }
        return issuingArrayStr;
    }

    public void setIssuingArrayStr(String issuingArrayStr) {
        this.issuingArrayStr = issuingArrayStr;
    }

    public String getIssuingId() {
        return issuingId;
    }

    public void setIssuingId(String issuingId) {
        this.issuingId = issuingId;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setExtendParamStr(String extendParamStr) {
        this.extendParamStr = extendParamStr;
    }

    public ExtendParam getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(ExtendParam extendParam) {
        this.extendParam = extendParam;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    /**
     * Lazy load: when no editor data is held and editorId is non-empty, asks the note callback to
     * load it by id and keeps the result. A null result leaves the field null, so the next call
     * tries to load again. A null or empty editorId returns null without any load.
     */
    public EditorData getEditorData() {
        if (editorData == null && !TextUtils.isEmpty(editorId)) {
            editorData = CallBackHub.getNoteCallBack().loadEditorData(editorId, false);
        }
        return editorData;
    }

    /**
     * Keeps editorId consistent with the new object. Passing null clears editorData but leaves
     * editorId as it was, so a later getEditorData reloads from that id.
     */
    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
        if (editorData != null) {
            editorId = editorData.getId();
        }
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public int getReqSendParams() {
        return reqSendParams;
    }

    public void setReqSendParams(int reqSendParams) {
        this.reqSendParams = reqSendParams;
    }

    public int getDraft_type() {
        return draft_type;
    }

    public void setDraft_type(int draft_type) {
        this.draft_type = draft_type;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    /**
     * Same derive-and-cache rule as getIssuingArrayStr, applied to tocc. An empty but non-null
     * list serializes to a JSON empty array and overwrites any stored string.
     */
    public String getToccStr() {
        if (tocc != null) {
            toccStr = GsonHolder.gson().toJson(tocc);
        }
        return toccStr;
    }

    public void setToccStr(String toccStr) {
        this.toccStr = toccStr;
    }

    /**
     * Joins the display names of receiverArray with "、", skipping null entries and entries whose
     * name is null. Receivers named A, null and B give "A、B、", trimmed to "A、B". A null or empty
     * list gives "".
     */
    public String getReceiverStr() {
        StringBuilder sb = new StringBuilder();
        if (receiverArray != null && receiverArray.size() > 0) {
            for (int i = 0; i < receiverArray.size(); i++) {
                NoticePersonnelInfo noticePersonnelInfo = receiverArray.get(i);
                if (noticePersonnelInfo != null) {
                    String name = noticePersonnelInfo.getName();
                    if (name != null) {
                        sb.append(name).append("、");
                    }
                }
            }
        }
        // The separator is a single char, so one deleteCharAt removes exactly the trailing "、".
        // The length check avoids an index error on an empty builder.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Re-serializes receiverArray into receiverArrayStr on every call while the list is non-null.
     * Otherwise it returns whatever string was set or read from a Parcel.
     */
    public String getReceiverArrayStr() {
        if (receiverArray != null) {
            receiverArrayStr = GsonHolder.gson().toJson(receiverArray);
        }
        return receiverArrayStr;
    }

    public void setReceiverArrayStr(String receiverArrayStr) {
        this.receiverArrayStr = receiverArrayStr;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    /**
     * Same derive-and-cache rule as the other JSON twins, applied to praise_users.
     */
    public String getPraise_userStr() {
        if (praise_users != null) {
            praise_userStr = GsonHolder.gson().toJson(praise_users);
        }
        return praise_userStr;
    }

    public void setPraise_userStr(String praise_userStr) {
        this.praise_userStr = praise_userStr;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public ApproveNotice getApproveNotice() {
        return approveNotice;
    }

    public void setApproveNotice(ApproveNotice approveNotice) {
        this.approveNotice = approveNotice;
    }

    public ArrayList<NoticePersonnelInfo> getReceiverArray() {
        return receiverArray;
    }

    public void setReceiverArray(ArrayList<NoticePersonnelInfo> receiverArray) {
        this.receiverArray = receiverArray;
    }

    public ArrayList<NoticePersonnelInfo> getTocc() {
        return tocc;
    }

    /**
     * Builds the copy-recipient names from tocc with the same skipping and trimming rules as
     * getReceiverStr. A null or empty list gives "".
     */
    public String getToccName() {
        StringBuilder sb = new StringBuilder();
        if (tocc != null && tocc.size() > 0) {
            for (int i = 0; i < tocc.size(); i++) {
                NoticePersonnelInfo noticePersonnelInfo = tocc.get(i);
                if (noticePersonnelInfo != null) {
                    String name = noticePersonnelInfo.getName();
                    if (name != null) {
                        sb.append(name).append("、");
                    }
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
        this.tocc = tocc;
    }

    public int getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public List<ApproveFlow> getApproveFlow() {
        return approveFlow;
    }

    public void setApproveFlow(List<ApproveFlow> approveFlow) {
        this.approveFlow = approveFlow;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Hashes on id alone. This stays consistent with equals, because equal notices always share an
     * id. Notices that differ only in sendTag land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        NoticeInfo that = (NoticeInfo) obj;
        // Two notices are equal when both id and sendTag match. All other fields, including
        // content and read state, are ignored, so an updated copy of a notice still equals the old
        // one in collections.
        return this.id == that.id && this.sendTag == that.getSendTag();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUu_id() {
        return uu_id;
    }

    public void setUu_id(String uu_id) {
        this.uu_id = uu_id;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public int getRecycle() {
        return recycle;
    }

    public void setRecycle(int recycle) {
        this.recycle = recycle;
    }

    public long getRecycleTime() {
        return recycleTime;
    }

    public void setRecycleTime(long recycleTime) {
        this.recycleTime = recycleTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getType_notice() {
        return type_notice;
    }

    public void setType_notice(String type_notice) {
        this.type_notice = type_notice;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public List<String> getToNames() {
        return toNames;
    }

    /**
     * Joins toNames with "、" and drops the trailing separator. Unlike getReceiverStr, it appends
     * every entry without filtering. ["A", "B"] gives "A、B", and a null or empty list gives "".
     */
    public String getNames() {
        StringBuilder sb = new StringBuilder();
        if (toNames != null && !toNames.isEmpty()) {
            for (String name : toNames) {
                sb.append(name).append("、");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public int getProposer() {
        return proposer;
    }

    public void setProposer(int proposer) {
        this.proposer = proposer;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    /**
     * Lazily turns the attachment JSON into a list and caches it. Once list_attachment is non-null
     * it is returned as is, so a later setAttachment does not re-parse. Clear the cache with
     * setList_attachment(null) first to force that. An empty or null attachment string returns the
     * current field, which may be null.
     */
    public ArrayList<Attachment> getList_attachment() {
        if (list_attachment == null && !TextUtils.isEmpty(attachment)) {
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // First attempt: the string as a JSON array of attachments. A syntax error is only
            // printed, leaving list_attachment null so the single-object fallback below runs.
            try {
                list_attachment = GsonHolder.gson().fromJson(attachment, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // not a list: try it as a single attachment
            if (list_attachment == null) {
                // From here the result is a non-null list. If the single-object parse also fails,
                // the list stays empty, and later calls return that empty list without trying
                // again.
                list_attachment = new ArrayList<>();
                try {
                    Attachment result = GsonHolder.gson().fromJson(attachment,
                            Attachment.class);
                    list_attachment.add(result);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return list_attachment;
    }

    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public void setToNameStr(String toNameStr) {
        this.toNameStr = toNameStr;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public String getSelPersonInfo() {
        return selPersonInfo;
    }

    public void setSelPersonInfo(String selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getRemindInfo() {
        return remindInfo;
    }

    public void setRemindInfo(String remindInfo) {
        this.remindInfo = remindInfo;
    }

    public String getToclazzs() {
        return toclazzs;
    }

    public void setToclazzs(String toclazzs) {
        this.toclazzs = toclazzs;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getRedDot() {
        return redDot;
    }

    public void setRedDot(int redDot) {
        this.redDot = redDot;
    }

    public long getFoldId() {
        return foldId;
    }

    public void setFoldId(long foldId) {
        this.foldId = foldId;
    }

    public int getFoldTag() {
        return foldTag;
    }

    public void setFoldTag(int foldTag) {
        this.foldTag = foldTag;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. The flags are passed on
     * to nested parcelables so they see the same write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(imgs);
        dest.writeInt(send_sign);
        dest.writeInt(sendTag);
        dest.writeInt(createrId);
        dest.writeInt(createrPuid);
        dest.writeInt(proposer);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeLong(insertTime);
        dest.writeString(createrName);
        dest.writeStringList(toNames);
        dest.writeInt(isread);
        dest.writeInt(readStatus);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeTypedList(praise_users);
        // Booleans have no direct write here, so the flag is stored as 1 or 0 and read back with
        // readByte() != 0.
        dest.writeByte((byte) (praiseing ? 1 : 0));
        dest.writeTypedList(list_attachment);
        dest.writeString(attachment);
        dest.writeString(tag);
        dest.writeInt(sourceType);
        dest.writeString(shareUrl);
        dest.writeInt(status);
        dest.writeInt(top);
        dest.writeTypedList(reply);
        dest.writeTypedList(receiverArray);
        dest.writeTypedList(tocc);
        dest.writeTypedList(approveFlow);
        dest.writeInt(approveStatus);
        dest.writeParcelable(approveNotice, flags);
        dest.writeString(sourceUrl);
        dest.writeInt(isProcess);
        dest.writeInt(folderId);
        dest.writeString(idCode);

        // The JSON twins are written straight from their fields, not through their getters, so
        // they are not refreshed from their lists here. A twin is only current if its getter ran
        // after the list last changed.
        dest.writeString(praise_userStr);
        dest.writeString(imgStr);
        dest.writeString(receiverArrayStr);
        dest.writeString(toccStr);
        dest.writeString(toNameStr);
        dest.writeString(replyStr);

        dest.writeString(uu_id);
        dest.writeString(selPersonInfo);
        dest.writeString(selPersonInfoCs);
        dest.writeString(type_notice);
        dest.writeString(letterMode);
        dest.writeInt(allowComments);

        dest.writeInt(draft_type);
        dest.writeInt(send_status);
        dest.writeInt(isNormalSave);
        dest.writeString(editorId);
        dest.writeParcelable(editorData, flags);
        dest.writeInt(isRtf);
        dest.writeString(rtf_content);
        dest.writeParcelable(extendParam, flags);
        dest.writeString(extendParamStr);
        dest.writeString(issuingDeptId);
        dest.writeInt(personStatus);

        dest.writeTypedList(issuingArray);
        dest.writeString(issuingArrayStr);
        dest.writeString(issuingId);
        dest.writeInt(delete);

        dest.writeInt(isSync);
        dest.writeString(remindInfo);
        dest.writeString(course_name);
        dest.writeLong(topTime);
        dest.writeString(updateText);
        dest.writeLong(updateTime);
        dest.writeInt(reqSendParams);
        dest.writeInt(redDot);
        dest.writeLong(foldId);
        dest.writeInt(foldTag);
        dest.writeInt(unReadCount);
        dest.writeInt(allCount);
        dest.writeLong(sendTime);
        dest.writeInt(recycle);
        dest.writeLong(recycleTime);
    }
}
