/*
 * Static geometry helpers for placing and hit-testing stickers. locatePoint turns a Position into
 * the top-left point of a box inside a target rectangle. nearestPosition finds the Position a
 * sticker is closest to by comparing its centre, through distance, with anchors from quarterPoint
 * or sixthPoint. containsPoint tests a touch against a rectangle and, when a Matrix is given, maps
 * the rectangle's corners and uses isInsideQuad; mapPoint and mapRect wrap Matrix mapping.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class StickerGeometry {

    /**
     * Euclidean distance; integer coordinates make the differences exact before squaring, e.g.
     * (0,0) to (3,4) gives 5.0.
     */
    public static double distance(Point p1, Point p2) {
        int x1 = p1.x;
        int x2 = p2.x;

        int y1 = p1.y;
        int y2 = p2.y;

        int deltaX = Math.abs(x1 - x2);
        int deltaY = Math.abs(y1 - y2);

        double powDeltaX = Math.pow(Math.abs(deltaX), 2);
        double powDeltaY = Math.pow(Math.abs(deltaY), 2);
        return Math.sqrt(powDeltaX + powDeltaY);
    }

    /**
     * Returns the top-left of a width x height box. Left and right positions are inset by
     * spacingH, top and bottom by spacingV, and centred axes ignore spacing. For example,
     * RightBottom in a 1000x800 rect at the origin, with a 100x50 box and spacing 20, gives (880,
     * 730).
     */
    public static Point locatePoint(StickerConfig.Position nearP, RectF dstRect, int width, int height, int spacingH, int spacingV) {
        Point point = new Point();
        if (nearP == StickerConfig.Position.LeftTop) {
            point.x = (int) (dstRect.left + spacingH);
            point.y = (int) (dstRect.top + spacingV);
        } else if (nearP == StickerConfig.Position.Left) {
            point.x = (int) (dstRect.left + spacingH);
            // height / 2 is integer division, so for odd heights the half rounds down before the
            // sum is truncated.
            point.y = (int) (dstRect.top + dstRect.height() / 2 - height / 2);
        } else if (nearP == StickerConfig.Position.LeftBottom) {
            point.x = (int) (dstRect.left + spacingH);
            point.y = (int) (dstRect.bottom - height - spacingV);
        } else if (nearP == StickerConfig.Position.RightTop) {
            point.x = (int) (dstRect.right - width - spacingH);
            point.y = (int) (dstRect.top + spacingV);
        } else if (nearP == StickerConfig.Position.Right) {
            point.x = (int) (dstRect.right - width - spacingH);
            point.y = (int) (dstRect.top + dstRect.height() / 2 - height / 2);
        } else if (nearP == StickerConfig.Position.RightBottom) {
            point.x = (int) (dstRect.right - width - spacingH);
            point.y = (int) (dstRect.bottom - height - spacingV);
        } else if (nearP == StickerConfig.Position.Top) {
            point.x = (int) (dstRect.left + dstRect.width() / 2 - width / 2);
            point.y = (int) (dstRect.top + spacingV);
        } else if (nearP == StickerConfig.Position.Bottom) {
            point.x = (int) (dstRect.left + dstRect.width() / 2 - width / 2);
            point.y = (int) (dstRect.bottom - height - spacingV);
        } else {
            point.x = (int) (dstRect.left + dstRect.width() / 2 - width / 2);
            point.y = (int) (dstRect.top + dstRect.height() / 2 - height / 2);
        }
        return point;
    }

    public static PointF mapPoint(Matrix matrix, float x, float y) {
        // Matrix.mapPoints transforms the array in place, so the result is read back from the
        // array.
        float[] pnts = new float[]{x, y};
        matrix.mapPoints(pnts);
        return new PointF(pnts[0], pnts[1]);
    }

    public static StickerConfig.Position nearestPosition(RectF outRect, RectF dstRect, int tilePosition) {
        Point point = new Point();
        // The sticker centre is truncated to ints to match the Point-based distance.
        point.x = (int) outRect.centerX();
        point.y = (int) outRect.centerY();

        List<StickerConfig.Position> positionList = new ArrayList<>();
        // With tilePosition equal to 5, only the four corners and the centre are candidates,
        // scored against quarter points; otherwise all nine positions are scored against sixth
        // points.
        if (tilePosition == 5) {
            positionList.add(StickerConfig.Position.LeftTop);
            positionList.add(StickerConfig.Position.LeftBottom);
            positionList.add(StickerConfig.Position.RightTop);
            positionList.add(StickerConfig.Position.RightBottom);
            positionList.add(StickerConfig.Position.Center);
        } else {
            positionList.add(StickerConfig.Position.LeftTop);
            positionList.add(StickerConfig.Position.Left);
            positionList.add(StickerConfig.Position.LeftBottom);
            positionList.add(StickerConfig.Position.RightTop);
            positionList.add(StickerConfig.Position.Right);
            positionList.add(StickerConfig.Position.RightBottom);
            positionList.add(StickerConfig.Position.Top);
            positionList.add(StickerConfig.Position.Bottom);
            positionList.add(StickerConfig.Position.Center);
        }

        // The first candidate normally beats this start value. The comparison is a strict <, so
        // ties keep the earlier list entry; a centre exactly between LeftTop and Center gives
        // LeftTop.
        double minDist = Integer.MAX_VALUE;
        StickerConfig.Position nearP = null;

        for (StickerConfig.Position position : positionList) {
            Point target = tilePosition == 5 ?
                    quarterPoint(dstRect, position) : sixthPoint(dstRect, position);
            double curDist = distance(point, target);

            if (curDist < minDist) {
                minDist = curDist;
                nearP = position;
            }
        }
        return nearP;
    }

    /**
     * Anchors sit a quarter of the width and height in from the edges. For a 400x400 rect at the
     * origin, LeftTop is (100,100) and RightBottom is (300,300); any other position maps to the
     * centre.
     */
    public static Point quarterPoint(RectF dstRect, StickerConfig.Position nearP) {
        Point point = new Point();
        if (nearP == StickerConfig.Position.LeftTop) {
            point.x = (int) (dstRect.left + dstRect.width() / 4);
            point.y = (int) (dstRect.top + dstRect.height() / 4);
        } else if (nearP == StickerConfig.Position.LeftBottom) {
            point.x = (int) (dstRect.left + dstRect.width() / 4);
            point.y = (int) (dstRect.bottom - dstRect.height() / 4);
        } else if (nearP == StickerConfig.Position.RightTop) {
            point.x = (int) (dstRect.right - dstRect.width() / 4);
            point.y = (int) (dstRect.top + dstRect.height() / 4);
        } else if (nearP == StickerConfig.Position.RightBottom) {
            point.x = (int) (dstRect.right - dstRect.width() / 4);
            point.y = (int) (dstRect.bottom - dstRect.height() / 4);
        } else {
            point.x = (int) dstRect.centerX();
            point.y = (int) dstRect.centerY();
        }
        return point;
    }

    /**
     * Anchors sit a sixth in from the edges, at the cell centres of a 3x3 grid. For a 600x600 rect
     * at the origin, LeftTop is (100,100) and Right is (500,300).
     */
    public static Point sixthPoint(RectF dstRect, StickerConfig.Position nearP) {
        Point point = new Point();
        if (nearP == StickerConfig.Position.LeftTop) {
            point.x = (int) (dstRect.left + dstRect.width() / 6);
            point.y = (int) (dstRect.top + dstRect.height() / 6);
        } else if (nearP == StickerConfig.Position.Left) {
            point.x = (int) (dstRect.left + dstRect.width() / 6);
            point.y = (int) (dstRect.top + dstRect.height() / 2);
        } else if (nearP == StickerConfig.Position.LeftBottom) {
            point.x = (int) (dstRect.left + dstRect.width() / 6);
            point.y = (int) (dstRect.bottom - dstRect.height() / 6);
        } else if (nearP == StickerConfig.Position.RightTop) {
            point.x = (int) (dstRect.right - dstRect.width() / 6);
            point.y = (int) (dstRect.top + dstRect.height() / 6);
        } else if (nearP == StickerConfig.Position.Right) {
            point.x = (int) (dstRect.right - dstRect.width() / 6);
            point.y = (int) (dstRect.top + dstRect.height() / 2);
        } else if (nearP == StickerConfig.Position.RightBottom) {
            point.x = (int) (dstRect.right - dstRect.width() / 6);
            point.y = (int) (dstRect.bottom - dstRect.height() / 6);
        } else if (nearP == StickerConfig.Position.Top) {
            point.x = (int) dstRect.centerX();
            point.y = (int) (dstRect.top + dstRect.height() / 6);
        } else if (nearP == StickerConfig.Position.Bottom) {
            point.x = (int) dstRect.centerX();
            point.y = (int) (dstRect.bottom - dstRect.height() / 6);
        } else {
            point.x = (int) dstRect.centerX();
            point.y = (int) dstRect.centerY();
        }
        return point;
    }

    public static boolean containsPoint(RectF dstRect, float x, float y, Matrix matrix) {
        // A null or empty rectangle never contains a point.
        if (dstRect == null || dstRect.isEmpty()) {
            return false;
        }
        if (matrix != null) {
            // Mapping the four corners tests a rotated or skewed sticker against its drawn outline
            // instead of its axis-aligned rectangle.
            PointF p1 = mapPoint(matrix, dstRect.left, dstRect.top);
            PointF p2 = mapPoint(matrix, dstRect.right, dstRect.top);
            PointF p3 = mapPoint(matrix, dstRect.left, dstRect.bottom);
            PointF p4 = mapPoint(matrix, dstRect.right, dstRect.bottom);
            return isInsideQuad(new PointF(x, y), p1, p2, p3, p4);
        } else {
            return dstRect.contains(x, y);
        }
    }

    // 射线法判断，从point点向右作水平直线，穿过四边形的边偶数次判定为不包围，奇数次为包围
    public static boolean isInsideQuad(PointF point, PointF a, PointF b, PointF c, PointF d) {
        // The corners are reordered to top-left, bottom-left, bottom-right, top-right, so
        // consecutive entries, with wrap-around, form the quad's edges around its outline.
        PointF[] p = new PointF[]{a, c, d, b};
        int intersectionCount = 0;
        for (int i = 0; i < p.length; i++) {
            PointF v1 = p[i];
            PointF v2 = p[(i + 1) % p.length];
            // Horizontal edges are skipped because the interpolation below would divide by zero;
            // edges whose y-span misses the point cannot cross its line.
            if (v1.y == v2.y || point.y < Math.min(v1.y, v2.y) || point.y > Math.max(v1.y, v2.y))
                continue;
            // Linear interpolation gives the x where the edge crosses the point's horizontal line;
            // only crossings strictly to the right are counted.
            double x = (double) (point.y - v1.y) * (v2.x - v1.x) / (v2.y - v1.y) + v1.x;
            if (x > point.x)
                intersectionCount++;
        }
        // An odd count means inside; e.g. a point inside an upright square crosses only the
        // square's right edge, once.
        return (intersectionCount % 2 == 1);
    }


    public static RectF mapRect(RectF source, Matrix matrix) {
        PointF p1 = mapPoint(matrix, source.left, source.top);
        PointF p2 = mapPoint(matrix, source.right, source.top);
        PointF p3 = mapPoint(matrix, source.left, source.bottom);
        PointF p4 = mapPoint(matrix, source.right, source.bottom);
        // The result is built from the mapped top-left y, top-right x, bottom-left x and
        // bottom-right y; for a pure translate or positive scale this equals the mapped rectangle.
        return new RectF(p3.x, p1.y, p2.x, p4.y);
    }
}
