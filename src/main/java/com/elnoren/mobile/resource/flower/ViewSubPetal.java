/*
 * Image view that draws a four-petal flower into a square bitmap off the main thread and then
 * shows it. Each petal's stage number picks a drawable, and its ratio picks hollow, shrunk or
 * full-size drawing; between petals the canvas turns 90 degrees about its centre. renderAsync
 * composes on a new thread and posts the bitmap through the view's Handler, where a generation
 * count keeps only the latest request's result. The size comes from the canvasSize attribute, else
 * 28dp, and the size-taking render methods overwrite it.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class ViewSubPetal extends AppCompatImageView {
    /**
     * Sets the turn between petals, 360 / 4 = 90 degrees; composePetals still draws exactly four,
     * reading indices 0 to 3.
     */
    public static int PETAL_COUNT = 4;
    public Handler handler = new Handler();
    public int canvasSize;
    private int renderGeneration;

    public ViewSubPetal(Context context) {
        this(context, null);
    }

    public ViewSubPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSubPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        canvasSize = (int) DimensionUtils.dpToPx(getContext(), 28);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, com.gartetor.R.styleable.userPetal);
            canvasSize = ta.getDimensionPixelSize(com.gartetor.R.styleable.userPetal_canvasSize, canvasSize);
            ta.recycle();
        }
    }

    public static Bitmap renderPetals(ViewSubPetal viewPetal, int canvasSize, float[] ratios, int[] resId) {
        return viewPetal.composePetals(canvasSize, ratios, resId);
    }

    public static Handler getHandler(ViewSubPetal viewPetal) {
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
        // Only an exact size match counts; e.g. a 40x40 candidate is reused for a 40x40 resource
        // but not a 48x48 one.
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
        // First pass fills in only the resource's width and height, without decoding pixels, so
        // canReuse can compare them.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resId, options);

        if (canReuse(inBitmap, options)) {
            // The decoder then writes into inBitmap, so the result may be the very object passed
            // in.
            options.inBitmap = inBitmap;
        }
        // Second pass decodes pixels; inMutable stays set so this result can in turn be reused for
        // the next petal.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Needs at least four entries in ratios and resId. Each decode is offered the previous petal's
     * bitmap, which works because that petal is already drawn onto the canvas before its pixels
     * can be overwritten.
     */
    public final Bitmap composePetals(int canvasSize, float[] ratios, int[] resId) {
        Bitmap out = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.TRANSPARENT);

        // Hollow image, drawn wherever a ratio is zero or below.
        Bitmap bitmapNull = BitmapFactory.decodeResource(this.getResources(), R.drawable.sub_flower_null);

        Bitmap bg1 = loadStageBitmap(getContext(), stageDrawable(resId[0]), null);
        drawPetal(bg1, ratios[0], canvas, canvasSize, bitmapNull);
        // Rotating about the centre lets every petal use the same drawing coordinates yet land a
        // quarter turn further round.
        int rotateAngle = 360 / PETAL_COUNT;
        canvas.rotate(rotateAngle, canvasSize / 2, canvasSize / 2);// second petal

        Bitmap bg2 = loadStageBitmap(getContext(), stageDrawable(resId[1]), bg1);
        drawPetal(bg2, ratios[1], canvas, canvasSize, bitmapNull);
        canvas.rotate(360 / PETAL_COUNT, canvasSize / 2, canvasSize / 2);// third petal

        Bitmap bgajustBitmap = loadStageBitmap(getContext(), stageDrawable(resId[2]), bg2);
        drawPetal(bgajustBitmap, ratios[2], canvas, canvasSize, bitmapNull);
        canvas.rotate(360 / PETAL_COUNT, canvasSize / 2, canvasSize / 2);// forth petal

        Bitmap bgajustBitmap1 = loadStageBitmap(getContext(), stageDrawable(resId[3]), bgajustBitmap);
        drawPetal(bgajustBitmap1, ratios[3], canvas, canvasSize, bitmapNull);

        // Only the last loaded bitmap is freed here; out is returned for display.
        bgajustBitmap1.recycle();
        return out;
    }

    /**
     * Stages 1 to 6 share the first drawable, 7, 8 and 9 have their own, and anything else, such
     * as 0 or 10, gets the hollow one.
     */
    public final int stageDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.flower_sub_first;
        } else if (stage == 7) {
            return R.drawable.flower_sub_second;
        } else if (stage == 8) {
            return R.drawable.flower_sub_third;
        } else if (stage == 9) {
            return R.drawable.flower_sub_forth;
        } else {
            return R.drawable.flower_sub_hollow;
        }
    }

    /**
     * 绘制花瓣
     */
    public final void drawPetal(Bitmap bitmap, float ratio, Canvas canvas, int canvasSize, Bitmap bitmapNull) {
        // Each image goes with its bottom-right corner 0.5px up and left of the canvas centre, so
        // once the canvas turns the petals ring the centre. Ratio 0 or below draws the hollow
        // image, below 1 a shrunk copy, otherwise the image unscaled.
        if (ratio <= 0) {
            //空心
            canvas.drawBitmap(bitmapNull, (float) canvasSize / 2 - bitmapNull.getWidth() - 0.5f, (float) canvasSize / 2 - bitmapNull.getHeight() - 0.5f, null);

        } else if (ratio < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio); // 长和宽放大缩小的比例
            Bitmap bitmapFinal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Example: ratio 0.5 on a 20x20 image gives 10x10; on a 56px canvas its top-left is
            // 56/2 - 10 - 0.5 = 17.5 each way.
            canvas.drawBitmap(bitmapFinal, (float) canvasSize / 2 - bitmapFinal.getWidth() - 0.5f, (float) canvasSize / 2 - bitmapFinal.getHeight() - 0.5f, null);
            // The shrunk copy is freed at once; the canvas already holds its pixels.
            bitmapFinal.recycle();
        } else {
            canvas.drawBitmap(bitmap, (float) canvasSize / 2 - bitmap.getWidth() - 0.5f, (float) canvasSize / 2 - bitmap.getHeight() - 0.5f, null);
        }
    }

    /**
     * 异步渲染
     */
    public void renderAsync(final int canvasSize, final float[] ratios, final int[] resId) {
        // A new thread per call; results from overlapping calls are posted in whatever order they
        // finish, but only the result of the most recent call is shown.
        final int generation = ++renderGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = renderPetals(ViewSubPetal.this, canvasSize, ratios, resId);
                if (bmp != null) {
                    getHandler(ViewSubPetal.this).post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == renderGeneration && bmp != null && !bmp.isRecycled()) {
                                setImageBitmap(bmp);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 异步渲染，使用默认大小（px）
     */
    public void renderWithDefaultSize(float[] ratios, int[] resId) {
        renderAsync(canvasSize, ratios, resId);
    }

    /**
     * 异步渲染，使用dp
     */
    public void renderWithDpSize(final int canvasSize, float[] ratios, int[] resId) {
        // The argument goes through dpToPx and the result becomes the stored default for later
        // calls.
        this.canvasSize = (int) DimensionUtils.dpToPx(getContext(), canvasSize);
        renderAsync(this.canvasSize, ratios, resId);
    }

    /**
     * 异步渲染，使用px
     */
    public void renderWithPxSize(final int canvasSize, float[] ratios, int[] resId) {
        // Stored as given, so later renderWithDefaultSize calls reuse this pixel size.
        this.canvasSize = canvasSize;
        renderAsync(canvasSize, ratios, resId);
    }
}
