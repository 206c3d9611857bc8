/*
 * Provides the live room's chat input bar: a row of action buttons plus a message field wrapped in
 * a LiveChatEditor. Nothing is inflated by the constructors; setHorizontalOrientation builds the
 * views, so it must run before any setter, getChatInputHelper or click, or the fields are still
 * null. Every button reports to this class's onClick, which sends each tap to the inherited
 * listener by view id. The setters each change one button or the input and return this, so callers
 * can chain them after edit().
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LiveChatHeader extends LiveChatBaseHeader implements View.OnClickListener {

    /**
     * Each view field stays null until setHorizontalOrientation has inflated the layout.
     */
    public Button btnChatForbidden;
    public Button btnLiveReward;
    /**
     * Owns the message field; its text is read when Send is tapped.
     */
    public LiveChatEditor chatInputHelper;
    public Button btnNote;
    public Button btnEmoji;
    public Button btnKeyboard;
    public Button btnPraise;
    public Button btnSend;

    /**
     * Builds no views; the bar stays empty until setHorizontalOrientation runs.
     */
    public LiveChatHeader(Context context) {
        super(context);
    }

    @Override
    public void setHorizontalOrientation() {
        // The parent's orientation setup runs before the layout is attached to this view.
        super.setHorizontalOrientation();
        // Attaches the layout to this view, so each call adds another copy of it; call this once
        // per header.
        inflate(getContext(), R.layout.live_chat_header, this);
        btnChatForbidden = findViewById(R.id.btn_chat_forbidden);
        btnLiveReward = findViewById(R.id.btn_live_reward);
        LiveChatFooterEditText editText = findViewById(R.id.live_chat_message);
        // The field is handed to the editor rather than kept, so the input is changed only through
        // chatInputHelper.
        chatInputHelper = new LiveChatEditor(getContext(), editText);
        btnNote = findViewById(R.id.btn_note);
        btnEmoji = findViewById(R.id.btn_emoji);
        btnKeyboard = findViewById(R.id.btn_keyboard);
        btnPraise = findViewById(R.id.btn_praise);
        btnSend = findViewById(R.id.btn_send);
        // All seven buttons share one handler, and onClick tells them apart by view id.
        btnChatForbidden.setOnClickListener(this);
        btnLiveReward.setOnClickListener(this);
        btnNote.setOnClickListener(this);
        btnEmoji.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);
        btnPraise.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    public LiveChatEditor getChatInputHelper() {
        // Null until setHorizontalOrientation has run.
        return chatInputHelper;
    }

    /**
     * Starts a chain of the input's state setters (emoji, keyboard, send, the field itself);
     * returns this header.
     */
    public LiveChatHeader edit() {
        // Changes no state; it only opens a chain of setters.
        return this;
    }

    public LiveChatHeader setInputEnabled(boolean enabled) {
        // Goes through the editor, which holds the actual field.
        chatInputHelper.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setInputBackground(int resId) {
        chatInputHelper.setBackgroundResId(resId);
        return this;
    }

    /**
     * After the input is enabled again: the hint of an open chat comes back in place of the
     * verification or mute hint.
     */
    public LiveChatHeader refresh() {
        // Changes only the hint text, not whether the input is enabled, so pair it with
        // setInputEnabled(true).
        chatInputHelper.setHintResId(R.string.topic_not_empty);
        return this;
    }

    public LiveChatHeader setChatForbiddenBackground(int resId) {
        // Takes a drawable resource id, applied with setBackgroundResource.
        btnChatForbidden.setBackgroundResource(resId);
        return this;
    }

    public LiveChatHeader setChatForbiddenEnabled(boolean enabled) {
        btnChatForbidden.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setChatForbiddenVisibility(int visibility) {
        // Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
        btnChatForbidden.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setEmojiBackground(int resId) {
        // Reads the drawable from Resources and then sets it, unlike the forbidden button, which
        // takes a resource id directly.
        btnEmoji.setBackground(getResources().getDrawable(resId));
        return this;
    }

    public LiveChatHeader setEmojiEnabled(boolean enabled) {
        btnEmoji.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setEmojiVisibility(int visibility) {
        btnEmoji.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setKeyboardBackground(int resId) {
        btnKeyboard.setBackground(getResources().getDrawable(resId));
        return this;
    }

    public LiveChatHeader setKeyboardEnabled(boolean enabled) {
        btnKeyboard.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setKeyboardVisibility(int visibility) {
        btnKeyboard.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setNoteVisibility(int visibility) {
        btnNote.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setPraiseVisibility(int visibility) {
        btnPraise.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setRewardVisibility(int visibility) {
        btnLiveReward.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setSendEnabled(boolean enabled) {
        btnSend.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setSendVisibility(int visibility) {
        btnSend.setVisibility(visibility);
        return this;
    }

    public void playPraiseAnimation() {
        // Grows the button from 1.0 to 1.1 on both axes around its center (pivot 0.5, relative to
        // itself). Fill-after is left unset, so after 300 ms the button goes back to its normal
        // size.
        final Animation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        btnPraise.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Every path out of this method must call onClickEventExit once to match this enter,
        // including the early return below.
        NBSActionInstrumentation.onClickEventEnter(v);
        // With no listener set, taps are ignored.
        if (listener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // An id outside the seven buttons reaches the exit call without any callback.
        int id = v.getId();
        if (id == R.id.btn_chat_forbidden) {
            listener.onChatForbiddenClick();

        } else if (id == R.id.btn_live_reward) {
            listener.onRewardClick();

        } else if (id == R.id.btn_note) {
            listener.onNoteClick();

        } else if (id == R.id.btn_emoji) {
            listener.onEmojiClick();

        } else if (id == R.id.btn_keyboard) {
            listener.onKeyboardClick();

        } else if (id == R.id.btn_praise) {
            listener.onPraiseClick();

        } else if (id == R.id.btn_send) {
            // Passes the text the editor holds at the moment of the tap; the field is not cleared
            // here.
            listener.onSendClick(chatInputHelper.getInputText());

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Used when the header is inflated from XML; as with the other constructors, no views are
     * created.
     */
    public LiveChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChatHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
