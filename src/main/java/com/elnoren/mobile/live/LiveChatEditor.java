/*
 * Wraps a chat-comment EditText and forwards its events to an optional header listener. The
 * constructor installs a 100-character input filter, plus listeners that pass taps, long presses,
 * text edits and the keyboard send action on to that listener. The fluent setters below pass view
 * settings straight through and return this for chaining. The header listener is read when each
 * event happens, so it can be set or replaced after construction; until it is set, events are
 * dropped. MaxLengthFilter is an inner class and reads the outer context to show its over-limit
 * toast.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 评论输入框处理逻辑
 */
public class LiveChatEditor {

    public Context context;

    public LiveChatFooterEditText editText;

    /**
     * Null until setHeaderListener is called; every callback below checks it before forwarding.
     */
    public LiveChatBaseHeader.OnLiveChatHeaderListener headerListener;

    public LiveChatEditor(Context context, LiveChatFooterEditText editText) {
        this.context = context;
        this.editText = editText;
        // Listeners are installed once here; calling setupListeners again would add a second text
        // watcher next to the first.
        setupListeners();
    }

    /**
     * 获取输入框
     */
    public LiveChatFooterEditText getEditText() {
        return editText;
    }

    /**
     * 获取输入内容
     */
    public CharSequence getInputText() {
        return editText.getText();
    }

    public final void setupListeners() {

        // setFilters replaces any filters already on the view, so this length cap is the only
        // active one.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(100)});
        editText.setSingleLine(false);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler for click instrumentation and must
                // stay paired around it.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (headerListener != null) {
                    headerListener.onKeyboardClick();
                }
                NBSActionInstrumentation.onClickEventExit();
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
                // Fires after every edit, including setText calls from the setters below, so the
                // listener sees text already passed through the length filter.
                if (headerListener != null) {
                    headerListener.onTextChanged(s);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action reaches the listener, with the live Editable rather than a
                // copy; other actions are consumed too, because the method returns true
                // regardless.
                if (actionId == EditorInfo.IME_ACTION_SEND && headerListener != null) {
                    headerListener.onSendClick(editText.getText());
                }
                return true;
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (headerListener != null) {
                    headerListener.onKeyboardClick();
                }
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning false leaves the long press unconsumed, so the EditText's default
                // long-click handling still runs after the listener is told.
                return false;
            }
        });

        // The keyboard-back callback is installed but does nothing.
        editText.setOnKeyboardListener(new LiveChatFooterEditText.OnKeyboardListener() {
            @Override
            public void onKeyboardBack() {

            }
        });
    }


    public LiveChatEditor requestInputFocus() {
        editText.requestFocus();
        return this;
    }

    public LiveChatEditor setBackgroundResId(int resId) {
        editText.setBackgroundResource(resId);
        return this;
    }

    public LiveChatEditor setEnabled(boolean isEnable) {
        editText.setEnabled(isEnable);
        return this;
    }

    public LiveChatEditor setFocusable(boolean isFocusable) {
        editText.setFocusable(isFocusable);
        return this;
    }

    public LiveChatEditor setFocusableInTouchMode(boolean focusableInTouchMode) {
        editText.setFocusableInTouchMode(focusableInTouchMode);
        return this;
    }

    /**
     * Text set here also goes through MaxLengthFilter and triggers afterTextChanged on the header
     * listener.
     */
    public LiveChatEditor setTextResId(int resId) {
        editText.setText(resId);
        return this;
    }

    public LiveChatEditor setText(CharSequence cs) {
        editText.setText(cs);
        return this;
    }

    public LiveChatEditor setHintResId(int resId) {
        editText.setHint(resId);
        return this;
    }

    public LiveChatEditor setHint(CharSequence cs) {
        editText.setHint(cs);
        return this;
    }

    public void setHeaderListener(LiveChatBaseHeader.OnLiveChatHeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    public class MaxLengthFilter implements InputFilter {

        public int maxLength; // 最大可输入的长度

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left once the replaced range is gone: maxLength minus the characters of dest
            // that stay. For example, with maxLength 100, 98 characters in dest and a plain
            // insertion (dstart equals dend), keep is 2.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // No room at all: the empty string rejects the whole insertion, and the toast appears
            // on each such attempt.
            if (keep <= 0) {
                // 超出最大长度
                CxToast.makeText(context, "您的评论不能超过100个字符").show();
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // Turns the count into an end index in source; continuing the example, inserting 5
                // characters at start 0 gives keep 2, so only source[0..2) survives.
                keep += start;

                // do not cut a surrogate pair in half
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    // Drops a trailing high surrogate so no half pair is inserted; in the example,
                    // a high surrogate at index 1 cuts keep to 1.
                    --keep;
                    if (keep == start) {
                        // Only the half pair would have fit, so nothing is inserted.
                        return "";
                    }
                }

                return source.subSequence(start, keep);
            }
        }
    }

}
