/*
 * Provides the bottom bar of the album preview screen. It holds a strip of thumbnails, an edit
 * label, an "original image" check box and a confirm button. Taps on the edit, original and
 * confirm controls go to one AlbumPreviewBottomBarCallback, and a tap is dropped while no callback
 * is set. The host sets the edit look, the original state, the count in the confirm label and
 * which parts are visible. Thumbnail taps are handled by the gallery's own listener, reached
 * through getBottomGallery.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.CommonUtils2;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AlbumPreviewBottomBar extends FrameLayout implements View.OnClickListener {

    /**
     * 底部相册图库控件
     */
    public AlbumPreviewBottomGallery bottomGallery;

    /**
     * 编辑功能控件
     */
    public TextView editView;

    /**
     * 原图功能控件
     */
    public CheckBox originalCheckBox;

    /**
     * 确定按钮控件
     */
    public Button confirmButton;

    /**
     * 底部操作栏回调
     */
    public AlbumPreviewBottomBarCallback callback;

    public AlbumPreviewBottomBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewBottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewBottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns a new rectangle in one fill color with 4dp corners converted to pixels.
     */
    public final Drawable createRoundedBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DimensionUtils.dpToPx(context, 4.0F));
        return drawable;
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        // The layout is inflated into this view, so the lookups below depend on the ids in that
        // layout.
        inflate(getContext(), R.layout.cx_gallery_view_album_preview_bottom_bar, this);
        bottomGallery = findViewById(R.id.preview_gallery);
        editView = findViewById(R.id.tv_edit);
        originalCheckBox = findViewById(R.id.cb_original);
        confirmButton = findViewById(R.id.bt_ok);

        // Setting these listeners also makes the three views clickable.
        editView.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The confirm background is set once here and no method below changes it.
        confirmButton.setBackground(createRoundedBackground(getContext(), Color.parseColor("#0099ff")));
    }

    /**
     * Exposes the thumbnail strip, whose data, selection and click listener are set directly on
     * it.
     */
    public AlbumPreviewBottomGallery getBottomGallery() {
        return bottomGallery;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Matches the tapped view by identity. Any view not listed here is ignored.
        if (v == editView) {
            if (callback != null) {
                callback.onEditClick();
            }
        } else if (v == confirmButton) {
            if (callback != null) {
                callback.onConfirmClick();
            }
        } else if (v == originalCheckBox) {
            if (callback != null) {
                callback.onOriginalClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Toggles clickability and switches between two text colors. Because the click listener stays
     * attached, a view made non-clickable here becomes clickable again if another listener is set
     * on it.
     */
    public void setAlbumEditable(boolean editable) {
        editView.setClickable(editable);
        editView.setTextColor(Color.parseColor(editable ? "#FFFFFF" : "#333333"));
    }

    /**
     * 设置原图功能Checkbox状态
     * @param originalState 原图的对钩状态
     */
    public void setAlbumOriginalState(boolean originalState) {
        // Stored as the selected flag, not the checked one. The size is shown only when the
        // callback exists, returns a non-blank size, and the box is selected; otherwise the plain
        // label is used.
        originalCheckBox.setSelected(originalState);
        String originalSize = "";
        if (callback != null) {
            originalSize = callback.getOriginalSize();
        }
        if (CommonUtils2.isNotBlank(originalSize) && originalCheckBox.isSelected()) {
            originalCheckBox.setText(
                    String.format(getResources().getString(R.string.cx_gallery_original_image_with_size), originalSize)
            );
        } else {
            originalCheckBox.setText(R.string.cx_gallery_original_image);
        }
    }

    /**
     * 设置底部操作栏回调
     */
    public void setBottomBarCallback(AlbumPreviewBottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置底部相册图库的可见状态
     * @param visible 是否可见
     */
    public void setBottomGalleryVisibleState(boolean visible) {
        bottomGallery.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置确认按钮选中计数
     * @param selectCount 选择计数
     */
    public void setSelectCount(int selectCount) {
        // Zero or a negative count gives the plain confirm label. For example, 2 fills the "with
        // number" string with 2.
        if(selectCount > 0) {
            confirmButton.setText(
                    String.format(getResources().getString(R.string.cx_gallery_confirm_with_num), selectCount)
            );
        } else {
            confirmButton.setText(R.string.cx_gallery_confirm);
        }
    }

    /**
     * 设置是否支持原图功能
     * @param supportChooseOriginal 是否支持原图功能
     */
    public void setSupportChooseOriginal(boolean supportChooseOriginal) {
        originalCheckBox.setVisibility(supportChooseOriginal ? VISIBLE : GONE);
    }

    public interface AlbumPreviewBottomBarCallback {

        /**
         * 编辑功能回调
         */
        void onEditClick();

        /**
         * 原图功能回调
         */
        void onOriginalClick();

        /**
         * 确认功能回调
         */
        void onConfirmClick();

        /**
         * 获取原图大小
         * @return 原图大小
         */
        String getOriginalSize();

    }

}
