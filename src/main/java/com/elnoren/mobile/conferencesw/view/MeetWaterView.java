/*
 * Draws a full-screen watermark of repeated user text or a faint image, laid out as an odd number
 * of stacked rows whose count and length come from the screen diagonal. updateWaterMark is the
 * entry point: it stores the settings and either rebuilds text rows at once or starts a Glide
 * load. That load's bitmap is scaled, turned into a sized URL and built into image rows. onMeasure
 * and onLayout size and stack the rows. While scrolling is on, AnimationHandler invalidates every
 * 25 ms so onDraw shifts the rows left and wraps them by one item width.
 */
package com.elnoren.mobile.conferencesw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.gartetor.util.ImageLoader2;

import app.util4.ImageUrlUtils;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class MeetWaterView extends RelativeLayout {

    //刷新动画的消息
    public static int refreshMessage = 888;

    public WindowManager windowManager;
    /**
     * This is the diagonal in pixels, for example 1080 × 1920 gives sqrt(4852800) ≈ 2202; row
     * counts and items per row are both derived from it.
     */
    public int screenDiagonal;

    public String userName = "";
    public String userNumber = "";

    //水印模式，1时只显示中间一行
    public int waterMarkMode = 1;
    //是否滚动，0不滚动
    public int dynamicWaterMark = 0;
    /**
     * The horizontal shift in pixels used by onDraw. It only grows more negative while scrolling,
     * is pulled back by one item width on each wrap, and every rebuild resets it to 0.
     */
    public int scrollOffset = 0;
    //每次刷新向左移动的距离
    public int scrollStep = (int) DimensionUtils.dpToPx(getContext(), 1);

    /**
     * The last requested image URL, or null for text. The Glide callback compares against it to
     * drop bitmaps for a URL that has since changed.
     */
    public String imageUrl;

    /**
     * This is bound to the main looper in every constructor, so the invalidate calls of the
     * refresh loop run on the UI thread.
     */
    public Handler animationHandler;


    /**
     * All three constructors repeat the same setup: take the Activity's WindowManager when the
     * context is an Activity, otherwise the system service, then compute the diagonal and create
     * the handler.
     */
    public MeetWaterView(Context context) {
        super(context);
        if (getContext() instanceof Activity) {
            windowManager = ((Activity) getContext()).getWindowManager();
        } else {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        //屏幕对角线长度
        screenDiagonal = (int) Math.sqrt(Math.pow(ScreenUtil.getScreenSize(windowManager).getWidth(), 2)
                + Math.pow(ScreenUtil.getScreenSize(windowManager).getHeight(), 2));
        animationHandler = new AnimationHandler(this, Looper.getMainLooper());
        // A layout group skips its own onDraw by default; the scroll offset is applied there.
        setWillNotDraw(false);
    }

    /**
     * Both overrides return false, so this view never consumes a touch and its children are never
     * offered one; touches reach whatever lies beneath the watermark.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * @Title 增加/添加单元水印的文字
     */
    public final void addTextItem(LinearLayout layout) {
        MeetWaterItemView waterItemView;
        LinearLayout.LayoutParams params;
        // Each item gets 70 dp margins on both sides, and onMeasure and onDraw assume this same 70
        // dp when they work out an item's width.
        waterItemView = new MeetWaterItemView(getContext());
        waterItemView.setWaterText(userName, userNumber);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
        params.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(waterItemView, params);
    }

    /**
     * Adds an ImageView of exactly compressWidth × compressHeight px with the same 70 dp side
     * margins as text items, and starts a Glide load of url into it.
     */
    public final void addImageItem(LinearLayout layout, String url, int compressWidth, int compressHeight) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(compressWidth, compressHeight);
        params.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
        params.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(imageView, params);

        Glide.with(getContext())
                .load(url)
                .into(imageView);

        // An alpha of 25 out of 255, about 10% opacity, keeps the image faint.
        imageView.setImageAlpha(25);
    }

    /**
     * @param threshold 宽高都大于threshold时，按比例缩小，使最长的边为threshold
     */
    public Size scaleSize(int width, int height, int threshold) {
        int newWidth = width;
        int newHeight = height;
        // Both sides must exceed threshold. For example, 800 × 600 at 400 gives 400 × 300, while
        // 800 × 300 comes back unchanged. A threshold of 0 or less disables scaling, and integer
        // division rounds the short side down.
        if (threshold > 0 && width > threshold && height > threshold) {
            if (width > height) {
                //最长边为宽
                newWidth = threshold;
                newHeight = height * threshold / width;
            } else {
                newHeight = threshold;
                newWidth = width * threshold / height;
            }
        }
        return new Size(newWidth, newHeight);
    }

    /**
     * With both userName and userNumber empty, this clears the rows and hides the view, and the
     * setVisibility override then stops the refresh loop.
     */
    public final void rebuildTextItems() {

        //布局时完成排序，绘制时改变偏移
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userNumber)) {
            scrollOffset = 0;
            removeAllViews();
            setVisibility(View.GONE);
            return;
        }

        //item layout
        LinearLayout layout;
        MeetWaterItemView waterItemView;
        RelativeLayout.LayoutParams lineParams;
        LinearLayout.LayoutParams params;
        //动画总长度需大于对角线，加上余量
        //屏幕需要的水印条数，加上余量1
        int needWaterItemLine = (int) (screenDiagonal / DimensionUtils.dpToPx(getContext(), 194) + 1);
        //重新布局后偏移量归零
        scrollOffset = 0;

        removeAllViews();
        // Through the setVisibility override, this also starts or stops the refresh loop according
        // to dynamicWaterMark.
        setVisibility(View.VISIBLE);

        //转换从偶数变为奇数，保证有居中的一行
        needWaterItemLine = (needWaterItemLine % 2 == 0) ? (needWaterItemLine + 1) : needWaterItemLine;

        //创建控件的线条
        for (int i = 0; i < needWaterItemLine; i++) {
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            lineParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows are 194 dp tall, the same value used in the row count, and onMeasure multiplies
            // the first row's height by the number of rows.
            lineParams.height = (int) DimensionUtils.dpToPx(getContext(), 194);
            lineParams.addRule(CENTER_HORIZONTAL);
            addView(layout, lineParams);

            //单水印模式只显示中间一行
            if (waterMarkMode == 1) {
                // The middle index is count / 2, for example 2 of 5. The other rows are INVISIBLE
                // rather than GONE, so they still take space and the shown row stays centred; in
                // other modes every row stays visible.
                if (i == (needWaterItemLine / 2)) {
                    layout.setVisibility(VISIBLE);
                } else {
                    layout.setVisibility(INVISIBLE);
                }
            }


            //创建一个条目
            waterItemView = new MeetWaterItemView(getContext());
            waterItemView.setWaterText(userName, userNumber);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
            params.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 70);
            params.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(waterItemView, params);

            //水印需要重复的个数
            int addCount = (int) (screenDiagonal / waterItemView.getNeedWidth()) + 1;


            for (int j = 0; j < addCount; j++) {
                addTextItem(layout);
            }
        }
    }

    /**
     * Builds image rows for a URL already sized to compressWidth × compressHeight. A missing URL,
     * or a side of 1 px or less, hides the view instead, which also stops the loop.
     */
    public final void buildImageStrip(String url, int compressWidth, int compressHeight) {
        //从0开始偏移
        scrollOffset = 0;
        removeAllViews();

        if (TextUtils.isEmpty(url) || compressHeight <= 1 || compressWidth <= 1) {
            setVisibility(View.GONE);
            return;
        }

        //layout
        LinearLayout layout;
        RelativeLayout.LayoutParams lineParams;
        setVisibility(View.VISIBLE);

        //加上两侧外边距后的行高
        int lineHeight = (int) (compressHeight + 2 * DimensionUtils.dpToPx(getContext(), 70));

        //动画总长度需大于对角线，加上余量
        //屏幕需要的水印条数，加上余量1
        int needWaterItemLine = screenDiagonal / lineHeight + 1;

        //转换从偶数变为奇数，保证有居中的一行
        needWaterItemLine = (needWaterItemLine % 2 == 0) ? (needWaterItemLine + 1) : needWaterItemLine;

        //创建控件的线条
        for (int i = 0; i < needWaterItemLine; i++) {
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            lineParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineParams.height = lineHeight;
            lineParams.addRule(CENTER_HORIZONTAL);
            addView(layout, lineParams);

            //单水印模式只显示中间一行
            if (waterMarkMode == 1) {
                if (i == (needWaterItemLine / 2)) {
                    layout.setVisibility(VISIBLE);
                } else {
                    layout.setVisibility(INVISIBLE);
                }
            }

            //加上两侧外边距后的条目宽度
            int itemWidth = (int) (compressWidth + 2 * DimensionUtils.dpToPx(getContext(), 70));
            //水印需要重复的个数
            int addCount = screenDiagonal / itemWidth + 1;

            for (int j = 0; j < addCount; j++) {
                addImageItem(layout, url, compressWidth, compressHeight);
            }
        }
    }


    /**
     * The original is fetched as a Bitmap only to learn its size. Rows are built in the callback,
     * and each ImageView then loads the sized URL on its own. If the load fails, onResourceReady
     * is not called and the view stays without rows.
     */
    public final void loadImage(String url) {
        //加载服务器图片
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(0)
                .error(0)
                .fallback(0);
        try {
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> glideAnimation) {
                    // The result is dropped when ImageLoader2 reports the context's activity as
                    // destroyed.
                    if (ImageLoader2.isActivityDestroyed(MeetWaterView.this.getContext())) {
                        return;
                    }

                    //图片地址已变化时不再使用
                    if (!TextUtils.equals(getImageUrl(MeetWaterView.this), url)) {
                        return;
                    }
                    if (bitmap != null) {
                        applyImage(MeetWaterView.this, bitmap, url);
                    }
                }
            };
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(simpleTarget);
        } catch (Exception e) {
            // An exception while starting the request is printed and dropped, which leaves the
            // view without rows.
            e.printStackTrace();
        }
    }

    /**
     * The image is capped at 200 dp on its longer side when both sides exceed that; for example,
     * 1200 × 900 px at density 3 (600 px) becomes 600 × 450. ImageUrlUtils then builds the URL for
     * that size.
     */
    public final void loadScaledImage(Bitmap bitmap, String sourceUrl) {
        //宽高都大于200dp时按比例缩小
        Size size = scaleSize(bitmap.getWidth(), bitmap.getHeight(), (int) DimensionUtils.dpToPx(getContext(), 200));
        String url = ImageUrlUtils.sizeUrl(sourceUrl, size.getWidth(), size.getHeight());
        buildImageStrip(url, size.getWidth(), size.getHeight());
    }


    /**
     * @param userName     水印的文字
     * @param userNumber   水印的编号
     * @param waterMark    水印模式，1时只显示中间一行
     * @param fresh        是否滚动，0不滚动
     * @param showImageUrl 水印图片地址，为空时显示文字
     * @Title 修改水印
     */
    public void updateWaterMark(String userName, String userNumber, int waterMark, int fresh, String showImageUrl) {
        //相等且不需要刷新
        if (TextUtils.equals(this.userName, userName)
                && TextUtils.equals(this.userNumber, userNumber)
                && waterMarkMode == waterMark
                && dynamicWaterMark == fresh
                && TextUtils.equals(imageUrl, showImageUrl)) {
            return;
        }

        // Only the scroll flag changed here, so the existing rows are kept and the loop is just
        // started or stopped.
        if (TextUtils.equals(this.userName, userName)
                && TextUtils.equals(this.userNumber, userNumber)
                && waterMarkMode == waterMark
                && TextUtils.equals(imageUrl, showImageUrl)
                && dynamicWaterMark != fresh) {
            dynamicWaterMark = fresh;
            restartAnimation();
            return;
        }

        this.userName = userName;
        this.userNumber = userNumber;
        this.waterMarkMode = waterMark;
        this.dynamicWaterMark = fresh;
        this.imageUrl = showImageUrl;

        // An empty image URL selects text. Otherwise the old rows are cleared now, visibility is
        // left as it was, and new rows appear only when the bitmap arrives, with buildImageStrip's
        // setVisibility call restarting the loop.
        if (TextUtils.isEmpty(showImageUrl)) {
            rebuildTextItems();
            //判断是否需要滚动
            restartAnimation();
        } else {
            //横幅不考虑滚动
            scrollOffset = 0;
            removeAllViews();

            //加载服务器图片
            loadImage(showImageUrl);
        }
    }

    /**
     * Pending refresh messages are always removed first, so no more than one loop runs. A new
     * message is posted only when scrolling is on and the view is not GONE, so an INVISIBLE view
     * keeps animating.
     */
    public final void restartAnimation() {
        if (dynamicWaterMark == 0 || getVisibility() == GONE) {
            animationHandler.removeMessages(refreshMessage);
        } else {
            //重启
            animationHandler.removeMessages(refreshMessage);
            animationHandler.sendEmptyMessage(refreshMessage);
        }
    }

    /**
     * 子控件按行自上而下排列
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() <= 0) {
            return;
        }
        // Rows are stacked down from (0,0) at their measured sizes; the bounds passed in and the
        // RelativeLayout rules on each row, such as CENTER_HORIZONTAL, are not applied.
        Point position = new Point(0, 0);
        View sbv;
        for (int i = 0, size = getChildCount(); i < size; i++) {
            sbv = getChildAt(i);
            //布局
            sbv.layout(position.x, position.y, position.x + sbv.getMeasuredWidth(), position.y + sbv.getMeasuredHeight());
            position.y += sbv.getMeasuredHeight();
        }
    }

    /**
     * 指定当前view自身的大小
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //此时确定出row的高度

        // 计算自身需要的宽和高    L   T   R   B
        int L, T, R, B;

        int count = getChildCount();
        float sBMeasuredWidth;
        int sBMeasuredHeight;
        View sbc;
        if (count < 1) {
            return;
        }

        //每行的高度
        sbc = getChildAt(0);
        sBMeasuredHeight = sbc.getMeasuredHeight();
        T = 0;
        int rowHeight = sBMeasuredHeight;
        L = 0;

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY);

        //自身高度为线条高度和；自身宽度为条目个数乘条目宽度
        if (count >= 1) {
            // Every child is cast to a LinearLayout row. The size is the grid's full extent:
            // (first item width + 140 dp) × items in the first row by row height × rows, for
            // example 820 × 3 = 2460 by 720 × 5 = 3600 px. If the first row is empty, super's size
            // stays.
            LinearLayout layout = (LinearLayout) getChildAt(0);
            if (layout.getChildCount() > 0) {
                sBMeasuredWidth = layout.getChildAt(0).getMeasuredWidth() + DimensionUtils.dpToPx(getContext(), 70) * 2;
                R = (int) (sBMeasuredWidth * layout.getChildCount());
                B = rowHeight * count;
                // 根据计算出来的大小，设定自己的行宽高
                setMeasuredDimension(MeasureSpec.makeMeasureSpec(R - L, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(B - T, MeasureSpec.EXACTLY));
            }
        }
    }

    /*
     * 按偏移量绘制，实现水印滚动
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (getChildCount() == 0) {
            super.onDraw(canvas);
            return;
        }

        LinearLayout layout = (LinearLayout) getChildAt(0);
        //不滚动
        if (dynamicWaterMark == 0) {
            canvas.save();
            canvas.translate(scrollOffset, 0);
            canvas.restore();
            super.onDraw(canvas);
        } else {
            //向左移动
            scrollOffset -= scrollStep;
            canvas.translate(scrollOffset, 0);
            super.onDraw(canvas);

            //需移动距离=条目宽度+2*左右外边距
            int needScrollDistance = (int) (layout.getChildAt(0).getMeasuredWidth() + 2 * DimensionUtils.dpToPx(getContext(), 70));

            // Example: with 3 px steps and an 820 px item, the offset wraps when it reaches -822
            // and becomes -2. Every item in a row shows the same content, so a jump of one item
            // width keeps the picture continuous.
            if (Math.abs(scrollOffset) >= (layout.getChildAt(0).getMeasuredWidth() + 2 * DimensionUtils.dpToPx(getContext(), 70))) {
                scrollOffset += needScrollDistance;
                //偏移到右侧
                canvas.save();
                canvas.translate(scrollOffset, 0);
                canvas.restore();
                super.onDraw(canvas);
            }
        }
    }

    /**
     * 改变可视性时会影响动画
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        restartAnimation();
    }

    public MeetWaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getContext() instanceof Activity) {
            windowManager = ((Activity) getContext()).getWindowManager();
        } else {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        //屏幕对角线长度
        screenDiagonal = (int) Math.sqrt(Math.pow(ScreenUtil.getScreenSize(windowManager).getWidth(), 2)
                + Math.pow(ScreenUtil.getScreenSize(windowManager).getHeight(), 2));
        animationHandler = new AnimationHandler(this, Looper.getMainLooper());
        setWillNotDraw(false);
    }

    public MeetWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getContext() instanceof Activity) {
            windowManager = ((Activity) getContext()).getWindowManager();
        } else {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        //屏幕对角线长度
        screenDiagonal = (int) Math.sqrt(Math.pow(ScreenUtil.getScreenSize(windowManager).getWidth(), 2)
                + Math.pow(ScreenUtil.getScreenSize(windowManager).getHeight(), 2));
        animationHandler = new AnimationHandler(this, Looper.getMainLooper());
        setWillNotDraw(false);
    }

    public static int getRefreshMessage() {
        return refreshMessage;
    }

    /**
     * The Glide callback in loadImage uses this to compare the current URL with the one it loaded.
     */
    public static String getImageUrl(MeetWaterView meetWaterView) {
        return meetWaterView.imageUrl;
    }

    public static void applyImage(MeetWaterView meetWaterView, Bitmap bitmap, String url) {
        meetWaterView.loadScaledImage(bitmap, url);
    }
}
