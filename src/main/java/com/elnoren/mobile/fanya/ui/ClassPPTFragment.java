/*
 * Shows a course's list of lesson files, notes and folders, and lets the user open, pin, move,
 * rename, delete, upload and batch-select them. The list is loaded a page at a time into two
 * lists, pinned and unpinned items, and the adapter displays a third list built from them. Each
 * action sends a request and watches its result, then patches the local lists or reloads page 1.
 * Uploads go through a bottom menu of sources, and the chosen files come back through a picker
 * callback, a host message or an event. Opening a folder pushes a new instance of this fragment
 * into the parent container, and each instance reloads only when an event names its own folder.
 */
package com.elnoren.mobile.fanya.ui;

import event.HideMenuAnimationListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import popupmenu.PopupMenu2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.viewmodel.CoursePptViewModel;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassPptHolder;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import app.content.GsonHolder;
import app.json.JsonUtils;
import api.service.CourseApi;
import api.service.CourseUrlsKt;
import app.dalnetia.DalneTiaUrls;
import app.cloudlog.CourseNavTracker;
import ui.bottomoptions.BottomOptionsWindow;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each lifecycle override forwards timing calls to the tracing engine before or after the normal
 * super call, so the order of those calls is kept as it is.
 */
@NBSInstrumented
public class ClassPPTFragment extends BaseFragment {

    /**
     * Request codes checked in onActivityResult. The three folder and move codes get their own
     * branches there, while REQUEST_CODE_REFRESH and REQUEST_CODE_WEB_VIEW share one branch that
     * reloads page 1.
     */
    public static final int REQUEST_CODE_UPDATE_FOLDER = 0x9115;
    public static final int REQUEST_CODE_CREATE_FOLDER = 0x9116;
    public static final int REQUEST_CODE_MOVE_PPT = 0x9117;
    public static final int REQUEST_CODE_WEB_VIEW = 0x3ED;
    public static final int REQUEST_CODE_NOTE_EDIT = 0x3EE;
    /**
     * Number of rows asked for in each list request, used by both loadTaskList and loadPptList.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Filled lazily by getSupportedExtensions. It is static, so every instance of the fragment
     * shares the same list once it is built.
     */
    public static List<String> SUPPORT_EXTENSIONS;

    public static final int FLAG_SINGLE = 0x01;

    /**
     * Default for showToolBar when the arguments have no value. Only the value 1 hides the toolbar
     * in refreshToolbar.
     */
    public static final int MODE_NONE = 0;
    /**
     * 选择模式
     */
    public static final int SELECT_MODE_NORMAL = 0x9000;
    /**
     * With SELECT_MODE_BATCH the adapter shows its checkboxes and a row tap flips the row's
     * checkbox. Any other value leaves the adapter out of select mode.
     */
    public static final int SELECT_MODE_BATCH = 0x9001;

    /**
     * 打开模式
     */
    public static final int OPEN_MODE_NORMAL = 0x7770;
    /**
     * Either of these two modes makes isSelectModeActive return true. That switches loading to
     * loadPptList, turns off pull-to-refresh and swipe menus, and makes the toolbar's right action
     * return the selection to the caller.
     */
    public static final int OPEN_MODE_MULTI_SELECT = 0x7771;
    public static final int OPEN_MODE_SELECT_FOLDER = 0x7772;

    /**
     * REQUEST_CODE_REFRESH causes a reload only when the result is RESULT_OK.
     * REQUEST_CODE_EDIT_TASK brings back a renamed item under the extra "task".
     */
    public static final int REQUEST_CODE_REFRESH = 0x9111;
    public static final int REQUEST_CODE_EDIT_TASK = 0x9112;

    /**
     * Filled in by the tracing instrumentation, not by this class.
     */
    public NBSTraceUnit nbsTraceUnit;
    /**
     * Saved in onAttach and used as the Context for intents and for the adapter, because some
     * methods build their intents from it rather than from getContext().
     */
    public Context attachedActivity;
    /**
     * Read from the fragment arguments in onCreateView. Most requests use course.id, so actions
     * that run before the view is created would fail.
     */
    public Course course;
    /**
     * May be null. Requests then send an empty class id, and openNoteEditor leaves out the classId
     * extra.
     */
    public Clazz clazz;
    //下拉刷新
    public SmartRefreshLayout refreshLayout;
    //列表数据
    public SwipeRecyclerView recyclerView;
    //标题栏
    public CToolbar toolbar;
    //遮罩
    public View loadingView;
    //刷新
    public View reloadView;
    /**
     * Wraps the inflated layout so that a swipe-back gesture acts like the back button.
     */
    public SwipeBackLayout swipeBackLayout;
    /**
     * Built over allPpts itself, not over a copy, so allPpts has to be changed in place and never
     * reassigned.
     */
    public ClassPPTAdapter adapter;
    //空文字
    public TextView emptyText;
    //空图片
    public ImageView emptyImage;
    //加载更多
    public LoadMoreFooter loadMoreFooter;
    //当前操作的文件夹
    public ClassPPT currentFolder;
    //非置顶的数据
    public List<ClassPPT> normalPpts = new ArrayList();
    //顶置的数据
    public List<ClassPPT> topPpts = new ArrayList();
    //拼好后的所有数据
    public List<ClassPPT> allPpts = new ArrayList();
    public int pageIndex = 1;
    /**
     * Items checked by the user, matched by aid rather than by object identity, since the same
     * item may come back as a new object after a reload.
     */
    public List<ClassPPT> selectedPpts = new ArrayList<>();
    //打开模式
    public int openMode = OPEN_MODE_NORMAL;

    //选择模式
    public int selectMode = SELECT_MODE_NORMAL;
    /**
     * Set by each swipe-menu tap. moveFolderRequest reads it later, once the move page returns a
     * target folder.
     */
    public ClassPPT currentTask;
    /**
     * Passed on to sub-folder pages. The value 1 hides the toolbar completely.
     */
    public int showToolBar = 0;
    /**
     * Created in onCreateView, and used only to copy a lesson plan.
     */
    public CoursePptViewModel viewModel;

