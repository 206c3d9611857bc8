/*
 * Popup that shows one recent image at a fixed size of 78 by 124 dp. Tapping it dismisses the
 * popup and reports to the ImageSelectListener the path last passed to bindClick. This class never
 * sets an image on imageView itself.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.gartetor.R;

public class RecentImagePopup extends PopupWindow {
    public ImageSelectListener listener;
    public ImageView imageView;

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    public RecentImagePopup(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_recent_image, null);
        imageView = AndroidUtil.findChildView(view, R.id.iv_recent_image);
        setContentView(view);
        int width = (int) DimensionUtils.dpToPx(context, 78);
        setWidth(width);
        int height = (int) DimensionUtils.dpToPx(context, 124);
        setHeight(height);
        // A non-null background drawable, together with setOutsideTouchable, lets touches outside
        // the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    /**
     * Each call replaces the click handler, so only the last path bound is reported; dismiss runs
     * before the callback.
     */
    public void bindClick(final String imagePath) {
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onImageSelected(imagePath);
                }
            }
        });
    }

    public interface ImageSelectListener {
        void onImageSelected(String imagePath);
    }
}
