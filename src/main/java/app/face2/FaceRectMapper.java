package app.face2;

import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

/** Places a face found in a bitmap on the view that shows the bitmap at another size. */
public class FaceRectMapper {

    /**
     * A square around the point between the eyes, as wide as twice the eye distance, scaled from the
     * bitmap's size to the view's.
     */
    public static RectF toRectF(FaceDetector.Face face, int bitmapWidth, int bitmapHeight, float viewWidth, float viewHeight) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        float half = face.eyesDistance();
        float sx = bitmapWidth > 0 ? viewWidth / bitmapWidth : 1f;
        float sy = bitmapHeight > 0 ? viewHeight / bitmapHeight : 1f;
        return new RectF((mid.x - half) * sx, (mid.y - half) * sy, (mid.x + half) * sx, (mid.y + half) * sy);
    }
}
