/*
 * Builds a square bitmap of three petals arranged around its centre and shows it in this image
 * view. A render call fixes the size in pixels, then startRender composes the bitmap on a new
 * worker thread through composeFlowerBitmap, which decodes one drawable per petal stage and has
 * drawPetal scale and place it, rotating the canvas about its centre between petals. The result is
 * posted through the Handler made in the constructor, so setImageBitmap runs on that thread.
 * renderWithDp and renderWithPx overwrite canvasSize, which renderDefaultSize then reuses.
 */
package com.elnoren.fanya.flower;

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
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 绘制三片绕中心旋转排列的花瓣
 */
@NBSInstrumented
public class ViewMoocPetal extends AppCompatImageView {

    /**
     * Divides the full turn between petals: with 3, each rotation is 360 / 3 = 120 degrees.
     * composeFlowerBitmap always draws exactly three petals whatever this value is.
     */
    public int petalCount = 3;
    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view, and that thread must have a looper.
     */
    public Handler handler;
    /**
     * Side of the square output bitmap in pixels. It defaults to 30dp, may be overridden by the
     * canvasSize attribute, and is replaced by renderWithDp and renderWithPx.
     */
    public int canvasSize;

    public ViewMoocPetal(Context context) {
        this(context, null);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        canvasSize = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (attrs != null) {
            // The TypedArray is recycled right after the single lookup. Without attrs the 30dp
            // default stays.
            TypedArray ta = context.obtainStyledAttributes(attrs, com.gartetor.R.styleable.userPetal);
            canvasSize = ta.getDimensionPixelSize(com.gartetor.R.styleable.userPetal_canvasSize, canvasSize);
            ta.recycle();
        }
    }

