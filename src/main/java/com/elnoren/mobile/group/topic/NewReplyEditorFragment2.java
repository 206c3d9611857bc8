/*
 * Runs a reply editor for a group topic. It combines a text field that takes mentions and smileys
 * with a footer container that swaps between operation, image, smiley and voice-input child
 * fragments, and it hands finished replies, drafts and anonymity changes to an OnReplyListener.
 * onCreateView reads the arguments, builds the views and child fragments, and wires the listeners,
 * in that order. onActivityCreated then picks the first panel from the input mode. The fields
 * currentTag, recording, recordNotUploaded, imageCount and attachments are shared by the click,
 * touch, panel and back handlers. They decide which panel opens, whether submit is enabled, and
 * whether a confirmation dialog comes first.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.SmileFragment;
import com.elnoren.mobile.chat.ui.VoiceInputFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicOperationFragment;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event4.PanelState;
import app.group.ui.NoOpChatListener;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that owns the reply text, the footer panels and the collected images and attachments.
 * Every send, draft and anonymity change goes out through replyListener, and each of those calls
 * is skipped when no listener has been set. The child panels are added lazily to one container
 * under fixed tags. Later they are shown or hidden rather than re-added, except the voice panel,
 * which is removed on each setupPane.
 */
@NBSInstrumented
public class NewReplyEditorFragment2 extends BaseFragment2 implements BackPressHandler {
    NBSTraceUnit _nbs_trace;
    private ImageView selectImageButton;
    private TextView imageCountView;
    private AtToInBlueEditText replyEditText;
    private Button smileButton;
    private Button submitButton;
    private View operationPanel;
    /**
     * Built in initFragments with the history images and limits, added under imageTag the first
     * time the image panel opens, and also handed every activity result that is not a video pick.
     */
    private ReplySelectImageFragment imageFragment;
    private TopicOperationFragment operationFragment;
    private SmileFragment smileFragment;
    /**
     * May be null; each caller checks it before sending, saving a draft or reporting the anonymity
     * state.
     */
    private OnReplyListener replyListener;

    private String hintText; // 编辑区提示
    // 带来的历史文本
    private String historyText;

    private ArrayList<AlbumItem> historyImages;// 带来的历史图片列表
    /**
     * Read from the arguments and passed both to the image fragment and to every album launch from
     * the operation panel.
     */
    private int canChooseOriginalImg;
    private int imageMaxCount;
    /**
     * Decides between the operation panel and the image panel when there are no images, and is
     * also the answer the image fragment gets from canTakePhoto.
     */
    private boolean isFromMain;
    private boolean recording;//录音中
    private boolean recordNotUploaded;//录音未上传
    /**
     * Input mode from the arguments; copied once into inputMode, which later changes as images
     * come and go while this value stays as read.
     */
    private int inputType;
    // 标记放置的fragment
    private String voiceTag = "tag_voice";
    private String imageTag = "tag_image";
    private String operationTag = "tag_operation";
    private String smileTag = "tag_smile";
    /**
     * currentTag holds this value whenever no panel is marked as open, so switchPanel never treats
     * a hidden footer as a repeat tap.
     */
    private String noneTag = "tag_none";
    private String voiceInputTag = "tag_voice_input";
    // 缓存多个附件
    private List<Attachment> attachments = new ArrayList<>();
    /**
     * Used only to post the delayed reveal of operationPanel after each panel switch.
     */
    private Handler handler33 = new Handler();
    private Group group;
    private boolean anonymous; // 匿名提交
    /**
     * Forwarded to the image fragment as "from"; readArguments replaces the empty default with the
     * argument value, which can be null when the key is absent.
     */
    private String fromSource = "";

    private boolean anonymousOpenState;//匿名回复是否开启
    private boolean isRoleStudent;//是否是学生
    private View anonymityView;
    private AppCompatTextView anonymityCheckBox;

    /**
     * Suggestion strip for a recently taken photo; every panel switch and every touch on the text
     * field hides it.
     */
    private View newPictureLayout;
    private ImageView newPictureImage;
    /**
     * Latest album item found by loadRecentImage, kept so a tap on the suggestion strip can append
     * it to the image panel.
     */
    private AlbumItem selectedAlbumItem;

    /**
     * Hidden while the voice fragment reports a background recording layout, and shown again when
     * a recording is discarded.
     */
    private View textPanel;
    private View uploadingView;
    private View coverView;
    /**
     * Guards the "not discarded" PanelState event so that hiding the panel repeatedly during a
     * recording posts it only once, until the panel is shown again.
     */
    private boolean recordStopped;

