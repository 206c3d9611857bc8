/*
 * Straight line that snaps to horizontal or vertical while being dragged. The live path is redrawn
 * from startPoint to the snapped end, and that end becomes the second stored point. createPath
 * rebuilds the segment from the first two points. It differs from HighlightLine only in its
 * serialized type.
 */
package app.note.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.annotation.AnnotationData;

public class StraightLine extends NoteShape {

    @Override
    public AnnotationData toData() {
        AnnotationData data = super.toData();
        data.type = "Line";
        return data;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // A 20-unit margin around the path bounds lets a zero-height or zero-width line still be
        // hit.
        path.computeBounds(bounds, true);
        RectF rectF = new RectF(bounds);
        rectF.left -= 20;
        rectF.top -= 20;
        rectF.right += 20;
        rectF.bottom += 20;
        return rectF.contains(x, y);
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        // The base move offsets only the path, so the end points follow here.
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
    public void beginStroke(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public Path createPath() {
        // Fewer than two stored points yields null, not an empty path.
        if (points == null || points.size() < 2) {
            return null;
        }

        Path newPath = new Path();
        // This rebinds both end points to the stored list objects, so later edits act on them.
        startPoint = points.get(0);
        endPoint = points.get(1);

        newPath.moveTo(startPoint.x, startPoint.y);
        newPath.lineTo(endPoint.x, endPoint.y);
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
        // Movement under 2 units on both axes keeps the previous line.
        if (Math.abs(startPoint.x - newX) < 2
                && Math.abs(startPoint.y - newY) < 2) {// 表明手指只有滑动很小的范围
            return;
        }

        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        float absX = Math.abs(newX - startPoint.x);
        float absY = Math.abs(newY - startPoint.y);
        float offsetX = newX;
        float offsetY = newY;
        if (absY != 0) {// 表明不是水平直线
            // A 45-degree drag from (0,0) to (8,8) gives a ratio of 1, which is not below 1, so it
            // snaps vertical to (0,8). A drag to (9,3) snaps to (9,0).
            if (absY / absX < 1) {// 如果趋势是水平的
                offsetY = startPoint.y;
            } else {// 表明是竖
                offsetX = startPoint.x;
            }
        } else {
            // With no vertical change the line is horizontal, so y stays at startPoint.y.
            offsetY = startPoint.y;
        }

        path.lineTo(offsetX, offsetY);
        endPoint.x = offsetX;
        endPoint.y = offsetY;

        // endPoint is added once. Afterwards the list already holds that object, and later drags
        // update it in place.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }
}
