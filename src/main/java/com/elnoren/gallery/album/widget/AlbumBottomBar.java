/*
 * Provides the bottom action bar of the album picker, holding a preview button, an "original
 * image" check box and a complete button. Taps on any of the three are forwarded to one
 * AlbumBottomBarCallback, and a tap is dropped while no callback is set. The host drives the look
 * through setSelectCount, which switches every control between an active and a dimmed state, and
 * setOriginalState, which asks the callback for a size to show in the check box label. Set the
 * callback before calling setOriginalState, or the size lookup is skipped.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.CommonUtils2;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 相册底部操作栏
 */
@NBSInstrumented
public class AlbumBottomBar extends FrameLayout implements View.OnClickListener {

    /**
     * Found in initView and then kept. setSelectCount toggles its clickable flag and text color,
     * and setPreviewEnabled hides it entirely.
     */
    public Button previewButton;

    /**
     * Its "original" state is kept in the view's selected flag by setOriginalState, which is
     * separate from the checked flag that setSelectCount clears.
     */
    public CheckBox originalCheckBox;

    public Button completeButton;

    /**
     * May stay null. Every use checks it first.
     */
    public AlbumBottomBarCallback callback;

    public AlbumBottomBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumBottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumBottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views exist only after this inflate, so all other methods rely on it having
        // run in the constructor.
        initView();
    }

    /**
     * Builds a new rectangle drawable filled with one color, with corners of 4dp converted to
     * pixels for this context. Each call returns a fresh instance, so the two buttons never share
     * a drawable.
     */
    public final Drawable createRoundedBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DimensionUtils.dpToPx(context, 4.0F));
        return drawable;
    }

    public final void initView() {
        // The layout is inflated straight into this FrameLayout as the parent, so the ids found
        // below are its children.
        inflate(getContext(), R.layout.cx_gallery_view_album_bottom_bar, this);
        previewButton = findViewById(R.id.bt_preview);
        originalCheckBox = findViewById(R.id.cb_original);
        completeButton = findViewById(R.id.bt_ok);

        // setOnClickListener also makes a view clickable. The listeners are set first so that
        // setSelectCount(0) below can turn clickability off again; adding a listener later would
        // make the controls clickable again.
        previewButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);

        // 设置页面默认状态
        setSelectCount(0);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Dispatches by comparing identity against the three stored views. Any other view falls
        // through without a callback.
        if (v == previewButton) {
            if (callback != null) {
                callback.onPreviewClick();
            }
        } else if (v == completeButton) {
            if (callback != null) {
                callback.onCompleteClick();
            }
        } else if (v == originalCheckBox) {
            if (callback != null) {
                callback.onOriginalClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setAlbumBottomBarCallback(AlbumBottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the state as the check box's selected flag. The label shows the size only when the
     * callback returns a non-blank size and the box is selected. A missing callback or a blank
     * size gives the plain label.
     */
    public void setOriginalState(boolean originalState) {
        originalCheckBox.setSelected(originalState);
        String originalSize = "";
        if (callback != null) {
            originalSize = callback.getOriginalSize();
        }
        // This reads back the selected flag that was just set, so it is equivalent to testing
        // originalState.
        if (CommonUtils2.isNotBlank(originalSize) && originalCheckBox.isSelected()) {
            originalCheckBox.setText(
                    String.format(getResources().getString(R.string.cx_gallery_original_image_with_size), originalSize)
            );
        } else {
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * Any count above zero gives the active state, with the count formatted into the complete
     * label, for example 3 gives the "with number" string filled with 3. Zero or a negative count
     * gives the dimmed state.
     */
    public void setSelectCount(int count) {
        if (count > 0) {
            // 预览按钮状态
            previewButton.setClickable(true);
            previewButton.setTextColor(Color.parseColor("#333333"));
            // 完成按钮状态
            completeButton.setClickable(true);
            completeButton.setText(
                    String.format(getResources().getString(R.string.cx_gallery_complete_with_num), count)
            );
            completeButton.setTextColor(Color.WHITE);
            // A new rounded background is made on every call, in the active fill color.
            completeButton.setBackground(createRoundedBackground(getContext(), Color.parseColor("#0099ff")));
            // 原图按钮状态
            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(Color.parseColor("#333333"));
        } else {
            // 预览按钮状态
            previewButton.setClickable(false);
            previewButton.setTextColor(Color.parseColor("#CCCCCC"));
            // 完成按钮状态
            completeButton.setClickable(false);
            completeButton.setText(R.string.cx_gallery_complete);
            completeButton.setTextColor(Color.parseColor("#CCCCCC"));
            completeButton.setBackground(createRoundedBackground(getContext(), Color.parseColor("#E9EBEC")));
            // 原图按钮状态
            originalCheckBox.setChecked(false);
            originalCheckBox.setEnabled(false);
            originalCheckBox.setTextColor(Color.parseColor("#333333"));
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * GONE removes the view from layout instead of only hiding it.
     */
    public void setSupportChooseOriginal(boolean supportChooseOriginal) {
        originalCheckBox.setVisibility(supportChooseOriginal ? VISIBLE : GONE);
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        previewButton.setVisibility(previewEnabled ? VISIBLE : GONE);
    }

    public interface AlbumBottomBarCallback {

        /**
         * 预览功能回调
         */
        void onPreviewClick();

        /**
         * 完成功能回调
         */
        void onCompleteClick();

        /**
         * 原图功能回调
         */
        void onOriginalClick();

        /**
         * 获取原图大小
         * @return 原图大小
         */
        String getOriginalSize();

    }

}