    // 当前显示的菜单面板
    private String currentTag = noneTag;
    private String lastTag = "";
    /**
     * Created in onAttach and released in onDestroy; loadRecentImage queries it from a background
     * job.
     */
    private AlbumBucketLoader albumHelper;
    // 面板点击回调
    ChatExpressionCallback panelListener = new NoOpChatListener() {

        // Smiley picks from the smiley panel go straight into the text field at the cursor.
        @Override
        public void onSmileSelected(SmileUtils.SmileData smileData) {
            insertSmile(smileData);
        }

        @Override
        public void onPageSelected(int stringId) {
            // Panel callbacks can arrive after detaching, when hostActivity and the child
            // fragments can no longer be used.
            if (!isAdded()) {
                return;
            }
            // A shared-preferences flag for a video upload in progress; it is read fresh on every
            // tap so that it reflects the uploader's current state.
            boolean videoUploadState = (boolean) SharedPrefsUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
            // The video item is handled even during an upload: it shows the upload dialog instead
            // of a second picker, then returns before the other checks run.
            if (stringId == R.string.attach_video) {
                if (videoUploadState) {
                    VideoUploadHelper.showUploadDialog(hostActivity, submitButton);
                } else {
                    VideoUploadHelper.openVideoSelectorFragment(NewReplyEditorFragment2.this);
                }
                return;
            }
            // Every item other than video is blocked while a video upload runs.
            if (videoUploadState) {
                CxToast.makeText(hostActivity, "视频上传中,请稍后...").show();
                return;
            }
            // Only voice recording and live items are refused during an active voice call; camera,
            // album and the rest still proceed.
            if (VoiceCallManager.hasInstance() && (stringId == R.string.attach_voice || stringId == R.string.attach_live)) {
                CxToast.makeText(hostActivity, "正在语音通话，请稍后再试").show();
                return;
            }
            // Any recent-photo suggestion is dismissed before a picker or panel takes over the
            // footer.
            if (newPictureLayout.getVisibility() == View.VISIBLE) {
                newPictureLayout.setVisibility(View.GONE);
            }
            // The recording flag goes along to the camera launch, so the image fragment can take
            // it into account.
            if (stringId == R.string.attach_take_pic) {
                imageFragment.launchCamera(hostActivity, NewReplyEditorFragment2.this, recording);
            } else if (stringId == R.string.attach_picture) {
                // The last argument is the album mode; the album item and the attach_aubum item
                // open the same picker with 0 and 2.
                imageFragment.launchAlbum(hostActivity, NewReplyEditorFragment2.this, canChooseOriginalImg, 0);
            } else if (stringId == R.string.attach_voice_input) {
                showVoicePanel();
            } else if (stringId == R.string.attach_aubum) {
                imageFragment.launchAlbum(hostActivity, NewReplyEditorFragment2.this, canChooseOriginalImg, 2);
            } else {
                // Any item not handled above is passed to the host with its string id as the send
                // type, together with the trimmed text, mentions, images and cached attachments.
                if (replyListener != null) {
                    replyListener.onSendReply(stringId, getReplyContent2(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
                }
            }
        }


    };

    /**
     * Callbacks from the image fragment. Voice requests loop back through panelListener so that
     * they get the same video-upload and voice-call checks as a tap on the panel.
     */
    private ReplySelectImageFragment.ImageSelectListener imageSelectListener = new ReplySelectImageFragment.ImageSelectListener() {

        @Override
        public void onVoiceInput() {
            if (panelListener != null) {
                panelListener.onPageSelected(R.string.attach_voice_input);
            }
        }

        @Override
        public void onVoiceRecord() {
            if (panelListener != null) {
                panelListener.onPageSelected(R.string.attach_voice);
            }
        }

        @Override
        public void onVideoSelected(Uri videoUri) {
            if (!isAdded()) {
                return;
            }
            uploadSelectedVideo(videoUri);
        }

        // Photo taking from the image fragment is allowed only for a main reply.
        @Override
        public boolean canTakePhoto() {
            return isFromMain;
        }

        // Each change in the image fragment's selection updates imageCount, the badge, the panel
        // and the submit button.
        @Override
        public void onCountChanged(int count) {
            setImageCountAndPanel(count);
        }

        @Override
        public Activity getHostActivity() {
            // Returns null once detached, so the image fragment has to handle a missing activity.
            if (!isAdded()) {
                return null;
            }
            return hostActivity;
        }
    };
    /**
     * Set in onAttach and used for dialogs, toasts, preferences and the keyboard; onCreateView
     * finishes it when the arguments are missing.
     */
    private Activity hostActivity;

    /**
     * Only onTextChanged acts: every edit rechecks whether submit can be enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the voice-input fragment's events and keeps recording, recordNotUploaded and the
     * uploading and cover overlays in step with them; the submit and back paths read those flags
     * to decide whether to prompt.
     */
    private VoiceInputFragment.RecordCallback voiceInputListener = new VoiceInputFragment.RecordCallback() {
        @Override
        public void onRecordReset() {
            // Hides the keyboard and reopens the voice panel; with a recording running, this also
            // posts a "discarded" PanelState.
            hideKeyboard();
            updateOperationPanel(View.VISIBLE);
        }

        @Override
        public void onRecordStarted() {

        }

        @Override
        public void startRecording() {
            // Clears the recording flag and rebuilds the pane for the current mode, and that
            // rebuild removes the voice fragment from the footer.
            recording = false;
            setupPane(inputMode);
        }

        @Override
        public void setRecordingVisible(boolean visible) {
        }

        // Called with a finished voice result. It adds the attachment when one is given, joins any
        // text already typed in front of the recognised text, and submits at once. Example: the
        // editor holds "Hi " and text is "there", so "Hi there" is sent. With null text and an
        // empty editor, an empty string is sent. The editor text is taken untrimmed here, unlike
        // submitReplyContent.
        @Override
        public void sendAttachment(Attachment attachment, String text) {
            if (attachment != null) {
                attachments.add(attachment);
            }
            if (StringUtils3.isEmpty(text)) {
                text = "";
            }
            String content = replyEditText.getReplyContent();
            if (!StringUtils3.isEmpty(content)) {
                text = content.concat(text);
            }
            // The flags and overlays are cleared only after the submit call, so the submit button
            // is already disabled when the uploading label goes away.
            submitReplyText(text);
            recording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void sendRecording(int type, File recordFile, String text, long playTime) {
            // Only marks the recording as pending, so that submit and back ask whether to give it
            // up before going on.
            recordNotUploaded = true;
        }

        @Override
        public void onInputStart() {
            recording = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        // This resume event sets recording to true; onInputStart and startRecording set it back to
        // false.
        @Override
        public void onInputResume() {
            recording = true;
        }

        // Shows the uploading label; sendAttachment, onInputStart and discardRecording hide it
        // again.
        @Override
        public void onInputStop() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInputCancel() {
        }

        @Override
        public void discardRecording() {
            // Resets every recording flag and overlay, removes the voice panel by rebuilding the
            // pane, and brings the text row back in case a background layout hid it.
            recording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            setupPane(inputMode);
            textPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void setRecordingLayout(boolean background) {
            // true hides the text row and false shows it.
            textPanel.setVisibility(background ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Arguments are only stored here; they are read in onCreateView, and when there are none the
     * host activity is finished.
     */
    public static NewReplyEditorFragment2 newInstance(Bundle args) {
        NewReplyEditorFragment2 f = new NewReplyEditorFragment2();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns false only when there is no argument bundle at all. Missing keys fall back to
     * defaults: false, 0 or null, with historyImages turned into an empty list.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        group = args.getParcelable("group");
        anonymousOpenState = args.getBoolean("anonymousOpenState", false);
        hintText = args.getString("hintText");
        historyText = args.getString("historyText");
        imageMaxCount = args.getInt("imageMaxCount");
        historyImages = args.getParcelableArrayList("historyImages");
        // Replaced with an empty list so that the size read below and the video items added by
        // splitAttachments have a list to work on.
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        // Taken before splitAttachments runs, so it counts only the images passed in directly.
        imageCount = historyImages.size();
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        inputType = args.getInt("inputType");
        showExam = args.getBoolean("showExam", false);
        isManager = args.getBoolean("isManager", false);
        isCourseGroup = args.getBoolean("isCourseGroup", false);
        isFromMain = args.getBoolean("isFromMain", false);
        isRoleStudent = args.getBoolean("isRoleStudent", false);
        editReply = args.getParcelable("editReply");
        fromSource = args.getString("from");

        // Raw list from the bundle. Video attachments turn into album items in historyImages, and
        // the rest go to the attachments cache.
        List parcelableArrayList = args.getParcelableArrayList("attachments");
        if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
            splitAttachments(parcelableArrayList);
        }
        // The working mode starts from the argument; setImageCountAndPanel later changes only this
        // copy.
        inputMode = inputType;
        return true;
    }

    /**
     * Looks up the views and sets their first state. Submit stays disabled until initEditor calls
     * refreshSubmitButton, and the anonymity row is set from the arguments and the group's rights.
     */
    private void initView(View root) {
        selectImageButton = root.findViewById(R.id.btnSelectImage);
        selectImageButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageCountView = root.findViewById(R.id.tvImageCount);
        replyEditText = root.findViewById(R.id.etReplyText);
        smileButton = root.findViewById(R.id.btn_smilies);
        smileButton.setContentDescription("表情按钮");
        submitButton = root.findViewById(R.id.btnSubmit);
        submitButton.setEnabled(false);
        operationPanel = root.findViewById(R.id.rlOperaPanel);
        newPictureLayout = root.findViewById(R.id.ll_new_picture);
        newPictureImage = root.findViewById(R.id.img_new_picture);
        uploadingView = root.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        coverView = root.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);
        textPanel = root.findViewById(R.id.rlTextPanel);
        // The badge uses the full history list, which by now also holds any video items built from
        // the attachments.
        if (historyImages.size() > 0) {
            imageCountView.setText(historyImages.size() + "");
            imageCountView.setVisibility(View.VISIBLE);
        }
        anonymityView = root.findViewById(R.id.il_anonymity);
        anonymityCheckBox = root.findViewById(R.id.cb_selector);
        // Turning anonymity on needs confirmation in a dialog, while turning it off applies at
        // once and tells the listener.
        anonymityCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!anonymous) {
                    if (isAdded()) {
                        showAnonymityConfirm();
                    }
                } else {
                    anonymous = false;
                    setAnonymityIcon(com.gartetor.R.drawable.icon_anonymity_unchecked);
                    if (isAdded()) {
                        anonymityCheckBox.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
                    }
                    if (replyListener != null) {
                        replyListener.onAnonymousChanged(false);
                    }
                }
            }
        });
        // The first state comes from the argument alone, and the listener, if it is already set,
        // gets that same value.
        if (anonymousOpenState) {
            anonymous = true;
            setAnonymityIcon(com.gartetor.R.drawable.icon_anonymity_checked);
            if (isAdded()) {
                anonymityCheckBox.setTextColor(getResources().getColor(com.gartetor.R.color.blue_0099ff));
            }
        } else {
            anonymous = false;
            setAnonymityIcon(com.gartetor.R.drawable.icon_anonymity_unchecked);
            if (isAdded()) {
                anonymityCheckBox.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
            }
        }
        if (replyListener != null) {
            replyListener.onAnonymousChanged(anonymousOpenState);
        }
        // The anonymity row appears only when the group's rights allow anonymous replies (value 1)
        // and no existing reply is being edited; a missing group or missing rights hide it.
        if (group != null && group.getGroupAuth() != null) {
            if (group.getGroupAuth().getAnonymousAddReply() == 1) {
                if (editReply != null) {
                    anonymityView.setVisibility(View.GONE);
                } else {
                    anonymityView.setVisibility(View.VISIBLE);
                }
            } else {
                anonymityView.setVisibility(View.GONE);
            }
        } else {
            anonymityView.setVisibility(View.GONE);
        }
        // The group's paste rule and the student flag go to the edit text, which applies them
        // itself.
        if (group != null) {
            int isProhibitReplyPasting = group.getProhibitReplyPasting();
            if (replyEditText != null) {
                replyEditText.setProhibitReplyPasting(isProhibitReplyPasting);
                replyEditText.setUserRole(isRoleStudent);
            }
        }
    }

    /**
     * Needs initView and initFragments first, since it uses their views and child fragments. Each
     * button gets its own ClickListener, which dispatches on the view id.
     */
    private void bindListeners() {
        selectImageButton.setOnClickListener(new ClickListener());
        smileButton.setOnClickListener(new ClickListener());
        submitButton.setOnClickListener(new ClickListener());
        newPictureLayout.setOnClickListener(new ClickListener());

        replyEditText.addTextChangedListener(textWatcher);
        replyEditText.setOnTouchListener(touchListener);
        operationFragment.setItemClickListener(panelListener);
        smileFragment.setItemClickListener(panelListener);
    }

    @Override
    public void onAttach(Activity activity) {
        // The album loader is created here with the context, before onCreateView, so that
        // loadRecentImage and onDestroy can rely on it.
        super.onAttach(activity);
        albumHelper = new AlbumBucketLoader(getContext());
        this.hostActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first video request code carries the picked video as the intent's data Uri.
        if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                uploadSelectedVideo(data.getData());
            }
        } else if (requestCode == 65332) {
            // The second video request code carries a file path in the "video_uri" extra, which is
            // turned into a file Uri; an empty path is ignored.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String videoPath = data.getStringExtra("video_uri");
                if (!StringUtils3.isEmpty(videoPath)) {
                    uploadSelectedVideo(Uri.fromFile(new File(videoPath)));
                }
            }
        } else {
            // Every other request code goes to the image fragment, which launched the camera and
            // album pickers.
            ReplySelectImageFragment imageFragment = this.imageFragment;
            if (imageFragment != null) {
                imageFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Uses the values set by readArguments, so it has to run after it. The operation and smiley
     * fragments are only created here and are added to the footer later, when first shown.
     */
    private void initFragments() {
        Bundle args = new Bundle();
        args.putParcelableArrayList("historyImages", historyImages);
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putBoolean("isFromMain", isFromMain);
        args.putString("from",fromSource);
        imageFragment = ReplySelectImageFragment.newInstance(args);
        operationFragment = new TopicOperationFragment();
        operationFragment.setReply(true);
        operationFragment.setManager(isManager);
        operationFragment.setShowExam(showExam);
        operationFragment.setCourseGroup(isCourseGroup);

        smileFragment = new SmileFragment();

        imageFragment.setListener(imageSelectListener);
    }

    private void initEditor() {
        replyEditText.setHint(hintText);
        if(!StringUtils3.isBlank(historyText)){
            // Rebuilds the saved text with smiley icons at size 20 and puts the cursor at the end;
            // text that is blank or null is left out, so the hint shows.
            Spannable smiledText = SmileUtils.getSmiledTextByIconSize(getActivity(), historyText, 20);
            replyEditText.setText(smiledText);
            replyEditText.setSelection(smiledText.length());
        }
        refreshSubmitButton();
    }

    /**
     * Sets up the fragment in strict order: arguments, recording id, layout, views, child
     * fragments, listeners. The paired session calls must close on both return paths.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2", container);
        if (!readArguments()) {
            hostActivity.finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2");
            return null;
        }
        // A new recording id for each view; it goes to the voice fragment and is used in onDestroy
        // to release only this editor's recorder.
        recordUuid = UUID.randomUUID().toString();
        View view = inflater.inflate(R.layout.fragment_new_reply_editor2, container, false);
        initView(view);
        initFragments();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Panels are set up here rather than in onCreateView, once the activity exists, because
        // smiley rendering and the keyboard calls need it.
        super.onActivityCreated(savedInstanceState);
        initPanels();
    }

    private void initPanels() {
        initEditor();
        setupPane(inputMode);
        if (inputMode == 1) { // 提示最近的图片
            loadRecentImage();
        }
    }

    /**
     * Applies an input mode. Mode 0 shows the keyboard, 1 shows the operation or image panel, 2
     * shows the keyboard with the image button made unclickable, and 3 shows the smiley panel; any
     * other value leaves everything hidden. The voice fragment is always removed first and the
     * container hidden, so a mode change drops any open voice panel.
     */
    private void setupPane(int inputType) {
        LogFacade.createWriter().i("NewReplyEditorFragment2","------setupPane-----type===="+inputType);
        removeVoiceFragment();
        operationPanel.setVisibility(View.GONE);
        switch (inputType) {
            // 键盘输入模式
            case 0:
                hideOperationPanel();
                showKeyboard();
                break;
            // 操作面板或图片面板
            case 1:
                LogFacade.createWriter().i("NewReplyEditorFragment2","------setupPane-----isMainReply===="+isFromMain+"----!hasImages()=="+(!hasImages2()));
                // A main reply with no images gets the operation menu; otherwise the image panel
                // opens. Example: inputMode 1, isFromMain true and imageCount 0 lead to
                // showOperationPanel.
                if (isFromMain && !hasImages2()) { // 如果是主回复
                    showOperationPanel();
                } else {
                    showImagePanel();
                }
                break;
            // 表情输入模式
            case 3:
                showSmilePanel();
                break;
            // 键盘输入且禁用选图按钮
            case 2:
                hideOperationPanel();
                showKeyboard();
                selectImageButton.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle overrides only wrap the superclass calls with the instrumentation session
     * hooks.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.topic.NewReplyEditorFragment2");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the shared recorder only if this editor's id started it, then frees the album
        // loader created in onAttach.
        super.onDestroy();
        AudioRecordManager.releaseIfSource(recordUuid);
        albumHelper.release();
    }

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public String getAtToNameJson() {
        return replyEditText.getAtToNameJsonString();
    }

    /**
     * Trimmed text; sendAttachment and saveDraft read the untrimmed text directly instead.
     */
    public String getReplyContent2() {
        return replyEditText.getReplyContent().trim();
    }

    public ArrayList<AlbumItem> getSelectedImages() {
        // Falls back to the history list when the image fragment reports none but imageCount is
        // non-zero. Example: an empty selection with imageCount 2 returns historyImages, and with
        // imageCount 0 it returns the fragment's empty list.
        if (imageFragment.getSelectedImages().size() == 0 && imageCount != 0) {
            return historyImages;
        }
        return imageFragment.getSelectedImages();
    }

    // 是否包含图片
    private boolean hasImages2() {
        return imageCount != 0;
    }

    /**
     * True only when both the footer container and the recent-photo strip are gone.
     */
    public boolean isPanelHidden() {
        return operationPanel.getVisibility() == View.GONE && newPictureLayout.getVisibility() == View.GONE;
    }

    /**
     * Hides the container and every child panel that exists without removing them, so reopening
     * one keeps its state. The child manager is used only while the fragment is added.
     */
    public void hideOperationPanel() {
        operationPanel.setVisibility(View.GONE);
        currentTag = noneTag;
        if (isAdded()) {
            Fragment vf = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (vf != null) {
                getChildFragmentManager().beginTransaction().hide(vf).commitAllowingStateLoss();
            }
            Fragment of = getChildFragmentManager().findFragmentByTag(operationTag);
            if (of != null) {
                getChildFragmentManager().beginTransaction().hide(of).commitAllowingStateLoss();
            }
            Fragment imgf = getChildFragmentManager().findFragmentByTag(imageTag);
            if (imgf != null) {
                getChildFragmentManager().beginTransaction().hide(imgf).commitAllowingStateLoss();
            }
            Fragment smlf = getChildFragmentManager().findFragmentByTag(smileTag);
            if (smlf != null) {
                getChildFragmentManager().beginTransaction().hide(smlf).commitAllowingStateLoss();
            }

        }
    }

    /**
     * The voice panel is removed rather than hidden, so the next showVoicePanel builds a new
     * VoiceInputFragment. currentTag is reset only if voice was the open panel.
     */
    private void removeVoiceFragment() {
        if (StringUtils3.isEqual(currentTag, voiceTag)) {
            currentTag = noneTag;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
    }

    public void showKeyboard() {
        // The keyboard request is delayed by 50 ms.
        KeyboardUtils.showSoftInputDelayed(replyEditText, 50);
    }

    public void hideKeyboard() {
        // Closes the keyboard using the edit text's window token.
        InputMethodManager imm = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    /**
     * Touching the text field closes every panel and the suggestion strip and asks for the
     * keyboard on the down event. If the footer was open at that moment, the later events in the
     * same gesture are moved back to the down point, so the field sees no movement. Returning
     * false lets the field handle the touch as usual.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        PointF downPoint = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (downPoint.x >= 0) {
                    event.setLocation(downPoint.x, downPoint.y);
                }
            } else {
                if (operationPanel.getVisibility() == View.VISIBLE) {
                    downPoint.set(event.getX(), event.getY());
                } else {
                    // A negative x means no point was recorded, so later events keep their own
                    // coordinates.
                    downPoint.set(-1, -1);
                }
                operationPanel.setVisibility(View.GONE);
                updateOperationPanel(View.GONE);
                newPictureLayout.setVisibility(View.GONE);
                showKeyboard();
            }
            return false;
        }
    };

    /**
     * Dispatches the submit, image, smiley and suggestion clicks by view id inside the
     * instrumentation enter and exit calls.
     */
    @NBSInstrumented
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnSubmit) {
                onSubmitClicked();
            } else if (id == R.id.btnSelectImage) {
                onSelectImageClick();
            } else if (id == R.id.btn_smilies) {
                switchPanel(smileTag);
            } else if (id == R.id.ll_new_picture) {
                openNewPicture();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void onSelectImageClick() {
        // While a recording runs or waits to be uploaded, the image button reopens the voice panel
        // instead, so the recording stays reachable.
        if (recording || recordNotUploaded) {
            hideKeyboard();
            updateOperationPanel(View.VISIBLE);
        } else {
            // Example: a main reply with imageCount 0 opens the operation menu, and once one image
            // has been picked the image panel opens.
            if (imageCount <= 0 && isFromMain) {
                switchPanel(operationTag);
            } else {
                switchPanel(imageTag);
            }
        }
    }

    // 切换面板
    private void switchPanel(String panelTag) {
        if (operationPanel.getVisibility() != View.GONE && StringUtils3.isEqual(panelTag, currentTag)) {
            onBackPressed();
        } else {
            if (panelTag == smileTag) {
                showSmilePanel();
            } else if (panelTag == voiceTag) {
                showVoicePanel();
            } else if (panelTag == operationTag) {
                showOperationPanel();
            } else if (panelTag == imageTag) {
                showImagePanel();
            }
        }
    }

    /**
     * Showing always opens the voice panel, while any other value hides every panel. While
     * recording without a pending upload, it also posts a PanelState event. Example: hide, then
     * hide again posts one PanelState(false), and a later show posts PanelState(true) and allows
     * the next hide to post again.
     */
    public void updateOperationPanel(int visibility) {
        //更新菜单面板
        if (visibility == View.VISIBLE) {
            showVoicePanel();
        } else {
            hideOperationPanel();
        }

        //更新录制状态
        if (recording && !recordNotUploaded) {
            boolean discard = (visibility == View.VISIBLE);
            if (discard) {
                EventBus.getDefault().post(new PanelState(discard));
                recordStopped = false;
            } else if (!recordStopped) {
                EventBus.getDefault().post(new PanelState(discard));
                recordStopped = true;
            }
        }
    }

    /**
     * Checks run in order: the fast-click guard, the video upload in progress (shows the dialog),
     * the active or pending recording (asks for confirmation), and then the submit.
     */
    private void onSubmitClicked() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        boolean videoUploadState = (boolean) SharedPrefsUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
        if (videoUploadState) {
            VideoUploadHelper.showUploadDialog(hostActivity, submitButton);
            return;
        }
        if (recording || recordNotUploaded) {
            showCancelUploadDialog(true);
        } else {
            submitReplyContent();
        }
    }

    /**
     * The message depends on whether a recording is waiting to be uploaded. Confirming releases
     * the recorder instance and then either submits or saves a draft, depending on autoUpload;
     * cancelling only closes the dialog.
     */
    public void showCancelUploadDialog(final boolean autoUpload) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        if (recordNotUploaded) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioRecordManager.releaseInstance();
                        if (autoUpload) {
                            submitReplyContent();
                        } else {
                            saveDraft();
                        }

                    }
                });
        dialog.show();
    }

