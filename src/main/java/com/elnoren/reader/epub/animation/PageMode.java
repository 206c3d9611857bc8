package com.elnoren.reader.epub.animation;

/**
 * How the EPUB reader turns a page; the reader settings store its ordinal.
 */
public enum PageMode {
    SIMULATION,
    COVER,
    SLIDE
}
