package com.elnoren.reader.epub.nativeapi;

/**
 * The text laid out on one page: the file it belongs to and its lines with their words and positions.
 */
public class PageTextInfo {
    public int fileId;
    public TextLineInfo[] lineArr = new TextLineInfo[0];
}
