package com.elnoren.reader.epub.nativeapi;

/**
 * The start and end positions of one paragraph.
 */
public class ParagrahFlagInfo {
    public Bookmark paragrahStart;
    public Bookmark paragrahEnd;

    public Bookmark getParagrahStart() {
        return paragrahStart;
    }

    public Bookmark getParagrahEnd() {
        return paragrahEnd;
    }
}
