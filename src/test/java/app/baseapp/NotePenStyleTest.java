/*
 * Checks how Pen and AnnotationStyle set up a Paint per shape. A highlight pen ends at size 20
 * with a butt cap and the preset colour, and a freehand pen keeps its size with a round stroke. A
 * note pen's colour reads back as transparent, and a rectangle starts at size 10.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Paint;

import app.annotation.AnnotationStyle;
import app.annotation.Pen;
import app.annotation.PresetColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Book note pens: each shape's stroke width, cap and fill, and the colour a tag note keeps. */
@RunWith(RobolectricTestRunner.class)
public class NotePenStyleTest {

    @Test
    public void shapesKeepTheirOwnStrokeAndColour() {
        AnnotationStyle style = new AnnotationStyle();
        style.penShape = Pen.SHAPE_HIGHLIGHT;
        style.colorValue = PresetColor.PRESET_COLOR_3;
        Pen highlight = style.createPen();
        highlight.setColor(style.createColor());
        highlight.setSize(Pen.SIZE_2);
        highlight.applyStyle(null);
        // Although setSize asked for SIZE_2, the highlight pen is at SIZE_20 after applyStyle.
        assertEquals(Pen.SIZE_20, highlight.getSize(), 0f);
        assertEquals(20f, highlight.getPaint().getStrokeWidth(), 0f);
        assertEquals(Paint.Cap.BUTT, highlight.getPaint().getStrokeCap());
        assertEquals(PresetColor.PRESET_COLOR_3, highlight.getPaint().getColor());

        Pen line = new Pen(Pen.SHAPE_FREEDOM);
        line.setSize(Pen.SIZE_5);
        line.applyStyle(null);
        assertEquals(5f, line.getPaint().getStrokeWidth(), 0f);
        assertEquals(Paint.Style.STROKE, line.getPaint().getStyle());
        assertEquals(Paint.Cap.ROUND, line.getPaint().getStrokeCap());

        Pen tag = new Pen(Pen.SHAPE_NOTE);
        tag.setColor(new PresetColor(PresetColor.PRESET_COLOR_1));
        // After PRESET_COLOR_1 is set, the note pen's colour reads back as Color.TRANSPARENT.
        assertEquals(Color.TRANSPARENT, tag.getColor().getColor());
        assertEquals(Pen.SIZE_10, new Pen(Pen.SHAPE_RECT).getSize(), 0f);
    }
}
