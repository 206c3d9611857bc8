/*
 * Locates a four-cornered symbol in a binary image and resamples it into a bit grid. detect starts
 * from the four points found by WhiteRectangleDetector and reorders them so the side with the
 * fewest black-white changes comes first. It then orients the corners, recomputes the last one,
 * nudges all four inward, derives the grid size from transition counts and hands the corners to
 * GridSampler. Every geometric decision rests on countTransitions, which walks a pixel line
 * through the shared image.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.WhiteRectangleDetector;

public final class QrDetector {
    public final BitMatrix image;
    public final WhiteRectangleDetector finder;

    /**
     * The WhiteRectangleDetector constructor can throw NotFoundException, as declared, so building
     * a detector may fail.
     */
    public QrDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.finder = new WhiteRectangleDetector(image);
    }

    /**
     * Moves a point one pixel farther from the given centre on each axis; a point exactly on a
     * centre line moves in the positive direction.
     */
    public static ResultPoint expandPoint(ResultPoint point, float centerX, float centerY) {
        float x = point.getX();
        float y = point.getY();
        float dx = x < centerX ? x - 1.0f : x + 1.0f;
        float dy = y < centerY ? y - 1.0f : y + 1.0f;
        return new ResultPoint(dx, dy);
    }

    public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight, int dimX, int dimY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();
        // Grid coordinates (0.5, 0.5), (dimX-0.5, 0.5), (dimX-0.5, dimY-0.5) and (0.5, dimY-0.5)
        // are paired with topLeft, bottomRight, bottomLeft and topRight in that order, so the
        // corners map to cell centres rather than to cell edges.
        return sampler.sampleGrid(image, dimX, dimY, 0.5f, 0.5f, (float) dimX - 0.5f, 0.5f, (float) dimX - 0.5f, (float) dimY - 0.5f, 0.5f, (float) dimY - 0.5f, topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY(), topRight.getX(), topRight.getY());
    }

    /**
     * Returns the point 1/(steps+1) of the way from from to to; for example, from (0,0) to (10,20)
     * with steps 4 gives (2,4).
     */
    public static ResultPoint pointBetween(ResultPoint from, ResultPoint to, int steps) {
        float dx = to.getX() - from.getX();
        float total = (float) (steps + 1);
        float dy = (to.getY() - from.getY()) / total;
        float stepX = from.getX() + (dx / total);
        float stepY = from.getY() + dy;
        return new ResultPoint(stepX, stepY);
    }

    /**
     * Builds two candidates for corners[3] by stepping from the current bottomRight along the
     * topRight-to-bottomLeft or the topRight-to-topLeft vector, each step divided by the
     * transitions counted toward it plus one. A candidate outside the image is dropped. If both
     * lie inside, the one whose lines to right1 and left1 cross more transitions wins, and ties go
     * to corner2; if neither does, null is returned.
     */
    public ResultPoint findFourthCorner(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];
        int diag = countTransitions(topLeft, bottomRight);
        // right1 and left1 start at topLeft and bottomLeft and move a small fraction toward
        // topRight, so later counts are not taken on an edge pixel.
        ResultPoint right1 = pointBetween(topLeft, topRight, (countTransitions(topRight, bottomRight) + 1) * 4);
        ResultPoint left1 = pointBetween(bottomLeft, topRight, (diag + 1) * 4);
        int t1 = countTransitions(right1, bottomRight);
        int t2 = countTransitions(left1, bottomRight);
        float scale1 = (float) (t1 + 1);
        // Example: with t1 = 9, one tenth of the topRight-to-bottomLeft vector is added to
        // bottomRight.
        ResultPoint corner1 = new ResultPoint(bottomRight.getX() + ((bottomLeft.getX() - topRight.getX()) / scale1), bottomRight.getY() + ((bottomLeft.getY() - topRight.getY()) / scale1));
        float scale2 = (float) (t2 + 1);
        ResultPoint corner2 = new ResultPoint(bottomRight.getX() + ((topLeft.getX() - topRight.getX()) / scale2), bottomRight.getY() + ((topLeft.getY() - topRight.getY()) / scale2));
        if (!isInside(corner1)) {
            if (isInside(corner2)) {
                return corner2;
            }
            return null;
        } else if (!isInside(corner2)) {
            return corner1;
        } else {
            int s1 = countTransitions(right1, corner1) + countTransitions(left1, corner1);
            int s2 = countTransitions(right1, corner2) + countTransitions(left1, corner2);
            return s1 > s2 ? corner1 : corner2;
        }
    }

    /**
     * Throws NotFoundException when no fourth corner lands inside the image; the rectangle finder
     * and the sampler may also throw it.
     */
    public DetectorResult detect() throws NotFoundException {
        ResultPoint[] corners = orderCorners(finder.detect());
        corners = orientCorners(corners);
        // The fourth corner left by orientCorners is replaced with the computed one.
        corners[3] = findFourthCorner(corners);
        if (corners[3] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        corners = expandCorners(corners);
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];
        // Each dimension is the transition count plus one, rounded up to even: 11 transitions give
        // 12.
        int dimX = countTransitions(topLeft, bottomRight) + 1;
        int dimY = countTransitions(bottomLeft, bottomRight) + 1;
        if ((dimX & 1) == 1) {
            dimX++;
        }
        if ((dimY & 1) == 1) {
            dimY++;
        }
        // When the two sides differ by less than a 3:2 ratio, the grid is made square using the
        // larger side: 12 by 14 becomes 14 by 14, while 10 by 18 stays rectangular.
        if (dimX * 4 < dimY * 6 && dimY * 4 < dimX * 6) {
            dimX = Math.max(dimX, dimY);
            dimY = dimX;
        }
        BitMatrix bits = sampleGrid(image, topLeft, topRight, bottomLeft, bottomRight, dimX, dimY);
        return new DetectorResult(bits, new ResultPoint[]{topLeft, topRight, bottomLeft, bottomRight});
    }

    /**
     * Treats the input as a cycle corners[0], [1], [3], [2] and counts transitions along each of
     * its four sides. It rotates the cycle so the side with the fewest transitions lies between
     * the returned [1] and [2]. The comparisons are strict, so on ties the earlier side wins.
     */
    public ResultPoint[] orderCorners(ResultPoint[] corners) {
        ResultPoint p0 = corners[0];
        ResultPoint p1 = corners[1];
        ResultPoint p3 = corners[3];
        ResultPoint p2 = corners[2];
        int i0 = countTransitions(p0, p1);
        int i1 = countTransitions(p1, p3);
        int i2 = countTransitions(p3, p2);
        int i3 = countTransitions(p2, p0);
        ResultPoint[] ordered = new ResultPoint[]{p2, p0, p1, p3};
        int min = i0;
        if (min > i1) {
            ordered[0] = p0;
            ordered[1] = p1;
            ordered[2] = p3;
            ordered[3] = p2;
            min = i1;
        }
        if (min > i2) {
            ordered[0] = p1;
            ordered[1] = p3;
            ordered[2] = p2;
            ordered[3] = p0;
            min = i2;
        }
        if (min > i3) {
            ordered[0] = p3;
            ordered[1] = p2;
            ordered[2] = p0;
            ordered[3] = p1;
        }
        return ordered;
    }

    /**
     * Counts transitions from a point just off topRight to topLeft, and from a point just off
     * bottomLeft to bottomRight. If the first count is smaller the order is kept; otherwise it
     * becomes topRight, bottomLeft, bottomRight, topLeft. The array is changed in place and
     * returned.
     */
    public ResultPoint[] orientCorners(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];
        // Dividing by (transitions + 1) * 4 + 1 moves each test point about a quarter of an
        // average run along the diagonal, away from the corner.
        int steps = (countTransitions(topLeft, bottomRight) + 1) * 4;
        ResultPoint nearTopRight = pointBetween(topRight, bottomLeft, steps);
        ResultPoint nearBottomLeft = pointBetween(bottomLeft, topRight, steps);
        if (countTransitions(nearTopRight, topLeft) < countTransitions(nearBottomLeft, bottomRight)) {
            corners[0] = topLeft;
            corners[1] = topRight;
            corners[2] = bottomLeft;
            corners[3] = bottomRight;
        } else {
            corners[0] = topRight;
            corners[1] = bottomLeft;
            corners[2] = bottomRight;
            corners[3] = topLeft;
        }
        return corners;
    }

    /**
     * x may be 0, but y must be strictly greater than 0; both are capped at the last pixel index.
     */
    public boolean isInside(ResultPoint point) {
        return point.getX() >= 0.0f && point.getX() <= ((float) (image.getWidth() - 1)) && point.getY() > 0.0f && point.getY() <= ((float) (image.getHeight() - 1));
    }

    /**
     * Pushes each corner one pixel outward from the centroid. It then pulls each corner back
     * toward a neighbour by 1/(4*dimY+1) and toward the opposite corner by 1/(4*dimX+1), using
     * even dimensions estimated from transitions, so the corners move slightly inside the symbol.
     */
    public ResultPoint[] expandCorners(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];
        int horizontal = countTransitions(topLeft, bottomRight) + 1;
        ResultPoint topMid = pointBetween(topLeft, topRight, (countTransitions(bottomLeft, bottomRight) + 1) * 4);
        ResultPoint leftMid = pointBetween(bottomLeft, topRight, horizontal * 4);
        int dimX = countTransitions(topMid, bottomRight) + 1;
        int dimY = countTransitions(leftMid, bottomRight) + 1;
        if ((dimX & 1) == 1) {
            dimX++;
        }
        if ((dimY & 1) == 1) {
            dimY++;
        }
        float cx = (topLeft.getX() + topRight.getX() + bottomLeft.getX() + bottomRight.getX()) / 4.0f;
        float cy = (topLeft.getY() + topRight.getY() + bottomLeft.getY() + bottomRight.getY()) / 4.0f;
        topLeft = expandPoint(topLeft, cx, cy);
        topRight = expandPoint(topRight, cx, cy);
        bottomLeft = expandPoint(bottomLeft, cx, cy);
        bottomRight = expandPoint(bottomRight, cx, cy);
        ResultPoint newTopLeft = pointBetween(pointBetween(topLeft, topRight, dimY * 4), bottomRight, dimX * 4);
        ResultPoint newTopRight = pointBetween(pointBetween(topRight, topLeft, dimY * 4), bottomLeft, dimX * 4);
        ResultPoint newBottomLeft = pointBetween(pointBetween(bottomLeft, bottomRight, dimY * 4), topRight, dimX * 4);
        ResultPoint newBottomRight = pointBetween(pointBetween(bottomRight, bottomLeft, dimY * 4), topLeft, dimX * 4);
        return new ResultPoint[]{newTopLeft, newTopRight, newBottomLeft, newBottomRight};
    }

    /**
     * Walks a Bresenham line from start toward end and counts colour changes between consecutive
     * pixels. The end pixel is not sampled, and the walk stops early when the minor axis has
     * reached its target. Example: along a row whose pixels at x 0 to 4 are white, black, black,
     * white, black, the count from x 0 to x 4 is 2.
     */
    public int countTransitions(ResultPoint start, ResultPoint end) {
        boolean currentPixel;
        int x1 = (int) start.getX();
        int y1 = (int) start.getY();
        int x2 = (int) end.getX();
        // Only the end y is clamped to the last row; the end x and the start point are used as
        // given.
        int y2 = Math.min(image.getHeight() - 1, (int) end.getY());
        // For lines steeper than 45 degrees, x and y are swapped so the loop always advances one
        // pixel along the longer axis; each image.get call swaps them back.
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        if (steep) {
            int temp = x1;
            x1 = y1;
            y1 = temp;
            int temp2 = x2;
            x2 = y2;
            y2 = temp2;
        }
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int ystep = y1 < y2 ? 1 : -1;
        int xstep = x1 < x2 ? 1 : -1;
        int x = x1;
        int y = y1;
        boolean previousPixel = image.get(steep ? y1 : x1, steep ? x1 : y1);
        int transitions = 0;
        int error = (-dx) / 2;
        while (x != x2) {
            currentPixel = image.get(steep ? y : x, steep ? x : y);
            if (currentPixel != previousPixel) {
                transitions++;
                previousPixel = currentPixel;
            }
            error += dy;
            if (error > 0) {
                if (y == y2) {
                    return transitions;
                }
                y += ystep;
                error -= dx;
            }
            x += xstep;
        }
        return transitions;
    }
}
