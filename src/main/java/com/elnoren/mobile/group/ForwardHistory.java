/*
 * Holds one forward-history record and carries it between Android components as a Parcelable.
 * Plain getters and setters fill the fields. writeToParcel flattens them in a fixed order, and
 * both the Parcel constructor (reached through CREATOR) and readFromParcel read them back in
 * exactly that order. targetType is stored as a plain int that the class itself never checks
 * against the TARGET_TYPE constants, so any value passes through unchanged. The nested group,
 * notebook, conversation, resource and file objects each travel as their own Parcelable, and any
 * of them may be null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;

public class ForwardHistory implements Parcelable {

    /**
     * Values for targetType, numbered 1 to 6. The no-argument constructor leaves targetType at 0,
     * which matches none of them.
     */
    public static final int TARGET_TYPE_GROUP = 1;
    public static final int TARGET_TYPE_NOTE = 2;
    public static final int TARGET_TYPE_CONVERSATION = 3;
    public static final int TARGET_TYPE_RESOURCE_FOLDER = 4;
    public static final int TARGET_TYPE_COURSE_GROUP = 5;
    public static final int TARGET_TYPE_CLOUD_DISK_FOLDER = 6;

    private String id;
    private int targetType;
    private String json;
    private long updateTime;
    private int topSign;
    private int orderNumber;
    private String userId;
    private Group group;
    private NoteBook noteBook;
    private ConversationInfo conversationInfo;
    private Resource folder;
    private DalneTiaFile1 chooseFolder;
    private DalneTiaFile1 rootFolder;

    public ForwardHistory() {
    }

    /**
     * CREATOR uses this constructor. It reads fields in the exact order writeToParcel wrote them,
     * starting with userId even though userId is declared after the others. Adding or moving a
     * field therefore means changing writeToParcel, this constructor and readFromParcel together.
     */
    public ForwardHistory(Parcel in) {
        userId = in.readString();
        id = in.readString();
        targetType = in.readInt();
        json = in.readString();
        updateTime = in.readLong();
        topSign = in.readInt();
        orderNumber = in.readInt();
        // Each nested object is read with its own class loader so the Parcel can find that type's
        // CREATOR. A null written by writeParcelable comes back as null.
        group = in.readParcelable(Group.class.getClassLoader());
        noteBook = in.readParcelable(NoteBook.class.getClassLoader());
        conversationInfo = in.readParcelable(ConversationInfo.class.getClassLoader());
        folder = in.readParcelable(Resource.class.getClassLoader());
        chooseFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        rootFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public DalneTiaFile1 getChooseFolder() {
        return chooseFolder;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public Resource getFolder() {
        return folder;
    }

    public Group getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public DalneTiaFile1 getRootFolder() {
        return rootFolder;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getTopSign() {
        return topSign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Refills an existing instance using the same reading sequence as the Parcel constructor. The
     * parcel must be positioned at the start of data produced by writeToParcel, or every later
     * field is misread.
     */
    public void readFromParcel(Parcel source) {
        userId = source.readString();
        id = source.readString();
        targetType = source.readInt();
        json = source.readString();
        updateTime = source.readLong();
        topSign = source.readInt();
        orderNumber = source.readInt();
        group = source.readParcelable(Group.class.getClassLoader());
        noteBook = source.readParcelable(NoteBook.class.getClassLoader());
        conversationInfo = source.readParcelable(ConversationInfo.class.getClassLoader());
        folder = source.readParcelable(Resource.class.getClassLoader());
        chooseFolder = source.readParcelable(DalneTiaFile1.class.getClassLoader());
        rootFolder = source.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    public void setChooseFolder(DalneTiaFile1 chooseFolder) {
        this.chooseFolder = chooseFolder;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public void setFolder(Resource folder) {
        this.folder = folder;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRootFolder(DalneTiaFile1 rootFolder) {
        this.rootFolder = rootFolder;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout: userId, id, targetType, json,
        // updateTime, topSign, orderNumber, then the six nested Parcelables.
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(targetType);
        dest.writeString(json);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        // The caller's flags are passed through unchanged to each nested object's write.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(noteBook, flags);
        dest.writeParcelable(conversationInfo, flags);
        dest.writeParcelable(folder, flags);
        dest.writeParcelable(chooseFolder, flags);
        dest.writeParcelable(rootFolder, flags);
    }

    /**
     * Lets Parcel and Intent APIs rebuild instances; newArray only allocates an array of nulls.
     */
    public static final Creator<ForwardHistory> CREATOR = new Creator<ForwardHistory>() {
        @Override
        public ForwardHistory createFromParcel(Parcel in) {
            return new ForwardHistory(in);
        }

        @Override
        public ForwardHistory[] newArray(int size) {
            return new ForwardHistory[size];
        }
    };
}
