/*
 * Group avatar with an extra single shape: SHAPE_SINGLE hides the inherited cover image, paints a
 * white background, fits the picture inside without cropping and skips the parent's setShape. Any
 * other shape restores the cover and center cropping, then hands off to GroupAvatar.setShape.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.group.ui.GroupAvatar;

public class ConversationAvatar extends GroupAvatar {

    public static final int SHAPE_SINGLE = 11;

    public ConversationAvatar(Context context) {
        super(context);
    }


    public ConversationAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setShape(int shape) {
        if (shape == SHAPE_SINGLE) {
            ivCover.setVisibility(GONE);
            setBackgroundColor(Color.WHITE);
            singleAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            ivCover.setVisibility(VISIBLE);
            singleAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            super.setShape(shape);
        }
    }

}
