package com.elnoren.reader.document;

import android.graphics.RectF;

import org.w3c.dom.Element;

/**
 * A highlight or note on a PDF page: its page, the image size it was made at, the marked boxes and
 * start/end points (end below zero for a point note), type, colour, texts and time, the tag icon's
 * rectangle on screen, and the note XML element that holds it with its parent.
 */
public class HighLightInfo {
    public int pageNo;
    public int pageType;
    public int imgWidth;
    public int imgHeight;
    public RectF[] boxes;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int noteType;
    public int color;
    public String noteText;
    public String tipText;
    public String dateTime;
    public RectF noteTagRect;
    public Element mXmlSelf;
    public Element mXmlParent;

    /** The boxes widened by space on every side (for hit tests); null when there are none. */
    public RectF[] dealBoxesSpace(int space) {
        if (boxes == null) {
            return null;
        }
        RectF[] result = new RectF[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            RectF box = boxes[i];
            result[i] = box == null ? null
                    : new RectF(box.left - space, box.top - space, box.right + space, box.bottom + space);
        }
        return result;
    }
}
