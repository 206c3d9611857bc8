/*
 * Single-line contact input that suggests matches from ContactsCompletionAdapter and manages its
 * own dropdown. The adapter reports each filter result count back through onResultCount. After a
 * short delay the view then shows or dismisses the dropdown and tells the OnPopStateChangeListener
 * whether it is open. Both constructors run initView, which casts the context to Activity, so the
 * view must be created with an Activity context.
 */
package com.elnoren.mobile.notify.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;
import com.gartetor.util.ImageLoader2;

/**
 * 输入框
 */

@SuppressLint("AppCompatCustomView")
public class ContactsCompletionInputView extends AutoCompleteTextView implements ContactsCompletionAdapter.OnFilterResultListener {

    public ContactsCompletionAdapter adapter;
    public OnPopStateChangeListener popStateListener;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * builds the view, normally the main thread, where popup calls must run.
     */
    public Handler handler = new Handler();

    public final void initView(Context context) {
        adapter = new ContactsCompletionAdapter((Activity) context);
        setMinWidth((int) DimensionUtils.dpToPx(context, 1));
        setTextSize(16);
        setAdapter(adapter);
        // 将输入内容设置为不显示联想词
        setInputType(getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // 只输入一个字就开始提示
        setThreshold(1);
        // 下拉框偏差
        setDropDownVerticalOffset((int) DimensionUtils.dpToPx(getContext(), 15));
        // The dropdown spans the full screen width, not the width of this field.
        setDropDownWidth(ScreenUtil.getScreenSize((Activity) getContext()).getWidth());
        setMaxLines(1);
        setSingleLine();
        setBackgroundColor(Color.TRANSPARENT);
        // Registers this view so filter results reach onResultCount; without it no pop-state
        // callbacks fire.
        adapter.setListener(this);
    }

    public void setOnPopStateChangeListener(OnPopStateChangeListener onPopStateChangeListener) {
        this.popStateListener = onPopStateChangeListener;
    }

    public ContactsCompletionInputView(Context context) {
        super(context);
        initView(context);
    }

    public ContactsCompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public interface OnPopStateChangeListener {
        public void onPopStateChanged(final boolean show);
    }

    @Override
    public void onResultCount(final int count) {
        // The work is deferred 50 ms onto the handler. The destroyed check then stops popup calls
        // if the Activity ended during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (count > 0) {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(true);
                    }
                    // The refresh is posted 150 ms later while showDropDown below runs now, so the
                    // list is redrawn after the popup is already open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 150);
                    if (!isPopupShowing()) {
                        showDropDown();
                    }
                } else {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(false);
                    }
                    if (isPopupShowing()) {
                        dismissDropDown();
                    }
                }
            }
        }, 50);
    }
}
