/*
 * Carries a folder's per-action permission values and a role, as eleven ints and one role string,
 * so they can travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor use the same field order. The CREATOR object lets the framework rebuild instances
 * from a Parcel or size arrays of them.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderAuthority implements Parcelable {
    /**
     * The class fixes no meaning or range for these ints; an unset field stays 0, and roleStr
     * stays null.
     */
    private int create;
    private int delete;
    private int download;
    private int edit;
    private int forward;
    private int move;
    private int open;
    private int rename;
    private int role;
    private String roleStr;
    private int save;
    private int upload;

    /**
     * Needed alongside the Parcel constructor so instances can be built empty and then filled
     * through setters.
     */
    public FolderAuthority() {
    }

    public int getCreate() {
        return create;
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

    public int getForward() {
        return forward;
    }

    public int getMove() {
        return move;
    }

    public int getOpen() {
        return open;
    }

    public int getRename() {
        return rename;
    }

    public int getRole() {
        return role;
    }

    public String getRoleStr() {
        return roleStr;
    }

    public int getSave() {
        return save;
    }

    public int getUpload() {
        return upload;
    }

    public void setCreate(int create) {
        this.create = create;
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

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setMove(int move) {
        this.move = move;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setRename(int rename) {
        this.rename = rename;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRoleStr(String roleStr) {
        this.roleStr = roleStr;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    @Override
    public int describeContents() {
        // 0 tells the framework the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: each value must be read back at the same position,
        // so adding or moving a field means changing the Parcel constructor in the same way.
        dest.writeInt(this.create);
        dest.writeInt(this.delete);
        dest.writeInt(this.download);
        dest.writeInt(this.edit);
        dest.writeInt(this.forward);
        dest.writeInt(this.move);
        dest.writeInt(this.open);
        dest.writeInt(this.rename);
        dest.writeInt(this.role);
        // writeString accepts null, so a missing roleStr comes back as null after the round trip.
        dest.writeString(this.roleStr);
        dest.writeInt(this.save);
        dest.writeInt(this.upload);
    }

    /**
     * Reads the twelve values in exactly the order writeToParcel wrote them; a mismatch would
     * shift every later value into the wrong field rather than fail.
     */
    public FolderAuthority(Parcel in) {
        this.create = in.readInt();
        this.delete = in.readInt();
        this.download = in.readInt();
        this.edit = in.readInt();
        this.forward = in.readInt();
        this.move = in.readInt();
        this.open = in.readInt();
        this.rename = in.readInt();
        this.role = in.readInt();
        this.roleStr = in.readString();
        this.save = in.readInt();
        this.upload = in.readInt();
    }

    /**
     * Parcelable types expose this public static field named CREATOR; the framework looks it up by
     * that name when unparceling.
     */
    public static final Parcelable.Creator<FolderAuthority> CREATOR = new Parcelable.Creator<FolderAuthority>() {
        @Override
        public FolderAuthority createFromParcel(Parcel source) {
            return new FolderAuthority(source);
        }

        @Override
        public FolderAuthority[] newArray(int size) {
            return new FolderAuthority[size];
        }
    };
}
