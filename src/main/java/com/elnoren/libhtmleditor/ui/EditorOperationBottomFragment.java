/*
 * Runs the bottom toolbar of a rich text editor. It binds a row of buttons (font, two list styles,
 * checkbox, undo/redo, image, attachment, mention, camera, voice, anonymity, reply mode) and a
 * footer container that swaps between three child fragments found by tag, while panelState records
 * which panel is open. Almost every click and every recorder or child callback is passed on to a
 * BottomFragmentListener that the host supplies, always behind a null check. Voice recording goes
 * through the process-wide AudioRecordManager singleton, which this fragment claims with a random
 * sourceTag so that it only continues, uploads or releases a recording it started itself. The host
 * is expected to call setUploadUrl and setToolIds before onActivityCreated, and EventBus delivery
 * runs from onActivityCreated until onDestroy.
 */
package com.elnoren.libhtmleditor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager2;
import com.elnoren.libhtmleditor.manager.EditorStatusManager3;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.study.account.LoginAction;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callback2.CallBackHub;
import holder.EditingStatusHolder;
import app.event2.PublishFlag;
import chat.StreamStartedEvent;

/**
 * Implements the child fragments' and the recorder's callback interfaces so that both can call
 * straight into this fragment; most implementations only pass the call on to bottomListener, and
 * several are left empty on purpose.
 */
