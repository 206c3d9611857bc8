package com.elnoren.reader.epub.nativeapi;

/**
 * One entry of an EPUB's table of contents: its title, depth (level, 0 at the top), its place in the list
 * (index), the link it points at and, once resolved, its bookmark and the pages it spans.
 */
public class Catalog {
    public int index;
    public int level;
    public String title;
    public String link;
    public Bookmark bookmark;
    public int startPage;
    public int endPage;
}
