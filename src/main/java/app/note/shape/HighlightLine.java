/*
 * Highlight line that snaps to horizontal or vertical. extendStroke redraws the path from
 * startPoint to a snapped end and keeps that end as the second stored point. createPath rebuilds
 * the segment from the first two stored points.
 */
package app.note.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.annotation.AnnotationData;

public class HighlightLine extends NoteShape {

    @Override
    public boolean containsPoint(float x, float y) {
        path.computeBounds(bounds, true);
        RectF rectF = new RectF(bounds);
        // A padding of 20 makes this thin line easier to hit than a freehand stroke, which pads by
        // 10.
        rectF.left -= 20;
        rectF.top -= 20;
        rectF.right += 20;
        rectF.bottom += 20;
        return rectF.contains(x, y);
    }

    @Override
    public void move(float dx, float dy) {
        // The base move offsets only the path, so both end points are shifted here as well.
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
        // This rebinds startPoint and endPoint to the stored list objects, so later moves and
        // drags change those same objects.
        startPoint = points.get(0);
        endPoint = points.get(1);

        newPath.moveTo(startPoint.x, startPoint.y);
        newPath.lineTo(endPoint.x, endPoint.y);
        return newPath;
    }

    @Override
    public void addPoint(float x, float y) {
        points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public void extendStroke(float oldX, float oldY, float newX, float newY) {
        // Movement under 2 units on both axes is ignored, and the previous path stays.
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
            // The direction is chosen by slope. A drag from (0,0) to (10,4) gives a ratio of 0.4,
            // so the end snaps to (10,0). A drag to (3,9) gives a ratio of 3, so it snaps to
            // (0,9). When absX is 0 the ratio is infinite, and the line goes vertical.
            if (absY / absX < 1) {// 如果趋势是水平的
                offsetY = startPoint.y;
            } else {// 表明是竖
                offsetX = startPoint.x;
            }
        } else {
            // A zero vertical change is already horizontal, so y stays at startPoint.y.
            offsetY = startPoint.y;
        }

        path.lineTo(offsetX, offsetY);
        endPoint.x = offsetX;
        endPoint.y = offsetY;

        // endPoint is added only when just the start is stored. The list then holds this same
        // object, so later drags update the entry in place.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }
}