    /**
     * Returns true only for a non-null, non-recycled, mutable candidate when the options ask for a
     * sample size of exactly 1 and the width and height equal outWidth and outHeight. Example: a
     * mutable 64x64 bitmap against options reporting 64x64 with inSampleSize 1 passes; any other
     * sample size fails.
     */
    public static boolean isReusable(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) {
            return false;
        }
        int sampleSize = targetOptions.inSampleSize;
        if (sampleSize != 1) {
            return false;
        }
        int width = sampleSize != 0 ? targetOptions.outWidth / sampleSize : targetOptions.outWidth;
        int height = sampleSize != 0 ? targetOptions.outHeight / sampleSize : targetOptions.outHeight;
        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * 解码资源图片；尺寸相同时复用传入的 bitmap 作为 inBitmap
     *
     * @param context      context
     * @param resId        图片资源 id
     * @param flowerBitmap 可复用的 bitmap，可为 null
     * @return 解码得到的 bitmap
     */
    public static Bitmap decodeBitmapReusing(Context context, int resId, Bitmap flowerBitmap) {
        // 第一次解码，仅仅为了获取尺寸信息
        BitmapFactory.Options opt0 = new BitmapFactory.Options();
        opt0.inMutable = true;
        opt0.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight for isReusable to compare.
        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, opt0);
        if (isReusable(flowerBitmap, opt0)) {
            opt0.inBitmap = flowerBitmap;
        }
        // The same options object drives the real decode, so inMutable and any inBitmap chosen
        // above carry over.
        opt0.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, opt0);
    }

    public static Bitmap createFlowerBitmap(ViewMoocPetal vmp, int canvasSize, @NonNull float[] progress, @NonNull int[] state) {
        return vmp.composeFlowerBitmap(canvasSize, progress, state);
    }

    public static Handler handlerOf(ViewMoocPetal vmp) {
        return vmp.handler;
    }

    /**
     * Both arrays must hold at least three entries, indexed 0 to 2 for the three petals; shorter
     * arrays throw ArrayIndexOutOfBoundsException.
     */
    public final Bitmap composeFlowerBitmap(int canvasSize, float[] progress, int[] state) {
        Bitmap flowerBitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(flowerBitmap);
        c.drawColor(Color.TRANSPARENT);

        Bitmap resVisibility = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.mooc_flower_null);
        Bitmap flower = decodeBitmapReusing(getContext(), stageDrawable(state[0]), null);
        drawPetal(flower, progress[0], c, canvasSize, resVisibility);
        // Rotating about the centre after each petal means the next one, drawn with the same
        // upright coordinates, lands 120 degrees further round.
        int degree = 360 / petalCount;// 每片花瓣旋转的角度
        c.rotate(degree, canvasSize / 2, canvasSize / 2);
        // The previous petal's pixels are already on the canvas, so its bitmap can be offered as
        // the decode target for this stage.
        flower = decodeBitmapReusing(getContext(), stageDrawable(state[1]), flower);
        drawPetal(flower, progress[1], c, canvasSize, resVisibility);

        degree = 360 / petalCount;
        c.rotate(degree, canvasSize / 2, canvasSize / 2);
        flower = decodeBitmapReusing(getContext(), stageDrawable(state[2]), flower);
        drawPetal(flower, progress[2], c, canvasSize, resVisibility);

        flower.recycle();
        return flowerBitmap;
    }

    @DrawableRes
    public final int stageDrawable(int state){
        // Stages 1 to 6 share the first image and 7, 8 and 9 map to the later ones. Any other
        // value, including 0 and negatives, falls back to the placeholder drawable.
        if (state < 6 && state > 0) {
            return R.drawable.dialog_mooc_flower_first;
        } else if (state == 6) {
            return R.drawable.dialog_mooc_flower_first;
        } else if (state == 7) {
            return R.drawable.dialog_mooc_flower_second;
        } else if (state == 8) {
            return R.drawable.dialog_mooc_flower_third;
        } else if (state == 9) {
            return R.drawable.dialog_mooc_flower_forth;
        }
        return R.drawable.mooc_flower_null;
    }

    /**
     * 注意并没有考虑空指针异常
     * @param resSrc            花瓣图片
     * @param progress          花瓣绘制的比例
     * @param canvas            画布
     * @param padding           画布尺寸
     * @param resNullVisibility 比例不大于 0 时绘制的图片
     */
    public final void drawPetal(Bitmap resSrc, float progress, Canvas canvas, int padding, Bitmap resNullVisibility) {

        //花瓣逐渐出来
        if (progress <= 0f) {
            // For progress of 0 or less, the placeholder is halved with a filtered scaling matrix,
            // and the temporary copy is recycled once drawn.
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            Bitmap flower = Bitmap.createBitmap(resNullVisibility, 0, 0, resNullVisibility.getWidth(), resNullVisibility.getHeight(), matrix, true);
            // Every branch uses the same placement: centred horizontally, with the bottom edge
            // 0.5px above the canvas centre. Example: padding 90 and a 40x40 bitmap give x = 25
            // and y = 45 - 40 - 0.5 = 4.5.
            canvas.drawBitmap(flower,
                    (padding - flower.getWidth()) / 2f,
                    padding / 2f - flower.getHeight() - 0.5f,
                    null);
            flower.recycle();
        } else if (progress < 1f) {
            Matrix matrix = new Matrix();
            // Scales both axes by progress, so 0.5 draws a half-size petal resting on the same
            // base point.
            matrix.postScale(progress, progress);
            Bitmap flower = Bitmap.createBitmap(resSrc, 0, 0, resSrc.getWidth(), resSrc.getHeight(), matrix, true);
            canvas.drawBitmap(flower, (padding - flower.getWidth()) / 2f, padding / 2f - flower.getHeight() - 0.5f, null);
            flower.recycle();
        } else {
            // At progress 1 or more the bitmap is drawn unscaled without a copy, so nothing is
            // recycled here.
            canvas.drawBitmap(resSrc,
                    (padding - resSrc.getWidth()) / 2f,
                    padding / 2f - resSrc.getHeight() - 0.5f,
                    null);
        }
    }

    /**
     *
     * @param flowerSizePx 图片尺寸（px）
     * @param flowerRates 每片花瓣绘制的比例
     * @param status 每片花瓣的阶段
     */
    public void startRender(int flowerSizePx, @NonNull float[] flowerRates, @NonNull int[] status) {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Decoding and composing run off the calling thread; only the finished bitmap
                // crosses back through the handler.
                final Bitmap bmp = createFlowerBitmap(ViewMoocPetal.this, flowerSizePx, flowerRates, status);
                if (bmp != null) {
                    handlerOf(ViewMoocPetal.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (bmp != null && !bmp.isRecycled()) {
                                // Runs on the handler's thread, where touching the view is
                                // allowed.
                                ViewMoocPetal.this.setImageBitmap(bmp);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public void renderDefaultSize(@NonNull float[] flowerRates, @NonNull int[] status) {
        startRender(canvasSize, flowerRates, status);
    }

    public void renderWithDp(final int flowerSizeDp, @NonNull float[] flowerRates, @NonNull int[] status) {
        // Stores the converted size so later renderDefaultSize calls keep it.
        canvasSize = (int) DimensionUtils.dpToPx(getContext(), flowerSizeDp);
        startRender(canvasSize, flowerRates, status);
    }

    public void renderWithPx(final int flowerSizePx, @NonNull float[] flowerRates, @NonNull int[] status) {
        canvasSize = flowerSizePx;
        startRender(flowerSizePx, flowerRates, status);
    }
}
