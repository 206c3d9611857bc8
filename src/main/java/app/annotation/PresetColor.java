/*
 * Wraps a fixed ARGB colour int as a ColorSource. applyTo hands itself to a pen's setColor, which
 * is how the value reaches that pen's paint.
 */
package app.annotation;

import app.note.ColorSource;
import app.note.NotePen;

public class PresetColor implements ColorSource {

    public int value;

    /**
     * ARGB values. All share alpha 0x80 except PRESET_COLOR_8 (opaque) and PRESET_COLOR_9.
     */
    public static final int PRESET_COLOR_1 = 0x8000CCFF;
    public static final int PRESET_COLOR_2 = 0x80FFFF00;
    public static final int PRESET_COLOR_3 = 0x80FF0000;
    public static final int PRESET_COLOR_4 = 0x800000FF;
    public static final int PRESET_COLOR_5 = 0x8035FF43;
    public static final int PRESET_COLOR_6 = 0x80000000;
    public static final int PRESET_COLOR_7 = 0x80E09DFF;
    public static final int PRESET_COLOR_8 = 0xFF157DD7;
    public static final int PRESET_COLOR_9 = 0x20FFFF00;

    /**
     * Uses the same value as PRESET_COLOR_2.
     */
    public PresetColor() {
        this(0x80FFFF00);
    }
    public PresetColor(int color) {
        this.value = color;
    }

    @Override
    public int getColor() {
        return value;
    }

    @Override
    public ColorSource applyTo(NotePen pen) {
        pen.setColor(this);
        return this;
    }

}