    /**
     * Builds an instance whose arguments supply course, clazz, folder, openMode, selectMode and
     * showToolBar. onCreateView reads all six of them.
     */
    public static ClassPPTFragment newInstance(Bundle bundle) {
        ClassPPTFragment fragment = new ClassPPTFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the shared list on first use, or again whenever the helper reports it empty. Both the
     * cloud picker rules and the PC upload URL use this list, so changing it changes both.
     */
    public static List<String> getSupportedExtensions() {
        if (CommonUtils2.anyCollectionEmpty(SUPPORT_EXTENSIONS)) {
            SUPPORT_EXTENSIONS = new ArrayList<>();
            SUPPORT_EXTENSIONS.add("");
            SUPPORT_EXTENSIONS.add("");
            SUPPORT_EXTENSIONS.add("");
            SUPPORT_EXTENSIONS.add("pdf");
            SUPPORT_EXTENSIONS.add("doc");
            SUPPORT_EXTENSIONS.add("");
        }
        return SUPPORT_EXTENSIONS;
    }

    /**
     * The right action depends on openMode. In normal mode it opens the add menu. In either select
     * mode it returns selectedPpts as "selectList" with RESULT_OK and finishes the host activity.
     * The left action acts like the back button.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ClassPPTFragment.this.toolbar.getRightAction()) {
                //新建
                if (openMode == OPEN_MODE_NORMAL) {
                    showAddMenuDialog();
                } else if (openMode == OPEN_MODE_SELECT_FOLDER || openMode == OPEN_MODE_MULTI_SELECT) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectList", (ArrayList) selectedPpts);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (v == ClassPPTFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Works out which item was tapped by comparing the menu text with the same string resources
     * that showAddMenuDialog used to build the menu. The two places must therefore use the same
     * resources.
     */
    public PopupMenu2.OnMenuItemClickListener menuListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String menu) {
            if (StringUtils3.isEqual(getContext().getString(R.string.class_upload_ppt), menu)) {
                //上传
                pendingAction = 0;
                showUploadMenu(null);
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_folder), menu)) {
                //新建文件夹
                CourseNavTracker.reportEvent5070();
                openCreateFolderPage();
            } else if (StringUtils3.isEqual(getContext().getString(R.string.common_batch_edit), menu)) {
                //批量编辑
                CourseNavTracker.reportEvent5073();
                openEditAllPage();
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_teach_plan), menu)) {
                //创建教案
                CourseNavTracker.reportEvent5069();
                openCourseResources();
            }
        }
    };

    /**
     * 预览文件或者文件夹
     */
    public final void onTaskClick(ClassPPT task) {
        // Routes by item type. Types 4 and 7 are handled as folders and type 5 opens the note
        // editor. Every other type is previewed from the "url" field of the JSON in extraInfo. If
        // extraInfo is empty nothing opens, and invalid JSON is only logged.
        if (task == null) {
            return;
        }
        //如果是文件夹 执行文件夹跳转
        if (task.getType() == 4 || task.getType() == 7) {
            openSubFolderPage(task);
        } else if (task.getType() == 5) {
            openNoteEditor(task);
            CourseNavTracker.reportEvent5010();
        } else {
            //预览ppt
            try {
                CourseNavTracker.reportEvent5011();
                JSONObject jsonObject = null;
                if (!StringUtils3.isEmpty(task.getExtraInfo())) {
                    jsonObject = new JSONObject(task.getExtraInfo());
                }
                if (jsonObject != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(jsonObject.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(attachedActivity, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //打开课程页面 搜索一为课程名 二为课程id

    public final void openCoursePage() {
        // Opens the course's teaching-resource search page, built from the course name and id. The
        // name is URL-encoded as UTF-8 first, and a blank name is passed without encoding. Any
        // exception is logged and no page opens.
        try {
            WebViewerParams params = new WebViewerParams();
            String name = StringUtils3.isBlank(course.name) ? "" : URLEncoder.encode(course.name, "utf-8");
            params.setUrl(ApiUrls.searchMoocNameUrl(name, course.id));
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
     * 打开新建教案页面
     */
    public final void openCourseResources() {
        // Opens the web page that creates a teaching plan, for this course and the account's fid.
        // It is started for a result so that a RESULT_OK return reloads page 1 through
        // onActivityResult.
        if (course == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setUrl(CourseUrlsKt.addPlanUrl(course.id
                , AccountManager.getInstance().getAccount().getFid()));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEW);
    }

    /**
     * 打开笔记编辑
     */
    public final void openNoteEditor(ClassPPT task) {
        // Opens the note editor for the item's aid, with course, role and class details and a
        // fixed list of attachment tools. It is started with REQUEST_CODE_NOTE_EDIT, which has no
        // branch in onActivityResult.
        long aid = task.getAid();
        //打开笔记编辑页面
        Intent intent = new Intent(attachedActivity, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("isMirror", course.isMirror);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("role", course.role);
        intent.putExtra("teachPlanId", aid + "");
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TEACH_PLAN);
        intent.putExtra("list_tools", new int[]{
                AttachmentItemFactory.SIGN_IN,
                AttachmentItemFactory.VOTE,
                AttachmentItemFactory.SEL_PERSON,
                AttachmentItemFactory.PREEMPTIVE_ANSWER,
                AttachmentItemFactory.DISCUSS_MISSION,
                AttachmentItemFactory.EXAMINATION,
                AttachmentItemFactory.TAKE_PIC,
                AttachmentItemFactory.VOTE_QUESTION,
                AttachmentItemFactory.GRADE,
                AttachmentItemFactory.MISSIONS,
                AttachmentItemFactory.TASK_TIMER,
                AttachmentItemFactory.LIVE,
                AttachmentItemFactory.NOTICE,
                AttachmentItemFactory.DATUM,
                AttachmentItemFactory.HOMEWORK,
                AttachmentItemFactory.SELECT_CHAPTER,
                AttachmentItemFactory.ALBUM,
                AttachmentItemFactory.YUN_PAN,
                AttachmentItemFactory.FILE,
                AttachmentItemFactory.NOTE,
                AttachmentItemFactory.LINKER,
        });
        startActivityForResult(intent, REQUEST_CODE_NOTE_EDIT);
    }

    /**
     * 打开web页面
     */
    public final void openWebPreview(ClassPPT dataBean) {
        // Previews an item in the web viewer. The URL gets a flag of 1 in folder-select mode and 0
        // in any other mode.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.previewPptUrl(dataBean.getAid(), (openMode == OPEN_MODE_SELECT_FOLDER) ? 1 : 0));
        params.setUseClientTool(2);
        Intent intent = new Intent(attachedActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //打开编辑文件夹的页面
    public final void openEditFolderPage(ClassPPT folder) {
        // Mode 1 opens the folder page in edit mode. The "folder" extra is the parent being shown,
        // and "editItem" is the folder being changed. The result comes back under
        // REQUEST_CODE_UPDATE_FOLDER.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("course", (Parcelable) CourseHelper.copyCourse(course));
        intent.putExtra("editItem", folder);
        intent.putExtra("folder", currentFolder);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_FOLDER);
    }

    /**
     * Updates the empty-state views and the quote button of the host activity, then the load-more
     * footer. The course_no_teach_plan string must contain the course_no_ppt_activity_add text,
     * because setSpan rejects the negative start that indexOf gives when the text is missing.
     */
    public void refreshEmptyState() {
        if (allPpts.isEmpty()) {
            String target = getResources().getString(R.string.course_no_ppt_activity_add);
            String parent = getResources().getString(R.string.course_no_teach_plan);
            SpannableString spannableString = new SpannableString(parent);
            int indexStart = parent.indexOf(target);
            int indexEnd = indexStart + target.length();
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText.setText(spannableString);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A tap on the empty text starts a "create new" upload into the current
                    // folder.
                    pendingAction = 0;
                    pickFileFor(null);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // In the select modes an empty list shows only the image, so the clickable upload text
            // is hidden and quoting is turned off in the host activity.
            if (isSelectModeActive()) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(false);
                }
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(true);
            }
        }
        // Runs last, after the empty views have changed, so that the footer check measures the
        // list as it now stands.
        updateEmptyAndLoadMore();
    }

    //取消选中
    public final void removeSelected(ClassPPT task) {
        // Removes only the first selected entry with the same aid. A duplicate entry would stay in
        // the list.
        Iterator<ClassPPT> iterator = selectedPpts.iterator();
        while (iterator.hasNext()) {
            ClassPPT select = iterator.next();
            if (task.getAid() == select.getAid()) {
                iterator.remove();
                break;
            }
        }
    }

    //打开重命名页面
    public final void openRenamePage(ClassPPT task) {
        // The edit page gets the item under "task" and returns the renamed item under the same
        // key, which renameTaskInList then applies.
        Intent intent = new Intent(getContext(), MissionNameEditActivity.class);
        intent.putExtra("task", task);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
    }

    /**
     * 显示上传的云盘列表
     */
    public void showUploadMenu(ClassPPT pptFolder) {
        // Remembers pptFolder as uploadTarget before showing the sheet. The update path reads
        // uploadTarget after the user picks files, so with null, only the "create new" path
        // (pendingAction 0) can use the result.
        CourseNavTracker.reportEvent5065();
        uploadTarget = pptFolder;
        BottomOptionsWindow actionsWindow = new BottomOptionsWindow();
        actionsWindow.setupWindow(
                getContext(),
                buildUploadOptions(),
                "",
                false
        );
        actionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                // Matches the tapped title against the same resources that buildUploadOptions
                // used. For the PC-upload and resource-library options it saves this fragment's
                // id, so that only this instance handles the later host message.
                if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_from_cloud))) {
                    CourseNavTracker.reportEvent5066();
                    //从云盘选择文件上传
                    openCloudPickerPage();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.cloud_pc_upload))) {
                    pendingFragmentId = getId();
                    CourseNavTracker.reportEvent5067();
                    openPcUploadPage();
                } else if (StringUtils3.isEqual(title,
                        getResources().getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib))) {
                    pendingFragmentId = getId();
                    CourseNavTracker.reportEvent5068();
                    openCoursePage();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        actionsWindow.showAtBottom(toolbar);
    }

    /**
     * Lists the three upload sources in display order: cloud drive, PC upload and the
     * teaching-resource library.
     */
    public final List<BottomItem> buildUploadOptions() {
        List<BottomItem> menus = new ArrayList<>();
        BottomItem itemCloud = new BottomItem();
        itemCloud.setTitle(getResources().getString(R.string.choose_from_cloud));
        menus.add(itemCloud);

        BottomItem itemPc = new BottomItem();
        itemPc.setTitle(getResources().getString(R.string.cloud_pc_upload));
        menus.add(itemPc);

        BottomItem item = new BottomItem();
        item.setTitle(getResources().getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib));
        menus.add(item);
        return menus;
    }

    /**
     * For a folder with files inside, the default delete message is replaced by one that includes
     * the child count. Deleting starts only from the positive button.
     */
    public void confirmDelete(ClassPPT task) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        String message = getResources().getString(R.string.delete_ppt);
        //如果是文件夹 并且文件夹下面有文件
        if ((task.getType() == 4 || task.getType() == 7) && task.getChildFileNum() > 0) {
            message = "该文件夹下有" + task.getChildFileNum() + "个文件，是否全部删除？";
        }
        dialog.addMessage(message).setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(task);
            }
        }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Folders (types 4 and 7) and other items go through separate methods, but both send the same
     * deleteCPlans request with the item's aid.
     */
    public final void deleteItem(ClassPPT task) {
        if (task.getType() == 4 || task.getType() == 7) {
            deleteFolderRequest(task);
        } else {
            deleteTaskByType(task);
        }
    }

    //弹出菜单
    public final void showAddMenuDialog() {
        // The order of the menu is upload, create plan, create folder, batch edit. Taps are told
        // apart by their text, not by their position.
        String upload = getContext().getString(R.string.class_upload_ppt);
        String createTeach = getContext().getString(R.string.create_teach_plan);
        String createFolder = getContext().getString(R.string.create_folder);
        String editAll = getContext().getString(R.string.common_batch_edit);
        List<String> menu = new ArrayList<>();
        menu.add(upload);
        menu.add(createTeach);
        menu.add(createFolder);
        menu.add(editAll);
        toolbar.showMenu(toolbar.getRightAction(), menu, menuListener);
    }

    //云盘上传提示后的确认按钮
    public final void showCloudConfirm(String message, List<DalneTiaFile1> files) {
        // Shows the server's check message. Confirming sends the files as an update to
        // uploadTarget, and cancelling sends nothing.
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(message).setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitCloudFiles(files);
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    //弹出错误信息后的结果操作
    public final void showUploadResultDialog(Resource2<CourseBaseResponse> res, List<DalneTiaFile1> files) {
        // Used when the name-check returns 2 or 3. For result 3 the positive button submits
        // without replacing existing items and cancel does nothing. For any other result, positive
        // submits with deleteExist true and cancel still submits with deleteExist false.
        CustomerDialog dialog = new CustomerDialog(getContext());
        String finalConfirm;
        if (res.data.getResult() == 3) {
            finalConfirm = "";
        } else {
            finalConfirm = "";
        }
        dialog.addMessage(res.data.getMsg()).setPositiveButton(finalConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (res.data.getResult() == 3) {
                            submitAttachments(files, false);
                        } else {
                            submitAttachments(files, true);
                        }
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (res.data.getResult() != 3) {
                    submitAttachments(files, false);
                }
            }
        });
        dialog.show();
    }

    //通过类型删除资源
    public final void deleteTaskByType(ClassPPT task) {
        // Each request in this class builds its own client with a converter that reads the whole
        // body and parses it with Gson. The loading overlay stays visible from the loading state
        // until success or error.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(
                        new ResponseConverter<CourseBaseResponse>() {
                            @Override
                            public CourseBaseResponse convert(ResponseBody value) throws IOException {
                                String body = value.string();
                                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                            }
                        }
                )
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .deleteCPlans(task.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            // Runs before the overlay is hidden, and removes the item locally only
                            // when the server's result is 1.
                            removeTaskLocally(res, task);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //删除文件夹
    public final void deleteFolderRequest(ClassPPT task) {
        // Sends the same deleteCPlans call as deleteTaskByType, using the folder's aid, and
        // handles the reply the same way.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                    }
                })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .deleteCPlans(task.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            //删除的文件夹
                            removeTaskLocally(res, task);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //打开创建文件夹页面
    public final void openCreateFolderPage() {
        // Mode 0 opens the folder page to create a folder under currentFolder. The new folder
        // comes back under "folder" and is put at the top of the displayed list.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("openMode", openMode);
        intent.putExtra("course", (Parcelable) CourseHelper.copyCourse(course));
        intent.putExtra("folder", currentFolder);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }

    //提交附件
    public final void submitAttachments(List<DalneTiaFile1> files, boolean deleteExist) {
        // Creates new items from the picked files in currentFolder ("0" stands for the root).
        // deleteExist sends "1" so that items with the same name are replaced. On result 1 it
        // posts an event instead of reloading directly, so that every instance showing this folder
        // reloads.
        String json = GsonHolder.gson().toJson(files);
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(
                new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                    }
                })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .createCourseware(
                        course.id,
                        clazz == null ? "" : clazz.id,
                        json,
                        AccountManager.getInstance().getAccount().getFid(),
                        (deleteExist == true) ? "1" : "",
                        currentFolder == null ? "0" : "" + currentFolder.getAid())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            if (res.data.getResult() == 1) {
                                EventBus.getDefault().post(new HideMenuAnimationListener(currentFolder));
                            } else {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //云盘文件确认后提交
    public final void submitCloudFiles(List<DalneTiaFile1> files) {
        // Second step of the update flow. It sends the files as new content for uploadTarget. On
        // result 1 it shows the server's message and reloads page 1, and on any other result it
        // shows the error message.
        String json = GsonHolder.gson().toJson(files);
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse convert(ResponseBody value) throws IOException {
                String body = value.string();
                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
            }
        })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .updatePptData(uploadTarget.getAid() + "",
                        json)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            if (res.data.getResult() == 1) {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getMsg()).show();
                                    loadData(true, 1);
                                }
                            } else {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //云盘请求的结果返回
    public final void updateAttachments(List<DalneTiaFile1> files) {
        // First step of the update flow. It asks the server to check the files against
        // uploadTarget. Result 1 leads to a confirmation dialog that runs submitCloudFiles, and
        // any other result shows the error message.
        String json = GsonHolder.gson().toJson(files);
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse convert(ResponseBody value) throws IOException {
                String body = value.string();
                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
            }
        })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .checkPptInfo(uploadTarget.getAid() + "",
                        json)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            if (res.data.getResult() == 1) {
                                if (res.data != null) {
                                    showCloudConfirm(res.data.getMsg(), files);
                                }
                            } else {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Moves currentTask from the folder shown here ("0" at the root) into the chosen folder. On
     * success, onMoveResult posts an event with both folders, so the pages that show them can
     * reload.
     */
    public final void moveFolderRequest(ClassPPT folder) {
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(
                        new ResponseConverter<CourseBaseResponse>() {
                            @Override
                            public CourseBaseResponse convert(ResponseBody value) throws IOException {
                                String body = value.string();
                                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                            }
                        })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .movePptFiles(
                        currentTask.getAid() + "",
                        currentFolder == null ? "0" : currentFolder.getAid() + "",
                        folder.getAid() + "",
                        course.id)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            onMoveResult(res, folder);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //重命名文件夹
    public final void updateFolderInList(ClassPPT folder) {
        // Copies the new title and share type onto the first item with the same aid. The top and
        // normal lists hold the same objects as allPpts, so they see the change as well.
        for (ClassPPT ppt : allPpts) {
            if (ppt.getAid() == folder.getAid()) {
                ppt.setTitle(folder.getTitle());
                ppt.setShareType(folder.getShareType());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //任务的重命名
    public final void renameTaskInList(ClassPPT task) {
        // Only the title is copied. The item is found by aid, and the change reaches the top and
        // normal lists through the shared object.
        for (ClassPPT ppt : allPpts) {
            if (ppt.getAid() == task.getAid()) {
                ppt.setTitle(task.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //支持文件类型
    public final String joinSupportedExtensions() {
        // Joins the supported extensions with commas and no trailing separator. For example, a
        // list of "pdf" and "doc" gives "pdf,doc".
        StringBuilder result = new StringBuilder();
        List<String> extensions = getSupportedExtensions();
        for (int i = 0; i < extensions.size(); i++) {
            String extension = extensions.get(i);
            if (i == extensions.size() - 1) {
                result.append(extension);
            } else {
                result.append(extension + ",");
            }
        }
        return result.toString();
    }

    /**
     * Sends the upload folder path as a JSON array of three segments, in order: the course label,
     * the course name and the courseware label.
     */
    public final HashMap<String, String> buildPostFields() {
        HashMap<String, String> postMap = new HashMap<>();
        String[] folders = new String[]{
                getResources().getString(R.string.course),
                course.name,
                getResources().getString(R.string.course_courseware)};
        String destPathArr = JsonUtils.toJson(folders);
        postMap.put("destPathArr", destPathArr);
        return postMap;
    }

    //打开电脑上传页面
    public final void openPcUploadPage() {
        // Opens the PC upload page with an upload-key URL built from 10 and the joined extensions,
        // and posts the folder path fields. Files chosen there come back later through
        // messageReceiver.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getUploadKeyUrl(10, joinSupportedExtensions()));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开云盘选择文件上传
     */
    public final void openCloudPickerPage() {
        // Lets the user pick at most 100 files, limited to the supported extensions, with folders
        // and titles selectable. The picker delivers its result as a LiveData, which is observed
        // for the life of the fragment.
        List<String> extensions = getSupportedExtensions();
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(extensions);
        rules.setSubscribeSupportExp(new ArrayList<>());
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(this, rules)
                .observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> response) {
                // A null result is ignored.
                if (response == null) {
                    return;
                }
                List<DalneTiaFile1> files = new ArrayList<>();
                // Keeps items that are already drive files. Any other item is cast to Resource,
                // and it is kept only if its contents are a YunPan, converted to a drive file.
                // Other resources are dropped.
                for (Object item : response) {
                    if (item instanceof DalneTiaFile1) {
                        files.add((DalneTiaFile1) item);
                        continue;
                    }
                    Resource resource = (Resource) item;
                    if (resource.getContents() instanceof YunPan) {
                        DalneTiaFile1 file = DalneTiaFileUtils.fromResource(resource);
                        files.add(file);
                    }
                }
                addAttachments(files);
            }
        });
    }

    //把添加的附件传入
    public final void addAttachments(List<DalneTiaFile1> files) {
        // pendingAction decides the flow. With 0 the name-clash check runs for currentFolder.
        // Result 1 submits at once, 2 or 3 ask the user, and any other result shows the error. Any
        // other pendingAction sends the files to the update check for uploadTarget.
        if (pendingAction == 0) {
            String json = GsonHolder.gson().toJson(files);
            RetrofitProvider.createRetrofitBuilder().setJsonConverter(
                    new ResponseConverter<CourseBaseResponse>() {
                        @Override
                        public CourseBaseResponse convert(ResponseBody value) throws IOException {
                            String body = value.string();
                            return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                        }
                    })
                    .build("https://mobile.example/")
                    .create(CourseApi.class)
                    .getPptSameNameCount(course.id,
                            json,
                            currentFolder == null ? "0" : currentFolder.getAid() + "")
                    .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                            if (res.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (res.isSuccess()) {
                                if (res.data.getResult() == 1) {
                                    submitAttachments(files, false);
                                } else if (res.data.getResult() == 2 || res.data.getResult() == 3) {
                                    if (res.data != null) {
                                        showUploadResultDialog(res, files);
                                    }
                                } else {
                                    if (res.data != null) {
                                        CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                    }
                                }
                                loadingView.setVisibility(View.GONE);
                            } else if (res.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            updateAttachments(files);
        }
    }

    //打开编辑事件页面
    public final void openEditAllPage() {
        // Only the unpinned items are posted, as a sticky event, so they stay on the bus after the
        // post. onDestroy removes every sticky event.
        EventBus.getDefault().postSticky(new ClassPptHolder(normalPpts));
        Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
        intent.putExtra("folder", currentFolder);
        intent.putExtra("course", (Parcelable) CourseHelper.copyCourse(course));
        startActivity(intent);
    }

    /**
     * Reused by createMenuItem to measure each label, so its text size is reset before every
     * measurement.
     */
    public Paint textPaint = new Paint();
    /**
     * 0 means picked files create new items, and 1 means they update uploadTarget. Set by the add
     * menu, the empty text and startUpload.
     */
    public int pendingAction = 0;
    /**
     * The item that an update will replace. Set each time showUploadMenu opens, so it is null for
     * plain uploads.
     */
    public ClassPPT uploadTarget;
    /**
     * Id of the fragment waiting for a PC-upload or resource-library message, or -1 when none is
     * waiting. messageReceiver resets it after a list is parsed.
     */
    public int pendingFragmentId = -1;

    //创建对应的编辑按钮
    public final SwipeMenuItem createMenuItem(String title, int color) {
        //测量文本宽度
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16f));
        // Sizes each swipe button to fit its label plus 24dp of padding. For example, a label 64px
        // wide on a 2x screen is 64 + 48 = 112px wide. A height of -1 asks for the full row
        // height.
        int textWidth = (int) textPaint.measureText(title);
        float padding = DimensionUtils.dpToPx(getContext(), 24f);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth((int) (textWidth + padding))
                .setHeight(-1);
    }

    /**
     * Taps are ignored while within the one-second click throttle. Outside the select modes a tap
     * opens the item. In batch mode it flips the row's checkbox, and in other select states it
     * opens a web preview.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            ClassPPT task = adapter.getItem(position);
            if (!isSelectModeActive()) {
                //普通打开模式
                onTaskClick(task);
            } else {
                //多选操作
                if (selectMode == SELECT_MODE_BATCH) {
                    CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    openWebPreview(task);
                }
            }
        }
    };

    /**
     * The button positions must match the order in which swipeMenuCreator adds items for each
     * type. For types 1, 8 and 9 the order is pin, update, move, rename, delete. For folders it is
     * pin, move, modify, delete. For types 5 and 6 it is pin, copy plan, move, rename, delete.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {

            if (CommonUtils.isFastClick()) {
                return;
            }

            ClassPPT item = adapter.getItem(adapterPosition);
            // Saved before the menu closes so that moveFolderRequest can read it after the move
            // page returns.
            currentTask = item;
            int position = menuBridge.getPosition();
            menuBridge.closeMenu();

            if (item.getType() == 4 || item.getType() == 7) {
                //文件夹的操作
                if (position == 0) {
                    toggleTopRequest(item);
                } else if (position == 1) {
                    openMovePage(item);
                } else if (position == 2) {
                    openEditFolderPage(item);
                } else if (position == 3) {
                    confirmDelete(item);
                }
            } else if (item.getType() == 1 || item.getType() == 8 || item.getType() == 9) {
                if (position == 0) {
                    toggleTopRequest(item);
                } else if (position == 1) {
                    startUpload(item);
                } else if (position == 2) {
                    //移动
                    openMovePage(item);
                } else if (position == 3) {
                    openRenamePage(item);
                } else if (position == 4) {
                    confirmDelete(item);
                }
            } else if (item.getType() == 5 || item.getType() == 6) {
                if (position == 0) {
                    toggleTopRequest(item);
                } else if (position == 1) {
                    copyTeachPlan(item);
                } else if (position == 2) {
                    //移动
                    openMovePage(item);
                } else if (position == 3) {
                    openRenamePage(item);
                } else if (position == 4) {
                    confirmDelete(item);
                }
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // No swipe buttons are created in the select modes. The first button is "pin" when
            // topsign is 0 and "unpin" when topsign is 1. For folders, the unpin label depends on
            // the adapter's view type instead.
            int viewType = adapter.getItemViewType(position);
            ClassPPT task = adapter.getItem(position);
            //是否是选择模式
            if (isSelectModeActive()) {
                return;
            }
            if (task.getType() == 1 || task.getType() == 8 || task.getType() == 9) {
                if (task.getTopsign() == 0) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick)
                            , getResources().getColor(R.color.common_edit)));
                } else if (task.getTopsign() == 1) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick)
                            , getResources().getColor(R.color.common_edit)));
                }
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.course_ppt_update)
                        , getResources().getColor(R.color.color_4cbfbf)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_move)
                        , getResources().getColor(R.color.color_3e9cfa)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename)
                        , getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete)
                        , getResources().getColor(R.color.common_delete)));
            } else if (task.getType() == 4 || task.getType() == 7) {
                //文件夹
                if (task.getTopsign() == 0) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick)
                            , getResources().getColor(R.color.common_edit)));
                } else if (viewType == ClassPPTAdapter.ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick)
                            , getResources().getColor(R.color.common_edit)));
                }
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_move)
                        , getResources().getColor(R.color.color_3e9cfa)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify)
                        , getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete)
                        , getResources().getColor(R.color.common_delete)));
            } else if (task.getType() == 5 || task.getType() == 6) {
                if (task.getTopsign() == 0) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick)
                            , getResources().getColor(R.color.common_edit)));
                } else if (task.getTopsign() == 1) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick)
                            , getResources().getColor(R.color.common_edit)));
                }
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.course_copy_teach_plan)
                        , getResources().getColor(R.color.color_4cbfbf)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_move)
                        , getResources().getColor(R.color.color_3e9cfa)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename)
                        , getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete)
                        , getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * The footer shows its loading state and the next page is requested. pageIndex has already
     * been advanced by handleTaskListResponse.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadData(true, pageIndex);
        }
    };

    /**
     * Connects the adapter's checkboxes to selectedPpts. Every change refreshes the toolbar, so
     * the count and the visibility of the right action stay current.
     */
    public ClassPPTAdapter.ItemOperationCallbacks itemSelectListener = new ClassPPTAdapter.ItemOperationCallbacks() {
        @Override
        public boolean isSelected(ClassPPT item) {
            return isTaskSelected(item);
        }

        @Override
        public void onSelectionChanged(boolean selected, ClassPPT item) {
            if (selected) {
                selectedPpts.add(item);
            } else {
                removeSelected(item);
            }
            refreshToolbar();
        }
    };

    /**
     * Pull-to-refresh always goes back to page 1. handleTaskListResponse then clears all three
     * lists before adding the new rows.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            pageIndex = 1;
            loadData(true, pageIndex);
        }
    };

    /**
     * Only SELECT_MODE_BATCH shows checkboxes. Both branches redraw the whole list because every
     * row's layout may change.
     */
    public void setSelectMode(int selectMode) {
        if (selectMode == SELECT_MODE_BATCH) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A long press opens batch edit, but not in the select modes and not on pinned items.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            if (isSelectModeActive()) {
                return;
            }
            ClassPPT ppt = adapter.getItem(position);
            if (ppt.getTopsign() == 1) {
                return;
            }
            openEditAllPage();
        }
    };

    /**
     * Sends the single item under "moveList" along with the folder now shown. The chosen target
     * folder comes back under REQUEST_CODE_MOVE_PPT.
     */
    public final void openMovePage(ClassPPT ppt) {
        Intent intent = new Intent(getContext(), PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        //当前操作的文件夹
        intent.putExtra("parentFolder", currentFolder);
        intent.putExtra("openMode", openMode);
        List<ClassPPT> tasks = new ArrayList<>();
        tasks.add(ppt);
        intent.putParcelableArrayListExtra("moveList", (ArrayList<? extends Parcelable>) tasks);
        startActivityForResult(intent, REQUEST_CODE_MOVE_PPT);
    }

    //复制教案
    public final void copyTeachPlan(ClassPPT task) {
        // Copies a lesson plan through the view model using the item's aid and paid. Result 1
        // reloads page 1 so the copy appears, and any other result shows the error message.
        viewModel.loadPpt(course.id, "" + task.getAid(), "" + task.getPaid())
                .observe(this, new Observer<Resource2<TData<ClassPPT>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ClassPPT>> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (res.data != null) {
                                if (res.data.getResult() == 1) {
                                    loadData(true, 1);
                                } else {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Decides whether the footer is needed once there are no more pages. canScroll compares the
     * rows with the visible span. For example, 12 rows minus 1 footer minus 0 headers minus 1
     * gives 10, which is more than 9 - 0 when rows 0 to 9 are visible, so the footer is shown. A
     * last position of -1 means nothing is laid out yet.
     */
    public final void updateEmptyAndLoadMore() {
        if (loadMoreFooter.hasMore()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //最后item位置
        int lastPosition = manager.findLastVisibleItemPosition();
        //第一个item位置
        int firstPosition = manager.findFirstVisibleItemPosition();

        int footCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        boolean canScroll = recyclerView.getAdapter().getItemCount() - footCount - headerCount - 1 > lastPosition - firstPosition;

        if (!canScroll || lastPosition == -1) {
            loadMoreFooter.hideFootView();
        } else {
            loadMoreFooter.showFootView();
        }
    }

    /**
     * The footer has to be added and registered as the load-more view before the listener is set.
     * It starts hidden until updateEmptyAndLoadMore finds the list scrollable.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Marks the upload as an update of item, then opens the source sheet with item as the target.
     */
    public final void startUpload(ClassPPT item) {
        pendingAction = 1;
        pickFileFor(item);
    }

    public final void pickFileFor(ClassPPT item) {
        showUploadMenu(item);
    }

    /**
     * Handles only message code 14720 while this fragment is the one waiting. The id is cleared
     * only when the "value" payload parses to a list, so a failed parse keeps the fragment
     * waiting.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity from, int what, Bundle bundle) {
            if (what == 14720 && pendingFragmentId != -1 && pendingFragmentId == getId()) {
                if (bundle == null) {
                    return;
                }
                String data = bundle.getString("value");
                ArrayList<DalneTiaFile1> files = DalneTiaFileUtils.parseCloudFileList(data, AccountManager.getInstance().getAccount());
                if (files != null) {
                    handleCloudSelection(files);
                    pendingFragmentId = -1;
                }
            }
        }
    };

    /**
     * 如果之前已经有内容 那么需要移除并更新数据
     */
    public final void removeTaskLocally(Resource2<CourseBaseResponse> res, ClassPPT task) {
        // On result 1, removes the first item with the same aid from allPpts and from whichever of
        // the two source lists its topsign points to. Then the list and the empty state are
        // refreshed. Any other result shows the server error.
        if (res.data.getResult() == 1) {
            if (task != null) {
                for (Iterator<ClassPPT> iterator = allPpts.iterator(); iterator.hasNext(); ) {
                    ClassPPT temp = iterator.next();
                    if (temp.getAid() == task.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            //删除置顶或非置顶集合里面的
            if (task != null) {
                for (Iterator<ClassPPT> iterator = (task.getTopsign() == 1 ? topPpts : normalPpts).iterator(); iterator.hasNext(); ) {
                    ClassPPT temp = iterator.next();
                    if (temp.getAid() == task.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        } else {
            CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
        }
    }

    //移动的结果
    public final void onMoveResult(Resource2<CourseBaseResponse> res, ClassPPT target) {
        // Posts the move event with the folder shown here and the target folder, so the pages
        // showing either folder can reload. The list itself is not changed.
        if (res.data.getResult() == 1) {
            //更新列表
            EventBus.getDefault().post(new HideMenuAnimationListener(currentFolder, target));
            CxToast.makeText(getContext(), res.data.getMsg()).show();
        } else {
            CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
        }
    }

    /**
     * Every attached instance receives this event on the main thread. The root page (currentFolder
     * null) always reloads. A folder page reloads only when the event's source folder, or its
     * target folder if there is no source, has the same aid as its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(HideMenuAnimationListener event) {
        //执行要更新的地方
        pageIndex = 1;
        if (currentFolder == null) {
            loadData(true, pageIndex);
        } else {
            //状态会进行变化 找到对应的父级
            if (event.getSourceFolder() != null) {
                if (event.getSourceFolder().getAid() == currentFolder.getAid()) {
                    loadData(true, pageIndex);
                }
            } else if (event.getTargetFolder() != null) {
                //移动结束后
                if (event.getTargetFolder().getAid() == currentFolder.getAid()) {
                    loadData(true, pageIndex);
                }
            }
        }
    }

    /**
     * Drops files larger than 200 × 1024 × 1024 = 209715200 bytes and counts them. A size that
     * does not parse is logged and the file is kept. The remaining files are sent even when none
     * are left, and a toast follows if any were dropped.
     */
    public final void handleCloudSelection(ArrayList<DalneTiaFile1> files) {
        Iterator<DalneTiaFile1> iterator = files.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            DalneTiaFile1 file = iterator.next();
            String size = file.getSize();
            try {
                long sizeVal = Long.parseLong(size);
                //限制200M
                if (sizeVal > 200 * 1024 * 1024) {
                    iterator.remove();
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addAttachments(files);
        if (count > 0) {
            CxToast.makeText(getActivity(), "").show();
        }
    }

    //加载列表
    public final void handleTaskListResponse(Resource2<ClassTaskData> res) {
        // Page 1 clears all three lists before adding rows. If pageIndex is still less than the
        // total count, pageIndex is increased for the next load-more. For example, pageIndex 1
        // with a total count of 3 becomes 2 and the footer stays active.
        if (res.data.getResult() == 1) {
            ClassTaskData data = res.data;
            if (pageIndex == 1) {
                normalPpts.clear();
                topPpts.clear();
                allPpts.clear();
                refreshLayout.finishRefresh();
            }
            if (pageIndex >= data.getData().getTotalCount()) {
                //隐藏加载更多按钮
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }

            if (data.getData() != null) {
                //所返回的数据集合
                List<ClassPPT> contents = data.getData().getList();
                //区分置顶和非置顶
                for (ClassPPT content : contents) {
                    if (content.getTopsign() == 1) {
                        topPpts.add(content);
                    } else {
                        normalPpts.add(content);
                    }
                }
                allPpts.addAll(contents);
                adapter.notifyDataSetChanged();
            }
            refreshEmptyState();
        } else {
            CxToast.makeText(getContext(), res.data.getMsg()).show();
        }
    }

    /**
     * 置顶或者取消置顶
     */
    public final void toggleTopRequest(ClassPPT task) {
        // Sends the opposite of the current pin state, so topsign 0 sends 1 and any other value
        // sends 0. The local lists change only after the server answers.
        int status = task.getTopsign() == 0 ? 1 : 0;
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(
                new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                    }
                })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .setFileTop(course.id,
                        task.getAid() + "",
                        status,
                        currentFolder == null ? "0" : "" + currentFolder.getAid()
                )
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccess()) {
                            applyTopToggle(res, task);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On result 1, removes the item from the list its old state points to, flips topsign, puts it
     * at the head of the other list, and rebuilds allPpts as pinned items then normal ones. For
     * example, pinning B in top [A] and normal [B, C] gives [B, A, C].
     */
    public final void applyTopToggle(Resource2<CourseBaseResponse> res, ClassPPT task) {
        if (res.data.getResult() == 1) {
            if (task != null) {
                if (task.getTopsign() == 1) {
                    for (Iterator<ClassPPT> iterator = topPpts.iterator(); iterator.hasNext(); ) {
                        ClassPPT temp = iterator.next();
                        if (temp.getAid() == task.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                } else {
                    for (Iterator<ClassPPT> iterator = normalPpts.iterator(); iterator.hasNext(); ) {
                        ClassPPT temp = iterator.next();
                        if (temp.getAid() == task.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            //0不置顶 1置顶
            if (task.getTopsign() == 0) {
                task.setTopsign(1);
                topPpts.add(0, task);
            } else {
                task.setTopsign(0);
                normalPpts.add(0, task);
            }
            allPpts.clear();
            allPpts.addAll(topPpts);
            allPpts.addAll(normalPpts);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        } else {
            CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
        }
    }

    /**
     * Looks the item up by aid, so a reloaded copy of a selected item still counts as selected.
     */
    public final boolean isTaskSelected(ClassPPT task) {
        boolean find = false;
        for (ClassPPT select : selectedPpts) {
            if (task.getAid() == select.getAid()) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Must run after onCreateView has read the arguments, because the title, the toolbar state and
     * pull-to-refresh depend on currentFolder, showToolBar and openMode.
     */
    public final void initView(View contentView) {
        toolbar = (CToolbar) contentView.findViewById(R.id.toolBar);
        //标题要显示为文件夹名称
        if (currentFolder != null) {
            toolbar.setTitle(currentFolder.getTitle());
        } else {
            toolbar.setTitle(getResources().getString(R.string.course_ppt));
        }
        toolbar.setOnActionClickListener(toolbarListener);
        refreshToolbar();
        loadingView = contentView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = contentView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadData(true, pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyText = (TextView) contentView.findViewById(R.id.showEmpty);
        emptyImage = (ImageView) contentView.findViewById(R.id.ivEmpty);
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        if (isSelectModeActive()) {
            refreshLayout.setEnableRefresh(false);
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.rv_ppt);
        //当列表的位置发生变化时，通过父容器的容量和子容量的对比来判断是是否显示底部的加载更多的按钮
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateEmptyAndLoadMore();
            }
        });
        initLoadMore();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // The adapter gets its callbacks and select mode before it is attached to the list.
        adapter = new ClassPPTAdapter(attachedActivity, allPpts);
        adapter.setCallbacks(itemSelectListener);
        setSelectMode(selectMode);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    //刷新标题栏
    public void refreshToolbar() {
        // In multi-select mode the right action shows the number of selected items followed by ")"
        // and is hidden when nothing is selected. In every other mode it shows a plus icon.
        if (showToolBar == 1) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (openMode == OPEN_MODE_MULTI_SELECT) {
                if (selectedPpts == null || selectedPpts.isEmpty()) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setText(selectedPpts.size() + ")");
                    toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                }
            } else {
                toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            }
        }
    }

    //打开子文件夹对应的页面
    public final void openSubFolderPage(ClassPPT task) {
        // Opens a folder by pushing a new instance with the same course, class and modes into the
        // parent fragment. The parent must be a HubFragment, because it is cast without a check.
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", task);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("openMode", openMode);
        bundle.putInt("selectMode", selectMode);
        bundle.putInt("showToolBar", showToolBar);
        HubFragment fragment = (HubFragment) (getParentFragment());
        fragment.addFragmentWithAnimation(ClassPPTFragment.newInstance(bundle), false, true);
    }


    /**
     * Returns early when the fragment is not attached. Otherwise it saves pageIndex, because
     * handleTaskListResponse reads the field to decide whether to clear the lists and whether
     * another page exists.
     */
    public void loadData(boolean isRefresh, int pageIndex) {
        if (!isAdded()) {
            return;
        }
        this.pageIndex = pageIndex;
        if (isSelectModeActive()) {
            loadPptList(isRefresh, pageIndex, 2);
        } else {
            loadTaskList(isRefresh, pageIndex);
        }
    }


    /**
     * Loads the files of currentFolder ("0" for the root). A refresh keeps the overlay hidden,
     * since pull-to-refresh or the footer shows progress. Results are observed with the view
     * lifecycle, so they stop when the view is destroyed.
     */
    public final void loadTaskList(boolean isRefresh, int pageIndex) {
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<ClassTaskData>() {
            @Override
            public ClassTaskData convert(ResponseBody value) throws IOException {
                String body = value.string();
                return GsonHolder.gson().fromJson(body, ClassTaskData.class);
            }
        })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .getPptFileList(course.id
                        , clazz == null ? "" : clazz.id
                        , pageIndex
                        , PAGE_SIZE
                        , currentFolder == null ? "0" : "" + currentFolder.getAid(), 1)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> res) {
                        if (res.isLoading()) {
                            if (isRefresh) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (res.isSuccess()) {
                            if (res.data.getResult() == 1) {
                                handleTaskListResponse(res);
                            } else {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Used in the select modes. It loads the classroom plan list for the user's puid instead of a
     * folder, with ifPPTList passed through (loadData always sends 2). Replies are handled the
     * same way as in loadTaskList.
     */
    public final void loadPptList(boolean isRefresh, int pageIndex, int ifPPTList) {
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<ClassTaskData>() {
            @Override
            public ClassTaskData convert(ResponseBody value) throws IOException {
                String body = value.string();
                return GsonHolder.gson().fromJson(body, ClassTaskData.class);
            }
        })
                .build("https://mobile.example/")
                .create(CourseApi.class)
                .getClassroomPlans(course.id
                        , clazz == null ? "" : clazz.id
                        , AccountManager.getInstance().getAccount().getPuid()
                        , pageIndex
                        , PAGE_SIZE
                        , ifPPTList)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> res) {
                        if (res.isLoading()) {
                            if (isRefresh) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (res.isSuccess()) {
                            if (res.data.getResult() == 1) {
                                handleTaskListResponse(res);
                            } else {
                                if (res.data != null) {
                                    CxToast.makeText(getContext(), res.data.getErrorMsg()).show();
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * The two select modes differ only in how the toolbar and the preview URL behave.
     */
    public boolean isSelectModeActive() {
        return openMode == OPEN_MODE_MULTI_SELECT || openMode == OPEN_MODE_SELECT_FOLDER;
    }

    /**
     * Registers for events here, and onDestroy unregisters, so the fragment receives events while
     * its view is destroyed and created again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the host activity's message delivery when it supports it. onDestroyView removes the
     * receiver again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageHost) {
            MessageHost messageHost = (MessageHost) getActivity();
            messageHost.addMessageReceiver(messageReceiver);
        }
    }

    /**
     * Returns no view when there is no container. Otherwise it reads the arguments before
     * initView, loads page 1 without refresh so the overlay shows, and wraps the content for
     * swipe-back.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
            return null;
        }
        viewModel = new ViewModelProvider(this).get(CoursePptViewModel.class);
        Bundle arguments = getArguments();
        clazz = arguments.getParcelable("clazz");
        course = arguments.getParcelable("course");
        selectMode = arguments.getInt("selectMode", SELECT_MODE_NORMAL);
        showToolBar = arguments.getInt("showToolBar", MODE_NONE);
        currentFolder = arguments.getParcelable("folder");
        openMode = arguments.getInt("openMode", OPEN_MODE_NORMAL);
        View contentView = inflater.inflate(R.layout.class_ppt_task_list, null);
        initView(contentView);
        loadData(false, pageIndex);
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View view = swipeBackLayout.wrapInLayout(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
        return view;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassPPTFragment");
    }

    /**
     * Removes every sticky event on the default bus, including the list posted by openEditAllPage,
     * before unregistering.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if ((getActivity() instanceof MessageHost) && messageReceiver != null) {
            MessageHost messageHost = (MessageHost) getActivity();
            messageHost.removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /**
     * The first four request codes share one if/else chain. The move code is checked separately
     * afterwards, and with RESULT_OK and data present it starts moveFolderRequest with the
     * returned folder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE_REFRESH || requestCode == REQUEST_CODE_WEB_VIEW) && resultCode == Activity.RESULT_OK) {
            //刷新列表
            pageIndex = 1;
            loadData(true, pageIndex);
        } else if (requestCode == REQUEST_CODE_EDIT_TASK) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ClassPPT task = data.getParcelableExtra("task");
                    if (task != null) {
                        renameTaskInList(task);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ClassPPT task = data.getParcelableExtra("folder");
                    if (task != null) {
                        // A new folder goes only into the displayed list, at the top, without a
                        // reload.
                        allPpts.add(0, task);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT ppt = data.getParcelableExtra("folder");
                if (ppt != null) {
                    updateFolderInList(ppt);
                }
            }
        }

        if (requestCode == REQUEST_CODE_MOVE_PPT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ClassPPT target = data.getParcelableExtra("folder");
                moveFolderRequest(target);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later changes to it.
     */
    public List<ClassPPT> getSelectedList() {
        return selectedPpts;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
