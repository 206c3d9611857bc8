/*
 * Collects a subject name, optional teacher text and optional cover image, then submits them to
 * the server as one of several create or update operations. The "type" intent extra picks the
 * branch in submitSubject: a plain creation, a collection built from cloud folder resources, a
 * self-built set from local subject resources, note JSON passed in by the caller, or a single
 * folder reference. Every branch checks the name, waits for uploadCoverImage to emit an optional
 * encoded cover, builds a multipart form and posts it through the view model. On success,
 * handleCreateResult files the returned resource, stores it locally, opens it and closes the
 * screen after a short delay. onCreate and onActivityResult fill the folder and cover fields that
 * the submission later reads, so they must be set before the confirm action runs.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import permission.PermissionRequester;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.CloudMicroCourseSaver;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceTreeManager;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.CreateSubjectViewModel;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.content.ImageUtils;
import app.error.ErrorMessages;
import app.net2.Resource2;
import app.resource.db.ResourceDao;
import app.resource.db.SubjectResourceDao;
import app.text.span.SpanString;
import app.text.span.SpannableBuilder;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import ui.bottomoptions.BottomOptionsWindow;
import webviewer.WebAppViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose toolbar left action closes the screen and right action submits; it is also the
 * click listener for the cover area and the two clear icons.
 */
