/*
 * A bottom input bar for sending danmu: it inflates one layout holding a VideoDanmuEditText, an
 * emoji button, a keyboard button, a send button and a LiveEmojiPanel, and switches between
 * soft-keyboard mode and emoji-panel mode. Typed text and small emojis collect in the field, and
 * sendMessage hands the text to OnSendDanmuListener with isEmoj false. A big emoji skips the field
 * and is sent at once by its key with isEmoj true. The shared Handler delays the panel after the
 * keyboard is hidden and delays the keyboard after the field takes focus. Every method relies on
 * fields that initViews fills from the constructors.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.LiveEmojiPanel;

public class SendDanmuView extends RelativeLayout {

    public void setSendDanmuBarListener(OnSendDanmuListener sendDanmuBarListener) {
        this.listener = sendDanmuBarListener;
    }

    public interface OnSendDanmuListener {

        /**
         * 发表评论
         */
        void onSend(String content, boolean isEmoj);
    }


    /**
     * Filled in initViews from the context's input method service and null before that; all
     * keyboard show/hide calls go through it.
     */
    public InputMethodManager inputMethodManager;
    /**
     * Bound to the looper of the thread that constructs the view; it only runs the delayed panel
     * and keyboard requests.
     */
    public final Handler handler = new Handler();
    public LiveEmojiPanel emojiPanel;
    public VideoDanmuEditText editText;
    public ImageView emojiButton;
    public ImageView keyboardButton;
    public TextView sendButton;
    public OnSendDanmuListener listener;

    public SendDanmuView(Context context) {
        super(context);
        initViews();
    }

    public SendDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SendDanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns the bar to idle: keyboard hidden, panel gone, emoji button visible, keyboard button
     * gone.
     */
    public void hideInput() {
        hideSoftInput();

        setSmilePanelState(false);
    }


    /**
     * Keeps emojiButton and keyboardButton mutually exclusive, so the visible button always offers
     * the other input mode.
     */
    private void setSmilePanelState(boolean show) {
        if (show) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(GONE);
            keyboardButton.setVisibility(VISIBLE);
        } else {
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setVisibility(VISIBLE);
            keyboardButton.setVisibility(GONE);
        }
    }

    public final void showEmojiPanel() {
        hideSoftInput();
        // The panel appears 12 ms after the hide request rather than in the same frame, giving the
        // keyboard a moment to begin closing first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSmilePanelState(true);
            }
        }, 12);
    }

    /**
     * Order matters: the panel is removed, the field is made focusable and focused, and only then
     * is the keyboard requested 150 ms later, so showSoftInput targets a focused view.
     */
    public final void showKeyboard() {
        setSmilePanelState(false);
        focusEditText();
        showKeyboardDelayed();
    }

    /**
     * Has no emptiness check of its own: the IME send path checks, and the send button depends on
     * updateSendButton having disabled it while the field is empty.
     */
    public final void sendMessage() {
        CharSequence message = editText.getText();
        if (listener != null) {
            listener.onSend(message.toString(), false);
        }

        hideInput();
        // Clearing the field fires the TextWatcher, which disables the send button again.
        editText.setText("");
    }

    public final void focusEditText() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public final void hideSoftInput() {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the window
        // token ties the request to this field's window.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void initViews() {
        // Inflating with this as root makes the layout's views children of the bar, so the
        // findViewById calls below resolve against them.
        View.inflate(getContext(), R.layout.video_send_danmu_bar, this);
        findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#F4F5F6"));

        editText = findViewById(R.id.write_message);
        editText.setBackgroundResource(R.drawable.bg_live_chat_input);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        sendButton = findViewById(R.id.btn_send);
        emojiPanel = findViewById(R.id.emoji_panel);
        emojiPanel.setVisibility(GONE);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs last because every listener it installs uses the fields assigned above.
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
                    // The "[del]" code acts as a backspace; any other small emoji becomes a smile
                    // span at the cursor.
                    if (!"[del]".equals(smileData.code)) {
                        int start = editText.getSelectionStart();
                        Spannable spannable = SmileUtils.getSmiledText(getContext(), smileData);
                        Editable editable = editText.getEditableText();
                        // With text "ab", cursor 2 equals the length, so the span is appended;
                        // with cursor 1 it is inserted between a and b; -1 (no selection) also
                        // appends.
                        if (start < 0 || start >= editable.length()) {
                            editable.append(spannable);
                        } else {
                            editable.insert(start, spannable);
                        }
                    } else {
                        //删除字符逻辑
                        int action = KeyEvent.ACTION_DOWN;
                        int code = KeyEvent.KEYCODE_DEL;
                        // A synthetic DEL key-down is fed to the field's own key handling, so it
                        // deletes as a backspace press would.
                        KeyEvent event = new KeyEvent(action, code);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e) {
                    // Failures are logged and swallowed, so a bad emoji leaves the field unchanged
                    // instead of crashing.
                    LogFacade.createWriter().e("live_tag", null, e);
                }
            }

            @Override
            public void onBigEmojiClick(BigEmojis.BigEmojiItem info) {
                if (listener != null) {
                    listener.onSend(info.getKey(), true);
                }
                setSmilePanelState(false);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but a send happens only for
                // IME_ACTION_SEND with non-empty text.
                if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(editText.getText())) {
                    sendMessage();
                }
                return true;
            }
        });
        editText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showKeyboard();
                // Returning false still lets the default long-click behaviour run after the
                // keyboard mode is set.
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
                updateSendButton();
            }
        });

        // Back released while the field has the IME collapses the whole bar, panel included.
        editText.setKeyboardListener(new VideoDanmuEditText.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                hideInput();
            }
        });
    }

    public final void showKeyboardDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // SHOW_IMPLICIT marks the request as implicit, as opposed to a forced show.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 150);
    }

    public final void updateSendButton() {
        if (!TextUtils.isEmpty(editText.getText())) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }

    }

    /**
     * One instance is created per view; the action is picked by view id, so tapping the field
     * itself also switches back to keyboard mode.
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_emoji) {
                showEmojiPanel();
            } else if (id == R.id.write_message || id == R.id.btn_keyboard) {
                showKeyboard();
            } else if (id == R.id.btn_send) {
                sendMessage();
            }
        }
    }
}
