package app.subtitle;

/**
 * A named look of cues (ASS styles, TTML styling); colours are ARGB.
 */
public class SubtitleStyle {
    public String name;
    public String font = "Arial";
    public int fontSize = 20;
    public int color = 0xFFFFFFFF;
    public int backgroundColor = 0xFF000000;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    /** Position as the ASS numpad: 1-3 bottom, 4-6 middle, 7-9 top; left, centre, right. */
    public int alignment = 2;

    public SubtitleStyle(String name) {
        this.name = name;
    }
}
