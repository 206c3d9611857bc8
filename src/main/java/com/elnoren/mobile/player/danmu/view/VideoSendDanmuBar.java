/*
 * An input bar for sending danmu built on the same layout with a plain EditText. It switches
 * between the soft keyboard and a LiveEmojiPanel, and onSend receives only a string. Opening the
 * keyboard resets the panel at once and requests the keyboard 50 ms later, and the emoji panel
 * opens immediately after the keyboard hide is requested. While barTintEnabled is true, the bar is
 * tinted when input opens and made transparent when it closes. sendMessage leaves the typed text
 * in the field.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.LiveEmojiPanel;

public class VideoSendDanmuBar extends RelativeLayout {

    public void setSendDanmuBarListener(OnSendDanmuListener sendDanmuBarListener) {
        this.listener = sendDanmuBarListener;
    }

    public interface OnSendDanmuListener {
        /**
         * 发表评论
         */
        void onSend(String content);
    }


    /**
     * Defaults to false, and setBarColor does nothing until a caller sets it to true.
     */
    public boolean barTintEnabled;
    public InputMethodManager inputMethodManager;
    public final Handler handler = new Handler();
    public LiveEmojiPanel emojiPanel;
    public EditText editText;
    public ImageView emojiButton;
    public ImageView keyboardButton;
    public TextView sendButton;
    public OnSendDanmuListener listener;

    public VideoSendDanmuBar(Context context) {
        super(context);
        initViews(context);
    }

    public VideoSendDanmuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoSendDanmuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only changes the background when barTintEnabled is set; callers pass opaque colours when
     * opening input and transparent when closing.
     */
    public final void setBarColor(int color) {
        if (barTintEnabled) {
            setBackgroundColor(color);
        }
    }

    /**
     * Hides the keyboard, restores the emoji button and clears the tint.
     */
    public void hideInput() {
        hideSoftInput();

        showEmojiButtonState();

        setBarColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    /**
     * Idle state: panel gone, emoji button offered.
     */
    public final void showEmojiButtonState() {
        emojiPanel.setVisibility(GONE);
        emojiButton.setVisibility(VISIBLE);
        keyboardButton.setVisibility(GONE);
    }

    /**
     * Panel state: the keyboard button replaces the emoji button so the user can switch back.
     */
    public final void showEmojiPanelState() {
        emojiPanel.setVisibility(View.VISIBLE);
        emojiButton.setVisibility(GONE);
        keyboardButton.setVisibility(VISIBLE);
    }

    public final void showEmojiPanel() {
        hideSoftInput();
        showEmojiPanelState();
        setBarColor(Color.parseColor("#f4f4f6"));
    }

    /**
     * Focuses the field first so that showSoftInput targets a focused view; this has no delay
     * itself, so callers go through showKeyboardDelayed.
     */
    public final void showKeyboard() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sends the text as it is, even when empty, and does not clear the field afterwards.
     */
    public final void sendMessage() {
        CharSequence message = editText.getText();
        if (listener != null) {
            listener.onSend(message.toString());
        }

        hideInput();
    }

    public final void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void initViews(Context context) {
        // Inflating with this as root attaches the layout's views to the bar so the lookups below
        // find them.
        View.inflate(context, R.layout.video_send_danmu_bar, this);

        editText = findViewById(R.id.write_message);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        sendButton = findViewById(R.id.btn_send);
        emojiPanel = findViewById(R.id.emoji_panel);
        emojiPanel.setVisibility(GONE);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        bindListeners();
    }

    public final void bindListeners() {
        editText.setOnClickListener(new ClickListener());
        emojiButton.setOnClickListener(new ClickListener());
        keyboardButton.setOnClickListener(new ClickListener());
        sendButton.setOnClickListener(new ClickListener());

        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onSmallEmojiClick(SmileUtils.SmileData smileData) {
                try {
                    // "[del]" works as a backspace; other emojis are inserted at the cursor, or
                    // appended when the cursor is -1 or at the end (text "ab", cursor 2 appends).
                    if (!"[del]".equals(smileData.code)) {
                        int start = editText.getSelectionStart();
                        Spannable spannable = SmileUtils.getSmiledText(getContext(), smileData);
                        Editable editable = editText.getEditableText();
                        if (start < 0 || start >= editable.length()) {
                            editable.append(spannable);
                        } else {
                            editable.insert(start, spannable);
                        }
                    } else {
                        //删除字符逻辑
                        int action = KeyEvent.ACTION_DOWN;
                        int code = KeyEvent.KEYCODE_DEL;
                        // A synthetic DEL key-down deletes through the field's normal key
                        // handling.
                        KeyEvent event = new KeyEvent(action, code);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e) {
                    // Logged and swallowed so a failing emoji never reaches the caller.
                    LogFacade.createWriter().e("live_tag", null, e);
                }
            }

            @Override
            public void onBigEmojiClick(BigEmojis.BigEmojiItem info) {
                if (listener != null) {
                    listener.onSend(info.getKey());
                }

                showEmojiButtonState();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on IME_ACTION_SEND whatever the content, and every action is consumed by
                // returning true.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return true;
            }
        });
        editText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showKeyboardDelayed();
                // Returns false so the default long-click handling still runs.
                return false;
            }
        });
    }

    /**
     * The panel is hidden at once; focus, the keyboard request and the tint follow 50 ms later on
     * the handler.
     */
    public final void showKeyboardDelayed() {
        showEmojiButtonState();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
                setBarColor(Color.parseColor("#f4f4f6"));
            }
        }, 50);
    }

    /**
     * Hides the send button entirely when the field is empty and shows and enables it otherwise;
     * callers must invoke it, as no text watcher does here.
     */
    public final void updateSendButton() {
        if (!TextUtils.isEmpty(editText.getText())) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
        } else {
            sendButton.setVisibility(View.GONE);
            sendButton.setEnabled(false);
        }
    }

    /**
     * One instance per view, with the action chosen by view id; tapping the field or the keyboard
     * button takes the delayed keyboard path.
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_emoji) {
                showEmojiPanel();
            } else if (id == R.id.write_message || id == R.id.btn_keyboard) {
                showKeyboardDelayed();
            } else if (id == R.id.btn_send) {
                sendMessage();
            }
        }
    }
}
