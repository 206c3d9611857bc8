/*
 * Rectangular highlight dragged out from a start corner. extendStroke redraws an axis-aligned
 * rectangle between startPoint and the current touch and keeps the touch as endPoint. createPath
 * rebuilds the rectangle from the first two stored points. Both corners are held apart from the
 * path, so move shifts them along with it.
 */
package app.note.shape;

import android.graphics.Path;

import app.annotation.AnnotationData;

public class HighlightRect extends NoteShape {

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        startPoint.x += dx;
        startPoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
    }

    @Override
    public void offsetBy(float dx, float dy) {
        move(-dx, -dy);
    }

    @Override
    public AnnotationData toData() {
        AnnotationData data = super.toData();
        // This uses the same type string as HighlightLine, so the two cannot be told apart by type
        // alone.
        data.type = "HighLight";
        return data;
    }

    @Override
    public void beginStroke(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public Path createPath() {
        if (points == null || points.size() < 2) {
            return null;
        }

        Path newPath = new Path();
        // This rebinds both corners to the stored list objects, so later edits act on them.
        startPoint = points.get(0);
        endPoint = points.get(1);

        // The four branches order the corners so addRect gets left <= right and top <= bottom. For
        // example, start (50,50) and end (10,80) take the third branch and give left 10, top 50,
        // right 50, bottom 80.
        if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
            newPath.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Path.Direction.CCW);
        } else if (startPoint.x < endPoint.x && startPoint.y >= endPoint.y) {
            newPath.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, Path.Direction.CCW);
        } else if (startPoint.x >= endPoint.x && startPoint.y < endPoint.y) {
            newPath.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, Path.Direction.CCW);
        } else {
            newPath.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, Path.Direction.CCW);
        }
        return newPath;
    }

    @Override
    public void addPoint(float x, float y) {
        // This stores the startPoint object; x and y are not used.
        points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public void extendStroke(float oldX, float oldY, float newX, float newY) {
        // Drags under 2 units on both axes keep the previous rectangle.
        if (Math.abs(startPoint.x - newX) < 2
                && Math.abs(startPoint.y - newY) < 2) {// 表明手指只有滑动很小的范围
            return;
        }

        // reset clears the earlier rectangle, so each drag event leaves only the current one.
        path.reset();

        // This orders the corners the same way as createPath, using the live touch in place of
        // endPoint.
        if (startPoint.x < newX && startPoint.y < newY) {
            path.addRect(startPoint.x, startPoint.y, newX, newY, Path.Direction.CCW);
        } else if (startPoint.x < newX && startPoint.y >= newY) {
            path.addRect(startPoint.x, newY, newX, startPoint.y, Path.Direction.CCW);
        } else if (startPoint.x >= newX && startPoint.y < newY) {
            path.addRect(newX, startPoint.y, startPoint.x, newY, Path.Direction.CCW);
        } else {
            path.addRect(newX, newY, startPoint.x, startPoint.y, Path.Direction.CCW);
        }

        // endPoint keeps the raw touch position, with no snapping as the line shapes do.
        endPoint.x = newX;
        endPoint.y = newY;

        // endPoint is added only once. Later drags mutate the same object already in the list.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }
}
