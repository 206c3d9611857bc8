// Stand-in for MuPDF's Java side (com.artifex.mupdf): a word of a span: its box.
package com.artifex.mupdf;

public class WordInfo {
    public float x0;
    public float y0;
    public float x1;
    public float y1;
}
