/*
 * Publishes a video topic in a group, or edits one, from a chosen video, an introduction and up to
 * MAX_TAG_COUNT tags. onCreate reads the extras, binds the views, sends message 2 to
 * UploadProgressHandler when cloud-disk files were handed in, and loads the group's tags. The
 * handler reads and writes the activity's state through the static accessors at the end. A phone
 * video goes through uploadVideo, whose callbacks store counts and speed and post messages 0 and
 * 1. submit builds a TopicUploadParam from chosenFile, the introduction and the tag uuids and
 * sends it through TopicUploader when editing or TopicUploader2 otherwise, finishing with
 * RESULT_OK on result 1.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.widget.VoicePlayProgressView;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploader;
import com.elnoren.mobile.group.TopicUploader2;
import com.elnoren.mobile.group.TopicVideoTagInfo;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.callback2.CallBackHub;
import app.content.GsonHolder;
import task.TaskCallback;

/**
 * Publishes a video topic in a group (bbsid), or edits one (videoEdit 1, with its uuid, the
 * introduction and the uuids of its tags). The video is a cloud-disk file: handed in by the opener
 * (selectCloudDiskFile1) or picked from the phone and uploaded to the cloud disk here, with its
 * progress shown. The group's video tags are offered, up to MAX_TAG_COUNT of them. Publishing
 * answers RESULT_OK.
 */
