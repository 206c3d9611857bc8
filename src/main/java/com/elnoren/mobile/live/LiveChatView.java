/*
 * Hosts the live-room chat bar, an inflated header plus an emoji panel, and switches which header
 * buttons show according to a named status. Callers pass a HeaderStatus to applyHeaderStatus, or a
 * PlayLargeScreenHeaderStatus with a reward flag to applyLargeScreenHeaderStatus. The constructor
 * fills two EnumMaps with lambdas that route each status to a show method, and most of those end
 * in updateHeaderVisibility, which sets the button visibilities and reports them to an optional
 * listener. Emoji panel clicks either send a big emoji through headerListener or write a small
 * emoji into the header's edit text. The keyboard and panel helpers change the Activity window's
 * soft-input mode, so the view must be created with an Activity context.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.EnumMap;

/**
 * 直播聊天视图
 */
public class LiveChatView extends LinearLayout {
    /**
     * Assigned in initViews from the inflated layout; every show method and getEditText go through
     * it, so none of them can run before inflation.
     */
    public LiveChatHeader header;    //呈现用户的操作入口
    /**
     * Inflated child whose visibility the show/hide panel helpers toggle; its click listener is
     * installed once in initViews.
     */
    public LiveEmojiPanel emojiPanel;
    /**
     * Receives big-emoji sends from the panel; set only through setOnLiveChatHeaderListener. While
     * it is null, a big-emoji click only hides the panel.
     */
    public LiveChatBaseHeader.OnLiveChatHeaderListener headerListener;
    /**
     * Optional; told about each visibility update made by updateHeaderVisibility.
     */
    public HeaderVisibleListener headerVisibleListener;
    /**
     * Status-to-action table filled once in the constructor; a status with no entry makes
     * applyHeaderStatus do nothing.
     */
    public final EnumMap<HeaderStatus, HeaderStatusAction> headerStatusA = new EnumMap<HeaderStatus, HeaderStatusAction>(HeaderStatus.class);
    /**
     * Same idea for the play large-screen statuses, whose actions take the reward flag.
     */
    public final EnumMap<PlayLargeScreenHeaderStatus, LargeScreenHeaderListener> largeScreenA = new EnumMap<>(PlayLargeScreenHeaderStatus.class);

