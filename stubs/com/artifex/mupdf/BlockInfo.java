// Stand-in for MuPDF's Java side (com.artifex.mupdf): a text block of a page: its box and lines.
package com.artifex.mupdf;

public class BlockInfo {
    public float x0;
    public float y0;
    public float x1;
    public float y1;
    public LineInfo[] lines;
}
