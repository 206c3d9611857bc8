// Stand-in for MuPDF's Java side (com.artifex.mupdf): a span of a line: its box and words.
package com.artifex.mupdf;

public class SpanInfo {
    public float x0;
    public float y0;
    public float x1;
    public float y1;
    public WordInfo[] words;
}
