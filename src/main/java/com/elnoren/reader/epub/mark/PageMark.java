/*
 * Holds one reader mark (an underline, curve or highlight span) both as a Room row in the note
 * table and as a Parcelable that Android components can pass between each other. The span runs
 * from a start triple of contentId, offset and fileId to an end triple of the same fields. The
 * other fields record owner, book, linked note, timestamps and a pending operation code. Fields
 * marked @Ignore never reach the database but do travel through the Parcel, so a mark loaded from
 * the table has them at defaults while one rebuilt from a Parcel keeps them.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "note")
public class PageMark implements Parcelable {

    /**
     * Primary key that Room requires to be non-null, so a mark needs a uuid before it is inserted.
     */
    @NonNull
    @PrimaryKey
    private String uuid;

    private String bookId;

    private String content;

    private String mark;

    /**
     * Stored under the column noteId rather than the field name, so queries must use noteId.
     */
    @ColumnInfo(name = "noteId")
    private String noteCid;

    /**
     * Stored under the column userId, not puid.
     */
    @ColumnInfo(name = "userId")
    private String puid;

    //起始页数
    private int contentId;
    //结束页数
    private int contentId2;
    //起始界面偏移量
    private int offset;
    //结束界面偏移量
    private int offset2;
    //开始epub文件id
    private int fileId;
    //结束epub文件id
    private int fileId2;

    private long version;

    private long createTime;

    private long modifyTime;

    //划线类型，0直线，1曲线 2 高亮
    private int type;

    /**
     * Holds an OPERATION ordinal: DEFAULT is 0, MODIFY is 1 and DELETE is 2, and a new mark starts
     * at 0. Only the ordinal is saved, so reordering OPERATION would change what rows already
     * stored mean.
     */
    private int operation = OPERATION.DEFAULT.ordinal();

    ///////忽略的字段////////////////////////////////////
    //是否处于编辑状态
    @Ignore
    private boolean marking;
    /**
     * deleted, hasNote, count and containSelf are ints kept out of the table; they exist only in
     * memory and in the Parcel.
     */
    @Ignore
    private int deleted;
    @Ignore
    private int hasNote;
    @Ignore
    private int count;

    @Ignore
    private int containSelf;

    @Ignore
    private String noteCids;

    @Ignore
    private String chapterTitle;

    public String getBookId() {
        return bookId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    /**
     * Returns an empty string for both null and empty content, so callers need no null check; the
     * field itself may still hold null.
     */
    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentId2() {
        return contentId2;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileId2() {
        return fileId2;
    }

    public int getHasNote() {
        return hasNote;
    }

    public String getMark() {
        return mark;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNoteCids() {
        return noteCids;
    }

    public int getOffset() {
        return offset;
    }

    public int getOffset2() {
        return offset2;
    }

    public int getOperation() {
        return operation;
    }

    public String getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Returns the stored int unchanged despite the is prefix, so callers compare the number
     * themselves.
     */
    public int isContainSelf() {
        return containSelf;
    }

    public boolean isMarking() {
        return marking;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setContainSelf(int containSelf) {
        this.containSelf = containSelf;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(int contentID) {
        this.contentId = contentID;
    }

    public void setContentId2(int contentID2) {
        this.contentId2 = contentID2;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setFileId(int fileID) {
        this.fileId = fileID;
    }

    public void setFileId2(int fileID2) {
        this.fileId2 = fileID2;
    }

    public void setHasNote(int hasNote) {
        this.hasNote = hasNote;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteCids(String noteCids) {
        this.noteCids = noteCids;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, stored and ignored, in a fixed order that the Parcel constructor reads
     * back: six strings, six page ints, three longs, type and operation, the in-memory values,
     * then noteCids and chapterTitle. A new field must be added at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.bookId);
        dest.writeString(this.content);
        dest.writeString(this.mark);
        dest.writeString(this.noteCid);
        dest.writeString(this.puid);
        dest.writeInt(this.contentId);
        dest.writeInt(this.contentId2);
        dest.writeInt(this.offset);
        dest.writeInt(this.offset2);
        dest.writeInt(this.fileId);
        dest.writeInt(this.fileId2);
        dest.writeLong(this.version);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeInt(this.type);
        dest.writeInt(this.operation);
        // marking goes out as the int 1 for true and 0 for false.
        dest.writeInt(this.marking ? 1 : 0);
        dest.writeInt(this.deleted);
        dest.writeInt(this.hasNote);
        dest.writeInt(this.count);
        dest.writeInt(this.containSelf);
        dest.writeString(this.noteCids);
        dest.writeString(this.chapterTitle);
    }

    /**
     * Builds an empty mark with ints at 0 and strings at null; operation is the only field that
     * gets a non-default value, DEFAULT's ordinal.
     */
    public PageMark() {
    }

    /**
     * Reads the Parcel in exactly the order writeToParcel wrote it; a single mismatch shifts every
     * later field onto the wrong value.
     */
    public PageMark(Parcel in) {
        this.uuid = in.readString();
        this.bookId = in.readString();
        this.content = in.readString();
        this.mark = in.readString();
        this.noteCid = in.readString();
        this.puid = in.readString();
        this.contentId = in.readInt();
        this.contentId2 = in.readInt();
        this.offset = in.readInt();
        this.offset2 = in.readInt();
        this.fileId = in.readInt();
        this.fileId2 = in.readInt();
        this.version = in.readLong();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.type = in.readInt();
        this.operation = in.readInt();
        // Any value other than 1 reads back as false.
        this.marking = in.readInt() == 1;
        this.deleted = in.readInt();
        this.hasNote = in.readInt();
        this.count = in.readInt();
        this.containSelf = in.readInt();
        this.noteCids = in.readString();
        this.chapterTitle = in.readString();
    }

    /**
     * Lets Android rebuild PageMark objects and arrays from a Parcel; createFromParcel hands the
     * Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<PageMark> CREATOR = new Parcelable.Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel source) {
            return new PageMark(source);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };


    /**
     * Pending change on a mark; the operation field stores its ordinal.
     */
    public enum OPERATION {
        DEFAULT, MODIFY, DELETE
    }

    /**
     * Ordinals 0, 1 and 2 line up with the type codes noted on the type field.
     */
    public enum TYPE {
        UNDERLINE, CURVE, HIGHLIGHT;
    }
}
