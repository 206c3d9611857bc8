/*
 * Shows a short, self-expiring list of group chat messages over a lesson screen, together with an
 * input bar for sending text and smileys to the same chat. The view is built in onViewCreated,
 * which binds widgets and registers a message listener; onDestroy removes that listener. Incoming
 * messages pass through addMessages, which keeps only those whose conversation matches
 * getChatId(), and addMessageToView, which adds each one on the UI thread. Sent messages go out
 * through sendText and are appended locally once the send succeeds. The inputVisible flag, the
 * listener and the fullScreen flag together decide which of the collapsed hint row, the input bar
 * and the emoji panel are visible.
 */
package com.elnoren.mobile.conferencesw.barrage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.chat.ui.SmileFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import com.elnoren.library.helper.KeyboardUtils;

@NBSInstrumented
public class LessonBarrageFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Tag used for every log line written by this fragment.
     */
    public final static String TAG = "LessonBarrageFragment";
    /**
     * Message attribute key that carries the sender's display name; sendText writes it and
     * createMessageItem reads it.
     */
    public final static String MESSAGE_FORM_NAME = "message_form_name";
    public final static String CHAT_ID_KEY = "chat_id";
    /**
     * Upper bound on message rows kept in messageContainer at once; addMessageToView trims the
     * oldest rows before adding one.
     */
    public final static int MAX_MESSAGE_COUNT = 6;

    public NBSTraceUnit traceUnit;

    public ImageView checkInputIcon;
    public TextView inputHint;
    public ImageView emojiToggleButton;
    public ImageView emojiButton;
    public EditText inputEditText;
    public TextView sendButton;

    public LinearLayout messageContainer;
    public NestedScrollView messageScrollView;
    public LinearLayout inputContentLayout;
    public RelativeLayout inputBar;
    public LinearLayout inputLayout;

    public View emojiView;
    public SmileFragment smileFragment;
    /**
     * Last state requested through setInputVisible or setEmojiViewVisible; it can differ from
     * isInputVisible(), which reads the actual visibility of inputBar.
     */
    public boolean inputVisible;
    /**
     * When true, updateInputLayoutVisibility hides the collapsed input row.
     */
    public boolean fullScreen;
    /**
     * Optional callback told whenever the input bar is opened or closed; may be null.
     */
    public InputVisibilityListener listener;


    /**
     * Registered with the chat client in initView and removed in removeMessageListener.
     */
    public EMMessageListener messageListener = new BarrageMessageListener(this);

    /**
     * Created on first use by showEmojiPopup and reused afterwards.
     */
    public LessonBarrageEmojiDialog emojiPopup;

    /**
     * Stores the chat id under CHAT_ID_KEY in the fragment arguments.
     */
    public static LessonBarrageFragment newInstance(String chatId) {
        LessonBarrageFragment fragment = new LessonBarrageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHAT_ID_KEY, chatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tapping any message row closes the input bar.
     */
    private void onBarrageItemClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        setInputVisible(false);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * On ACTION_DOWN in the edit text, opens the input bar. Returns false so the EditText still
     * handles the touch itself, placing the cursor and so on.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogFacade.createWriter()
                    .logger()
                    .i(TAG, "setOnTouchListener = " + v);
            if (v == inputEditText) {
                setInputVisible(true);
            }
        }
        return false;
    }

    /**
     * Shows the emoji popup above inputLayout. A smiley picked there is inserted and then sent at
     * once, through onEmojiSelected.
     */
    public final void showEmojiPopup() {
        LogFacade.createWriter()
                .logger()
                .i(TAG, "onClickEmojiTip = ");
        if (emojiPopup == null) {
            emojiPopup = new LessonBarrageEmojiDialog(getContext());
            emojiPopup.setListener(this::onEmojiSelected);
        }
        emojiPopup.showAboveAnchor(inputLayout);
    }

    /**
     * Unlike the SmileFragment panel, which only inserts, a selection here also sends the whole
     * current input text.
     */
    private void onEmojiSelected(SmileUtils.SmileData smileData) {
        insertSmile(smileData);
        sendInputText();
    }

    /**
     * Sends whatever the edit text currently holds, including any smiley spans already inserted.
     */
    public final void sendInputText() {
        LogFacade.createWriter()
                .logger()
                .i(TAG, "onClickSend = ");
        sendText(inputEditText.getText());
    }

    /**
     * Inserts a smiley at the cursor, or treats the "[del]" code as a backspace by feeding a
     * delete key event to the edit text. Any exception is logged and swallowed, so a bad smiley
     * leaves the text unchanged.
     */
    public void insertSmile(SmileUtils.SmileData smileData) {
        try {
            if (!"[del]".equals(smileData.code)) {
                int startIndex = inputEditText.getSelectionStart();
                // The smiley is turned into a span at icon size 20 before it goes into the text.
                Spannable spanText = SmileUtils.getSmiledTextByIconSize(activity, smileData,
                        20); // 对于的图标转译
                Editable inputContent = inputEditText.getEditableText();
                // For example, with text "ab" and the cursor at 1 the span goes between the
                // letters; with the cursor at 2, which equals the length, or with no selection
                // (-1), it is appended.
                if (startIndex >= 0 && startIndex < inputContent.length()) {
                    inputContent.insert(startIndex, spanText);
                } else {
                    inputContent.append(spanText);
                }
            } else { // "DEL" 按键
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
            LogFacade.createWriter().logger().log("clickSmile = " + e);
        }
    }

    /**
     * Opens or closes the emoji panel. Opening sets inputVisible directly instead of going through
     * setInputVisible, so the keyboard is not shown and a later setInputVisible(true) returns
     * early.
     */
    public void setEmojiViewVisible(boolean show) {
        LogFacade.createWriter()
                .logger()
                .i(TAG, "onEmojiViewSHowHide = " + show);
        // Makes sure the SmileFragment is in emoji_view before the panel can be shown.
        initEmojiFragment();
        // The collapsed input row is hidden on both branches.
        ViewHelper.setVisible(inputLayout, false);

        if (show) {
            inputVisible = true;
            ViewHelper.setVisible(inputBar, true);
            if (listener != null) {
                listener.onInputVisibilityChanged(true);
            }

            ViewHelper.setVisible(emojiView, true);
        } else {
            ViewHelper.setVisible(emojiView, false);
        }
    }

    /**
     * Applies fullScreen to the collapsed input row: in full screen it is INVISIBLE in portrait,
     * keeping its space, and GONE otherwise; outside full screen it is VISIBLE.
     */
    public final void updateInputLayoutVisibility() {
        boolean isPortrait = true;
        // If the orientation cannot be read, for example because getActivity() returns null, the
        // code falls back to the portrait default.
        try {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception ignored) {
        }
        // Leaves the views unchanged while the fragment is not added.
        if (!isAdded()) return;
        if (fullScreen) {
            ViewHelper.setVisibility(inputLayout, isPortrait ? View.INVISIBLE : View.GONE);
        } else {
            ViewHelper.setVisibility(inputLayout, View.VISIBLE);
        }
    }

    /**
     * Switches between the collapsed row and the full input bar. A call with the current state
     * does nothing, so the listener is told only about real changes.
     */
    public void setInputVisible(boolean show) {
        if (inputVisible == show) {
            return;
        }
        inputVisible = show;
        // The emoji panel is closed whichever way the bar is switched.
        ViewHelper.setVisible(emojiView, false);
        if (show) {
            ViewHelper.setVisible(inputLayout, false);
            ViewHelper.setVisible(inputBar, true);
            KeyboardUtils.showKeyboard(inputEditText);
            if (inputEditText != null) {
                inputEditText.requestFocus();
            }
            if (listener != null) {
                listener.onInputVisibilityChanged(true);
            }
        } else {
            ViewHelper.setVisible(inputLayout, true);
            ViewHelper.setVisible(inputBar, false);
            KeyboardUtils.hideKeyboard(inputEditText);
            if (listener != null) {
                listener.onInputVisibilityChanged(false);
            }
        }
    }

    /**
     * Any ACTION_DOWN on a view other than the input controls closes the input bar. Returns false
     * so the scroll view still receives and handles the touch.
     */
    public boolean onMessageListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v != inputBar && v != emojiToggleButton && v != inputEditText && v != sendButton) {
                setInputVisible(false);
            }
        }

        return false;
    }

    /**
     * Passing true hides inputContentLayout and shows the right arrow; passing false shows it with
     * the left arrow. onClick passes the current visibility, so each tap on iv_check_input toggles
     * it. Does nothing before initView has run.
     */
    public final void setInputContentVisible(boolean open) {
        if (inputContentLayout == null) {
            return;
        }
        LogFacade.createWriter()
                .logger()
                .i(TAG, "openCloseInputTip = " + open);
        if (open) {
            ViewHelper.setVisible(inputContentLayout, false);
            checkInputIcon.setImageResource(R.drawable.arrow_right);
        } else {
            ViewHelper.setVisible(inputContentLayout, true);
            checkInputIcon.setImageResource(R.drawable.arrow_left);
        }
    }

    /**
     * Clears the unread flag and writes the change back through the chat manager; a null message
     * is ignored.
     */
    public final void markMessageRead(EMMessage message) {
        if (message == null) {
            return;
        }
        message.setUnread(false);
        EMClient.getInstance().chatManager().updateMessage(message);
    }

    /**
     * Called from onDestroy and from addMessageToView once the activity is gone, so the listener
     * stops delivering to this fragment.
     */
    public final void removeMessageListener() {
        if (messageListener != null) {
            LogFacade.createWriter()
                    .logger()
                    .i(TAG, "removeMessageListener");
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
    }

    /**
     * Validates the text, builds a group chat text message addressed to getChatId(), and sends it.
     * The edit text stays disabled until the send callback reports success or failure.
     */
    public void sendText(CharSequence content) {
        final String text = content.toString();
        // Whitespace-only input, such as "  ", trims to empty, so a toast is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(text.trim())) {
            CxToast.makeText(getContext(), "不能发送空白消息").show();
            return;
        }
        // Without a chat id the message has no target, so it is only logged.
        if (TextUtils.isEmpty(getChatId())) {
            LogFacade.createWriter()
                    .logger()
                    .e(TAG, "sendText isEmpty mChatId");
            return;
        }
        //消息内容不为空
        setInputVisible(false);

        // Disabling the field blocks edits and repeat sends while the message is in flight.
        inputEditText.setEnabled(false);

        EMMessage message = EMMessage.createTextSendMessage(text, getChatId());
        message.setChatType(EMMessage.ChatType.GroupChat);

        // Attaches the sender's account name so receivers can label the message without looking up
        // the contact.
        message.setAttribute(MESSAGE_FORM_NAME, AccountManager.getInstance().getAccount().getName());

        message.setMessageStatusCallback(new EMCallBack() {

            private void showNotInGroupToast() {
                CxToast.makeText(getContext(), "你不在该群聊").show();
            }

            // The sent message is shown in this fragment's own list. The text is cleared and the
            // field enabled again 100 ms later through the fragment's handler.
            @Override
            public void onSuccess() {
                LogFacade.createWriter()
                        .logger()
                        .i(TAG, "sendText onSuccess");
                appendMessageTo(LessonBarrageFragment.this, message);
                getHandler().postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        getInputEditTextOf(LessonBarrageFragment.this).setText("");
                        getInputEditTextOf(LessonBarrageFragment.this).setEnabled(true);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100);
            }

            // The field is enabled again through the handler with the text left in place, so the
            // user can retry. Error code 602 shows a not-in-group toast, but only while the
            // fragment is still added.
            @Override
            public void onError(int code, String error) {
                getHandler().post(() -> {
                    getInputEditTextOf(LessonBarrageFragment.this).setEnabled(true);
                    if (code == 602 && isAdded()) {
                        showNotInGroupToast();
                    }
                });
                LogFacade.createWriter()
                        .logger()
                        .e(TAG, "" + code + "sendText onError = " + error);

            }

            @Override
            public void onProgress(int progress, String status) {
                EMCallBack.super.onProgress(progress, status);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setListener(InputVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the flag and applies it to the layout at once.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateInputLayoutVisibility();
    }

    /**
     * Binds every widget from the inflated layout, wires clicks to onClick and touch handlers, and
     * registers the message listener. It must run before any method that reads these fields.
     */
    public final void initView(View view) {
        inputContentLayout = (LinearLayout) view.findViewById(com.elnoren.mobile.R.id.ll_input_content);
        checkInputIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_check_input);
        inputHint = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_input);
        inputLayout = (LinearLayout) view.findViewById(com.elnoren.mobile.R.id.ll_input);
        inputBar = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rl_input);
        emojiToggleButton = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_emoji1);
        emojiButton = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_emoji);
        inputEditText = (EditText) view.findViewById(com.elnoren.mobile.R.id.et_input);
        messageContainer = (LinearLayout) view.findViewById(com.elnoren.mobile.R.id.ll_message);
        emojiView = view.findViewById(com.elnoren.mobile.R.id.emoji_view);
        messageScrollView = (NestedScrollView) view.findViewById(com.elnoren.mobile.R.id.scrollView);
        sendButton = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_send);

        emojiButton.setOnClickListener(this);
        emojiToggleButton.setOnClickListener(this);
        inputHint.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkInputIcon.setOnClickListener(this);

        messageScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onMessageListTouch(v, event);
            }
        });
        inputEditText.setOnTouchListener(this::onInputTouch);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Only messages from the current conversation are shown; each element is cast to EMMessage, so
     * the list must hold only EMMessage objects.
     */
    private void addMessages(List messages) {
        for (Object element : messages) {
            EMMessage message = (EMMessage) element;
            if (isCurrentChatMessage(message)) {
                addMessageToView(message);
            }
        }
    }

    /**
     * Adds one message row on the UI thread, trimming the container to MAX_MESSAGE_COUNT and
     * scrolling to the bottom. Exceptions while posting are logged, not thrown.
     */
    public final void addMessageToView(EMMessage message) {
        try {
            if (getActivity() == null) {
                removeMessageListener();
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // The fragment may have been detached between posting and running, so a
                    // detached fragment adds nothing.
                    if (!isAdded()) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    int childCount = getMessageContainer(LessonBarrageFragment.this)
                            .getChildCount();
                    // Removes enough of the oldest rows to leave room for one more: with 6 rows it
                    // removes 6 - 6 + 1 = 1, leaving 5, and the new row makes 6.
                    if (childCount >= MAX_MESSAGE_COUNT) {
                        getMessageContainer(LessonBarrageFragment.this)
                                .removeViews(0, childCount - MAX_MESSAGE_COUNT + 1);
                    }
                    View itemView = createMessageViewFor(LessonBarrageFragment.this, message);
                    getMessageContainer(LessonBarrageFragment.this).addView(itemView);
                    ViewHelper.setVisible(getMessageContainer(LessonBarrageFragment.this), true);
                    // The scroll is posted so that it runs after the new row has been laid out.
                    getMessageScrollView(LessonBarrageFragment.this)
                            .post(() -> getMessageScrollView(LessonBarrageFragment.this)
                                    .fullScroll(View.FOCUS_DOWN));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } catch (Exception e) {
            LogFacade.createWriter()
                    .logger()
                    .e(TAG, "addMessageToView e= " + e);
        }
    }

    /**
     * Read from LessonOnlineManager on every call, so a changed id applies to the next send and
     * the next incoming message.
     */
    public String getChatId() {
        return LessonOnlineManager.getInstance(getContext()).getChatOrMeetId();
    }

    /**
     * Inflates one row showing "name：message" in which the name is colored, then starts its
     * fade-out animation.
     */
    public final View createMessageItem(EMMessage emMessage) {
        View itemView = getActivity().getLayoutInflater()
                .inflate(com.elnoren.mobile.R.layout.item_lesson_barrage_adapter, null);
        View tvMessage = itemView.findViewById(com.elnoren.mobile.R.id.tv_message);

        String barragerName = "";
        SpannableStringBuilder barrageNameBuilder = new SpannableStringBuilder();

        // The sender name comes from the message attribute if present; otherwise from the contact
        // info for the sender id; otherwise from the raw sender id.
        String formName = emMessage.getStringAttribute(MESSAGE_FORM_NAME, "");
        if (TextUtils.isEmpty(formName)) {
            ContactPersonInfo contactInfo = ChatManager.getInstance(getContext())
                    .getContactInfoOrFetch(emMessage.getFrom(), true);
            if (contactInfo != null) {
                barragerName = contactInfo.getName();
            } else {
                barragerName = emMessage.getFrom();
            }
        } else {
            barragerName = formName;
        }
        // An empty name gets no prefix, and the message text then starts on an empty builder.
        if (!TextUtils.isEmpty(barragerName)) {
            barragerName = barragerName + "：";
            barrageNameBuilder = buildNameSpan(barragerName, getContext().getResources()
                    .getColor(com.elnoren.mobile.R.color.blue_0099ff));

        }
        // The message preview is passed through SmileUtils so smiley codes are shown as icons.
        Spannable spannable = new SpannableString(ChatManager.getInstance()
                .buildMessagePreview(emMessage, null, false));
        barrageNameBuilder.append(SmileUtils.getSmiledText(getContext(), spannable, true));
        ViewHelper.setText2(tvMessage, barrageNameBuilder);
        // 动画
        Animation animation = new AlphaAnimation(1.00f, 0.00f); // Fade out
        animation.setDuration(3000); // 淡出的时间
        animation.setStartOffset(5000); // 动画延时开始时间

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getMessageContainer(LessonBarrageFragment.this)
                        .removeView(itemView);
                if (getMessageContainer(LessonBarrageFragment.this).getChildCount() == 0) {
                    ViewHelper.setVisible(getMessageContainer(LessonBarrageFragment.this), false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        itemView.startAnimation(animation);
        itemView.setOnClickListener(this::onBarrageItemClick);

        return itemView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Colors the whole name, colon included. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later,
     * the message body, from taking the color.
     */
    public final SpannableStringBuilder buildNameSpan(String barragerName, @ColorInt int barragerColor) {
        SpannableStringBuilder span = new SpannableStringBuilder(barragerName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(barragerColor);
        span.setSpan(colorSpan, 0, barragerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Starts with inputContentLayout shown and the left arrow icon.
     */
    public final void initInputState() {
        setInputContentVisible(false);
    }

    /**
     * Creates the SmileFragment once and puts it into emoji_view; later calls do nothing.
     * commitAllowingStateLoss lets the transaction go through even after the state has been saved.
     */
    public final void initEmojiFragment() {
        if (smileFragment == null) {
            smileFragment = new SmileFragment();
            smileFragment.setItemClickListener(new ChatExpressionCallback() {
                @Override
                public void onSmileSelected(SmileUtils.SmileData smileData) {
                    insertSmile(smileData);
                }

                @Override
                public void onExpressionSelected(ExpressionInfo expressionInfo) {

                }

                @Override
                public void onExpressionDeleteClicked() {

                }

                @Override
                public ChatCoursePage getExpressionPanel() {
                    return new ChatCoursePage(PageType.DEFAULT, null);
                }

                @Override
                public void onPageSelected(int page) {

                }

                @Override
                public void onSendReply(CharSequence chatContent, ChatMsgReply chatReply,
                        LoginAction loginAction) {

                }
            });
            getChildFragmentManager().beginTransaction()
                    .replace(com.elnoren.mobile.R.id.emoji_view, smileFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reports the actual visibility of inputBar, which is false before initView has run.
     */
    public boolean isInputVisible() {
        return inputBar != null && inputBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Compares the message's conversation id with the current chat id; TextUtils.equals also
     * treats two nulls as equal.
     */
    public boolean isCurrentChatMessage(EMMessage message) {
        String msgChatId = ChatManager.getConversationId(message);
        return TextUtils.equals(getChatId(), msgChatId);
    }

    /**
     * Wraps super.onResume() with the NBS session begin and end hooks, as onStart and onCreateView
     * do with their own steps.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment",
                container);
        View contentView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_lesson_barrage, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment");
        return contentView;
    }

    /**
     * Pairs with the registration in initView, so the chat client stops calling this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMessageListener();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(
                this.getClass().getName(),
                "com.elnoren.mobile.conferencesw.barrage.LessonBarrageFragment");
    }

    /**
     * Widgets are bound and the listener registered only once the view exists, before the input
     * state is set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initInputState();
    }

    /**
     * Dispatches the bound clicks by view id: send, open the input, toggle the input content, open
     * the emoji popup, or switch to the emoji panel.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == com.elnoren.mobile.R.id.tv_send) {
            sendInputText();
        } else if (id == com.elnoren.mobile.R.id.tv_input) {
            setInputVisible(true);
        } else if (id == com.elnoren.mobile.R.id.iv_check_input) {
            setInputContentVisible(inputContentLayout.getVisibility() == View.VISIBLE);
        } else if (id == com.elnoren.mobile.R.id.iv_emoji) {
            showEmojiPopup();
        } else if (id == com.elnoren.mobile.R.id.iv_emoji1) {
            // The keyboard is hidden first and the panel shown 100 ms later, so the two are not
            // shown at once.
            KeyboardUtils.hideKeyboard(inputEditText);
            getHandler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    setEmojiViewVisible(true);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Implemented by the host to react when the input bar opens or closes.
     */
    public interface InputVisibilityListener {

        void onInputVisibilityChanged(boolean visible);
    }

    /**
     * Static accessors used by the anonymous callbacks here to reach the fragment's fields and
     * methods through an explicit instance.
     */
    public static LinearLayout getMessageContainer(LessonBarrageFragment fragment) {
        return fragment.messageContainer;
    }

    public static NestedScrollView getMessageScrollView(LessonBarrageFragment fragment) {
        return fragment.messageScrollView;
    }

    public static EditText getInputEditTextOf(LessonBarrageFragment fragment) {
        return fragment.inputEditText;
    }

    /**
     * Forwards to addMessages, which filters the list by the current chat.
     */
    public static void addMessagesTo(LessonBarrageFragment fragment, List messages) {
        fragment.addMessages(messages);
    }

    /**
     * Forwards to addMessageToView, which adds the row without the chat filter.
     */
    public static void appendMessageTo(LessonBarrageFragment fragment, EMMessage message) {
        fragment.addMessageToView(message);
    }

    public static View createMessageViewFor(LessonBarrageFragment fragment, EMMessage message) {
        return fragment.createMessageItem(message);
    }

}