@NBSInstrumented
public class EditorOperationBottomFragment extends BaseFragment implements View.OnClickListener, RecordVoiceFragment.VoiceRecordCallback, IndexCallback, AudioRecordManager.RecordListener, AudioRecordManager.StreamListener, EditorRecordVoiceFragment.RecordVoiceListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Values kept in panelState: showOperationPanel writes PANEL_OPERATION, showFontPanel writes
     * PANEL_FONT and hideFooterPanel writes PANEL_HIDDEN; onClick compares against PANEL_VOICE.
     */
    public static final int PANEL_HIDDEN = 0;
    public static final int PANEL_OPERATION = 2;
    public static final int PANEL_FONT = 3;
    public static final int PANEL_VOICE = 4;
    /**
     * Tags under which child fragments are added to the footer container; showOperationPanel,
     * showFontPanel and hideFooterPanel find them again with findFragmentByTag. TAG_OPERATION is
     * not final, so assigning it changes the lookup for every instance.
     */
    public static String TAG_OPERATION = "operation";
    public static final String TAG_FONT_SELECT = "TAG_FONTSELECT";
    public static final String TAG_RECORD_VOICE = "TAG_RECORD_VOICE";
    /**
     * Request codes handled in onActivityResult: REQUEST_RECORD_VOICE re-enters onVoiceClick,
     * REQUEST_RECORD_OVERLAY ends in handleOverlayResult, and REQUEST_UPLOAD_OVERLAY starts
     * recording with startRecording3(false).
     */
    public static final int REQUEST_RECORD_VOICE = 0xa010;
    public static final int REQUEST_RECORD_OVERLAY = 0xa011;
    public static final int REQUEST_UPLOAD_OVERLAY = 0xa012;

    /**
     * View references are bound in initView, so they stay null until onCreateView has run.
     */
    public ImageView operationIcon;
    public View operationButton;
    public View footerPanel;
    public View bottomLayout;
    public View voiceLine;
    public View cameraLayout;
    public View dividerLine1;
    public View dividerLine2;
    public RelativeLayout operaPanel;
    public ImageView voiceIcon;
    public TextView unreadCountView;
    // 键盘
    public LinearLayout keyboardLayout;
    public ImageView keyboardHiddenIcon;
    // 工具条布局
    public LinearLayout operationLayout;
    public View fontLayout;
    public ImageView fontIcon;
    public View composeLayout;
    public ImageView composeIcon;
    public View styleLayout;
    public ImageView styleIcon;
    // 回复模式
    public RelativeLayout replyModeLayout;
    public ImageView replyModeIcon;
    // 任务
    public View checkboxLayout;
    public ImageView checkboxIcon;
    public View undoLayout;
    public ImageView undoIcon;
    public View redoLayout;
    public ImageView redoIcon;
    // 图片、附件、@人（默认隐藏，通知编辑器显示）
    public View imageButton;
    public View attachmentButton;
    public View atButton;
    // 匿名
    public View anonymityLayout;
    public AppCompatTextView anonymityText;
    /**
     * Passed to a newly created recorder in startRecording, and compared with
     * AudioRecordManager.getPendingTargetValue() in onActivityCreated to decide whether a
     * recording opened from the floating view belongs to this editor.
     */
    public String uploadUrl;
    /**
     * Ownership token for the shared recorder. initView sets a fresh UUID each time the view is
     * created, startRecording writes it into AudioRecordManager, and startRecording, directUpload
     * and onDestroy compare it or pass it on; reattaching from the floating view replaces it with
     * the manager's tag.
     */
    public String sourceTag;
    public int sourceType;
    public BottomFragmentListener bottomListener;
    public ReplyModeListener replyModeListener;
    /**
     * Tool list given to the operation fragment; setToolIds either forwards it or stores it in the
     * arguments under "list_tools".
     */
    public int[] toolIds;
    public EditorOperationFragment operationFragment;
    public EditorFontSelectFragment fontSelectFragment;
    public EditorRecordVoiceFragment recordVoiceFragment;
    public AlbumBucketLoader albumLoader;
    /**
     * Preferences file "recent_picture", which holds last_picture_time so that checkRecentPicture
     * offers each new photo at most once.
     */
    public SharedPreferences recentPrefs;
    /**
     * Popup that shows the most recent photo; it is created in onActivityCreated, and
     * hideFooterPanel dereferences it, so hideFooterPanel must not run before that.
     */
    public RecentImagePopup recentImagePopup;
    public static String DRAFT_PREFIX = "caogao_";
    /**
     * Chooses which status manager showFontPanel seeds: EditorStatusManager3 when true,
     * EditorStatusManager2 when false.
     */
    public boolean useSavedStatus = false;
    public Group groupInfo;
    public boolean anonymous;        // 是否匿名
    public boolean canRecord = true; // 是否允许录音
    public boolean fromFloatView;   // 是否从录音浮窗打开
    /**
     * Set to true when this fragment starts or adopts a recording or when the recorder reports a
     * start, and set to false on pause, when the floating view shows, and on delete;
     * startRecording branches on it.
     */
    public boolean recording; 		 // 正在录音
    public boolean recordCleared;   // 是否清除录音
    public boolean showRecord = true;
    public boolean voiceRecording;  // 语音输入正在录音
    public boolean voiceIdle = true; // 语音输入空闲
    /**
     * A Handler built with no Looper is bound to the looper of the thread that constructs the
     * fragment. onStateChanged and checkRecentPicture post work to it.
     */
    public Handler uiHandler = new Handler();
    public int panelState = PANEL_HIDDEN;
    /**
     * Used only for the delayed local-attachment callback that follows the creation of a new
     * recorder in startRecording.
     */
    public Handler delayHandler = new Handler();

    /**
     * Delivered on the main thread. The context check drops events from editors in other
     * activities, because the bus is shared. fontSelectFragment is created in onActivityCreated,
     * the same place where registration happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(EditingStatusHolder holder) {
        if (holder.getContext() == getContext()) {
            updateListSelection(holder.getEditingItemStatus());
            fontSelectFragment.refreshIfReady();
        }
    }

    /**
     * An ordered list type of 1 selects the style icon and 2 selects the compose icon; any other
     * value clears both. For example, type 2 gives composeIcon selected and styleIcon unselected.
     * compose/style clicks in onClick report these selection states back to the host.
     */
    public final void updateListSelection(EditingItemStatus editingItemStatus) {
        styleIcon.setSelected(editingItemStatus.getOrderedListType() == 1);
        composeIcon.setSelected(editingItemStatus.getOrderedListType() == 2);
    }

    /**
     * A code other than the three handled here changes nothing. On API levels below 23 both
     * overlay branches are skipped entirely, because overlay permission does not exist there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted = true;
        // Runs the full voice flow again (the canRecord gate, then startRecording) once the
        // requested screen returns.
        if (requestCode == REQUEST_RECORD_VOICE) {
            onVoiceClick();
        } else if (requestCode == REQUEST_RECORD_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                granted = false;
                // The recorder singleton is released only when it holds no voice file, so a denial
                // after some audio was captured keeps that recording.
                if (!AudioRecordManager.hasVoiceFile()) {
                    AudioRecordManager.releaseInstance();
                }
                CxToast.makeText(getActivity(), getString(R.string.alert_window_permission_denied)).show();
            }
            // A denied result still goes through handleOverlayResult, which keeps the recording
            // marked active if a voice file exists.
            handleOverlayResult(granted);
        } else if (requestCode == REQUEST_UPLOAD_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                granted = false;
                if (!AudioRecordManager.hasVoiceFile()) {
                    AudioRecordManager.releaseInstance();
                }
                CxToast.makeText(getActivity(), getString(R.string.alert_window_permission_denied)).show();
            }
            // The upload path starts recording only when permission was granted; a denial ends
            // with the toast, plus the release above when there is no voice file.
            if (granted) {
                AudioRecordManager.peekInstance().startRecording3(false);
            }
        }
    }

    /**
     * Called from onCreateView. It binds every view and registers this fragment as the click
     * listener for most of them. The voice line, unread counter and checkbox row start hidden,
     * although the checkbox still gets a listener.
     */
    public final void initView(View rootView) {
        // A new tag for each view creation, so a fragment whose view is recreated no longer
        // matches a recording it claimed earlier unless onActivityCreated adopts the manager's
        // tag.
        sourceTag = UUID.randomUUID().toString();
        operationIcon = rootView.findViewById(R.id.iv_operation);
        operationButton = rootView.findViewById(R.id.rl_operation);
        footerPanel = rootView.findViewById(R.id.fl_footer_panel);
        bottomLayout = rootView.findViewById(R.id.vg_bottom);
        dividerLine1 = rootView.findViewById(R.id.line1);
        dividerLine2 = rootView.findViewById(R.id.line2);
        voiceLine = rootView.findViewById(R.id.voiceline);
        voiceLine.setVisibility(View.GONE);
        cameraLayout = rootView.findViewById(R.id.rl_camera);
        cameraLayout.setOnClickListener(this);
        operaPanel = rootView.findViewById(R.id.rlBtnOperaPanel);
        voiceIcon = rootView.findViewById(R.id.iv_voice);
        operaPanel.setOnClickListener(this);
        unreadCountView = rootView.findViewById(R.id.tv_unread_count);
        unreadCountView.setVisibility(View.GONE);
        // 笔记工具收起
        keyboardLayout = rootView.findViewById(R.id.llkeyboard);
        keyboardLayout.setOnClickListener(this);
        keyboardHiddenIcon = rootView.findViewById(R.id.iv_keyboard_hidden);
        keyboardHiddenIcon.setImageResource(R.drawable.note_open_keyboard);
        // 笔记工具展开
        operationLayout = rootView.findViewById(R.id.ll_operation);
        // 字体选择
        fontIcon = rootView.findViewById(R.id.iv_font_sel);
        fontLayout = rootView.findViewById(R.id.rl_font_sel);
        fontLayout.setOnClickListener(this);
        // 创作
        composeIcon = rootView.findViewById(R.id.iv_compose_sel);
        composeLayout = rootView.findViewById(R.id.rl_compose_select);
        composeLayout.setOnClickListener(this);
        // 字型
        styleIcon = rootView.findViewById(R.id.iv_style_sel);
        styleLayout = rootView.findViewById(R.id.rl_style_select);
        styleLayout.setOnClickListener(this);

        // 回复模式
        replyModeLayout = rootView.findViewById(R.id.rl_reply_mode);
        replyModeIcon = rootView.findViewById(R.id.iv_reply_mode);
        replyModeLayout.setOnClickListener(this);
        // 任务列表
        checkboxIcon = rootView.findViewById(R.id.iv_checkbox_sel);
        checkboxLayout = rootView.findViewById(R.id.rl_checkbox_sel);
        checkboxLayout.setVisibility(View.GONE);
        checkboxLayout.setOnClickListener(this);
        // 撤销
        undoIcon = rootView.findViewById(R.id.iv_undo);
        undoLayout = rootView.findViewById(R.id.rl_undo);
        undoLayout.setOnClickListener(this);
        // 恢复
        redoIcon = rootView.findViewById(R.id.iv_redo);
        redoLayout = rootView.findViewById(R.id.rl_redo);
        redoLayout.setOnClickListener(this);
        // 图片、附件、@人
        imageButton = rootView.findViewById(R.id.rl_image);
        imageButton.setOnClickListener(this);
        attachmentButton = rootView.findViewById(R.id.rl_attachment);
        attachmentButton.setOnClickListener(this);
        atButton = rootView.findViewById(R.id.rl_at);
        atButton.setOnClickListener(this);
        // 匿名
        anonymityLayout = rootView.findViewById(R.id.il_anonymity);
        anonymityText = rootView.findViewById(R.id.cb_selector);
        // Anonymity does not toggle symmetrically. Turning it on opens the operation panel if
        // needed and then waits for the dialog; only the positive button sets anonymous. Turning
        // it off takes effect at once, with no dialog.
        anonymityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit hooks wrap the whole handler body.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (!anonymous) {
                    if (panelState != PANEL_OPERATION) {
                        showOperationPanel();
                    }
                    showAnonymityDialog();
                } else {
                    anonymous = false;
                    applyAnonymityDrawable(com.gartetor.R.drawable.icon_anonymity_unchecked);
                    anonymityText.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
                    if (bottomListener != null) {
                        bottomListener.onAnonymityChanged(anonymous);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
     * the drawable's minimum size first. A null drawable leaves the current icon in place.
     */
    public final void applyAnonymityDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            anonymityText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 匿名dialog
     */
    public final void showAnonymityDialog() {
        // Both buttons dismiss the dialog, then set the flag, icon and text color to one
        // consistent state and report it through onAnonymityChanged. Cancel always resets to
        // non-anonymous, even though the row was already unchecked when this dialog opened.
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.topic_anonymity_post));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                anonymous = false;
                applyAnonymityDrawable(com.gartetor.R.drawable.icon_anonymity_unchecked);
                anonymityText.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
                if (bottomListener != null) {
                    bottomListener.onAnonymityChanged(anonymous);
                }
            }
        });
        dialog.setPositiveButton(getString(R.string.cc_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog.dismiss();
                anonymous = true;
                applyAnonymityDrawable(com.gartetor.R.drawable.icon_anonymity_checked);
                anonymityText.setTextColor(getResources().getColor(com.gartetor.R.color.blue_0099ff));
                if (bottomListener != null) {
                    bottomListener.onAnonymityChanged(anonymous);
                }
            }
        });
        dialog.show();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy. Registering here rather than in onCreate means
        // events posted before the activity is created are missed.
        EventBus.getDefault().register(this);
        recentPrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        Bundle args = getArguments();
        // With no arguments the defaults remain: recording allowed and shown, not from the
        // floating view, and groupInfo null, which hides both the anonymity and the reply-mode
        // rows below.
        if (args != null) {
            sourceType = args.getInt(CommonConstants.KEY_SOURCE_TYPE);
            canRecord = args.getBoolean("canRecord", true);
            showRecord = args.getBoolean("showRecord", true);
            fromFloatView = args.getBoolean("isFromFloatView", false);
            groupInfo = args.getParcelable("groupInfo");
        }
        // 匿名
        if (groupInfo != null && groupInfo.getGroupAuth() != null) {
            if (groupInfo.getGroupAuth().getAnonymousAddTopic() == 1) {
                anonymityLayout.setVisibility(View.VISIBLE);
            } else {
                anonymityLayout.setVisibility(View.GONE);
            }
        } else {
            anonymityLayout.setVisibility(View.GONE);
        }

        // 回复模式
        if (groupInfo != null && groupInfo.getDeptId() == 10000 && groupInfo.getGroupAuth() != null && groupInfo.getGroupAuth().getAddMem() == 1) {
            replyModeLayout.setVisibility(View.VISIBLE);
        } else {
            replyModeLayout.setVisibility(View.GONE);
        }

        // 录音图标
        if (showRecord) {
            if (canRecord) {
                operaPanel.setClickable(true);
                setVoiceIcon(R.drawable.note_richtext_pic_voice);
            } else {
                operaPanel.setClickable(false);
                setVoiceIcon(R.drawable.note_richtext_pic_voice_gray);
            }
            operaPanel.setVisibility(View.VISIBLE);
        } else {
            operaPanel.setVisibility(View.GONE);
        }

        // Child fragments are created fresh here, and bindChildCallbacks must run before any of
        // them is added so that their first callbacks already reach this fragment.
        recentImagePopup = new RecentImagePopup(getActivity());
        operationFragment = new EditorOperationFragment();
        // The operation fragment shares this fragment's argument bundle, so a "list_tools" array
        // stored by an earlier setToolIds reaches it.
        operationFragment.setArguments(getArguments());
        fontSelectFragment = new EditorFontSelectFragment();
        recordVoiceFragment = new EditorRecordVoiceFragment();
        bindChildCallbacks();
        // Only the operation fragment is attached now; the font fragment is added lazily in
        // showFontPanel. commitAllowingStateLoss avoids the exception a normal commit throws after
        // state has been saved.
        getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, TAG_OPERATION).commitAllowingStateLoss();
        operationButton.setOnClickListener(this);
        // The footer starts hidden even though the operation fragment is attached;
        // showOperationPanel makes it visible.
        footerPanel.setVisibility(View.GONE);
        recentImagePopup.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                if (bottomListener != null) {
                    bottomListener.onImagePicked(filePath);
                }
            }
        });

        // Reattach path. When opened from the floating recorder and the singleton's pending target
        // equals uploadUrl, this fragment takes the manager's sourceTag and listeners and marks
        // itself as recording. TextUtils.equals counts two nulls as equal, so uploadUrl should be
        // set before this runs.
        if (fromFloatView) {
            if (AudioRecordManager.peekInstance() != null && TextUtils.equals(AudioRecordManager.getPendingTargetValue(), uploadUrl)) {
                sourceTag = AudioRecordManager.getSourceTag();
                AudioRecordManager.peekInstance().setRecordListener(this);
                AudioRecordManager.peekInstance().setStreamListener(this);
                recording = true;
                recordCleared = false;
                if (bottomListener != null) {
                    bottomListener.setRecordingActive(recording);
                }
            }
        }
    }

    /**
     * Posted through uiHandler so that the listener runs on the handler's looper instead of the
     * caller's thread. It reports the recording as active and resumed.
     */
    @Override
    public void onStateChanged() {
        uiHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (bottomListener != null) {
                    bottomListener.onRecordingStateChanged(true);
                    bottomListener.onRecordResumed();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public void onVoiceInputClick() {
    }

    @Override
    public void onRecognize() {
        if (bottomListener != null) {
            bottomListener.onRecognize();
        }
    }

    /**
     * The recorder finished: the footer is hidden locally, and the host is told the panel closed.
     */
    @Override
    public void onStopAndFinish() {
        hideFooterPanel();
        if (bottomListener != null) {
            bottomListener.onPanelClosed();
        }
    }

    /**
     * A finished recording produced an attachment. The bottom bar and dividers are restored, the
     * footer closes, and the attachment goes to the host for sending.
     */
    @Override
    public void onAttachmentReady(final Attachment attachment) {
        recordCleared = false;
        hideFooterPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        dividerLine1.setVisibility(View.VISIBLE);
        dividerLine2.setVisibility(View.VISIBLE);
        voiceLine.setVisibility(View.GONE);

        if (bottomListener != null) {
            bottomListener.onSendAttachment(attachment);
        }
    }

    /**
     * A tap on the floating view goes through the same canRecord and ownership checks as the voice
     * button.
     */
    @Override
    public void onFloatViewClick() {
        onVoiceClick();
    }

    @Override
    public void onDurationChanged(final long duration) {
        if (bottomListener != null) {
            bottomListener.onDurationUpdated(duration);
        }
    }

    @Override
    public void onRestart() {
    }

    /**
     * Only clears the flag. Passing false never sets recording to true, so handleOverlayResult's
     * calls with false leave the flag as it was.
     */
    @Override
    public void onRecordPausedState(boolean paused) {
        if (paused) {
            recording = false;
        }
    }

    /**
     * Dispatches by view identity. Any view not listed still passes through the instrumentation
     * enter and exit hooks.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clears the font highlight, may offer the latest photo, then opens the operation panel or
        // asks the host to close it.
        if (v == operationButton) {
            resetFontSelectIcon();
            checkRecentPicture();
            togglePanel();
        } else if (v == cameraLayout) {
            if (bottomListener != null) {
                bottomListener.onToolClick(R.string.attach_take_pic, true);
            }
        } else if (v == imageButton) {
            if (bottomListener != null) {
                bottomListener.onToolClick(R.string.attach_picture, true);
            }
        } else if (v == attachmentButton) {
            if (bottomListener != null) {
                bottomListener.onToolClick(R.string.attach_file, true);
            }
        } else if (v == atButton) {
            if (bottomListener != null) {
                bottomListener.onToolClick(R.string.attach_sel_person, true);
            }
        } else if (v == operaPanel) {
            resetFontSelectIcon();
            if (panelState != PANEL_VOICE) {
                if (recording) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                onVoiceClick();
            }
        } else if (v == keyboardLayout) {
            if (bottomListener != null) {
                bottomListener.onKeyboardClick();
            }
        } else if (v == fontLayout) {
            fontIcon.setSelected(true);
            if (panelState != PANEL_FONT) {
                showFontPanel();
            } else {
                if (bottomListener != null) {
                    bottomListener.onPanelClosed();
                }
            }
        } else if (v == composeLayout) {
            if (bottomListener != null) {
                bottomListener.onComposeChanged(composeIcon.isSelected());
            }
        } else if (v == styleLayout) {
            if (bottomListener != null) {
                bottomListener.onStyleChanged(styleIcon.isSelected());
            }
        } else if (v == checkboxLayout) {
            if (checkboxIcon.isSelected()) {
                checkboxIcon.setSelected(false);
            } else {
                checkboxIcon.setSelected(true);
            }
            if (bottomListener != null) {
                bottomListener.onCheckboxChanged(checkboxIcon.isSelected());
            }
        } else if (v == redoLayout) {
            if (bottomListener != null) {
                bottomListener.onRedo();
            }
        } else if (v == undoLayout) {
            if (bottomListener != null) {
                bottomListener.onUndo();
            }
        } else if (v == replyModeLayout) {
            if (replyModeListener != null) {
                replyModeListener.onReplyModeClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the operation panel from any other state. When it is already open, only the host is
     * told; panelState stays PANEL_OPERATION until something calls hideFooterPanel.
     */
    public void togglePanel() {
        if (panelState != PANEL_OPERATION) {
            showOperationPanel();
        } else if (panelState == PANEL_OPERATION) {
            if (bottomListener != null) {
                bottomListener.onPanelClosed();
            }
        }
    }

    @Override
    public void onRecordCleared() {
        recordCleared = true;
    }

    /**
     * EventBus is unregistered first so that no handler runs during teardown. With the default
     * source type the recorder is never released here; otherwise this fragment's sourceTag is
     * passed to releaseIfSource.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (sourceType != CommonConstants.SOURCE_TYPE_DEFAULT) {
            AudioRecordManager.releaseIfSource(sourceTag);
        }
        super.onDestroy();
    }

    /**
     * No thread mode is given, so it runs on the posting thread. It acts only on a recorder
     * claimed with this fragment's tag: if the recorder reports state 1 it is stopped, then a
     * publish flag calls uploadIfReady, and otherwise uploadPendingIfAny runs.
     */
    @Subscribe
    public void directUpload(PublishFlag publishFlag) {
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        if (!TextUtils.equals(sourceTag, AudioRecordManager.getSourceTag())) {
            return;
        }
        if (AudioRecordManager.peekInstance().getState() == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (publishFlag.isPublish()) {
            AudioRecordManager.peekInstance().uploadIfReady();
        } else {
            AudioRecordManager.peekInstance().uploadPendingIfAny();
        }
    }

    @Override
    public void onError4(Throwable throwable) {
        if (bottomListener != null) {
            bottomListener.onError(throwable);
        }
    }

    /**
     * Releases the album loader that onResume created; a new loader is built on every resume, so
     * checkRecentPicture relies on the fragment having been resumed.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        albumLoader.release();
    }

    /**
     * Stops the recorder when a stream starts, but only if this fragment marked itself as
     * recording and the manager reports state 1. No sourceTag check is made here.
     */
    @Subscribe
    public void onPauseRecordVoice(StreamStartedEvent streamStartedEvent) {
        if (recording && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
        super.onResume();
        albumLoader = new AlbumBucketLoader(getContext());
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
    }

    /**
     * Entry point shared by the voice button, the voice tool, the floating view and the voice
     * request code. When recording is disallowed it shows a toast and stops there.
     */
    public void onVoiceClick() {
        if (!canRecord) {
            CxToast.makeText(getActivity(), R.string.note_video_limite_voice).show();
            return;
        }
        startRecording();
    }

    /**
     * The font-select child reports index choices here, and they go unchanged to the host.
     */
    @Override
    public void onIndexSelected(int index) {
        if (bottomListener != null) {
            bottomListener.onIndexSelected(index);
        }
    }

    /**
     * A chain of gates before a recording may start or resume. Example with no recorder, no live
     * stream, no call and recording false: a recorder is created with the upload URL, this
     * fragment claims it, permission is requested, recording becomes true, and one second later
     * the host receives a local attachment.
     */
    public void startRecording() {
        // 同一窗口如果自己没有启动录音不可继续录制
        if (AudioRecordManager.peekInstance() != null && (AudioRecordManager.peekInstance().getState() == 1 || AudioRecordManager.peekInstance().getState() == 4)) {
            if (!TextUtils.equals(sourceTag, AudioRecordManager.getSourceTag())) {
                CxToast.makeText(getActivity(), "有其他录音正在进行......").show();
                return;
            }

        }
        // A running live stream blocks any new recording, but blocks an ongoing one only when the
        // manager reports state 4.
        if (!recording) {
            if (CallBackHub.getLiveCallBack().isLiveRunning()) {
                CxToast.makeText(getActivity(), "正在直播请稍后再试").show();
                return;
            }
        } else {
            // 正在录音
            if (CallBackHub.getLiveCallBack().isLiveRunning() && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4) {
                CxToast.makeText(getActivity(), "正在直播请稍后再试").show();
                return;
            }
        }
        // For an ongoing recording, state 1 gives a busy toast and state 4 goes back through the
        // permission request to resume. Any other state falls through and nothing happens.
        if (recording) {
            if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                CxToast.makeText(getActivity(), "正在录音，请稍后再试").show();
                return;
            } else if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4) {
                requestRecordPermission();
                return;
            }
        } else {
            // A voice call in progress blocks only new recordings.
            if (CallBackHub.getChatCallBack().isInVoiceCall()) {
                CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
                return;
            }
            // 新建录音
            if (AudioRecordManager.peekInstance() == null) {
                // The upload URL, the pending flag and the delayed local attachment are set only
                // when the singleton is created here. A recorder that already exists is reused as
                // it stands.
                AudioRecordManager.createInstance(getActivity());
                AudioRecordManager.peekInstance().setUploadPending(true);
                AudioRecordManager.peekInstance().setUploadUrl(uploadUrl);
                delayHandler.postDelayed(new Runnable() {
                                             public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                             @Override
                                             public void run() {
                                                 NBSRunnableInstrumentation.preRunMethod(this);
                                                 // The recorder is looked up again after the delay
                                                 // because it may have been released in the meantime.
                                                 if (bottomListener != null && AudioRecordManager.peekInstance() != null) {
                                                     bottomListener.onRecordAttachment(AudioRecordManager.peekInstance().buildLocalAttachment());
                                                 }
                                                 NBSRunnableInstrumentation.sufRunMethod(this);
                                             }
                                         }
                        , 1000);
            }
            // 设置录音监听
            AudioRecordManager.peekInstance().setRecordListener(this);
            AudioRecordManager.peekInstance().setStreamListener(this);
            AudioRecordManager.setSourceTag(sourceTag);
            requestRecordPermission();
            // The recording is marked active before permission is known; handleOverlayResult
            // clears the flag if permission is denied and no voice file exists.
            recording = true;
            recordCleared = false;
            if (bottomListener != null) {
                bottomListener.setRecordingActive(recording);
            }
        }
    }

    /**
     * The floating view took over the recording, so this fragment drops its recording flag and
     * closes the footer.
     */
    @Override
    public void onFloatShow() {
        recording = false;
        hideFooterPanel();
    }

    /**
     * The recorder reports a start: the flags are set and the host gets both start notifications,
     * in this order.
     */
    @Override
    public void onRecordStartRequestedUi() {
        recording = true;
        recordCleared = false;
        if (bottomListener != null) {
            bottomListener.onStartRecording();
            bottomListener.onRecordingStarted();
        }
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onEditorReady() {

    }

    @Override
    public void onStopped() {
        if (bottomListener != null) {
            bottomListener.onRecordStopped();
        }
    }

    /**
     * Does nothing when no recorder exists.
     */
    public void endRecording() {
        if (AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().onEndRecord();
        }
    }

    /**
     * 录音权限检查
     */
    public void requestRecordPermission() {
        int state = AudioRecordManager.peekInstance().getState();
        if (state == 0) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_RECORD_OVERLAY, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    handleOverlayResult(granted);
                }
            });
        } else if (state == 4) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_RECORD_OVERLAY, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    handleOverlayResult(granted);
                }
            });
        }
    }

    /**
     * With permission granted, recording starts with startRecording3(true). Without it, the
     * outcome depends on whether audio exists: a voice file keeps the recording reported as
     * active, and otherwise the flag is cleared and the host is told that recording stopped. The
     * granted branch needs a live recorder singleton.
     */
    public void handleOverlayResult(boolean granted) {
        if (granted) {
            // overlay授权成功，开始录音
            AudioRecordManager.peekInstance().startRecording3(true);
            onRecordPausedState(false);
            if (bottomListener != null) {
                bottomListener.onRecordingStateChanged(true);
            }
        } else {
            if (AudioRecordManager.hasVoiceFile()) {
                onRecordPausedState(false);
                if (bottomListener != null) {
                    bottomListener.onRecordingStateChanged(true);
                }
            } else {
                onRecordPausedState(true);
                if (bottomListener != null) {
                    bottomListener.onRecordingStateChanged(false);
                }
            }
        }
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {
    }

    @Override
    public void onSendReply(CharSequence text, ChatMsgReply reply, LoginAction accountData) {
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
    public void onReset() {
    }

    @Override
    public void stopRecordingCallback() {
    }

    /**
     * Reports the font panel as hidden to the host, restores the bar, and shows the footer with
     * only the operation fragment visible. That fragment is re-added under its tag if the manager
     * no longer holds it. Each show and hide is a separate transaction.
     */
    public void showOperationPanel() {
        if (bottomListener != null) {
            bottomListener.setFontPanelVisible(false);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        dividerLine1.setVisibility(View.VISIBLE);
        dividerLine2.setVisibility(View.VISIBLE);
        voiceLine.setVisibility(View.GONE);
        footerPanel.setVisibility(View.VISIBLE);
        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, this.operationFragment, TAG_OPERATION).commitAllowingStateLoss();
        }
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }
        Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (recordVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
        }
        operationIcon.setImageResource(com.gartetor.R.drawable.icon_note_down);
        panelState = PANEL_OPERATION;
        updateKeyboardIcon(true);
    }

    /**
     * The font panel needs a current status to render, so the status manager chosen by
     * useSavedStatus is seeded when it has none. The font fragment is added the first time the
     * panel opens, and the operation fragment is sent back to its first page.
     */
    public void showFontPanel() {
        if (bottomListener != null) {
            bottomListener.setFontPanelVisible(false);
            bottomListener.showFontPanel();
        }
        bottomLayout.setVisibility(View.VISIBLE);
        dividerLine1.setVisibility(View.VISIBLE);
        dividerLine2.setVisibility(View.VISIBLE);
        voiceLine.setVisibility(View.GONE);
        footerPanel.setVisibility(View.VISIBLE);
        if (useSavedStatus) {
            if (EditorStatusManager3.getInstance(getContext()).getCurrentStatus() == null) {
                EditorStatusManager3.getInstance(getContext()).resetCurrentStatus();
            }
        } else {
            if (EditorStatusManager2.getInstance(getContext()).getCurrentStatus() == null) {
                EditorStatusManager2.getInstance(getContext()).resetCurrentStatus();
            }
        }

        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().show(fontFragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, fontSelectFragment, TAG_FONT_SELECT).commitAllowingStateLoss();
        }
        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction().hide(operationFragment).commitAllowingStateLoss();
        }
        Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (recordVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
        }
        this.operationFragment.setCurrentItem(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.VISIBLE);
        panelState = PANEL_FONT;
        updateKeyboardIcon(true);
    }

    /**
     * Starts recording without claiming ownership. No sourceTag is written and no record listener
     * is set; only the stream listener is. It skips the request when the manager reports state 1,
     * and it returns at once if the activity is already destroyed.
     */
    public void prepareRecording() {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // 创建录音
        if (AudioRecordManager.peekInstance() == null) {
            AudioRecordManager.createInstance(getActivity());
        }
        // 设置录音监听
        AudioRecordManager.peekInstance().setStreamListener(this);
        if (AudioRecordManager.peekInstance().getState() != 1) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_UPLOAD_OVERLAY, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        AudioRecordManager.peekInstance().startRecording3(false);
                    }
                }
            });
        }
    }

    /**
     * The record view showing brings the host's toolbar back, while onPanelShown below hides it.
     */
    @Override
    public void onRecordShow() {
        if (bottomListener != null) {
            bottomListener.setToolbarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelShown() {
        if (bottomListener != null) {
            bottomListener.setToolbarVisibility(View.GONE);
        }
    }

    /**
     * Record-mark and record-end events go to the host unchanged.
     */
    @Override
    public void onRecordingMark() {
        if (bottomListener != null) {
            bottomListener.onRecordingMark();
        }
    }

    @Override
    public void onUploadFailed() {
    }

    @Override
    public void onRecordingEnd() {
        if (bottomListener != null) {
            bottomListener.onRecordingEnd();
        }
    }

    /**
     * After a delete the host clears its copy and is told that recording stopped, then the bar is
     * restored, the footer closes and both local flags are reset.
     */
    @Override
    public void onRecordDeleted() {
        if (bottomListener != null) {
            bottomListener.onClearRecord();
            bottomListener.onRecordingStateChanged(false);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        dividerLine1.setVisibility(View.VISIBLE);
        dividerLine2.setVisibility(View.VISIBLE);
        voiceLine.setVisibility(View.GONE);
        hideFooterPanel();
        recording = false;
        recordCleared = false;
    }

    /**
     * Returns early when the fragment is not added, because getChildFragmentManager throws on a
     * detached fragment. Otherwise all three children are hidden, the icons and panelState are
     * reset, the host is notified, and any showing recent-photo popup is dismissed.
     */
    public void hideFooterPanel() {
        if (!isAdded()) {
            return;
        }
        footerPanel.setVisibility(View.GONE);
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag(TAG_FONT_SELECT);
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }
        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operationFragment != null) {
            getChildFragmentManager().beginTransaction().hide(operationFragment).commitAllowingStateLoss();
        }
        Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(TAG_RECORD_VOICE);
        if (recordVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.note_panel_open);
        resetFontSelectIcon();
        panelState = PANEL_HIDDEN;
        if (bottomListener != null) {
            bottomListener.onPanelHidden();
        }
        if (recentImagePopup.isShowing()) {
            recentImagePopup.dismiss();
        }
    }

    public final void resetFontSelectIcon() {
        fontIcon.setSelected(false);
    }

    /**
     * Passes the flag to the voice fragment's recognizing mode; nothing happens if that fragment
     * has not been created.
     */
    public void setView(boolean canSet) {
        if (recordVoiceFragment != null) {
            recordVoiceFragment.setRecognizing(canSet);
        }
    }

    public void onRecordPanelIdle() {

    }

    /**
     * A pending voice restores the bottom bar and dividers. In every case the host is told the
     * panel is hidden.
     */
    public void updateRecordPanel(boolean isPendingVoice) {
        if (isPendingVoice) {
            bottomLayout.setVisibility(View.VISIBLE);
            voiceLine.setVisibility(View.GONE);
            dividerLine1.setVisibility(View.VISIBLE);
            dividerLine2.setVisibility(View.VISIBLE);
        } else {
            if (recording) {
                if (panelState == PANEL_HIDDEN) {
                    onRecordPanelIdle();
                }
            }
        }
        if (bottomListener != null) {
            bottomListener.onPanelHidden();
        }
    }

    /**
     * Offers the newest photo in the album once, and only if it is newer than the last one offered
     * and was taken within the last ten minutes. Example: a photo at 12:00:00 checked at 12:09:00
     * gives 540000 ms, which is within 600000, so it is shown; at 12:11:00 it gives 660000 ms and
     * is skipped.
     */
    public void checkRecentPicture() {
        AlbumItem albumItem = albumLoader.getLatestItem(getActivity());
        if (albumItem == null) {
            return;
        }
        // 判断时间
        long time = getLastPictureTime();
        if (albumItem.getTokenTime() <= time) {
            return;
        }
        // 判断10分钟
        long current = System.currentTimeMillis();
        if (current - albumItem.getTokenTime() > 600 * 1000) {
            return;
        }
        // 保存时间
        saveLastPictureTime(albumItem.getTokenTime());
        String filePath = albumItem.getMediaPath();
        if (StringUtils3.isEmpty(filePath)) {
            filePath = albumItem.getMediaPath();
        }
        if (StringUtils3.isEmpty(filePath)) {
            return;
        }
        Glide.with(getActivity()).load(filePath).into(recentImagePopup.imageView);
        recentImagePopup.bindClick(filePath);
        // Shown after 300 ms and dismissed at 5300 ms, so the popup stays up for about five
        // seconds. Both runnables skip their work once the activity is destroyed.
        uiHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // 页面已销毁时不再显示
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                // The negative vertical offset lifts the popup above the anchor by the bar's
                // height plus 136 dp, with the popup's bottom-left edge aligned to the anchor.
                int yOff = bottomLayout.getHeight() + (int) DimensionUtils.dpToPx(getActivity(), 136);
                recentImagePopup.showAsDropDown(bottomLayout, 0, -yOff, Gravity.LEFT | Gravity.BOTTOM);
                PopupManager.getInstance().register(recentImagePopup);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
        uiHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // 页面已销毁时不再处理
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                recentImagePopup.dismiss();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 5300);
    }

    /**
     * Defaults to 0, so on first use any album item passes the newer-than check.
     */
    public long getLastPictureTime() {
        return recentPrefs.getLong("last_picture_time", 0);
    }

    /**
     * commit writes synchronously on the calling thread, so the saved time is on disk before the
     * popup is scheduled.
     */
    public void saveLastPictureTime(long time) {
        SharedPreferences.Editor editor = recentPrefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    public void setUseSavedStatus(boolean useSavedStatus) {
        this.useSavedStatus = useSavedStatus;
    }


    /**
     * Each child is null-checked, but in practice this runs right after all three are created in
     * onActivityCreated.
     */
    public void bindChildCallbacks() {
        if (operationFragment != null) {
            operationFragment.setOperationListener(this);
        }
        if (fontSelectFragment != null) {
            fontSelectFragment.setCallback(this);
        }
        if (recordVoiceFragment != null) {
            recordVoiceFragment.setRecordListener(this);
        }
    }

    /**
     * String resource ids serve as tool type identifiers. Voice and voice input are handled here,
     * and every other tool goes to the host.
     */
    public void onToolSelected(int toolType, boolean hasNext) {
        if (toolType == R.string.attach_voice) {
            onVoiceClick();
        } else if (toolType == R.string.attach_voice_input) {
            // 语音识别
            onVoiceInputClick();
        } else if (bottomListener != null) {
            bottomListener.onToolClick(toolType, hasNext);
        }

    }

    /**
     * The page position is used directly as the tool type and is always reported with hasNext
     * false.
     */
    @Override
    public void onPageSelected(int position) {
        boolean hasNext = false;
        onToolSelected(position, hasNext);
    }

    public void setBottomListener(BottomFragmentListener outsideListener) {
        this.bottomListener = outsideListener;
    }

    /**
     * Before onActivityCreated there is no operation fragment, so the ids go into this fragment's
     * arguments, which are later shared with the child. That branch needs the fragment to have
     * been created with arguments.
     */
    public void setToolIds(int[] toolIds) {
        this.toolIds = toolIds;
        if (operationFragment != null) {
            operationFragment.setToolIds(toolIds);
        } else {
            Bundle bd = getArguments();
            bd.putIntArray("list_tools", toolIds);
        }
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Writes the height straight into the footer's layout params and passes it to both children so
     * that their content fits the new height.
     */
    public void setPanelHeight(int height) {
        LogFacade.createWriter().write("EditorOperationBottomFragment----setPanelHeight----height---" + height);
        if (footerPanel != null) {
            footerPanel.getLayoutParams().height = height;
        }
        if (operationFragment != null) {
            operationFragment.scheduleLayout(height);
        }
        if (fontSelectFragment != null) {
            fontSelectFragment.setContainerHeight(height);
        }
    }

    /**
     * Resets the footer to 100 dp, converted to pixels for the current density.
     */
    public void setDefaultPanelHeight() {
        footerPanel.getLayoutParams().height = (int) DimensionUtils.dpToPx(getContext(), 100);
    }

    /**
     * Swaps the font, compose and style icons between normal and disabled drawables and sets their
     * clickability to match. The icons' selected state is left as it was.
     */
    public void setFormatToolsDisabled(boolean disabled) {
        if (disabled) {
            fontIcon.setImageResource(R.drawable.note_font_select_unable);
            composeIcon.setImageResource(R.drawable.note_richtext_compose_unable);
            styleIcon.setImageResource(R.drawable.note_richtext_style_unable);
            fontLayout.setClickable(false);
            composeLayout.setClickable(false);
            styleLayout.setClickable(false);
        } else {
            fontIcon.setImageResource(R.drawable.note_font_select);
            composeIcon.setImageResource(R.drawable.note_compose_select);
            styleIcon.setImageResource(R.drawable.note_style_select);
            fontLayout.setClickable(true);
            composeLayout.setClickable(true);
            styleLayout.setClickable(true);
        }
    }

    public void refreshFontSelect() {
        if (fontSelectFragment != null) {
            fontSelectFragment.refreshIfReady();
        }
    }

    /**
     * Host callbacks. Every call this fragment makes through it is null-checked, so the host may
     * attach it late or leave it unset.
     */
    public interface BottomFragmentListener {
        void onToolClick(int toolType, boolean hasNext);

        void onSendAttachment(Attachment attachment);

        void onIndexSelected(int index);

        void setToolbarVisibility(int visibility);

        void setFontPanelVisible(boolean visible);

        void onRecordingStarted();

        void onRecordingEnd();

        void onRecordingStateChanged(boolean state);

        void onStartRecording();

        void onRecordingMark();

        void onClearRecord();

        void onRecordStopped();

        void onRecordResumed();

        void onRecordAttachment(Attachment attachment);

        void onError(Throwable throwable);

        void setRecordingActive(boolean active);

        void onRecognize();

        void onDurationUpdated(long duration);

        void onAudioData(byte[] audioData, double volum);

        void onUndo();

        void onRedo();

        void onStyleChanged(boolean b);

        void onComposeChanged(boolean b);


        void onKeyboardClick();

        void showFontPanel();

        void onPanelClosed();

        void onPanelHidden();

        void onCheckboxChanged(boolean checked);

        /**
         * 选中图片
         */
        void onImagePicked(String filePath);

        void onAnonymityChanged(boolean anonymity);

        /**
         * 语音输入面板显示
         */
        void onVoicePanelShown(boolean shown);

    }

    /**
     * Raw audio buffers and volume from the recorder go straight to the host.
     */
    @Override
    public void onAudioData(final byte[] audioData, final double volum) {
        if (bottomListener != null) {
            bottomListener.onAudioData(audioData, volum);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setVoiceIcon(int resId) {
        voiceIcon.setImageResource(resId);
    }

    /**
     * Returns early when the fragment is detached or its activity is destroyed. The keyboard icon
     * depends on whether a panel is showing; both callers in this class pass true.
     */
    public void updateKeyboardIcon(boolean isPanelShowing) {
        if (!isAdded() || ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (isPanelShowing) {
            keyboardHiddenIcon.setImageResource(R.drawable.note_open_keyboard);
        } else {
            keyboardHiddenIcon.setImageResource(R.drawable.note_open_keyboard_icon);
        }
    }

    public void setReplyModeListener(ReplyModeListener replyModeListener) {
        this.replyModeListener = replyModeListener;
    }

    /**
     * Inflates the bottom layout and binds its views. This must finish before onActivityCreated,
     * which configures those views.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment", container);
        View view = inflater.inflate(R.layout.fra_richtext_operation_bottom, container, false);
        // 初始化
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorOperationBottomFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Separate callback for the reply-mode button, set through setReplyModeListener.
     */
    public interface ReplyModeListener {
        void onReplyModeClick();
    }
}
