/*
 * Provides the top bar of the album preview screen, with a back button and a select check box.
 * Taps on either go to one AlbumPreviewTopBarCallback, and a tap is dropped while no callback is
 * set. The host shows whether the current image is chosen through setAlbumSelectedState, which
 * sets the check box's selected flag. getContentView exposes the inner content layout to the host.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AlbumPreviewTopBar extends FrameLayout implements View.OnClickListener {

    /**
     * Exposed through getContentView. The bar itself does not change it.
     */
    public RelativeLayout contentLayout;

    public ImageView backButton;

    public View selectContainer;

    public CheckBox selectCheckBox;

    public TextView selectNumText;

    public AlbumPreviewTopBarCallback callback;

    public AlbumPreviewTopBar(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewTopBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Inflated into this view, so all the lookups that follow need the ids in that layout.
        inflate(getContext(), R.layout.cx_gallery_view_album_preview_top_bar, this);
        contentLayout = findViewById(R.id.rl_content);
        backButton = findViewById(R.id.iv_left);
        selectContainer = findViewById(R.id.rl_select_container);
        selectCheckBox = findViewById(R.id.cb_select);
        selectNumText = findViewById(R.id.tv_select_num);

        // Only the back button and the check box get listeners. The other views found above are
        // never sent to the callback.
        backButton.setOnClickListener(this);
        selectCheckBox.setOnClickListener(this);
    }

    public View getContentView() {
        return contentLayout;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Dispatches by view identity, and views other than these two are ignored.
        if (v == backButton) {
            if (callback != null) {
                callback.onBackClick();
            }
        } else if (v == selectCheckBox) {
            if (callback != null) {
                callback.onSelectClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets the selected flag rather than the checked flag, so the tick shown follows this call and
     * not the check box's own toggling.
     */
    public void setAlbumSelectedState(boolean selected) {
        selectCheckBox.setSelected(selected);
    }

    public void setTopBarCallback(AlbumPreviewTopBarCallback callback) {
        this.callback = callback;
    }

    public interface AlbumPreviewTopBarCallback {

        /**
         * 选择功能回调
         */
        void onSelectClick();

        /**
         * 左上角返回功能
         */
        void onBackClick();

    }

}
