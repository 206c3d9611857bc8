/*
 * Shows one text item of a note in one of two ways: as an editable EditText, or as a read-only
 * TextView with clickable links. It reports edits, clicks and navigation to a DynamicNoteListener,
 * tagged with the item's position. setNoteText fills both views and calls bindListeners, which
 * wires the click, long-click and key listeners, adds the shared TextChangeWatcher and creates the
 * MessageHandler. The key listener, the watcher and the focus methods all use that handler, so
 * setNoteText must run before any of them. Pressing Enter queues a delayed line-break message,
 * which the watcher cancels if the text changes first.
 */
package com.elnoren.mobile.note.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.ui.CreateNoteMenuPopup;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.mobile.util.RepeatClickGuard;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import app.storage.ClipboardHelper;
import app.util4.CommonUtils2;

public class ContentTextViewNew extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    // Message that inserts a line break at the offset given in arg1
    public static final int MSG_INSERT_NEWLINE = 9;
    public EditText editText;
    public DynamicNoteListener itemListener;
    public NoteText noteText;
    /**
     * Index of this item in the note. It picks the previous item on backspace and is passed with
     * every listener callback.
     */
    public int position;
    public View rootContainer;
    public TextView textView;
    public TextChangeWatcher textWatcher;
    public LinkTextHelper.LinkClickListener actionCallback;
    public Context context;
    /**
     * Tracks which of editText and textView is shown. It starts true, so a first call to
     * setEditMode(true) changes nothing.
     */
    public boolean editMode = true;
    /**
     * Null until bindListeners runs, and each call to bindListeners replaces it.
     */
    public Handler handler;
    /**
     * One-shot flag set by the link callbacks, so the click that follows a link tap is not
     * reported as a text click. The next click that passes the throttle clears it.
     */
    public boolean suppressClick = false;
    public OnTextContentChangedListener contentListener;

    /**
     * Receives the full text and the item position after each edit made while the watcher is
     * attached. setNoteText's own fill is not reported because the watcher is detached around it.
     */
    public interface OnTextContentChangedListener {
        void onContentChanged(String text, int position);
    }

    // Backspace at the start moves to the previous item; Enter schedules a line break insert.
    public class EditKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled, so the matching key-up never triggers a second
            // navigation or line break.
            if (!(v instanceof EditText) || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            EditText edit = (EditText) v;
            int start = edit.getSelectionStart();
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // With the cursor past offset 0, normal deletion proceeds; only a cursor at the
                // very start navigates.
                if (start > 0) {
                    return false;
                }
                // A missing listener or the first item (position 0) falls through to return false,
                // and the EditText handles the key. When navigating, the event is consumed even if
                // RepeatClickGuard drops the repeat.
                if (!((ContentTextViewNew.this.itemListener == null) || (ContentTextViewNew.this.position <= 0))) {
                    if (!RepeatClickGuard.isRepeatedClick(v)) {
                        ContentTextViewNew.this.itemListener.onItemSelected(ContentTextViewNew.this.position - 1);
                    }
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // The break is inserted 10 ms later at the cursor offset, for example at 5 in
                // "hello world". If the EditText edits its own text first, beforeTextChanged
                // removes this message, so the break is added only when the key changed nothing.
                // Returning false still lets the EditText see Enter.
                Message m = new Message();
                m.what = ContentTextViewNew.MSG_INSERT_NEWLINE;
                m.arg1 = start;
                ContentTextViewNew.this.handler.sendMessageDelayed(m, 10);
            }
            return false;
        }
    }

    public class TextChangeWatcher implements TextWatcher {
        /**
         * Snapshot of the text taken in beforeTextChanged and compared in afterTextChanged.
         */
        public String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cancelling here lets any real edit override a pending Enter line break.
            ContentTextViewNew.this.handler.removeMessages(ContentTextViewNew.MSG_INSERT_NEWLINE);
            this.previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // True when the text switched between blank and non-blank
            boolean blankStateChanged;
            // For example, "" to "a" or "a" to "  " sets the flag, while "a" to "ab" or " " to ""
            // does not.
            if (ContentTextViewNew.this.isBlank(this.previousText)) {
                blankStateChanged = !ContentTextViewNew.this.isBlank(s.toString());
            } else {
                blankStateChanged = ContentTextViewNew.this.isBlank(s.toString());
            }
            if (ContentTextViewNew.this.contentListener != null) {
                ContentTextViewNew.this.contentListener.onContentChanged(s.toString(), ContentTextViewNew.this.position);
            }
            // onLoadMore runs only when the item flips between blank and non-blank, not on every
            // keystroke.
            if (blankStateChanged && ContentTextViewNew.this.itemListener != null) {
                ContentTextViewNew.this.itemListener.onLoadMore();
            }
        }
    }

    /**
     * Delegates to the two-argument constructor, which already sets context and inflates the
     * layout.
     */
    public ContentTextViewNew(Context context) {
        this(context, null);
        this.context = context;
    }

    public ContentTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The watcher is created before initViews so that it exists when bindListeners attaches
        // it.
        this.textWatcher = new TextChangeWatcher();
        this.context = context;
        initViews();
    }

    public EditText getEditText() {
        return this.editText;
    }

    public int getPosition() {
        return this.position;
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    @Override
    public boolean isFocused() {
        // Also reports focus when the inner EditText holds it, so callers see the item as focused
        // while typing.
        return super.isFocused() || this.editText.isFocused();
    }

    public final void dialPhone(String mphone) {
        Intent v_phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mphone));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        v_phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(v_phoneIntent);
    }

    public final void copyText(String text) {
        ClipboardHelper.create(this.context).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(this.context, R.string.copy_success_tip).show();
    }

    /**
     * index must be a valid offset in the current text, or setSelection fails. The keyboard is
     * shown 100 ms later through the handler, so bindListeners must have run.
     */
    public void focusEditTextAt(final int index) {
        this.editText.clearFocus();
        this.editText.setFocusable(true);
        this.editText.requestFocus();
        this.editText.setSelection(index);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.showSoftInput(ContentTextViewNew.this.context, ContentTextViewNew.this.editText);
            }
        }, 100);
    }

    public void focusEditTextToEnd(boolean show) {
        focusEditText(show, false);
    }

    /**
     * Moves the cursor to the end only when show is true; the keyboard is requested 100 ms later
     * either way.
     */
    public void focusEditText(final boolean show, boolean isSelectAll) {
        this.editText.clearFocus();
        this.editText.setFocusable(true);
        this.editText.requestFocus();
        if (show) {
            this.editText.setSelection(this.editText.getText().length());
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.showSoftInput(ContentTextViewNew.this.context, ContentTextViewNew.this.editText);
            }
        }, 100);
    }

    /**
     * Behaves like focusEditText, except that the keyboard is not shown when action equals
     * "voiceRecord".
     */
    public void focusEditTextForAction(final boolean show, boolean isSelectAll, String action) {
        this.editText.clearFocus();
        this.editText.setFocusable(true);
        this.editText.requestFocus();
        if (show) {
            this.editText.setSelection(this.editText.getText().length());
        }
        if (!StringUtils3.isEqual(action, "voiceRecord")) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.showSoftInput(ContentTextViewNew.this.context, ContentTextViewNew.this.editText);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // A throttled click returns before touching suppressClick, so the flag survives until a
        // click gets through.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        if (this.suppressClick) {
            this.suppressClick = false;
        } else if (this.itemListener != null) {
            this.itemListener.onTextClick(this.noteText, this.position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // When actionCallback is set, it is switched to the internal browser before the listener
        // decides. Whether the long press is consumed comes from canLongPressText, and it is false
        // with no listener.
        if (this.actionCallback != null) {
            this.actionCallback.useInternalBrowser = true;
        }
        if (this.itemListener == null) {
            return false;
        }
        return this.itemListener.canLongPressText(this.noteText, this.position);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_text_new, this);
        this.editText = (EditText) findViewById(R.id.et_item);
        this.textView = (TextView) findViewById(R.id.tv_item);
        this.rootContainer = findViewById(R.id.rl_container);
    }

    /**
     * Whitespace-only text counts as blank; for example, " \n" gives true. s must be non-null
     * because trim is called on it.
     */
    public final boolean isBlank(String s) {
        return "".equals(s.trim());
    }

    public void sendEmail(String mEmail) {
        String[] mailto = new String[]{mEmail};
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("plain/text");
        sendIntent.putExtra("android.intent.extra.EMAIL", mailto);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(Intent.createChooser(sendIntent, "发送"));
    }

    /**
     * Offers calling or copying the number in a popup. Both options act on the phone string
     * captured here.
     */
    public void showContactMenu(final String phone) {
        CreateNoteMenuPopup menu = new CreateNoteMenuPopup(this.context);
        menu.setTextOne(this.context.getResources().getString(R.string.chat_phone_call));
        menu.setTextTwo(this.context.getResources().getString(R.string.chat_phone_copy));
        menu.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onTextOneClick() {
                ContentTextViewNew.this.dialPhone(phone);
            }

            @Override
            public void onTextTwoClick() {
                ContentTextViewNew.this.copyText(phone);
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onTipClick() {
            }
        });
        menu.showAtLocation(getRootView(), 80, 0, 0);
        PopupManager.getInstance().add(menu);
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.itemListener = contentItemListener;
    }

    public void setEditMode(boolean editMode) {
        // Calls with the current mode do nothing.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                this.textView.setVisibility(View.GONE);
                this.editText.setVisibility(View.VISIBLE);
                return;
            }
            this.editText.setVisibility(View.GONE);
            this.textView.setVisibility(View.VISIBLE);
        }
    }

    public void setMinHeight(int height) {
        this.editText.setMinHeight(height);
    }

    /**
     * noteText must be non-null. Its text goes unchanged into editText and, with link detection,
     * into textView.
     */
    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        bindListeners();
        // Detaching the watcher around setText keeps this fill from reaching contentListener or
        // onLoadMore.
        this.editText.removeTextChangedListener(this.textWatcher);
        this.editText.setText(noteText.getText());
        this.editText.addTextChangedListener(this.textWatcher);
        // Every link type sets suppressClick, so a link tap is not also reported through onClick.
        // URL taps only set the flag.
        LinkTextHelper.LinkClickListener linkListener = new LinkTextHelper.LinkClickListener() {
            @Override
            public void onUrlClick(String url) {
                ContentTextViewNew.this.suppressClick = true;
            }

            @Override
            public void onPhoneClick(String phone) {
                ContentTextViewNew.this.suppressClick = true;
                ContentTextViewNew.this.showContactMenu(phone);
            }

            @Override
            public void onEmailClick(String email) {
                ContentTextViewNew.this.suppressClick = true;
                ContentTextViewNew.this.sendEmail(email);
            }

            @Override
            public boolean shouldUseInternalBrowser() {
                return true;
            }
        };
        LinkTextHelper.setLinkTextWithListener(getContext(), this.textView, noteText.getText(), linkListener);
    }

    public void setOnTextContentChangedListener(OnTextContentChangedListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Each call leaves the shared watcher added once and replaces the handler, which drops any
     * pending line-break message.
     */
    public void bindListeners() {
        this.editText.setOnClickListener(this);
        this.textView.setOnClickListener(this);
        this.editText.setOnLongClickListener(this);
        setOnClickListener(this);
        this.editText.setOnKeyListener(new EditKeyListener());
        this.editText.removeTextChangedListener(this.textWatcher);
        this.editText.addTextChangedListener(this.textWatcher);
        this.handler = new MessageHandler(this);
    }

    @Override
    public String toString() {
        // Returns empty until a NoteText is set. The identity hash tells apart views that show the
        // same text.
        if (this.editText == null || this.noteText == null) {
            return "";
        }
        return "{ContentTextView:" + System.identityHashCode(this.editText) + "_" + this.editText.getText().toString() + "_" + this.noteText.getText() + "}";
    }
}
