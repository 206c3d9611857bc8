/*
 * Holds one sticker bitmap on an image-editing view. It keeps a Matrix that maps the bitmap to the
 * screen, the sticker's bounding rect, a padded border and two handle rects for delete and rotate.
 * attachBitmap must run first, because it builds every rect that draw, translateBy and
 * scaleAndRotate read. translateBy shifts the matrix and all rects by the same delta.
 * scaleAndRotate scales about the bound's center and rotates by the angle the rotate handle was
 * dragged. The two icons are static and decoded once for all instances.
 */
package app.imageedit.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.bitmap.RectUtils;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class StickerEditor {

    /**
     * PADDING is the margin in pixels added on each side of rBound to form rBorder. HANDLE_OFFSET
     * places a handle's top-left that far inside a border corner after a scale.
     */
    public static final int PADDING = 25, HANDLE_OFFSET = 30;
    public static final float MIN_SCALE_RATIO = 0.15f;
    /**
     * Shared by every instance and decoded by the first constructor that finds it null.
     */
    public static Bitmap DELETE_ICON;
    public static Bitmap ROTATE_ICON;
    public Bitmap b;
    public Matrix m;
    public Rect rSrc;
    /**
     * rDel and rRotate stay unrotated and are drawn under a rotated canvas. The Backup copies are
     * turned by the total rotation in scaleAndRotate, so they track where the handles appear on
     * screen.
     */
    public RectF rBound, rDelBackup, rDel, rRotateBackup, rRotate, rBorder;
    public Rect rBitmapIcon;
    /**
     * Total rotation in degrees, summed over every scaleAndRotate step.
     */
    public float rotation = 0;
    /**
     * Width of rBound at attach time, the base that MIN_SCALE_RATIO is measured against.
     */
    public float w;
    public boolean selected = false;

    public Paint mRed = new Paint();
    public Paint mFill = new Paint();
    public Paint mBorder = new Paint();
    public Paint mGreen = new Paint();

    /**
     * Configures the white, shadowed border stroke and loads the shared icons if they are not
     * loaded yet.
     */
    public StickerEditor(Context context) {
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setShadowLayer(6f, 1, 1, Color.GRAY);
        mBorder.setAntiAlias(true);
        mBorder.setStrokeWidth(4f);

        mRed.setColor(Color.RED);
        mRed.setAlpha(120);

        mGreen.setColor(Color.GREEN);
        mGreen.setAlpha(120);

        if (DELETE_ICON == null) {
            DELETE_ICON = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.image_edit_sticker_delete);
        }
        if (ROTATE_ICON == null) {
            ROTATE_ICON = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.image_edit_sticker_rotate);
        }
    }

    /**
     * The matrix already carries the rotation. The border and icons use unrotated rects, so the
     * canvas is rotated by the same angle about the border center to line them up. save/restore
     * keeps that rotation from affecting later drawing.
     */
    public void draw(Canvas c) {
        c.drawBitmap(b, m, null);
        if (selected) {
            c.save();
            c.rotate(rotation, rBorder.centerX(), rBorder.centerY());
            c.drawRoundRect(rBorder, 10, 10, mBorder);
            c.drawBitmap(DELETE_ICON, rBitmapIcon, rDel, null);
            c.drawBitmap(ROTATE_ICON, rBitmapIcon, rRotate, null);
            c.restore();
        }

    }

    public void attachBitmap(Bitmap aBitmap, View keyLayout) {
        b = aBitmap;
        rSrc = new Rect(0, 0, b.getWidth(), b.getHeight());
        // fit the sticker into half of the view's width, centered
        int width = Math.min(aBitmap.getWidth(), keyLayout.getWidth() >> 1), height = aBitmap.getHeight() * width / aBitmap.getWidth();
        // For example, an 800x600 bitmap in a 1000x1200 view gets width min(800, 500) = 500 and
        // height 600*500/800 = 375. It is then placed at left 500-250 = 250 and top 600-187 = 413.
        int left = (keyLayout.getWidth() >> 1) - (width >> 1);
        int top = (keyLayout.getHeight() >> 1) - (height >> 1);
        rBound = new RectF(left, top, left + width, top + height);
        m = new Matrix();
        // The bitmap is translated first and then scaled about the same top-left, so its origin
        // stays at rBound.left/top.
        m.postTranslate(rBound.left, rBound.top);

        // s2 can differ slightly from s1 because height was rounded down by integer division.
        float s1 = (float) width / aBitmap.getWidth(), s2 = (float) height / aBitmap.getHeight();

        m.postScale(s1, s2, rBound.left, rBound.top);

        w = rBound.width();
        selected = true;
        rBorder = new RectF(rBound);
        expandBorder();
        // The delete icon's size serves as the source rect for both icons.
        rBitmapIcon = new Rect(0, 0, DELETE_ICON.getWidth(), DELETE_ICON.getHeight());
        int deltaX = DELETE_ICON.getWidth() >> 1, deltaY = DELETE_ICON.getHeight() >> 1;
        int deltaXR = ROTATE_ICON.getWidth() >> 1, deltaYR = ROTATE_ICON.getHeight() >> 1;
        // Each handle is centered on a border corner: delete on the top-right and rotate on the
        // bottom-right.
        rDel = new RectF(rBorder.right - deltaX, rBorder.top - deltaY, rBorder.right + deltaX, rBorder.top + deltaY);
        rRotate = new RectF(rBorder.right - deltaXR, rBorder.bottom - deltaYR, rBorder.right + deltaXR, rBorder.bottom + deltaYR);
        rRotateBackup = new RectF(rRotate);
        rDelBackup = new RectF(rDel);
    }

    /**
     * Changes rBorder in place, so it must follow a reset of rBorder to rBound. Otherwise the
     * padding would add up on each call.
     */
    public final void expandBorder() {
        rBorder.left -= PADDING;
        rBorder.right += PADDING;
        rBorder.top -= PADDING;
        rBorder.bottom += PADDING;
    }

    /**
     * The backups move too, so the handle positions stay consistent with the bitmap.
     */
    public void translateBy(float dx, float dy) {
        m.postTranslate(dx, dy);
        rBound.offset(dx, dy);
        rBorder.offset(dx, dy);
        rDel.offset(dx, dy);
        rRotate.offset(dx, dy);
        rRotateBackup.offset(dx, dy);
        rDelBackup.offset(dx, dy);
    }

    // scales by the change of the rotate handle's distance to the center and
    // rotates by the angle the handle moved around the center
    public void scaleAndRotate(float downX, float downY, float dx, float dy) {
        float lu1x, lu1y, lu2x, lu2y;
        lu1x = rBound.centerX();
        lu1y = rBound.centerY();
        lu2x = rRotateBackup.centerX();
        lu2y = rRotateBackup.centerY();

        // dil is the distance from center to the rotate handle before the drag. Example: with the
        // handle 100 to the right of center and a drag of (0, 100), dil = 100, dil2 = 141.4 and
        // scale = 1.414.
        float dil = (float) Math.sqrt((lu2x - lu1x) * (lu2x - lu1x) + (lu2y - lu1y) * (lu2y - lu1y));
        float lu2x1 = lu2x + dx;
        float lu2y1 = lu2y + dy;

        float dil2 = (float) Math.sqrt((lu2x1 - lu1x) * (lu2x1 - lu1x) + (lu2y1 - lu1y) * (lu2y1 - lu1y));

        float scale = (dil2 / dil);

        // A step that would shrink the width below 15% of w is dropped entirely, rotation
        // included.
        if ((rBound.width() * scale) / w < MIN_SCALE_RATIO) return;
        m.postScale(scale, scale, rBound.centerX(), rBound.centerY());
        RectUtils.scaleRectF(rBound, scale);
        rBorder.set(rBound);
        expandBorder();
        // After scaling, each handle's top-left is placed HANDLE_OFFSET inside its border corner.
        // The backups are reset to these unrotated spots too, and are turned again below.
        rRotate.offsetTo(rBorder.right - HANDLE_OFFSET, rBorder.bottom - HANDLE_OFFSET);
        rDel.offsetTo(rBorder.right - HANDLE_OFFSET, rBorder.top - HANDLE_OFFSET);
        rRotateBackup.offsetTo(rBorder.right - HANDLE_OFFSET, rBorder.bottom - HANDLE_OFFSET);
        rDelBackup.offsetTo(rBorder.right - HANDLE_OFFSET, rBorder.top - HANDLE_OFFSET);

        float norm1, norm2, scalar;
        float x1, y1, x2, y2;

        // the angle is measured around the center taken before scaling
        float centerX = lu1x, centerY = lu1y;

        x1 = lu2x - centerX;
        y1 = lu2y - centerY;
        x2 = lu2x + dx - centerX;
        y2 = lu2y + dy - centerY;

        norm1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        norm2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
        scalar = x1 * x2 + y1 * y2;
        // Rounding can push the cosine slightly outside [-1, 1], where acos fails. The step then
        // returns after the scale has already been applied.
        if ((scalar / (norm1 * norm2)) > 1 || (scalar / (norm1 * norm2)) < -1) return;
        float det = x1 * y2 - x2 * y1;
        // The sign comes from the cross product. In the example above, det = 100*100 - 100*0 > 0
        // and acos(0.707) gives +45 degrees, clockwise on the y-down screen.
        int sign = (det > 0) ? 1 : -1;
        float rotate = sign * (float) Math.toDegrees(Math.acos(scalar / (norm1 * norm2)));


        rotation += rotate;
        m.postRotate(rotate, rBound.centerX(), rBound.centerY());
        // The backups were just reset to unrotated positions, so they are turned by the full
        // accumulated rotation rather than by this step's angle.
        RectUtils.rotateRectF(rRotateBackup, rBound.centerX(), rBound.centerY(), rotation);
        RectUtils.rotateRectF(rDelBackup, rBound.centerX(), rBound.centerY(), rotation);

    }
}
