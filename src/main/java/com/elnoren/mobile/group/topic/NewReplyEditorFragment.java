/*
 * Runs a reply editor: a text field with @-mentions and smileys, plus a bottom area that swaps
 * between an image picker, an operations grid, a smiley grid and a voice recorder, and a prompt
 * offering a recently taken photo. onCreateView reads the arguments into fields, then builds the
 * views, the child fragments and the listeners, in that order; onActivityCreated then picks the
 * first panel. Text, selected images and voice or video attachments build up in fields; sendReply
 * passes them to ReplyListener, and finishEditing passes text and images back to
 * ReplyEditorActivity. The recordingActive and voiceUnuploaded flags send submit, close and the
 * image button through the recorder or a discard dialog, and a stored video-upload flag blocks
 * most actions.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.SmileFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ui.ReplyEditorActivity;
import com.elnoren.mobile.group.ui.TopicOperationFragment;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import app.event4.PanelState;
import app.group.ui.NoOpChatListener;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 回复编辑页
 */
@NBSInstrumented
public class NewReplyEditorFragment extends BaseFragment implements BackPressHandler {

    /**
     * The bundle is read by parseArguments, which lists the keys it uses; a fragment created
     * without arguments makes onCreateView finish the host activity.
     */
    public static NewReplyEditorFragment newInstance(Bundle args) {
        NewReplyEditorFragment fragment = new NewReplyEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //初始显示的面板类型
    public int panelType = 0;
    /**
     * Matched in onActivityResult; any other request code is forwarded to selectImageFragment.
     */
    private static final int REQ_CAMERA_VIDEO = 65331;
    private static final int REQ_LOCAL_VIDEO = 65332;
    /**
     * Tag for the recorder fragment, which is placed in the activity's fragment manager, not the
     * child fragment manager.
     */
    public String voiceFragmentTag = "tag_voice";
    public Activity activity;
    public ImageView selectImageButton;
    public Button submitButton;
    public Button smileButton;
    public AtToInBlueEditText replyEditText;
    public TextView imageCountView;
    public View operaPanel;
    /**
     * Used only to delay showing operaPanel by 100 ms after the keyboard is asked to hide.
     */
    public Handler handler32 = new Handler();

    public ReplyListener replyListener;

    public TopicOperationFragment topicOperationFragment;
    public ReplySelectImageFragment selectImageFragment;
    public SmileFragment smileFragment;

    /**
     * from starts as an empty string, but parseArguments overwrites it with the "from" extra,
     * which is null when that key is absent.
     */
    public String hintText, historyText, from = "";
    public boolean isManager;
    /**
     * imageCount tracks how many images are selected: it starts at the number of history images
     * and is then set by onCountChanged. hasImages, switchPanel and updateSubmitState read it.
     * inputType is the first panel index, as handled in switchPanel.
     */
    public int imageCount = 0, imageMaxCount, canChooseOriginalImg, inputType;
    public ArrayList<AlbumItem> historyImages;
    public boolean showExam;
    public boolean isCourseGroup;
    public boolean isFromMain;
    public View clickContainer;
    /**
     * Holds the voice and video attachments gathered here plus any passed in the arguments; the
     * same list object is handed to the listener on send.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * One minute in milliseconds, used for the 15-minute window in loadRecentPicture.
     */
    private static final long MINUTE = 60 * 1000;
    public ImageView newPictureImage;
    public View picturePanel;
    /**
     * Latest album item found by loadRecentPicture; showNewPicture adds it to the picker.
     */
    public AlbumItem selectedAlbumItem;
    public AlbumBucketLoader attachmentHelper;
    public NBSTraceUnit nbsTraceUnit;

    //录音
    public View recordPanel;
    public View uploadingView;
    public View coverView;
    /**
     * A new value is made each time the view is created. It goes to the recorder fragment and to
     * onDestroy, which releases the recorder only if it belongs to this value.
     */
    public String recordUuid; //标识该语音源
    public RecordVoiceFragment recordVoiceFragment;

    /**
     * onReplyText is the plain send, from submit or once a voice or video attachment is ready.
     * onReply carries an operation item not handled here, with type set to that item's string
     * resource id.
     */
    public interface ReplyListener {
        void onReplyText(
                                 String content,
                                 String atToName,
                                 List<AtToInfo> remindList,
                                 List<AlbumItem> images,
                                 List<Attachment> videos);

        void onReply(
                                 int type,
                                 String content,
                                 String atToName,
                                 List<AtToInfo> remindList,
                                 List<AlbumItem> images,
                                 List<Attachment> videos);
    }

    /**
     * Voice entries from the picker go through operationListener, so they pass the same
     * upload-in-progress and voice-call checks as the operations grid.
     */
    public ReplySelectImageFragment.ImageSelectListener selectImageListener = new ReplySelectImageFragment.ImageSelectListener() {
        @Override
        public void onVoiceInput() {
            if (operationListener != null) {
                operationListener.onPageSelected(R.string.attach_voice_input);
            }
        }

        @Override
        public void onVoiceRecord() {
            if (operationListener != null) {

                operationListener.onPageSelected(R.string.attach_voice);
            }
        }

        @Override
        public void onVideoSelected(Uri uri) {
            if (!isAdded()) return;
            uploadVideo(uri);
        }

        @Override
        public boolean canTakePhoto() {
            return isFromMain;
        }

        @Override
        public void onCountChanged(int count) {
            // Example: with inputType 1, deselecting the last image calls switchPanel(1), and when
            // isFromMain is true and no images remain, the operations grid replaces the picker.
            imageCount = count;
            if (count != 0) {
                showPanel(selectImageFragment);
                imageCountView.setText("" + count);
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                //当图片全部取消选中且输入方式不为0时,恢复初始面板
                if (inputType != 0) {
                    switchPanel(panelType);
                }
                imageCountView.setVisibility(View.GONE);
            }
            // Image count is one of the three inputs that enable submit.
            updateSubmitState();
        }

        @Override
        public Activity getHostActivity() {
            // Returns null once the fragment is detached.
            if (!isAdded()) return null;
            return activity;
        }
    };
    /**
     * Shared by topicOperationFragment and smileFragment; position is the string resource id of
     * the chosen item, not an index.
     */
    public ChatExpressionCallback operationListener = new NoOpChatListener() {
        @Override
        public void onPageSelected(int position) {
            if (!isAdded()) return;
            // The stored flag is true while a video upload runs. The video item is checked before
            // the general block, so it shows the upload dialog instead of the toast; every other
            // item stops with a toast.
            boolean isUploading = (boolean) SharedPrefsUtils.getValue(activity, "UPLOADTASKSTATE", false);
            if (position == R.string.attach_video) {
                if (isUploading) {
                    VideoUploadHelper.showUploadDialog(activity, submitButton);
                } else {
                    VideoUploadHelper.openVideoSelector(activity);
                }
                return; //拍摄视频
            }
            if (isUploading) {
                CxToast.makeText(activity, "视频上传中,请稍后...").show();
                return;
            }
            // Voice recording and live items are refused while a voice call instance exists.
            if (VoiceCallManager.hasInstance() && (position == R.string.attach_voice || position == R.string.attach_live)) {
                CxToast.makeText(activity, "正在语音通话，请稍后再试").show();
                return;
            }
            // Any chosen item dismisses the recent-photo prompt.
            if (picturePanel.getVisibility() == View.VISIBLE) {
                picturePanel.setVisibility(View.GONE);
            }

            if (position == R.string.attach_take_pic) { //拍照
                // The camera launch is given recordingActive.
                selectImageFragment.launchCamera(activity, NewReplyEditorFragment.this, recordingActive);
            } else if (position == R.string.attach_picture) { //图片
                selectImageFragment.launchAlbum(activity, NewReplyEditorFragment.this, canChooseOriginalImg, 0);
            } else if (position == R.string.attach_voice || position == R.string.attach_voice_input) { //录音
                showRecordPanel();
            } else if (replyListener != null) {
                replyListener.onReply(position, getReplyText(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
            }
        }

        @Override
        public void onSmileSelected(SmileUtils.SmileData smile) {
            insertSmile(smile);
        }
    };

    /**
     * The "[del]" code acts as backspace by sending a DEL key event to the field. Other smileys go
     * in at the cursor, or are appended when there is no cursor or it is at the end: with 5
     * characters, cursor 5 appends and cursor 2 inserts at 2.
     */
    public final void insertSmile(SmileUtils.SmileData smile) {
        try {
            if (!"[del]".equals(smile.code)) {
                int index = replyEditText.getSelectionStart();
                Spannable spannableString = SmileUtils.getSmiledText(activity, smile);
                Editable editable = replyEditText.getEditableText();
                if (index < 0 || index >= editable.length()) {
                    editable.append(spannableString);
                } else {
                    editable.insert(index, spannableString);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * recordingActive is set when a voice upload starts and cleared on ready, failure, close,
     * delete or discard. voiceUnuploaded is set when recording stops and cleared on ready, delete
     * or discard.
     */
    public boolean recordingActive = false;
    public boolean voiceUnuploaded = false;
    public RecordVoiceFragment.RecordVoiceListener recordListener = new RecordVoiceFragment.RecordVoiceListener() {

        @Override
        public void onResumeRecord() {
            // Going back to recording hides the keyboard and shows the record panel again.
            hideKeyboard();
            setRecordPanelVisibility(View.VISIBLE);
        }

        @Override
        public void onConfirmWithoutRecord() {
        }

        @Override
        public void onRecordClose() {
            recordingActive = false;
            // Closing the recorder restores the first panel chosen from the arguments.
            switchPanel(panelType);
        }

        @Override
        public void onPermissionResult(boolean isPaused) {
        }

        @Override
        public void onStopped() {
            voiceUnuploaded = true;
        }

        @Override
        public void onUploadFailed() {
            recordingActive = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onUploadStarted() {
            recordingActive = true;
        }

        @Override
        public void onUploadStart() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            if (attachment != null) {
                // A ready voice attachment triggers an immediate send, so finishing an upload
                // sends the reply. A null attachment still sends, just without it.
                attachments.add(attachment);
            }
            sendReply();
            recordingActive = false;
            voiceUnuploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onRecordCancelled() {
        }

        @Override
        public void onRecordDeleted() {
            recordingActive = false;
            voiceUnuploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            // Deleting a recording resets both flags and the upload views, then restores the first
            // panel.
            switchPanel(panelType);
        }
    };

    /**
     * Trimmed for sending; finishEditing passes the untrimmed content instead.
     */
    public String getReplyText() {
        return replyEditText.getReplyContent().trim();
    }

    public String getAtToNameJson() {
        return replyEditText.getAtToNameJsonString();
    }

    /**
     * Falls back to historyImages when the picker reports no selection but imageCount is nonzero,
     * as at start, when imageCount equals the number of history images.
     */
    public List<AlbumItem> getSelectedImages() {
        if (selectImageFragment.getSelectedImages().size() == 0 && imageCount != 0) {
            return historyImages;
        } else {
            return selectImageFragment.getSelectedImages();
        }
    }

    public final boolean hasImages() {
        if (imageCount == 0) {
            return false;
        }
        return true;
    }

    /**
     * Uses the edit text's window token, so it only works once the view is attached.
     */
    public void hideKeyboard() {
        ((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    /**
     * The picker gets the same history images, limits and source as this fragment through its
     * bundle. The operation and smiley listeners are wired later in initListeners, so this must
     * run first.
     */
    public final void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("historyImages", historyImages);
        bundle.putInt("canChooseOriginalImg", canChooseOriginalImg);
        bundle.putInt("imageMaxCount", imageMaxCount);
        bundle.putString("from", from);
        selectImageFragment = ReplySelectImageFragment.newInstance(bundle);
        topicOperationFragment = new TopicOperationFragment();
        topicOperationFragment.setReply(true);
        topicOperationFragment.setManager(isManager);
        topicOperationFragment.setShowExam(showExam);
        topicOperationFragment.setCourseGroup(isCourseGroup);
        smileFragment = new SmileFragment();
        selectImageFragment.setListener(selectImageListener);
    }

    /**
     * History text is turned into smiley spans and the cursor is placed at its end; the submit
     * state is then computed from the restored text.
     */
    public final void initText() {
        replyEditText.setHint(hintText);
        if (!StringUtils3.isEmpty(historyText)) {
            CharSequence smiledText = SmileUtils.getSmiledText(getActivity(), historyText, 0);
            replyEditText.setText(smiledText);
            replyEditText.setSelection(smiledText.length());
        }
        updateSubmitState();
    }

    /**
     * A separate ClickListener instance per view, each dispatching on view id. The touch listener
     * closes the panels whenever the field is touched.
     */
    public final void initListeners() {
        clickContainer.setOnClickListener(new ClickListener());
        selectImageButton.setOnClickListener(new ClickListener());
        smileButton.setOnClickListener(new ClickListener());
        submitButton.setOnClickListener(new ClickListener());
        picturePanel.setOnClickListener(new ClickListener());
        replyEditText.addTextChangedListener(textWatcher);
        replyEditText.setOnTouchListener(touchListener);
        topicOperationFragment.setItemClickListener(operationListener);
        smileFragment.setItemClickListener(operationListener);
    }

    /**
     * Returns false only when there is no bundle. Missing keys give 0, false or null, except
     * historyImages, which becomes an empty list so imageCount starts at 0. Argument attachments
     * are added to the existing list.
     */
    public final boolean parseArguments() {
        Bundle extras = getArguments();
        if (null == extras) {
            return false;
        }
        hintText = extras.getString("hintText");
        historyText = extras.getString("historyText");
        imageMaxCount = extras.getInt("imageMaxCount");
        historyImages = extras.getParcelableArrayList("historyImages");
        if (null == historyImages) {
            historyImages = new ArrayList<>();
        }
        imageCount = historyImages.size();
        canChooseOriginalImg = extras.getInt("canChooseOriginalImg");
        inputType = extras.getInt("inputType");
        showExam = extras.getBoolean("showExam", false);
        isManager = extras.getBoolean("isManager", false);
        isCourseGroup = extras.getBoolean("isCourseGroup", false);
        isFromMain = extras.getBoolean("isFromMain", false);
        from = extras.getString("from");
        List<Attachment> attachList = extras.getParcelableArrayList("attachments");
        if (attachList != null && !attachList.isEmpty()) {
            attachments.addAll(attachList);
        }
        // Kept so every later "restore first panel" call goes back to the same panel.
        panelType = inputType;
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Hands the current content back to the host activity, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        finishEditing();
        return false;
    }

    /**
     * Does nothing unless the host is a ReplyEditorActivity.
     */
    public void finishEditing() {
        if (getActivity() instanceof ReplyEditorActivity) {
            ((ReplyEditorActivity) getActivity()).onImagesPrepared(replyEditText.getReplyContent(), getSelectedImages());
        }
    }

    /**
     * Re-enables the button, then lets updateSubmitState disable it again if nothing is left to
     * send.
     */
    public void enableSubmit() {
        submitButton.setEnabled(true);
        updateSubmitState();
    }

    /**
     * Picker items, text and attachments are reset, and the submit state is recomputed from the
     * emptied input.
     */
    public void clearInput() {
        selectImageFragment.clearItems();
        replyEditText.setText("");
        replyEditText.setHint(hintText);
        // A new list, as the host may still read the one it was handed with the sent reply.
        attachments = new ArrayList<>();
        updateSubmitState();
        hideKeyboard();
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    /***
     * 输入的内容为空时,不能提交
     */
    public final void updateSubmitState() {
        // Submit is enabled when there is text, an image or an attachment. Example: empty text,
        // imageCount 0 and one voice attachment gives enabled. The untrimmed text is checked, so
        // whitespace alone counts as text.
        if (StringUtils3.isEmpty(replyEditText.getText().toString())
                && imageCount <= 0
                && attachments.isEmpty()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 初始布局
     */
    public final void initPanel() {
        // Panel 1 also starts the background lookup for a recent photo.
        initText();
        switchPanel(panelType);
        if (panelType == 1) {
            loadRecentPicture();
        }
    }

    /**
     * 按类型切换底部面板
     */
    public final void switchPanel(int index) {
        // 0 shows only the keyboard; 1 shows the picker, or the operations grid when isFromMain is
        // true and there are no images; 2 is the keyboard with the image button made unclickable;
        // 3 shows smileys. Any other value only hides the record panel.
        recordPanel.setVisibility(View.GONE);
        switch (index) {
            case 2:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();  //弹出软键盘
                selectImageButton.setClickable(false);
                break;
            case 1:
                if (isFromMain && !hasImages()) {
                    showPanel(topicOperationFragment);
                } else {
                    showPanel(selectImageFragment);
                }
                break;
            case 3:
                showPanel(smileFragment);
                break;
            case 0:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();  //弹出软键盘
                break;
            default:
                break;
        }
    }

    public void showKeyboard() {
        replyEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);//强制显示软键盘
    }

    /**
     * The keyboard is hidden first and the panel is shown 100 ms later. The transaction uses
     * commitAllowingStateLoss so it does not throw when called after state is saved.
     */
    public final void showPanel(Fragment fragment) {
        hideKeyboard();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, fragment).commitAllowingStateLoss();
        handler32.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                operaPanel.setVisibility(View.VISIBLE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100L);
        setRecordPanelVisibility(View.GONE);
        picturePanel.setVisibility(View.GONE);
    }

    /**
     * If the fragment is already added, the footer's visibility is flipped; otherwise the fragment
     * replaces the panel. Example: tapping the smiley button twice shows the grid, then hides it.
     */
    public final void togglePanel(Fragment fragment) {
        if (fragment.isAdded()) {
            if (operaPanel.getVisibility() == View.VISIBLE) {
                operaPanel.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                setRecordPanelVisibility(View.GONE);
                handler32.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        operaPanel.setVisibility(View.VISIBLE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        } else {
            showPanel(fragment);
        }
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the edit text still handle the touch, so it takes focus and
            // shows its cursor.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {  //触摸到EditText获取焦点
                operaPanel.setVisibility(View.GONE);
                setRecordPanelVisibility(View.GONE);
                picturePanel.setVisibility(View.GONE);
            }
            return false;
        }
    };

    /**
     * Reads historyImages, so parseArguments must have run before this.
     */
    public final void initView(View view) {
        clickContainer = view.findViewById(R.id.rlClickContainer);
        selectImageButton = view.findViewById(R.id.btnSelectImage);
        imageCountView = view.findViewById(R.id.tvImageCount);
        replyEditText = view.findViewById(R.id.etReplyText);
        smileButton = view.findViewById(R.id.btn_smilies);
        submitButton = view.findViewById(R.id.btnSubmit);
        submitButton.setEnabled(false);
        operaPanel = view.findViewById(R.id.rlOperaPanel);
        picturePanel = view.findViewById(R.id.ll_new_picture);
        newPictureImage = view.findViewById(R.id.img_new_picture);
        uploadingView = view.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        coverView = view.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);
        recordPanel = view.findViewById(R.id.rlOperaRecodePanel);
        if (historyImages.size() > 0) {
            imageCountView.setText("" + historyImages.size());
            imageCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created at attach and released in onDestroy; loadRecentPicture depends on it.
        attachmentHelper = new AlbumBucketLoader(getContext());
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing calls bracket the lifecycle callbacks; the begin and end calls in onCreateView
        // are paired on both return paths.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment", container);
        // Without arguments the host activity is finished and no view is returned.
        if (!parseArguments()) {
            activity.finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
            return null;
        }
        // The order matters: initView needs the parsed fields, and initListeners needs the
        // fragments from initFragments.
        recordUuid = UUID.randomUUID().toString();
        View view = inflater.inflate(R.layout.fragment_new_reply_editor, container, false);
        initView(view);
        initFragments();
        initListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first panel is chosen here, after the views and child fragments exist.
        initPanel();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment",
                        this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
        // The footer panel starts hidden each time the fragment resumes.
        if (operaPanel.getVisibility() == View.VISIBLE) {
            operaPanel.setVisibility(View.GONE);
        }
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.topic.NewReplyEditorFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is released only if this editor's source value owns it; the album loader is
        // released as well.
        AudioRecordManager.releaseIfSource(recordUuid);
        attachmentHelper.release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit recomputes whether submit is allowed.
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The button is disabled before handing off so a second tap cannot send twice; enableSubmit or
     * clearInput turn it back on. With no listener nothing is sent and the button stays as it was.
     */
    public final void sendReply() {
        if (replyListener != null) {
            submitButton.setEnabled(false);
            replyListener.onReplyText(getReplyText(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
        }
    }

    public final void uploadVideo(Uri uri) {
        // On success the video attachment is added and the reply is sent right away; an error
        // message is shown only if it is non-empty.
        VideoUploadHelper.uploadCompressedVideo(activity, uri, new  VideoUploadHelper.UploadListener() {

            @Override
            public void onError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    CxToast.makeText(activity, msg).show();
                }
            }

            @Override
            public void onAttachment(Attachment attachment) {
                attachments.add(attachment);
                sendReply();
            }
        }, submitButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result carries the video as its data URI; a local pick carries a file path in
        // the "video_uri" extra, which is turned into a file URI.
        if (requestCode == REQ_CAMERA_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    uploadVideo(uri);
                }
            }
        } else if (requestCode == REQ_LOCAL_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("video_uri");
                    if (!StringUtils3.isBlank(path)) {
                        Uri uri = Uri.fromFile(new File(path));
                        uploadVideo(uri);
                    }
                }
            }
        } else if (selectImageFragment != null) {
            selectImageFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    public boolean recordEventPosted;

    /**
     * PanelState events are posted only while a voice upload is active and not merely stopped.
     * Each show posts; a hide posts once until the next show. Example from a fresh start: hide,
     * hide, show, hide posts false, nothing, true, false.
     */
    public void setRecordPanelVisibility(int visibility) {
        recordPanel.setVisibility(visibility);
        if (recordingActive && !voiceUnuploaded) {
            boolean isDisplay = visibility == View.VISIBLE;
            if (isDisplay) {
                EventBus.getDefault().post(new PanelState(isDisplay));
                recordEventPosted = false;
            } else if (recordEventPosted == false) {
                EventBus.getDefault().post(new PanelState(isDisplay));
                recordEventPosted = true;
            }
        }
    }

    /**
     * The message depends on whether a stopped recording is waiting for upload. Confirming
     * releases the recorder and clears both flags, then either sends or hands the content back;
     * cancelling changes nothing.
     */
    public void showRecordDiscardDialog(final boolean isSubmit) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        if (voiceUnuploaded) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioRecordManager.releaseInstance();
                        recordingActive = false;
                        voiceUnuploaded = false;
                        if (isSubmit) {
                            sendReply();
                        } else {
                            //取消编辑状态
                            finishEditing();
                        }
                    }
                });
        dialog.show();
    }

    public final void showRecordPanel() {
        hideKeyboard();
        picturePanel.setVisibility(View.GONE);
        operaPanel.setVisibility(View.GONE);
        //录音
        RecordVoiceFragment voiceFragment = new RecordVoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("record_uuid", recordUuid);
        voiceFragment.setArguments(bundle);
        voiceFragment.setListener(recordListener);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.flRooterRecodePanel, voiceFragment, voiceFragmentTag)
                .commitAllowingStateLoss();
        recordPanel.setVisibility(View.VISIBLE);
    }


    /**
     * The album lookup runs in the background. The result is ignored if the fragment has been
     * detached or nothing was found, and errors are dropped.
     */
    public final void loadRecentPicture() {
        //耗时操作
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<AlbumItem>() {
                    @Override
                    public AlbumItem doInBackground() {
                        return attachmentHelper.getLatestItem(getActivity());
                    }
                })
                .enqueue(new TaskCallback<AlbumItem>() {
                    @Override
                    public void onComplete(AlbumItem imageItem) {
                        if (!isAdded()) return;
                        if (imageItem == null) {
                            return;
                        }
                        // 仅显示十五分钟内拍摄且之前未显示过的图片
                        selectedAlbumItem = imageItem;
                        long time = System.currentTimeMillis();
                        long dateTaken = imageItem.getTokenTime();
                        // Example: a photo taken 5 minutes ago that is newer than the stored time
                        // is shown, and its time is stored, so the next editor opened does not
                        // offer it again. Photos older than 15 minutes are never offered.
                        if ((time - dateTaken < 15 * MINUTE)) {
                            SharedPreferences recentPic = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
                            long lst = recentPic.getLong("last_picture_time", 0);
                            if (dateTaken <= lst) {
                                picturePanel.setVisibility(View.GONE);
                            } else {
                                picturePanel.setVisibility(View.VISIBLE);

                                // Falls back to the full media path when the thumbnail path is
                                // empty or its file does not exist.
                                String path = imageItem.getThumbPath();
                                if (StringUtils2.isEmpty(path)) {
                                    path = imageItem.getMediaPath();
                                } else {
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        path = imageItem.getMediaPath();
                                    }
                                }
                                String url = "file://" + path;
                                Glide.with(activity)
                                        .load(url)
                                        .into(newPictureImage);
                                recentPic.edit().putLong("last_picture_time", dateTaken).commit();
                            }
                        } else {
                            picturePanel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable pThrowable) {

                    }

                });

    }

    /**
     * Routes each click by view id; ids not listed do nothing.
     */
    @NBSInstrumented
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int i = v.getId();
            if (i == R.id.btnSubmit) {
                onSubmitClicked();
            } else if (i == R.id.rlClickContainer) {
                // Tapping outside the editor asks before discarding a recording; otherwise it
                // hands the content back right away.
                if (recordingActive || voiceUnuploaded) {
                    showRecordDiscardDialog(false);
                } else {
                    finishEditing();
                }
            } else if (i == R.id.btnSelectImage) {
                onSelectImageClicked();
            } else if (i == R.id.btn_smilies) {
                togglePanel(smileFragment);
            } else if (i == R.id.ll_new_picture) {
                showNewPicture();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Closes the prompt, opens the picker and adds the offered photo to it, whose listener then
     * updates the count.
     */
    public final void showNewPicture() {
        picturePanel.setVisibility(View.GONE);
        if (selectedAlbumItem == null) return;
        showPanel(selectImageFragment);
        selectImageFragment.appendItem(selectedAlbumItem);
    }

    /**
     * While recording, the image button re-opens the recorder instead. Otherwise it toggles the
     * operations grid when there are no images and isFromMain is true, and the picker in all other
     * cases.
     */
    public final void onSelectImageClicked() {
        if (recordingActive || voiceUnuploaded) {
            hideKeyboard();
            setRecordPanelVisibility(View.VISIBLE);
        } else {
            if (imageCount <= 0 && isFromMain) { //去 TopicOperationFragment
                togglePanel(topicOperationFragment);
            } else {                     //去 ReplySelectImageFragment
                togglePanel(selectImageFragment);
            }
        }
    }

    public final void onSubmitClicked() {
        // Repeated fast taps are ignored. A running video upload is checked first, then an
        // unfinished recording, and only then is the reply sent.
        if (CommonUtils.isFastClick()) return;
        boolean isTaskUploading = (boolean) SharedPrefsUtils.getValue(activity, "UPLOADTASKSTATE", false);
        //上传视频时在先判断
        if (isTaskUploading) {
            // 提示框上传视频任务
            VideoUploadHelper.showUploadDialog(activity, submitButton);
        } else if (recordingActive || voiceUnuploaded) {
            showRecordDiscardDialog(true);
        } else {
            sendReply();
        }
    }

}
