/*
 * Builds the screen where a teacher writes a course discussion topic, with a title, up to nine
 * images and reply/reminder settings, and then either saves it or starts it at once. onCreate
 * reads the launch extras and, when an existing task is passed, loadCourseDetail and then
 * requestDiscussionDetail fill the form from the server. Camera, album, gallery-preview,
 * class-chooser and settings screens all return through onActivityResult, which updates
 * selectedImages, gridImages, selectedClazzes or the setting fields. Save and start both pass
 * through validateAndSubmit, which uploads local images before calling submitTopic or startTopic.
 * The result handlers notify the caller and web page, post a LiveEvent and finish.
 */
package com.elnoren.mobile.fanya.ui;

import app.chat.event.LiveEvent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.content.GsonHolder;
import com.elnoren.library.helper.KeyboardUtils;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.course.bean.DiscussImage;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import ui.bottomoptions.BottomOptionsWindow;

/**
 * 话题讨论
 */
@NBSInstrumented
public class ClassTopicDiscussionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the screens opened for a result; each value selects one branch of
     * onActivityResult, so they must stay distinct.
     */
    public static final int REQUEST_CAMERA = 43521;
    public static final int REQUEST_ALBUM = 43522;
    public static final int REQUEST_GALLERY_PREVIEW = 43523;
    public static final int REQUEST_SELECT_CLASS = 43524;
    public static final int REQUEST_SETTING = 43525;

    /**
     * Stored in clickAction and passed as the action argument of validateAndSubmit, where 0 routes
     * to submitTopic and any other value to startTopic.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_START = 1;
    /**
     * Title length limit; validateAndSubmit compares the trimmed title against it and formats it
     * into the warning toast.
     */
    public static final int MAX_TITLE_LENGTH = 200;
    /**
     * Compared with fromSource. With this value, requests carry isTeachingCalendar=1, saving skips
     * the group picker, and a new task's attachment is handed back to the caller on success.
     */
    public static final int FROM_TEACHING_CALENDAR = 13107;
    /**
     * With this source, pressing save submits straight away without the task group picker.
     */
    public static final int FROM_SKIP_GROUP_PICKER = 1;
    /**
     * With this source, a successful start does not open the topic body screen.
     */
    public static final int FROM_NO_TOPIC_BODY = 2;

    // parameter
    public Course course;
    /**
     * Current class, read from the "curClazz" extra. Starting requires it to have a non-empty id
     * other than "0". It is replaced by the class chooser's first pick, or by the matching
     * instance when the course detail reloads.
     */
    public Clazz clazz;
    /**
     * A non-null task means an existing discussion is being edited (isEditing); it turns saving
     * into updateTopic and triggers loading of the server detail.
     */
    public ClassTask classTask;
    /**
     * Set by the group picker callback just before saving; createTopic sends its id as planId.
     */
    public TaskGroup taskGroup;
    /**
     * JSON object text whose keys are copied as string parameters into every create, update and
     * start request.
     */
    public String extraInfo = "";
    /**
     * Identifies the web page fragment that receives the class and attachment events after a
     * successful save or start.
     */
    public String webId;
    public int fromSource = 0;
    /**
     * Remembers which button was pressed last, so the class chooser result can continue a start
     * that was waiting for a class.
     */
    public int clickAction;

    // view
    public CToolbar toolbar;
    public View optionBar;
    public EditText themeEdit;
    public ImageView cameraView;
    public TopicGridView imageGrid;

    public TextView saveView;
    public TextView startView;
    /**
     * Progress indicator shown while uploads and requests run; every observer hides it again on
     * success or error.
     */
    public View waitView;

    /**
     * Created lazily on the first save and then reused, so its groups are loaded only once.
     */
    public ClassGroupPopup taskGroupPicker;
    /**
     * Images actually attached to the topic. gridImages is rebuilt as this list plus
     * addPlaceholder at the end, so an index below selectedImages.size() points at the same image
     * in both lists; removeImage and openAlbumGallery rely on that.
     */
    public ArrayList<DiscussImage> selectedImages = new ArrayList<>();
    public List<DiscussImage> gridImages = new ArrayList<>();
    /**
     * Grid item recognised by its SELECT_TYPE_ADD type rather than by position; tapping it opens
     * the image source menu instead of the preview.
     */
    public DiscussImage addPlaceholder;
    /**
     * Replaced with a new window each time showImageSourceMenu runs.
     */
    public BottomOptionsWindow actionMenu;
    /**
     * Classes returned by the class chooser. They are joined into asynId when creating, fed back
     * to the chooser as the preselection, and the first one becomes the current class when
     * starting.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();

    // data
    public int maxImageCount = 9;
    // 开启时长，默认一天（毫秒）
    public long timeLong = 1000 * 60 * 60 * 24;

    //是否允许学生回复
    public int noAllowReply = 0;
    /**
     * Start at -1. They pass unchanged through the settings screen and into every request unless
     * settings or the loaded detail overwrite them.
     */
    public int enableReplyWords = -1;
    public int enableReplyTimes = -1;
    //发送紧急提醒
    public int urgePrompt = 0;
    //提前多长时间提醒
    public long promptBeforeTime = 10;

    public NBSTraceUnit _nbs_trace;

    /**
     * The right action opens the settings screen prefilled with the current six setting values,
     * whose result comes back on REQUEST_SETTING. The left action closes the screen without
     * submitting anything.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ClassTopicDiscussionActivity.this.toolbar.getRightAction()) {
                TopicDiscussionSettingActivity.Params params = new TopicDiscussionSettingActivity.Params();
                params.setTime(timeLong);

                params.setNoAllowReply(noAllowReply);
                params.setEnableReplyTimes(enableReplyTimes);
                params.setEnableReplyWords(enableReplyWords);
                params.setUrgePrompt(urgePrompt);
                params.setPromptBeforeTime(promptBeforeTime);
                TopicDiscussionSettingActivity.start(ClassTopicDiscussionActivity.this, params, REQUEST_SETTING);

            } else if (v == ClassTopicDiscussionActivity.this.toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends with activityCreateEndIns as the last
        // step, so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_topic_discussion);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is nothing to edit or attach to, so the activity finishes at once
        // and initView never runs.
        if (bundle != null) {
            course = bundle.getParcelable("course");
            clazz = bundle.getParcelable("curClazz");
            classTask = bundle.getParcelable("editClassTask");
            fromSource = bundle.getInt("from", 0);
            extraInfo = bundle.getString("extraInfo");
            webId = bundle.getString("webId");
            // Views must exist before loadCourseDetail, because its callback chain ends in
            // fillDetail, which writes into them.
            initView();
            // Only edit mode fetches server data; a new topic starts from the empty form.
            if (classTask != null) {
                loadCourseDetail();
            }
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Drops the image and class references held by the lists once the screen is gone.
        super.onDestroy();
        selectedImages.clear();
        gridImages.clear();
        selectedClazzes.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        optionBar = findViewById(R.id.option_bar);
        themeEdit = (EditText) findViewById(R.id.etTheme);
        // Puts the cursor in the title field so typing can begin immediately.
        themeEdit.requestFocus();
        cameraView = (ImageView) findViewById(R.id.ivCamera);
        imageGrid = (TopicGridView) findViewById(R.id.imgGrid);
        saveView = (TextView) findViewById(R.id.tvSave);
        startView = (TextView) findViewById(R.id.tvStart);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        toolbar.getRightAction().setText(R.string.setting);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setTextColor(Color.parseColor(""));
        // In edit mode, settings and the option bar stay hidden until fillDetail shows them, so
        // the user cannot change settings before the server values have been applied.
        if (classTask == null) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            optionBar.setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            optionBar.setVisibility(View.GONE);
        }
        toolbar.getTitleView().setText(R.string.attach_topic);

        // 图片列表，末尾为添加按钮
        TopicDiscussionImageAdapter adapter = new TopicDiscussionImageAdapter(this, gridImages);
        imageGrid.setAdpter(adapter);
        imageGrid.setOnItemClickListener(new TopicGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A null item is ignored. The placeholder opens the source menu; a real image
                // opens the preview at the same position, which is also its index in
                // selectedImages because the placeholder is last.
                DiscussImage discussImage = adapter.getImage(pos);
                if (discussImage != null) {
                    if (discussImage.getSelectType() == TopicDiscussionImageAdapter.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
                        onAddImageClick();
                    } else {
                        openAlbumGallery(pos);
                    }
                }
            }
        });

        // Deletion is never immediate; the adapter's index is passed to a confirmation dialog
        // first.
        adapter.setListener(new TopicDiscussionImageAdapter.ImageDeleteListener() {
            @Override
            public void onImageDelete(int index) {
                showDeleteDialog(index);
            }
        });

        cameraView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        saveView.setVisibility(View.VISIBLE);
        startView.setOnClickListener(this);
        // Built once and appended to the end of gridImages whenever that list is rebuilt.
        addPlaceholder = new DiscussImage();
        addPlaceholder.setSelectType(TopicDiscussionImageAdapter.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    }

    /**
     * 点击添加图片 唤起相机 相册 选择框
     */
    public void onAddImageClick() {
        // Hides the keyboard so the bottom menu is not covered by it.
        KeyboardUtils.hideSoftInput(this.getWindow().getDecorView());
        // At the cap only a toast carrying the limit is shown; no picker opens.
        if (selectedImages.size() >= maxImageCount) {
            CxToast.makeText(this, String.format(getString(R.string.discussion_pic_max), maxImageCount)).show();
        } else {
            showImageSourceMenu();
        }
    }

    /**
     * The positive button removes the image at the grid index via removeImage; the negative button
     * only dismisses.
     */
    public final void showDeleteDialog(int index) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getResources().getString(R.string.course_discuss_img_delete));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeImage(index);
            }
        });
        dialog.show();
    }

    /**
     * Option labels in display order. showImageSourceMenu identifies the tapped option by
     * comparing against these same string resources, so both places must use the same ones.
     */
    public final List<String> getPickerOptions() {
        List<String> submits = new ArrayList<>();
        submits.add(getResources().getString(R.string.choose_camera));
        submits.add(getResources().getString(R.string.choose_pick));
        return submits;
    }

    /**
     * Camera launches JCameraActivity and album launches the album selector; cancelling does
     * nothing, so the image lists stay unchanged.
     */
    public final void showImageSourceMenu() {
        actionMenu = new BottomOptionsWindow();
        actionMenu.show(this, getPickerOptions());
        actionMenu.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String option) {
                if (StringUtils3.isEqual(option, getResources().getString(R.string.choose_camera))) {
                    launchCamera();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.choose_pick))) {
                    openAlbumSelector(ClassTopicDiscussionActivity.this, REQUEST_ALBUM);
                }
            }

            @Override
            public void onCancel() {

            }
        });

        actionMenu.showAtBottom(toolbar);
    }

    public final void launchCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // Limits the capture to the free slots, for example 9 - 7 = 2.
        builder.withMaxImage(maxImageCount - selectedImages.size());
        builder.withVideoNeedCompress(true);
        builder.withStatus(257);
        // While a voice call instance exists, a message saying a call is in progress is passed to
        // the camera screen.
        if (VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }

        JCameraActivity.startFromActivity(this, builder.build(), REQUEST_CAMERA);
    }

    public void openAlbumSelector(Activity context, int requestCode) {
        /**
         * 图片选择器
         */
        AlbumSelector.newBuilder()
                .selectMode(2)
                .selectedMaxCount(maxImageCount - selectedImages.size())
                .useCamera(true)
                .selectedList(new ArrayList<>())
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose opt mode is 1 contribute images; each returned URI is appended
        // through addImageUri.
        if (requestCode == ClassTopicDiscussionActivity.REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) {
                        return;
                    }
                    for (Uri uri : uris) {
                        addImageUri(uri);
                    }
                }
            }
        } else if (requestCode == ClassTopicDiscussionActivity.REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> uris = AlbumSelector.getResult(data).getSelectedList();
                if (uris.isEmpty()) {
                    return;
                }
                for (Uri uri : uris) {
                    addImageUri(uri);
                }
            }
        } else if (requestCode == ClassTopicDiscussionActivity.REQUEST_SELECT_CLASS) {
            if (data != null) {
                selectedClazzes.clear();
                ArrayList<Clazz> clazz = data.getExtras().getParcelableArrayList("selectedClazz");
                if (clazz != null) {
                    selectedClazzes.addAll(clazz);
                }
                // When this was a start waiting for a class, the first pick becomes the current
                // class, the previous screen gets a class change message if it is a MessageHost,
                // and the start continues.
                if (clickAction == 1 && !selectedClazzes.isEmpty()) {
                    this.clazz = selectedClazzes.get(0);
                    if (previousActivity() instanceof MessageHost) {
                        Bundle data_ = new Bundle();
                        data_.putString("value", buildClassChangeJson(this.clazz.id));
                        ((MessageHost) previousActivity()).sendMessage(14720, data_);
                    }
                    validateAndSubmit(clickAction);
                }
                // Keeps the count shown in the group picker in line with the chooser result; a
                // missing list counts as 0.
                if (!(taskGroupPicker == null)) {
                    int size = clazz == null ? 0 : clazz.size();
                    taskGroupPicker.setClassCount(size);
                }
            }
        } else if (requestCode == ClassTopicDiscussionActivity.REQUEST_GALLERY_PREVIEW) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<AlbumItem> images = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                List<DiscussImage> discussImages = new ArrayList<>();
                for (AlbumItem item : images) {
                    DiscussImage image = new DiscussImage();
                    String mediaPath = item.getMediaPath();
                    if (CommonUtils2.isNotBlank(mediaPath)) {
                        image.setUri(Uri.fromFile(new File(mediaPath)));
                    } else if (CommonUtils2.isNotBlank(item.getMediaUrl())) {
                        image.setImageUrl(item.getMediaUrl());
                    }
                    discussImages.add(image);
                }
                setImages(discussImages);
            }
        } else if (requestCode == REQUEST_SETTING) {
            // setting result
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicDiscussionSettingActivity.Params params = data.getParcelableExtra("params");
                if (params != null) {
                    timeLong = params.getTime();

                    noAllowReply = params.getNoAllowReply();
                    enableReplyWords = params.getEnableReplyWords();
                    enableReplyTimes = params.getEnableReplyTimes();
                    urgePrompt = params.getUrgePrompt();
                    promptBeforeTime = params.getPromptBeforeTime();
                }
            }
        }
    }

    /**
     * A null URI is ignored. The new image is appended, and gridImages is rebuilt as the selection
     * plus the placeholder, so it is never empty afterwards and the grid replaces the camera icon.
     */
    public final void addImageUri(Uri uri) {
        if (uri == null) {
            return;
        }

        selectedImages.add(toDiscussImage(uri));
        gridImages.clear();
        gridImages.addAll(selectedImages);
        gridImages.add(addPlaceholder);
        imageGrid.refresh();

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the selection with the given images; null leaves everything as it was. The
     * placeholder is appended even for an empty list, so the grid stays visible.
     */
    public final void setImages(List<DiscussImage> images) {
        if (images == null) {
            return;
        }

        selectedImages.clear();
        gridImages.clear();
        selectedImages.addAll(images);
        gridImages.addAll(selectedImages);
        gridImages.add(addPlaceholder);
        imageGrid.refresh();

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setImages, an empty or null list leaves gridImages without the placeholder, so the
     * grid is hidden and the camera icon is shown.
     */
    public final void setImageUris(List<Uri> uris) {
        selectedImages.clear();
        gridImages.clear();
        if (uris != null && !uris.isEmpty()) {
            List<DiscussImage> images = toDiscussImages(uris);
            selectedImages.addAll(images);
            gridImages.addAll(selectedImages);
            gridImages.add(addPlaceholder);
        }
        imageGrid.refresh();

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (!gridImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Instrumentation enter and exit calls bracket the whole click handling.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == cameraView) {
            KeyboardUtils.hideSoftInput(this.getWindow().getDecorView());
            showImageSourceMenu();
        } else if (view == saveView) {
            clickAction = ACTION_SAVE;
            KeyboardUtils.hideSoftInput(this.getWindow().getDecorView());
            if (fromSource == FROM_SKIP_GROUP_PICKER) {
                validateAndSubmit(0);
            } else {
                if (classTask == null && fromSource != FROM_TEACHING_CALENDAR) {
                    showTaskGroupPicker();
                } else {
                    validateAndSubmit(0);
                }
            }
        } else if (view == startView) {
            clickAction = ACTION_START;
            KeyboardUtils.hideSoftInput(this.getWindow().getDecorView());
            if (clazz == null || StringUtils3.isEmpty(clazz.id) || StringUtils3.isEqual("0", clazz.id)) {
                openClassChooser(true);
            } else {
                validateAndSubmit(1);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads the trimmed title, then picks the path: with no images the request goes out with an
     * empty picture string; otherwise uploadImagesThenSubmit runs first. Action 0 saves and any
     * other value starts.
     */
    public final void validateAndSubmit(int action) {
        String theme = themeEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(theme) && (theme.length() == MAX_TITLE_LENGTH)) {
            CxToast.makeText(this, String.format(getString(R.string.theme_name_count_tip), MAX_TITLE_LENGTH)).show();
            return;
        }
        if (selectedImages == null || selectedImages.isEmpty()) {
            if (action == 0) {
                submitTopic("");
            } else {
                startTopic("");
            }
        } else {
            uploadImagesThenSubmit(action);
        }
    }

    /**
     * Splits the images into local URIs to upload and server images serialised from their stored
     * fields. If nothing needs uploading the JSON goes out immediately. Otherwise uploaded entries
     * are appended after the server ones; for 2 server images and 1 local one the array holds the
     * 2 existing objects followed by the uploaded one.
     */
    public final void uploadImagesThenSubmit(int action) {
        List<Uri> needUploads = new ArrayList<>();
        JSONArray array = new JSONArray();
        try {
            for (DiscussImage image : selectedImages) {
                if (image != null && image.getUri() != null) {
                    needUploads.add(image.getUri());
                } else {
                    JSONObject object = new JSONObject();
                    object.put("objectid", image.getObjectid());
                    object.put("width", image.getWidth());
                    object.put("height", image.getHeight());
                    object.put("size", image.getSize());
                    object.put("resid", image.getResid());
                    array.put(object);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (needUploads.isEmpty() && array.length() > 0) {
            String pictures = array.toString();
            if (action == 0) {
                submitTopic(pictures);
            } else {
                startTopic(pictures);
            }
        } else {
            waitView.setVisibility(View.VISIBLE);
            // Uploads run asynchronously; only a List result continues to submission, and any
            // other result just hides the wait view.
            CloudUploadManager.getInstance().uploadUris(this, needUploads, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object result) {
                    waitView.setVisibility(View.GONE);
                    if (result instanceof List) {
                        List<JSONObject> list = (List<JSONObject>) result;
                        for (JSONObject object : list) {
                            // The local URI key is removed from each uploaded entry before it
                            // joins the array sent to the server.
                            object.remove("localUri");
                            array.put(object);
                        }
                        if (action == 0) {
                            submitTopic(array.toString());
                        } else {
                            startTopic(array.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps a URI as a not-yet-uploaded image; uploadImagesThenSubmit recognises such images by
     * their non-null URI.
     */
    public final DiscussImage toDiscussImage(Uri uri) {
        DiscussImage image = new DiscussImage();
        image.setUri(uri);
        return image;
    }

    public final List<DiscussImage> toDiscussImages(List<Uri> uris) {
        List<DiscussImage> list = new ArrayList<>();
        for (Uri uri : uris) {
            DiscussImage discussImage = new DiscussImage();
            discussImage.setUri(uri);
            list.add(discussImage);
        }
        return list;
    }

    /**
     * Builds images that carry only a URL, shown from the server rather than uploaded.
     */
    public final List<DiscussImage> urlsToDiscussImages(List<String> urls) {
        List<DiscussImage> list = new ArrayList<>();
        for (String url : urls) {
            DiscussImage discussImage = new DiscussImage();
            discussImage.setImageUrl(url);
            list.add(discussImage);
        }
        return list;
    }

    /**
     * The same index is removed from both lists, which works because the placeholder sits after
     * all real images. When the last image goes, the grid is hidden and the camera icon returns;
     * the placeholder stays in gridImages.
     */
    public final void removeImage(int index) {
        selectedImages.remove(index);
        gridImages.remove(index);
        imageGrid.refresh();
        if (selectedImages.size() == 0) {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates when no task is being edited, otherwise updates. Other class ids are joined with
     * commas and the trailing comma dropped: ids 11 and 12 give "11,12," and then "11,12". No
     * classes give an empty string, and createTopic then omits asynId.
     */
    public final void submitTopic(String picJson) {
        String name = themeEdit.getText().toString().trim();
        if (classTask == null) {
            String otherClassIds = "";
            for (Clazz item : selectedClazzes) {
                otherClassIds += item.id + ",";
            }

            if (!StringUtils3.isBlank(otherClassIds)) {
                otherClassIds = otherClassIds.substring(0, otherClassIds.length() - 1);
            }
            createTopic(name, picJson, otherClassIds);
        } else {
            updateTopic(name, picJson);
        }
    }

    /**
     * Posts the new topic. While loading, save is disabled so it cannot be pressed twice; an error
     * re-enables it, and success hands the result to handleSaveResult. Invalid extraInfo JSON
     * throws inside the try, so the catch prints it and no request is sent.
     */
    public final void createTopic(String title, String pic, String otherClassIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls.buildSaveDiscussUrl();
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("title", title);
            params.put("picobjectid", pic);
            params.put("courseId", course.id);
            if (clazz != null) {
                params.put("classId", clazz.id);
            }
            if (fromSource == FROM_TEACHING_CALENDAR) {
                params.put("isTeachingCalendar", 1);
            }

            params.put("puid", puid);
            if (!StringUtils3.isEmpty(otherClassIds)) {
                params.put("asynId", otherClassIds);
            }
            if (taskGroup != null) {
                params.put("planId", "" + taskGroup.getId());
            }

            params.put("timelong", timeLong); // 开启时长 毫秒
            params.put("noAllowReply", noAllowReply);// 是否允许评论
            params.put("enableReplyWords", enableReplyWords);
            params.put("enableReplyTimes", enableReplyTimes);

            // Copied after all other parameters, so a key in extraInfo replaces the value of the
            // same name set above.
            if (!StringUtils3.isEmpty(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    params.put(key, jsonObject.optString(key));
                }
            }

            ActiveRepository.getInstance().postActiveParams(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> result) {
                    if (result.isLoading()) {
                        waitView.setVisibility(View.VISIBLE);
                        saveView.setEnabled(false);
                    } else if (result.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        handleSaveResult(result.data);
                    } else if (result.isError()) {
                        waitView.setVisibility(View.GONE);
                        saveView.setEnabled(true);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the edit to the same save URL as createTopic, adding the task id and the reminder
     * settings. This observer only toggles the wait view; save stays enabled.
     */
    public final void updateTopic(String title, String pic) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls.buildSaveDiscussUrl();
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("title", title);
            params.put("picobjectid", pic);
            params.put("courseId", course.id);
            if (clazz != null) {
                params.put("classId", clazz.id);
            }
            params.put("puid", puid);
            params.put("", "" + classTask.getAid());
            if (fromSource == FROM_TEACHING_CALENDAR) {
                params.put("isTeachingCalendar", 1);
            }

            params.put("timelong", timeLong); // 开启时长 毫秒
            params.put("noAllowReply", noAllowReply);// 是否允许评论
            params.put("enableReplyWords", enableReplyWords);
            params.put("enableReplyTimes", enableReplyTimes);
            params.put("isPrompt", urgePrompt);//是否提醒
            params.put("promptBeforeTime", promptBeforeTime);

            if (!StringUtils3.isEmpty(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    params.put(key, jsonObject.optString(key));
                }
            }

            ActiveRepository.getInstance().postWithParams(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> result) {
                    if (result.isLoading()) {
                        waitView.setVisibility(View.VISIBLE);
                    } else if (result.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        handleSaveResult(result.data);
                    } else if (result.isError()) {
                        waitView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Status 1 means success. A new calendar task first hands its attachment back, the web page
     * gets the class JSON and, for new topics, the attachment JSON, then LiveEvent(0) is posted
     * and the screen closes. On failure, save is re-enabled and the server message, or an empty
     * one, is shown as a toast.
     */
    public final void handleSaveResult(Result result) {
        if (result.getStatus() == 1) {
            if (fromSource == FROM_TEACHING_CALENDAR && !isEditing()) {
                returnAttachment(result);
            }
            if (!StringUtils3.isEmpty(webId)) {
                WebAppViewerFragment webFragment = WebPageStack.getInstance().findFragmentById(webId);
                if (webFragment != null) {
                    webFragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", buildClazzJson());
                    if (!isEditing()) {
                        webFragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", buildAttachmentJson(result));
                    }
                }
            }
            EventBus.getDefault().post(new LiveEvent(0));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isBlank(msg)) msg = "";
            saveView.setEnabled(true);
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * Editing is defined only by the presence of the task passed at launch.
     */
    public final boolean isEditing() {
        return classTask != null;
    }

    /**
     * Walks activesArray in the raw result and reads each topic's attachments from "message". With
     * openChatView, true by default, and a caller whose class is a ChattingActivity, the
     * attachments are returned as this screen's result and it finishes. With openChatView false
     * and a chat id present, they are sent straight to that chat. Any parse or class lookup error
     * is caught and printed.
     */
    public final void forwardChatAttachments(Result result) {
        try {
            String rawData = result.getRawData();
            if (StringUtils3.isEmpty(rawData)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray topics = jsonObject.optJSONArray("activesArray");
            if (topics != null && topics.length() > 0) {
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject topic = topics.getJSONObject(i);
                    JSONObject courseChatInfoObject = topic.optJSONObject("courseChatInfo");
                    ChatCourseInfo courseChatInfo = null;
                    if (courseChatInfoObject != null) {
                        courseChatInfo = GsonHolder.gson().fromJson(courseChatInfoObject.toString(), ChatCourseInfo.class);
                    }

                    List<Attachment> selectedAttachments =
                            GsonHolder.gson().fromJson(topic.optJSONArray("message").toString(),
                                    new TypeToken<ArrayList<Attachment>>() {
                                    }.getType());

                    boolean openChatView = topic.optBoolean("openChatView", true);
                    if (openChatView) {
                        ComponentName componentName = getCallingActivity();
                        if (componentName != null) {
                            boolean fromChatting = ChattingActivity.class.isAssignableFrom(Class.forName(componentName.getClassName()));
                            if (fromChatting) {
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("attachmentList",
                                        (ArrayList<Attachment>) selectedAttachments);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                return;
                            }
                        }
                    } else {
                        if (courseChatInfo != null && !StringUtils3.isEmpty(courseChatInfo.getChatid())) {
                            AttachmentMessageSender messageSender = new AttachmentMessageSender(this);
                            messageSender.sendAttachments(courseChatInfo.getChatid(), true,
                                    (ArrayList<Attachment>) selectedAttachments);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 班级切换通知数据
    public String buildClassChangeJson(String classId) {
        // Produces {"typeflag":"CXWEB_DATA_CLASS_CHANGE","info":{"classId":...}}; returns null if
        // building the JSON throws.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("typeflag", "CXWEB_DATA_CLASS_CHANGE");
            JSONObject data = new JSONObject();
            data.put("classId", classId);
            jsonObject.put("info", data);
            return jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 发起话题
     *
     * @param pic 图片信息集合
     */
    public final void startTopic(String pic) {
        // Precondition: clazz must be non-null, because its id is read without a check further
        // down. Both callers ensure this: onClick only starts directly with a valid class, and the
        // chooser branch sets one first.
        String title = themeEdit.getText().toString().trim();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls.saveBeginDiscussUrl();
        Bundle options = new Bundle();
        options.putString("apiUrl", url);
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("title", title);
            params.put("picobjectid", pic);
            params.put("courseId", course.id);//课程id
            if (clazz != null) {
                params.put("classId", clazz.id);
            }
            if (fromSource == FROM_TEACHING_CALENDAR) {
                params.put("isTeachingCalendar", 1);
            }
            params.put("", clazz.id);
            params.put("puid", puid);
            params.put("timelong", timeLong); //开启时长 毫秒
            params.put("noAllowReply", noAllowReply);//是否允许评论
            params.put("enableReplyWords", enableReplyWords);
            params.put("enableReplyTimes", enableReplyTimes);
            params.put("isPrompt", urgePrompt);//是否提醒
            params.put("promptBeforeTime", promptBeforeTime);//提前提醒时间

            if (classTask != null) {
                params.put("", "" + classTask.getAid());
            }

            if (!StringUtils3.isEmpty(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    params.put(key, jsonObject.optString(key));
                }
            }
            // While loading, start is disabled against a second tap; an error re-enables it, and
            // success goes to handleStartResult.
            ActiveRepository.getInstance().postParsedApi(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> result) {
                    if (result.isLoading()) {
                        startView.setEnabled(false);
                        waitView.setVisibility(View.VISIBLE);
                    } else if (result.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        handleStartResult(result.data);
                    } else if (result.isError()) {
                        startView.setEnabled(true);
                        waitView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On status 1 it performs the same caller and web page notifications as saving, posts
     * LiveEvent(1), sends the task's extra info to the screen-cast manager and forwards chat
     * attachments. Unless the source is FROM_NO_TOPIC_BODY, it then opens the topic body using the
     * topicId and groupId from that extra info. On failure, start is re-enabled and the message is
     * toasted.
     */
    public final void handleStartResult(Result result) {
        if (result.getStatus() == 1) {
            if (fromSource == FROM_TEACHING_CALENDAR && !isEditing()) {
                returnAttachment(result);
            }

            if (!StringUtils3.isEmpty(webId)) {
                WebAppViewerFragment webFragment = WebPageStack.getInstance().findFragmentById(webId);
                if (webFragment != null) {
                    webFragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", buildClazzJson());
                    if (!isEditing()) {
                        webFragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", buildAttachmentJson(result));
                    }
                }
            }

            EventBus.getDefault().post(new LiveEvent(1));
            ClassTask task = (ClassTask) result.getData();
            ClassCastScreenManager.getInstance().sendToScreenJson(task.getExtraInfo());
            try {
                forwardChatAttachments(result);

                // Long.parseLong throws on an empty topicId that has a groupId; the catch below
                // then skips opening the topic body and still finishes.
                if (fromSource != FROM_NO_TOPIC_BODY && !StringUtils3.isBlank(task.getExtraInfo())) {
                    JSONObject extraObject = new JSONObject(task.getExtraInfo());
                    String topicId = extraObject.optString("topicId");
                    String groupId = extraObject.optString("groupId");
                    if (StringUtils3.isEmpty(topicId) && StringUtils3.isEmpty(groupId)) {
                        CxToast.makeText(this, "").show();
                        return;
                    }
                    TopicBodyFragment.launchTopicBodyWithActive(this, groupId, "", "", Long.parseLong(topicId), task.getAid());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isBlank(msg)) msg = "";
            startView.setEnabled(true);
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * Collects at most one attachment from attachmentMessage, sends it to a MessageHost previous
     * screen with message 65369, and returns it as this screen's result before finishing. Empty
     * raw data returns early without finishing.
     */
    public final void returnAttachment(Result result) {
        try {
            String rawData = result.getRawData();
            if (StringUtils3.isEmpty(rawData)) {
                return;
            }
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(rawData);
            JSONObject attachmentJson = jsonObject.optJSONObject("attachmentMessage");
            if (attachmentJson != null) {
                Attachment attachment = JsonUtils.fromJson(attachmentJson.toString(), Attachment.class);
                attachmentList.add(attachment);
            }
            if (previousActivity() instanceof MessageHost) {
                Bundle data = new Bundle();
                data.putParcelableArrayList("list", attachmentList);
                ((MessageHost) previousActivity()).sendMessage(65369, data);
            }

            Intent intent = new Intent();
            intent.putExtra("attachmentList", attachmentList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the course's classes and drops the current class by id, so the chooser only offers
     * the others; a null class list gives an empty list and a null current class gives all of
     * them. The break right after remove is required, since continuing a for-each after a removal
     * throws ConcurrentModificationException.
     */
    public final ArrayList<Clazz> getOtherClazzes() {
        ArrayList<Clazz> clazzes = new ArrayList<>();
        if (course.clazzList == null) {
            return clazzes;
        }
        clazzes.addAll(course.clazzList);
        if (clazz == null) {
            return clazzes;
        }

        for (Clazz item : clazzes) {
            if (StringUtils3.isEqual(item.id, clazz.id)) {
                clazzes.remove(item);
                break;
            }
        }
        return clazzes;
    }

    /**
     * The local list shadows the selectedImages field; it passes album items for every image
     * together with the tapped position, and the edited list returns on REQUEST_GALLERY_PREVIEW.
     */
    public final void openAlbumGallery(int curPos) {
        Intent intent = new Intent();
        intent.setClass(this, AlbumGalleryActivity.class);
        ArrayList<AlbumItem> selectedImages = buildAlbumItems();
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("position", curPos);
        startActivityForResult(intent, REQUEST_GALLERY_PREVIEW);
    }

    /**
     * Images with a URI are marked local, with the URI string as media path; the rest are marked
     * as server items with their URL. Each item gets a preview config with edit, replace and
     * options all set to 1. Null entries are skipped.
     */
    public final ArrayList<AlbumItem> buildAlbumItems() {
        ArrayList<AlbumItem> result = new ArrayList<>();
        if (selectedImages == null || selectedImages.isEmpty()) {
            return result;
        }

        for (DiscussImage item : selectedImages) {
            if (item == null) {
                continue;
            }
            AlbumItem albumItem = new AlbumItem();
            if (item.getUri() != null) {
                albumItem.setFromServer(false);
                albumItem.setMediaPath(item.getUri().toString());
            } else {
                albumItem.setFromServer(true);
                albumItem.setMediaUrl(item.getImageUrl());
            }

            PreviewConfig previewConfig = albumItem.getConfig();
            if (previewConfig == null) {
                previewConfig = new PreviewConfig();
            }
            previewConfig.setEdit(1);
            previewConfig.setReplace(1);
            previewConfig.setShowOpt(1);
            albumItem.setConfig(previewConfig);
            result.add(albumItem);
        }

        return result;
    }

    /**
     * Offers every class except the current one, preselecting selectedClazzes; single choice is
     * used when a start needs exactly one class.
     */
    public final void openClassChooser(boolean singleChoose) {
        Bundle extras = new Bundle();
        ArrayList<Clazz> clazzes = getOtherClazzes();
        extras.putString("courseId", course.id);
        extras.putBoolean("singleChoose", singleChoose);
        extras.putParcelableArrayList("clazzList", clazzes);
        extras.putParcelableArrayList("selectedClazz", selectedClazzes);
        ClassGroupPopup.launchSelectClass(this, extras, REQUEST_SELECT_CLASS);
    }

    /**
     * Built and configured only on the first call, which also triggers the one group load; later
     * calls only show it again. Choosing a group stores it and saves; the class list entry opens
     * the multi-choice chooser.
     */
    public final void showTaskGroupPicker() {
        if (taskGroupPicker == null) {
            taskGroupPicker = new ClassGroupPopup(this);
            taskGroupPicker.setCourse(course);
            taskGroupPicker.setCallback(new ClassGroupPopup.GroupPopupCallback() {
                @Override
                public void onPopupDismiss() {

                }

                @Override
                public void onClassListClick() {
                    openClassChooser(false);
                }

                @Override
                public void onGroupSelected(TaskGroup taskGroup) {
                    ClassTopicDiscussionActivity.this.taskGroup = taskGroup;
                    validateAndSubmit(0);
                }
            });
            if (course.clazzList != null && course.clazzList.size() > 1) {
                taskGroupPicker.setClassListVisibility(View.GONE);
            } else {
                taskGroupPicker.setClassListVisibility(View.GONE);
            }
            taskGroupPicker.loadGroups(this);
        }
        taskGroupPicker.show(findViewById(R.id.parentView));
    }

    /**
     * Produces {"clazz":{"classId":...,"name":...},"typeflag":"CX_CLIENT_CLAZZ"}. With a null
     * clazz, the NullPointerException is caught and "{}" is returned.
     */
    public final String buildClazzJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject clazzObj = new JSONObject();
            clazzObj.put("classId", clazz.id);
            clazzObj.put("name", clazz.name);
            jsonObject.put("clazz", clazzObj);
            jsonObject.put("typeflag", "CX_CLIENT_CLAZZ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Produces {"message":[attachment]}, or an empty array when the result has no
     * attachmentMessage; empty raw data gives "{}".
     */
    public final String buildAttachmentJson(Result result) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray attachmentArray = new JSONArray();
            String rawData = result.getRawData();
            if (StringUtils3.isEmpty(rawData)) {
                return jsonObject.toString();
            }
            JSONObject object = new JSONObject(rawData);
            JSONObject attachmentObject = object.optJSONObject("attachmentMessage");
            if (attachmentObject != null) {
                attachmentArray.put(attachmentObject);
            }
            jsonObject.put("message", attachmentArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Replaces course with the fresh copy and points clazz at the instance with the same id in the
     * new list, keeping the last match. The discussion detail is requested even when the course
     * comes back null.
     */
    public final void loadCourseDetail() {
        CourseHelper.loadCourseDetail(this, course.id, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course result) {
                if (result != null) {
                    course = result;
                    if (!course.clazzList.isEmpty() && clazz != null) {
                        for (Clazz item : course.clazzList) {
                            if (StringUtils3.isEqual(clazz.id, item.id)) {
                                clazz = item;
                            }
                        }
                    }
                }
                requestDiscussionDetail();
            }
        });
    }

    public final void requestDiscussionDetail() {
        // The detail URL is built from the edited task's id, so this runs only in edit mode.
        String url = ApiUrls.activeInfoUrl(classTask.getAid());
        ActiveRepository.getInstance().requestApi(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    waitView.setVisibility(View.GONE);
                    fillDetail(result.data);
                } else if (result.isError()) {
                    waitView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Puts the server title in the field with the cursor at its end and, when the detail has
     * images, replaces both lists with them plus the placeholder. The grid is shown only if images
     * exist. It overwrites the reply and reminder settings, and timeLong only when the nested
     * detail has one. Finally it shows the settings action and option bar hidden by initView.
     */
    public final void fillDetail(Result result) {
        if (result == null || result.getData() == null) {
            return;
        }
        DiscussionDetail detail = (DiscussionDetail) result.getData();
        themeEdit.setText(detail.getName() != null ? detail.getName() : "");
        themeEdit.setSelection(themeEdit.getText().length());

        if (detail.getImagesInfos() != null) {
            gridImages.clear();
            selectedImages.clear();
            for (DiscussImage image : detail.getImagesInfos()) {
                selectedImages.add(image);
                gridImages.add(image);
            }
            gridImages.add(addPlaceholder);
        }

        if (selectedImages.size() > 0) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.refresh();
        }
        noAllowReply = detail.getNoAllowReply();
        enableReplyWords = detail.getEnableReplyWords();
        enableReplyTimes = detail.getEnableReplyTimes();
        urgePrompt = detail.getIsPrompt();
        promptBeforeTime = detail.getPromptBeforeTime();

        if (detail.getDetail() != null && detail.getDetail().getTimeLong() != null) {
            timeLong = detail.getDetail().getTimeLong();
        }

        toolbar.getRightAction().setVisibility(View.VISIBLE);
        optionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Lifecycle overrides add only monitoring calls around super; start and stop report the
        // activity state by class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are reported to gesture instrumentation before the normal dispatch, whose
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
