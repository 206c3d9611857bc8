/*
 * Plain holder pairing a menu entry's title with an int colour; create just forwards to the
 * constructor.
 */
package app.course.file;

public class ClazzMenuItem {
    public String title;
    public int color;

    public ClazzMenuItem(String title, int color) {
        this.title = title;
        this.color = color;
    }

    public static ClazzMenuItem create(String title, int color){
        return new ClazzMenuItem(title,color);
    }
}