    private boolean isCourseGroup;
    private boolean isManager;
    private boolean showExam;
    /**
     * Created in onCreateView and shared with the voice fragment and the release in onDestroy.
     */
    private String recordUuid;
    /**
     * A non-null value hides the anonymity row.
     */
    private TopicReply editReply;

    /**
     * Disables submit until onReplyFailed or a text change turns it back on. Without a listener,
     * nothing happens and the button stays as it was.
     */
    private void submitReplyContent() {
        if (replyListener != null) {
            submitButton.setEnabled(false);
            replyListener.onSendTextReply(getReplyContent2(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
        }
    }

    /**
     * Same as submitReplyContent, but it sends the given text instead of the editor's trimmed
     * content.
     */
    private void submitReplyText(String text) {
        if (replyListener != null) {
            submitButton.setEnabled(false);
            replyListener.onSendTextReply(text, getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
        }
    }

    /**
     * Compresses and uploads the video with the submit button handed to the helper. A successful
     * upload adds the attachment and submits the reply at once. Errors show a toast only when they
     * come with a message.
     */
    private void uploadSelectedVideo(Uri uri) {
        VideoUploadHelper.uploadCompressedVideo(hostActivity, uri, new VideoUploadHelper.UploadListener() {
            @Override
            public void onError(String errorMsg) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    CxToast.makeText(hostActivity, errorMsg).show();
                }
            }

            @Override
            public void onAttachment(Attachment attachment) {
                attachments.add(attachment);
                submitReplyContent();
            }
        }, submitButton);
    }

    /**
     * Each show method follows the same steps: close the keyboard and the suggestion strip, record
     * the tag, add the child fragment the first time or show it after that, hide the other panels,
     * and reveal the container 100 ms later. Code that checks operationPanel right after the call
     * still finds it hidden.
     */
    private void showSmilePanel() {
        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        lastTag = currentTag = smileTag;
        Fragment vf = getChildFragmentManager().findFragmentByTag(smileTag);
        if (vf == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, smileFragment, smileTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(vf).commitAllowingStateLoss();
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(imageTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        handler33.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * The special "[del]" code sends a delete key to the field. Any other code is turned into a
     * smiley span and inserted at the cursor, or appended when the cursor is missing or at the
     * end. Example: with 5 characters, cursor 5 appends and cursor 2 inserts after the second
     * character. Exceptions are ignored, so a failed insert leaves the text unchanged.
     */
    private void insertSmile(SmileUtils.SmileData smile) {
        try {
            if (!"[del]".equals(smile.code)) {
                int cursorStart = replyEditText.getSelectionStart();
                Spannable span = SmileUtils.getSmiledTextByIconSize(hostActivity, smile.code, 20);
                Editable content = replyEditText.getEditableText();
                if (cursorStart < 0 || cursorStart >= content.length()) {
                    content.append(span);
                } else {
                    content.insert(cursorStart, span);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Opens the operation panel first when the footer is hidden, then asks for confirmation.
     * Cancel sets anonymity off and confirm sets it on, and both update the icon and colour and
     * notify the listener.
     */
    private void showAnonymityConfirm() {
        if (operationPanel.getVisibility() == View.GONE) {
            switchPanel(operationTag);
        }
        final CustomerDialog confirmDialog = new CustomerDialog(hostActivity);
        confirmDialog.addMessage(getString(R.string.topic_anonymity_post));
        confirmDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.dismiss();
                anonymous = false;
                setAnonymityIcon(com.gartetor.R.drawable.icon_anonymity_unchecked);
                if (isAdded()) {
                    anonymityCheckBox.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
                }
                if (replyListener != null) {
                    replyListener.onAnonymousChanged(false);
                }
            }
        });
        confirmDialog.setPositiveButton(getString(R.string.cc_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.dismiss();
                anonymous = true;
                setAnonymityIcon(com.gartetor.R.drawable.icon_anonymity_checked);
                if (isAdded()) {
                    anonymityCheckBox.setTextColor(getResources().getColor(com.gartetor.R.color.blue_0099ff));
                }
                if (replyListener != null) {
                    replyListener.onAnonymousChanged(anonymous);
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Same steps as showSmilePanel, for the operation menu.
     */
    private void showOperationPanel() {
        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        lastTag = currentTag = operationTag;
        Fragment vf = getChildFragmentManager().findFragmentByTag(operationTag);
        if (vf == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, operationTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(vf).commitAllowingStateLoss();
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(imageTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(smileTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        handler33.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Same steps as showSmilePanel. When no voice fragment exists, a new one is built with type 1,
     * this editor's recording id and the voice callback.
     */
    private void showVoicePanel() {

        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        lastTag = currentTag = voiceTag;
        Fragment vf = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (vf == null) {
            VoiceInputFragment vif = new VoiceInputFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("record_uuid", recordUuid);
            vif.setArguments(bundle);
            vif.setRecordCallback(voiceInputListener);
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, vif, voiceTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(vf).commitAllowingStateLoss();
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(imageTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(smileTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        handler33.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }


    /**
     * Same steps as showSmilePanel, with an isAdded guard, since it is reached from image-fragment
     * callbacks and setupPane.
     */
    private void showImagePanel() {
        if (!isAdded()) {
            return;
        }
        hideKeyboard();
        lastTag = currentTag = imageTag;
        newPictureLayout.setVisibility(View.GONE);
        Fragment vf = getChildFragmentManager().findFragmentByTag(imageTag);
        if (vf == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, imageFragment, imageTag).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(vf).commitAllowingStateLoss();
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag(smileTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        handler33.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    //更新图片列表及视图
    private void setImageCountAndPanel(int count) {
        LogFacade.createWriter().i("NewReplyEditorFragment2","------showImagePanel-----count===="+count);
        imageCount = count;
        if (count != 0) {
            inputMode = 1;
            showImagePanel();
            imageCountView.setText(count + "");
            imageCountView.setVisibility(View.VISIBLE);
        } else {
            LogFacade.createWriter().i("NewReplyEditorFragment2","------showImagePanel-----mInputType===="+inputType);
            if (inputMode != 0){
                setupPane(inputMode);
            }

            imageCountView.setVisibility(View.GONE);
        }
        refreshSubmitButton();
    }

    /**
     * Submit is enabled when there is non-blank text, at least one image or any cached attachment.
     * Example: "  " with no images and no attachments disables it.
     */
    private void refreshSubmitButton() {
        if (StringUtils3.isBlank(replyEditText.getText().toString())
                && imageCount <= 0 && attachments.isEmpty()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Re-enables submit after a failed send, then rechecks the content, so an empty editor is
     * disabled again.
     */
    public void onReplyFailed() {
        submitButton.setEnabled(true);
        refreshSubmitButton();
    }

    /**
     * Returns the editor to empty: panels hidden, images cleared, text and hint reset, and
     * keyboard closed.
     */
    public void resetEditor() {
        if (!isAdded()) {
            return;
        }
        hideOperationPanel();
        imageFragment.clearItems();
        replyEditText.setText("");
        replyEditText.setHint(hintText);
        refreshSubmitButton();
        hideKeyboard();
    }

    /**
     * Current panel mode; it starts from inputType and becomes 1 once images are picked.
     */
    private int inputMode = 0;
    /**
     * Mirrors the image fragment's count; it starts from the number of history images.
     */
    private int imageCount = 0;

    /**
     * The draft holds the untrimmed text and the current image list.
     */
    public void saveDraft() {
        if (replyListener != null) {
            replyListener.onSaveDraft(replyEditText.getReplyContent(), getSelectedImages());
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open panel is only closed. Otherwise returns false so the host still handles back
        // after the draft or discard prompt.
        if (operationPanel.getVisibility() != View.GONE) {
            // Closing goes through updateOperationPanel so that a running recording also gets its
            // PanelState event.
            updateOperationPanel(View.GONE);
            return true;
        }
        handleBack();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        // Always reports true to the back-press mechanism.
        return true;
    }

    /**
     * With a recording running or pending, it asks first and saves a draft only if the user
     * confirms. Otherwise it saves the draft straight away.
     */
    public void handleBack() {
        if (recording || recordNotUploaded) {
            showCancelUploadDialog(false);
        } else {
            saveDraft();
        }
    }

    /**
     * Compound drawables need explicit bounds, so the drawable is given its minimum size before it
     * is set as the left icon.
     */
    private void setAnonymityIcon(int id) {
        if (isAdded()) {
            Drawable drawable = getResources().getDrawable(id);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                anonymityCheckBox.setCompoundDrawables(drawable, null, null, null);
            }
        }

    }

    /**
     * Loads the newest album item in the background. On the main thread it shows a suggestion only
     * if the photo is recent and newer than the last one suggested, and stores that time so each
     * photo is suggested once. Example: a photo 5 minutes old that is newer than the stored time
     * is shown and stored, and on the next open it is hidden because its time is no longer
     * greater.
     */
    private void loadRecentImage() {
        JobFactory.createBatchJob().submit(new BackgroundWork<AlbumItem>() {
            @Override
            public AlbumItem doInBackground() {
                try {
                    return albumHelper.getLatestItem(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<AlbumItem>() {
            @Override
            public void onComplete(AlbumItem albumItem) {
                // The result can arrive after detaching; the views and preferences are then left
                // alone.
                if (!isAdded()) {
                    return;
                }
                if (albumItem == null) {
                    return;
                }
                selectedAlbumItem = albumItem;
                long currentTime = System.currentTimeMillis();
                long imageTime = albumItem.getTokenTime();
                String timeLong = "900000"; //15 分钟
                int timeInterval = Integer.valueOf(timeLong).intValue();
                // Both times are in milliseconds, so the limit is compared against the age of the
                // photo in milliseconds.
                if (currentTime - imageTime < timeInterval) {
                    SharedPreferences sp = hostActivity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
                    long lastPictureTime = sp.getLong("last_picture_time", 0);
                    if (imageTime <= lastPictureTime) {
                        newPictureLayout.setVisibility(View.GONE);
                        return;
                    }
                    newPictureLayout.setVisibility(View.VISIBLE);
                    String thumbPath = albumItem.getThumbPath();
                    String imagePath = "file://";
                    // Uses the thumbnail when its file exists and the full media file otherwise,
                    // loaded with Glide as a file URI.
                    if (StringUtils2.isEmpty(thumbPath)) {
                        imagePath = imagePath + albumItem.getMediaPath();
                    } else {
                        File f = new File(thumbPath);
                        if (!f.exists()) {
                            imagePath = "file://" + albumItem.getMediaPath();
                        } else {
                            imagePath = "file://" + thumbPath;
                        }
                    }
                    Glide.with(hostActivity).load(imagePath).into(newPictureImage);
                    sp.edit().putLong("last_picture_time", imageTime).commit();
                } else {
                    newPictureLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable pThrowable) {

            }
        });
    }

    /**
     * Hides the strip and, if a recent item was found, opens the image panel and appends that item
     * to it.
     */
    private void openNewPicture() {
        newPictureLayout.setVisibility(View.GONE);
        if (selectedAlbumItem == null) {
            return;
        }
        showImagePanel();
        imageFragment.appendItem(selectedAlbumItem);
    }

    // 将视频附件转换为 AlbumItem
    @Nullable
    private AlbumItem buildVideoAlbumItem(Attachment attachment) {
        AlbumItem albumItem = new AlbumItem();
        AttVideo av = attachment.getAtt_video();
        if (!StringUtils3.isEmpty(av.getObjectId2())) {
            albumItem.setId(av.getObjectId2());
        } else if (!StringUtils3.isEmpty(av.getObjectId())) {
            albumItem.setId(av.getObjectId());
        } else {
            return null;
        }
        albumItem.setMediaPath(null);
        albumItem.setOtherTag(av.getResid());
        albumItem.setSize(av.getFileLength());
        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
        albumItem.setHeight(av.getVideoHeight());
        albumItem.setWidth(av.getVideoWidth());
        albumItem.setDuration(av.getVideoLength());
        albumItem.setSuffix(av.getType());
        albumItem.setFileTitle(av.getFileTitle());
        albumItem.setThumbPath(av.getCoverUrl());
        return albumItem;
    }

    /**
     * Attachments of type 29 with a video payload become album items in historyImages, dropped if
     * they have no id. Every other attachment is kept in the cache sent with the reply.
     */
    private void splitAttachments(List<Attachment> attachments2) {

        for (Attachment attachment : attachments2) {
            // 视频，单独处理加入 imageList
            if (attachment.getAttachmentType() == 29
                    && attachment.getAtt_video() != null) {
                AlbumItem vai = buildVideoAlbumItem(attachment);
                if (vai != null) {
                    historyImages.add(vai);
                }
            } else {
                attachments.add(attachment);
            }
        }

    }

    /**
     * Host callbacks: a send from the panel with its item id, a plain text send, a voice send, a
     * draft save and an anonymity change. All lists are passed as they stand in the editor.
     */
    public interface OnReplyListener {

        void onSendReply(int sendType, String content, String atToNameJson, List<AtToInfo> remindList, List<AlbumItem> imageList, List<Attachment> attachments);

        void onSendTextReply(String text, String atToNameJson, List<AtToInfo> remindList, List<AlbumItem> imageList, List<Attachment> attachments);

        void onSendVoiceReply(int type, File recordFile, String recordText, long recordSecond, String atToNameJson, String imgStr, List<AtToInfo> remindList, List<AlbumItem> imageList, List<Attachment> attachments);

        void onSaveDraft(String replyContent, List<AlbumItem> imageList);

        void onAnonymousChanged(boolean anonymous);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
