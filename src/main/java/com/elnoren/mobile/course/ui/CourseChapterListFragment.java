/*
 * Shows a course's chapter list with edit tools, for the course passed in the fragment arguments.
 * onCreateView reads the course, unit id and optional authority, binds the view model's LiveData
 * streams in observeViewModel, and builds a swipe-enabled RecyclerView with search, cover and
 * job-count headers and two footers. Menus, swipe actions and clicks open web editors, activities
 * or pickers; before leaving, most of them set needsReload, and each sets request codes for the
 * results. On return, onActivityResult, the message receiver or onResume calls fetchChapters. The
 * new course then reaches courseObserver, which rebuilds the shared chapters list and scrolls to
 * pendingScrollPosition. isEditable, isChapterEditable and canSetCourse decide which actions each
 * course and authority allows.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.AddChapterFooter;
import com.elnoren.fanya.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.fanya.aphone.ui.course.CourseChapterSettingActivity;
import com.elnoren.fanya.aphone.ui.course.JobCountHeader;
import com.elnoren.fanya.aphone.ui.course.KnowLedgeSearchActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeEditorActivity;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.ui.adapter.CourseChapterListAdapter;
import com.elnoren.mobile.course.viewmodel.CourseChapterListViewModel;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.NumberUtils;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CourseNavTracker;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.content.ImageUtils;
import app.course.api.CourseUrls;
import app.resource.db.CourseResourceDao;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import event.CourseEvent;
import popupmenu.PopupMenu2;
import screencast.classroom.ScreenCastStarter;
import config.AppConfig;
import ui.bottomoptions.BottomOptionsWindow;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Lifecycle order matters here: onCreateView must have read a non-null course before initView,
 * observers or any menu runs, because almost every method reads course fields without a null
 * check. View fields such as toolbar, loadingView and adapter exist only after initView, so
 * observers that touch them rely on LiveData delivering values only once the fragment is started,
 * which comes after onCreateView returns.
 */
