/*
 * An overlay layout that holds a content image and an instruction image, placed over an anchor
 * view's position on screen. Both constructors call initViews, which resolves the two image fields
 * that showAtAnchor needs. showAtAnchor sets both backgrounds and measures each drawable by
 * decoding it. It centres the content image over the anchor, keeps it inside the screen edges, and
 * stacks it above the anchor with room for the instruction image. It sets the instruction image's
 * left margin from the anchor's left edge or its centre.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MainTabFlagRoomView extends RelativeLayout {
    public ImageView logImage, instructImage;


    public MainTabFlagRoomView(Context context) {
        super(context);
        initViews();
    }

    public void showAtAnchor(Context context, boolean isLeft, int resContent, int resInstruct, View anchorView) {
        int[] location = new int[2];
        // Screen coordinates are used directly as margins, so the placement is right only when
        // this view is laid out from the screen's top-left corner.
        anchorView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int anchorWidth = anchorView.getWidth();

        logImage.setBackgroundResource(resContent);
        instructImage.setBackgroundResource(resInstruct);
        int[] instructSize = getBitmapSize(resInstruct);
        int[] contentSize = getBitmapSize(resContent);
        int instructHeight = instructSize[1];
        int contentWidth = contentSize[0];
        int contentHeight = contentSize[1];

        // 计算log应该在的左边距
        int contentLeft = x + anchorWidth / 2 - contentWidth / 2;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // 添加边距控制
        int minMargin = (int) DimensionUtils.dpToPx(context, 20);
        // Example at density 2: an anchor at x=100 with width 200 and content 400 wide gives
        // 100+100-200=0, which is raised to the 40px minimum.
        if (contentLeft < minMargin) {
            contentLeft = minMargin;
        }
        // The right-edge check runs after the left clamp, so when both apply, the content is
        // pulled back to 20dp from the right edge.
        if (contentLeft + contentWidth > screenWidth) {
            contentLeft = (int) (screenWidth - contentWidth - DimensionUtils.dpToPx(context, 20));
        }
        ViewGroup.MarginLayoutParams logImageParam = (ViewGroup.MarginLayoutParams) logImage.getLayoutParams();

        // Example: anchor y=1800, instruction height 60, content height 200, and 30dp=60px give a
        // top margin of 1480.
        logImageParam.topMargin = (int) (y - instructHeight - contentHeight - DimensionUtils.dpToPx(context, 30));
        logImageParam.leftMargin = contentLeft;
        logImage.setLayoutParams(logImageParam);

        ViewGroup.MarginLayoutParams instructImageParam = (ViewGroup.MarginLayoutParams) instructImage.getLayoutParams();
        // Left mode starts the instruction image 5dp to the right of the anchor's left edge.
        // Otherwise it starts 5dp to the left of the anchor's centre.
        if (isLeft) {
            instructImageParam.leftMargin = (int) (x + DimensionUtils.dpToPx(context, 5));
        } else {
            instructImageParam.leftMargin = (int) (x + anchorWidth / 2 - DimensionUtils.dpToPx(context, 5));
        }
        instructImage.setLayoutParams(instructImageParam);

    }

    /**
     * Decodes the whole bitmap only to read its width and height, then recycles it. A failed
     * decode returns {0, 0}. decodeResource scales for screen density, so the sizes are in screen
     * pixels.
     */
    public final int[] getBitmapSize(int resId) {
        int[] size = new int[2];
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resId);
        if (bitmap != null) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            bitmap.recycle(); // 释放内存
        }
        return size;
    }


    public MainTabFlagRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below search inside this view.
        View view = inflater.inflate(R.layout.activity_main_tab_flagroomview, this);

        // 初始化所有控件
        logImage = (ImageView) view.findViewById(R.id.ivShowLog);
        instructImage = (ImageView) view.findViewById(R.id.ivShowInstruct);

    }


}
