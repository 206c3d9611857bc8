// Stand-in for MuPDF's Java side (com.artifex.mupdf): the text layout of a page: its blocks (none when the engine gives no text).
package com.artifex.mupdf;

public class PageWordInfo {
    public BlockInfo[] blocks;
}