public class TopicUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Caps the picked top-level tags plus the picked child tags together; see onTagClick.
     */
    public static final int MAX_TAG_COUNT = 3;

    public String bbsid;
    public String operateType;
    /**
     * 1 means editing: submit keeps uuid and uses TopicUploader. Any other value creates a new
     * topic.
     */
    public int editMode;
    public String uuid;
    public String tagUuid;
    public String packUid;
    public String packTitle;

    public TextView uploadLabel;
    public TextView processText;
    public VoicePlayProgressView progressView;
    public View tagLayoutContainer;
    public TagFlowLayout tagFlow;
    public EditText introduceEdit;
    public View chooseButton;
    public View submitButton;
    public View loadingView;

    /**
     * The upload state from here to uploadSpeed is written by the upload callbacks and read by the
     * handler through the static getters.
     */
    public File currentFile;
    public long uploadTransferred;
    public long uploadTotal;
    public long uploadStartTime;
    public String uploadSpeed;
    /**
     * Files returned by the latest upload; cleared when a new upload starts.
     */
    public List<DalneTiaFile1> uploadedFiles = new ArrayList<>();
    /**
     * Cloud-disk files the opener passed as selectCloudDiskFile1.
     */
    public List<DalneTiaFile1> selectedCloudFiles = new ArrayList<>();
    /**
     * The one video submit sends; it is set only through onCloudFileChosen, and while it is null
     * submit refuses with a toast.
     */
    public DalneTiaFile1 chosenFile;

    public List<TopicVideoTagInfo> tagList = new ArrayList<>();
    /**
     * Indexes into tagList of the picked top-level tags. A LinkedHashSet keeps the tap order and
     * ignores duplicates, so joinSelectedTagUuids lists them in that order.
     */
    public Set<Integer> selectedTagPositions = new LinkedHashSet<>();
    /**
     * Picked tags held as objects; those with a rootUuid count against MAX_TAG_COUNT on top of the
     * positions.
     */
    public List<TopicVideoTagInfo> selectedTags = new ArrayList<>();
    public TopicVideoTagAdapter tagAdapter;

    public UploadProgressHandler handler;
    public TopicDetailViewModel viewModel;
    /**
     * Set while a publish request is running so a second tap on submit does nothing.
     */
    public boolean submitting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_upload);
        // Created before readExtras and loadTags, since message 2 below and the tag callback both
        // post to it.
        handler = new UploadProgressHandler(this);
        readExtras();
        initViews();
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        // Files handed in by the opener go to the handler without any upload.
        if (!selectedCloudFiles.isEmpty()) {
            handler.sendEmptyMessage(2);
        }
        loadTags();
    }

    @SuppressWarnings("unchecked")
    public final void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        bbsid = extras.getString("bbsid");
        operateType = extras.getString("operateType");
        editMode = extras.getInt("videoEdit", 0);
        uuid = extras.getString("uuid");
        tagUuid = extras.getString("tagUuid");
        packUid = extras.getString("packUid");
        packTitle = extras.getString("packTitle");
        Serializable files = extras.getSerializable("selectCloudDiskFile1");
        // Anything that is not a List is ignored.
        if (files instanceof List) {
            selectedCloudFiles.addAll((List<DalneTiaFile1>) files);
        }
    }

    public final void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        uploadLabel = findViewById(R.id.tv_upload_label);
        processText = findViewById(R.id.tv_upload_percent);
        progressView = findViewById(R.id.upload_progress);
        tagLayoutContainer = findViewById(R.id.ll_tag_container);
        tagFlow = findViewById(R.id.tag_flow);
        introduceEdit = findViewById(R.id.et_introduce);
        chooseButton = findViewById(R.id.btn_choose_video);
        submitButton = findViewById(R.id.btn_submit);
        loadingView = findViewById(R.id.pbWait);
        chooseButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The tag area stays hidden until the handler shows it; the spinner stays hidden until
        // submit.
        tagLayoutContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("introduce") != null) {
            introduceEdit.setText(extras.getString("introduce"));
        }
        // Returning true marks the tap as handled.
        tagFlow.setOnTagClickListener((view, position, parent) -> {
            onTagClick(position);
            return true;
        });
    }

    /** The group's video tags; the what-5 message shows them with the edited topic's ones picked. */
    public final void loadTags() {
        // Without a group id no tags are requested, so none can be picked.
        if (TextUtils.isEmpty(bbsid)) {
            return;
        }
        viewModel.loadVideoTags(bbsid).observe(this, data -> {
            // A failed or empty answer leaves the current tag list as it was.
            if (data == null || data.getResult() != 1 || data.getData() == null || data.getData().getList() == null) {
                return;
            }
            tagList.clear();
            tagList.addAll(data.getData().getList());
            // Positions point into the old list, so the picks are reset before message 5 draws the
            // new one.
            selectedTagPositions.clear();
            selectedTags.clear();
            handler.sendEmptyMessage(5);
        });
    }

    public final void onTagClick(int position) {
        TopicVideoTagInfo tag = tagList.get(position);
        // A tap toggles: a position that is already picked is dropped.
        boolean select = !selectedTagPositions.contains(position);
        // Only adding is capped. With 2 top-level picks and 1 picked child tag, 2 + 1 = 3 >= 3, so
        // another pick is refused with a toast; dropping has no check.
        if (select && selectedTagPositions.size() + countChildTags() >= MAX_TAG_COUNT) {
            CxToast.makeText(this, getString(R.string.topic_upload_tag_max, MAX_TAG_COUNT)).show();
            return;
        }
        if (select) {
            selectedTagPositions.add(position);
        } else {
            selectedTagPositions.remove(position);
        }
        // Dropping a top-level tag also removes its children from selectedTags.
        onTopTagSelected(this, tag, select);
        // Setting the adapter again redraws the flow with the new selection.
        tagAdapter.setSelectedList(selectedTagPositions);
        tagFlow.setAdapter(tagAdapter);
    }

    /** Picked tags that are children of a top-level tag (they come only from an edited topic). */
    public final int countChildTags() {
        int count = 0;
        for (TopicVideoTagInfo tag : selectedTags) {
            // A non-empty rootUuid marks a child tag.
            if (!TextUtils.isEmpty(tag.getRootUuid())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btn_choose_video) {
            VideoUploadHelper.openVideoSelector(this);
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video picker's request is handled; the "video_path" extra is tried before
        // "video_uri".
        if (requestCode == VideoUploadHelper.REQUEST_CODE_SELECT_VIDEO_ALT && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("video_path");
            if (TextUtils.isEmpty(path)) {
                path = data.getStringExtra("video_uri");
            }
            if (!TextUtils.isEmpty(path)) {
                uploadVideo(new File(path));
            }
        }
    }

    /** Uploads the picked video to the cloud disk; progress comes as what-0 messages, the file as what 1. */
    public final void uploadVideo(File file) {
        // Counters, speed and earlier results are reset so the handler shows no stale progress;
        // the choose button stays disabled until the upload ends.
        currentFile = file;
        uploadTransferred = 0;
        uploadTotal = 0;
        uploadSpeed = null;
        uploadedFiles.clear();
        chooseButton.setEnabled(false);
        // Message 0 draws the reset state at once.
        handler.sendEmptyMessage(0);
        CallBackHub.getDalneTiaCallBack().uploadFiles(Collections.singletonList(file.getAbsolutePath()), new UploadCallback() {
            @Override
            public void onStart() {
                // Start time for the speed estimate in onProgress.
                uploadStartTime = SystemClock.elapsedRealtime();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int current, int total) {
                uploadTransferred = current;
                uploadTotal = total;
                // Whole seconds since the start. Under one second the speed is left as it was,
                // which avoids dividing by zero. At 3,000,000 after 2 s the text is
                // FileSizeFormatter.format(1,500,000) followed by "/s".
                long seconds = (SystemClock.elapsedRealtime() - uploadStartTime) / 1000;
                if (seconds > 0) {
                    uploadSpeed = FileSizeFormatter.format(current / seconds) + "/s";
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResult(Result result) {
                // Re-enabled on every result, success or failure.
                chooseButton.setEnabled(true);
                // Status 1 with data counts as success. The data may be a single file or a list;
                // items that are not files are skipped.
                if (result.getStatus() == 1 && result.getData() != null) {
                    Object data = result.getData();
                    if (data instanceof DalneTiaFile1) {
                        uploadedFiles.add((DalneTiaFile1) data);
                    } else if (data instanceof List) {
                        for (Object item : (List<?>) data) {
                            if (item instanceof DalneTiaFile1) {
                                uploadedFiles.add((DalneTiaFile1) item);
                            }
                        }
                    }
                    // Message 1 tells the handler that uploadedFiles has been filled.
                    handler.sendEmptyMessage(1);
                } else {
                    // On failure nothing is added and no message is sent.
                    CxToast.makeText(TopicUploadActivity.this, result.getMessage()).show();
                }
            }
        });
    }

    public final void submit() {
        if (submitting) {
            return;
        }
        if (chosenFile == null) {
            CxToast.makeText(this, getString(R.string.topic_upload_choose_video)).show();
            return;
        }
        // A chosen file that does not convert to a video attachment is refused.
        Attachment video = DalneTiaFileUtils.toVideoAttachmentFromCloud(chosenFile);
        if (video == null) {
            CxToast.makeText(this, getString(R.string.topic_upload_not_video)).show();
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        TopicUploadParam param = new TopicUploadParam();
        param.setGroupBBSId(bbsid);
        param.setUid(account.getUid());
        param.setPuid(account.getPuid());
        // An edit keeps the topic's uuid; a new topic, or an edit without a uuid, gets a random
        // one.
        param.setUuid(editMode == 1 && !TextUtils.isEmpty(uuid) ? uuid : UUID.randomUUID().toString());
        String introduce = introduceEdit.getText().toString().trim();
        // An empty introduction makes the file name the title, while the content stays empty.
        param.setTitle(TextUtils.isEmpty(introduce) ? chosenFile.getName() : introduce);
        param.setContent(introduce);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(video);
        // The attachment is sent as a JSON array holding the one video.
        param.setAttachment(GsonHolder.gson().toJson(attachments));
        param.setTags(joinSelectedTagUuids());
        // Set just before sending; both onComplete and onError clear it again.
        submitting = true;
        loadingView.setVisibility(View.VISIBLE);
        TaskCallback<TData<TopicEditResult>> callback = new TaskCallback<TData<TopicEditResult>>() {
            @Override
            public void onComplete(TData<TopicEditResult> result) {
                submitting = false;
                loadingView.setVisibility(View.GONE);
                if (result != null && result.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A missing result or one without error text falls back to the generic failure
                    // message.
                    String msg = result == null ? getString(R.string.topic_upload_failed) : result.getErrorMsg();
                    CxToast.makeText(TopicUploadActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.topic_upload_failed) : msg).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                submitting = false;
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(TopicUploadActivity.this, getString(R.string.topic_upload_failed)).show();
            }
        };
        if (editMode == 1) {
            new TopicUploader(this).upload(this, param, callback);
        } else {
            new TopicUploader2(this).createTopic(this, param, callback);
        }
    }

    /** The uuids of the picked top-level and child tags, comma-separated. */
    public final String joinSelectedTagUuids() {
        List<String> uuids = new ArrayList<>();
        // Top-level picks come first in tap order, then child tags not already listed. Picks A
        // then B plus child C give "A,B,C".
        for (Integer position : selectedTagPositions) {
            uuids.add(tagList.get(position).getUuid());
        }
        for (TopicVideoTagInfo tag : selectedTags) {
            if (!uuids.contains(tag.getUuid())) {
                uuids.add(tag.getUuid());
            }
        }
        return TextUtils.join(",", uuids);
    }

    @Override
    public void onDestroy() {
        // Drops queued progress messages so the handler does not update views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // The progress handler reads and sets the screen's state through these.

    public static long getUploadTransferred(TopicUploadActivity activity) {
        return activity.uploadTransferred;
    }

    public static long getUploadTotal(TopicUploadActivity activity) {
        return activity.uploadTotal;
    }

    public static File getCurrentFile(TopicUploadActivity activity) {
        return activity.currentFile;
    }

    public static String getUploadSpeed(TopicUploadActivity activity) {
        return activity.uploadSpeed;
    }

    public static TextView getUploadLabel(TopicUploadActivity activity) {
        return activity.uploadLabel;
    }

    public static VoicePlayProgressView getProgressView(TopicUploadActivity activity) {
        return activity.progressView;
    }

    public static TextView getProcessText(TopicUploadActivity activity) {
        return activity.processText;
    }

    public static List<DalneTiaFile1> getUploadedFiles(TopicUploadActivity activity) {
        return activity.uploadedFiles;
    }

    public static List<DalneTiaFile1> getSelectedCloudFiles(TopicUploadActivity activity) {
        return activity.selectedCloudFiles;
    }

    /** The video the topic will carry: its name is shown and the upload progress is reset. */
    public static void onCloudFileChosen(TopicUploadActivity activity, DalneTiaFile1 file) {
        // Resetting the progress text and bar here clears the upload display once a file is
        // chosen.
        activity.chosenFile = file;
        activity.uploadLabel.setText(file.getName());
        activity.processText.setText("");
        activity.progressView.setShowProgress(false);
    }

    public static int getEditMode(TopicUploadActivity activity) {
        return activity.editMode;
    }

    public static String getTagUuid(TopicUploadActivity activity) {
        return activity.tagUuid;
    }

    public static List<TopicVideoTagInfo> getTagList(TopicUploadActivity activity) {
        return activity.tagList;
    }

    public static Set<Integer> getSelectedTagPositions(TopicUploadActivity activity) {
        return activity.selectedTagPositions;
    }

    public static List<TopicVideoTagInfo> getSelectedTags(TopicUploadActivity activity) {
        return activity.selectedTags;
    }

    /** A top-level tag picked or dropped: its children picked before are dropped with it. */
    public static void onTopTagSelected(TopicUploadActivity activity, TopicVideoTagInfo tag, boolean selected) {
        // Picking changes nothing here; only dropping a tag that has children removes them,
        // matched by the tags' equals.
        if (selected || tag.getChildList() == null) {
            return;
        }
        activity.selectedTags.removeAll(tag.getChildList());
    }

    public static View getTagLayoutContainer(TopicUploadActivity activity) {
        return activity.tagLayoutContainer;
    }

    public static void setTagAdapter(TopicUploadActivity activity, TopicVideoTagAdapter adapter) {
        activity.tagAdapter = adapter;
    }

    public static TagFlowLayout getTagFlow(TopicUploadActivity activity) {
        return activity.tagFlow;
    }

    /**
     * The argument is unused; the constant is returned.
     */
    public static int getMaxTagCount(TopicUploadActivity activity) {
        return MAX_TAG_COUNT;
    }

    public static TopicVideoTagAdapter getTagAdapter(TopicUploadActivity activity) {
        return activity.tagAdapter;
    }
}