@NBSInstrumented
public class CreateSubjectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra carrying ready-made JSON text; it is sent unchanged when the type matches none
     * of the three explicit branches in submitSubject.
     */
    public static final String JSON_TEXT_KEY = "jsontext";

    /**
     * Keys for the JSON entries built here: name and link for every item, flag and noteFolderId
     * for the folder reference, and description for a web resource's source config.
     */
    public static final String NAME_KEY = "name";
    public static final String LINK_KEY = "link";
    public static final String FLAG_KEY = "flag";
    public static final String NOTE_FOLDER_ID_KEY = "noteFolderId";
    public static final String DESCRIPTION_KEY = "description";
    /**
     * Request codes that onActivityResult uses to tell camera results from album results.
     */
    public static final int REQUEST_CAMERA = 0x7701, REQUEST_ALBUM = 0x7702;
    /**
     * Passed as the crop's maxPx to the camera screen only; the album crop configuration does not
     * receive it.
     */
    public static final int MAX_COVER_PX = 1024;
    public static final int TYPE_UNUSED_PLACEHOLDER = 0x7704;
    /**
     * Values of the "type" extra; a missing extra means TYPE_NEW_COMPOSITION. TYPE_NOTE_COLLECTION
     * has no branch of its own in submitSubject, but it shares the note toast and the cfid -1 rule
     * with TYPE_NOTE_FOLDER.
     */
    public static final int TYPE_NEW_COMPOSITION = 0x7800;
    public static final int TYPE_NOTE_FOLDER = 0x7801;
    public static final int TYPE_NOTE_COLLECTION = 0x7802;
    public static final int TYPE_FOLDER_SUBJECT = 0x7803;

    /**
     * Read once in onCreate; it decides the toolbar title, the submit branch, the success toast
     * and the local folder id.
     */
    public int subjectType;
    /**
     * When non-blank, a successful result is saved into this folder through moveResourceToFolder
     * instead of being reported through reportResourceInfo.
     */
    public String folderResId;
    /**
     * Never empty after onCreate, because it defaults to "-1". The loaders and saveResourceLocally
     * parse it with Long.parseLong, so it must hold a decimal integer on those paths.
     */
    public String folderId;
    public String jsonText;
    /**
     * Set only by showCoverImage; while it is null, uploadCoverImage emits null and no cover part
     * is added to the form.
     */
    public Uri coverUri;
    /**
     * Built during activity construction on the main thread, so runnables posted from worker
     * threads run where views and LiveData observers may be touched.
     */
    public Handler uiHandler = new Handler();
    /**
     * Shared 5:3 crop ratio for both the camera and the album picker, so covers come out the same
     * shape from either source.
     */
    public static int aspectRatioX = 5, aspectRatioY = 3;
    public CToolbar toolbar;
    public View coverContainer;
    public ImageView coverImage;
    public EditText courseNameInput;
    public ImageView courseDeleteIcon;
    public EditText teacherInput;
    public ImageView teacherDeleteIcon;
    public PermissionRequester attachHelper;
    public File tempCameraFile;
    public File tempCropFile;
    public View loadingView;
    public TextView loadingText;
    /**
     * Obtained from ViewModelProvider so it survives configuration changes; createSubject and
     * updateSubject return the LiveData observed by the two post methods.
     */
    public CreateSubjectViewModel viewModel;
    /**
     * Value of the "title" extra, sent as a form part by the note, self-built and collection
     * requests.
     */
    public String subjectTitle;
    public NBSTraceUnit _nbs_trace;

    /**
     * Extras are read before initView because the toolbar title depends on subjectType. The submit
     * paths read folderId and jsonText later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_subject);
        attachHelper = new PermissionRequester(this);
        viewModel = new ViewModelProvider(this).get(CreateSubjectViewModel.class);
        Intent startIntent = getIntent();
        if (null != startIntent) {
            subjectType = startIntent.getIntExtra("type", TYPE_NEW_COMPOSITION);
            folderId = startIntent.getStringExtra("folderId");
            folderResId = startIntent.getStringExtra("folderResId");
            subjectTitle = startIntent.getStringExtra("title");
            jsonText = startIntent.getStringExtra(JSON_TEXT_KEY);
        }
        // A missing or empty folderId becomes "-1". It is then sent as cfid and parsed as a long
        // on the folder paths.
        if (StringUtils3.isEmpty(folderId)) {
            folderId = "-1";
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds views and listeners. refreshConfirmButtonState runs last because it needs toolbar and
     * courseNameInput assigned; it sets the initial disabled state before the user types anything.
     */
    public final void initView() {
        toolbar = findViewById(R.id.viewTitleBar);
        // Only a new composition gets a toolbar title; every other type shows an empty title.
        if (subjectType == TYPE_NEW_COMPOSITION) {
            toolbar.setTitle(getString(R.string.new_composition));
        } else {
            toolbar.setTitle("");
        }
        toolbar.setOnActionClickListener(toolbarActionListener);
        courseNameInput = findViewById(R.id.et_course_name);
        courseNameInput.requestFocus();
        teacherInput = findViewById(R.id.et_teacher);
        teacherInput.addTextChangedListener(teacherTextWatcher);
        courseNameInput.addTextChangedListener(courseNameTextWatcher);
        coverContainer = findViewById(R.id.cover);
        coverContainer.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.loading_transparent);
        loadingText = loadingView.findViewById(R.id.tvLoading);
        // The loading overlay stays hidden until a request reports its loading state.
        loadingView.setVisibility(View.GONE);
        courseDeleteIcon = findViewById(R.id.iv_delete);
        teacherDeleteIcon = findViewById(R.id.iv_delete_teacher);
        teacherDeleteIcon.setOnClickListener(this);
        courseDeleteIcon.setOnClickListener(this);
        // The clear icons start hidden; the text watchers show them once their field has text.
        courseDeleteIcon.setVisibility(View.GONE);
        teacherDeleteIcon.setVisibility(View.GONE);
        // Builds the agreement tip from three strings, with the middle one a clickable span that
        // opens the agreement page in the web viewer. updateDrawState gives it a fixed blue colour
        // and no underline.
        SpannableString tips = SpannableBuilder.create()
                .appendText(getString(R.string.subject_user_agreement_tips_1))
                .appendSpanString(new SpanString(getString(R.string.subject_user_agreement_tips_2), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                        WebAppViewer.newBuilder(CreateSubjectActivity.this)
                                .setUrl("https://home.campus.example/agree/userAgreement?appId=YOUR_APP_ID&type=2")
                                .start();
                    NBSActionInstrumentation.onClickEventExit();
                }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFF0099FF);
                        ds.setUnderlineText(false);
                    }
                }, Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
                .appendText(getString(R.string.subject_user_agreement_tips_3))
                .build();

        TextView tvUserAgreementTips = findViewById(R.id.tvUserAgreementTips);
        tvUserAgreementTips.setText(tips);
        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan; a highlight
        // colour of 0 is transparent, so the link shows no press background.
        tvUserAgreementTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserAgreementTips.setHighlightColor(0);

        refreshConfirmButtonState();
    }

    /**
     * Hands each touch event to the gesture instrumentation before normal dispatch; the return
     * value is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every exit, including the delayed finish after a successful submission, goes through here,
     * so the soft keyboard is hidden before the activity closes.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * Hides the soft input attached to whichever view currently holds focus.
     */
    public final void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    /**
     * Both cover ids open the same picker after hiding the keyboard. Clearing a field fires its
     * text watcher, which hides the clear icon and refreshes the confirm button.
     */
    @Override
    public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.cover) {
            hideKeyboard();
            showCoverPicker();
        } else if (id == R.id.iv_cover) {
            hideKeyboard();
            showCoverPicker();
        } else if (id == R.id.iv_delete) {
            courseNameInput.setText("");
        } else if (id == R.id.iv_delete_teacher) {
            teacherInput.setText("");
        }
    NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Left action closes the screen and right action submits. The right action is only clickable
     * while the name field has text (see refreshConfirmButtonState).
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar ctoolbar, View v) {
            if (v == ctoolbar.getLeftAction()) {
                finish();
            } else if (v == ctoolbar.getRightAction()) {
                submitSubject();
            }
        }
    };

    /**
     * Branch order matters: the three explicit types win first, then non-blank jsonText, then the
     * folder reference. For example, TYPE_NOTE_COLLECTION with jsonText set goes to
     * submitInstantNoteChecked; with blank jsonText it goes to buildFolderSubmission.
     */
    public final void submitSubject() {
        hideKeyboard();
        if (subjectType == TYPE_NEW_COMPOSITION) {
            submitCreateSubject();
        } else if (subjectType == TYPE_NOTE_FOLDER) {
            loadCloudResourceJson();
        } else if (subjectType == TYPE_FOLDER_SUBJECT) {
            loadLocalResourceJson();
        } else if (!StringUtils3.isBlank(jsonText)) {
            submitInstantNoteChecked(jsonText);
        } else {
            buildFolderSubmission();
            return;
        }
    }

    /**
     * Wraps the current folder in a one-element array. For folderId "42" the text is
     * [{"flag":"1","noteFolderId":"42"}]. A blank folderId leaves the text empty, and a JSON
     * failure makes it null; either way it is still passed to submitInstantNote.
     */
    public final void buildFolderSubmission() {
        String json = "";
        if (!StringUtils3.isBlank(folderId)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(FLAG_KEY, "1");
                jsonObject.put(NOTE_FOLDER_ID_KEY, folderId);
                jsonArray.put(jsonObject);
                json = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
        }
        submitInstantNote(json);
    }

    /**
     * Turns notes into an array of name/link objects, keeping list order. A null or empty list
     * gives "[]", and a JSON failure gives null. For example, two notes produce a two-element
     * array.
     */
    public final String buildNoteJson(List<NoteInfo> noteInfoList) {
        String json = "[]";
        if (noteInfoList == null || noteInfoList.isEmpty()) {
            return json;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (NoteInfo noteInfo : noteInfoList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(NAME_KEY, noteInfo.getTitle());
                jsonObject.put(LINK_KEY, noteInfo.getUrl());
                jsonArray.put(jsonObject);
            }
            json = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Runs the database queries on a new thread. It builds one array: first an entry for each item
     * in the folder, then a {"name", "second-level"} group for each subfolder, holding that
     * subfolder's direct items. The finished text is handed to submitCollection on the main
     * thread.
     */
    public final void loadCloudResourceJson() {
        final Context appContext = getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
            @Override
            public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
                // Queries the cloud resource table for the signed-in uid and this folder; folderId
                // must parse as a long here.
                List<Resource> resourceList = ResourceDao.getInstance(appContext)
                        .queryByFolder(AccountManager.getInstance().getAccount().getUid()
                                , Long.parseLong(folderId));
                List<Resource> validResult = filterValidCataResources(resourceList);

                List<Resource> folderList = filterFolderResources(resourceList);
                final JSONArray next = new JSONArray();

                // Items that buildResourceJson cannot map come back as null and are left out, so
                // the array can be shorter than validResult.
                for (Resource resource : validResult) {
                    JSONObject jsonObject = buildResourceJson(resource);
                    if (jsonObject != null) {
                        next.put(jsonObject);
                    }
                }

                // 二级目录
                JSONArray child;
                // Each folder is queried once for its own items. Only filterValidCataResources is
                // applied to that list, so the nesting never goes below this second level.
                for (Resource resource : folderList) {
                    Object contents = ResourceClassBridge.parseContentByCataid(resource);
                    if (contents instanceof FolderInfo) {
                        FolderInfo info = (FolderInfo) contents;
                        resourceList = ResourceDao.getInstance(appContext)
                                .queryByFolder(AccountManager.getInstance().getAccount().getUid()
                                        , info.getCfid());
                        validResult = filterValidCataResources(resourceList);
                        child = new JSONArray();
                        JSONObject jsonObject;
                        for (Resource r : validResult) {
                            jsonObject = buildResourceJson(r);
                            if (jsonObject != null) {
                                child.put(jsonObject);
                            }
                        }
                        try {
                            JSONObject secondJson = null;
                            // A subfolder with no mappable items adds nothing, so empty groups
                            // never appear in the output.
                            if (child.length() > 0) {
                                secondJson = new JSONObject();
                                secondJson.put("name", info.getFolderName());
                                secondJson.put("second-level", child);
                            }
                            if (secondJson != null) {
                                next.put(secondJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                try {
                    // Posted to the main thread because submitCollection reads the EditTexts and
                    // observes LiveData, which must happen on the main thread.
                    uiHandler.post(new Runnable() {
                        public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
                        @Override
                        public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                            submitCollection(next.toString());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
        });
        thread.start();
    }

    /**
     * Same two-level build as loadCloudResourceJson, but it reads from the local subject table
     * through listByFolder and ends in submitSelfbuilt. In both loaders, direct items always come
     * before subfolder groups, whatever their order in the table.
     */
    public final void loadLocalResourceJson() {
        final Context appContext = getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
            @Override
            public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
                // Uses the signed-in uid and the parsed folderId, exactly like the cloud loader
                // but against the local subject table.
                List<Resource> resourceList = SubjectResourceDao.getInstance(appContext)
                        .listByFolder(AccountManager.getInstance().getAccount().getUid()
                                , Long.parseLong(folderId));
                List<Resource> validResult = filterValidCataResources(resourceList);

                List<Resource> folderList = filterFolderResources(resourceList);
                final JSONArray next = new JSONArray();

                for (Resource resource : validResult) {
                    JSONObject jsonObject = buildResourceJson(resource);
                    if (jsonObject != null) {
                        next.put(jsonObject);
                    }
                }

                // 二级目录
                JSONArray child;
                for (Resource resource : folderList) {
                    Object contents = ResourceClassBridge.parseContentByCataid(resource);
                    if (contents instanceof FolderInfo) {
                        FolderInfo info = (FolderInfo) contents;
                        resourceList = SubjectResourceDao.getInstance(appContext)
                                .listByFolder(AccountManager.getInstance().getAccount().getUid()
                                        , info.getCfid());
                        validResult = filterValidCataResources(resourceList);
                        child = new JSONArray();
                        JSONObject jsonObject;
                        for (Resource r : validResult) {
                            jsonObject = buildResourceJson(r);
                            if (jsonObject != null) {
                                child.put(jsonObject);
                            }
                        }
                        try {
                            JSONObject secondJson = null;
                            if (child.length() > 0) {
                                secondJson = new JSONObject();
                                secondJson.put("name", info.getFolderName());
                                secondJson.put("second-level", child);
                            }
                            if (secondJson != null) {
                                next.put(secondJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                try {
                    // The JSON text is final and posted to the main thread, where submitSelfbuilt
                    // reads the input fields and starts the cover upload.
                    uiHandler.post(new Runnable() {
                        public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
                        @Override
                        public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                            submitSelfbuilt(next.toString());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
        });
        thread.start();
    }

    /**
     * Keeps, in their original order, the resources whose cataid equals one of the compared
     * values. The loop needs a non-null list.
     */
    public final List<Resource> filterValidCataResources(List<Resource> resourceList) {
        List<Resource> validResult = new ArrayList<>();
        for (Resource resource : resourceList) {
            if (StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")
                    || StringUtils3.isEqual(resource.getCataid(), "")) {
                validResult.add(resource);
            }
        }
        return validResult;
    }

    /**
     * Selects the entries that the loaders then parse with parseContentByCataid and treat as
     * folders when the result is a FolderInfo.
     */
    public final List<Resource> filterFolderResources(List<Resource> resourceList) {
        List<Resource> validResult = new ArrayList<>();
        for (Resource resource : resourceList) {
            if (StringUtils3.isEqual(resource.getCataid(), "")) {
                validResult.add(resource);
            }
        }
        return validResult;
    }

    /**
     * Parses the created resource's content and opens SubjectActivity, with "appname" as its
     * title. When the id contains "mooc", every "mooc_" is removed: "mooc_123" becomes "123",
     * while "mooc123" stays as it is. Malformed JSON is only printed, and nothing opens.
     */
    public final void openSubjectFromContent(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String subjectId = jsonObject.optString("");
            if (subjectId.contains("mooc")) {
                subjectId = subjectId.replaceAll("mooc_", "");
            }
            String subjectName = jsonObject.optString("appname");
            Intent subjectIntent = new Intent(this, SubjectActivity.class);
            subjectIntent.putExtra("title", subjectName);
            subjectIntent.putExtra("", subjectId);
            startActivity(subjectIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name stops with a toast before any upload. The form is built inside the observer,
     * so it runs each time the cover LiveData emits while this activity is at least started.
     */
    public final void submitInstantNote(String jsonText) {
        final String title = courseNameInput.getText().toString();
        final String canPublish = teacherInput.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "").show();
            return;
        }
        uploadCoverImage(this, coverUri).observe(this, (String coverUrl) -> {
            buildInstantNoteRequest(canPublish, jsonText, title, coverUrl);
        });

    }

    /**
     * Same guard and cover wait as submitInstantNote; only the request builder differs, and that
     * builder posts through updateSubject.
     */
    public final void submitInstantNoteChecked(String jsonText) {
        final String title = courseNameInput.getText().toString();
        final String canPublish = teacherInput.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "").show();
            return;
        }
        uploadCoverImage(this, coverUri).observe(this, (String coverUrl) -> {
            buildInstantNoteRequestChecked(canPublish, jsonText, title, coverUrl);
        });
    }

    /**
     * Cover and teacher parts are added only when non-empty; the other parts are always sent. The
     * operation is "instantSubject_note", posted through createSubject. Any exception while
     * building is printed, and no request is sent.
     */
    private void buildInstantNoteRequest(String canPublish, String jsonText, String title, String coverUrl) {
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverUrl)) {
                builder.addFormDataPart("coverLandUrl", coverUrl);
            }
            if (!StringUtils3.isEmpty(canPublish)) {
                builder.addFormDataPart("teachers", canPublish);
            }
            builder.addFormDataPart("jsontext", jsonText);
            builder.addFormDataPart("name", title);
            builder.addFormDataPart("type", "");
            builder.addFormDataPart("specialType", "");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("title ", subjectTitle);
            builder.addFormDataPart("opertaion", "instantSubject_note");
            postSubjectRequest(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from buildInstantNoteRequest in two ways: the title part is left out when
     * subjectTitle is empty, and the body goes to postInstantSubjectRequest, which calls
     * updateSubject instead of createSubject.
     */
    private void buildInstantNoteRequestChecked(String canPublish, String jsonText, String title, String coverUrl) {
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverUrl)) {
                builder.addFormDataPart("coverLandUrl", coverUrl);
            }
            if (!StringUtils3.isEmpty(canPublish)) {
                builder.addFormDataPart("teachers", canPublish);
            }
            builder.addFormDataPart("jsontext", jsonText);
            builder.addFormDataPart("name", title);
            builder.addFormDataPart("type", "");
            builder.addFormDataPart("specialType", "");
            builder.addFormDataPart("isInterface", "true");
            if (!StringUtils3.isEmpty(subjectTitle)) {
                builder.addFormDataPart("title ", subjectTitle);
            }
            builder.addFormDataPart("opertaion", "instantSubject_note");
            postInstantSubjectRequest(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the local-folder branch, reached from loadLocalResourceJson on the main
     * thread; an empty name ends it with a toast.
     */
    public final void submitSelfbuilt(String jsonText) {
        final String title = courseNameInput.getText().toString();
        final String canPublish = teacherInput.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "").show();
            return;
        }
        uploadCoverImage(this, coverUri).observe(this, (String coverUrl) -> {
            buildSelfbuiltRequest(canPublish, jsonText, title, coverUrl);
        });
    }

    /**
     * Same form as the note request, plus cfid from folderId; the operation is
     * "instantSubject_selfbuilt".
     */
    private void buildSelfbuiltRequest(String canPublish, String jsonText, String title, String coverUrl) {
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverUrl)) {
                builder.addFormDataPart("coverLandUrl", coverUrl);
            }
            if (!StringUtils3.isEmpty(canPublish)) {
                builder.addFormDataPart("teachers", canPublish);
            }
            builder.addFormDataPart("jsontext", jsonText);
            builder.addFormDataPart("name", title);
            builder.addFormDataPart("type", "");
            builder.addFormDataPart("specialType", "");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("title", subjectTitle);
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("opertaion", "instantSubject_selfbuilt");
            postSubjectRequest(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the cloud-folder branch, reached from loadCloudResourceJson on the main
     * thread, with the same empty-name guard.
     */
    public final void submitCollection(String jsonText) {
        final String title = courseNameInput.getText().toString();
        final String canPublish = teacherInput.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "").show();
            return;
        }
        uploadCoverImage(this, coverUri).observe(this, (String coverUrl) -> {
            buildCollectionRequest(canPublish, jsonText, title, coverUrl);
        });
    }

    /**
     * Same fields as the self-built form, but the operation is "instantSubject_collection".
     */
    private void buildCollectionRequest(String canPublish, String jsonText, String title, String coverUrl) {
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverUrl)) {
                builder.addFormDataPart("coverLandUrl", coverUrl);
            }
            if (!StringUtils3.isEmpty(canPublish)) {
                builder.addFormDataPart("teachers", canPublish);
            }
            builder.addFormDataPart("jsontext", jsonText);
            builder.addFormDataPart("name", title);
            builder.addFormDataPart("type", "");
            builder.addFormDataPart("specialType", "");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("title", subjectTitle);
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("opertaion", "instantSubject_collection");
            postSubjectRequest(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plain creation sends no jsontext. The anonymous Observer behaves like the lambdas in the
     * other submit methods.
     */
    public final void submitCreateSubject() {
        final String title = courseNameInput.getText().toString();
        final String canPublish = teacherInput.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(this, "").show();
            return;
        }
        uploadCoverImage(this, coverUri).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String coverUrl) {
                buildCreateRequest(canPublish, title, coverUrl);
            }
        });
    }

    /**
     * Sends cfid, which is "-1" when no folder was given, and the operation "createSubject". No
     * title part is sent.
     */
    private void buildCreateRequest(String canPublish, String title, String coverUrl) {
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            if (!StringUtils3.isEmpty(coverUrl)) {
                builder.addFormDataPart("coverLandUrl", coverUrl);
            }
            if (!StringUtils3.isEmpty(canPublish)) {
                builder.addFormDataPart("teachers", canPublish);
            }
            builder.addFormDataPart("cfid", folderId);
            builder.addFormDataPart("name", title);
            builder.addFormDataPart("type", "");
            builder.addFormDataPart("specialType", "");
            builder.addFormDataPart("isInterface", "true");
            builder.addFormDataPart("opertaion", "createSubject");
            postSubjectRequest(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the request state onto the screen. Loading shows the overlay with a progress message,
     * and success passes the data to handleCreateResult, which hides the overlay. An error hides
     * the overlay and toasts the message from ErrorMessages.
     */
    public final void postSubjectRequest(MultipartBody body) {
        viewModel.createSubject(body).observe(this, new Observer<Resource2<SubjectResponse<Resource>>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse<Resource>> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText("正在创建专题中...");
                } else if (response.isSuccess()) {
                    handleCreateResult(response.data);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(CreateSubjectActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    /**
     * Same state handling as postSubjectRequest, but it observes viewModel.updateSubject, so only
     * the checked note path uses it.
     */
    public final void postInstantSubjectRequest(MultipartBody body) {
        viewModel.updateSubject(body).observe(this, new Observer<Resource2<SubjectResponse<Resource>>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse<Resource>> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText("正在创建专题中...");
                } else if (response.isSuccess()) {
                    handleCreateResult(response.data);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(CreateSubjectActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    /**
     * A result of 1 counts as success; any other result toasts the error message, and the screen
     * stays open for a retry. On success, filing, the local save and opening run before the toast;
     * finish is posted 600 ms later rather than called at once.
     */
    public final void handleCreateResult(SubjectResponse<Resource> response) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            Resource resource = response.getData();
            // Exactly one of these runs: a non-blank folderResId saves into that folder, otherwise
            // the raw response data is reported together with folderId. Both start background work
            // that this method does not wait for.
            if (CommonUtils2.isNotBlank(folderResId)) {
                moveResourceToFolder(resource, folderResId);
            } else {
                // 新创建的专题
                reportResourceInfo(resource, response.getRawData(), folderId);
            }
            // saveResourceLocally runs on its own thread, with no ordering against the move or
            // report started just above.
            saveResourceLocally(resource);
            openSubjectFromContent(resource.getContent());
            new ResourceOpener().openResource(getApplicationContext(), resource);
            // Toast choice: a new composition with a target folder shows the create tip, and the
            // two note types show the note tip. Anything else shows the server message. For
            // example, TYPE_NOTE_FOLDER with folderResId set still gets the note tip, because the
            // first test needs TYPE_NEW_COMPOSITION.
            if (subjectType == TYPE_NEW_COMPOSITION && CommonUtils2.isNotBlank(folderResId)) {
                CxToast.makeText(CreateSubjectActivity.this, getString(R.string.create_subject_tip)).show();
            } else if (subjectType == TYPE_NOTE_FOLDER || subjectType == TYPE_NOTE_COLLECTION) {
                CxToast.makeText(CreateSubjectActivity.this, getString(R.string.note_create_subject_tip)).show();
            } else {
                CxToast.makeText(CreateSubjectActivity.this, response.getMsg()).show();
            }
            uiHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
                @Override
                public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                    finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 600);
        } else {
            CxToast.makeText(CreateSubjectActivity.this, response.getErrorMsg()).show();
        }
    }

    /**
     * Shows a bottom sheet anchored to the toolbar. The tapped title is matched against the same
     * string resources that getPickerOptions used, to choose camera or album; cancelling does
     * nothing.
     */
    public final void showCoverPicker() {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.show(this, getPickerOptions());
        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_camera))) {
                    openCameraCrop();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_pick))) {
                    openAlbumSelector();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        window.showAtBottom(toolbar);
    }
    /**
     * Camera first, then album. These strings must stay identical to the ones compared in
     * onTitleClick, or a tap matches nothing.
     */
    public final List<String> getPickerOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_camera));
        options.add(getResources().getString(R.string.choose_pick));
        return options;
    }


    /**
     * Opens the in-app camera with a 5:3 crop capped at MAX_COVER_PX; the result comes back to
     * onActivityResult under REQUEST_CAMERA.
     */
    public final void openCameraCrop() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectRatioX;
        cutImageConfig.aspectY = aspectRatioY;
        cutImageConfig.maxPx = MAX_COVER_PX;

        builder.withCutImageConfig(cutImageConfig);//裁剪配置
        builder.withCaptureType(1);
        builder.withStatus(0x101);

        JCameraConfig config = builder.build();
        JCameraActivity.startFromActivity(this, config, REQUEST_CAMERA);
    }

    /**
     * Opens the album with at most one image and a fixed 5:3 crop (size adjustment turned off),
     * and returns media Uris under REQUEST_ALBUM.
     */
    public final void openAlbumSelector() {
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .cropConfig(CropConfig.create(true)
                        .setSupportSettingSize(false)
                        .setAspectRatioX(aspectRatioX)
                        .setAspectRatioY(aspectRatioY))
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_ALBUM);
    }

    /**
     * The camera branch does not check resultCode. It needs a "data" parcelable whose opt mode is
     * 1 and takes the first image Uri. The album branch needs RESULT_OK and takes the first
     * selected Uri. Both end in showCoverImage; any other case leaves the current cover unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (data == null) {
                return;
            }
            JCameraResult result = data.getParcelableExtra("data");
            if (result != null && result.getOptMode() == 1) {
                List<Uri> uris = result.getImageUris();
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                showCoverImage(uris.get(0));
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                if (!result.getSelectedList().isEmpty()) {
                    Uri uri = result.getSelectedList().get(0);
                    showCoverImage(uri);
                }
            }
        }
    }

    /**
     * Stores the Uri before loading, so a later submission uploads this image even while the
     * preview is still decoding; the placeholder shows until the bitmap is ready.
     */
    public final void showCoverImage(Uri uri) {
        coverUri = uri;
        Glide.with(CreateSubjectActivity.this)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().placeholder(R.drawable.ic_course_cover_select))
                .into(coverImage);
    }

    /**
     * Returns LiveData that emits the cover as Base64 text of a compressed JPEG, or null. With no
     * Uri it posts null at once. Otherwise the compression and encoding run on a parallel
     * background task; a blank file path, a null CallData or a missing result becomes null, and
     * the builders then leave out coverLandUrl.
     */
    public final LiveData<String> uploadCoverImage(Context context, Uri imageUri) {
        MediatorLiveData<String> data = new MediatorLiveData();
        if (imageUri == null) {
            data.postValue(null);
        } else {
            final Context appContext = context.getApplicationContext();
            data.addSource(AsyncTasks
                    .executeParallel(new BackgroundCallable<String>() {
                        @Override
                        public String doInBackground() throws Throwable {
                            String file = ImageUtils.compressUriToJpeg(appContext, imageUri);
                            // The value passed on is the encoded file content, not a link,
                            // although the callers name it coverUrl and send it as coverLandUrl.
                            return CommonUtils2.isNotBlank(file) ? VideoUploadHelper.encodeFileToBase64(file) : null;
                        }
                    })
                    .execute(), new Observer<CallData<String>>() {
                @Override
                public void onChanged(@Nullable CallData<String> callData) {
                    String coverUrl = callData != null ? callData.getData() : null;
                    data.postValue(coverUrl);
                }
            });
        }

        return data;
    }

    /**
     * Maps a resource's parsed content to a name/link object. App, web, topic and note entries use
     * their own title and URL; a web entry also stores its source config as Gson JSON under
     * description. Content of any other type returns null, which the loaders skip. An exception is
     * printed, and the object is returned with whatever was put before it.
     */
    public final JSONObject buildResourceJson(Resource resource) {
        JSONObject jsonObject = new JSONObject();
        try {
            Object contents = ResourceClassBridge.parseContentByCataid(resource);
            if (contents instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) contents;
                jsonObject.put(NAME_KEY, appInfo.getName());
                jsonObject.put(LINK_KEY, appInfo.getUrl());
            } else if (contents instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) contents;
                jsonObject.put(NAME_KEY, channelInfo.getChannel());
                // An RSS entry's link is built from the channel uuid, with one of two stype values
                // chosen by cataid; a cataid matching neither branch leaves only the name.
                if (resource.getCataid().equals("")) {
                    jsonObject.put(LINK_KEY, String.format(
                            "https://learn.campus.example/webapp/scribe/index?skey=%s&stype=np", channelInfo.getUuid()));
                } else if (resource.getCataid().equals("")) {
                    jsonObject.put(LINK_KEY, String.format(
                            "https://learn.campus.example/webapp/scribe/index?skey=%s&stype=rss", channelInfo.getUuid()));
                }
            } else if (contents instanceof ResWeb) {
                ResWeb resWeb = (ResWeb) contents;
                jsonObject.put(NAME_KEY, resWeb.getResTitle());
                jsonObject.put(LINK_KEY, resWeb.getResUrl());
                if (resWeb.getSourceConfig() != null) {
                    jsonObject.put(DESCRIPTION_KEY, GsonHolder.gson().toJson(resWeb.getSourceConfig()));
                }
            } else if (contents instanceof ResTopic) {
                ResTopic resTopic = (ResTopic) contents;
                jsonObject.put(NAME_KEY, resTopic.getTitle());
                jsonObject.put(LINK_KEY, resTopic.getShareUrl());
            } else if (contents instanceof ResNote) {
                ResNote resNote = (ResNote) contents;
                jsonObject.put(NAME_KEY, resNote.getTitle());
                jsonObject.put(LINK_KEY, resNote.getShareUrl());
            } else {
                jsonObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Shows the teacher clear icon only while the field has text. It still refreshes the confirm
     * button, although that state depends only on the course name.
     */
    public TextWatcher teacherTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                teacherDeleteIcon.setVisibility(View.GONE);
            } else {
                teacherDeleteIcon.setVisibility(View.VISIBLE);
            }
            refreshConfirmButtonState();
        }
    };

    /**
     * Shows the name clear icon while the field has text and re-evaluates the confirm button after
     * every edit, including programmatic clears from onClick.
     */
    public TextWatcher courseNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                courseDeleteIcon.setVisibility(View.GONE);
            } else {
                courseDeleteIcon.setVisibility(View.VISIBLE);
            }
            refreshConfirmButtonState();
        }
    };

    /**
     * The confirm action is clickable only while the course name is non-empty. Together with the
     * empty-title toast in each submit method, this keeps nameless submissions from reaching the
     * server.
     */
    public final void refreshConfirmButtonState() {
        toolbar.getRightAction().setActionText(R.string.oprate_ok);
        if (courseNameInput.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add tracing calls around the superclass methods; the
     * activity's behaviour is unchanged.
     */
    @Override public void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Sends the raw server response as the "resinfo" form field on a new thread. The URL is built
     * from uid, puid, folderId and the content's "_source_" number, which optInt reads as 0 when
     * it is absent. The reply is parsed but never changes the screen, and any exception is caught,
     * which ends the thread.
     */
    public final void reportResourceInfo(final Resource resource, final String resinfo, final String folderId) {
        final String uid = AccountManager.getInstance().getAccount().getUid();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        AccountManager.getInstance().getAccount().getFid();
        ResourceDao.getInstance(this);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(resource.getContent());
                    String uploadUrl = ApiUrls.getResourceInfoUrl(uid, puid, folderId + "", jsonObject.optInt("_source_") + "");
                    FormBody body = new FormBody.Builder()
                            .add("resinfo", resinfo)
                            .build();
                    String result = HttpUtil2.post(uploadUrl, body);
                    if (!StringUtils3.isEmpty(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        resultJson.optInt("result");
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }

    /**
     * Saves the new resource into the destination folder. Every result code, success or not, posts
     * a refresh event on the default EventBus so subscribers reload.
     */
    public final void moveResourceToFolder(final Resource resource, String desFolderId) {
        CloudMicroCourseSaver saver = CloudMicroCourseSaver.getInstance(this);
        saver.save(this, resource, desFolderId,
                new CloudMicroCourseSaver.MicroCourseSaveListener() {
                    @Override
                    public void onResult(int code, String message) {
                        DalneTiaRefreshEvent refreshEvent = new DalneTiaRefreshEvent();
                        EventBus.getDefault().post(refreshEvent);
                    }
                });
    }

    /**
     * On a new thread, inserts the resource only if the uid, cataid and key triple is not stored
     * yet, so a repeated save adds no duplicate. It sets the owner, the next order and the folder
     * id before inserting, then reloads the subject tree on the main thread.
     */
    public final void saveResourceLocally(final Resource resource) {
        final CreateSubjectActivity appContext = this;
        Thread thread = new Thread() {
            @Override
            public void run() {
                SubjectResourceDao dao = SubjectResourceDao.getInstance(appContext);
                if (!dao.exists(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey())) {
                    String owner = AccountManager.getInstance().getAccount().getUid();
                    resource.setOwner(owner);
                    int order = dao.getNextOrder();
                    resource.setOrder(order);
                    long cfid = -1;
                    // The note types always file under -1; others use the parsed folderId, which
                    // is also -1 when no folder was given (for example, a new composition without
                    // a folderId extra).
                    if (subjectType == TYPE_NOTE_FOLDER || subjectType == TYPE_NOTE_COLLECTION) {
                        cfid = -1;
                    } else {
                        cfid = Long.parseLong(folderId);
                    }
                    resource.setCfid(cfid);
                    dao.insertResource(resource);
                    uiHandler.post(new Runnable() {
                        public transient NBSRunnableInspect _nbs_obj = new NBSRunnableInspect();
                        @Override
                        public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                            ResourceTreeManager.getInstance().loadSubjects(appContext, false);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
        };

        thread.start();
    }
}