    public LiveChatView(Context context) {
        this(context, null);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Filling both tables before initViews is fine because the lambdas only reach header when they
     * are applied later; initViews then makes header and emojiPanel non-null before the
     * constructor returns.
     */
    public LiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_DEFAULT_HEADER_STATUS, () -> showReplayPushDefaultHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_DEFAULT_HEADER_STATUS, () -> showReplayPullDefaultHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_EDIT_HEADER_STATUS, () -> showReplayPushEditHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_EDIT_HEADER_STATUS, () -> showReplayPullEditHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_EMOJI_HEADER_STATUS, () -> showReplayPushEmojiHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_EMOJI_HEADER_STATUS, () -> showReplayPullEmojiHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_KEYBOARD_HEADER_STATUS, () -> showReplayPushKeyboardHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_KEYBOARD_HEADER_STATUS, () -> showReplayPullKeyboardHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS, () -> showLargeScreenDefaultHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS, () -> showLargeScreenDefaultPullHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS, () -> showLargeScreenEditHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS, () -> showLargeScreenPullEditHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS, () -> showLargeScreenKeyboardHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS, () -> showLargeScreenPullEmojiHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, () -> showReplayDefaultHeader());
        headerStatusA.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, () -> showLargeScreenPullKeyboardHeader());
        headerStatusA.put(HeaderStatus.STREAM_DEFAULT_HEADER_STATUS, () -> showStreamDefaultHeader());
        headerStatusA.put(HeaderStatus.STREAM_EDIT_HEADER_STATUS, () -> showStreamEditHeader());
        headerStatusA.put(HeaderStatus.STREAM_EMOJI_HEADER_STATUS, () -> showStreamKeyboardHeader());
        headerStatusA.put(HeaderStatus.STREAM_KEYBOARD_HEADER_STATUS, () -> restoreStreamDefaultHeader());
        headerStatusA.put(HeaderStatus.STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS, () -> showStreamLargeScreenDefaultHeader());
        headerStatusA.put(HeaderStatus.STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS, () -> showStreamLargeScreenEditHeader());
        headerStatusA.put(HeaderStatus.STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS, () -> showStreamLargeScreenKeyboardHeader());
        headerStatusA.put(HeaderStatus.STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, () -> showStreamLargeScreenEmojiHeader());
        headerStatusA.put(HeaderStatus.PLAY_DEFAULT_HEADER_STATUS, () -> showPlayDefaultHeader());
        headerStatusA.put(HeaderStatus.PLAY_EDIT_HEADER_STATUS, () -> showPlayEditHeader());
        headerStatusA.put(HeaderStatus.PLAY_EMOJI_HEADER_STATUS, () -> showPlayEmojiHeader());
        headerStatusA.put(HeaderStatus.PLAY_KEYBOARD_HEADER_STATUS, () -> showPlayKeyboardHeader());
        headerStatusA.put(HeaderStatus.PUSH_CHAT_FORBIDDEN, () -> showPushChatForbidden());
        headerStatusA.put(HeaderStatus.PULL_CHAT_FORBIDDEN, () -> showChatForbidden());
        headerStatusA.put(HeaderStatus.PUSH_CHAT_NOT_FORBIDDEN, () -> showPushChatNotForbidden());
        headerStatusA.put(HeaderStatus.PULL_CHAT_NOT_FORBIDDEN, () -> showChatNotForbidden());
        headerStatusA.put(HeaderStatus.PUSH_LARGE_SCREEN_CHAT_FORBIDDEN, () -> showPushLargeScreenChatForbidden());
        headerStatusA.put(HeaderStatus.PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN, () -> showPushLargeScreenChatNotForbidden());
        headerStatusA.put(HeaderStatus.CHAT_VERIFIABLE, () -> showVerifiableHeader());
        headerStatusA.put(HeaderStatus.CHAT_NOT_VERIFIABLE, () -> showNotVerifiableHeader());

        // Each large-screen action passes isReward on unchanged, and it becomes the reward
        // button's visibility.
        largeScreenA.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, isReward -> showPlayLargeScreenDefaultHeader(isReward));
        largeScreenA.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS, isReward -> showPlayLargeScreenEditHeader(isReward));
        largeScreenA.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS, isReward -> showPlayLargeScreenEmojiHeader(isReward));
        largeScreenA.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, isReward -> showPlayLargeScreenKeyboardHeader(isReward));
        // Runs last, so a fully built view always has its layout inflated and the emoji listener
        // attached.
        initViews();
    }

    /**
     * 显示回放推流默认Header
     */
    public final void showReplayPushDefaultHeader() {
        // Flag order for updateHeaderVisibility is forbidden, reward, note, emoji, keyboard,
        // praise; here only the forbidden and note buttons show.
        updateHeaderVisibility(true, false, true, false, false, false);
    }

    /**
     * 显示回放拉流默认Header
     */
    public final void showReplayPullDefaultHeader() {
        // The pull side differs from the push side by hiding the forbidden button and showing
        // praise instead.
        updateHeaderVisibility(false, false, true, false, false, true);
    }

    /**
     * 显示回放推流编辑Header
     */
    public final void showReplayPushEditHeader() {
        // Edit states show the button for the other input mode: with the soft keyboard up the
        // emoji button shows and the keyboard button is gone, and with it down the reverse. The
        // cast needs an Activity context.
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        updateHeaderVisibility(true, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示回放拉流编辑Header
     */
    public final void showReplayPullEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        // Same keyboard-dependent toggle as the push edit state, minus the forbidden button.
        updateHeaderVisibility(false, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示回放推流表情Header
     */
    public final void showReplayPushEmojiHeader() {
        // With the emoji panel state the keyboard button shows and the emoji button is gone, the
        // opposite of the keyboard states.
        updateHeaderVisibility(true, false, false, false, true, false);
    }

    /**
     * 显示回放拉流表情Header
     */
    public final void showReplayPullEmojiHeader() {
        updateHeaderVisibility(false, false, false, false, true, false);
    }

    /**
     * 显示回放推流键盘Header
     */
    public final void showReplayPushKeyboardHeader() {
        // The keyboard state shows the emoji button and hides the keyboard button.
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示回放拉流键盘Header
     */
    public final void showReplayPullKeyboardHeader() {
        updateHeaderVisibility(false, false, false, true, false, false);
    }

    /**
     * 显示回放默认Header
     */
    public final void showReplayDefaultHeader() {
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示回放大屏的默认Header
     */
    public final void showLargeScreenDefaultHeader() {
        // Uses the same flags as the stream default: forbidden and emoji visible.
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示回放大屏的默认拉流Header
     */
    public final void showLargeScreenDefaultPullHeader() {
        updateHeaderVisibility(false, false, false, true, false, false);
    }

    /**
     * 显示回放大屏的推流编辑Header
     */
    public final void showLargeScreenEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        // Keyboard-dependent toggle, as in the other edit states, with the forbidden button kept
        // visible.
        updateHeaderVisibility(true, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示回放大屏的拉Header
     */
    public final void showLargeScreenPullEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        updateHeaderVisibility(false, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示回放大屏的推流表情Header
     */
    public final void showLargeScreenKeyboardHeader() {
        updateHeaderVisibility(true, false, false, false, true, false);
    }

    /**
     * 显示回放大屏的拉流表情Header
     */
    public final void showLargeScreenPullEmojiHeader() {
        updateHeaderVisibility(false, false, false, false, true, false);
    }

    /**
     * 显示回放大屏的拉流键盘Header
     */
    public final void showLargeScreenPullKeyboardHeader() {
        updateHeaderVisibility(false, false, false, true, false, false);
    }

    /**
     * 显示推流视频默认Header
     */
    public final void showStreamDefaultHeader() {
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示推流视频编辑Header
     */
    public final void showStreamEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        updateHeaderVisibility(true, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示推流视频表情Header
     */
    public final void showStreamKeyboardHeader() {
        updateHeaderVisibility(true, false, false, false, true, false);
    }

    /**
     * 显示推流视频键盘Header
     */
    public final void restoreStreamDefaultHeader() {
        // Delegates, so its flags always match showStreamDefaultHeader.
        showStreamDefaultHeader();
    }

    /**
     * 显示推流视频大屏的默认Header
     */
    public final void showStreamLargeScreenDefaultHeader() {
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示推流视频大屏的编辑Header
     */
    public final void showStreamLargeScreenEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        updateHeaderVisibility(true, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示推流视频大屏的表情Header
     */
    public final void showStreamLargeScreenKeyboardHeader() {
        updateHeaderVisibility(true, false, false, false, true, false);
    }

    /**
     * 显示推流视频大屏的键盘Header
     */
    public final void showStreamLargeScreenEmojiHeader() {
        updateHeaderVisibility(true, false, false, true, false, false);
    }

    /**
     * 显示点播视频默认Header
     */
    public final void showPlayDefaultHeader() {
        // Same flags as the replay pull default: note and praise visible.
        updateHeaderVisibility(false, false, true, false, false, true);
    }

    /**
     * 显示点播视频编辑Header
     */
    public final void showPlayEditHeader() {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        updateHeaderVisibility(false, false, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示点播视频表情Header
     */
    public final void showPlayEmojiHeader() {
        updateHeaderVisibility(false, false, false, false, true, false);
    }

    /**
     * 显示点播视频键盘Header
     */
    public final void showPlayKeyboardHeader() {
        updateHeaderVisibility(false, false, false, true, false, false);
    }

    /**
     * 显示点播视频大屏的默认Header
     */
    public final void showPlayLargeScreenDefaultHeader(boolean isReward) {
        // Unlike the other defaults, this shows emoji and praise together and leaves the reward
        // button to the caller; for example, isReward false gives reward GONE.
        updateHeaderVisibility(false, isReward, false, true, false, true);
    }

    /**
     * 显示点播视频大屏的编辑Header
     */
    public final void showPlayLargeScreenEditHeader(boolean isReward) {
        boolean isKeyboardVisible = KeyboardUtils.isKeyboardVisible((Activity) getContext());
        // The reward button follows isReward, while emoji and keyboard toggle on the soft
        // keyboard's current state.
        updateHeaderVisibility(false, isReward, false, isKeyboardVisible, !isKeyboardVisible, false);
    }

    /**
     * 显示点播视频大屏的表情Header
     */
    public final void showPlayLargeScreenEmojiHeader(boolean isReward) {
        updateHeaderVisibility(false, isReward, false, false, true, false);
    }

    /**
     * 显示点播视频大屏的键盘Header
     */
    public final void showPlayLargeScreenKeyboardHeader(boolean isReward) {
        updateHeaderVisibility(false, isReward, false, true, false, false);
    }

    /**
     * 根据输入内容更新Header按钮的visibility
     */
    public final void updateHeaderVisibility(boolean isForbiddenVisibile, boolean isRewardVisibile, boolean isNoteVisibilie, boolean isEmojiVisibile, boolean isKeyboardVisibile, boolean isPraiseVisibile) {
        // Each flag maps to VISIBLE or GONE, so hidden buttons take no layout space. Send is not a
        // parameter: it shows only while the edit text holds at least one character, so an empty
        // input hides it whatever the status.
        header.setChatForbiddenVisibility(isForbiddenVisibile ? View.VISIBLE : View.GONE)
                .setRewardVisibility(isRewardVisibile ? View.VISIBLE : View.GONE)
                .setNoteVisibility(isNoteVisibilie ? View.VISIBLE : View.GONE)
                .setEmojiVisibility(isEmojiVisibile ? View.VISIBLE : View.GONE)
                .setKeyboardVisibility(isKeyboardVisibile ? View.VISIBLE : View.GONE)
                .setPraiseVisibility(isPraiseVisibile ? View.VISIBLE : View.GONE)
                .setSendVisibility(getEditText().length() != 0 ? View.VISIBLE : View.GONE);
        // The listener gets the six flags plus the text-not-empty check, recomputed after the
        // header was updated.
        if (headerVisibleListener != null) {
            headerVisibleListener.onVisibilityChanged(isForbiddenVisibile, isRewardVisibile, isNoteVisibilie, isEmojiVisibile, isKeyboardVisibile, isPraiseVisibile, getEditText().length() != 0);
        }
    }

    /**
     * 显示实名后才能聊天的Header
     */
    public final void showVerifiableHeader() {
        // Only the hint changes and input stays enabled, so this status alone does not block
        // typing.
        header.getChatInputHelper()
                .setHintResId(R.string.live_verifiable)
                .setEnabled(true);
    }

    public final void showNotVerifiableHeader() {
        // Restores the normal hint while keeping input enabled.
        header.getChatInputHelper()
                .setHintResId(R.string.topic_not_empty)
                .setEnabled(true);
    }

    /**
     * 显示聊天禁言Header
     */
    public final void showChatForbidden() {
        // Disables the emoji, keyboard and send buttons and the input itself, with the silenced
        // hint; showChatNotForbidden turns all four back on.
        header.setEmojiEnabled(false)
                .setKeyboardEnabled(false)
                .setSendEnabled(false);
        header.getChatInputHelper()
                .setHintResId(R.string.silenting)
                .setEnabled(false);
    }

    /**
     * 显示聊天解除禁言Header
     */
    public final void showChatNotForbidden() {
        header.setEmojiEnabled(true)
                .setKeyboardEnabled(true)
                .setSendEnabled(true);
        header.getChatInputHelper()
                .setHintResId(R.string.topic_not_empty)
                .setEnabled(true);
    }

    /**
     * 显示键盘 推流 禁言的样式
     */
    public final void showPushChatForbidden() {
        // Small-screen push variant; the large-screen one reuses the same helper with a different
        // drawable.
        showForbiddenHeader(R.drawable.live_chat_forbidden);
    }

    /**
     * Push-side mute style: unlike showChatForbidden, every control stays enabled, and only the
     * forbidden button's background (a drawable resource id) and the hint change.
     */
    public final void showForbiddenHeader(int bgResId) {
        header.setEmojiEnabled(true)
                .setKeyboardEnabled(true)
                .setSendEnabled(true)
                .setChatForbiddenBackground(bgResId);
        header.getChatInputHelper()
                .setHintResId(R.string.open_silent)
                .setEnabled(true);
    }

    /**
     * 显示键盘 推流 取消禁言的样式
     */
    public final void showPushChatNotForbidden() {
        showNotForbiddenHeader(R.drawable.live_chat_not_forbidden);
    }

    /**
     * Counterpart of showForbiddenHeader that sets the given background and the normal hint.
     */
    public final void showNotForbiddenHeader(int bgResId) {
        header.setEmojiEnabled(true)
                .setKeyboardEnabled(true)
                .setSendEnabled(true)
                .setChatForbiddenBackground(bgResId);
        header.getChatInputHelper()
                .setHintResId(R.string.topic_not_empty)
                .setEnabled(true);
    }

    /**
     * 显示键盘 推流 大屏 禁言的样式
     */
    public final void showPushLargeScreenChatForbidden() {
        showForbiddenHeader(R.drawable.live_chat_large_forbidden);
    }

    /**
     * 显示键盘 推流 大屏 取消禁言的样式
     */
    public final void showPushLargeScreenChatNotForbidden() {
        showNotForbiddenHeader(R.drawable.live_chat_large_not_forbidden);
    }

    /**
     * Lays children out vertically and inflates live_chat_view with this view as its parent, which
     * is why findViewById on this view can find the header and the panel.
     */
    public final void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.live_chat_view, this);
        header = findViewById(R.id.chat_header);
        emojiPanel = findViewById(R.id.emoji_panel);
        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onBigEmojiClick(BigEmojis.BigEmojiItem info) {
                if (headerListener != null) {
                    headerListener.onSendBigEmoji(info.getKey());
                }
                hideEmojiPanel();
            }

            @Override
            public void onSmallEmojiClick(SmileUtils.SmileData smileData) {
                try {
                    // The "[del]" code acts as backspace: a synthetic KEYCODE_DEL key-down goes to
                    // the edit text, so it deletes as the delete key would.
                    if (!"[del]".equals(smileData.code)) {
                        int index = header.getChatInputHelper().getEditText().getSelectionStart();
                        Spannable span = SmileUtils.getSmiledText(getContext(), smileData);
                        Editable editable = header.getChatInputHelper().getEditText().getEditableText();
                        // A missing cursor (-1), or one at or past the end, appends; otherwise the
                        // span goes in at the cursor. For example, with text of length 5 a cursor
                        // at 2 inserts at 2, and a cursor at 5 appends.
                        if (index < 0 || index >= editable.length()) {
                            editable.append(span);
                        } else {
                            editable.insert(index, span);
                        }
                    } else {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        header.getChatInputHelper().getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e) {
                    // Any failure while building or inserting the span is logged under live_tag,
                    // and the click has no further effect.
                    LogFacade.createWriter().e("live_tag", null, e);
                }
            }
        });
    }

    /**
     * A null or unmapped mode is ignored, because EnumMap.get returns null for both.
     */
    public void applyHeaderStatus(HeaderStatus mode) {
        HeaderStatusAction action = headerStatusA.get(mode);
        if (action != null) {
            action.perform();
        }
    }

    /**
     * Same lookup as applyHeaderStatus; isReward is only forwarded to the matched action.
     */
    public void applyLargeScreenHeaderStatus(PlayLargeScreenHeaderStatus large, boolean isReward) {
        LargeScreenHeaderListener action = largeScreenA.get(large);
        if (action != null) {
            action.onAction(isReward);
        }
    }

    /**
     * 隐藏表情
     */
    public void hideEmojiPanel() {
        emojiPanel.setVisibility(GONE);
    }

    /**
     * 显示表情（自动隐藏键盘）
     */
    public void showEmojiPanelAndKeyboard() {
        // Hides the keyboard first and then shows the panel.
        hideSoftKeyboard();
        showEmojiPanel();
    }

    /**
     * 显示表情
     */
    public void showEmojiPanel() {
        emojiPanel.setVisibility(VISIBLE);
    }

    /**
     * 立即隐藏键盘
     */
    public void hideSoftKeyboard() {
        ((Activity) getContext()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The window mode was set first to STATE_HIDDEN with ADJUST_NOTHING, so the window is not
        // resized while the keyboard closes; then the keyboard is hidden for the edit text.
        KeyboardUtils.hideSoftInput(getEditText());
    }

    /**
     * 显示键盘（自动隐藏表情）
     */
    public void showKeyboardAfterHidingPanel() {
        // Hides the panel before asking for the keyboard.
        hideEmojiPanel();
        showKeyboardDelayed();
    }

    /**
     * 延迟显示键盘
     */
    public void showKeyboardDelayed() {
        ((Activity) getContext()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The mode was switched to ADJUST_RESIZE above so the window resizes for the keyboard; the
        // show request is posted 200 ms later on this view's handler, after the panel hide and the
        // mode change have already been applied.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput2(getEditText());
            }
        }, 200L);
    }

    /**
     * 重置输入状态
     */
    public void resetInputState() {
        // Closes both input surfaces; hiding the keyboard also sets the ADJUST_NOTHING window
        // mode.
        hideEmojiPanel();
        hideSoftKeyboard();
    }

    public LiveChatFooterEditText getEditText() {
        // Reached through header, so it is valid only after initViews.
        return header.getChatInputHelper().getEditText();
    }

    public LiveChatHeader getHeader() {
        return header;
    }

    public void setOnChatHeaderVisibleChangedListener(HeaderVisibleListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.headerVisibleListener = listener;
    }

    public void setOnLiveChatHeaderListener(LiveChatBaseHeader.OnLiveChatHeaderListener listener) {
        // One listener is shared three ways: it is kept here for big-emoji sends and handed to
        // both the header and its input helper.
        this.headerListener = listener;
        header.setOnLiveChatHeaderListener(listener);
        header.getChatInputHelper().setHeaderListener(listener);
    }

    /**
     * Receives the flags passed to updateHeaderVisibility plus whether the input text is
     * non-empty.
     */
    public interface HeaderVisibleListener {
        void onVisibilityChanged(boolean isForbiddenVisibile,
                                 boolean isRewardVisibile,
                                 boolean isNoteVisibilie,
                                 boolean isEmojiVisibile,
                                 boolean isKeyboardVisibile,
                                 boolean isPraiseVisibile, boolean isTextNotEmpty);
    }

    /**
     * Every constant has an entry in headerStatusA; a new constant without an entry makes
     * applyHeaderStatus a no-op.
     */
    public enum HeaderStatus {
        REPLAY_PUSH_DEFAULT_HEADER_STATUS, //回放推流 默认状态
        REPLAY_PULL_DEFAULT_HEADER_STATUS,
        REPLAY_PUSH_EDIT_HEADER_STATUS,
        REPLAY_PULL_EDIT_HEADER_STATUS,
        REPLAY_PUSH_EMOJI_HEADER_STATUS,
        REPLAY_PULL_EMOJI_HEADER_STATUS,

        REPLAY_PUSH_KEYBOARD_HEADER_STATUS,
        REPLAY_PULL_KEYBOARD_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,

        STREAM_DEFAULT_HEADER_STATUS, //视频Full 默认状态
        //视频 编辑状态
        STREAM_EDIT_HEADER_STATUS,
        //视频 表情状态
        STREAM_EMOJI_HEADER_STATUS,
        //视频 键盘状态
        STREAM_KEYBOARD_HEADER_STATUS,
        //视频大屏 默认状态
        STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        //视频大屏 编辑状态
        STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS,
        //视频大屏 表情状态
        STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        //视频大屏 键盘状态
        STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,

        PLAY_DEFAULT_HEADER_STATUS,
        PLAY_EDIT_HEADER_STATUS,
        PLAY_EMOJI_HEADER_STATUS,
        PLAY_KEYBOARD_HEADER_STATUS,

        PUSH_CHAT_FORBIDDEN, //推流 禁言
        PULL_CHAT_FORBIDDEN, //拉流 禁言
        PUSH_CHAT_NOT_FORBIDDEN,//推流 取消禁言
        PULL_CHAT_NOT_FORBIDDEN,//拉流 取消禁言
        PUSH_LARGE_SCREEN_CHAT_FORBIDDEN,//推流 大屏 禁言
        PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN,//推流 大屏 取消禁言

        CHAT_VERIFIABLE, CHAT_NOT_VERIFIABLE
    }

    /**
     * Statuses whose actions also need the reward flag, so they live in their own table.
     */
    public enum PlayLargeScreenHeaderStatus {
        PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
    }

    /**
     * Action stored for one HeaderStatus.
     */
    public interface HeaderStatusAction {
        void perform();
    }

    /**
     * Action stored for one large-screen status; receives the reward flag.
     */
    public interface LargeScreenHeaderListener {
        void onAction(boolean isReward);
    }

}
