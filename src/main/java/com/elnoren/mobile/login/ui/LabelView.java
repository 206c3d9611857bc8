/*
 * Lays out a list of group names as tappable chips that wrap into horizontal rows stacked in this
 * vertical layout, optionally followed by a text input. setItems rebuilds every child. It keeps
 * the current input text and focus, measures each chip at its natural width to pack rows up to the
 * display width, then places a fresh input on the last row or below it. Chip looks come from
 * ItemOperateListener.isItemSelected at build time. Taps, text changes, Done submissions and
 * backspace on an empty input are reported back through the same listener.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class LabelView extends LinearLayout {
    /**
     * Full display width in pixels, read once in the two-argument constructor; rows are packed
     * against this, not against the width this view is laid out at.
     */
    private int screenWidth;
    /**
     * 5dp converted to pixels; used both as each chip's left margin and in the running row width.
     */
    private int itemMargin;
    private Context context;
    /**
     * Replaced by a new instance on every setItems call that asks for an input; null until the
     * first such call.
     */
    private EditText editText;
    private ItemOperateListener itemOperateListener;

    /**
     * Only this constructor leaves orientation, screenWidth and itemMargin unset; with screenWidth
     * 0 every chip gets its own row in setItems.
     */
    public LabelView(Context context) {
        super(context);
        this.context = context;
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // getScreenWidth casts the context to Activity, so any other context throws
        // ClassCastException here.
        screenWidth = getScreenWidth();
        itemMargin = (int) DimensionUtils.dpToPx(this.context, 5.0f);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    private int measureWidth(View view) {
        // UNSPECIFIED in both directions gives the chip's natural width from its text, padding and
        // drawable, before it has a parent.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private void addEditText(String text, boolean isFocus) {
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.labelinputview, null);
        // Text is restored before the TextWatcher below is attached, so restoring it does not call
        // onTextChanged4.
        if (text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        if (isFocus) {
            editText.requestFocus();
        }
        editText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires on key press only and only when the input is already empty, so deleting
                // the last character does not also trigger onBackspace.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && StringUtils3.isEmpty(editText.getText().toString())) {
                    if (itemOperateListener != null) {
                        itemOperateListener.onBackspace();
                    }
                }
                // Returning false leaves the key to the default handling.
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Non-empty text is submitted, then the input is cleared. The clear passes through
                // the TextWatcher, so onTextChanged4 then receives an empty string.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String s = v.getText().toString();
                    if (itemOperateListener != null && !StringUtils3.isEmpty(s)) {
                        itemOperateListener.onTextSubmitted(s);
                    }
                    editText.setText("");
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (itemOperateListener != null) {
                    itemOperateListener.onTextChanged4(s.toString());
                }
            }
        });
    }

    /**
     * position is the chip's index in the list given to setItems, and the listener receives it for
     * selection and clicks. A delete icon appears only on selected chips when isShowDel is true;
     * unselected chips always clear it.
     */
    private View createItemView(final int position, String name, boolean isShowDel) {
        View view = LayoutInflater.from(context).inflate(R.layout.labelitemview, null);
        TextView tv = (TextView) view;
        boolean selected = false;
        if (itemOperateListener != null) {
            selected = itemOperateListener.isItemSelected(position);
        }
        if (selected) {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.bg_rect_0099ff);
            if (isShowDel) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_mark_del, 0);
            }
        } else {
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setBackgroundResource(R.drawable.bg_rect_white);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        tv.setText(name);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemOperateListener != null) {
                    itemOperateListener.onItemClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    public String getEditTextVal() {
        String editVal = "";
        if (editText != null) {
            editVal = editText.getText().toString();
        }
        return editVal;
    }


    /**
     * groups must not be null. Worked example with screenWidth 1080, itemMargin 15 and chips 400
     * wide: chip 0 brings width to 415. Chip 1 brings it to 830, since 845 fits. Chip 2 would give
     * 1245, and 1260 exceeds 1080, so the first row is committed, i steps back and chip 2 starts a
     * new row at 415.
     */
    public void setItems(List<PersonGroup> groups, boolean shouldAddEditText, boolean isShowDel) {
        int width = 0;
        boolean isNewline = true;
        String editVal = "";
        boolean isEdittextFocus = false;
        // Only a rebuild carries over input state; the first call starts empty and unfocused.
        if (this.getChildCount() > 0) {
            editVal = getEditTextVal();
            if (editText != null) {
                isEdittextFocus = editText.isFocused();
            }
            removeAllViews();
        }
        LinearLayout.LayoutParams params = null;
        LinearLayout ll = null;
        for (int i = 0; i < groups.size(); i++) {
            if (isNewline) {
                ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );
                // Raw pixels, not dp.
                params.topMargin = 10;
            }

            View view = createItemView(i, groups.get(i).getName(), isShowDel);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.leftMargin = itemMargin;
            int itemWidth = width + itemMargin + measureWidth(view);
            // Full row: commit it and retry the same chip on a fresh row. A chip wider than the
            // screen by itself is placed alone on an empty row.
            if (!isNewline && itemWidth + itemMargin > screenWidth) {
                isNewline = true;
                width = 0;
                this.addView(ll, params);
                i--;
            } else {
                isNewline = false;
                width = itemWidth;
                ll.addView(view, layoutParams);
            }
            // Commits the final row, which no later chip would commit. After a wrap i was stepped
            // back, so this cannot add the same row twice.
            if (i == groups.size() - 1 && ll != null) {
                this.addView(ll, params);
            }
        }
        if (shouldAddEditText) {
            addEditText(editVal, isEdittextFocus);
            LayoutParams editlayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // 305 raw pixels are kept free for the input. With width 830 on a 1080 screen, 1135
            // does not fit, so the input gets its own row with a 15 pixel top gap. With no groups
            // ll is null and the input is added with no gap.
            if (ll != null && width + 305 <= screenWidth) {
                ll.addView(editText, editlayoutParams);
            } else {
                if (ll != null) {
                    editlayoutParams.topMargin = 15;
                }
                this.addView(editText, editlayoutParams);
            }
        }
    }

    /**
     * isItemSelected is read only while setItems builds chips, so a listener set later changes
     * chip looks from the next setItems on. Click and text callbacks read the field when the event
     * happens.
     */
    public void setItemOperateListener(ItemOperateListener itemOperateListener) {
        this.itemOperateListener = itemOperateListener;
    }

    /**
     * Positions passed to these methods are indices into the list last given to setItems.
     */
    public interface ItemOperateListener {
        void onTextSubmitted(String text);

        void onTextChanged4(String s);

        void onItemClick(int position);

        void onBackspace();

        boolean isItemSelected(int position);

    }
}
