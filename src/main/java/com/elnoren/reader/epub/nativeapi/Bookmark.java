package com.elnoren.reader.epub.nativeapi;

/**
 * A position in an EPUB: the file (spine item), the paragraph (content id) and the character offset in it;
 * pageNumber is the 1-based page of the file it falls on once resolved.
 */
public class Bookmark {
    public int fileId;
    public int contentId;
    public int offset;
    public int pageNumber;

    /** Back to the start of the book. */
    public void reset() {
        fileId = 0;
        contentId = 0;
        offset = 0;
        pageNumber = 0;
    }

    public Bookmark copy() {
        Bookmark b = new Bookmark();
        b.fileId = fileId;
        b.contentId = contentId;
        b.offset = offset;
        b.pageNumber = pageNumber;
        return b;
    }

    /** Whether both point at the same place (file, paragraph and offset). */
    public boolean location(Bookmark other) {
        return other != null && fileId == other.fileId && contentId == other.contentId && offset == other.offset;
    }

    /** Orders positions in reading order: negative when this comes first. */
    public int compareTo(Bookmark other) {
        if (fileId != other.fileId) {
            return fileId - other.fileId;
        }
        if (contentId != other.contentId) {
            return contentId - other.contentId;
        }
        return offset - other.offset;
    }

    @Override
    public String toString() {
        return fileId + "," + contentId + "," + offset + "," + pageNumber;
    }
}
