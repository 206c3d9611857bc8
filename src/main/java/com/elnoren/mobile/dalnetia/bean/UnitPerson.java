/*
 * Carries one member entry of a unit's shared storage, combining identity strings, timestamps kept
 * as strings and a set of int settings, and moves it between components as a Parcelable. The
 * object is plain mutable state: setters store values as given and getters return them without
 * checks. writeToParcel and the Parcel constructor handle all 24 fields in one fixed order, 13
 * ints and 11 strings interleaved. That shared order is the only thing tying a written parcel to
 * the rebuilt object.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:<单位盘人员信息>
 */
public class UnitPerson implements Parcelable {

    /**
     * This and the other int fields are stored and parceled as raw ints; nothing here limits them
     * to 0 or 1, so any value given to a setter survives a parcel round trip unchanged.
     */
    private int create;

    /**
     * Kept as a string, so no date parsing or format check happens in this class.
     */
    private String createTime;

    private String creatorId;

    private int delete;

    private int download;

    private int edit;

    private String fid;

    private String folderId;

    private int forward;

    private String id;

    private int isRootFolder;

    private String memberPuid;

    private int move;

    private int open;

    private String remark;

    private int rename;

    private int role;

    private int save;

    private String sharePanPuid;

    private String updateTime;

    private int upload;

    private int parentOpenState;

    private String name;

    private String profilePic;

    /**
     * 角色类型
     */
    public enum RoleType{
        DEFAULT_ROLE,WFW_MANAGER,UNIT_MEMBER,DEPARTMENT,PERSONAL,CREATOR
    }

    /**
     * Leaves every int field at 0 and every string field null; writeString accepts null, so even
     * an empty instance can be parceled and read back.
     */
    public UnitPerson() {
    }

    public int getCreate() {
        return create;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public int getDelete() {
        return delete;
    }

    public int getDownload() {
        return download;
    }

    public int getEdit() {
        return edit;
    }

    public String getFid() {
        return fid;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getForward() {
        return forward;
    }

    public String getId() {
        return id;
    }

    public int getIsRootFolder() {
        return isRootFolder;
    }

    public String getMemberPuid() {
        return memberPuid;
    }

    public int getMove() {
        return move;
    }

    public String getName() {
        return name;
    }

    public int getOpen() {
        return open;
    }

    public int getParentOpenState() {
        return parentOpenState;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getRemark() {
        return remark;
    }

    public int getRename() {
        return rename;
    }

    public int getRole() {
        return role;
    }

    public int getSave() {
        return save;
    }

    public String getSharePanPuid() {
        return sharePanPuid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUpload() {
        return upload;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRootFolder(int isRootFolder) {
        this.isRootFolder = isRootFolder;
    }

    public void setMemberPuid(String memberPuid) {
        this.memberPuid = memberPuid;
    }

    public void setMove(int move) {
        this.move = move;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setParentOpenState(int parentOpenState) {
        this.parentOpenState = parentOpenState;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRename(int rename) {
        this.rename = rename;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public void setSharePanPuid(String sharePanPuid) {
        this.sharePanPuid = sharePanPuid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    /**
     * Passed to Parcel typed reads to rebuild instances through the Parcel constructor; newArray
     * only allocates, leaving each slot null.
     */
    public static final Creator<UnitPerson> CREATOR = new Creator<UnitPerson>() {
        @Override
        public UnitPerson createFromParcel(Parcel in) {
            return new UnitPerson(in);
        }

        @Override
        public UnitPerson[] newArray(int size) {
            return new UnitPerson[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract: a field added, removed or moved here must change at the
        // same position in the Parcel constructor, or every later field is read from the wrong
        // slot. For example, swapping create and createTime here would make the reader call
        // readInt where a string was written.
        dest.writeInt(create);
        dest.writeString(createTime);
        dest.writeString(creatorId);
        dest.writeInt(delete);
        dest.writeInt(download);
        dest.writeInt(edit);
        dest.writeString(fid);
        dest.writeString(folderId);
        dest.writeInt(forward);
        dest.writeString(id);
        dest.writeInt(isRootFolder);
        dest.writeString(memberPuid);
        dest.writeInt(move);
        dest.writeInt(open);
        dest.writeString(remark);
        dest.writeInt(rename);
        dest.writeInt(role);
        dest.writeInt(save);
        dest.writeString(sharePanPuid);
        dest.writeString(updateTime);
        dest.writeInt(upload);
        // parentOpenState, name and profilePic come after upload here even though their getters
        // sit elsewhere; the reader expects them in exactly this tail position.
        dest.writeInt(parentOpenState);
        dest.writeString(name);
        dest.writeString(profilePic);
    }

    /**
     * Reads each value back in the order writeToParcel wrote it, alternating readInt and
     * readString to match the type of each slot; there is no count or marker, so a mismatch is not
     * detected here.
     */
    public UnitPerson(Parcel in) {
        create = in.readInt();
        createTime = in.readString();
        creatorId = in.readString();
        delete = in.readInt();
        download = in.readInt();
        edit = in.readInt();
        fid = in.readString();
        folderId = in.readString();
        forward = in.readInt();
        id = in.readString();
        isRootFolder = in.readInt();
        memberPuid = in.readString();
        move = in.readInt();
        open = in.readInt();
        remark = in.readString();
        rename = in.readInt();
        role = in.readInt();
        save = in.readInt();
        sharePanPuid = in.readString();
        updateTime = in.readString();
        upload = in.readInt();
        parentOpenState = in.readInt();
        name = in.readString();
        profilePic = in.readString();
    }
}
