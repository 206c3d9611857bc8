// Stand-in for MuPDF's Java side (com.artifex.mupdf): a line of a text block: its box and spans.
package com.artifex.mupdf;

public class LineInfo {
    public float x0;
    public float y0;
    public float x1;
    public float y1;
    public SpanInfo[] spans;
}
