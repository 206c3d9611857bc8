/*
 * Chat input footer that owns the message box, the voice, keyboard, smiley, operation and send
 * buttons, a row of course and chat-app buttons, a child panel area and the @-mention popup.
 * footerMode (voice, text, panel, extra) decides which three buttons updateButtonsFor places in
 * the three bottom containers, and inputType decides whether the text row or the hold-to-talk
 * button is visible. Most user actions run in the same order: reset the panels, switch the input
 * type, then refresh the buttons. Each edit runs afterTextChanged, which searches the synchronized
 * members list for the text after the last @ and shows or hides the popup. That list is filled off
 * the main thread by setGroup through GroupMemberLoader. Views are bound in onCreateView and
 * listeners and child fragments are created in onActivityCreated, so methods that touch views need
 * onCreateView to have run first.
 */
package com.elnoren.mobile.chat.ui;

import events.LayoutPostRunnable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.GroupAtManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.MicChecker;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.AtPersonPopup;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.mobile.chat.widget.textview.EventBusHelper;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import app.contacts.ContactPersonDao;
import app.event4.PanelState;
import app.net2.Resource2;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.greenrobot.eventbus.EventBus;

import permission.PermissionRequester;

import task.JobFactory;
import task.TaskCallback;

/**
 * Handles clicks on its own buttons and edits of messageInput itself; the host supplies callbacks
 * through setFooterListener and setChatListener, and group data through setGroup or
 * setGroupForVoice.
 */
