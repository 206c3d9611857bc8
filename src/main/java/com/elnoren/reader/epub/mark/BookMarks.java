package com.elnoren.reader.epub.mark;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmark in an epub book: the page it stands on (file, content and offset), its text, and
 * the sync state (version, operation). Rows live in the "bookMark" table, keyed by uuid.
 */
@Entity(tableName = "bookMark")
public class BookMarks {

    @NonNull
    @PrimaryKey
    private String uuid = "";

    private String bookId;
    private String content;
    private int contentId;
    private int fileId;
    private int offset;
    private String userId;
    private int version;
    private long createTime;
    /** Stored as an OPERATION ordinal; DEFAULT until the mark is changed or deleted. */
    private int operation = OPERATION.DEFAULT.ordinal();

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }


    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    /** What the next sync must do with the mark; stored and compared by ordinal. */
    public enum OPERATION {
        DEFAULT, MODIFY, DELETE
    }
}
