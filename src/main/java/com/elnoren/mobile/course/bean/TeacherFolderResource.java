/*
 * Represents a teacher's resource folder with an id, name, description, parent id, a selection
 * flag and an untyped data payload, and is parcelable for passing between screens. Besides plain
 * accessors, getName never returns null, and getIsOpen maps the special ids public, share and
 * private to string codes. Only the first five fields are parceled; data is left out of both
 * writeToParcel and the Parcel constructor.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class TeacherFolderResource implements Parcelable {
    private String id;
    private String name;
    private String parentId;

    // id: public 公开   share 分享  private 私有

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // Null is replaced by an empty string for callers. writeToParcel still writes the raw
        // field, so a null name stays null in the parcel.
        if(name==null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Works only from id: "public" gives "0", "share" gives "-1" and "private" gives "-2". Any
     * other id, or one StringUtils3 treats as empty, gives null. For example, a folder whose id is
     * "share" returns "-1".
     */
    public String getIsOpen(){
        if(!StringUtils3.isEmpty(id)){
            if("public".equals(id)){
                return "0";
            }
            if("share".equals(id)){
                return "-1";
            }
            if("private".equals(id)){
                return "-2";
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.parentId);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public TeacherFolderResource(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.parentId = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TeacherFolderResource> CREATOR = new Parcelable.Creator<TeacherFolderResource>() {
        @Override
        public TeacherFolderResource createFromParcel(Parcel source) {
            return new TeacherFolderResource(source);
        }

        @Override
        public TeacherFolderResource[] newArray(int size) {
            return new TeacherFolderResource[size];
        }
    };

    public TeacherFolderResource() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Not parceled, so it is null on any copy rebuilt from a Parcel.
     */
    private Object data;

}