@NBSInstrumented
public class ChatFooterFragment extends BaseFragment implements
        View.OnClickListener,
        TextWatcher {
    public static final String TAG = "ChatFooterFragment";
    /**
     * Values stored in footerMode. resetPanels returns to MODE_VOICE, opening the operation panel
     * sets MODE_PANEL, opening the smiley panel sets MODE_TEXT, and only showVoicePanel sets
     * MODE_EXTRA, for which updateButtonsFor has no branch and leaves the buttons as they are.
     */
    public static final int MODE_VOICE = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_PANEL = 2;
    public static final int MODE_EXTRA = 3;

    /**
     * Values for inputType; setInputType changes the layout only for TYPE_TEXT and TYPE_VOICE and
     * otherwise just stores the number.
     */
    public static final int TYPE_TEXT = 0;//文字
    public static final int TYPE_VOICE = 1;//语音
    public static final int TYPE_NONE = 1;

    /**
     * Starts as MODE_VOICE, the same resting mode resetPanels restores.
     */
    public int footerMode = MODE_VOICE;
    public int inputType = TYPE_TEXT;//输入模式
    /**
     * Set by onInputResume and cleared by startRecording, sendRecording, discardRecording and
     * stopRecording; while it is true, resetInputState does nothing and onRecordReset may post a
     * panel event.
     */
    public boolean recording;
    /**
     * True from startVoiceRecording until resetVoiceRecordButton; it tracks the pressed look of
     * the hold-to-talk button.
     */
    public boolean voicePressed = false;
    public ExpressionFragment expressionFragment;
    public ChatOperationFragment operationFragment;
    public VoiceInputFragment voiceInputFragment;
    public ChatExpressionCallback chatListener;
    public ChatRoomFragment.MemberDataObserver itemClickListener;
    public FragmentActivity activity;
    public Observer<TData<File>> fileObserver;
    /**
     * Members offered to the mention popup. Background jobs replace the whole list under its lock
     * in loadMemberList, while searchGroupMembers reads it on the main thread; the synchronized
     * wrapper and the explicit locks keep a search from seeing a half-filled list.
     */
    public List<ContactPersonInfo> members = Collections.synchronizedList(new ArrayList<>());
    public GroupAtManager groupUserManager;
    public EMGroup group;//群组
    /**
     * Combined with chatApps by refreshCourseButtons, with course items first and chat apps after.
     */
    public List<ChatToolbarItem> courseItems = new ArrayList<>();
    public List<ChatAppBean> chatApps = new ArrayList<>();
    public ChattingViewModel chattingViewModel;

    /**
     * Runs on a background job from handleMentionDelete; it needs groupUserManager to be set,
     * which handleMentionDelete checks before scheduling it.
     */
    private ContactPersonInfo findContact(String kw) {
        return groupUserManager.findContact(kw);
    }


    /**
     * 输入控件的触摸事件
     */
    public static boolean onInputTouch(View v, MotionEvent event) {
        // On each touch-down in the message box, posts an event asking open text selections to
        // dismiss. It returns false so the EditText still handles the touch itself, for focus and
        // cursor placement.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogFacade.createWriter().debug("et_message input ACTION_DOWN ");
            EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
        }
        return false;
    }

    /**
     * 软键盘状态变化的监听事件
     *
     * @param visible     键盘是否弹出
     * @param keyboardLen 键盘的高度
     */
    private boolean onKeyboardChanged(Activity activity, boolean visible,
                                      int keyboardLen) {
        keyboardHeight = keyboardLen;
        if (mentionPopup != null && mentionPopup.isShowing()) {
            mentionPopup.showAtAnchor(topDivider, keyboardHeight
                    + inputContainer.getMeasuredHeight());
        }
        return false;
    }

    /**
     * Builds the member list from the group's admins and members with the owner first, looks each
     * uid up in the local contact store and replaces members with the result. Uids with no local
     * record are returned so GroupMemberLoader can fetch them. The method is synchronized on the
     * fragment because both GroupMemberLoader and MemberListTask call it from background jobs.
     */
    public final synchronized List<String> loadMemberList(Context context, EMGroup group) {
        ContactPersonDao personDao = ContactPersonDao.getInstance(context);
        // Admins come before ordinary members; a uid that is in both lists is dropped later by the
        // uid scan.
        List<String> uidList = new ArrayList<>(group.getAdminList());
        uidList.addAll(group.getMembers());

        String owerUid = group.getOwner();
        // remove drops only the first copy of the owner uid before it is put at index 0; any
        // further copy is skipped by the duplicate checks below.
        uidList.remove(owerUid);
        uidList.add(0, owerUid);

        ContactPersonInfo person;

        List<ContactPersonInfo> loaded = new ArrayList<>();
        List<String> unknownUids = new ArrayList<>();
        for (String uid : uidList) {
            person = personDao.getPersonByUid(uid);
            // Skips a record equal to one already taken; the uid scan that follows also catches a
            // second record for the same uid when equality does not match them.
            if (loaded.contains(person)) {
                continue;
            }
            boolean hasPerson = false;
            for (ContactPersonInfo info : loaded) {
                if (info != null && TextUtils.equals(info.getUid(), uid)) {
                    hasPerson = true;
                    break;
                }
            }
            if (hasPerson) {
                continue;
            }
            if (person != null) {
                if (ChatManager.isGroupMuted(group, uid)) {
                    person.setMute(1);
                } else {
                    person.setMute(0);
                }
                // Manager codes set here: 5 for the owner, 1 for admins, 3 for smart-service
                // accounts and 0 for everyone else. Mute is 1 or 0 from the group's mute list.
                if (uid.equals(group.getOwner())) {
                    person.setManager(5);
                } else if (ChatManager.isAdminInList(group, uid)) {
                    person.setManager(1);
                } else if (person.isSmartService()) {
                    person.setManager(3);
                    loaded.add(0, person);
                    continue;
                } else {
                    person.setManager(0);
                }
                loaded.add(person);
            } else {
                // No local record: the uid is kept out of members and returned so its contact can
                // be loaded remotely.
                unknownUids.add(uid);
            }
        }
        // The swap is done under the list's lock so searchGroupMembers, which locks the same list,
        // never iterates a cleared or partly filled list.
        synchronized (members) {
            members.clear();
            members.addAll(loaded);
        }
        return unknownUids;
    }

    public View inputContainer;
    public LinearLayout inputLayout;//输入框及相关按钮的布局
    public View topDivider;
    public View bottomDivider;//底部分割线
    public View footerPanel;                //聊天面板，表情操作
    public LinearLayout courseLayout;     //课程功能按钮组
    public ViewGroup courseContainer1, courseContainer2, sendContainer;    //底部按钮容器
    public Button voiceButton;      //语音按钮，切换到语音功能
    public ChatFooterEditText messageInput;         //消息输入框
    public TextView voiceRecordButton; //按住说话
    public Button smileyButton;        //表情按钮
    public Button operationButton;     //操作按钮，切换到图片，拍照，等其他操作
    public TextView sendButton;        //发送消息按钮
    public Button keyboardButton;      //键盘按钮，切换到输入键盘
    public AtPersonPopup mentionPopup;
    public TextView replyTextView;
    public int keyboardHeight;
    public boolean mentionSelecting;
    public boolean updatePerson;           //是否处理@成员
    public List<String> groupMemberUids;
    public boolean isMyGroup;//是否是自己管理的群
    public boolean pendingCourseSetup;
    public boolean pendingChatAppLoad;
    public Editable lastEditable;
    public boolean inputDisabled;

    /**
     * Looks up every footer view in the inflated layout; onCreateView calls it, and every other
     * method that touches these fields depends on it having run.
     */
    public final void bindViews(View view) {
        LogFacade.createWriter().debug("injectViews");
        courseContainer1 = view.findViewById(com.elnoren.mobile.R.id.vg_btn1);
        courseContainer2 = view.findViewById(com.elnoren.mobile.R.id.vg_btn2);
        sendContainer = view.findViewById(com.elnoren.mobile.R.id.vg_btn3);
        voiceButton = view.findViewById(com.elnoren.mobile.R.id.btn_voice);
        voiceButton.setContentDescription("语音按钮");
        messageInput = view.findViewById(com.elnoren.mobile.R.id.et_message);
        voiceRecordButton = view.findViewById(com.elnoren.mobile.R.id.btn_voice_record);
        smileyButton = view.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        smileyButton.setContentDescription("发送表情包");
        operationButton = view.findViewById(com.elnoren.mobile.R.id.btn_operation);
        operationButton.setContentDescription("发送其他更多消息");
        sendButton = view.findViewById(com.elnoren.mobile.R.id.chatting_send_btn);
        keyboardButton = view.findViewById(com.elnoren.mobile.R.id.btn_keybord);
        keyboardButton.setContentDescription("键盘按钮");
        footerPanel = view.findViewById(com.elnoren.mobile.R.id.fl_footer_panel);
        inputLayout = view.findViewById(com.elnoren.mobile.R.id.ll_input);
        topDivider = view.findViewById(com.elnoren.mobile.R.id.top_divider);
        bottomDivider = view.findViewById(com.elnoren.mobile.R.id.bottom_divider);
        replyTextView = view.findViewById(com.elnoren.mobile.R.id.tv_msg_reply);
        inputContainer = view.findViewById(com.elnoren.mobile.R.id.vg_input);

        // Empties the first button container; updateButtonsFor later places a button in it through
        // setButtonInContainer.
        courseContainer1.removeAllViews();

        courseLayout = view.findViewById(com.elnoren.mobile.R.id.vg_course);
    }

    public boolean isVoicePressed() {
        return voicePressed;
    }

    /**
     * Callbacks from VoiceInputFragment. Sending, discarding and the start callback each clear
     * recording, collapse the panels back to MODE_VOICE and redraw the buttons.
     */
    public VoiceInputFragment.RecordCallback recordCallback = new VoiceInputFragment.RecordCallback() {
        @Override
        public void setRecordingLayout(boolean recording) {
            // While a recording layout is up, the course row and input container are hidden and
            // the host gets panel mode 1; when it goes away they return with mode 0.
            setPanelVisible(!recording);
        }

        @Override
        public void startRecording() {
            recording = false;
            resetPanels();
            refreshButtons();
        }

        @Override
        public void sendRecording(int type, File file, String content, long seconds) {
            recording = false;
            // Marked before the reset so that a later onRecordReset does not post a panel-open
            // event for a clip that is being sent.
            voiceSendPending = true;
            resetPanels();
            refreshButtons();
            if (footerListener != null) {
                footerListener.onVoiceRecorded(type, file, content, seconds);
            }
        }

        @Override
        public void sendAttachment(Attachment attachment, String content) {

        }

        @Override
        public void discardRecording() {
            recording = false;
            voiceSendPending = false;
            resetPanels();
            refreshButtons();
        }

        @Override
        public void setRecordingVisible(boolean b) {

        }

        @Override
        public void onInputStart() {
        }

        @Override
        public void onInputResume() {
            // From here until the clip is sent or discarded, onRecordReset posts PanelState(true).
            recording = true;
            voiceSendPending = false;
        }

        @Override
        public void onInputStop() {

        }

        @Override
        public void onInputCancel() {

        }

        @Override
        public void onRecordReset() {
            hideSoftKeyboard();
            // Posts the panel event only while a recording is flagged and no send has been marked.
            if (recording && !voiceSendPending) {
                EventBus.getDefault().post(new PanelState(true));
            }
        }

        @Override
        public void onRecordStarted() {

        }
    };

    /**
     * Asks for RECORD_AUDIO asynchronously. On grant it closes the mention popup, collapses the
     * panels and switches to the hold-to-talk layout; on denial it shows a toast. The result
     * arrives later, so the layout has not changed yet when this method returns.
     */
    @SuppressLint("CheckResult")
    public final void requestRecordPermission() {
        new PermissionRequester(getActivity())
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        hideMentionPopup();
                        resetPanels();
                        setInputType(TYPE_VOICE);
                    } else {
                        CxToast.makeText(getContext(), R.string.public_permission_record_audio).show();
                    }
                });
    }

    /**
     * Stops the shared recorder only when a recording is flagged, but always resets the panels and
     * the buttons.
     */
    public void stopRecording() {
        if (recording) {
            AudioRecordManager.peekInstance().stopRecording();
            recording = false;
        }
        resetPanels();
        refreshButtons();
    }

    /**
     * Gives the hold-to-talk button its pressed background and "release to end" text, then lets
     * chatListener react.
     */
    public final void startVoiceRecording() {
        voicePressed = true;
        voiceRecordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(com.elnoren.mobile.R.string.button_loosen_end);
        if (chatListener != null) {
            chatListener.onVoicePressed();
        }
    }

    /**
     * Restores the hold-to-talk button's normal background and "hold to speak" text.
     */
    public void resetVoiceRecordButton() {
        voicePressed = false;
        voiceRecordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(com.elnoren.mobile.R.string.voice_input_hold_speaking);
    }

    /**
     * True after a clip is handed on for sending; onInputResume and discardRecording clear it.
     */
    public boolean voiceSendPending;

    /**
     * Callbacks to the host. onPanelModeChanged gets 1 when the course row or input area is
     * hidden, by the mention popup or a recording, and 0 when it is shown again.
     */
    public interface FooterListener {
        /**
         * Receives the message id of the quoted message when the reply preview is tapped.
         */
        void setInputText(String msgId);

        void onVoiceRecorded(int type, File file, String content, long seconds);

        void onPanelModeChanged(int mode);

        void onVoiceInputStarted();

        void onCourseButtonClicked(int id, Object obj);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //输入框变化之后触发
    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit refreshes the buttons first. Mention search then runs only when updatePerson
        // is on and no mention is being inserted by code. mentionSelecting blocks re-entry,
        // because inserting a mention edits the text and calls this method again.
        updateButtonsFor(editable.toString());
        if (!updatePerson || mentionSelecting) {
            return;
        }
        LogFacade.createWriter().info(TAG, "afterTextChanged--------------------------");
        int position = messageInput.getSelectionStart();
        //光标之前的文本
        String contentReserve = editable.toString().substring(0, position);
        //查找在缓冲字符中的最后一个@字符位置
        int index = contentReserve.lastIndexOf("@");
        if (index >= 0) {
            // Kept so that notifyMentionPopup and updateGroupAndMentions can rerun the search once
            // the member data changes.
            lastEditable = editable;
            // The search key is the text between the last @ before the cursor and the cursor.
            // Example: "hi @li" with the cursor at 6 gives index 3 and key "li".
            List<ContactPersonInfo> persons = searchGroupMembers(editable.toString().substring(
                    index + 1, position));   // @符号后面的文本直接作为搜索关键字
            if (!persons.isEmpty()) {
                // The popup gets the text from the @ to the end of the box, not just to the
                // cursor, as the key that onPersonChecked strips before inserting the chosen name.
                showMentionPopup(persons, editable.toString().substring(index), index);
            } else {
                hideMentionPopup();
            }
            // Each edit after an @ may start a background group refresh and always asks
            // itemClickListener to refresh member data.
            updateGroupAndMentions();
        } else {
            hideMentionPopup();
        }
    }

    /**
     * With an empty key, an "all members" entry with uid and puid "-1" is offered first to the
     * group's own manager or an admin, followed by every member. With a non-empty key, it returns
     * the members whose isSearchResult accepts the key, in list order.
     */
    public final List<ContactPersonInfo> searchGroupMembers(String key) {
        List<ContactPersonInfo> matchedList = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            LogFacade.createWriter().getLogger().info(TAG, "searchGroupMembers.if.");
            if (isMyGroup || ChatManager.isAdminInList(group, AccountManager.getInstance().getAccount().getUid())) {
                ContactPersonInfo all = new ContactPersonInfo();
                all.setUid("-1");
                all.setPuid("-1");
                all.setName("全体成员");
                matchedList.add(all);
            }
            matchedList.addAll(members);
        } else {
            LogFacade.createWriter().getLogger().info(TAG, "searchGroupMembers.else.");
            ContactPersonInfo info;
            synchronized (members) {
                for (int i = 0; i < members.size(); i++) {
                    info = members.get(i);
                    if (info.isSearchResult(key)) {
                        matchedList.add(info);
                    }
                }
            }
        }
        LogFacade.createWriter().getLogger().info(TAG, "searchGroupMembers.." + matchedList.size());
        return matchedList;
    }

    public FooterListener footerListener;

    /**
     * Each branch ends with a consistent button set: panels are reset or opened, inputType is set
     * to text, and refreshButtonsFromInput runs after footerMode is updated.
     */
    @Override
    public void onClick(View view) {
        // The smiley button swaps the expression fragment into the panel area and sets MODE_TEXT,
        // so the middle slot becomes the keyboard button.
        if (view == smileyButton) {
            hideMentionPopup();
            hideSoftKeyboard();
            setInputType(TYPE_TEXT);
            getChildFragmentManager().beginTransaction()
                    .replace(com.elnoren.mobile.R.id.fl_footer_panel, expressionFragment)
                    .commitAllowingStateLoss();
            EventBus.getDefault().post(new LayoutPostRunnable());
            footerMode = MODE_TEXT;
            refreshButtonsFromInput();
            showOperationPanel();
        } else if (view == operationButton) {
            setInputType(TYPE_TEXT);
            if (footerMode == MODE_PANEL) {
                footerMode = MODE_VOICE;
                resetPanels();
                hideKeyboard();
            } else {
                // Taken out of accessibility focus while its panel is open; resetPanels sets it
                // back to important.
                operationButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                hideSoftKeyboard();
                if (operationFragment != null) {
                    boolean courseChat = ChatManager.isClassGroup(group);
                    boolean isMeeting = ChatManager.isMeetingChat(group);
                    // Defaults apply when chatListener gives no course page; a course page
                    // supplies both the page type and the course info.
                    PageType pageType = PageType.DEFAULT;
                    ChatCourseInfo courseInfo = null;
                    if (chatListener != null && chatListener.getExpressionPanel() != null) {
                        ChatCoursePage chatCoursePage = chatListener.getExpressionPanel();
                        pageType = chatCoursePage.pageType;
                        courseInfo = chatCoursePage.courseInfo;
                    }
                    boolean isGroup = group != null;
                    operationFragment.setOperationInfo(pageType, isGroup, courseChat, courseInfo, isMeeting);
                }
                getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();
                footerMode = MODE_PANEL;
                showOperationPanel();
            }
            refreshButtonsFromInput();
            if (chatListener != null) {
                // Sent on both open and close of the operation panel.
                chatListener.onPageSelected(-1);
            }
        } else if (view == voiceButton) {//切换到语音模式
            // The voice layout appears only once the record permission is granted.
            requestRecordPermission();
        } else if (view == keyboardButton) {
            resetPanels();
            setInputType(TYPE_TEXT);
            refreshButtonsFromInput();
            hideKeyboard();
        } else if (view == sendButton) {
            if (chatListener != null) {
                ChatMsgReply chatMsgReply = null;
                Object replyTag = replyTextView.getTag();
                if (replyTag instanceof ChatMsgReply) {
                    chatMsgReply = (ChatMsgReply) replyTag;
                }
                chatListener.onSendReply(messageInput.getText(), chatMsgReply, new LoginAction() {
                    @Override
                    public void run() {
                        hideReplyPreview();
                        messageInput.setText("");
                        refreshButtonsFromInput();
                    }
                });
            } else {
                hideReplyPreview();
                messageInput.setText("");
                refreshButtonsFromInput();
            }
        } else if (view == messageInput) {
            resetPanels();
            setInputType(TYPE_TEXT);
            refreshButtonsFromInput();
            hideKeyboard();
        }
    }

    /**
     * Needs bindViews to have run; onActivityCreated calls it first.
     */
    public final void bindListeners() {
        voiceButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down on the hold-to-talk button starts voice input; returning false lets
                // the rest of the gesture reach the button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoiceInput();
                }
                return false;
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete with the cursor at 0 and no selection removes the reply preview and
                // consumes the key. Any other delete key-down goes to handleMentionDelete, which
                // returns false so the EditText still deletes as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) v;
                    if (editText.getSelectionStart() == 0
                            && editText.getSelectionEnd() == 0) {
                        hideReplyPreview();
                        return true;
                    } else {
                        return handleMentionDelete();
                    }
                }
                return false;
            }
        });
        messageInput.setOnTouchListener((v, event) -> onInputTouch(v, event));
        replyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    // The tag is the ChatMsgReply stored by setReplyMessage or setCurrentMessage;
                    // the preview is visible only while that tag is set.
                    ChatMsgReply chatMsgReply = (ChatMsgReply) v.getTag();
                    footerListener.setInputText(chatMsgReply.getMessageId());
                }
            }
        });
    }

    /**
     * Checks three blockers in order, an ongoing voice call, a busy microphone and a live stream;
     * each shows a toast and stops before the recording button is pressed.
     */
    public final void startVoiceInput() {
        //先判断是否在接听通话
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(activity, com.elnoren.mobile.R.string.on_voice_call).show();
            return;
        }

        if (!MicChecker.isMicAvailable()) {
            CxToast.makeText(activity, "麦克风正在使用中，请稍后再试").show();
            return;
        }

        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(activity, "正在直播请稍后再试").show();
            return;
        }
        startVoiceRecording();
        if (footerListener != null) {
            footerListener.onVoiceInputStarted();
        }
    }

    public final boolean handleMentionDelete() {
        if (groupUserManager == null) {
            return false;
        }
        final Editable editable = messageInput.getEditableText();
        final int curIndex = messageInput.getSelectionStart();
        final int selectionEndIndex = messageInput.getSelectionEnd();
        // 首先获取光标前的文本
        final CharSequence contentReserve = editable.subSequence(0, curIndex);
        if (curIndex >= selectionEndIndex && contentReserve.length() > 0) {
            if (contentReserve.charAt(curIndex - 1) == "：".charAt(0) || contentReserve.charAt(curIndex - 1) == ":".charAt(0)) {
                final SparseIntArray atPosArray = IsbnUtils
                        .findAtPositions(contentReserve);
                if (atPosArray != null && atPosArray.size() > 0) {
                    // SparseIntArray keeps keys sorted, so the last key is the @ with the highest
                    // start; its value is compared with the colon position.
                    int start = atPosArray.keyAt(atPosArray.size() - 1); //获取最后一个@位置
                    int end = atPosArray.get(start);
                    if (end == curIndex - 1) {
                        // Example: "hi @li：" with the cursor at 7 gives start 3 and end 6, so the
                        // keyword is "li", and the callback deletes from 3 to 6, which is "@li".
                        String keyword = editable.subSequence(start + 1, end).toString();
                        JobFactory.createBatchJob()
                                .submit(() -> findContact(keyword))
                                .enqueue(new TaskCallback<ContactPersonInfo>() {
                                    @Override
                                    public void onComplete(ContactPersonInfo result) {
                                        if ("所有人".equals(keyword)
                                                || "全体成员".equals(keyword)
                                                || "all".equals(keyword)
                                                || result != null) {
                                            try {
                                                CharSequence temp = editable.subSequence(start, end);
                                                // Set during the deletion so the resulting
                                                // afterTextChanged call skips the mention search.
                                                mentionSelecting = true;
                                                editable.delete(start, contentReserve.length() - 1);
                                                if (editable.length() > 0) {
                                                    if (mentionPopup != null && mentionPopup.isShowing()) {
                                                        // The popup is told the name without its leading @,
                                                        // so that person is no longer shown as chosen.
                                                        mentionPopup.removePerson(temp.toString().substring(1));
                                                        hideMentionPopup();
                                                    }
                                                } else {
                                                    hideMentionPopup();
                                                }
                                            } catch (Exception e) {
                                                EMLog.e(TAG, "subSequence error = " + e.toString());
                                                EMLog.i(TAG,
                                                        "subSequence text = " + editable + ",start = " + start + ",end = " + end);
                                            }
                                            mentionSelecting = false;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {

                                    }
                                });
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clearing the tag is what makes getReplyMessage and the send button see no quoted message.
     */
    public final void hideReplyPreview() {
        replyTextView.setText("");
        replyTextView.setTag(null);
        replyTextView.setVisibility(View.GONE);
    }

    /**
     * 设置选中的消息（引用）
     */
    public void setReplyMessage(ChatMsgReply msg, boolean isGroup) {
        // The preview reads "name: content" in groups and just the content in private chats. The
        // message is stored as the view tag for sending. In groups, an @mention of the sender is
        // inserted unless the sender is the current account. The method ends in text input with
        // hideKeyboard called.
        StringBuilder replyBuilder = new StringBuilder();
        if (isGroup) {
            replyBuilder.append(msg.getName());
            replyBuilder.append(": ");
            replyBuilder.append(msg.getBody().getContent());
        } else {
            replyBuilder.append(msg.getBody().getContent());
        }
        replyTextView.setText(replyBuilder.toString());
        replyTextView.setTag(msg);
        replyTextView.setVisibility(View.VISIBLE);
        if (isGroup && !TextUtils.equals(msg.getUid(), AccountManager.getInstance().getAccount().getUid())) {
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setName(msg.getName());
            insertMention(contactPersonInfo);
        }
        resetPanels();
        setInputType(TYPE_TEXT);
        refreshButtonsFromInput();
        hideKeyboard();
    }

    /**
     * Does nothing while recording so a resume cannot tear down an active clip; otherwise it
     * returns to text input with panels, keyboard and popup closed. onResume calls it.
     */
    public void resetInputState() {
        if (recording) {
            return;
        }
        resetPanels();
        hideSoftKeyboard();
        setInputType(TYPE_TEXT);
        refreshButtonsFromInput();
        hideMentionPopup();
    }

    /**
     * true paints the send button as disabled and makes the box unfocusable; false restores both.
     */
    public void setSendEnabled(boolean disable) {
        if (disable) {
            sendButton.setBackgroundResource(com.elnoren.mobile.R.drawable.chat_send_btn_disable);
            setInputFocusable(false);
        } else {
            sendButton.setBackgroundResource(com.elnoren.mobile.R.drawable.chat_send_btn);
            setInputFocusable(true);
        }
    }

    /**
     * 设置输入框是否可编辑
     */
    public void setInputFocusable(boolean flag) {
        // Both flags are needed: focusable alone still lets a touch give focus in touch mode.
        messageInput.setFocusable(flag);
        messageInput.setFocusableInTouchMode(flag);
    }

    /**
     * Does nothing without a group. Before onActivityCreated has created the view model, it sets
     * pendingChatAppLoad so that onActivityCreated repeats the call. Each emission of the data
     * replaces chatApps and rebuilds the course row. A null or empty result leaves chatApps empty,
     * so only course items remain.
     */
    public void loadChatApps() {
        if (group == null) {
            return;
        }
        if (chattingViewModel != null) {
            LogFacade.createWriter().getLogger().debug("getChatApp");
            chattingViewModel.getChatApps(group.getGroupId()).observe(getViewLifecycleOwner(), new Observer<Resource2<TDataList<ChatAppBean>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataList<ChatAppBean>> data) {
                    if (chatApps != null) {
                        chatApps.clear();
                    }
                    if (data != null && data.data != null) {
                        TList list = data.data.getData();
                        if (list != null) {
                            List<ChatAppBean> chatApps1 = list.getList();
                            if (chatApps != null && chatApps1 != null) {
                                chatApps.addAll(chatApps1);
                            }
                        }
                    }
                    refreshCourseButtons();
                }
            });
        } else {
            pendingChatAppLoad = true;
        }
    }

    public String getInputText() {
        return messageInput.getText().toString();
    }

    /**
     * Returns the message quoted in the preview, or null when none is set.
     */
    public ChatMsgReply getReplyMessage() {
        Object replyTag = replyTextView.getTag();
        if (replyTag instanceof ChatMsgReply) {
            return ((ChatMsgReply) replyTag);
        }
        return null;
    }

    /**
     * 设置按钮到其父容器中，防止重复添加导致Button无法正常显示
     */
    public final void setButtonInContainer(ViewGroup container, TextView button) {
        // Each container holds one button. A null button leaves the container as it was. A button
        // that is already the first child is left in place. Otherwise the container is emptied
        // before the button is moved in.
        if (button == null) {
            return;
        }
        if (container.getChildCount() > 0) {
            if (container.getChildAt(0) == button) {
                return;
            }
            container.removeAllViews();
        }
        // Removing every child of the old parent empties the container the button came from;
        // setBottomButtons fills all three containers in one pass so that slot is refilled.
        ViewGroup pViewGroup = (ViewGroup) button.getParent();
        if (pViewGroup != null) {
            pViewGroup.removeAllViews();
        }
        //先从原父容器移除，防止出现 "The specified child already has a parent" 异常
        container.addView(button);
    }

    /**
     * Skipped when the hosting activity is destroyed. The send container has no side margins for
     * the send button, and 7 dp left and 5 dp right for any other button placed there.
     */
    public final void setBottomButtons(Button button1, Button button2, TextView button3) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        setButtonInContainer(courseContainer1, button1);
        setButtonInContainer(courseContainer2, button2);
        setButtonInContainer(sendContainer, button3);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) sendContainer.getLayoutParams();
        if (button3 == sendButton) {
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
        } else {
            marginLayoutParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 7);
            marginLayoutParams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 5);
        }
        sendContainer.setLayoutParams(marginLayoutParams);
    }

    /**
     * Also clears the hint and the reply preview, not only the typed text.
     */
    public void clearInput() {
        messageInput.setText("");
        messageInput.setHint("");
        hideReplyPreview();
    }

    /**
     * Reads the current box text so the buttons can be recomputed outside a text change.
     */
    public void refreshButtonsFromInput() {
        String content = messageInput.getText().toString();
        updateButtonsFor(content);
    }

    /**
     * With inputDisabled set, only the send slot is filled. Otherwise the voice button is always
     * first. The second slot is the keyboard button in MODE_TEXT and the operation button in the
     * other modes. The third slot is send when there is text, otherwise smiley in voice or text
     * mode and keyboard in panel mode. Example: "  " in MODE_PANEL gives voice, operation,
     * keyboard.
     */
    public void updateButtonsFor(String content) {
        if (inputDisabled) {
            setBottomButtons(null, null, sendButton);
            return;
        }
        // null, empty and whitespace-only text all count as no text, so onActivityCreated's
        // updateButtonsFor(null) gives the empty-text layout.
        boolean hasText = !TextUtils.isEmpty(content) && !content.trim().isEmpty();
        if (hasText) {
            if (footerMode == MODE_VOICE) {
                setBottomButtons(voiceButton, operationButton, sendButton);
            } else if (footerMode == MODE_TEXT) {
                setBottomButtons(voiceButton, keyboardButton, sendButton);
            } else if (footerMode == MODE_PANEL) {
                setBottomButtons(voiceButton, operationButton, sendButton);
            }
        } else {
            if (footerMode == MODE_VOICE) {
                setBottomButtons(voiceButton, operationButton, smileyButton);
            } else if (footerMode == MODE_TEXT) {
                setBottomButtons(voiceButton, keyboardButton, smileyButton);
            } else if (footerMode == MODE_PANEL) {
                setBottomButtons(voiceButton, operationButton, keyboardButton);
            }
        }
    }

    public void refreshButtons() {
        refreshButtonsFromInput();
    }

    /**
     * Returns to MODE_VOICE with the child panel hidden and the operation pager on page 0.
     */
    public void resetPanels() {
        operationButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (operationFragment != null) {
            operationFragment.setCurrentItem(0);
        }
        footerPanel.setVisibility(View.GONE);
        footerMode = MODE_VOICE;
        // An open mention popup keeps the course row hidden, so the input area is not re-shown
        // under it.
        if (mentionPopup != null && mentionPopup.isShowing()) {
            return;
        }
        setPanelVisible(true);
    }

    /**
     * popwindow 在inputLayout顶部显示
     */
    public final void showMentionPopup(List<ContactPersonInfo> persons, final String key, final int index) {
        // Hides the course row and reports mode 1. The popup is created once, and its dismiss
        // listener restores the row and reports mode 0. The selection listener is set again on
        // every call so it captures the current key and index.
        courseLayout.setVisibility(View.GONE);
        if (footerListener != null) {
            footerListener.onPanelModeChanged(1);
        }
        if (mentionPopup == null) {
            mentionPopup = new AtPersonPopup(getContext(), group, groupMemberUids);
            mentionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    courseLayout.setVisibility(View.VISIBLE);
                    if (footerListener != null) {
                        footerListener.onPanelModeChanged(0);
                    }
                }
            });
        }
        mentionPopup.setOnPersonSelectListener(new AtPersonPopup.PersonSelectListener() {
            @Override
            public void onPersonChecked(ContactPersonInfo person, boolean checked) {
                mentionSelecting = true;
                String text = messageInput.getText().toString();
                LogFacade.createWriter().getLogger().info(TAG, "onClickItem.text " + text + " key " + key);
                // Checking a person while the text still ends with the typed key removes the
                // partial "@query" from index to cursor, then inserts the full mention. Example:
                // "hi @li" with index 3 and cursor 6 becomes "hi ", and "@name：" is then added at
                // position 3.
                if (checked) {
                    if (!TextUtils.isEmpty(key) && text.endsWith(key)) {// 过滤多选造成已选流失
                        int currentPosition = messageInput.getSelectionStart();// 初始位置
                        LogFacade.createWriter().getLogger().info(TAG, "onClickItem.text  index  " + index + "  afterSelectionIndex " + currentPosition);
                        messageInput.setText(text.substring(0, index) + text.substring(currentPosition));
                        messageInput.setSelection(index);
                    }
                    insertMention(person);
                } else {
                    // Unchecking removes the last "@name：" in the text and moves the cursor to the
                    // end.
                    String sequence = "@" + person.getName() + "：";
                    int start = text.lastIndexOf(sequence);
                    if (start >= 0) {
                        messageInput.setText(text.substring(0, start) + text.substring(start + sequence.length()));
                        messageInput.setSelection(messageInput.getText().toString().length());
                    }
                }
                // Cleared before the popup is repositioned, so the next user edit runs the search
                // again.
                mentionSelecting = false;
                mentionPopup.showAtAnchor(topDivider, keyboardHeight
                        + inputContainer.getMeasuredHeight());
            }
        });
        mentionPopup.setPersons(persons);
        // The drop-down is used only when the popup is closed; each call then ends by placing it
        // above keyboard plus input row.
        if (!mentionPopup.isShowing()) {
            mentionPopup.resetSelection();
            mentionPopup.showAsDropDown(topDivider, 0, 0, Gravity.BOTTOM);
        }
        mentionPopup.showAtAnchor(topDivider, keyboardHeight
                + inputContainer.getMeasuredHeight());
    }

    /**
     * Restores the course row even when the popup was not showing.
     */
    public final void hideMentionPopup() {
        if (mentionPopup != null && mentionPopup.isShowing()) {
            mentionPopup.dismiss();
        }
        courseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the course row and input container together and reports 0 when shown or 1
     * when hidden to the host.
     */
    public void setPanelVisible(boolean isShow) {
        courseLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        inputContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (footerListener != null) {
            footerListener.onPanelModeChanged(isShow ? 0 : 1);
        }
    }

    public void hideSoftKeyboard() {
        KeyboardUtils.hideSoftInput(messageInput);
    }

    /**
     * Calls showSoftInput on the message box, so each caller of this method ends with the soft
     * keyboard requested.
     */
    public void hideKeyboard() {
        KeyboardUtils.showSoftInput(messageInput);
    }

    /**
     * Requires operationFragment, which onActivityCreated creates.
     */
    public void showOperationPanel() {
        operationFragment.setCurrentItem(0);
        footerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the voice fragment into the panel area and sets MODE_EXTRA; it does not change the
     * panel's visibility itself.
     */
    public void showVoicePanel() {
        getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fl_footer_panel, voiceInputFragment).commitAllowingStateLoss();
        footerMode = MODE_EXTRA;
    }

    public void setInputHint(String hint) {
        messageInput.setHint(hint);
    }

    /**
     * Ignores a null list; otherwise it replaces the members under the list's lock.
     */
    public void setAllMembers(List<ContactPersonInfo> list) {
        if (members == null || list == null) {
            return;
        }
        LogFacade.createWriter().getLogger().info(TAG, "setListAllPerson..data = " + list.size());
        synchronized (members) {
            members.clear();
            members.addAll(list);
        }
    }

    public void setUpdatePerson(boolean updatePerson) {
        this.updatePerson = updatePerson;
    }

    public void setGroupUserManager(GroupAtManager groupUserManager) {
        this.groupUserManager = groupUserManager;
    }

    public void setFileObserver(Observer<TData<File>> fileObserver) {
        this.fileObserver = fileObserver;
    }

    /**
     * Reruns the last @ search so an open popup reflects new member data; it does nothing while
     * the popup is closed.
     */
    public void notifyMentionPopup() {
        boolean show = lastEditable != null && mentionPopup != null && mentionPopup.isShowing();
        LogFacade.createWriter().getLogger().info(TAG, "notifyATPop = " + show);
        if (show) {
            afterTextChanged(lastEditable);
        }
    }

    /**
     * Stores the group and starts a retrying background GroupMemberLoader, which fills
     * groupMemberUids and members later.
     */
    public void setGroup(Context context, EMGroup group, boolean isMyGroup) {
        this.group = group;
        this.isMyGroup = isMyGroup;
        JobFactory.createRetryJob()
                .submit(new GroupMemberLoader(this, context, group))
                .execute();
    }

    /**
     * 初始化GroupManager的List
     */
    public void setGroupForVoice(Context context, EMGroup group, boolean isMyGroup) {
        // Enables mention handling before the group and member load start.
        this.updatePerson = true;
        setGroup(context, group, isMyGroup);
    }

    /**
     * @Description 设置选中的消息
     */
    public void setCurrentMessage(String content, ChatMsgReply msg, boolean isGroup) {
        // Unlike setReplyMessage, it inserts no mention and does not touch panels or input type.
        // Empty content leaves the box as it is.
        LogFacade.createWriter().getLogger().info(TAG, "setCurMessage..." + content);
        if (!TextUtils.isEmpty(content)) {
            // Emoji codes become icon spans at size 20, and the cursor is placed at the end.
            CharSequence cconmentText = SmileUtils.getSmiledTextByIconSize(activity, content, 20);
            messageInput.setText(cconmentText);
            messageInput.setSelection(cconmentText.length());
        }
        if (msg != null) {
            StringBuilder replyBuilder = new StringBuilder();
            if (isGroup) {
                replyBuilder.append(msg.getName());
                replyBuilder.append(": ");
                replyBuilder.append(msg.getBody().getContent());
            } else {
                replyBuilder.append(msg.getBody().getContent());
            }
            replyTextView.setText(replyBuilder.toString());
            replyTextView.setTag(msg);
            replyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the last end.length() characters of text with end, one by one. Example: "abc" and
     * "bc" give textIndex 1 and compare b with b and c with c, so the result is true. An empty end
     * always matches.
     */
    public final boolean endsWithText(CharSequence text, CharSequence end) {
        if (text.length() < end.length()) {
            return false;
        }
        int textIndex = text.length() - end.length();
        int length = end.length();
        int endIndex = 0;
        while (--length >= 0) {
            if (text.charAt(textIndex++) != end.charAt(endIndex++)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text shows the input row, hides the hold-to-talk button and refreshes the buttons. Voice
     * hides the keyboard, sets keyboard, smiley and operation buttons, hides the input row and
     * shows hold-to-talk.
     */
    public void setInputType(int inputMessgeType) {
        this.inputType = inputMessgeType;
        if (inputType == TYPE_TEXT) {     //切换到键盘输入法
            inputLayout.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshButtons();
        } else if (inputMessgeType == TYPE_VOICE) { //切换到语音布局
            hideSoftKeyboard();
            setBottomButtons(keyboardButton, smileyButton, operationButton);//设置按钮布局
            inputLayout.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    public void insertMention(ContactPersonInfo person) {
        int position = messageInput.getSelectionStart();
        Editable editable = messageInput.getEditableText();
        String text = "@" + person.getName() + "：";

        // A cursor at or past the end, or a negative one, appends instead; both give the same text
        // when the cursor is at the end.
        if (position >= 0 && position < editable.length()) {
            editable.insert(position, text);
        } else {
            editable.append(text);
        }
        if (inputType != TYPE_TEXT) {
            setInputType(TYPE_TEXT);
        }
        hideKeyboard();
    }

    /**
     * A one-way switch: no method in this class clears inputDisabled, so only the send slot is
     * filled from here on.
     */
    public void setInputDisabled() {
        inputDisabled = true;
        setBottomButtons(null, null, sendButton);
    }

    public void setItemClickListener(ChatRoomFragment.MemberDataObserver l) {
        this.itemClickListener = l;
    }

    public void setFooterListener(FooterListener clickLisenter) {
        this.footerListener = clickLisenter;
    }

    /**
     * If ChatManager reports the cached group as stale, the group is refetched in the background.
     * The last @ search is rerun afterwards if the popup is still open. In every case,
     * itemClickListener is asked to refresh member data.
     */
    public final void updateGroupAndMentions() {
        if (ChatManager.shouldUpdateGroupInfo(group)) {
            JobFactory.createBatchJob()
                    .submit(() -> updateGroupInfo())
                    .enqueue(new TaskCallback<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            boolean show = lastEditable != null && mentionPopup != null && mentionPopup.isShowing();
                            LogFacade.createWriter().getLogger().info(TAG, "updateGroup onPostExecute = " + show);
                            if (show) {
                                afterTextChanged(lastEditable);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LogFacade.createWriter().getLogger().e(TAG, "updateGroup tr = ", error);
                        }
                    });
        }
        if (itemClickListener != null) {
            itemClickListener.updateMemberData();
        }
    }

    /**
     * Runs on a background job. Errors are logged and the result is always null.
     */
    private Object updateGroupInfo() {
        LogFacade.createWriter().getLogger().info(TAG, "updateGroup doInBackground");
        try {
            EMGroup emGroup = ChatManager.fetchGroup(group.getGroupId(), true);
            if (emGroup != null) {
                // Calls setGroup again, which starts another member load, with isMyGroup
                // recomputed from whether the current account owns the group.
                setGroup(getContext(), emGroup, (emGroup.getOwner().equals(AccountManager.getInstance().getAccount().getUid())));
                groupUserManager.setGroupMembers(emGroup);
            }
        } catch (Exception e) {
            LogFacade.createWriter().getLogger().e(TAG, "updateGroup e = ", e);
        }
        return null;
    }

    /**
     * 插入表情
     */
    public void insertSmiley(SmileUtils.SmileData smile) {
        // Exceptions from span building or insertion are printed and swallowed, leaving the box
        // unchanged.
        try {
            // The "[del]" code sends a delete key-down to the box through onKeyDown instead of
            // inserting an icon.
            if ("[del]".equals(smile.code)) {
                KeyEvent deleteEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, deleteEvent);
            } else {

                int index = messageInput.getSelectionStart();
                Spannable spanText = SmileUtils.getSmiledTextByIconSize(activity, smile, 20);
                Editable editable = messageInput.getEditableText();

                if (index >= 0 && index < editable.length()) {
                    editable.insert(index, spanText);
                } else {
                    editable.append(spanText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在输入框末尾追加文本并转换表情
     */
    public void insertTextWithSmileys(String content) {
        // The whole box text is rebuilt from its plain string plus the new content, so earlier
        // icons are converted again from their codes.
        if (!TextUtils.isEmpty(content)) {
            CharSequence cconmentText = SmileUtils.getSmiledTextByIconSize(activity, messageInput.getText() + content, 20);
            messageInput.setText(cconmentText);
            messageInput.setSelection(cconmentText.length());
        }
    }

    /**
     * 设置课程功能按钮
     */
    public void setCourseItems(List<ChatToolbarItem> modes) {
        // A null list clears the course items; chat apps are then the only buttons left.
        this.courseItems.clear();
        if (modes != null) {
            this.courseItems.addAll(0, modes);
        }
        refreshCourseButtons();
    }

    /**
     * Course items come first, then chat apps; buildCourseButtons receives a fresh list on each
     * call.
     */
    public final void refreshCourseButtons() {
        List<Object> modes = new ArrayList<>();
        modes.addAll(courseItems);
        modes.addAll(chatApps);
        buildCourseButtons(modes);
    }

    /**
     * Replaces the course row with one button per item. Each click reports a type and the item to
     * footerListener.
     */
    public final void buildCourseButtons(List<Object> modes) {
        LogFacade.createWriter().debug("setupCourseButtonFinish");
        // If the fragment is not attached, or the row is not bound yet, pendingCourseSetup is set
        // so onActivityCreated can rebuild the row.
        if (!isAdded()) {
            pendingCourseSetup = true;
            LogFacade.createWriter().warn("isAdded !!!");
            return;
        }
        // An empty list leaves the existing row and the bottom divider untouched.
        if (modes != null && !modes.isEmpty()) {
            if (courseLayout == null) {
                LogFacade.createWriter().warn("vgCourse == null");
                pendingCourseSetup = true;
                return;
            }
            courseLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (Object item : modes) {
                int type = -1;
                View view = inflater.inflate(com.elnoren.mobile.R.layout.item_course_chat_button, null);
                ImageView ivIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_icon);
                TextView tvLabel = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_label);
                // A toolbar item's text resource id doubles as the click type passed to
                // onCourseButtonClicked.
                if (item instanceof ChatToolbarItem) {
                    ChatToolbarItem courseItem = (ChatToolbarItem) item;
                    ivIcon.setImageResource(courseItem.getImageRes());
                    tvLabel.setText(courseItem.getTextRes());
                    type = courseItem.getTextRes();
                } else if (item instanceof ChatAppBean) {
                    ChatAppBean modeInfo = (ChatAppBean) item;
                    ImageLoader2.loadImage(getContext(), modeInfo.getAppIcon(), ivIcon);
                    tvLabel.setText(modeInfo.getAppName());
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = (int) DimensionUtils.dpToPx(activity, 8);
                layoutParams.leftMargin = (int) DimensionUtils.dpToPx(activity, 10);
                layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(activity, 8);
                int dataPadding = (int) DimensionUtils.dpToPx(activity, 5);
                int plength = (int) DimensionUtils.dpToPx(activity, 10);
                view.setPadding(plength, dataPadding, plength, dataPadding);
                int finalType = type;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerListener != null) {
                            footerListener.onCourseButtonClicked(finalType, item);
                        }
                    }
                });
                courseLayout.addView(view, layoutParams);
            }
            // Hidden once at least one course button exists.
            bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the listener on to the operation and expression fragments right away.
     */
    public void setChatListener(ChatExpressionCallback chatListener) {
        this.chatListener = chatListener;
        notifyListeners();
    }

    /**
     * Either child fragment may still be null before onActivityCreated, which calls this again
     * once both exist.
     */
    public final void notifyListeners() {
        if (operationFragment != null) {
            operationFragment.setItemClickListener(chatListener);
        }
        if (expressionFragment != null) {
            expressionFragment.setItemClickListener(chatListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters. Listeners need views bound in onCreateView. The child fragments must
        // exist before notifyListeners runs. The view model must exist before a deferred chat-app
        // load is repeated.
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        if (activity instanceof ChatExpressionCallback) {
            chatListener = (ChatExpressionCallback) activity;
        }
        expressionFragment = new ExpressionFragment();
        operationFragment = new ChatOperationFragment();
        notifyListeners();
        // Takes whatever fileObserver holds now, so setFileObserver has effect only if called
        // before this point.
        messageInput.setImageInputObserver(fileObserver);
        voiceInputFragment = new VoiceInputFragment();
        Bundle bundle = new Bundle();
        // The voice fragment gets type 0 and this fragment's recordCallback.
        bundle.putInt("type", 0);
        voiceInputFragment.setArguments(bundle);
        voiceInputFragment.setRecordCallback(recordCallback);
        // null counts as empty, so the first layout is voice, operation and smiley.
        updateButtonsFor(null);
        KeyboardUtils.observeKeyboard(activity, (act, vis, height) -> onKeyboardChanged(act, vis, height));
        chattingViewModel = new ViewModelProvider(this).get(ChattingViewModel.class);
        // A deferred chat-app load also rebuilds the course row when it arrives, so only one of
        // the two is run.
        if (pendingChatAppLoad) {
            loadChatApps();
        } else if (pendingCourseSetup) {
            refreshCourseButtons();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for toasts, inflation and span building; the chat listener is taken from it in
        // onActivityCreated.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment",
                container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fra_chat_footer, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment");
        super.onResume();
        // Returns to text input on each resume unless a recording is flagged.
        resetInputState();
        NBSFragmentSession.fragmentSessionResumeEnd(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(
                getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatFooterFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the popup when the fragment stops, which also restores the course row.
        hideMentionPopup();
    }


}
