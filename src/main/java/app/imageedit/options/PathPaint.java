/*
 * Bundles a Path and a Paint into one object; both final fields are set once in the constructor
 * and read through getters.
 */
package app.imageedit.options;

import android.graphics.Paint;
import android.graphics.Path;

//集合“画笔路径”对象封装
public class PathPaint {
    public final Path path;
    public final Paint paint;

    public PathPaint(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

}
