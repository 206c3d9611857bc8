package com.elnoren.imageeditlibrary.watermark.bean;

import java.util.List;

/**
 * The "data" of the font list answer: the fonts a text watermark can use.
 */
public class WatermarkFontData {
    public List<WatermarkFont> list;
}
