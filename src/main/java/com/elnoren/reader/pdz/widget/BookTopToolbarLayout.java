/*
 * Top reading bar around a CToolbar. After inflation it sets the back and bookmark icons, pads a
 * placeholder to the status bar height, and routes the toolbar's action clicks to a
 * TopbarClickListener as back, bookmark or more. setBookType, setMarking and setTitle all use
 * toolbar, so they work only after onFinishInflate has found it.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtils;

@SuppressWarnings("WeakerAccess")
public class BookTopToolbarLayout extends LinearLayout implements CToolbar.OnActionClickListener {
    
    public View placeHolder;
    public CToolbar toolbar;
    public TopbarClickListener clickListener;
    
    public BookTopToolbarLayout(Context context) {
        this(context, null);
    }
    
    public BookTopToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BookTopToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public final void bindListeners() {
        toolbar.setOnActionClickListener(this);
    }
    
    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getLeftAction().setActionIcon(R.drawable.lib_reader_pdz_read_back);
        toolbar.getRightAction().setActionIcon(R.drawable.lib_reader_pdz_bookmark_add);
        placeHolder = findViewById(R.id.view_place_holder);
        // The placeholder height becomes the status bar height, and full-width params are created
        // if none exist.
        if (DeviceUtils.isMarshmallowOrLater()) {
            int statusBarSize = DeviceUtils.getStatusBarHeightFromResources(getContext());
            ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarSize);
            }
            params.height = statusBarSize;
            placeHolder.setLayoutParams(params);
        }
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first because bindListeners needs the toolbar that it finds.
        initViews();
        bindListeners();
    }
    
    public void setBookType(int type) {
        // Only type 2 gets the more icon on the second right action; every other type hides that
        // action entirely.
        if (type == 2) {
            toolbar.getRightAction2().setActionIcon(R.mipmap.lib_reader_toolbar_right_more);
        } else {
            toolbar.getRightAction2().setVisibility(GONE);
        }
    }
    
    public void setMarking(boolean isMarking) {
        // Switches the bookmark icon between its added and not-added states; click handling stays
        // the same.
        toolbar.getRightAction().setActionIcon(isMarking ? R.drawable.lib_reader_pdz_bookmark_added : R.drawable.lib_reader_pdz_bookmark_add);
    }
    
    public void setOnPdgTopbarClickListener(TopbarClickListener listener) {
        clickListener = listener;
    }
    
    public void setTitle(String title) {
        // A null or empty title becomes an empty string.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
    }
    
    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        // Clicks are ignored when no listener is set. Actions are matched by identity against the
        // toolbar passed in, while onMoreClick receives the toolbar field.
        if (clickListener != null) {
            if (toolbar.getLeftAction() == v) {
                clickListener.onBackClick();
            } else if (toolbar.getRightAction() == v) {
                clickListener.onBookmarkClick();
            } else if (toolbar.getRightAction2() == v) {
                clickListener.onMoreClick(this.toolbar);
            }
        }
    }
    
    public interface TopbarClickListener {
        
        void onBookmarkClick();
        
        void onMoreClick(CToolbar toolbar);
        
        void onBackClick();
    }
    
}
