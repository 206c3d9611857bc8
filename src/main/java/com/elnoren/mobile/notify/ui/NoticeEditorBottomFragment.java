/*
 * Extends the editor's bottom operation bar for writing notices: it adds a remind button and a
 * reply-mode button to the base operation row, hides the font and compose rows, and gives the
 * row's buttons one shared fixed width. Tapping voice input shows a VoiceInputFragment in the
 * footer panel and switches the footer to wrap_content after storing its old height, which
 * showOperationPanel and togglePanel put back. Recording callbacks forward recognized text and
 * attachments, reset the voice flags, hide the footer and bring the edit panel back. Clicks on the
 * added buttons and panel changes go out through NoticeOperationListener, which must be set with
 * setOperationListener to receive them.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.libhtmleditor.manager.EditorStatusManager2;
import com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInputFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class NoticeEditorBottomFragment extends EditorOperationBottomFragment {
    /**
     * Null until setOperationListener is called; every use checks it, and in sendAttachment it
     * also gates forwarding the attachment.
     */
    public NoticeOperationListener operationListener;
    public RelativeLayout remindButton;
    public RelativeLayout replyModeButton;
    public ImageView remindIcon;
    public ImageView replyModeIcon;
    /**
     * Zero means no height has been saved; only positive heights are stored, and this class never
     * clears the value, so later panel openings keep reapplying the last saved height.
     */
    public int savedPanelHeight;
    public NBSTraceUnit traceUnit;
    @Override
    public void showOperationPanel() {
        // restore the height that was replaced by wrap_content while the voice input was shown
        if (savedPanelHeight > 0) {
            setPanelHeight(savedPanelHeight);
        }
        super.showOperationPanel();
    }

    /**
     * Same height restore as showOperationPanel, for the toggle path.
     */
    @Override
    public void togglePanel() {
        if (savedPanelHeight > 0) {
            setPanelHeight(savedPanelHeight);
        }
        super.togglePanel();
    }

    /**
     * Created together with the fragment and handed only to a voice fragment that
     * onVoiceInputClick creates; callbacks with empty bodies have no effect here.
     */
    public VoiceInputFragment.RecordCallback voiceInputListener = new VoiceInputFragment.RecordCallback() {//录音

        @Override
        public void onRecordStarted() {

        }

        @Override
        public void startRecording() {


        }

        @Override
        public void setRecordingVisible(boolean isVisible) {

        }


        @Override
        public void sendAttachment(Attachment att, String recognizedText) {
            // Text and attachment are forwarded only while an operation listener is set, and the
            // attachment itself goes to the inherited bottomListener.
            if (NoticeEditorBottomFragment.this.operationListener != null) {
                if (!TextUtils.isEmpty(recognizedText)) {
                    operationListener.onRecognizedText(recognizedText);
                }
                if (att != null) {
                    NoticeEditorBottomFragment.this.bottomListener.onSendAttachment(att);
                }
            }
            // This reset runs whether or not anything was forwarded: voice flags return to idle,
            // the footer is hidden and the edit panel is shown again.
            voiceRecording = false;
            voiceIdle = true;
            hideFooterPanel();
            updatePanelVisibility(true);
        }

        @Override
        public void sendRecording(int i, File file, String str, long j) {

        }

        @Override
        public void onInputStart() {
            // Starting input marks the state idle and resuming marks it recording; onInputStop and
            // onInputCancel leave the flags untouched.
            voiceRecording = false;
            voiceIdle = true;
        }

        @Override
        public void onInputResume() {
            voiceRecording = true;
            voiceIdle = false;
        }

        @Override
        public void onInputStop() {

        }

        @Override
        public void onInputCancel() {

        }

        @Override
        public void discardRecording() {
            voiceRecording = false;
            voiceIdle = true;
            hideFooterPanel();
            updatePanelVisibility(true);
            // Discarding performs the same reset as sendAttachment and then reports true to
            // onRecordingStateChanged.
            if (operationListener != null) {
                operationListener.onRecordingStateChanged(true);
            }
        }

        @Override
        public void onRecordReset() {
            // Reports false and then reopens voice input; onVoiceInputClick finds the tagged
            // fragment and shows it again instead of adding another.
            if (operationListener != null) {
                operationListener.onRecordingStateChanged(false);
            }
            onVoiceInputClick();
        }

        @Override
        public void setRecordingLayout(boolean isShow) {
            // Inverted: showing the recording layout hides the edit panel, and hiding it brings
            // the panel back.
            updatePanelVisibility(!isShow);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment", container);
        // The base view must be built first because it creates operationLayout, fontLayout,
        // composeLayout and the buttons sized below.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with operationLayout as parent but without attaching gives these buttons that
        // parent's layout params before addView; setFixedWidth later casts those params to
        // LinearLayout.LayoutParams.
        remindButton = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_remind, operationLayout, false);
        replyModeButton = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_reply_mode, operationLayout, false);
        remindIcon = remindButton.findViewById(R.id.iv_remind);
        replyModeIcon = replyModeButton.findViewById(R.id.iv_reply_mode);
        operationLayout.addView(remindButton);
        operationLayout.addView(replyModeButton);
        // This fragment is the click listener; onClick routes the two added buttons itself and
        // passes every other view to the base class.
        remindButton.setOnClickListener(this);
        replyModeButton.setOnClickListener(this);

        fontLayout.setVisibility(View.GONE);
        composeLayout.setVisibility(View.GONE);

        int screenWidth = ScreenUtil.getScreenSize(requireActivity()).getWidth();
        int firstWidth = 0;
        // measure(0, 0) uses an unspecified spec, so the measured width is the operation button's
        // natural width before layout.
        this.operationButton.measure(0, 0);
        firstWidth = this.operationButton.getMeasuredWidth();
        // The space beside the operation button is split into fifths; for example a 1080 px screen
        // and a 130 px operation button give (1080 - 130) / 5 = 190 px for each of the six views
        // below.
        int width = (screenWidth - firstWidth) / 5;
        setFixedWidth(keyboardLayout, width);
        setFixedWidth(imageButton, width);
        setFixedWidth(attachmentButton, width);
        setFixedWidth(atButton, width);
        setFixedWidth(remindButton, width);//通知
        setFixedWidth(replyModeButton, width);//设置
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
        return root;
    }

    public void setOperationListener(NoticeOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * All three base buttons become visible whatever show is; show only decides the keyboard icon,
     * and it is passed inverted.
     */
    public void showOperationButtons(boolean show) {
        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
        }
        if (attachmentButton != null) {
            attachmentButton.setVisibility(View.VISIBLE);
        }
        if (atButton != null) {
            atButton.setVisibility(View.VISIBLE);
        }
        updateKeyboardIcon(!show);
    }

    /**
     * Type 1 shows or hides the remind button; type 2 always shows the reply-mode button and
     * toggles only its clickability and icon; other types do nothing. The null checks let this run
     * before onCreateView has built the buttons.
     */
    public void setButtonEnabled(int buttonType, boolean isEnabled) {
        if (buttonType == 1) {//通知
            if (remindButton != null) {
                remindButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            }
        } else if (buttonType == 2) {//设置（回复模式）
            if (replyModeButton != null) {
                replyModeButton.setVisibility(View.VISIBLE);
                if (isEnabled) {
                    replyModeButton.setClickable(true);
                    replyModeIcon.setImageResource(R.drawable.ic_notice_settings);
                }else{
                    replyModeButton.setClickable(false);
                    replyModeIcon.setImageResource(R.drawable.ic_notice_settings_unable);

                }
            }
        }
    }

    public final void setFixedWidth(View view, int widthPixels) {
        // The cast throws for a view whose parent does not supply LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = widthPixels;
        // Zero weight stops the parent from stretching or shrinking the view away from the fixed
        // width.
        params.weight = 0f;
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v);
        // Identity comparison against the two added buttons; anything else goes to the base class
        // handler.
        if (v == remindButton) {
            if (operationListener != null) {
                operationListener.onRemindClick();
            }
        } else if (v == replyModeButton) {
            if (operationListener != null) {
                operationListener.onReplyModeClick();
            }
        } else {
            super.onClick(v);
        }
    NBSActionInstrumentation.onClickEventExit();
    }

    public final void updatePanelVisibility(boolean showEditPanel) {
        bottomLayout.setVisibility(showEditPanel ? View.VISIBLE : View.GONE);
        dividerLine1.setVisibility(showEditPanel ? View.VISIBLE : View.GONE);
        dividerLine2.setVisibility(showEditPanel ? View.VISIBLE : View.GONE);
        if (operationListener != null) {
            // The listener receives the inverse flag: true when the edit panel has just been
            // hidden.
            operationListener.onPanelVisibilityChanged(!showEditPanel);
        }
    }

    @Override
    public void onVoiceInputClick() {
        if (bottomListener != null) {
            bottomListener.onVoicePanelShown(true);
        }

        ViewGroup.LayoutParams params = footerPanel.getLayoutParams();
        // The current height is saved before switching to wrap_content so showOperationPanel and
        // togglePanel can restore it.
        if (params.height > 0) {
            savedPanelHeight = params.height;
        }
        // Only the existing params object is changed here; the footer itself is made visible at
        // the end of this method.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The editor status manager is reset only when it has no current status, and an existing
        // one is left in place.
        if (EditorStatusManager2.getInstance(getContext()).getCurrentStatus() == null) {
            EditorStatusManager2.getInstance(getContext()).resetCurrentStatus();
        }

        Fragment recordingFragment = getChildFragmentManager().findFragmentByTag("TAG_RECORD_VOICE");
        // Looking up the fragment by tag keeps repeated calls, including those from onRecordReset,
        // from stacking a second voice fragment in the footer.
        if (recordingFragment != null) {
            getChildFragmentManager().beginTransaction().show(recordingFragment).commitAllowingStateLoss();
        } else {
            recordingFragment = new VoiceInputFragment();
            Bundle arguments = new Bundle();
            // The new fragment gets type 1 and the inherited sourceTag as record_uuid, and it is
            // wired to voiceInputListener before it is added.
            arguments.putInt("type", 1);
            arguments.putString("record_uuid", sourceTag);
            recordingFragment.setArguments(arguments);
            ((VoiceInputFragment) recordingFragment).setRecordCallback(voiceInputListener);
            // commitAllowingStateLoss lets this run even after state has been saved, at the cost
            // of losing the change if the activity is re-created.
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, recordingFragment, "TAG_RECORD_VOICE").commitAllowingStateLoss();
        }

        // The font and operation panels are hidden so only voice input shows in the footer.
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag("TAG_FONTSELECT");
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }

        Fragment peopleFragment = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (peopleFragment != null) {
            getChildFragmentManager().beginTransaction().hide(peopleFragment).commitAllowingStateLoss();
        }

        // The operation pager returns to its first page, and the footer is shown with the panel
        // icon in its open state.
        operationFragment.setCurrentItem(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.VISIBLE);
        panelState = 4;
        updateKeyboardIcon(true);
    }

    /**
     * These lifecycle overrides only surround the base calls with tracing session marks.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeEditorBottomFragment");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }



    /**
     * Callbacks from this fragment: onPanelVisibilityChanged gets true when the edit panel is
     * hidden, onRecordingStateChanged gets true after a discard and false on a reset, and
     * onRecognizedText receives only non-empty text.
     */
    public interface NoticeOperationListener {
        void onPanelVisibilityChanged(boolean isVisible);

        void onRecordingStateChanged(boolean isRecording);

        void onReplyModeClick();

        void onRecognizedText(String string);

        void onRemindClick();
    }
}
