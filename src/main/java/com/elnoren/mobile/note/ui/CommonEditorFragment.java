/*
 * Hosts a rich-text note editor screen: it reads launch arguments, builds a child HTML editor
 * fragment with those settings, and drives saving from the toolbar. Every save, back or autosave
 * request asks the child editor for its content with an action code (0 back, 1 confirm, 2
 * autosave, 3 recording finished), and the answer returns through onDataLoaded, which routes to
 * onClickBack, onConfirmSave, prepareSave or onRecordingResult. A confirmed save passes validation
 * in prepareSave, then saveInBackground prepares the HTML images off the main thread and finishes
 * the activity with the EditorData as its result. initViews must run before readArguments, because
 * readArguments writes to toolbar views that initViews looks up.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event2.PublishFlag;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CommonEditorFragment extends BaseFragment2 implements BackPressHandler, View.OnClickListener {

    /**
     * Static, so every instance shares it; it holds the id of the editor created most recently, is
     * set in onActivityCreated and is cleared in onDestroy.
     */
    public static String editorId;
    public String title = "";
    public String titlePlaceholder;
    public String contentPlaceholder;

    public int sourceType;
    public String classId;
    public String courseId;
    public CBook cBook;
    public boolean readNoteDraft;
    public String releateId;
    public boolean showNoteDetail = false;
    public EditorData editorData;
    public ClassPPT folder;
    public String action;
    /**
     * Starts at 0, but readArguments sets it to -1 when the arguments carry no "editPos".
     */
    public int editPos = 0;
    public String extension;
    public boolean needReturnData = false;
    public ArrayList<ForwardPictureInfo> pictureList = null;
    public ArrayList<Attachment> listAttachment = null;
    /**
     * Fires autosave requests every 3 s once startAutoSaveTimer runs; it is cancelled before a
     * real save starts and again in onDestroy.
     */
    public Timer autoSaveTimer;

    public View loadingView;
    public TextView loadingText;
    public View coverView;
    public TextView title3View;
    public TextView title4View;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public CommonHtmlEditorFragment htmlEditorFragment;
    public String noteSyncUrl;
    public String content;//编辑内容
    public PageMark pageMark;//笔记(来自阅读器)
    public String other;
    /**
     * Passed to the child editor with request code 1, so the editor can tell whether content needs
     * to be returned.
     */
    public boolean contentChanged = false;//内容是否改变
    public AppCompatTextView titleView;
    public Context context;
    public String focusPosition;
    public int[] listTools;
    public String editorName;//标题
    public Handler handler = new Handler();
    public int resourcesType;
    public String resourcesId;
    public String teachPlanId;
    /**
     * recordAvailable comes from the caller; recordEnabled is copied from it, or, when opened from
     * the float view, both take AudioRecordManager's upload flag. recordEnabled is written back to
     * that manager when the editor closes.
     */
    public boolean recordAvailable;
    public boolean isSaveDraft;
    public boolean isShowSaveDraftPmt;
    public boolean isFromMenu;
    public int loadType;
    public boolean isFromFloatView = false;
    public boolean recordEnabled = true;
    public boolean canRecord = true;
    public String templateType;
    public CToolbar toolbar;
    /**
     * Only the left (back) action is handled here; the right save action gets its own listener in
     * bindSaveButton.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }

    };
    /**
     * Set in onPause and reset to 0 in onResume; prepareSave uses it to skip saving once the
     * screen has been paused for more than 35 s.
     */
    public long lastPauseTime = 0L;
    public boolean isRecordingFinished = false;
    public boolean isSyncing = false;
    public int state;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Values for pendingAction. onUploadAttachment checks them when an upload is reported, to
     * resume a back or recording-finished flow.
     */
    private static final int ACTION_GOBACK = 1;
    private static final int ACTION_RECOREDFINISH = 2;
    /**
     * 0 means nothing is pending. onRecordingResult sets it to ACTION_RECOREDFINISH, onRecordStart
     * clears it, and onUploadAttachment resets it after acting on it.
     */
    public int pendingAction = 0;

    public boolean buttonEnabled = true;

    /**
     * Toggles the save action between an enabled blue state and a disabled grey state. Callers
     * disable it while a request is in flight and re-enable it whenever a save is refused or ends.
     */
    public void updateSaveButton(boolean changed) {
        logDebug("-----changeButtonStatus----isChange===" + changed);
        if (changed) {
            rightAction.setTextColor(0xFF0099FF);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xFF666666);
            rightAction.setClickable(false);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    public String rightItemTitle;

    /**
     * Runs after onCreateView, so the toolbar views that readArguments and bindSaveButton touch
     * already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        bindSaveButton();
        // No cached EditorData was passed in, so the editor starts empty and the save button
        // starts disabled.
        if (this.editorData == null) {
            this.editorData = new EditorData();
            updateSaveButton(false);
        }
        // Gives new or id-less data a random UUID, which also becomes the shared static editorId
        // below.
        if (TextUtils.isEmpty(editorData.getId()))
            editorData.setId(UUID.randomUUID().toString());
        if (isFromFloatView) {
            recordAvailable = recordEnabled = AudioRecordManager.isAllowUpload();
        } else {
            recordEnabled = recordAvailable;
        }
        editorId = editorData.getId();
        Bundle args = new Bundle();
        // The EditorData reaches the child fragment through a DataHolder id rather than being put
        // into the Bundle itself; auto-clear is enabled on the holder.
        args.putString("_editorData_holder_id", DataHolder.create(this, EditorData.class)
                .setValue(editorData)
                .setAutoClear(true)
                .getHolderId());
        args.putParcelableArrayList("listAttachment", listAttachment);
        args.putParcelableArrayList("pictureList", pictureList);
        args.putString("content", content);
        args.putString("courseId", courseId);
        args.putString("classId", classId);
        args.putLong("folderId", folder == null ? 0L : folder.getAid());
        args.putString("focusPosition", focusPosition);
        args.putString("action", action);
        args.putBoolean("isFromFloatView", isFromFloatView);
        args.putBoolean("canRecord", canRecord);
        args.putString("templateType", templateType);
        args.putString("titlePlaceholder", titlePlaceholder);
        args.putString("contentPlaceholder", contentPlaceholder);
        args.putBoolean("titleDiv", titleDiv);
        // The child editor gets only three source types as they are; any other value, including 0
        // when no source type was supplied, is sent as SOURCE_TYPE_DEFAULT.
        if (sourceType == CommonConstants.TYPE_LESSON_PLAN
                || sourceType == CommonConstants.TYPE_STUDY_NOTE
                || sourceType == CommonConstants.TYPE_ARTICLE) {
            args.putInt(CommonConstants.KEY_SOURCE_TYPE, sourceType);
        } else {
            args.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_DEFAULT);
        }
        // A missing or empty tools array falls back to this default set of fifteen attachment
        // tools for the bottom bar.
        if (this.listTools == null || this.listTools.length <= 0) {
            this.listTools = new int[]{AttachmentItemFactory.ALBUM,
                    AttachmentItemFactory.TAKE_PIC,
                    AttachmentItemFactory.VOICE,
                    AttachmentItemFactory.YUN_PAN,
                    AttachmentItemFactory.FILE,
                    AttachmentItemFactory.QA,
                    AttachmentItemFactory.ATTACH_TYPE_2,
                    AttachmentItemFactory.NOTE,
                    AttachmentItemFactory.ATTACH_TYPE_17,
                    AttachmentItemFactory.GROUPLIST,
                    AttachmentItemFactory.LIVE,
                    AttachmentItemFactory.LOCATION,
                    AttachmentItemFactory.LINKER,
                    AttachmentItemFactory.GRADE,
                    AttachmentItemFactory.MICROCOURSE};
        }
        args.putIntArray("list_tools", listTools);
        // Committed while state loss is allowed, so the add still goes through if the activity has
        // already saved its state.
        htmlEditorFragment = new CommonHtmlEditorFragment(args);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_editor, htmlEditorFragment)
                .commitAllowingStateLoss();
        // Must follow the assignment of htmlEditorFragment, because setEditorListeners calls it
        // directly without a null check.
        setEditorListeners();
    }

    /**
     * Pulls the launch settings into fields. It also sets the right action text and title, so it
     * depends on initViews having run.
     */
    public final void readArguments() {
        Bundle bd = getArguments();
        // The initial EditorData comes from a process-wide cache, not from the Bundle, and the
        // entry is removed right after it is read.
        editorData = (EditorData) TempObjectCache.getInstance().getObject("editorData");
        TempObjectCache.getInstance().removeObject("editorData");
        if (bd != null) {
            title = bd.getString("title");
            extension = bd.getString("extension");
            sourceType = bd.getInt(CommonConstants.KEY_SOURCE_TYPE);
            folder = bd.getParcelable("folder");
            isSaveDraft = bd.getBoolean("isSaveDraft", false);
            isShowSaveDraftPmt = bd.getBoolean("isShowSaveDraftPmt", true);
            isFromMenu = bd.getBoolean("isFromMenu", false);
            loadType = bd.getInt("loadType", 0);
            needReturnData = bd.getBoolean("needReturnData", false);
            noteSyncUrl = bd.getString("noteSyncUrl");
            content = bd.getString("content", null);
            pageMark = bd.getParcelable("pageMark");
            cBook = bd.getParcelable("cBook");
            other = bd.getString("other", null);
            readNoteDraft = bd.getBoolean("isReadNoteDraft", false);
            releateId = bd.getString("releateId", "");
            showNoteDetail = bd.getBoolean("showNoteDetail", false);
            // Defaults to -1 when absent, unlike the field's initial 0.
            editPos = bd.getInt("editPos", -1);
            listAttachment = bd.getParcelableArrayList("listAttachment");
            pictureList = bd.getParcelableArrayList("pictureList");
            canChangeFolder = bd.getBoolean("canChangeFolder", true);
            courseId = bd.getString("courseId", "");
            classId = bd.getString("classId", "");
            teachPlanId = bd.getString("teachPlanId");
            editorName = bd.getString("editorName");
            listTools = bd.getIntArray("list_tools");//底部添加附件工具
            focusPosition = bd.getString("focusPosition");
            resourcesType = bd.getInt("resourcesType");
            resourcesId = bd.getString("resourcesId");
            action = bd.getString("action");
            isFromFloatView = bd.getBoolean("isFromFloatView", false);
            templateType = bd.getString("templateType");//模板类型
            canRecord = bd.getBoolean("canRecord", true);
            rightItemTitle = bd.getString("rightItemTitle");
            contentPlaceholder = bd.getString("contentPlaceholder");
            titlePlaceholder = bd.getString("titlePlaceholder");
            titleDiv = bd.getBoolean("titleDiv", false);
        }
        if (!TextUtils.isEmpty(rightItemTitle)) {
            rightAction.setText(rightItemTitle);
        }
        // A non-empty editorName wins over title. For the lesson plan source type, a fixed label
        // is shown in place of editorName.
        if (!TextUtils.isEmpty(editorName)) {
            if (sourceType == CommonConstants.TYPE_LESSON_PLAN) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
            }
        } else {
            setTitleText(title);
        }
    }

    /**
     * A non-empty title is shown as it is. An empty one leaves the current title text unchanged
     * and only sets the text color to dark grey.
     */
    public final void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setTextColor(0xFF333333);

        } else {
            titleView.setText(title);
        }
    }

    /**
     * Binds the loading overlay, the cover and the toolbar actions. The right action becomes the
     * save button: visible, "done" text at 14sp, with its click handler attached later in
     * bindSaveButton.
     */
    public void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = view.findViewById(R.id.rlcover);

        title3View = (TextView) view.findViewById(R.id.tvTitle3);
        title4View = (TextView) view.findViewById(R.id.tvTitle4);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(actionClickListener);
        leftAction.setVisibility(View.VISIBLE);

        rightAction.setText(R.string.commen_done);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightAction.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
    }

    public void logDebug(String s) {
    }

    /**
     * Disables the button first so repeated taps do nothing while the request is pending. The
     * reply comes back as onDataLoaded with action 1.
     */
    public void requestSave() {
        updateSaveButton(false);
        if (htmlEditorFragment != null) {
            htmlEditorFragment.requestContentIfChanged(1, contentChanged);
        }
    }

    public void onSaveContentFinish() {
    }

    /**
     * Validates a content snapshot and, only when shouldSave is true, starts the background save.
     * With shouldSave false (autosave via action 2) it returns without saving. needSave and
     * isRecoding do not affect the result.
     */
    public final void prepareSave(final EditorData data, boolean shouldSave, boolean needSave, boolean isRecoding) {
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        // Skips a result that arrives long after the screen paused. For example, paused at t and
        // called at t+40000 ms gives 40000 > 35000, so it returns; lastPauseTime is 0 while
        // resumed, so this check is skipped then.
        if (lastPauseTime > 0) {
            long time = System.currentTimeMillis() - lastPauseTime;
            if (time > 35 * 1000) {
                return;
            }
        }
        String title = data.getTitle();
        String noteContent = data.getNoteContent();
        String htmlContent = data.getContent();
        // Only the plain-text length is limited. For example, 20001 characters are rejected with a
        // toast, and the button is re-enabled so the user can retry after trimming.
        if (shouldSave && noteContent != null && noteContent.length() > 20 * 1000) {
            CxToast.makeText(context, "内容过长，请确保20000字以内").show();
            logDebug("-----saveNote-----length > 20000-----------");
            updateSaveButton(true);
            return;
        }

        // Both the HTML body and the title are empty: there is nothing to store, so a requested
        // save just closes the screen and returns no result.
        if ((TextUtils.isEmpty(htmlContent) && TextUtils.isEmpty(title))) {
            if (shouldSave) {
                activity.finish();
            }
            return;
        }
        if (shouldSave) {
            // Stops autosave so timer requests do not overlap the final save.
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
            saveInBackground(data);
        }
    }

    /**
     * Shows the saving overlay, then runs image preparation on a batch job bound to this
     * fragment's lifecycle. On success the EditorData goes back to the caller under "editorData"
     * with RESULT_OK, and the activity finishes.
     */
    public final void saveInBackground(final EditorData editorData) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                // Empty content needs no image processing and counts as success. Otherwise the
                // prepared HTML replaces the content, and an empty result counts as failure.
                if (!TextUtils.isEmpty(editorData.getContent())) {
                    String html = editorData.getContent();
                    html = CommonHtmlEditorManager.getInstance(context).prepareHtmlImages(html);
                    editorData.setContent(html);
                    return !TextUtils.isEmpty(html);
                }
                return true;
            }
        })
                .enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean success) {
                        // The callback can arrive after the screen is gone, so it stops before
                        // touching views.
                        if (ImageLoader2.isActivityDestroyed(context))
                            return;
                        loadingView.setVisibility(View.GONE);
                        // Re-enabled in all outcomes, so a failed save can be retried.
                        updateSaveButton(true);
                        if (success) {
                            Intent data = new Intent();
                            data.putExtra("editorData", editorData);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            CxToast.makeText(context, "保存失败，请重试").show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (ImageLoader2.isActivityDestroyed(context))
                            return;
                        loadingView.setVisibility(View.GONE);
                        updateSaveButton(true);
                        CxToast.makeText(context, throwable.getMessage()).show();
                    }
                });
    }

    /**
     * Cancels autosave, then forwards isChange as prepareSave's shouldSave, so true starts a real
     * save.
     */
    public final void syncSave(EditorData editorData, boolean isChange, boolean isRecoding) {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        prepareSave(editorData, isChange, false, isRecoding);
    }

    /**
     * Handles the back request (action 0) by closing the screen; it discards the returned data
     * here.
     */
    public void onClickBack(EditorData editorData, boolean isRecording) {
        activity.finish();
    }

    public boolean canChangeFolder = true;

    public final void bindSaveButton() {
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                requestSave();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Runs on a Timer thread: first tick after 1000 ms, then every 3000 ms. Each tick posts to the
     * main-thread handler to request content with code 2, which reaches prepareSave with
     * shouldSave false.
     */
    public void startAutoSaveTimer() {

        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (htmlEditorFragment != null) {
                            htmlEditorFragment.requestContent(2);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }, 1000L, 3000L);
    }

    /**
     * Wires the child editor's callbacks. onDataLoaded dispatches on the action code that was sent
     * with requestContent or requestContentIfChanged.
     */
    public final void setEditorListeners() {
        htmlEditorFragment.setEditorCallback(new CommonHtmlEditorFragment.EditorCallback() {

            @Override
            public void onSendStateChanged(boolean isChange) {
                // Posted to the main-thread handler, because the callback thread is not guaranteed
                // to be the UI thread and updateSaveButton changes views.
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        logDebug("-----isExistContent-----isContent==" + isChange);
                        updateSaveButton(isChange);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onInsert(int type, String key, String objectKey) {
                CommonEditorFragment.this.onRecordingAdded(type, key);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClear() {
                onSaveContentFinish();
            }

            @Override
            public void onDataLoaded(EditorData data, boolean isRecoding, int action) {
                if (ImageLoader2.isActivityDestroyed(activity)) return;
                logDebug("-----setLisenters-----------------onSaveContent-----action==" + action);
                // Action 0 comes from onBackPressed; a null snapshot leaves the screen open.
                if (action == 0) {
                    if (data != null)
                        onClickBack(data, isRecoding);
                    return;
                }
                if (action == 1) {
                    onConfirmSave(data, isRecoding);
                } else if (action == 2) {
                    //自动保存
                    prepareSave(data, false, true, isRecoding);
                } else if (action == 3) {
                    // Action 3 follows a finished recording. The result code is set first, then
                    // onRecordingResult with isRecoding false forces a real save through syncSave.
                    activity.setResult(Activity.RESULT_OK);
                    onRecordingResult(data, false);
                }
            }

            @Override
            public void onModeChanged(boolean isRecoding, int action) {
                if (ImageLoader2.isActivityDestroyed(activity)) return;
                activity.finish();
            }

            @Override
            public void onRecordStart() {
                // A new recording clears any pending back or finish flow and enables the save
                // button.
                pendingAction = 0;
                logDebug("-----onNoWifiCancel-----isChange==true");
                updateSaveButton(true);
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onTextChanged2(String content) {
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                logDebug("-----onChangeButtonStatus-----isChange==" + hasFocus);
                updateSaveButton(hasFocus);
            }

            @Override
            public void onFinishEditing() {
            }

            @Override
            public void onEditorClosed() {
                // Restores the upload flag only if the recording manager already exists, so this
                // call does not create one.
                if (AudioRecordManager.peekInstance() != null) {
                    AudioRecordManager.setAllowUpload(CommonEditorFragment.this.recordEnabled);
                }
            }

            @Override
            public void onEditorReady() { }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
            }

            @Override
            public boolean canLeave() {
                return isBackAllowed();
            }

            @Override
            public void onUploadAttachment(UploadAttachment attachment) {
                // The voice upload is queued 500 ms later on the main handler, unless
                // pendingAction is ACTION_RECOREDFINISH when the runnable runs.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (pendingAction != ACTION_RECOREDFINISH)
                            VoiceUploadManager.getInstance(context).enqueueVoiceUpload(attachment);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 500L);
                // A pending action resumes now that the upload is reported: back re-requests
                // content with code 1 (confirm save), and recording-finished sets RESULT_OK and
                // requests code 3. Both then clear pendingAction.
                if (pendingAction == ACTION_GOBACK) {
                    if (htmlEditorFragment != null)
                        htmlEditorFragment.requestContentIfChanged(1, contentChanged);
                    pendingAction = 0;
                } else if (pendingAction == ACTION_RECOREDFINISH) {
                    activity.setResult(Activity.RESULT_OK);
                    if (htmlEditorFragment != null)
                        htmlEditorFragment.requestContent(3);
                    pendingAction = 0;
                }
            }
        });
    }

    public void onRecordingAdded(int offset, String id) {

    }

    /**
     * While recording, the save is deferred: the flag is stored and a PublishFlag(false) event is
     * posted, and the flow resumes in onUploadAttachment. Otherwise the data is saved right away.
     */
    public final void onRecordingResult(EditorData data, boolean isRecoding) {
        if (isRecoding) {
            pendingAction = ACTION_RECOREDFINISH;
            EventBus.getDefault().post(new PublishFlag(false));
        } else {
            syncSave(data, true, isRecoding);
        }
    }

    public final void refreshEditor() {
        if (htmlEditorFragment != null)
            htmlEditorFragment.refresh();
    }

    public boolean isBackAllowed() {
        return true;
    }

    /**
     * Refuses to save while recording or while audio/video uploads are still unfinished,
     * re-enabling the button that requestSave disabled. Otherwise it saves through syncSave with
     * isChange true.
     */
    public void onConfirmSave(EditorData editorData, boolean isRecording) {
        if (isRecording) {
            CxToast.makeText(activity, "正在录音...").show();
            logDebug("-----onClickOk-----isRecoding==true");
            updateSaveButton(true);
            return;
        }
        if (hasUnfinishedAttachments(editorData)) {
            CxToast.makeText(activity, "有附件未完成上传").show();
            logDebug("-----onClickOk-----isRecoding==false");
            updateSaveButton(true);
            return;

        }
        syncSave(editorData, true, isRecording);
    }

    /**
     * Confirming finishes the activity without saving; cancel has no listener and only dismisses
     * the dialog.
     */
    public void showDiscardDialog() {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.addMessage("是否放弃编辑？");
        customerDialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        customerDialog.show();
    }

    //检查是否有未上传完成的音视频附件
    public final boolean hasUnfinishedAttachments(EditorData data) {
        // Null or empty attachment lists have nothing pending.
        ArrayList<Attachment> attachmentList = data.getAttachmentList();
        if (attachmentList == null || attachmentList.isEmpty())
            return false;
        Iterator<Attachment> iterator = attachmentList.iterator();
        while (iterator.hasNext()) {
            Attachment att = iterator.next();
            // Audio (26) and video (29) entries count as unfinished when their media object exists
            // but objectId2 is empty. For example, a voice entry with objectId2 "" returns true at
            // once. Entries with no media object, and all other types, are skipped.
            if (att.getAttachmentType() == 26) {//音频
                if (att.getAtt_voice() == null) {
                    continue;
                }
                if (TextUtils.isEmpty(att.getAtt_voice().getObjectId2())) {
                    return true;
                }
            } else if (att.getAttachmentType() == 29) {//视频
                if (att.getAtt_video() == null) {
                    continue;
                }
                if (TextUtils.isEmpty(att.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and the editor manager, and also used in saveInBackground to check
        // whether the activity is destroyed.
        this.context = context;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard, then asks the editor for content with code 0, which is handled in
        // onClickBack. Returning true consumes the back press, so closing happens only through
        // that callback.
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (htmlEditorFragment != null)
            htmlEditorFragment.requestContent(0);
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CommonEditorFragment", container);
        // Inflated with no parent; initViews must run here because readArguments, called from
        // onActivityCreated, uses the toolbar views.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CommonEditorFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        // Stops the autosave thread and clears the shared static id.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        editorId = null;
        coverView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Recorded after the superclass call; prepareSave compares against it to ignore saves that
        // arrive long after the pause.
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CommonEditorFragment");
        super.onResume();
        // Zero marks the screen as active, which turns off the pause-age check in prepareSave.
        lastPauseTime = 0L;
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CommonEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Read from the "titleDiv" argument and passed on to the child editor unchanged.
     */
    public boolean titleDiv = false;
}
