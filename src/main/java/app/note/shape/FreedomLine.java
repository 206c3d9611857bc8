/*
 * Freehand stroke. beginStroke records the start point. extendStroke appends smoothed quadratic
 * segments to the live path and stores each raw touch point, and createPath rebuilds the same
 * smoothed curve from the stored points. Moving shifts both the path and every stored point, so
 * the two stay in step.
 */
package app.note.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.annotation.AnnotationData;

public class FreedomLine extends NoteShape {

    @Override
    public boolean containsPoint(float x, float y) {
        // The hit test refreshes bounds from the path and pads them by 10 on each side; for
        // example, bounds 0..100 accept x from -10 to 110.
        path.computeBounds(bounds, true);
        RectF rectF = new RectF(bounds);
        rectF.left -= 10;
        rectF.top -= 10;
        rectF.right += 10;
        rectF.bottom += 10;
        return rectF.contains(x, y);
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        for (PointF pt : points) {
            pt.x += dx;
            pt.y += dy;
        }
    }

    @Override
    public void offsetBy(float dx, float dy) {
        // offsetBy moves by the negated deltas, so offsetBy(5, 0) shifts the stroke 5 units left.
        move(-dx, -dy);
    }

    @Override
    public AnnotationData toData() {
        AnnotationData data = super.toData();
        data.type = "FreedomLine";
        // The points list is assigned by reference, not copied.
        data.points = points;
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
        if (points == null || points.isEmpty()) {
            return null;
        }

        Path newPath = new Path();
        PointF first = points.get(0);
        float prevX = first.x;
        float prevY = first.y;
        newPath.moveTo(prevX, prevY);

        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);
            // Each segment uses the previous point as its control point and the midpoint to the
            // next point as its end. Points (0,0), (10,0), (20,10) give quadTo(0,0,5,0) and then
            // quadTo(10,0,15,5).
            float x = (point.x + prevX) / 2;
            float y = (point.y + prevY) / 2;
            newPath.quadTo(prevX, prevY, x, y);
            prevX = point.x;
            prevY = point.y;
        }
        return newPath;
    }

    @Override
    public void addPoint(float x, float y) {
        // This stores the shared startPoint object; the x and y arguments are not used.
        points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public void extendStroke(float oldX, float oldY, float newX, float newY) {
        // This uses the same midpoint smoothing as createPath, so the live stroke matches the
        // rebuilt one.
        path.quadTo(oldX, oldY, (newX + oldX) / 2, (newY + oldY) / 2);
        points.add(new PointF(newX, newY));
        path.computeBounds(bounds, true);
    }
}
