/*
 * Image view that draws a five-petal user flower into a square bitmap on a shared thread pool and
 * then shows it. Stage numbers pick drawables and ratios pick hollow, shrunk or full-size drawing,
 * with the canvas turning 72 degrees between petals and a filled circle marking the centre last.
 * Renders go to the static EXECUTOR, the result is posted through the view's Handler, and an
 * atomic generation count lets only the newest request's bitmap be set. Any exception during
 * composition yields null, so nothing is posted.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.common.ThreadPools;
import com.gartetor.R;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUserPetal extends AppCompatImageView {
    /**
     * Static, so every instance queues its renders on this one pool.
     */
    public static Executor EXECUTOR = ThreadPools.newExecutor(5, 10, 45);
    /**
     * Pixels between each petal's bottom-right corner and the canvas centre, up and to the left.
     */
    public float petalOffset = 0.8f;
    public Handler handler = new Handler();
    /**
     * Used only on the hollow image in drawPetal; staged petals are scaled by their ratio instead.
     */
    public float scale = 0.26f;          //5个花瓣缩放比例
    public int canvasSize;
    /**
     * Applied to the compose canvas so every draw there gets anti-aliasing and bitmap filtering.
     */
    public PaintFlagsDrawFilter drawFilter;
    /**
     * Atomic, so the posted check reads the latest count whichever thread called renderAsync.
     */
    private final AtomicInteger renderGeneration = new AtomicInteger();

    public ViewUserPetal(Context context) {
        this(context, null);
    }

    public ViewUserPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewUserPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        canvasSize = (int) DimensionUtils.dpToPx(getContext(), 24);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            canvasSize = ta.getDimensionPixelSize(R.styleable.userPetal_canvasSize, canvasSize);
            ta.recycle();
        }
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG);
    }

    public static Bitmap renderPetals(ViewUserPetal viewPetal, int canvasSize, float[] ratios, int[] resIds) {
        return viewPetal.composePetals(canvasSize, ratios, resIds);
    }

    public static Handler getHandler(ViewUserPetal viewPetal) {
        return viewPetal.handler;
    }

    // Is there an existing bitmap that we can reuse for an in-progress load?
    public static boolean canReuse(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) {
            return false;
        }

        // Only reused when decoding at full size
        if (targetOptions.inSampleSize != 1) {
            return false;
        }
        // Only an exact size match with the bounds pass counts; a scaled decode or a different
        // size forces a fresh bitmap.
        int width = targetOptions.outWidth;
        int height = targetOptions.outHeight;
        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * Loads the bitmap but also optimizes it's memory usage by reusing the last loaded bitmap instead of creating a
     * bunch of new memory-hungry {@link Bitmap} instances.
     */
    public static Bitmap loadStageBitmap(Context context, @DrawableRes int resId, Bitmap inBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resId, options);

        if (canReuse(inBitmap, options)) {
            options.inBitmap = inBitmap;
        }
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Needs five entries in ratios and resId; shorter arrays throw, are caught below and give
     * null. Each decode is offered the previous petal's bitmap, which is fine because that petal
     * is already on the canvas.
     */
    public final Bitmap composePetals(int canvasSize, float[] ratios, int[] resId) {
        try {
            Bitmap out = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(drawFilter);
            Bitmap bitmapNull = BitmapFactory.decodeResource(this.getResources(), R.drawable.user_flower_null);
            Bitmap bg1 = loadStageBitmap(getContext(), stageDrawable(resId[0]), null);
            drawPetal(bg1, ratios[0], canvas, canvasSize, bitmapNull);
            // 360 / 5 = 72 exactly, so petals land at 0, 72, 144, 216 and 288 degrees.
            int rotateAngle = 360 / 5;
            canvas.rotate(rotateAngle, canvasSize / 2, canvasSize / 2);// second petal

            Bitmap bg2 = loadStageBitmap(getContext(), stageDrawable(resId[1]), bg1);
            drawPetal(bg2, ratios[1], canvas, canvasSize, bitmapNull);
            canvas.rotate(360 / 5, canvasSize / 2, canvasSize / 2);// third petal

            Bitmap bgajustBitmap = loadStageBitmap(getContext(), stageDrawable(resId[2]), bg2);
            drawPetal(bgajustBitmap, ratios[2], canvas, canvasSize, bitmapNull);
            canvas.rotate(360 / 5, canvasSize / 2, canvasSize / 2);// forth petal

            Bitmap bgajustBitmap1 = loadStageBitmap(getContext(), stageDrawable(resId[3]), bgajustBitmap);
            drawPetal(bgajustBitmap1, ratios[3], canvas, canvasSize, bitmapNull);
            canvas.rotate(360 / 5, canvasSize / 2, canvasSize / 2);// fifth petal

            Bitmap bgajustBitmap2 = loadStageBitmap(getContext(), stageDrawable(resId[4]), bgajustBitmap1);
            drawPetal(bgajustBitmap2, ratios[4], canvas, canvasSize, bitmapNull);

            //画中间圆心
            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeCap(Paint.Cap.ROUND);
            // FILL_AND_STROKE replaces the STROKE style set above, so the circle is solid.
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            circlePaint.setColor(Color.parseColor("#B11B1B"));
            // Radius 3 pixels whatever canvasSize is, drawn last so it covers the petal corners
            // meeting at the centre.
            canvas.drawCircle(canvasSize / 2.0f, canvasSize / 2.0f, 3, circlePaint);

            // The last loaded bitmap and the hollow image are freed; out is kept for display.
            bgajustBitmap2.recycle();
            bitmapNull.recycle();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; renderAsync then posts nothing.
        return null;
    }

    /**
     * Stages 1 to 6 share the first drawable, 7, 8 and 9 have their own, and any other value, e.g.
     * 0 or 12, gets user_flower_null.
     */
    public final int stageDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.user_flower_first;
        } else if (stage == 7) {
            return R.drawable.user_flower_second;
        } else if (stage == 8) {
            return R.drawable.user_flower_third;
        } else if (stage == 9) {
            return R.drawable.user_flower_forth;
        } else {
            return R.drawable.user_flower_null;
        }
    }

    /**
     * 绘制花瓣
     */
    public final void drawPetal(Bitmap bitmap, float ratio, Canvas canvas, int canvasSize, Bitmap bitmapNull) {
        // Like the sub-flower view but offset by petalOffset, and the hollow image is shrunk by
        // scale; e.g. 0.26 turns a 50px hollow image into about 13px.
        if (ratio <= 0) {
            //空心
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            Bitmap bitmapFinal = Bitmap.createBitmap(bitmapNull, 0, 0, bitmapNull.getWidth(), bitmapNull.getHeight(), matrix, true);
            // Bottom-right corner sits petalOffset up and left of centre; with canvasSize 48 and a
            // 13px image the top-left is 48/2 - 13 - 0.8 = 10.2.
            canvas.drawBitmap(bitmapFinal, (float) canvasSize / 2 - bitmapFinal.getWidth() - petalOffset, (float) canvasSize / 2 - bitmapFinal.getHeight() - petalOffset, null);
            bitmapFinal.recycle();
        } else if (ratio < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio); // 长和宽放大缩小的比例
            Bitmap bitmapFinal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            canvas.drawBitmap(bitmapFinal, (float) canvasSize / 2 - bitmapFinal.getWidth() - petalOffset, (float) canvasSize / 2 - bitmapFinal.getHeight() - petalOffset, null);
            bitmapFinal.recycle();
        } else {
            canvas.drawBitmap(bitmap, (float) canvasSize / 2 - bitmap.getWidth() - petalOffset, (float) canvasSize / 2 - bitmap.getHeight() - petalOffset, null);
        }
    }

    /**
     * 异步渲染
     */
    public void renderAsync(final int canvasSize, final float[] ratios, final int[] resIds) {
        // Taken on the calling thread before queueing, so a newer call bumps the count even while
        // this render waits in the pool.
        final int generation = renderGeneration.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bmp = renderPetals(ViewUserPetal.this, canvasSize, ratios, resIds);
                    if (bmp != null) {
                        getHandler(ViewUserPetal.this).post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the Handler's thread; a bitmap recycled meanwhile is
                                // never set.
                                if (bmp != null && !bmp.isRecycled() && generation == renderGeneration.get()) {
                                    setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                } catch (OutOfMemoryError error) {
                    System.gc();
                }
            }
        });
    }

    /**
     * 异步渲染，使用默认大小（px）
     */
    public void renderWithDefaultSize(float[] ratios, int[] resIds) {
        renderAsync(canvasSize, ratios, resIds);
    }

    /**
     * 异步渲染，使用dp
     */
    public void renderWithDpSize(final int canvasSize, float[] ratios, int[] resIds) {
        this.canvasSize = (int) DimensionUtils.dpToPx(getContext(), canvasSize);
        renderAsync(this.canvasSize, ratios, resIds);
    }

    /**
     * 异步渲染，使用px
     */
    public void renderWithPxSize(final int canvasSize, float[] ratios, int[] resIds) {
        // Stored as given, so later renderWithDefaultSize calls reuse this pixel size.
        this.canvasSize = canvasSize;
        renderAsync(canvasSize, ratios, resIds);
    }

}
