/*
 * Shows one subject's chapters as an indented tree below a search bar and a cover image, and lets
 * the user add, edit, rename, delete, reorder and import chapter content and change the cover.
 * Each resume reloads the subject list through SubjectViewModel. handleSubjectLoaded keeps the
 * first subject, and updateChapters flattens its chapters depth-first into the shared chapters
 * list that the adapter, the delete check and the search page read. Chapter edits open web editors
 * whose JSON conf and params are URL-encoded into the query string. Imports and cover uploads send
 * OkHttp multipart forms through the view model and reload the subject on success, while results
 * from the camera, album, note picker and edit screens return through onActivityResult.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.viewmodel.SubjectViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.jsprotocal.note.SelectNoteProtocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.mobile.ApiUrls;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import ui.bottomoptions.BottomOptionsWindow;
import config.AppConfig;
import app.content.GsonHolder;
import app.content.ImageUtils;
import app.content.OptionPopup;
import app.resource.db.ResourceDao;
import app.config.DomainConfig;
import app.error.ErrorMessages;
import app.util4.ImageUrlUtils;
import app.launch.FragmentIntents;
import app.net2.Resource2;
import app.file.AppDirectories;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题页面
 */
@NBSInstrumented
public class SubjectActivity extends BaseActivity {
    /**
     * Request codes for launched screens, used by onActivityResult to tell the results apart, so
     * each value must stay distinct.
     */
    public static final int REQUEST_ADD_UNIT = 3670;
    public static final int REQUEST_CHAPTER_SELECT = 3671;
    public static final int REQUEST_JCAMERA = 35200;
    public static final int REQUEST_ALBUM = 35201;
    public static final int REQUEST_EDITOR = 37009;
    public static final int REQUEST_EDIT_SUBJECT = 37010;

    /**
     * Title from the launching intent, used as the toolbar title, as the folder path in the rename
     * URL and as the title of the course detail page.
     */
    public String subjectTitle;
    /**
     * Stays null until the first successful load. onResume checks for null to choose a
     * user-visible first load, and openAddUnitActivity and handleChapterDeleted read it without a
     * null check.
     */
    public Subject subject;
    /**
     * Flattened, depth-first ordered chapter list. ChapterAdapter is built on this same instance,
     * so in this class it is only cleared and refilled, never reassigned.
     */
    public List<Chapter> chapters = new ArrayList<>();
    /**
     * Read from the intent and sent as the course or subject id in every request, editor parameter
     * and settings URL.
     */
    public String courseId;
    public SubjectViewModel viewModel;
    public CToolbar toolbar;
    public SwipeListView chapterListView;
    public ImageView coverImage;
    public SearchBar searchBar;
    public AddChapterFooter addChapterFooter;
    public ListFooter listFooter;
    public TextView promptText;
    public View reloadView;
    public View loadingView;
    public ChapterAdapter chapterAdapter;
    public File file;
    public File tempFile;
    public NBSTraceUnit _nbs_trace;