@NBSInstrumented
public class CourseChapterListFragment extends BaseFragment {
    /**
     * Request codes used by startActivityForResult and the fragment launcher so that
     * onActivityResult can route each result to its branch. They must stay distinct from one
     * another and from the literal 26744 that onActivityResult also checks.
     */
    public static final int REQUEST_IMPORT_CHAPTERS = 32896;
    public static final int REQUEST_CHAPTER_DETAIL = 32898;
    public static final int REQUEST_ADD_UNIT = 32899;
    public static final int REQUEST_SEARCH_KNOWLEDGE = 32900;
    public static final int REQUEST_CHAPTER_SETTING = 32901;
    public static final int REQUEST_SELECT_NOTES = 32902;
    /**
     * Static, so one value is shared by every instance of this fragment. After the first load,
     * onResume compares it with each id in course.clazzList to choose clazz, which
     * openKnowledgeEditor sends in its sticky CourseEvent.
     */
    public static String selectedClazzId;
    public static final int REQUEST_CAMERA = 35200;
    public static final int REQUEST_ALBUM = 35201;
    public static final int REQUEST_EDIT_CHAPTER = 34817;
    public static final int REQUEST_SORT_CHAPTERS = 34818;
    public NBSTraceUnit traceUnit;
    /**
     * 操作结果，成功后刷新列表
     */
    public Observer<Result> messageObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    refreshData();
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }

            }
        }
    };
    /**
     * True until the first fetchChapters call. Only that first, non-forced fetch may use cached
     * course data, and onResume skips the clazz matching while it is still true.
     */
    public boolean firstLoad = true;
    public ScreenCastController screenCastController;
    public CourseChapterListViewModel viewModel;
    public View rootView;
    /**
     * Replaced by every successful course load in applyCourseUpdate, which keeps the earlier
     * isMirror and clazzList values on the new object.
     */
    public Course course;
    public Clazz clazz;
    public CToolbar toolbar;
    /**
     * Receives the knowledge that loadChapterInfo asked for. It hides the loading overlay first,
     * so the spinner clears even when the result is null, in which case nothing opens.
     */
    public Observer<Knowledge> chapterObserver = new Observer<Knowledge>() {
        @Override
        public void onChanged(@Nullable Knowledge knowledge) {
            loadingView.setVisibility(View.GONE);
            String desc = null;
            if (knowledge != null) {
                // Takes the first card whose description is not empty. If every description is
                // empty, desc keeps the last, empty value, so the check below treats "no cards"
                // and "only empty cards" the same way. Example: descriptions "" then "Intro" stop
                // the loop at "Intro", so the detail screen opens.
                if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
                    for (Card card : knowledge.cardList) {
                        desc = card.description;
                        if (!StringUtils3.isEmpty(desc)) {
                            break;
                        }
                    }
                }
                // With no usable description the chapter has no card content yet, so the card
                // editor opens in place of the read-only detail screen.
                if (StringUtils3.isEmpty(desc)) {
                    // 说明没有卡片信息，需要打开新建卡片的界面
                    openCardEditor(knowledge);
                } else {
                    startChapterDetailActivity(knowledge);
                }
            }
        }
    };
    /**
     * 课程数据变化
     */
    public Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            // A null course stands for a failed load. The reload view then lets the user force
            // another fetch.
            if (course != null) {
                applyCourseUpdate(course);
            } else {
                // 加载失败
                showReloadButton();
            }
        }
    };
    /**
     * 上传封面图片数据变化
     */
    public Observer<Result> coverObserver = new Observer<Result>() {
        // Re-enables the toolbar action and hides the loading overlay on any result, undoing what
        // uploadCoverFile set. Only a non-blank string payload is taken as the new cover URL. It
        // is stored on course and loaded into the header image.
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);

            if (result != null && CommonUtils2.isNotBlank((String) result.getData())) {
                course.imageurl = (String) result.getData();
                ImageLoader2.loadImage(getActivity(), course.imageurl, coverView);
            }
        }
    };
    /**
     * 编辑结果
     */
    public Observer<Result> operationObserver = new Observer<Result>() {
        // Bound to the view model's edit-result stream. It restores the toolbar action and overlay
        // in the same way as coverObserver, then toasts and forces a reload on status 1, or only
        // toasts on any other status. A null result leaves the list as it is.
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null) {
                if (result.getStatus() == 1) {
                    CxToast.makeText(getActivity(), "").show();
                    refreshData();
                } else {
                    CxToast.makeText(getActivity(), "").show();
                }
            }
        }
    };
    /**
     * Taken from the arguments and possibly null until authorityObserver delivers a value.
     * isChapterEditable treats null as no edit rights, while canSetCourse treats null as allowed.
     */
    public CourseAuthority authority;
    /**
     * 权限数据
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority courseAuthority) {
            authority = courseAuthority;
        }
    };
    public CourseChapterListAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView. refreshChapterList clears and
     * refills it in place rather than replacing it, so the adapter keeps seeing the current data.
     */
    public ArrayList<Knowledge> chapters = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    /**
     * Unit id from the arguments. The import calls send it as "unitid" only when it is not empty.
     */
    public String unitId;
    public View loadingView;
    public View reloadView;
    public ImageView coverView;
    public TextView promptView;
    public ListFooter listFooter;
    public SearchBar searchBar;
    public JobCountHeader jobCountHeader;
    public AddChapterFooter addFooter;
    /**
     * 用于标志是否需要重新加载网络数据
     */
    public boolean needsReload = true;
    /**
     * 用于在重新加载数据成功后，滚动到该位置
     */
    public int pendingScrollPosition = -1;
    /**
     * 课程参与人相关参数
     */
    public String personId;

    /**
     * 点击列表中的item
     */
    public final void onChapterClicked(Knowledge knowledge) {
        if (knowledge == null || knowledge.layer == 1) {
            return;
        }
        // Users without chapter edit rights go straight to the read-only detail. Editors first
        // load the full knowledge, so that chapterObserver can choose between the card editor and
        // the detail screen.
        if (!isChapterEditable()) {
            startChapterDetailActivity(knowledge);
        } else {
            loadChapterInfo(knowledge);
        }
    }

    /**
     * The course name is URL-encoded as UTF-8 before it goes into the search URL. Any exception is
     * printed and no screen opens.
     */
    public final void openResourceLib() {
        try {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.searchMoocNameUrl2(course.id, URLEncoder.encode(course.name, "utf-8")));
            params.setUseClientTool(0);
            params.setToolbarType(0);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示封面图选择器，可以选择拍照、相册图片和预览
     */
    public final void showCoverChooser() {
        // Users who may not edit get no chooser at all, so tapping the cover does nothing for
        // them.
        if (!isEditable()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pw_course_choose_image, null);
        // Full-screen and focusable, so taps on the dimmed container reach the container listener
        // below, which closes the popup.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        View container = view.findViewById(R.id.viewContainer);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);

        // Each option closes the popup before it opens its target, so the popup never stays on
        // screen behind the camera, album or preview.
        TextView tvTakePhoto = (TextView) view.findViewById(R.id.btnTakePhoto);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                openCamera();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvSelectImg = (TextView) view.findViewById(R.id.btnSelectImage);
        tvSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                openAlbumSelector();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        LinearLayout llPreview = (LinearLayout) view.findViewById(R.id.llPreview);
        // The preview row only makes sense when a cover URL exists. With a blank URL it is hidden
        // and no preview listener is set.
        if (StringUtils3.isBlank(course.imageurl)) {
            llPreview.setVisibility(View.GONE);
        } else {
            llPreview.setVisibility(View.VISIBLE);
            TextView tvPreview = (TextView) llPreview.findViewById(R.id.btnPreview);
            tvPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    openCoverPreview();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        llPreview.setVisibility(View.GONE);

        TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 打开照相机
     */
    public final void openCamera() {
        // Status 257 is passed to the camera screen as it stands. When a voice call or recording
        // is active, a message is added for the camera screen to show; the voice-call check comes
        // first, so its message wins when both are active.
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withStatus(257);
        AudioRecordManager audioRecordManager = AudioRecordManager.peekInstance();
        if (VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        // The result comes back under REQUEST_CAMERA. There, only results with opt mode 1 and at
        // least one image lead to an upload, and only the first image is used.
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * 打开相册选择器
     */
    public final void openAlbumSelector() {
        // Uses media URIs and starts with an empty selection. onActivityResult uploads only the
        // first URI that is returned.
        AlbumSelector.newBuilder()
                .selectedMaxCount(2)
                .selectMode(1)
                .useCamera(true)
                .selectedList(new ArrayList<Uri>())
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, REQUEST_ALBUM);
    }

    public final void openCoverPreview() {
        // A one-item list opened at index 0, showing only the current cover URL.
        List<String> images = new ArrayList<>();
        images.add(course.imageurl);
        MoocActionManager.getInstance().showImages(getActivity(), images, 0);
    }

    /**
     * 准备ScreenCast相关数据
     */
    public final void initScreenCast() {
        try {
            final ClassCastScreenManager castManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    castManager.sendCourse(course.id, -1, 2);
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // Click mode 2 turns the laser pointer on (mode 1); any other click mode
                    // resets to mode 0. The spotlight handler below works the same way with mode
                    // 2.
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int clickMode) {
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int clickMode) {

                    ScreenCastStarter.getInstance().dispatchMode(0);
                    castManager.sendCourse(course.id, 0, clickMode);
                }

                @Override
                public void onUpSelected(int clickMode) {

                    ScreenCastStarter.getInstance().dispatchMode(0);
                    castManager.sendCourse(course.id, 1, clickMode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings screen replies under REQUEST_CHAPTER_SETTING. onActivityResult reads its "show"
     * flag on RESULT_CANCELED to choose numbered or dotted bullets.
     */
    public final void openCourseSettings() {
        Intent intent = new Intent(getContext(), CourseChapterSettingActivity.class);
        intent.putExtra("course", (Parcelable) CourseHelper.copyCourse(course));
        startActivityForResult(intent, REQUEST_CHAPTER_SETTING);
    }

    /**
     * Offers "add unit" and "add sub-unit" for the given chapter. ChapterAddMenuListener tells
     * them apart by comparing the tapped title with these same string resources, so the labels
     * must match exactly.
     */
    public final void showAddChapterMenu(Knowledge knowledge) {
        List<String> options = new ArrayList<>();
        String addChapterText = getString(R.string.course_chapter_add_unit);
        String addUnitChapterText = getString(R.string.course_chapter_add_sub_unit);
        options.add(addChapterText);
        options.add(addUnitChapterText);
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(getContext(), options, "", true);
        bottomOptionsWindow.setOptionsClickListener(new ChapterAddMenuListener(knowledge));
        bottomOptionsWindow.showAtBottom(getActivity().getWindow().getDecorView());
    }

    /**
     * Units (layer 1) are renamed in a web tool whose URL carries the URL-encoded unit and course
     * names, with null names sent as empty strings. Any other layer opens the card editor.
     * needsReload makes the list refetch when the user comes back.
     */
    public void onEditChapter(Knowledge knowledge) {
        needsReload = true;
        if (knowledge.layer == 1) {
            String name = knowledge.name == null ? "" : knowledge.name;
            String cname = course.name == null ? "" : course.name;
            try {
                name = URLEncoder.encode(name, "UTF-8");
                cname = URLEncoder.encode(cname, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String editUrl = app.api2.ApiUrls.renameChapterUrl(course.id, knowledge.id, name, cname);
            MoocActionManager.getInstance().openToolWeb(getActivity(), "", 2, editUrl);
        } else {
            openCardEditor(knowledge);
        }
    }

    /**
     * 点击删除知识内容后显示弹出框
     */
    public void showDeleteDialog(final Knowledge knowledge) {
        // The wording depends on the layer. For entries that are not units, a non-empty childList
        // switches to the has-children warning, so childList must not be null for those entries.
        // Deletion runs only through the positive button.
        String message;
        if (knowledge.layer == 1) {
            message = getString(R.string.course_delete_chapter);
        } else {
            message = getString(R.string.course_delete_chapter_sure);
            if (knowledge.childList.size() > 0) {
                message = getString(R.string.course_delete_chapter_has_child);
            }
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message);
        dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteChapter(knowledge);
                    }
                });

        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 点击章节设置菜单
     */
    public void onChapterSettingsClicked(Knowledge knowledge) {
        // The web settings page is told whether the entry is a unit (isUnit 1 for layer 1,
        // otherwise 0). needsReload makes onResume fetch fresh data afterwards.
        needsReload = true;
        String title = "";
        int isUnit = 0;
        if (knowledge.layer == 1) {
            isUnit = 1;
        }
        String url = com.elnoren.mobile.ApiUrls.publishSettingChapterUrl(course.id, knowledge.id, isUnit);
        MoocActionManager.getInstance().openToolWeb(getActivity(), title, 2, url);
    }

    public final void openKnowledgeSearch() {
        // The course is posted as a sticky event so the search activity can read it after it
        // starts. A knowledge returned under REQUEST_SEARCH_KNOWLEDGE is handled like a list
        // click.
        EventBus.getDefault().postSticky(new CourseEvent(course));
        Intent intent = new Intent(getContext(), KnowLedgeSearchActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("searchType", 29);
        startActivityForResult(intent, REQUEST_SEARCH_KNOWLEDGE);
    }

    /**
     * Returns the first card's id converted with NumberUtils.toInt, or 0 when the knowledge is
     * null or has no cards. The editor URL sends 0 when there is no card yet.
     */
    public final int getCardId(Knowledge knowledge) {
        if (knowledge != null && knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            return NumberUtils.toInt(knowledge.cardList.get(0).id);
        }
        return 0;
    }

    /**
     * Opens the HTML editor for an existing chapter. The JSON params (course, knowledge and card
     * ids) and an empty conf object are URL-encoded into the editor URL. The t parameter is the
     * current time in milliseconds, so each call builds a different URL. The bundle gets the
     * unencoded params JSON and the encoded conf. The result uses REQUEST_EDIT_CHAPTER, and the
     * refresh relies on needsReload in onResume.
     */
    public final void openCardEditor(Knowledge knowledge) {
        needsReload = true;
        try {
            int cardId = getCardId(knowledge);
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("courseid", course.id);
            paramsObject.put("knowledgeid", knowledge.id);
            paramsObject.put("cardid", cardId);
            String conf = "{}";
            String params = paramsObject.toString();
            params = URLEncoder.encode(params, "UTF-8");
            conf = URLEncoder.encode(conf, "UTF-8");
            String url = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", conf, params, System.currentTimeMillis() + "");
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", webViewerParams);
            bundle.putString("params", paramsObject.toString());
            bundle.putString("conf", conf);
            bundle.putString("personId", personId);
            bundle.putString("", course.fid);
            bundle.putInt("isMirror", course.isMirror);
            FragmentLauncher.startFragmentForResultFromFragmentWithSwipe(this, EditorForHtmlFragment.class, bundle, REQUEST_EDIT_CHAPTER, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the same editor to create a new entry under knowledge: pid is the parent id, layer is
     * copied from it, and the card and knowledge ids are 0. knowledge must not be null because its
     * layer and id are read. The scroll target is computed first by findInsertPosition, so the
     * list jumps to where the new entry should appear after the reload.
     */
    public final void openChapterEditor(Knowledge knowledge) {
        pendingScrollPosition = findInsertPosition(knowledge);
        needsReload = true;
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("courseid", course.id);
            paramsObject.put("layer", knowledge.layer);
            paramsObject.put("pid", knowledge.id);
            paramsObject.put("cardid", 0);
            paramsObject.put("knowledgeid", 0);
            String conf = "{}";
            String params = paramsObject.toString();
            params = URLEncoder.encode(params, "UTF-8");
            conf = URLEncoder.encode(conf, "UTF-8");
            String url = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", conf, params, System.currentTimeMillis() + "");
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", webViewerParams);
            bundle.putString("params", paramsObject.toString());
            bundle.putString("conf", conf);
            bundle.putString("personId", personId);
            bundle.putString("", course.fid);
            bundle.putInt("isMirror", course.isMirror);
            FragmentLauncher.startFragmentForResultFromFragmentWithSwipe(this, EditorForHtmlFragment.class, bundle, REQUEST_EDIT_CHAPTER, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serves both bottom menus. The one-argument form carries the chapter chosen from a swipe
     * menu; the no-argument form leaves knowledge null for the import menu, whose options do not
     * use it. Titles are matched against string resources, not indexes.
     */
    public class ChapterAddMenuListener implements BottomOptionsWindow.BottomOptionsClickListener {
        public Knowledge knowledge;

        public ChapterAddMenuListener(Knowledge k) {
            knowledge = k;
        }

        public ChapterAddMenuListener() {
        }

        @Override
        public void onTitleClick(String title) {
            // Set for every option before the branch runs. Example: with 10 chapters the target is
            // 6; with fewer than 4 chapters it is negative, and applyCourseUpdate then skips
            // scrolling. openAddUnit and openChapterEditor overwrite it with their own targets.
            pendingScrollPosition = chapters.size() - 4;
            if (StringUtils3.isEqual(title, getString(R.string.import_subject_chapter))) {
                selectCloudResources();
            } else if (StringUtils3.isEqual(title, getString(R.string.import_course_chapter))) {
                // The callback is registered before navigating, so the chapters chosen on the next
                // screen reach importChapters. A null source course is sent as an empty ztid.
                ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
                    @Override
                    public void onChaptersSelected(Course sourceCourse, ArrayList<Knowledge> list) {
                        String ztid = sourceCourse == null ? "" : sourceCourse.id;
                        importChapters(ztid, list);
                    }
                });
                MoocActionManager.getInstance().goBack(getActivity());
            } else if (StringUtils3.isEqual(title, getString(R.string.import_course_resource_lib))) {
                WebAppLauncher.launchWithTitle(getContext(), getString(R.string.import_course_resource_lib), CourseUrls.getCourseTransferUrl(0));
            } else if (StringUtils3.isEqual(title, getString(R.string.import_notes))) {
                openNoteSelector();
            } else if (StringUtils3.isEqual(title, getResources().getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib))) {
                openResourceLib();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_chapter_add_unit))) {
                openAddUnit(knowledge);
            } else if (StringUtils3.isEqual(title, getString(R.string.course_chapter_add_sub_unit))) {
                openChapterEditor(knowledge);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Opens the note list in choice mode through the fragment launcher. Selected notes come back
     * under REQUEST_SELECT_NOTES by way of a DataHolder id.
     */
    public final void openNoteSelector() {
        Intent intent = new Intent(getContext(), NoteListResultFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        intent.putExtra(CommonConstants.EXTRA_SELECT_MODE, CommonConstants.SELECT_MODE_CHOOSE);
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, bundle, REQUEST_SELECT_NOTES);
    }

    public final void exportChapters() {
        // Export is done by a web tool page built from the course id only.
        String url = app.api2.ApiUrls.exportZtFactorsUrl(course.id);
        MoocActionManager.getInstance().openToolWeb(getActivity(), "", 2, url);
    }

    /**
     * Not available without edit rights. Mirror courses (isMirror 1) get only sort and settings;
     * other courses also get import and export, listed first. Titles are matched as display
     * strings, and a fast-click check drops repeated taps.
     */
    public final void showToolbarMenu() {
        if (!isEditable()) {
            return;
        }
        final String addUnitTitle = getString(R.string.course_chapter_add_unit_title);
        final String importText = getString(R.string.course_chapter_inport);
        final String exportText = getString(R.string.course_chapter_export);
        final String sortText = getString(R.string.course_chapter_sort);
        final String settingText = getString(R.string.course_chapter_setting);
        List<String> menuOptions = new ArrayList<>();
        if (course.isMirror != 1) {
            menuOptions.add(importText);
            menuOptions.add(exportText);
        }
        menuOptions.add(sortText);
        menuOptions.add(settingText);
        toolbar.showMenu(toolbar.getRightAction(), menuOptions, new PopupMenu2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String menuTitle) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (StringUtils3.isEqual(menuTitle, addUnitTitle)) {
                    openAddUnit(null);
                } else if (StringUtils3.isEqual(menuTitle, importText)) {
                    showAddBottomMenu();
                    CourseNavTracker.reportEvent5079();
                } else if (StringUtils3.isEqual(menuTitle, exportText)) {
                    CourseNavTracker.reportEvent5080();
                    exportChapters();
                } else if (StringUtils3.isEqual(menuTitle, sortText)) {
                    CourseNavTracker.reportEvent5081();
                    // 章节排序
                    openKnowledgeEditor(null);
                } else if (StringUtils3.isEqual(menuTitle, settingText)) {
                    CourseNavTracker.reportEvent5082();
                    openCourseSettings();
                }
            }
        });
    }

    /**
     * Posts the course and the current clazz as a sticky event for the editor activity to read. A
     * long-pressed unit opens it with sortMode 1; anything else, including null from the toolbar
     * sort option, uses sortMode 0. It is started from the host activity with
     * REQUEST_SORT_CHAPTERS.
     */
    public final void openKnowledgeEditor(Knowledge knowledge) {
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class);
        if (knowledge != null && knowledge.layer == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        getActivity().startActivityForResult(intent, REQUEST_SORT_CHAPTERS);
    }

    /**
     * Lets the user pick up to 100 files from cloud storage through the service found by ARouter.
     * The observer is tied to this fragment's lifecycle. Only Resource instances are kept; if none
     * remain, nothing is sent. Otherwise the toolbar action is disabled and the overlay shown
     * until an observer that re-enables them runs. The resources are sent as Gson JSON with the
     * course id, plus unitId and personId when they are not empty.
     */
    public final void selectCloudResources() {
        List<String> folder = new ArrayList<>();
        folder.add("noSuffix");
        CloudSelectRules cloudRules = new CloudSelectRules();
        List<String> limitExtension = new ArrayList<>();
        limitExtension.add("");
        limitExtension.add("");
        cloudRules.setMaxCount(100);
        cloudRules.setTitleClickAble(1);
        cloudRules.setFolderEnable(1);
        cloudRules.setChooseResource(1);
        cloudRules.setSupportExp(folder);
        cloudRules.setSubscribeSupportExp(limitExtension);
        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        service.selectFilesFromFragment(this, cloudRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                if (list != null) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object o1 : list) {
                        if (o1 instanceof Resource) {
                            resources.add((Resource) o1);
                        }
                    }
                    if (!resources.isEmpty()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                        String url = app.api2.ApiUrls.importChapterUrl();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("", course.id);
                        if (!StringUtils3.isEmpty(unitId)) {
                            params.put("unitid", unitId);
                        }
                        if (!StringUtils3.isEmpty(personId)) {
                            params.put("", personId);
                        }
                        params.put("data", GsonHolder.gson().toJson(resources));
                        viewModel.saveEdit(params, url, CourseChapterListFragment.this);
                    }
                }
            }
        });
    }

    /**
     * The detail screen gets the knowledge and course ids, the mirror flag and a teacher source
     * marker. needsReload is set after the start call, which is still before this fragment
     * resumes. A RESULT_OK reply also triggers a forced refresh.
     */
    public final void startChapterDetailActivity(Knowledge knowledge) {
        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("", course.fid);
        intent.putExtra("comefrom", "teacher");
        intent.putExtra("", course.fid);
        intent.putExtra("isMirror", course.isMirror);
        startActivityForResult(intent, REQUEST_CHAPTER_DETAIL);
        needsReload = true;
    }

    /**
     * Makes the reload view visible and sets its click to force a fetch. applyCourseUpdate hides
     * it again once a course loads.
     */
    public final void showReloadButton() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                refreshData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Uses the no-argument listener because import options do not depend on a chapter. The titles
     * come from buildBottomItems and must equal the strings onTitleClick compares with.
     */
    public final void showAddBottomMenu() {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<BottomItem> list = buildBottomItems();
        bottomOptionsWindow.setupWindow(getContext(), list, "", true);
        bottomOptionsWindow.setOptionsClickListener(new ChapterAddMenuListener());
        bottomOptionsWindow.showAtBottom(getActivity().getWindow().getDecorView());
    }

    /**
     * Always lists three import sources in a fixed order. The note import is added fourth, only
     * when AppConfig.NOTE_ENABLED is set.
     */
    public final List<BottomItem> buildBottomItems() {
        List<BottomItem> bottomItems = new ArrayList<>();
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(getResources().getString(R.string.import_subject_chapter));
        bottomItems.add(bottomItem);
        BottomItem bottomItem1 = new BottomItem();
        bottomItem1.setTitle(getResources().getString(R.string.import_course_chapter));
        bottomItems.add(bottomItem1);
        BottomItem bottomItem3 = new BottomItem();
        bottomItem3.setTitle(getResources().getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib));
        bottomItems.add(bottomItem3);

        if (AppConfig.NOTE_ENABLED) {
            BottomItem bottomItem2 = new BottomItem();
            bottomItem2.setTitle(getResources().getString(R.string.import_notes));
            bottomItems.add(bottomItem2);
        }
        return bottomItems;
    }

    /**
     * Empty editable list: loading more is switched off and the prompt that lets the user create a
     * first unit is shown.
     */
    public final void showEmptyState() {
        listFooter.setLoadEnable(false);
        promptView.setVisibility(View.VISIBLE);
    }

    /**
     * The list footer shows the swipe-left-to-delete hint as its end text, and the empty prompt is
     * hidden.
     */
    public final void showLoadMoreFooter() {
        listFooter.setLoadEnable(true);
        listFooter.setEndState(getString(R.string.chapter_slide_left_delete));
        promptView.setVisibility(View.GONE);
    }

    /**
     * Needs course to be set, because the cover URL and title are read from it. Headers are added
     * in the order search bar, cover, job count, and footers in the order add-chapter then list
     * footer. recyclerView.getHeaderCount, used by openAddUnit, counts these headers. The adapter
     * receives the shared chapters list and the edit state at creation time.
     */
    public final void initView(View view) {
        // 标题栏
        toolbar = view.findViewById(R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        // 列表数据
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnItemLongClickListener(longClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_corse_cover, null);
        coverView = headerView.findViewById(R.id.iv_cover);
        coverView.setOnClickListener(clickListener);
        coverView.setVisibility(View.GONE);

        searchBar = new SearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        recyclerView.addHeaderView(searchBar);
        recyclerView.addHeaderView(headerView);

        addFooter = new AddChapterFooter(getActivity());
        addFooter.hide();
        addFooter.setOnClickListener(clickListener);

        jobCountHeader = new JobCountHeader(getActivity());
        jobCountHeader.hideContent();
        recyclerView.addHeaderView(jobCountHeader);

        recyclerView.addFooterView(addFooter);

        listFooter = new ListFooter(getActivity());
        recyclerView.addFooterView(listFooter);
        recyclerView.setOnItemClickListener(itemClickListener);

        adapter = new CourseChapterListAdapter(getActivity(), chapters);
        adapter.setEditable(isEditable());
        adapter.setOnChapterOptionListener(chapterClickListener);
        recyclerView.setAdapter(adapter);

        // 封面
        int screenWidth = ScreenUtil.getScreenSize(requireActivity()).getWidth();
        // The cover is requested at full screen width and 202 dp high through
        // ImageUrlUtils.shapedUrl, with ic_course_cover as the placeholder. The image view itself
        // stays hidden.
        int coverHeight = (int) DimensionUtils.dpToPx(getActivity(), 202);
        String cover = ImageUrlUtils.shapedUrl(course.imageurl, screenWidth, coverHeight, 1);
        ImageLoader2.loadImage(getActivity(), cover, coverView, R.drawable.ic_course_cover);

        // 标题栏
        toolbar.getTitleView().setText(course.name);

        // 加载进度
        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // 重新加载按钮
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(clickListener);

        // 空提示
        promptView = view.findViewById(R.id.tv_prompt_message);
        String tag1 = getString(R.string.course_create_unit_tag1);
        String tag2 = getString(R.string.course_create_unit_tag2);
        String tag3 = getString(R.string.course_create_unit_tag3);
        // Only the middle part is coloured. Example: tag1 of length 5 and tag2 of length 4 give a
        // span over characters 5 to 9, with the end excluded.
        SpannableStringBuilder builder = new SpannableStringBuilder(tag1 + tag2 + tag3);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(""));
        builder.setSpan(foregroundColorSpan, tag1.length(), tag1.length() + tag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptView.setText(builder);
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Tapping the empty prompt adds a unit at the end, with no chapter as the anchor.
                openAddUnit(null);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        promptView.setVisibility(View.GONE);

        listFooter.setLoadEnable(false);

        screenCastController = view.findViewById(R.id.screen_control);
        // Must run after screenCastController is found, because initScreenCast sets its listener
        // at once.
        initScreenCast();
    }

    /**
     * 搜索栏、添加章节、封面及重新加载按钮的点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == searchBar) {
                // 搜索按钮点击
                openKnowledgeSearch();
            } else if (v == addFooter) {
                if (course != null && course.chapterList != null && !course.chapterList.isEmpty()) {
                    Knowledge knowledge = course.chapterList.get(course.chapterList.size() - 1);
                    openChapterEditor(knowledge);
                }
            } else if (v == coverView) {
                // 封面点击
                showCoverChooser();
            } else if (v == reloadView) {
                // 重试按钮
                showReloadButton();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Reads the tapped button index by row type (type 0 versus any other type), and these indexes
     * must line up with the order swipeMenuCreator adds buttons for the same row. The menu is
     * closed before any action so it does not stay open under dialogs or new screens.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            final Knowledge knowledge = adapter.getKnowledge(adapterPosition);
            menuBridge.closeMenu();
            if (isEditable()) {
                int type = adapter.getItemViewType(adapterPosition);
                if (type == 0) {
                    if (menuBridge.getPosition() == 0) {
                        onChapterSettingsClicked(knowledge);
                    } else if (menuBridge.getPosition() == 1) {
                        showAddChapterMenu(knowledge);
                    } else if (menuBridge.getPosition() == 2) {
                        onEditChapter(knowledge);
                    } else if (menuBridge.getPosition() == 3) {
                        showDeleteDialog(knowledge);
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        onChapterSettingsClicked(knowledge);
                    } else if (menuBridge.getPosition() == 1) {
                        openChapterEditor(knowledge);
                    } else if (menuBridge.getPosition() == 2) {
                        showDeleteDialog(knowledge);
                    }
                }
            } else {
                // Users who cannot edit a course that is not a mirror only get the settings
                // action, at index 0. For mirror courses every index is ignored.
                if (course.isMirror != 1) {
                    if (menuBridge.getPosition() == 0) {
                        onChapterSettingsClicked(knowledge);
                    }
                }
            }
        }
    };

    /**
     * Builds each row's swipe buttons. Editable rows of type 0 get settings (only when
     * canSetCourse), insert, rename and delete; editable rows of other types get the same set
     * without rename. Users who cannot edit see only settings, and only on courses that are not
     * mirrors. Mirror courses they cannot edit get no buttons.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu swipeRightMenu, int position) {
            if (isEditable()) {
                int type = adapter.getItemViewType(position);
                if (type == 0) {
                    if (canSetCourse()) {
                        swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.comment_insert), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                    swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else {
                    if (canSetCourse()) {
                        swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.comment_insert), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else {
                if (course.isMirror != 1) {
                    if (canSetCourse()) {
                        swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                }
            }
        }
    };

    /**
     * Shared Paint that buildSwipeMenuItem uses only to measure button text.
     */
    public Paint textPaint = new Paint();

    /**
     * Button width is the title's width at 16 sp plus 24 dp of padding. Example: a title measuring
     * 64 px on a screen where 24 dp is 48 px gives 112 px. The inner cast drops the fraction of
     * the text width before the padding is added.
     */
    public final SwipeMenuItem buildSwipeMenuItem(String title, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int width = (int) ((int) textPaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Only editors can long-press. The sort editor opens in unit mode or chapter mode
            // depending on the pressed item's layer.
            if (isEditable()) {
                final Knowledge knowledge = adapter.getKnowledge(position);
                openKnowledgeEditor(knowledge);
            }
        }
    };

    /**
     * 点击标题栏上的图标事件回调
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Compares with the fragment's own toolbar field, not the callback parameter of the
            // same name. The left action goes back; the right action opens the menu, which is
            // ignored for users who cannot edit.
            if (view == CourseChapterListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == CourseChapterListFragment.this.toolbar.getRightAction()) {
                showToolbarMenu();
            }
        }
    };

    public final void loadChapterInfo(final Knowledge knowledge) {
        // The overlay stays visible until chapterObserver receives the loaded knowledge.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadKnowledge(course.id, knowledge.id, this);
    }

    /**
     * 列表项点击
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Drops taps that come too fast. onChapterClicked then ignores null and unit items.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Knowledge knowledge = adapter.getKnowledge(position);
            onChapterClicked(knowledge);
        }
    };
    public CourseChapterListAdapter.OnChapterOptionListener chapterClickListener = new CourseChapterListAdapter.OnChapterOptionListener() {
        @Override
        public void onSortStarted(RecyclerView.ViewHolder holder) {

        }

        // The adapter's per-row option opens the same add menu as the swipe insert button.
        @Override
        public void onChapterSelected(Knowledge knowledge) {
            showAddChapterMenu(knowledge);
        }
    };
    /**
     * Created while the fragment object is built. It is used only to delay the refresh after
     * sorting.
     */
    public Handler handler22 = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens only when the host activity implements MessageHost, and
        // onDestroyView undoes it. This keeps the receiver from outliving the view it updates.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageHost && messageReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(final Activity activitySource, final int messageId, final Bundle data) {
            // Message 14720 carries a JSON string under "value" whose "selectInfo" field Gson
            // parses into ChapterDetails, the same parsing as the REQUEST_IMPORT_CHAPTERS branch.
            // Empty or missing chapter lists are ignored, and parse errors are printed.
            if (messageId == 14720 && data != null) {
                String selectedChapters = data.getString("value");
                try {
                    JSONObject jsonObject = new JSONObject(selectedChapters);
                    String selectInfo = jsonObject.optString("selectInfo");
                    ChapterDetails chapterDetails = GsonHolder.gson().fromJson(selectInfo, ChapterDetails.class);

                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 课程更新数据
     */
    public final void applyCourseUpdate(Course c) {
        reloadView.setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        int isMirror = course.isMirror;
        ArrayList<Clazz> clazzList = course.clazzList;
        course = c;
        course.clazzList = clazzList;
        course.isMirror = isMirror;
        adapter.setBulletFormat(course.bulletformat);
        refreshChapterList();
        if (pendingScrollPosition >= 0) {
            recyclerView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
    }

    /**
     * Copies course.chapterList into the adapter's list, so course.chapterList must not be null. A
     * job count of 0 hides the job header. Editors see the toolbar action, and either the empty
     * prompt or the swipe hint, with the add footer shown only when chapters exist. Everyone else
     * loses the toolbar action, load-more and the add footer.
     */
    public final void refreshChapterList() {
        chapters.clear();
        chapters.addAll(course.chapterList);
        adapter.notifyDataSetChanged();
        if (course.jobcount == 0) {
            jobCountHeader.hideContent();
        } else {
            jobCountHeader.showContent();
            jobCountHeader.setJobCount(course.jobcount);
        }
        if (isEditable()) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (chapters.isEmpty()) {
                showEmptyState();
            } else {
                showLoadMoreFooter();
            }
            if (chapters.isEmpty()) {
                addFooter.hide();
            } else {
                addFooter.show();
            }
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            listFooter.setLoadEnable(false);
            addFooter.hide();
            // For users who cannot edit, an empty list hides the search container. authority must
            // not be null at this point. Without course-data edit rights, the prompt text is
            // replaced by a no-permission message; otherwise the create-unit prompt is shown.
            if (chapters.isEmpty()) {
                searchBar.hideContainer();
                if (authority.getEditCoursedata() != 1) {
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText("没有编辑权限");
                } else {
                    promptView.setVisibility(View.VISIBLE);
                }
            } else {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compresses the picked image off the main thread, then uploads the resulting path. The
     * observer is tied to this fragment's lifecycle.
     */
    public final void uploadCoverImage(Uri imageUri) {
        LiveData<String> liveData = resolveFilePath(getContext(), imageUri);
        // filePath is null when the uri was null or compression produced no data. new File then
        // throws, the catch in uploadCoverFile prints it, and nothing is uploaded.
        liveData.observe(this, filePath -> {
            uploadCoverFile(filePath);
        });
    }

    /**
     * Returns a LiveData that gets exactly one path. For a null uri it posts null at once.
     * Otherwise compressUriToJpeg runs as a parallel background task with the application context,
     * which outlives the fragment, and its data, or null, is forwarded.
     */
    public final LiveData<String> resolveFilePath(Context context, Uri uri) {
        MediatorLiveData<String> data = new MediatorLiveData<>();

        if (uri == null) {
            data.postValue(null);
            return data;
        }

        final Context appContext = context.getApplicationContext();
        data.addSource(AsyncTasks.executeParallel(new BackgroundCallable<String>() {
                    @Override
                    public String doInBackground() throws Throwable {
                        return ImageUtils.compressUriToJpeg(appContext, uri);
                    }
                }).execute(),
                new Observer<CallData<String>>() {
                    @Override
                    public void onChanged(@Nullable CallData<String> callData) {
                        data.postValue(callData != null ? callData.getData() : null);
                    }
                });

        return data;
    }

    /**
     * Builds a multipart form with the course id fields and the file part, named after the file.
     * The progress callback ignores progress. The toolbar action is disabled and the overlay shown
     * only after the upload has been handed to the view model; coverObserver restores both.
     */
    private void uploadCoverFile(String imagePath) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", course.id);
            builder.addFormDataPart("knowledgeId", course.id);
            File imageFile = new File(imagePath);
            FileRequestBody mFile = new FileRequestBody(imageFile, new UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {

                }
            });
            builder.addFormDataPart("file", imageFile.getName(), mFile);
            viewModel.uploadFile(builder.build(), CourseChapterListFragment.this);
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 26744 with RESULT_OK forces a refresh; any other result code is ignored.
        if (requestCode == 26744) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
            }
            return;
        }

        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                    List<Uri> images = jCameraResult.getImageUris();
                    if (images == null || images.isEmpty()) {
                        return;
                    }
                    uploadCoverImage(images.get(0));
                }
            }
            return;
        }

        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first selected URI is uploaded as the cover; an empty selection does
                // nothing.
                List<Uri> uris = AlbumSelector.getResult(data).getSelectedList();
                if (uris.isEmpty()) {
                    return;
                }
                uploadCoverImage(uris.get(0));
            }
            return;
        }

        if (requestCode == REQUEST_SORT_CHAPTERS) {
            if (resultCode == Activity.RESULT_OK) {
                // The refresh after sorting waits 500 ms.
                handler22.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        refreshData();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 500);
            }
            return;
        }
        if (requestCode == REQUEST_IMPORT_CHAPTERS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String selectedChapters = data.getStringExtra("value");
                try {
                    JSONObject jsonObject = new JSONObject(selectedChapters);
                    String selectInfo = jsonObject.optString("selectInfo");
                    ChapterDetails chapterDetails = GsonHolder.gson().fromJson(selectInfo, ChapterDetails.class);
                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (requestCode == REQUEST_CHAPTER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
            }
            return;
        }

        if (requestCode == REQUEST_ADD_UNIT) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
            } else {
                // A cancelled add-unit screen drops the scroll target that openAddUnit set, so a
                // later unrelated reload does not jump.
                pendingScrollPosition = -1;
            }
            return;
        }
        if (requestCode == REQUEST_SEARCH_KNOWLEDGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The search screen returns a Serializable Knowledge, which is handled like a list
                // click.
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                onChapterClicked(knowledge);
            }
            return;
        }

        if (requestCode == REQUEST_CHAPTER_SETTING) {
            // This screen reports its bullet choice on RESULT_CANCELED: "show" true selects
            // "Number", false selects "Dot". The adapter is redrawn from local data without a
            // network reload.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                boolean show = data.getBooleanExtra("show", false);
                if (show) {
                    course.bulletformat = "Number";
                } else {
                    course.bulletformat = "Dot";
                }
                adapter.setBulletFormat(course.bulletformat);
                adapter.notifyDataSetChanged();
            }
        }

        if (requestCode == REQUEST_SELECT_NOTES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The selection is handed over by DataHolder id rather than in the intent. take()
                // reads the stored SelectNoteData, whose Parcelable items are filtered to Note and
                // NoteInfo. Nothing is sent when no notes remain.
                String dataId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> parcelables = new ArrayList<>();
                if (!StringUtils3.isEmpty(dataId)) {
                    DataHolder dataHolder = DataHolder.findById(dataId, SelectNoteData.class);
                    SelectNoteData selectNoteData = null;
                    if (dataHolder != null && (selectNoteData = (SelectNoteData) dataHolder.take()) != null) {
                        parcelables.addAll(selectNoteData);
                    }
                }
                List<Note> notes = new ArrayList<>();
                if (!parcelables.isEmpty()) {
                    for (Parcelable parcelable : parcelables) {
                        if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                            continue;
                        } else {
                            notes.add((Note) parcelable);
                        }
                    }
                }

                if (!notes.isEmpty()) {
                    importNotes(notes);
                }
            }
        }
    }

    /**
     * Builds one JSON object per note, with the title as name (or an untitled label when the title
     * is blank) and a share link built from the note's cid. The array is sent with the course id
     * through saveEdit. Any JSON exception is printed and nothing is sent.
     */
    public final void importNotes(List<Note> notes) {
        try {
            JSONArray json = new JSONArray();
            for (Note note : notes) {
                JSONObject jobj = new JSONObject();
                jobj.put("name", StringUtils3.isBlank(note.getTitle()) ? getContext().getString(R.string.un_set_title) : note.getTitle());
                jobj.put("link", "https://notes.example/share/note/" + note.getCid() + "/note_detail?from=special");
                jobj.put("", note.getCid());
                json.put(jobj);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("courseId", course.id);
            params.put("data", json.toString());

            params.put("data", json.toString());
            viewModel.saveEdit(params, ApiUrls.addNoteResourceUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把章节列表导入到课程中
     */
    public final void importChapterDetails(ChapterDetails chapterDetails) {
        try {
            JSONObject json = new JSONObject();
            json.put("ztid", chapterDetails.getId());
            JSONArray array = new JSONArray();
            for (ChapterDetails.ChapterList chapter : chapterDetails.getChapterList()) {
                array.put(chapter.getId());
            }
            json.put("knowledgeids", array);

            HashMap<String, String> params = new HashMap<>();
            params.put("courseid", course.id);
            params.put("data", json.toString());
            if (!StringUtils3.isEmpty(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                params.put("", personId);
            }

            viewModel.saveEdit(params, app.api2.ApiUrls.addChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把选中的章节列表导入到课程中
     */
    public final void importChapters(String ztid, List<Knowledge> chapterList) {
        try {
            JSONObject json = new JSONObject();
            json.put("ztid", ztid);
            JSONArray array = new JSONArray();
            for (Knowledge chapter : chapterList) {
                array.put(chapter.id);
            }
            json.put("knowledgeids", array);

            HashMap<String, String> params = new HashMap<>();
            params.put("courseid", course.id);
            params.put("data", json.toString());
            if (!StringUtils3.isEmpty(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                params.put("", personId);
            }

            viewModel.saveEdit(params, app.api2.ApiUrls.addChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is covered.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment", container);
        rootView = inflater.inflate(R.layout.course_chapter_list_fragment, null);
        viewModel = new ViewModelProvider(this).get(CourseChapterListViewModel.class);
        // getArguments() must not be null; newInstance supplies it with only "course", so unitId
        // and authority then start as null.
        course = getArguments().getParcelable("course");
        unitId = getArguments().getString("unitId");
        authority = getArguments().getParcelable("authority");
        if (course == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment");
            return null;
        }
        if (authority == null) {
            viewModel.loadAuthority(this, course);
        }
        observeViewModel();
        ClassCastScreenManager.getInstance().sendCourseCatalog(course.id, 1);
        // The participant id is looked up in the local resource store by the current account uid
        // and the course id. The import and editor calls send it along.
        personId = CourseResourceDao.getInstance(getActivity()).findPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        initView(rootView);
        View __res = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment");
        return __res;
    }

    /**
     * Mirror courses (isMirror 1) are never editable here, even when the authority grants chapter
     * editing.
     */
    public final boolean isEditable() {
        return course.isMirror != 1 && isChapterEditable();
    }

    public final boolean isChapterEditable() {
        // onChapterClicked uses this check alone, so a mirror-course user with editchapter 1 still
        // goes through loadChapterInfo and may reach the card editor.
        return authority != null && authority.getEditchapter() == 1;
    }

    public final boolean canSetCourse() {
        // With no authority loaded yet, the settings button is offered by default.
        if (authority == null) {
            return true;
        }
        return authority.getCourseset() == 1;
    }

    public final void observeViewModel() {
        // Uses the view's lifecycle owner, so observers are removed when the view is destroyed and
        // cannot touch stale views.
        viewModel.getAuthorityLiveData().observe(getViewLifecycleOwner(), authorityObserver);
        viewModel.getEditResultLiveData().observe(getViewLifecycleOwner(), operationObserver);
        viewModel.getChapterResultLiveData().observe(getViewLifecycleOwner(), messageObserver);
        viewModel.getCourseLiveData().observe(getViewLifecycleOwner(), courseObserver);
        viewModel.getUploadResultLiveData().observe(getViewLifecycleOwner(), coverObserver);
        viewModel.getKnowledgeLiveData().observe(getViewLifecycleOwner(), chapterObserver);
    }

    public final void deleteChapter(Knowledge knowledge) {
        // The delete request is handed to the view model's loadChapters with the course and
        // chapter ids.
        viewModel.loadChapters(course.id, knowledge.id, this);
    }

    @Override
    public void onDestroy() {
        ClassCastScreenManager.getInstance().sendCourseCatalog(course.id, 0);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment");
        super.onResume();
        // After the first load, clazz is picked again from course.clazzList by the shared
        // selectedClazzId; every id is compared, so the last match wins.
        if (firstLoad == false && course.clazzList != null) {
            for (Clazz clazz : course.clazzList) {
                if (clazz.id.equals(selectedClazzId)) {
                    this.clazz = clazz;
                }
            }
        }
        // On the first resume, needsReload is still true and firstLoad makes the fetch use the
        // cache. Later resumes fetch only when some screen set needsReload.
        if (needsReload) {
            // 从其他界面返回以后，重新加载章节列表数据
            fetchChapters(false);
        } else {
            // 不需要重新加载的时候，使用原来的数据填充列表
            refreshChapterList();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.course.ui.CourseChapterListFragment");
    }

    public void refreshData() {
        // Forced, so the cache is never used.
        fetchChapters(true);
    }

    /**
     * Example: the first onResume calls this with force false while firstLoad is true, so useCache
     * is true; every later call gets false. Both flags are cleared as soon as the request is made,
     * not when it finishes.
     */
    public final void fetchChapters(boolean force) {
        boolean useCache = firstLoad && !force;
        firstLoad = false;
        viewModel.loadCourse(course.id, personId, this, useCache);
        needsReload = false;
    }

    /**
     * Works out where the new unit will appear: the first entry with layer 1 or lower after the
     * given chapter, offset by the header count. Example: chapters [U1, c, c, U2] with 3 headers
     * and knowledge U1 give 3 + 3 = 6. With a null or missing knowledge the target is
     * chapters.size(). The add-unit screen receives an empty chapterId when there is no anchor.
     */
    public final void openAddUnit(Knowledge knowledge) {
        boolean needScroll = false;
        if (knowledge != null) {
            for (int i = 0, size = chapters.size(); i < size; i++) {
                Knowledge chapter = chapters.get(i);
                if (needScroll && chapter.layer <= 1) {
                    pendingScrollPosition = i + recyclerView.getHeaderCount();
                    break;
                }
                if (!needScroll && StringUtils3.isEqual(chapter.id, knowledge.id)) {
                    needScroll = true;
                }
            }
        }

        if (!needScroll) {
            pendingScrollPosition = chapters.size();
        }
        Intent intent = new Intent(getActivity(), AddCourseUnitActivity.class);
        intent.putExtra("courseId", course.id);
        if (knowledge == null) {
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", knowledge.id);
        }
        intent.putExtra("personId", personId);
        startActivityForResult(intent, REQUEST_ADD_UNIT);
        CourseNavTracker.reportEvent5078();
    }

    public void onAddChapterRequested(Knowledge knowledge) {
        // Units get a new unit after them, any other layer gets a new child entry through the
        // editor.
        if (knowledge.layer == 1) {
            openAddUnit(knowledge);
        } else {
            openChapterEditor(knowledge);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns the list index where a new entry should go. Layer > 1: the next index, e.g. 4
     * becomes 5 (a missing item gives 0). Layer 1: the index of the next unit, e.g. U1 in [U1, c,
     * c, U2] gives 3. If no later unit exists, it gives the last index, e.g. 2 for [U1, c, c], or
     * the unit's own index when it is last. A null knowledge, or a unit not in the list, gives -1,
     * which means no scroll.
     */
    public final int findInsertPosition(Knowledge knowledge) {
        int index = -1;
        if (knowledge != null) {
            index = chapters.indexOf(knowledge);
            if (knowledge.layer > 1) {
                // 二级目录添加到当前目录所在项的下一项，如果下一项已经是二级目录，则挤进当前目录和下一目录之间
                index += 1;
                return index;
            } else {
                // 一级目录
                if (index != -1) {
                    // 寻找下一个一级目录
                    for (int i = index + 1; i < chapters.size(); i++) {
                        Knowledge knowledge1 = chapters.get(i);
                        if (knowledge1.layer == 1) {
                            return i;
                        } else if (i == chapters.size() - 1) {
                            index = chapters.size() - 1;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Puts only the course in the arguments. unitId and authority are then missing, so
     * onCreateView asks the view model for the authority.
     */
    public static CourseChapterListFragment newInstance(Course course) {
        CourseChapterListFragment fragment = new CourseChapterListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        fragment.setArguments(bundle);
        return fragment;
    }
}
