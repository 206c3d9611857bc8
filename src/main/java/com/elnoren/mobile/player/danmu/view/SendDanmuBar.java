/*
 * Shows a bottom-anchored dialog where the user types a danmu message and switches between the
 * soft keyboard and an emoji panel. On first show, onCreate inflates the layout. initViews then
 * finds the views, sets up the window and calls bindListeners, so every view field stays null
 * until then. setEmojiPanelVisible switches between the two input modes, and the keyboard and
 * panel are shown after short delays on the shared handler. Typed text and big emojis reach
 * SendDanmuListener.onSend, and the back key on the dialog reports onCancel.
 */
package com.elnoren.mobile.player.danmu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.LiveEmojiPanel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class SendDanmuBar extends Dialog {
    /**
     * Bound to the looper of the thread that constructs the dialog; it only runs the delayed panel
     * and keyboard shows.
     */
    public final Handler handler = new Handler();
    public InputMethodManager inputMethodManager;
    public VideoDanmuEditText editText;
    public ImageView emojiButton;
    public ImageView keyboardButton;
    public TextView sendButton;
    public LiveEmojiPanel emojiPanel;

    /**
     * May be null; every call site checks it before use.
     */
    public SendDanmuListener listener;

    public SendDanmuBar(@NonNull Context context) {
        super(context);
    }

    public SendDanmuBar(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public SendDanmuBar(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Hiding first needs the edit text's window token, which is only valid while the dialog
        // window is still attached.
        hideInputs();
        super.dismiss();
    }

    public void hideInputs() {
        hideKeyboard();
        setEmojiPanelVisible(false);
    }

    /**
     * The keyboard hide request goes out at once, and the panel becomes visible only after a 12 ms
     * post on the handler.
     */
    public final void showEmojiPanel() {
        hideKeyboard();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                setEmojiPanelVisible(true);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 12);
    }

    /**
     * The panel is visible exactly when the keyboard button is, and the emoji button shows the
     * opposite state, so one of the two buttons always offers the other mode.
     */
    public final void setEmojiPanelVisible(boolean isShow) {
        if (isShow) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);
        } else {
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
        }
    }

    /**
     * The panel is hidden immediately, but the keyboard comes up 150 ms later through
     * showKeyboardDelayed.
     */
    public final void showKeyboard() {
        setEmojiPanelVisible(false);

        focusEditText();
        showKeyboardDelayed();
    }

    /**
     * The text is passed as is, even if empty, with isBigEmoji false. Clearing the field
     * afterwards fires the text watcher, which disables the send button again.
     */
    public final void sendText() {
        Editable text = editText.getText();
        if (listener != null) {
            listener.onSend(text.toString(), false);
        }
        hideInputs();
        editText.setText("");
    }

    public final void focusEditText() {
        // Making the field focusable in touch mode lets requestFocus succeed from a touch, and
        // showSoftInput needs a focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public final void hideKeyboard() {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user had forced it open explicitly.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void initViews() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            // The assignment replaces the window's whole flag set with FLAG_NOT_TOUCH_MODAL alone,
            // so touches outside the dialog pass to the windows behind it. Because of
            // setCanceledOnTouchOutside(false), those touches do not close the dialog.
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With ADJUST_RESIZE the window shrinks above the keyboard instead of being covered by
            // it.
            attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(attributes);
        }

        // These ids must exist in the layout set in onCreate, and the casts fix their concrete
        // view types.
        editText = (VideoDanmuEditText) findViewById(R.id.write_message);
        emojiButton = (ImageView) findViewById(R.id.btn_emoji);
        keyboardButton = (ImageView) findViewById(R.id.btn_keyboard);
        sendButton = (TextView) findViewById(R.id.btn_send);
        emojiPanel = (LiveEmojiPanel) findViewById(R.id.emoji_panel);
        // Only the panel is reset here; the emoji and keyboard buttons keep their layout
        // visibility until the first toggle.
        emojiPanel.setVisibility(View.GONE);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initViews, or every findViewById returns null.
        setContentView(R.layout.video_send_danmu_bar);
        initViews();
    }

    public final void bindListeners() {
        // One click handler serves all four views and dispatches on the view id.
        DanmuClickHandler clickHandler = new DanmuClickHandler();
        editText.setOnClickListener(clickHandler);
        emojiButton.setOnClickListener(clickHandler);
        keyboardButton.setOnClickListener(clickHandler);
        sendButton.setOnClickListener(clickHandler);
        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onBigEmojiClick(BigEmojis.BigEmojiItem info) {
                // A big emoji is sent at once as its key with isBigEmoji true, then the dialog
                // closes and any typed text stays in the field.
                if (listener != null) {
                    listener.onSend(info.getKey(), true);
                }
                dismiss();
            }

            @Override
            public void onSmallEmojiClick(SmileUtils.SmileData smileData) {
                try {
                    // The delete entry acts like a backspace: only a key-down for KEYCODE_DEL is
                    // sent, which removes the character before the cursor.
                    if ("[del]".equals(smileData.code)) {
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                    } else {
                        // 在光标所在的位置插入emoj表情
                        int selectionStart = editText.getSelectionStart();
                        Spannable smiledText =
                                SmileUtils.getSmiledText(getContext(), smileData);

                        Editable editableText = editText.getEditableText();
                        // selectionStart is -1 with no cursor and equals the length at the end of
                        // the text. For "ab" with the cursor at 2, the check fails and the emoji
                        // is appended; with the cursor at 1 it is inserted between the letters.
                        if ((selectionStart >= 0) && (selectionStart < editableText.length())) {
                            editableText.insert(selectionStart, smiledText);
                        } else {
                            // 这一种情况是删除从文本最后?为OutOfIndex,需要追加到后面
                            editableText.append(smiledText);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged under "live_tag" and swallowed, and the field keeps
                    // its previous text.
                    LogFacade.createWriter().e("live_tag", null, e);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendText();
                }
                // Returning true for every action consumes the editor's default handling,
                // including actions other than send.
                return true;
            }
        });
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                showKeyboard();
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning false lets the edit text's own long-press handling run after the
                // keyboard is requested.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic ones such as emoji inserts and
                // clearing.
                updateSendButton();
            }
        });
        editText.setKeyboardListener(new VideoDanmuEditText.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Back from the edit text only hides the keyboard and panel; the dialog stays
                // open.
                hideInputs();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the dialog dismisses it and then notifies onCancel. Returning true stops
                // the dialog's own back handling from also running.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The 150 ms delay gives the focus request time to apply before the keyboard is asked for;
     * flag 1 is SHOW_IMPLICIT.
     */
    public final void showKeyboardDelayed() {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                inputMethodManager.showSoftInput(editText, 1);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views exist before focusEditText
        // touches them.
        super.show();
        focusEditText();
        showKeyboardDelayed();
    }

    public void setListener(SendDanmuListener sendDanmuBarListener) {
        listener = sendDanmuBarListener;
    }

    public final void updateSendButton() {
        // isEmpty is true for null or zero length, so text of only spaces still enables sending.
        if (TextUtils.isEmpty(editText.getText())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    public interface SendDanmuListener {
        /**
         * text holds either typed text (isBigEmoji false) or a big emoji's key (isBigEmoji true).
         */
        void onSend(String text, boolean isBigEmoji);

        void onCancel();
    }

    @NBSInstrumented
    public class DanmuClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            // Taps on the edit text and on the keyboard button both switch to keyboard mode. Send
            // hides inputs inside sendText and then closes the dialog. Any other id is ignored.
            if (id == R.id.btn_emoji) {
                showEmojiPanel();
            } else if (id == R.id.write_message || id == R.id.btn_keyboard) {
                showKeyboard();
            } else if (id == R.id.btn_send) {
                sendText();
                dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