    /**
     * Passes each touch to the gesture instrumentation before normal dispatch so taps are recorded
     * even when a child view consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the views but does not load data. The first load happens in onResume, which always
     * runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);

        // Must be read before initView, because initView copies subjectTitle into the toolbar
        // title.
        subjectTitle = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("");
        viewModel = new ViewModelProvider(this).get(SubjectViewModel.class);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Clears the callback on the shared ResourceSelectionManager singleton so it no longer points
     * at this activity's albumListener after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Reloads on every resume, so returning from an editor, settings page or import screen
     * refreshes the chapter list. Only the first load, before any subject exists, passes
     * triggerByUser true so the loading overlay is shown.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        if (subject == null) {
            loadSubject(true, 0);
        } else {
            loadSubject(false, 2000);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Left toolbar action behaves like the back key; right action opens the overflow menu built in
     * showMoreMenu.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View button) {
            if (button == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (button == toolbar.getRightAction()) {
                showMoreMenu();
            }
        }
    };

    /**
     * After the normal back handling, WebViewerUtil is told to refresh.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WebViewerUtil.getInstance().notifyRefresh();
    }

    /**
     * One listener shared by the cover image, reload view, add-chapter footer and search bar. The
     * last two are created in code in initView, so they are matched by object identity instead of
     * by resource id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.iv_cover) {
                showCoverOptionsMenu();
            } else if (id == R.id.reload) {
                loadSubject(true, 0);
            } else if (v.equals(addChapterFooter)) {
                openAddChapterEditor(null);
            } else if (v.equals(searchBar)) {
                openChapterSearchPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Tapping a row opens the web editor for that chapter's content.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            // Top-layer rows ignore taps; they are renamed through the swipe menu's edit action
            // instead.
            if (chapter.getLayer() != 1) {
                openChapterEditor(chapter);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * A long press opens EditSubjectActivity. startEditSubject turns a layer of 1 into sortMode 1
     * and any other layer into 0, so a top-level row and a nested row open different modes.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            if (chapter != null) {
                startEditSubject(chapter.getLayer());
            }
            // Returning true consumes the long press so a normal item click does not also fire.
            return true;
        }
    };

    /**
     * Receives the swipe-menu actions that ChapterAdapter shows for each row.
     */
    public ChapterAdapter.OptionListener chapterActionListener = new ChapterAdapter.OptionListener() {
        @Override
        public void onAddChapter(Chapter chapter) {
            // Closes the open swipe row before leaving the screen so it is not still open on
            // return.
            chapterListView.closeItem();
            openAddChapterEditor(chapter);
        }

        @Override
        public void onDelete(final Chapter chapter) {
            // Top-level and nested chapters get different confirmation messages.
            String title;
            if (chapter.getLayer() == 1) {
                title = getString(R.string.course_delete_chapter);
            } else {
                title = getString(R.string.course_delete_chapter_sure);
            }
            CustomerDialog dialog = new CustomerDialog(SubjectActivity.this);
            dialog.setTitle("");
            dialog.addMessage(title);
            dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the request starts; the row is closed in both
                    // the delete and cancel paths.
                    dialog.dismiss();
                    requestDeleteChapter(chapter);
                    chapterListView.closeItem();
                }
            });
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    chapterListView.closeItem();
                }
            });
            dialog.show();
        }

        // Shows a two-option popup anchored on contentView. The chosen title decides between
        // adding a unit through AddSubjectUnitActivity and adding a chapter through the web
        // editor, both under this chapter.
        @Override
        public void onInsert(final Chapter chapter) {
            // 添加
            OptionPopup optionPopup = new OptionPopup();
            List<String> items = new ArrayList<>();
            items.add("");
            items.add("");
            optionPopup.show(SubjectActivity.this, contentView, items, "", new OptionPopup.OptionListener() {
                @Override
                public void onOptionSelected(String title) {
                    if (StringUtils3.isEqual(title, "")) {
                        openAddUnitActivity(chapter);
                    } else if (StringUtils3.isEqual(title, "")) {
                        openAddChapterEditor(chapter);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // Opens the publish-settings page in the tool web view. The last URL argument is 1 for a
        // top-level chapter and 0 for a nested one.
        @Override
        public void onSettings(Chapter chapter) {
            String url;
            String title;
            chapterListView.closeItem();
            if (chapter.getLayer() == 1) {
                title = "";
                url = ApiUrls.publishSettingChapterUrl(courseId, chapter.getId() + "", 1);
            } else {
                title = "";
                url = ApiUrls.publishSettingChapterUrl(courseId, chapter.getId() + "", 0);
            }
            MoocActionManager.getInstance().openToolWeb(SubjectActivity.this, title, 2, url);
        }

        // Top-level chapters are renamed on a web page that receives the chapter name and subject
        // title as URL-encoded query values; nested chapters open the content editor instead.
        @Override
        public void onEdit(Chapter chapter) {
            chapterListView.closeItem();
            if (chapter.getLayer() == 1) {
                String title = chapter.getName();
                // Null is replaced before encoding because URLEncoder.encode throws on a null
                // string.
                if (title == null) {
                    title = "";
                }

                String folderPath = subjectTitle;
                if (folderPath == null) {
                    folderPath = "";
                }

                // If encoding throws, the catch only logs, and the values already assigned are
                // used unencoded.
                try {
                    title = URLEncoder.encode(title, "UTF-8");
                    folderPath = URLEncoder.encode(folderPath, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String url = app.api2.ApiUrls.renameChapterUrl(courseId, chapter.getId() + "", title, folderPath);
                MoocActionManager.getInstance().openToolWeb(SubjectActivity.this, "", 2, url);
            } else {
                openChapterEditor(chapter);
            }
        }

        // Scans from the end of the flattened list to the last top-layer chapter and reports true
        // only when that chapter is the one asked about. Example: for [A(1), a1(2), B(1), b1(2)]
        // the scan skips b1, stops at B, and returns true only for B. An empty list returns false.
        @Override
        public boolean isDeletable(Chapter chapter) {
            for (int i = (chapters.size() - 1); i >= 0; i--) {
                Chapter child = chapters.get(i);
                if (child.getLayer() == 1) {
                    if (child.getId() == chapter.getId()) {
                        // 当前课程下的最后一个
                        return true;
                    }
                    // Stops at the first top-layer chapter met from the end; earlier top-level
                    // chapters are never compared.
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Root content view, assigned in initView and used as the anchor for the insert popup.
     */
    public View contentView;
    /**
     * Shared by the import chooser and the cover options window. Clicks are dispatched by
     * comparing the title with localized strings, so every option title must be unique across both
     * menus.
     */
    public BottomOptionsWindow.BottomOptionsClickListener importMenuListener = new BottomOptionsWindow.BottomOptionsClickListener() {
        @Override
        public void onTitleClick(String title) {
            if (StringUtils3.isEqual(title, getString(R.string.import_subject_chapter))) {
                showCloudChapterPicker();
            } else if (StringUtils3.isEqual(title, getString(R.string.import_notes))) {
                openNoteSelector();
            } else if (StringUtils3.isEqual(title, getResources().getString(R.string.take_photo))) {
                openCameraCrop();
            } else if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_local_image))) {
                pickLocalImage();
            } else if (StringUtils3.isEqual(title, getResources().getString(R.string.view_original_image))) {
                showOriginalImage();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * One-shot selection callback: it unregisters itself from the singleton before handling the
     * result, and uploads only a non-empty selection.
     */
    public ResourceSelectionManager.ResourceSelectorCallback albumListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            ResourceSelectionManager.getInstance().setSelectorCallback(null);
            if (!list.isEmpty()) {
                uploadResources(list);
            }
        }
    };

    /**
     * 加载图片成功以后会回调该函数
     */
    public final void uploadImage(String path) {
        if (null == path) {
            return;
        }
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", courseId);
            builder.addFormDataPart("knowledgeId", courseId);

            File file = new File(path);
            FileRequestBody fileRequestBody = new FileRequestBody(file, new UploadProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount, boolean b) {

                }
            });
            builder.addFormDataPart("file", file.getName(), fileRequestBody);
            viewModel.submitSubjectCover(builder.build()).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        applyCoverJson(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the web editor to create a chapter under parent. With no parent given, the last
     * top-level chapter is used, so an add from the footer or the menu goes under the final
     * top-level chapter. The conf and params JSON are URL-encoded into the query string, and the
     * raw JSON is also passed to openNativeWeb. No branch in onActivityResult handles
     * REQUEST_EDITOR, so the list refreshes through the reload in onResume.
     */
    public final void openAddChapterEditor(Chapter parent) {
        try {
            if (parent == null) {
                parent = findLastTopLayerChapter();
            }

            String conf = buildEditorConf(true);
            JSONObject params = new JSONObject();
            params.put("courseid", courseId);
            // With no chapters at all, parent stays null and the layer and pid keys are left out
            // of the params.
            if (parent != null) {
                params.put("layer", parent.getLayer());
                params.put("pid", parent.getId());
            }
            // A new chapter has no card and no knowledge id yet, so both are sent as 0.
            params.put("cardid", 0);
            params.put("knowledgeid", 0);

            String paramsJson = params.toString();
            String confJson = URLEncoder.encode(conf, "UTF-8");
            paramsJson = URLEncoder.encode(paramsJson, "UTF-8");

            // The current time in milliseconds is added as t, so each opened URL differs from the
            // last.
            String url = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", confJson, paramsJson, System.currentTimeMillis() + "");
            MoocActionManager.getInstance().openNativeWeb(SubjectActivity.this,
                    url,
                    getString(R.string.course_chapter_add_chapter_title),
                    REQUEST_EDITOR,
                    params.toString(),
                    conf);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a loaded subject, because its id is read without a null check. A null chapter still
     * sends a chapterId extra, so the receiving screen always finds the key.
     */
    public final void openAddUnitActivity(Chapter chapter) {
        Intent intent = new Intent(SubjectActivity.this, AddSubjectUnitActivity.class);
        intent.putExtra("courseId", subject.getId());
        if (chapter == null) {
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", chapter.getId() + "");
        }
        startActivityForResult(intent, REQUEST_ADD_UNIT);
    }

    /**
     * Compresses the image at imageUri to a JPEG on a background task and posts the resulting
     * path. A null Uri posts null at once, and a null CallData from the task also posts null, so
     * observers must handle a null path.
     */
    public final LiveData<String> loadImageFromUri(Context context, Uri imageUri) {
        final MediatorLiveData<String> data = new MediatorLiveData<>();
        if (imageUri == null) {
            data.postValue(null);
            return data;
        }

        // The application context is captured so the background task does not hold this activity.
        final Context appContext = context.getApplicationContext();
        data.addSource(AsyncTasks.executeParallel(new BackgroundCallable<String>() {
            @Nullable
            @Override
            public String doInBackground() throws Throwable {
                return ImageUtils.compressUriToJpeg(appContext, imageUri);
            }
        }).execute(), new Observer<CallData<String>>() {
            @Override
            public void onChanged(@Nullable CallData<String> result) {
                data.postValue(result != null ? result.getData() : null);
            }
        });
        return data;
    }

    /**
     * Returns chapters in display order: top-level chapters sorted by indexorder, each followed
     * depth-first by its descendants. src is consumed: every chapter placed in the result is
     * removed from it, and chapters whose parent chain never reaches a top-level chapter are
     * dropped. Example: [b1(2, parent B), A(1, order 1), B(1, order 0), a1(2, parent A)] gives [B,
     * b1, A, a1].
     */
    public final List<Chapter> sortChapterTree(List<Chapter> src) {
        List<Chapter> topLayerChapters = new ArrayList<>();

        // 顶层章节
        for (Iterator<Chapter> it = src.iterator(); it.hasNext(); ) {
            Chapter child = it.next();
            if (child.getLayer() == 1) {
                topLayerChapters.add(child);
                // Removing through the iterator avoids ConcurrentModificationException. This is
                // why callers in this class pass a copy, which leaves subject's own knowledge list
                // untouched.
                it.remove();
            }
        }
        sortChaptersByIndex(topLayerChapters);

        List<Chapter> result = new ArrayList<>();
        for (Chapter parent : topLayerChapters) {
            result.add(parent);
            appendChildChapters(parent, src, result);
        }
        return result;
    }

    /**
     * Collects the direct children of parent (one layer deeper and pointing at parent's id),
     * removes them from source, sorts them, and appends each child followed by its own subtree.
     * The result is a pre-order walk, and recursion depth equals tree depth.
     */
    public final void appendChildChapters(Chapter parent, List<Chapter> source, List<Chapter> dest) {
        List<Chapter> children = new ArrayList<>();
        for (Iterator<Chapter> it = source.iterator(); it.hasNext(); ) {
            Chapter child = it.next();
            if (child.getLayer() == (parent.getLayer() + 1) &&
                    child.getParentnodeid() == parent.getId()) {
                children.add(child);
                it.remove();
            }
        }
        // A leaf ends the recursion for this branch.
        if (children.isEmpty()) {
            return;
        }
        sortChaptersByIndex(children);
        for (Chapter child : children) {
            dest.add(child);
            appendChildChapters(child, source, dest);
        }
    }

    /**
     * In-place bubble sort by ascending indexorder. Equal values are never swapped, so their input
     * order is kept. Example with orders [3,1,2]: the pass with i=2 swaps at j=0 to [1,3,2] and at
     * j=1 to [1,2,3]; the pass with i=1 finds no swap.
     */
    public final void sortChaptersByIndex(List<Chapter> chapters) {
        int i, j;
        for (i = chapters.size() - 1; i > 0; i--) {
            for (j = 0; j < i; j++) {
                if (chapters.get(j + 1).getIndexorder() < chapters.get(j).getIndexorder()) {
                    // Removing element j+1 and reinserting it at j swaps the two neighbours.
                    chapters.add(j, chapters.remove(j + 1));
                }
            }
        }
    }

    /**
     * Sends the chapter id through viewModel.loadSubjectNode and hands the reply to
     * handleChapterDeleted. An error is turned into a response with result 0 and a readable
     * message, so the same handler shows it as a toast. Loading states are ignored.
     */
    public final void requestDeleteChapter(final Chapter chapter) {
        viewModel.loadSubjectNode(courseId, chapter.getId() + "").observe(this, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> result) {
                if (result.isSuccess()) {
                    handleChapterDeleted(result.data, chapter);
                } else if (result.isError()) {
                    SubjectResponse s = new SubjectResponse();
                    s.setResult(0);
                    s.setErrorMsg(ErrorMessages.getMessage(result.throwable));
                    handleChapterDeleted(s, chapter);
                }
            }
        });
    }

    /**
     * On result 1, removes the first chapter with the same id from the subject's knowledge data
     * and rebuilds the list from a copy, since sortChapterTree empties its input. Any other result
     * shows the server's message. A null response does nothing.
     */
    public final void handleChapterDeleted(SubjectResponse response, Chapter chapter) {
        if (response == null) {
            return;
        }

        if (response.getResult() == 1) {
            for (Iterator<Chapter> it = subject.getKnowledge().getData().iterator(); it.hasNext(); ) {
                Chapter s = it.next();
                if (chapter.getId() == s.getId()) {
                    it.remove();
                    break;
                }
            }
            List<Chapter> data = new ArrayList<>();
            data.addAll(subject.getKnowledge().getData());
            updateChapters(data);
        } else {
            CxToast.makeText(SubjectActivity.this, response.getErrorMsg()).show();
        }
    }

    /**
     * Opens the web editor for an existing chapter, passing its id as knowledgeid and the id of
     * its first card, or 0, as cardid. The list refreshes through onResume when the editor closes.
     */
    public final void openChapterEditor(Chapter chapter) {
        try {
            int cardId = getChapterCardId(chapter);
            String conf = buildEditorConf(true);

            JSONObject params = new JSONObject();
            params.put("courseid", courseId);
            params.put("knowledgeid", chapter.getId());
            params.put("cardid", cardId);

            String paramsJson = params.toString();
            String confJson = URLEncoder.encode(conf, "UTF-8");
            paramsJson = URLEncoder.encode(paramsJson, "UTF-8");

            String url = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", confJson, paramsJson, System.currentTimeMillis() + "");
            MoocActionManager.getInstance().openNativeWeb(SubjectActivity.this, url, getString(R.string.course_chapter_edit_title), REQUEST_EDITOR, params.toString(), conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the chapter has no card data or an empty card list; otherwise returns the id
     * of the first card only.
     */
    public final int getChapterCardId(Chapter chapter) {
        CardData card = chapter.getCard();
        if (card == null ||
                card.getData() == null ||
                card.getData().isEmpty()) {
            return 0;
        }
        return card.getData().get(0).getId();
    }

    /**
     * Titles here must match the strings that importMenuListener compares against, or a tap on the
     * cover menu does nothing.
     */
    public final List<BottomItem> buildCoverOptions() {
        List<BottomItem> result = new ArrayList<>();

        BottomItem takePhotoItem = new BottomItem();
        takePhotoItem.setTitle(getResources().getString(R.string.take_photo));
        result.add(takePhotoItem);

        BottomItem localPhotoItem = new BottomItem();
        localPhotoItem.setTitle(getResources().getString(R.string.choose_local_image));
        result.add(localPhotoItem);

        BottomItem viewPhotItem = new BottomItem();
        viewPhotItem.setTitle(getResources().getString(R.string.view_original_image));
        result.add(viewPhotItem);

        return result;
    }

    /**
     * Walks backward and returns the last top-layer chapter, or null when there is none. Example:
     * [A(1), a1(2), B(1), b1(2)] returns B.
     */
    public final Chapter findLastTopLayerChapter() {
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Chapter chapter = chapters.get(i);
            if (chapter.getLayer() == 1) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Always hides the loading overlay first. On result 1 with data, keeps the first subject and
     * shows its chapters through a copy, so sorting does not empty the subject's own list, then
     * reloads the cover. An empty subject list returns early and leaves the previous subject and
     * chapters shown. A failure shows a toast and the reload view only when triggerByUser is true.
     */
    public final void handleSubjectLoaded(SubjectResponse response, boolean triggerByUser) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Subject> subjectList = ((SubjectList) response.getData()).getData();
                if (subjectList == null || subjectList.isEmpty()) {
                    return;
                }
                List<Chapter> subjects = new ArrayList<>();
                subject = subjectList.get(0);
                if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                    subjects.addAll(subject.getKnowledge().getData());
                }
                updateChapters(subjects);
                loadCoverImage();
            }
        } else {
            if (triggerByUser) {
                CxToast.makeText(this, response.getErrorMsg()).show();
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-enables the toolbar action that uploadResources disabled and hides the overlay. A null
     * response from the error path is replaced by a fresh instance so its status can be read.
     * Status 1 shows a toast and reloads the subject.
     */
    public final void handleResourcesAdded(SubjectResponse2 response) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (response == null) {
            response = new SubjectResponse2();
            response.setMsg("");
        }
        if (response.getStatus() == 1) {
            CxToast.makeText(this, StringUtils3.isBlank("") ? "" : "").show();
            loadSubject(true, 2000);
        } else {
            CxToast.makeText(this, !StringUtils3.isBlank("") ? "" : "").show();
        }
    }

    /**
     * The status in the raw JSON body, when it parses, replaces the status already in result. A
     * parse failure is only logged, and the earlier status decides. Status 1 shows a toast and
     * reloads.
     */
    public final void handleCloudResult(Result result) {
        toolbar.getRightAction().setEnabled(true);
        String content = result.getRawData();
        if (!StringUtils3.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                result.setStatus(json.optInt("status", 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result.getStatus() == 1) {
            CxToast.makeText(this, "").show();
            loadSubject(true, 2000);
            return;
        } else {
            CxToast.makeText(this, "").show();
        }
    }

    /**
     * Sends the chosen notes as a JSON array, one object per note with its title and a share link
     * built from its cid, in the data field next to courseId. The toolbar action stays disabled
     * and the overlay shown until handleNotesAdded runs. Loading states are ignored, so only
     * success or error end the wait.
     */
    public final void uploadNotes(List<Note> notes) {
        try {
            JSONArray array = new JSONArray();
            for (Note note : notes) {
                JSONObject item = new JSONObject();
                item.put("name", note.getTitle());
                item.put("link", String.format("https://group.example/share/note/%s/note_detail?from=special", note.getCid()));
                item.put("", note.getCid());
                array.put(item);
            }

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", courseId);
            builder.addFormDataPart("data", array.toString());
            loadingView.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(false);
            viewModel.loadSubjectDetail(builder.build()).observe(this, new Observer<Resource2<SubjectResponse2>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse2> result) {
                    if (result.isSuccess()) {
                        handleNotesAdded(result.data);
                    } else if (result.isError()) {
                        handleNotesAdded(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same closing steps as handleResourcesAdded: hide the overlay, re-enable the menu action, and
     * reload on status 1. A null response from the error path becomes a fresh instance.
     */
    public final void handleNotesAdded(SubjectResponse2 response) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (response == null) {
            response = new SubjectResponse2();
        }
        if (response.getStatus() == 1) {
            CxToast.makeText(this, "").show();
            loadSubject(true, 2000);
        } else {
            CxToast.makeText(this, "").show();
        }
    }

    /**
     * Serializes the picked resources with Gson into the data field of a multipart form. The menu
     * action is disabled and the overlay shown until handleResourcesAdded runs for success or
     * error.
     */
    public final void uploadResources(List<Resource> list) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("", courseId);
            builder.addFormDataPart("data", GsonHolder.gson().toJson(list));
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            viewModel.loadSubjectSettings(builder.build()).observe(this, new Observer<Resource2<SubjectResponse2>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse2> result) {
                    if (result.isSuccess()) {
                        handleResourcesAdded(result.data);
                    } else if (result.isError()) {
                        handleResourcesAdded(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the reload view, then observes the subject list request. The overlay appears while
     * loading only when triggerByUser is true. Success and error are both wrapped in a
     * SubjectResponse so handleSubjectLoaded has one path.
     */
    public final void loadSubject(final boolean triggerByUser, long delay) {
        reloadView.setVisibility(View.GONE);
        viewModel.loadSubjectList(courseId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> result) {
                if (result.isLoading()) {
                    if (triggerByUser) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (result.isSuccess()) {
                        SubjectList subjectList = result.data;
                        SubjectResponse subjectResponse = new SubjectResponse();
                        // Result is set to 1 only when list data arrived; otherwise the response
                        // keeps its default result.
                        if (subjectList != null) {
                            subjectResponse.setData(subjectList);
                            subjectResponse.setResult(1);
                        }
                        handleSubjectLoaded(subjectResponse, false);
                    } else if (result.isError()) {
                        SubjectResponse subjectResponse = new SubjectResponse();
                        subjectResponse.setResult(0);
                        subjectResponse.setErrorMsg(ErrorMessages.getMessage(result.throwable));
                        handleSubjectLoaded(subjectResponse, false);
                    }
                }
            }
        });
    }

    /**
     * Opens the note list in select mode. The picked notes come back under
     * SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE through a DataHolder id read in
     * onActivityResult.
     */
    public final void openNoteSelector() {
        Intent intent = new Intent(this, NoteListResultFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra(CommonConstants.EXTRA_PAGE_MODE, CommonConstants.PAGE_MODE_SELECT);
        FragmentIntents.startFragmentActivityForResult(this, intent, SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE);
    }

    /**
     * The notes option is added only when AppConfig.IMPORT_NOTES_ENABLED is set; clicks go to
     * importMenuListener.
     */
    public final void showImportChooser() {
        BottomOptionsWindow importMenu = new BottomOptionsWindow();
        List<String> optionList = new ArrayList<>();
        optionList.add(getResources().getString(R.string.import_subject_chapter));
        if (AppConfig.IMPORT_NOTES_ENABLED) {
            optionList.add(getResources().getString(R.string.import_notes));
        }
        importMenu.show(this, optionList);
        importMenu.setOptionsClickListener(importMenuListener);
        importMenu.showAtBottom(getWindow().getDecorView());
    }

    /**
     * Opens the cloud file picker through the ARouter service. It allows up to 100 items, lets
     * folders be chosen and accepts files without a suffix. Only Resource instances are kept from
     * the returned objects, and a non-empty selection is uploaded.
     */
    public final void showCloudChapterPicker() {
        List<String> formats = new ArrayList<>();
        formats.add("noSuffix");
        List<String> subscribeFormats = new ArrayList<>();
        subscribeFormats.add("");
        subscribeFormats.add("");
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(100);
        selectRules.setTitleClickAble(1);
        selectRules.setFolderEnable(1);
        selectRules.setChooseResource(1);
        selectRules.setSupportExp(formats);
        selectRules.setSubscribeSupportExp(subscribeFormats);
        ARouter.getInstance().navigation(IDalneTiaService.class)
                .selectFilesFromActivity(this, selectRules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> selectedFiles) {
                        if (selectedFiles != null) {
                            List<Resource> filterList = new ArrayList<>();
                            for (Object o : selectedFiles) {
                                if (o instanceof Resource) {
                                    filterList.add((Resource) o);
                                }
                            }

                            if (!filterList.isEmpty()) {
                                uploadResources(filterList);
                            }
                        }
                    }
                });
    }

    /**
     * Puts the current chapter list into TempObjectCache under a fixed key, and passes only the
     * subject id through the intent for the search screen.
     */
    public final void openChapterSearchPage() {
        TempObjectCache.getInstance().putObject("subjectChapters", chapters);
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", courseId);
        Intent intent = new Intent(this, SubjectChapterSearchActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses the same importMenuListener as the import chooser, so the cover options are dispatched
     * there by title.
     */
    public final void showCoverOptionsMenu() {
        BottomOptionsWindow importMenu = new BottomOptionsWindow();
        importMenu.setupWindow(this, buildCoverOptions(), "", true);
        importMenu.setOptionsClickListener(importMenuListener);
        importMenu.showAtBottom(getWindow().getDecorView());
    }

    /**
     * Menu items are matched by their localized text. A fast repeat click returns before dismiss,
     * so the popup stays open. Course detail opens a web page titled with subjectTitle, the sort
     * item opens the edit screen in sortMode 0, and the import item opens the import chooser.
     */
    public final void showMoreMenu() {
        String courseDetail = getString(R.string.comment_detil);
        String chapterDisplaySetting = getString(R.string.sort_chapter);
        String chapterImport = getString(R.string.course_chapter_inport);
        final List<String> menuList = new ArrayList<>();
        menuList.add(courseDetail); // 课程详情
        menuList.add(chapterDisplaySetting);
        menuList.add(chapterImport); // 导入：章节
        final ListPopupMenu popup = new ListPopupMenu();
        popup.setItems(this, menuList);
        popup.showAtAnchor(toolbar.getRightAction(), Gravity.TOP | Gravity.RIGHT);

        popup.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String text) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popup.dismiss();
                if (StringUtils3.isEqual(text, "")) {
                    openAddChapterEditor(null);
                } else if (StringUtils3.isEqual(text, courseDetail)) {
                    // 课程详情
                    WebAppLauncher.launchWithTitle(SubjectActivity.this,
                            subjectTitle,
                            ApiUrls.buildSpecialInfoUrl(courseId));
                } else if (StringUtils3.isEqual(text, "")) {
                    WebAppLauncher.launchWithTitle(SubjectActivity.this,
                            "",
                            ApiUrls.buildChapterSettingUrl(courseId));
                } else if (StringUtils3.isEqual(text, chapterDisplaySetting)) {
                    startEditSubject(0);
                } else if (StringUtils3.isEqual(text, chapterImport)) {
                    // 导入：章节
                    showImportChooser();
                }
            }
        });
    }

    /**
     * Replaces the contents of the shared chapters list in place and notifies the adapter. The
     * temporary sorted list is then cleared, which does not affect the adapter because it holds
     * this.chapters. An empty result hides the add footer and shows the prompt; otherwise the
     * footer and the swipe hint are shown.
     */
    public final void updateChapters(List<Chapter> chapters) {
        List<Chapter> sortedChapters = sortChapterTree(chapters);
        this.chapters.clear();
        this.chapters.addAll(sortedChapters);
        chapterAdapter.notifyDataSetChanged();
        sortedChapters.clear();

        if (this.chapters.isEmpty()) {
            addChapterFooter.hide();
            showEmptyPrompt();
        } else {
            addChapterFooter.show();
            showChapterListFooter();
        }
    }

    /**
     * Turns the list footer off and shows the prompt whose link opens the add-unit screen.
     */
    public final void showEmptyPrompt() {
        listFooter.setLoadEnable(false);
        promptText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the album for a single image, cropped to the same aspect ratio that
     * CreateSubjectActivity uses. The result returns under REQUEST_ALBUM.
     */
    public final void pickLocalImage() {
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .cropConfig(
                        CropConfig.create(true)
                                .setSupportSettingSize(false)
                                .setAspectRatioX(CreateSubjectActivity.aspectRatioX)
                                .setAspectRatioY(CreateSubjectActivity.aspectRatioY))
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(SubjectActivity.this, REQUEST_ALBUM);

    }

    /**
     * Does nothing until a subject is loaded, so the call at the end of initView has no effect on
     * first creation. It requests the cover sized to the screen width by 202dp and shows the
     * default cover drawable as the placeholder.
     */
    public final void loadCoverImage() {
        if (subject == null) {
            return;
        }
        ImageLoader2.loadImage(this,
                ImageUrlUtils.sizeUrl(subject.getImageurl(),
                        ScreenUtil.getScreenSize(this).getWidth(),
                        (int) DimensionUtils.dpToPx(this, 202)),
                coverImage,
                R.drawable.ic_course_cover);
    }

    /**
     * Builds the editor configuration JSON with the tools array, and adds the addJob flag only
     * when it is true. If building fails, the exception is logged and the initial value of result
     * is returned.
     */
    public final String buildEditorConf(boolean addJob) {
        String result = "";
        try {
            JSONObject conf = new JSONObject();

            JSONArray array = new JSONArray();
            array.put("image");
            array.put("camera");
            array.put("audio");
            array.put("cloud");
            array.put("file");
            array.put("note");
            array.put("");
            array.put("cx_copy_link");
            array.put("");
            array.put("chapter");
            array.put("work");

            if (addJob) {
                conf.put("", addJob);
            }

            conf.put("tools", array);
            result = conf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds the views and listeners. Header and footer views are added before setAdapter, which
     * older ListView versions require. The add-chapter footer starts hidden until updateChapters
     * finds chapters.
     */
    public final void initView() {
        contentView = findViewById(R.id.content_view);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(subjectTitle);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        chapterListView = (SwipeListView) findViewById(R.id.lv_chapter);
        chapterListView.setRefreshEnabled(false);
        chapterListView.setSwipeMode(SwipeListView.MODE_LEFT);
        chapterListView.setOnItemClickListener(itemClickListener);
        chapterListView.setOnItemLongClickListener(itemLongClickListener);

        // The search bar is built with the application context and is itself the click target
        // handled by clickListener.
        searchBar = new SearchBar(getApplicationContext());
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(clickListener);
        chapterListView.addHeaderView(searchBar);
        View coverContainer = LayoutInflater.from(this).inflate(R.layout.header_subject_cover, null);
        coverImage = (ImageView) coverContainer.findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(clickListener);
        chapterListView.addHeaderView(coverContainer);

        addChapterFooter = new AddChapterFooter(this);
        addChapterFooter.hide();
        addChapterFooter.setOnClickListener(clickListener);
        chapterListView.addFooterView(addChapterFooter);

        listFooter = new ListFooter(this);
        listFooter.setLoadEnable(false);
        chapterListView.addFooterView(listFooter);

        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setOptionListener(chapterActionListener);
        chapterListView.setAdapter(chapterAdapter);

        promptText = (TextView) findViewById(R.id.tv_prompt_message);
        setupPromptText();
        promptText.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        loadCoverImage();
    }


    /**
     * Concatenates three strings and makes the middle one a blue, non-underlined link that opens
     * the add-unit screen with no chapter. Example: if part1 is 4 characters and part2 is 3, both
     * spans cover characters 4 to 7.
     */
    public final void setupPromptText() {
        // color
        final int COLOR_BRIGHT_BLUE = 0xFF0099FF;

        String part1 = getString(R.string.course_create_unit_tag1);
        String part2 = getString(R.string.course_create_unit_tag2);
        String part3 = getString(R.string.course_create_unit_tag3);

        SpannableStringBuilder s = new SpannableStringBuilder(part1 + part2 + part3);
        s.setSpan(new ForegroundColorSpan(COLOR_BRIGHT_BLUE),
                part1.length(),
                part1.length() + part2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                openAddUnitActivity(null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link colour and underline so the clickable part matches
                // the colour span over the same range.
                ds.setColor(COLOR_BRIGHT_BLUE);
                ds.setUnderlineText(false);
            }
        };

        s.setSpan(cs,
                part1.length(),
                part1.length() + part2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptText.setText(s);
        // LinkMovementMethod is needed for a ClickableSpan in a TextView to receive taps.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the swipe-left-to-delete hint in the list footer and hides the empty prompt.
     */
    public final void showChapterListFooter() {
        listFooter.setLoadEnable(true);
        listFooter.setEndState(getString(R.string.comment_slide_left_delete));
        promptText.setVisibility(View.GONE);
    }

    /**
     * Always hides the overlay. A non-empty imageUrl updates the subject and reloads the cover,
     * unless no subject is loaded. An embedded resource JSON is matched to the locally cached
     * resource by the current user's uid, its cataid and its key, and when found its content is
     * updated and ResourceSubscriber listeners are notified. Parse errors are only logged.
     */
    public final void applyCoverJson(String response) {
        loadingView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(response)) {
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(response);
            String imageUrl = dataObj.optString("imageUrl");
            if (!StringUtils3.isEmpty(imageUrl) &&
                    subject != null) {
                subject.setImageurl(imageUrl);
                loadCoverImage();
            }

            String resource = dataObj.optString("");
            if (!StringUtils3.isEmpty(resource)) {
                Resource res = GsonHolder.gson().fromJson(resource, Resource.class);
                if (res != null) {
                    Resource cachedRes = ResourceDao.getInstance(SubjectActivity.this).find(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey());
                    if (cachedRes != null) {
                        cachedRes.setContent(res.getContent());
                        ResourceDao.getInstance(SubjectActivity.this).updateContent(cachedRes);
                        ResourceSubscriber.getInstance().notifyListeners();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes results from the screens this activity launched. The add-unit result needs no
     * handling here because onResume reloads the list. A confirmed edit-subject result reloads
     * with the overlay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_UNIT) {
            // 添加章回调

        } else if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }

                JCameraResult imageData = data.getParcelableExtra("data");
                // Only option mode 1 is handled; other camera results are ignored. Only the first
                // returned image is uploaded.
                if (imageData != null && imageData.getOptMode() == 1) {
                    List<Uri> images = imageData.getImageUris();
                    if (images == null || images.isEmpty()) {
                        return;
                    }

                    Uri imageUri = images.get(0);
                    uploadPickedImage(imageUri);
                }
            }
        } else if (requestCode == REQUEST_EDIT_SUBJECT) {
            if (resultCode == Activity.RESULT_OK) {
                loadSubject(true, 0);
            }
        } else if (requestCode == SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Note> selectedNotes = new ArrayList<>();
                String dataHandlerId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> result = new ArrayList<>();
                // The selected notes are read from a DataHolder found by the id in the intent, not
                // from the intent itself. Without an id or holder, nothing is uploaded.
                if (!TextUtils.isEmpty(dataHandlerId)) {
                    DataHolder holder = DataHolder.findById(dataHandlerId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData noteData = (SelectNoteData) holder.take();
                        if (noteData != null) {
                            result.addAll(noteData);
                        }
                    }
                }
                if (!result.isEmpty()) {
                    for (Parcelable p : result) {
                        // Only Note and NoteInfo items are kept; anything else in the selection is
                        // skipped.
                        if (p instanceof Note ||
                                p instanceof NoteInfo) {
                            selectedNotes.add((Note) p);
                        }
                    }
                }

                if (!selectedNotes.isEmpty()) {
                    uploadNotes(selectedNotes);
                }

            }
        } else if (requestCode == REQUEST_ALBUM) {
            // Only the first selected image is used, which matches the selectedMaxCount of 1 set
            // in pickLocalImage.
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                if (!result.getSelectedList().isEmpty()) {
                    uploadPickedImage(result.getSelectedList().get(0));
                }
            }
        }
    }


    /**
     * Opens EditSubjectActivity with the first visible list position and a sortMode of 1 only when
     * the argument is exactly 1; any other value sends 0. A confirmed result reloads the subject.
     */
    public final void startEditSubject(int sortMode) {
        Intent intent = new Intent(SubjectActivity.this, EditSubjectActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("", courseId);
        intent.putExtra("position", chapterListView.getFirstVisiblePosition());
        if (sortMode == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        startActivityForResult(intent, REQUEST_EDIT_SUBJECT);
    }

    public final void openCameraCrop() {
        // The external image cache directory is created if missing before the camera screen
        // starts.
        File cacheDir = AppDirectories.getExternalCacheSubDirectory(SubjectActivity.this, "image").getDirectory();

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        // Crop uses the same aspect ratio as the album picker, so photos and album images give
        // covers of the same shape.
        cutImageConfig.aspectX = CreateSubjectActivity.aspectRatioX;
        cutImageConfig.aspectY = CreateSubjectActivity.aspectRatioY;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraActivity.startFromActivity(SubjectActivity.this, builder.build(), REQUEST_JCAMERA);
    }

    /**
     * Compresses the picked Uri to a JPEG path, then uploads it as the cover. A null path from a
     * failed compression is dropped by uploadImage.
     */
    public final void uploadPickedImage(Uri imageUri) {
        loadImageFromUri(this, imageUri).observe(this, s -> SubjectActivity.this.uploadImage(s));
    }

    /**
     * Shows the current cover in the image viewer, starting at index 0. Nothing happens before a
     * subject is loaded.
     */
    public final void showOriginalImage() {
        if (subject != null) {
            List<String> images = new ArrayList<>();
            images.add(subject.getImageurl());
            MoocActionManager.getInstance().showImages(this, images, 0);
        }
    }
}
