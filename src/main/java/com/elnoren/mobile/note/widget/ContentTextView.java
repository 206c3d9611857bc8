/*
 * Shows one text block of a note, switching between an editable ContentEditText and a read-only
 * TextView whose links are made clickable, and forwards clicks, long presses and cursor moves to
 * the listeners set on it. Taps are throttled, and a tap that just opened a link sets
 * suppressClick so the click that follows is not reported as a text click. Enter is handled by
 * queuing a message on handler (a NewlineHandler) that inserts the newline later; the text watcher
 * cancels any queued newline as soon as the text changes. Delete at cursor 0 asks the listener to
 * select the previous item instead of editing.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.mobile.util.RepeatClickGuard;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 输入内容
 */
@NBSInstrumented
public class ContentTextView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    /**
     * 换行消息
     */
    public static final int MESSAGE_NEWLINE = 0x9;

    /**
     * Delegates with null attrs, so inflation and listener wiring happen in the two-argument
     * constructor.
     */
    public ContentTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Field initializers run before this body, so textWatcher and touchHandler already exist here;
     * handler is created last and is not ready until this method returns.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_text, this);

        editText = (ContentEditText) findViewById(R.id.et_item);

        textView = (TextView) findViewById(R.id.tv_item);

        editText.setOnClickListener(this);
        textView.setOnClickListener(this);
        editText.setOnLongClickListener(this);
        textView.setOnLongClickListener(this);
        editText.setOnTouchListener(this);

        setOnLongClickListener(this);
        setOnClickListener(this);

        editText.setOnKeyListener(new EditKeyListener());
        editText.addTextChangedListener(textWatcher);
        editText.setTextWatcher(textWatcher);

        handler = new NewlineHandler(this);
    }

    /**
     * Throws on null; whitespace-only text counts as blank, so "  " and "" are treated alike.
     */
    public final boolean isBlank(String text) {
        return "".equals(text.trim());
    }

    public Context context;
    /**
     * 编辑状态下的输入框
     */
    public ContentEditText editText;
    /**
     * 非编辑状态下的展示文本
     */
    public TextView textView;
    /**
     * 数据项
     */
    public NoteText noteText;
    /**
     * 位置
     */
    public int position;
    /**
     * 是否编辑状态
     */
    public boolean editMode = true;
    /**
     * 内容项事件监听
     */
    public DynamicNoteListener itemListener;

    /**
     * 监听光标位置变化
     */
    public OnCursorChangeListener contentTouchListener;

    /**
     * cursor is the selection offset in the editor, position is this block's index.
     */
    public interface OnCursorChangeListener {
        void onCursorChanged(int cursor, int position);
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.itemListener = contentItemListener;
    }

    public void setOnContentTouchListener(OnCursorChangeListener onContentTouchListener) {
        this.contentTouchListener = onContentTouchListener;
    }

    public void setMinHeight(int height) {
        editText.setMinHeight(height);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // A click within one second of the previous one is dropped, and any pending link-tap
        // flag is cleared with it.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            suppressClick = false;
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // The flag is consumed by the single click that follows a link tap, so only that click is
        // skipped.
        if (suppressClick) {
            suppressClick = false;
        } else {
            if (itemListener != null) {
                itemListener.onTextClick(noteText, position);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Set by the link callback in setNoteText and cleared by the next onClick, throttled or not.
     */
    public boolean suppressClick = false;

    public LinkTextHelper.LinkClickListener loadCallback;

    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        // Flagged before asking the listener, so a link opened after this long press sees the flag
        // already set.
        if (loadCallback != null) {
            loadCallback.useInternalBrowser = true;
        }
        if (itemListener != null) {
            // The listener's answer decides whether the long press is consumed; with no listener
            // it is not.
            boolean handled = itemListener.canLongPressText(this.noteText, position);
            NBSActionInstrumentation.onLongClickEventExit();
            return handled;
        }
        NBSActionInstrumentation.onLongClickEventExit();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Posted 1 ms later so the selection is read after the editor has handled the touch;
        // returning false lets the editor still move the cursor.
        if (editMode && contentTouchListener != null) {
            touchHandler.postDelayed(new Runnable() { // 稍后读取触摸后的光标位置
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    contentTouchListener.onCursorChanged(editText.getSelectionStart(), position);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1l);
        }
        return false;
    }

    public Handler touchHandler = new Handler();


    /**
     * Visibility changes only when the mode really changes, and editMode starts true, so
     * setEditMode(true) on a fresh view does nothing and the layout's initial visibility stands.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also counts focus held by the inner editor, so callers see this block as focused while
     * typing.
     */
    @Override
    public boolean isFocused() {
        return super.isFocused() || editText.isFocused();
    }

    /**
     * <p>
     * 使光标定位到所需位置，并显示软键盘
     *
     * @param cursor : 需要将光标置于的位置
     *               <p>
     */
    public void focusAtCursor(int cursor) {
        // Clearing before requesting makes the request run again even if the editor already had
        // focus; setSelection throws if cursor is beyond the text length.
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setSelection(cursor);
        // The keyboard is shown 100 ms later, after the focus change has been applied.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ImageLoader2.showSoftInput(context, editText);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100l);
    }

    /**
     * <p>
     * Description: 打开当前文本的软键盘，并移动光标
     *
     * @param cursorAtEnd : 是否将光标置于文本末尾
     */
    public void focusEditText(boolean cursorAtEnd) {
        // Same as focusEditTextForced with forced false.
        focusEditTextForced(cursorAtEnd, false);
    }


    public void focusEditTextForced(boolean cursorAtEnd, boolean forced) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (cursorAtEnd) {
            editText.setSelection(editText.getText().length());
        }
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ImageLoader2.showSoftInput(context, editText);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100l);
    }

    public void focusEditTextForAction(boolean cursorAtEnd, boolean forced, String action) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (cursorAtEnd) {
            editText.setSelection(editText.getText().length());
        }
        // For "voiceRecord" the editor is focused and the cursor placed, but the keyboard is not
        // shown.
        if (StringUtils3.isEqual(action, "voiceRecord")) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ImageLoader2.showSoftInput(context, editText);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100l);

    }

    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        // Without this, loading text would run the watcher, calling onLoadMore and the cursor
        // callback as if the user had typed.
        editText.removeTextChangedListener(textWatcher);// 避免重复触发
        editText.setText(noteText.getText());
        editText.addTextChangedListener(textWatcher);

        // A new callback replaces the old one on each bind, so suppressClick and the long-press
        // flag always act on the current text's links.
        loadCallback = new LinkTextHelper.LinkClickListener() {

            @Override
            public void onUrlClick(String url) {
                suppressClick = true;// 链接点击后忽略本次单击事件
            }
        };
        LinkTextHelper.setLinkTextAndListen(getContext(), textView, noteText.getText(),
                loadCallback);
    }

    @Override
    public String toString() {
        // Returns an empty string until both the editor and the bound data exist.
        if (editText == null || noteText == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("{");
        // The identity hash tells instances apart when two blocks hold the same text.
        sb.append("ContentTextView").append(":")
                .append(System.identityHashCode(editText)).append("_")
                .append(editText.getText().toString()).append("_")
                .append(noteText.getText()).append("}");
        return sb.toString();
    }

    /**
     * 定制编辑键按下事件
     */
    public class EditKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up and other actions fall through and are not
            // consumed.
            if (v instanceof EditText && event.getAction() == KeyEvent.ACTION_DOWN) {
                int index = ((EditText) v).getSelectionStart();

                // Enter: the key is not consumed and a newline is queued 10 ms later at
                // the cursor index read now.
                if (keyCode == KeyEvent.KEYCODE_ENTER) { // 回车：稍后插入换行符
                    Message message = new Message();
                    message.what = MESSAGE_NEWLINE;
                    message.arg1 = index;
                    handler.sendMessageDelayed(message, 10);
                    return false;
                } else if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false;
                }

                // Any cursor after the start lets the editor delete a character as usual.
                if (index > 0) { // 内部删除不处理删除段落
                    return false;
                }
                // At cursor 0 in any block but the first, the delete is consumed and the previous
                // block is selected; a repeated press is still consumed but ignored, and in the
                // first block the editor gets the key.
                if (itemListener != null && position > 0) {
                    if (RepeatClickGuard.isRepeatedClick(v) == false) {
                        itemListener.onItemSelected(position - 1);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public ContentTextWatcher textWatcher = new ContentTextWatcher();

    public class ContentTextWatcher implements TextWatcher {
        public String previous; // 改变前的字符

        @Override
        public void afterTextChanged(Editable s) {
            // True when blankness did not change: "" to "a" gives false and calls onLoadMore, "ab"
            // to "a" gives true and does not, "a" to "" gives false again.
            boolean emptyChange = isBlank(previous) ? isBlank(s.toString()) : !isBlank(s.toString());
            if (!emptyChange && itemListener != null) {
                itemListener.onLoadMore();
            }

            // Reports the cursor after every change, so listeners follow typing as well as
            // touches.
            if (contentTouchListener != null) {
                contentTouchListener.onCursorChanged(editText.getSelectionEnd(), position);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit, including one the editor makes itself, drops a newline still waiting in
            // its 10 ms delay.
            handler.removeMessages(MESSAGE_NEWLINE);
            previous = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * Carries queued newlines and the delayed keyboard runnables; removeMessages here affects only
     * the newline messages.
     */
    public Handler handler;
}
