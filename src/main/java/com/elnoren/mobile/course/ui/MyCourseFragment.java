/*
 * Shows the signed-in user's course list in a swipeable RecyclerView, either the top level with
 * teach and study tabs or the contents of one folder, and turns taps, long presses and swipe-menu
 * buttons into open, stick, move, end, delete and rename actions. Data comes from the shared
 * MyCourseManager tree: fetchFolderData or fetchCourseList start a load, the registered manager
 * listeners call onCourseDataLoaded, and reloadCourseData feeds the current folder's children to
 * the view model and copies the list for the active show mode into courseList, which the adapter
 * renders. courseList, currentFolder, rootResource and the view model's show mode are shared by
 * most methods, so after changing them the code reruns notifyDataSetChanged and the empty-state,
 * title and footer updates. Manager listeners are added in initListeners and onActivityCreated and
 * removed in onDestroyView. Keyword searches filter on a background thread and post the result
 * back through handler23.
 */
package com.elnoren.mobile.course.ui;

import event.AttachmentUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import popupmenu.PopupMenu2;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.course.ui.adapter.RvResCourseAdapterNew;
import com.elnoren.mobile.course.ui.view.CourseListItemDecoration;
import com.elnoren.mobile.course.ui.view.CourseTipsFooter;
import com.elnoren.mobile.course.viewmodel.CourseListViewModel;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.DropCourseListFooter;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.NewEndCourseListFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceRedCountManager;
import com.elnoren.mobile.resource.StudentNumberVerify;
import com.elnoren.mobile.resource.ui.AlreadyDropClassActivity;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ResCourseActivity;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.livedata.EventBus2;
import app.cloudlog.CourseNavTracker;
import app.util4.CommonUtils2;
import app.config.DomainConfig;
import network.ResponseConverter;
import api.service.CourseApi;
import api.service.CourseUrlsKt;
import app.course.api.CourseUrls;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import com.google.gson.reflect.TypeToken;
import app.resource.db.CourseResourceDao;
import web.launcher.WebBridgeManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * One class serves every level of the list: openSubCourseList creates a new instance whose
 * "resource" argument is the folder to show. Each level therefore keeps its own currentFolder,
 * rows and saved scroll positions, while all levels share the MyCourseManager singleton tree and
 * register their own listeners on it.
 */
@NBSInstrumented
public class MyCourseFragment extends BaseFragment {
    public static final int TYPE_TEACH = 1;
    public static final int TYPE_STUDY = 2;
    /**
     * Show modes stored in the view model. Besides these two values, several branches also handle
     * mode 0, which fills the rows from getAllList instead of the teach or study list and drives
     * the end-course footer from showEndCourse alone.
     */
    public static final int SHOW_MODE_TEACH = 1;
    public static final int SHOW_MODE_STUDY = 2;

    public static final String CREATE_COURSE_EVENT = "CREATE_COURSE";
    /**
     * Request codes handed to startActivityForResult or to the launch helpers; onActivityResult
     * dispatches on these exact values, so each one must stay distinct from the others.
     */
    public static final int REQUEST_CREATE_FOLDER = 36968;
    public static final int REQUEST_EDIT_FOLDER = 36969;
    public static final int REQUEST_CREATE_COURSE = 36976;
    public static final int REQUEST_END_CLASS = 36977;
    public static final int REQUEST_DROP_CLASS = 36978;
    /**
     * Both preference keys get "_" plus the account puid appended wherever they are read or
     * written, so each signed-in account keeps its own cached create permission and elective flag
     * on the same device.
     */
    public static final String SP_CREATE_COURSE_KEY = "sp_create_course";
    public static final String SP_SHOW_SELF_SELECT_KEY = "sp_show_self_select";

    public RvResCourseAdapterNew adapter;
    public CToolbar toolbar;
    public StiffSearchBar searchBar;
    /**
     * The footers are built in initView and added in the order drop-course, end-course, load-more,
     * course-tips; after that the code only shows or hides them rather than adding or removing
     * views.
     */
    public ListFooter loadMoreFooter;
    public NewEndCourseListFooter newEndCourseFooter;
    public DropCourseListFooter dropCourseFooter;
    public CourseTipsFooter courseTipsFooter;

    public int searchBarBgColor;
    public StudentNumberVerify studentNumberVerify;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public TextView courseTipsText;
    public View tipsLayout;
    public ImageView closeTipsButton;
    /**
     * Read from the arguments with a default of 26928 and passed unchanged to the ended-course,
     * dropped-course and search screens.
     */
    public int mode;
    public int openType;
    /**
     * When from is 1 the search bar is hidden, refreshCourseListState returns at once, and list
     * rebuilds after loads or moves go through searchCourses instead of showing the folder
     * contents.
     */
    public int from; //0,我的课程列表；1：我的课程列表被搜索页面打开；
    /**
     * Null at the top level. Inside a folder it starts as the parceled argument, and
     * reloadCourseData swaps it for the matching node found under rootResource, so later edits and
     * lookups reach the shared tree.
     */
    public Resource currentFolder;
    /**
     * Root of the manager's tree, copied in onCourseDataLoaded. While it is still null,
     * checkDefaultTab and updateEmptyState return early and reloadCourseData loads an empty list.
     */
    public Resource rootResource;
    public int comeFrom;
    public RadioGroup radioGroup;
    public RadioButton teachButton;
    public RadioButton studyButton;
    public CourseResourceDao folderHelper;
    public CourseListViewModel viewModel;
    public ResourceOpener courseOperator = new ResourceOpener();
    /**
     * The adapter is created on this instance in initView; every refresh clears and refills it in
     * place and then calls notifyDataSetChanged, so it is refilled rather than reassigned.
     */
    public List<Resource> courseList = new ArrayList<>();
    /**
     * True between the detail listener's onStart and its success or failure. While it is set,
     * red-count changes skip the tree refresh and refreshCourseListState does not start the
     * student-number request.
     */
    public boolean loading;
    public boolean showSelfSelect = false;
    /**
     * Server end-course config parsed in parseEndCourseConfig: showEndCourse enables the
     * end-course footer at all, and teacherEndCourse or stuEndCourse enable it per tab.
     * teacherEndCourse also keeps the teach tab selected when the teach list is empty.
     */
    public boolean showEndCourse = false;
    public boolean teacherEndCourse = false;
    public boolean stuEndCourse = false;
    /**
     * -1 means no value has been cached or parsed yet; 1 allows creating courses. readArguments
     * restores the cached value and parseEndCourseConfig overwrites it, defaulting to 1 when the
     * field is missing.
     */
    public int createCourseAuth = -1;

    public TextView promptMessageView;
    public SwipeBackLayout swipeBackLayout;

    public View titleRadioView;
    public String searchKeyword;

    /**
     * Stored as the puid followed by this key, so closing the tips bar is remembered per account.
     */
    public String courseTipsKey = "show_course_tips";
    public View teacherTipsLayout;
    public View noCourseTipView;
    public TextView bindNumberText;
    public TextView noCourseTipsText;
    public TextView createCourseText;
    public View studentTipsLayout;
    public TextView helpTipsText;
    public TextView tips1Text;
    public TextView tips2Text;
    public TextView tips3Text;
    public TextView editText;

    /**
     * First visible position saved per tab whenever scrolling goes idle. The -1 start means
     * nothing saved, which restoreScrollPosition ignores and which also keeps the load-more footer
     * hidden.
     */
    public int studyScrollPosition = -1;
    public int teachScrollPosition = -1;

    /**
     * Guards requestRemoteCourses so the student-number check is sent once per fragment instance;
     * only the error branch of that request clears it again.
     */
    public boolean requestSent = false;

    /**
     * Optional argument passed to ResourceOpener on each row tap and forwarded to nested folder
     * levels in openSubCourseList.
     */
    public ChatCourseInfo chatCourse;

    public NBSTraceUnit traceUnit;

    /**
     * Bridges adapter callbacks into the fragment: the badge number for a row comes from
     * ResourceRedCountManager, a long press opens the list editor for that row, and a class link
     * inside a row opens its task screen.
     */
    public RvResCourseAdapterNew.OnItemActionListener itemActionListener = new RvResCourseAdapterNew.OnItemActionListener() {
        @Override
        public int getResourceIndex(Resource resource) {
            return ResourceRedCountManager.getInstance().getRedCount(resource);
        }

        @Override
        public void onItemLongClick(int position) {
            editCourseAt(position);
        }

        @Override
        public void onClazzClick(Resource resource, Course course, Clazz clazz) {
            openClassTask(resource, course, clazz);
        }
    };

    /**
     * Switching tabs recolors the two buttons, stores the new show mode in the view model,
     * relabels the end-course footer and shows the drop-course footer only on the study tab.
     * setupTitleBar checks a tab after setting this listener, so it also runs during initView,
     * after the footers and adapter it touches exist.
     */
    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_01) {
                CourseNavTracker.reportEvent5001();
                teachButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                studyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                viewModel.setShowMode(SHOW_MODE_TEACH);
                newEndCourseFooter.setLabel(getString(R.string.course_tea_end_footer));
                dropCourseFooter.hide();
            } else if (checkedId == R.id.rb_02) {
                CourseNavTracker.reportEvent5002();
                studyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                teachButton.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                viewModel.setShowMode(SHOW_MODE_STUDY);
                newEndCourseFooter.setLabel(getString(R.string.course_stu_end_footer));
                dropCourseFooter.show();
            }
            // Order matters: reloadCourseData refills courseList for the new mode before
            // refreshCourseListState reads whether it is empty.
            reloadCourseData();
            refreshCourseListState();
        }
    };

    /**
     * One listener is shared by the search bar, tips text, close icon and title radio view. The
     * search bar and title view are matched by reference, the others by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (v == searchBar) {
                openSearch();
            } else if (id == R.id.toolbar) {
                scrollToTop();
            } else if (id == R.id.tv_course_tips) {
                openIntegrityTips();
            } else if (id == R.id.iv_close) {
                // The key is the puid followed by courseTipsKey, so the closed state of the tips
                // bar is saved per account before the bar is hidden.
                String key = AccountManager.getInstance().getAccount().getPuid()+courseTipsKey;
                SharedPrefsUtils.putValue(getContext(), key, false);
                tipsLayout.setVisibility(View.GONE);

            } else if (v == titleRadioView) {
                handleSearchClick(true);
                onFooterClicked();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The left action goes back through the activity; the right action is routed to
     * onRightActionClick, which shows the add menu or acts directly depending on folder and
     * permissions.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == MyCourseFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == MyCourseFragment.this.toolbar.getRightAction()) {
                onRightActionClick();
            }
        }
    };

    public List<String> menuList = new ArrayList<>();
    /**
     * Menu entries are matched by their displayed text, so each comparison must use the same
     * string resource that was used when the entry was added to the menu list.
     */
    public PopupMenu2.OnMenuItemClickListener menuItemClickListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String s) {
            if (StringUtils3.isEqual(s, getString(R.string.create_folder))) {
                openCreateFolder();
            } else if (StringUtils3.isEqual(s, getString(R.string.create_course))) {
                openCreateCourse();
                CourseNavTracker.reportEvent5003();
            } else if (StringUtils3.isEqual(s, getString(R.string.common_batch_edit))){
                openCourseEditor(null);
            } else if (StringUtils3.isEqual(s, getString(R.string.optional_course))) {
                openOptionalCourse();
            } else if (StringUtils3.isEqual(s, getString(R.string.import_course))) {
                openImportCourse();
                CourseNavTracker.reportEvent5007();
            }
        }
    };

    /**
     * Builds the right-side swipe buttons for a row. The order in which items are added defines
     * the index that swipeMenuClickListener receives, so both must change together. For example, a
     * running teacher course that is not stuck gets stick, move, end and delete at indices 0 to 3.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource resource = adapter.getResource(position);
            // Rows with cataid 100000027 get only a delete button, and folders get edit and
            // delete.
            if (Objects.equals(resource.getCataid(), "100000027")) {
                SwipeMenuItem deleteItem = createSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), R.drawable.ic_course_list_delete);
                rightMenu.addMenuItem(deleteItem);
            } else if (Objects.equals(resource.getCataid(), "100000017")) {
                //文件夹
                SwipeMenuItem renameItem = createSwipeMenuItem(getResources().getString(R.string.common_Edit), R.drawable.ic_course_list_rename);
                rightMenu.addMenuItem(renameItem);

                SwipeMenuItem deleteItem = createSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), R.drawable.ic_course_list_delete);
                rightMenu.addMenuItem(deleteItem);

            } else {
                // A course offers stick or cancel-stick only while coursestate is not 1, choosing
                // stick when topsign is 0 and cancel-stick for any other value.
                if (resource.getContents() instanceof Course) {//课程
                    Course course = (Course) resource.getContents();
                    if (course.coursestate != 1) { //未结束课程
                        //判断是否是置顶
                        if (resource.getTopsign() == 0) {
                            SwipeMenuItem stickItem = createSwipeMenuItem(getResources().getString(R.string.common_stick), R.drawable.ic_course_list_stick);
                            rightMenu.addMenuItem(stickItem);
                        } else {
                            SwipeMenuItem unStickItem = createSwipeMenuItem(getResources().getString(R.string.common_cancel_stick), R.drawable.ic_course_list_un_stick);
                            rightMenu.addMenuItem(unStickItem);
                        }
                    }
                    //移动
                    SwipeMenuItem moveItem = createSwipeMenuItem(getResources().getString(R.string.common_move), R.drawable.ic_course_list_move);
                    rightMenu.addMenuItem(moveItem);
                    // Teachers also get end for coursestate 0 or cancel-end for coursestate 1; any
                    // other state adds neither, which shifts the delete index down by one.
                    if (course.roletype == 1) {//教师
                        if (course.coursestate == 0) {//课程进行中
                            SwipeMenuItem endCourseItem = createSwipeMenuItem(getResources().getString(R.string.end_of_course), R.drawable.ic_end_of_course);
                            rightMenu.addMenuItem(endCourseItem);

                        } else if (course.coursestate == 1) {//结束的课程
                            SwipeMenuItem unEndCourseItem = createSwipeMenuItem(getResources().getString(R.string.cancel_end_of_course), R.drawable.ic_cancel_end_of_course);
                            rightMenu.addMenuItem(unEndCourseItem);
                        }
                    }
                    SwipeMenuItem deleteItem = createSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), R.drawable.ic_course_list_delete);
                    rightMenu.addMenuItem(deleteItem);

                }
                // A class offers stick only if neither its own state nor its course's state is 1.
                // The portal button always follows move, and delete uses the quit icon.
                if (resource.getContents() instanceof Clazz) {//班级
                    Clazz clazz = (Clazz) resource.getContents();
                    if (clazz.state != 1 && clazz.course.coursestate != 1) {//如果班级没结束并且课程没结束, 显示置顶
                        //置顶
                        if (resource.getTopsign() == 0) {
                            SwipeMenuItem stickItem = createSwipeMenuItem(getResources().getString(R.string.common_stick), R.drawable.ic_course_list_stick);
                            rightMenu.addMenuItem(stickItem);
                        } else {
                            SwipeMenuItem unStickItem = createSwipeMenuItem(getResources().getString(R.string.common_cancel_stick), R.drawable.ic_course_list_un_stick);
                            rightMenu.addMenuItem(unStickItem);
                        }
                    }
                    //移动
                    SwipeMenuItem moveItem = createSwipeMenuItem(getResources().getString(R.string.common_move), R.drawable.ic_course_list_move);
                    rightMenu.addMenuItem(moveItem);
                    //进入班级门户
                    SwipeMenuItem portalItem = createSwipeMenuItem(getResources().getString(R.string.course_portal), R.drawable.ic_course_list_portal);
                    rightMenu.addMenuItem(portalItem);
                    //删除
                    SwipeMenuItem deleteItem = createSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), R.drawable.ic_course_list_quit);
                    rightMenu.addMenuItem(deleteItem);

                }

            }


        }
    };

    /**
     * Each item is only as wide as an icon cell: 53dp converted and truncated to whole pixels,
     * plus 12dp converted. At density 2.75 that is 145 + 33 = 178 px. Height -2 is the framework's
     * WRAP_CONTENT constant.
     */
    public final SwipeMenuItem createSwipeMenuItem(String title, int resId) {
        int width = (int) ((int) DimensionUtils.dpToPx(getContext(), 53F) + DimensionUtils.dpToPx(getContext(), 12F));
        SwipeMenuItem deleteItem = new
                SwipeMenuItem(getContext())
                .setImage(resId)
                .setWidth(width)
                .setHeight(-2);
        return deleteItem;
    }

    /**
     * Maps the tapped button index back to an action by re-evaluating the same conditions
     * swipeMenuCreator used for this row; folders use 0 for edit and 1 for delete, and 100000027
     * rows delete on any index.
     */
    public OnItemMenuClickListener swipeMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            Resource resource = adapter.getResource(position);
            int index = menuBridge.getPosition();
            if (Objects.equals(resource.getCataid(), "100000017")) {
                if (index == 0) {
                    editFolder(resource);
                } else if (index == 1) {
                    confirmDeleteOrExit(resource);
                }
            } else if (Objects.equals(resource.getCataid(), "100000027")) {
                confirmDeleteOrExit(resource);
            } else {
                if (resource.getContents() instanceof Course) {
                    Course course = (Course) resource.getContents();
                    // An ended course has no stick button, so indices start at move: 0 move, 1
                    // cancel end, 2 delete. This matches the teacher menu; a non-teacher ended
                    // course gets only move and delete, where index 1 is delete.
                    if (course.coursestate == 1) {
                        //结束
                        if (index == 0) {
                            //移动
                            openMoveCourse(resource);
                        } else if (index == 1 && course.roletype == 1) {
                            confirmEndCourse(resource);
                        } else if (index == 2 || index == 1) {
                            confirmDeleteOrExit(resource);
                        }
                    } else {
                        //未结束
                        if (course.roletype == 1) {//教师
                            if (index == 0) {
                                toggleStick(resource);
                            } else if (index == 1) {
                                openMoveCourse(resource);
                            } else if (index == 2) {
                                confirmEndCourse(resource);
                            } else if (index == 3) {
                                confirmDeleteOrExit(resource);
                            }

                        } else {
                            if (index == 0) {
                                toggleStick(resource);
                            } else if (index == 1) {
                                openMoveCourse(resource);
                            } else if (index == 2) {
                                confirmDeleteOrExit(resource);
                            }
                        }
                    }
                }
                if (resource.getContents() instanceof Clazz) {
                    Clazz clazz = (Clazz) resource.getContents();
                    // An ended class or course has no stick button, so move is 0, portal 1 and
                    // delete 2; otherwise stick takes 0 and the other three shift up by one.
                    if (clazz.state == 1 || clazz.course.coursestate == 1) { //班级结束或者课程结束
                        if (index == 0) {
                            openMoveCourse(resource);
                        } else if (index == 1) {
                            openClassWeb(resource, clazz);
                        } else if (index == 2) {
                            confirmDeleteOrExit(resource);
                        }

                    } else {
                        if (index == 0) {
                            toggleStick(resource);
                        } else if (index == 1) {
                            openMoveCourse(resource);
                        } else if (index == 2) {
                            openClassWeb(resource, clazz);
                        } else if (index == 3) {
                            confirmDeleteOrExit(resource);
                        }
                    }
                }
            }

            // 关闭菜单
            recyclerView.smoothCloseMenu();
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment. searchCourses posts its
     * filtered rows through it, and onCreateCourseEvent schedules a delayed refetch on it.
     */
    public Handler handler23 = new Handler();

    /**
     * Repeated taps within the fast-click window are dropped. Folder rows open a nested list
     * level; every other row goes to ResourceOpener together with the chat course from the
     * arguments.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = courseList.get(position);
            if (resource == null) {
                return;
            }
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                openSubCourseList(resource);
                MobclickAgent.onEvent(getContext(), "openFolder");
            } else {
                //在这里加课程的统计
                if (resource.getContents() instanceof Course) {
                    CourseNavTracker.reportEvent5008();
                } else if (resource.getContents() instanceof Clazz) {
                    // 在这里加班级的统计
                }
                courseOperator.openChatResource(getContext(), MyCourseFragment.this, resource, chatCourse);
            }
        }
    };

    /**
     * Stores the elective flag per account, so readArguments can restore it when a later instance
     * is created. The isAdded check stops it from using the context after the fragment has been
     * detached.
     */
    public MyCourseManager.ElectiveListener selfSelectListener = new MyCourseManager.ElectiveListener() {
        @Override
        public void onElectiveResult(boolean status) {
            if (!isAdded()) {
                return;
            }
            showSelfSelect = status;
            SharedPrefsUtils.putValue(getContext(), SP_SHOW_SELF_SELECT_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(), showSelfSelect);
        }
    };

    /**
     * When the shared tree finishes loading, the rows are rebuilt. Inside MyCourseActivity, if the
     * remote list has not been synced yet, a server fetch follows; a successful fetch sets the
     * sync flag in courseResultListener, so the next tree load skips it.
     */
    public MyCourseManager.CourseLoadListener courseLoadListener = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onCoursesLoaded(List<Resource> courseList) {
            if (!isAdded() || loadingView == null) {
                return;
            }

            onCourseDataLoaded();
            if (getActivity() instanceof MyCourseActivity) {
                boolean syncList = ((MyCourseActivity) getActivity()).isSyncList();
                if (!syncList) {
                    fetchCourseList();
                }
            }
        }

        @Override
        public void onStart() {
            if (!isAdded()) {
                return;
            }
        }
    };

    public MyCourseManager.CourseDetailListener courseResultListener = new MyCourseManager.CourseDetailListener() {
        @Override
        public void onSuccess(List<Resource> resources, String errorMsg, Result rawData) {
            // The view may be gone when the call arrives, so the guard runs before loadingView is
            // touched.
            loading = false;
            if (!isAdded() || loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.GONE);

            // The config in the raw response sets the end-course flags and the create permission
            // before the rows are rebuilt, so footer and toolbar state use the fresh values.
            parseEndCourseConfig(rawData);

            if (getActivity() instanceof MyCourseActivity) {
                ((MyCourseActivity) getActivity()).setSyncList(true);
            }
            onCourseDataLoaded();
        }

        @Override
        public void onFailure(String errorMsg) {
            loading = false;
            if (!isAdded() || loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // A reload button is offered only when there is nothing to show; if cached rows exist
            // they stay on screen and no error view appears.
            if (courseList.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        fetchCourseList();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        // The full-screen spinner covers only an empty list; with cached rows the list stays
        // visible during the load while the end-course and load-more footers are hidden.
        @Override
        public void onStart() {
            if (!isAdded() || loadingView == null) {
                return;
            }
            loading = true;
            reloadView.setVisibility(View.GONE);
            if (courseList.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            newEndCourseFooter.hide();
            loadMoreFooter.hide();
        }
    };

    /**
     * Set by openMoveCourse just before the editor opens; moveCandidateProvider hands it to the
     * manager as the single item to move.
     */
    public Resource pendingMoveResource;

    // 移动课程时提供需要移动的对象
    public MyCourseManager.MoveCallback moveCandidateProvider = new MyCourseManager.MoveCallback() {
        @Override
        public List<Resource> getItems() {
            List<Resource> resources = new ArrayList<>();
            resources.add(pendingMoveResource);
            return resources;
        }

        @Override
        public Resource getFolder() {
            // The folder is found by walking from the current folder, or the root at top level, up
            // through findRoot.
            Resource top = currentFolder == null ? rootResource : currentFolder;
            return MyCourseManager.findRoot(top);
        }
    };

    /**
     * Reacts to tree edits reported by the manager. Additions, refreshes and removals only empty
     * the visible rows here; creation and change events patch the cached tree and the rows
     * directly.
     */
    public MyCourseManager.ResourceChangeListener folderChangeListener = new MyCourseManager.ResourceChangeListener() {
        @Override
        public void onItemsAdded(Resource folder, List<Resource> movedList) {
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            //刷新我的课程列表
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        // After a move, takes the item out of its old parent in the cached tree and inserts it
        // into the target folder, after folders and stuck items and before the first plain course.
        // An empty folder gets it at index 0; a folder of only folders or stuck items gets it at
        // the end. The visible list is then rebuilt from the current folder or rerun as a search.
        @Override
        public void onItemCreated(Resource folder, Resource item) {
            WebViewerUtil.getInstance().notifyRefresh();
            Resource top = currentFolder == null ? rootResource : currentFolder;
            Resource root = MyCourseManager.findRoot(top);
            Resource r = MyCourseManager.getInstance().findResource(root, item.getCataid(), item.getKey());
            // If the item is not found in the cached tree, nothing changes here, not even the
            // visible list.
            if (r == null) return;
            Resource rr = null;
            // Detaches the item from its old parent by matching both cataid and key; only the
            // first match is removed.
            Iterator<Resource> iterator = r.getParent().getSubResource().iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils3.isEqual(item.getCataid(), resource.getCataid()) && StringUtils3.isEqual(item.getKey(), resource.getKey())) {
                    iterator.remove();
                    rr = resource;
                    break;
                }
            }
            // The rows are rebuilt from the view model's existing lists right after the removal;
            // the rebuild further down shows the item in its new place.
            refreshCourseList(item);

            if (rr == null) return;
            FolderInfo folderInfo = ResourceHelper.getFolderInfo(folder);
            // The moved node takes the target folder's cfid so it carries its new folder id in the
            // tree.
            rr.setCfid(folderInfo.getCfid());
            Resource target = MyCourseManager.getInstance().findResource(root, folder.getCataid(), folder.getKey());

            if (target != null) {
                rr.setParent(target);
                List<Resource> subRes = target.getSubResource();
                if (subRes.isEmpty()) {
                    target.getSubResource().add(0, rr);
                } else {
                    // The loop runs up to size inclusive so that i == size appends. Example:
                    // children [folder, stuck course, course] put the item at index 2; children
                    // [folder, stuck course] also reach i = 2 and append at the end.
                    for (int i = 0; i <= subRes.size(); i++) {
                        Resource res = i < subRes.size() ? subRes.get(i) : null;
                        if (res != null && (StringUtils3.isEqual(res.getCataid(), "100000017") || res.getTopsign() == 1)) {
                            continue;
                        }
                        target.getSubResource().add(i, rr);
                        break;
                    }
                }
            }
            // In search mode the keyword filter is rerun; otherwise the current level is looked up
            // again in the tree and its children are fed to the view model before the rows are
            // rebuilt.
            if (from == 1) {
                searchCourses();
            } else {
                Resource res = currentFolder == null ? MyCourseManager.getInstance().findResource(root, rootResource.getCataid(), rootResource.getKey())
                        : MyCourseManager.getInstance().findResource(root, currentFolder.getCataid(), currentFolder.getKey());
                viewModel.loadResources(res.getSubResource());
                refreshCourseList(item);
            }
        }

        @Override
        public void onItemsRemoved(List<Resource> resources) {
            //刷新我的课程列表
            courseList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemsMoved(Resource folder, List<Resource> moved) {

        }
        @Override
        public void onItemChanged(Resource resource) { //此处刷新移动后列表
            WebViewerUtil.getInstance().notifyRefresh();
            // For each visible row except 100000027 rows, the row's parent children are scanned
            // for the changed item by cataid and key and the first match is removed. Rows that
            // share a parent scan the same list again, but the item is already gone by then.
            for (Resource myCourse : courseList) {
                if (StringUtils3.isEqual(myCourse.getCataid(), "100000027")) {
                    continue;
                }
                Iterator<Resource> iterator = myCourse.getParent().getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource resource1 = iterator.next();
                    if (StringUtils3.isEqual(resource1.getCataid(), "100000027")) {
                        continue;
                    }
                    if (StringUtils3.isEqual(resource.getCataid(), resource1.getCataid()) && StringUtils3.isEqual(resource.getKey(), resource1.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            // The item is then dropped from the visible rows as well, matching on cataid and key
            // and removing the first hit only.
            Iterator<Resource> iterator = courseList.iterator();
            while (iterator.hasNext()) {
                Resource resource1 = iterator.next();
                if (StringUtils3.isEqual(resource.getCataid(), resource1.getCataid()) && StringUtils3.isEqual(resource.getKey(), resource1.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            // Re-enables the toolbar add button and hides the spinner, which deleteCourse's
            // onPrepare disables and shows.
            adapter.notifyDataSetChanged();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Any red-count change triggers a full tree refresh, unless a load is already running or the
     * fragment is detached.
     */
    public ResourceRedCountManager.OnRedCountChangedListener dataChangeListener = new ResourceRedCountManager.OnRedCountChangedListener() {
        @Override
        public void onRedCountChanged() {
            if (!isAdded()) return;
            // 加载中时不刷新
            if (loading) return;
            fetchFolderData();
        }
    };

    public boolean firstResume = true;

    public static MyCourseFragment newInstance() {
        return new MyCourseFragment();
    }

    /**
     * Refetches the course list 500 ms after a create-course event; the event payload itself is
     * not read.
     */
    private void onCreateCourseEvent(Object event) {
        handler23.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                fetchCourseList();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 500L);
    }

    /**
     * Used by updateEmptyState when the account fid is "0". A verify result of type 2 shows the
     * stored number and school with a modify link; no result or any other type shows both tip
     * layouts with the no-unit and no-course link texts.
     */
    public final void showStudentNumberView() {
        helpTipsText.setVisibility(View.VISIBLE);
        if (studentNumberVerify != null && studentNumberVerify.getType() == 2) {
            studentTipsLayout.setVisibility(View.VISIBLE);
            teacherTipsLayout.setVisibility(View.GONE);
            tips1Text.setText(getResources().getString(R.string.student_no_number1));
            tips3Text.setText(getResources().getString(R.string.student_number) + studentNumberVerify.getUname());
            tips2Text.setText(getResources().getString(R.string.student_school) + studentNumberVerify.getSchoolname());
            editText.setVisibility(View.VISIBLE);
            editText.setText(getResources().getString(R.string.common_modify));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openStudentNumberModify();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberText.setVisibility(View.VISIBLE);
            studentTipsLayout.setVisibility(View.VISIBLE);
            showNoUnitCourseTips();
            showNoCourseTips();
        }

    }

    //设置文字 ,点击跳转
    public final SpannableString buildLinkSpan(String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        LinkClickSpan linkClickSpan = new LinkClickSpan();
        spannableString.setSpan(linkClickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Draws its text in a fixed blue without underline and, when tapped, opens the bind-login page
     * in the tool web view with toolbar type 2.
     */
    @NBSInstrumented
    public class LinkClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));//设置文字颜色
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            NBSActionInstrumentation.onClickEventEnter(widget);
            MoocActionManager manager = MoocActionManager.getInstance();
            String url = app.api2.ApiUrls.bindLoginUrl();
            manager.openToolWeb(getActivity(), "", 2, url);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final void onFooterClicked() {
    }

    /**
     * Callers must fill courseList first. At top level it sets the end-course footer for mode 0,
     * starts the student-number check when the rows are empty and no load is running, and updates
     * the empty state. Inside a folder both end and drop footers are hidden and only the prompt
     * text reflects emptiness.
     */
    public final void refreshCourseListState() {
        if (from == 1) {
            return;
        }

        if (currentFolder == null) { //我的课程
            // Only mode 0 is handled here; the two tab modes get their end-course footer from
            // updateEndFooter.
            if (viewModel.getShowMode() == 0) {
                if (showEndCourse) {
                    newEndCourseFooter.show();
                } else {
                    newEndCourseFooter.hide();
                }
            }
            if (courseList.isEmpty() && !loading) {
                searchBar.setVisibility(View.VISIBLE);
                requestRemoteCourses();
                updateEmptyState();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                updateEmptyState();
            }
            promptMessageView.setVisibility(View.GONE);
        } else { //文件夹
            newEndCourseFooter.hide();
            dropCourseFooter.hide();
            updateEmptyView();
        }
        updateFooterState();
    }

    /**
     * Acts only on the study tab: the teacher tips are hidden in favor of the student layout and
     * help link, and the tips footer content is hidden.
     */
    public final void showStudentTips() {
        //教师关联提示不显示
        if (viewModel.getShowMode() == SHOW_MODE_STUDY) {
            studentTipsLayout.setVisibility(View.VISIBLE);
            if (viewModel.getShowMode() == SHOW_MODE_STUDY) {
                helpTipsText.setVisibility(View.VISIBLE);
            } else {
                helpTipsText.setVisibility(View.GONE);
            }
            teacherTipsLayout.setVisibility(View.GONE);
            courseTipsFooter.hideContent();
            // Without a verify result the no-course text asks the user to verify. With one, the
            // number and school are listed, and the modify link hidden, only when the unit list
            // passes allCollectionsNotEmpty and has at most one entry.
            if (studentNumberVerify != null) {
                tips1Text.setText(getResources().getString(R.string.student_no_number));
                List<UnitConfigInfo> infos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
                //单位列表
                if (CommonUtils2.allCollectionsNotEmpty(infos)) {
                    if (infos.size() <= 1) {
                        tips3Text.setText(getResources().getString(R.string.student_number) + studentNumberVerify.getUname());
                        tips2Text.setText(getResources().getString(R.string.student_school) + studentNumberVerify.getSchoolname());
                        editText.setVisibility(View.GONE);
                    }
                }
            } else {
                noCourseTipsText.setText(getResources().getString(R.string.course_student_number_vertify));
            }
        }
    }

    /**
     * Only status 1 results replace studentNumberVerify; a failed or unparsed response keeps the
     * previous value.
     */
    public final void onStudentNumberVerified(Result result) {
        if (result.getStatus() == 1) {
            studentNumberVerify = (StudentNumberVerify) result.getData();
            updateStudentVerifyView();
        }
    }


    /**
     * Acts only on the teach tab. With create permission 1 the create link and tips text are
     * shown; for any other value the tips text is replaced by the no-permission message and the
     * create link is hidden.
     */
    public final void showTeacherTips() {
        if (viewModel.getShowMode() == SHOW_MODE_TEACH) {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberText.setVisibility(View.GONE);
            studentTipsLayout.setVisibility(View.GONE);
            if (createCourseAuth == 1) {
                createCourseText.setVisibility(View.VISIBLE);
                noCourseTipsText.setVisibility(View.VISIBLE);
                showCreateCourseTips();
            } else {
                noCourseTipsText.setVisibility(View.VISIBLE);
                createCourseText.setVisibility(View.GONE);
                noCourseTipsText.setText(getResources().getString(R.string.no_create_course_authority));
            }
        }
    }

    /**
     * Returns true as soon as one row's contents is a Clazz, and false for an empty list.
     */
    public final boolean hasClazzItems() {
        boolean hasClazz = false;
        for (Resource resource : courseList) {
            if (resource.getContents() instanceof Clazz) {
                hasClazz = true;
                break;
            }
        }
        return hasClazz;
    }

    /**
     * Only non-negative positions scroll, so the initial -1 leaves the list where it is.
     */
    public final void restoreScrollPosition(int position) {
        if (position >= 0) {
            // Any exception thrown by the scroll is printed and ignored, so a failed scroll does
            // not stop the refresh that called it.
            try {
                recyclerView.scrollToPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, since it needs the activity to start the web
     * viewer; the page opens with client tools enabled.
     */
    public final void openImportCourse() {
        if (!isAdded()) {
            return;
        }
        String url = ApiUrls.importCourseUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    // 观察课程相关响应
    public final void observeCourseResponses() {
        // Observed with the view lifecycle owner, so the observer goes away with the view. Success
        // and failure both toast the server message; success also refetches the list. Null
        // emissions are ignored.
        viewModel.getResponseLiveData().observe(getViewLifecycleOwner(), response -> {
            if (response == null) return;

            if (response.isStatus()) {
                CxToast.makeText(getContext(), response.getMsg()).show();
                // 成功后重新请求数据,刷新列表
                fetchCourseList();
            } else {
                CxToast.makeText(getContext(), response.getMsg()).show();
            }
        });
    }

    //参数读取
    public final void readArguments() {
        searchBarBgColor = getArguments().getInt("searchBarBackgroundColor");
        mode = getArguments().getInt("mode", 26928);
        openType = getArguments().getInt("openType", 0);
        from = getArguments().getInt("from", 0);
        int showMode = getArguments().getInt("showMode", SHOW_MODE_TEACH);
        viewModel.setShowMode(showMode);
        currentFolder = getArguments().getParcelable("resource");
        comeFrom = getArguments().getInt("comeFrom", 0);
        chatCourse = getArguments().getParcelable("chatCourse");

        // Both cached values come from per-account preferences, so a fresh instance starts with
        // the last known elective flag and create permission before any server response arrives.
        showSelfSelect = (Boolean) SharedPrefsUtils.getValue(getContext(), SP_SHOW_SELF_SELECT_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(), false);

        createCourseAuth = SharedPrefsUtils.getInt2(getContext(), SP_CREATE_COURSE_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(), -1);

    }

    public final void scrollToTop() {
        restoreScrollPosition(0);
    }

    /**
     * At top level it inflates the two-tab radio group into the toolbar title area and checks the
     * tab for the stored show mode, which fires checkedChangeListener. Inside a folder the plain
     * title shows the folder name instead.
     */
    public final void setupTitleBar() {
        if (currentFolder == null) {
            titleRadioView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_title_radio_group_item, null, false);
            toolbar.getTitleLayoutParent().addView(titleRadioView);
            radioGroup = titleRadioView.findViewById(R.id.rgTabs);
            teachButton = titleRadioView.findViewById(R.id.rb_01);
            studyButton = titleRadioView.findViewById(R.id.rb_02);
            teachButton.setText(getString(R.string.course_teach_list));
            studyButton.setText(getString(R.string.course_study_list));
            radioGroup.setOnCheckedChangeListener(checkedChangeListener);

            //角色默认为教师，设置radioGroup默认被选中的checkbox
            if (viewModel.getShowMode() == SHOW_MODE_TEACH) {
                radioGroup.check(R.id.rb_01);
            } else radioGroup.check(R.id.rb_02);

        } else {
            toolbar.getTitleView().setText(((FolderInfo) currentFolder.getContents()).getFolderName());
        }
    }

    /**
     * Copies the view model's already computed list for the current mode into the rows; unlike
     * reloadCourseData it does not reload the view model from the tree or touch footers. The
     * argument is not read.
     */
    public final void refreshCourseList(Resource resource) {
        courseList.clear();
        if (viewModel.getShowMode() == 0) {
            courseList.addAll(viewModel.getAllList());
        } else if (viewModel.getShowMode() == SHOW_MODE_TEACH) {
            courseList.addAll(viewModel.getTeachList());
        } else if (viewModel.getShowMode() == SHOW_MODE_STUDY) {
            courseList.addAll(viewModel.getStudyList());
        }
        adapter.notifyDataSetChanged();
        toolbar.getRightAction().setEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty keyword only stores it and leaves the current rows. A non-empty one starts a new
     * filter pass; any pass still running sees the changed keyword and stops without posting.
     */
    public void onSearchKeywordChanged(String keyword) {
        searchKeyword = keyword;
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        searchCourses();
    }

    /**
     * Builds a per-day signature: the MD5 of today's date as yyyy-MM-dd, the puid and a fixed
     * suffix, joined without separators. The token therefore changes with the calendar day in the
     * device's time zone.
     */
    public final void requestRemoteCourses() {

        if (requestSent) {
            return;
        }

        requestSent = true;
        Date today = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(today);
        String source = date + AccountManager.getInstance().getAccount().getPuid() + "SALT_PLACEHOLDER";
        String lifeStageUrl = ApiUrls.verifyBindStatusUrl(DocumentNameUtils.md5(source), AccountManager.getInstance().getAccount().getPuid());
        // The raw body goes through parseStudentNumber instead of a generic JSON mapping, so the
        // observer receives a Result with status 1 and verify data, or status 0.
        ResponseConverter<Result> responseConverter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                String rawData = value.string();
                return parseStudentNumber(rawData);
            }
        };

        RetrofitProvider.createRetrofitBuilder().setJsonConverter(responseConverter).build(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .fetchResultVerify(lifeStageUrl).observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // Loading emissions are ignored. On error the guard is cleared, so a later
                        // refreshCourseListState can send the request again.
                        if (apiResponse.isLoading()) return;
                        if (apiResponse.isSuccess()) {
                            Result result = apiResponse.data;
                            onStudentNumberVerified(result);
                        } else if (apiResponse.isError()) {
                            requestSent = false; // 失败了，可以再请求
                        }
                    }
                });
    }

    //检测当前课程列表显示教师列表，且无课程切换为学习列表tab
    public final void checkDefaultTab() {
        if (currentFolder == null) {
            if (rootResource == null) {
                return;
            }
            //显示学生列表
            if (CommonUtils2.anyCollectionEmpty(viewModel.getTeachList())) {
                if (!teacherEndCourse) {
                    radioGroup.check(R.id.rb_02);
                }
                updateTitleBar();
            }
        }
    }

    /**
     * Asks the manager to refresh its tree. Results come back through the listeners registered in
     * initListeners rather than as a return value.
     */
    public final void fetchFolderData() {
        MyCourseManager.getInstance().refreshCourses(getActivity());
    }

    public final void registerSelfSelectListener() {
        MyCourseManager.getInstance().addElectiveListener(selfSelectListener);
    }

    /**
     * Starts a server fetch with this fragment passed along; progress and results arrive through
     * courseResultListener and courseLoadListener.
     */
    public final void fetchCourseList() {
        MyCourseManager.getInstance().fetchCourses(getActivity(), this);
    }

    /**
     * Shows the load-more end footer only when the item count exceeds the visible span, the last
     * visible position is at or past the item count, and the saved position for the tab is above
     * 0. Example: 20 items, first visible 12, last 21, saved 12 gives span 9, 20 > 9 and 20 <= 21,
     * so it shows.
     */
    public final void updateFooterState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int visibleItemCount = lastVisible - firstVisible;
        int totalItemCount = recyclerView.getAdapter().getItemCount() - footerCount - headerCount;
        int currentScrollPosition = viewModel.getShowMode() == SHOW_MODE_STUDY ? studyScrollPosition : teachScrollPosition;
        if (totalItemCount > visibleItemCount && totalItemCount <= lastVisible && currentScrollPosition > 0) {
            loadMoreFooter.show();
            courseTipsFooter.hideContent();
        } else {
            loadMoreFooter.hide();
            // Otherwise the help footer content appears on the study tab when rows exist, and is
            // hidden on the other modes.
            if (viewModel.getShowMode() == SHOW_MODE_STUDY) {
                if (!courseList.isEmpty()) {
                    courseTipsFooter.showContent();
                }
            } else {
                courseTipsFooter.hideContent();
            }
        }
    }

    // 打开创建课程页面
    public void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        String folderId = ((FolderInfo) (currentFolder == null ? rootResource : currentFolder).getContents()).getCfid() + "";
        intent.putExtra("mode", 30721);
        intent.putExtra("folderId", folderId);
        startActivity(intent);
    }

    //创建课程文件夹
    public final void openCreateFolder() {
        if (currentFolder == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    // 处理资源删除的操作结果
    public final void deleteCourse(Resource resource) {
        MyCourseManager.getInstance().subscribeItem(getActivity(), this, resource, new MyCourseManager.OperationCallback() {
            @Override
            public void onPrepare(Resource prepare) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource removed, Result result) {
                if (!isAdded()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    CourseResourceDao.getInstance(getActivity()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), removed.getCataid(), removed.getKey(), removed.getPersonId());
                    MyCourseManager.getInstance().notifyItemChanged(removed);
                    String message = result.getMessage();
                    Object contents = removed.getContents();
                    if (contents instanceof Course) {
                        Course course = (Course) contents;
                        // Courses with roletype 0 get the left-team text; other courses get the
                        // deleted text, and classes the class-removed text.
                        message = course.roletype == 0 ? getResources().getString(R.string.delete_user_in_course_team_success) : getResources().getString(R.string.show_delete_course_in_end);
                    } else if (contents instanceof Clazz) {
                        message = getString(R.string.resource_delete_success);
                    }
                    EventBus.getDefault().post(new AttachmentUtil(removed));
                    CxToast.makeText(getActivity(), message).show();
                } else {
                    // A failed request shows the server message, or a fixed fallback when the
                    // message is empty.
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    String message = result.getMessage();
                    message = StringUtils.isEmpty(message)
                            ? "操作失败" : message;
                    CxToast.makeText(getActivity(), message).show();
                }
                updateFooterState();
                updateEmptyState();
            }
        });
    }

    /**
     * Opens the folder editor in rename mode with the folder key, id and current name; the new
     * name returns as REQUEST_EDIT_FOLDER.
     */
    public final void openRenameFolder(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * One dialog handles ending and cancelling: coursestate 1 shows the cancel message with a
     * plain confirm label, any other state the end message and end label. Confirming calls
     * loadCourseDetail with the course id, cpi and current state. Rows that are not courses show
     * nothing.
     */
    public final void confirmEndCourse(Resource resource) {
        String positive = getString(R.string.end_of_course);
        String message;
        if (resource.getContents() instanceof Course) {
            final Course course = (Course) resource.getContents();
            if (course.coursestate == 1) {
                positive = getString(R.string.positive);
                message = "取消结课后课程下所有班级都将关闭结课模式";

            } else {
                message = "所有班级都将进入结课模式，学习行为将不会计入学习记录";

            }
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(message);
            String finalPositive = positive;
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(finalPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    loadCourseDetail(MyCourseFragment.this, course);
                }
            });
            dialog.show();
        }
    }

    /**
     * Chooses the confirm message by row type: a folder that still has children gets a different
     * warning, a course shows exit-team text for roletype 0 and delete text otherwise, and a class
     * gets the class message.
     */
    public void confirmDeleteOrExit(final Resource resource) {

        Object contents = resource.getContents();
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            String message = !canDeleteFolder(resource) ? getString(R.string.delete_course_folder_tips) : getString(R.string.delete_course_folder);
            showDeleteDialog(resource, contents, message);
        } else {
            String message = getString(R.string.delete_course_folder);
            if (contents instanceof Course) {
                Course course = (Course) contents;
                message = course.roletype == 0 ? getString(R.string.course_exit_team) : getString(R.string.delete_course);
            } else if (contents instanceof Clazz) {
                Clazz clazz = (Clazz) contents;
                // Classes with isretire 0 are refused with a toast and no dialog is shown.
                if (clazz.isretire == 0) { // 不允许退课
                    CxToast.makeText(getActivity(), "教师不允许退课").show();
                    return;
                }
                message = getString(R.string.student_delete_course_message);
            }
            showDeleteDialog(resource, contents, message);
        }


    }

    public void editFolder(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            //重命名
            openRenameFolder(resource);
        }
    }

    /**
     * Stores the row and registers moveCandidateProvider with the manager before starting the list
     * editor with operation 1 and move method 1.
     */
    public void openMoveCourse(Resource resource) {
        pendingMoveResource = resource;
        MyCourseManager.getInstance().setMoveCallback(moveCandidateProvider);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * The spinner is shown when the request starts. Success refreshes the whole tree instead of
     * patching the single row, so the new stick order comes from fresh data; failure toasts the
     * server message.
     */
    public void toggleStick(final Resource resource) {
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), resource, new ResourceRedCountManager.TopSignCallback() {

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopSignResult(Resource resource, Result result) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    fetchFolderData();
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    /**
     * Reads the manager's root, rebuilds the rows, may switch to the study tab, and then refreshes
     * footers and empty state. The order lets each step see the rows produced by the one before.
     */
    public final void onCourseDataLoaded() {
        rootResource = MyCourseManager.getInstance().getRootResource();
        reloadCourseData();
        checkDefaultTab();
        refreshCourseListState();
    }

    /**
     * Long presses on 100000027 rows are ignored; other rows open the list editor for that row.
     */
    public final void editCourseAt(int pos) {
        Resource resource = adapter.getResource(pos);
        if (StringUtils3.isEqual("100000027", resource.getCataid())) {
            return;
        }
        openCourseEditor(resource);

    }

    /**
     * Both screens receive the mode and the show mode and use request codes for which
     * onActivityResult finishes the host activity with the returned data on RESULT_OK.
     */
    public final void openDroppedCourses() {
        AlreadyDropClassActivity.launch(this, mode, viewModel.getShowMode(), REQUEST_DROP_CLASS);
    }

    public final void openEndedCourses() {
        AlreadyEndClassActivity.start(MyCourseFragment.this, mode, viewModel.getShowMode(), REQUEST_END_CLASS);
    }

    //行内点击进入web
    public final void openClassWeb(Resource resource, Clazz clazz) {
        WebLink link = new WebLink();
        String courseId = clazz.course != null ? clazz.course.id : "";
        String clazzId = clazz.id;
        String url = CourseUrlsKt.portalUrl(courseId, clazzId);
        link.setUrl(url);
        link.setToolbarType(2);
        WebBridgeManager.getInstance().getHandler().open(getContext(), link);
    }

    //行内点击进入班级任务
    public final void openClassTask(Resource resource, Course course, Clazz clazz) {
        // Clicks on a class whose id is "-100" do nothing.
        if (Objects.equals(clazz.id, "-100")) {
            return;
        }
        ClassTaskActivity.startWithIds(getContext(), clazz.id, course.id,2);
    }

    public final void openIntegrityTips() {
        startActivity(new Intent(getContext(), CourseIntegrityTipsActivity.class));
    }

    /**
     * In search mode the folder opens in a new activity. Otherwise a copy of this fragment's
     * argument bundle is changed and passed to the child.
     */
    public final void openSubCourseList(Resource resource) {
        if (from == 1) {
            Intent intent = new Intent(getContext(), MyCourseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("toolBar", 1);
            bundle.putParcelable("resource", resource);
            bundle.putInt("showMode", viewModel.getShowMode());
            bundle.putInt("comeFrom", comeFrom);
            bundle.putParcelable("chatCourse", chatCourse);
            bundle.putInt("mode", 26928);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Copying the arguments keeps the toolbar, mode, openType and search color settings
            // for the child level. The parent fragment must be a HubFragment, since the cast is
            // unchecked.
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("resource", resource);
            bundle.putInt("showMode", viewModel.getShowMode());
            bundle.putInt("comeFrom", comeFrom);
            bundle.putParcelable("chatCourse", chatCourse);
            Fragment fragment = MyCourseFragment.newInstance();
            fragment.setArguments(bundle);
            ((HubFragment) getParentFragment()).addFragment(fragment);
        }
    }

    public final void openHelpWeb() {
        WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink().setToolbarType(2).setUrl(CourseUrls.getShareUrl()));
    }

    //无课程指引教程
    public final void openNoCourseHelp() {
        WebViewerParams params = new WebViewerParams();
        String path = ApiUrls.importCourseUrl2();
        params.setUrl(path);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //选课

    public final void openOptionalCourse() {
        if (!isAdded()) {
            return;
        }
        String path = DomainConfig.MOOC1_API_URL + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(path);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }


    /**
     * Status is set only when result is 1 with a non-empty channelList, or when result is not 1; a
     * result of 1 with an empty or missing list leaves the Result's default status and no data.
     * Blank input or invalid JSON returns it holding only the raw text.
     */
    public final Result parseChannelList(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);

        if (StringUtils3.isBlank(rawData)) {
            return result;
        }

        try {
            JSONObject jor = new JSONObject(rawData);
            int status = jor.optInt("result");
            if (status == 1) {
                JSONArray channelListJson = jor.optJSONArray("channelList");
                if (channelListJson != null && channelListJson.length() > 0) {
                    Type dataJsonType = new TypeToken<ArrayList<Resource>>() {
                    }.getType();
                    ArrayList<Resource> channelList = GsonHolder.gson().fromJson(jor.optJSONArray("channelList").toString(), dataJsonType);
                    result.setStatus(status);
                    result.setData(channelList);
                }
            } else {
                result.setStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Order matters: the footers and adapter are created before setupTitleBar at the end, because
     * checking a tab there runs the tab listener, which touches the footers and rebuilds the rows.
     */
    public final void initView(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.getRightAction().setContentDescription(getString(R.string.accessibility_add_content_description));
        toolbar.getRightAction().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setOnActionClickListener(toolbarActionListener);
        tipsLayout = root.findViewById(R.id.ll_tips);
        tipsLayout.setVisibility(View.GONE);
        courseTipsText = root.findViewById(R.id.tv_course_tips);
        courseTipsText.setOnClickListener(clickListener);
        closeTipsButton = root.findViewById(R.id.iv_close);
        closeTipsButton.setOnClickListener(clickListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.GONE);
        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setColor(getResources().getColor(com.gartetor.R.color.bg_color_f5f6f8));
        loadMoreFooter.setLoadEnable(false);
        loadMoreFooter.showEndState();

        courseTipsFooter = new CourseTipsFooter(getActivity());
        courseTipsFooter.hideContent();
        courseTipsFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openHelpWeb();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        recyclerView = root.findViewById(R.id.lv_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CourseListItemDecoration(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(swipeMenuClickListener);
        // 搜索栏
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        searchBar.setBackgroundColor(getResources().getColor(com.gartetor.R.color.bg_color_f5f6f8));
        // openType 1 shows the course-search hint; any other value shows the general finding hint.
        if (openType == 1) {
            searchBar.setHint(getString(R.string.search_course));
        } else {
            searchBar.setHint(getResources().getString(R.string.elnoren_finding));
        }

        searchBar.setOnClickListener(clickListener);
        if (searchBarBgColor != 0) {
            searchBar.setContentViewBackground(searchBarBgColor);
        }
        searchBar.setContentViewBackground(com.gartetor.R.drawable.search_bg_white);
        recyclerView.addHeaderView(searchBar);
        // 已退课, 已结课
        dropCourseFooter = new DropCourseListFooter(getActivity());
        dropCourseFooter.setLabel(getString(R.string.already_drop_courses));
        dropCourseFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openDroppedCourses();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addFooterView(dropCourseFooter);

        newEndCourseFooter = new NewEndCourseListFooter(getActivity());
        newEndCourseFooter.setLabel(getString(R.string.already_delete_courses));
        newEndCourseFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openEndedCourses();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addFooterView(newEndCourseFooter);
        recyclerView.addFooterView(loadMoreFooter);

        recyclerView.addFooterView(courseTipsFooter);

        // In search mode the header search bar is hidden, because that screen supplies its own
        // keyword input.
        if (from == 1) {
            searchBar.hide();
        }
        // Saves the first visible position for the current tab whenever scrolling stops and
        // re-evaluates the footers on every scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = manager.findFirstVisibleItemPosition();
                    if (viewModel.getShowMode() == SHOW_MODE_STUDY) {
                        studyScrollPosition = position;
                    } else {
                        teachScrollPosition = position;
                    }
                }
                updateFooterState();
            }
        });
        adapter = new RvResCourseAdapterNew(getActivity(), courseList);
        adapter.setItemListener(itemActionListener);
        recyclerView.setAdapter(adapter);
        // 加载中
        loadingView = root.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        // 重新加载
        reloadView = root.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        //老师课程提示
        teacherTipsLayout = root.findViewById(R.id.ll_teacher_tips);
        teacherTipsLayout.setVisibility(View.GONE);

        noCourseTipView = root.findViewById(R.id.no_course_tip);
        noCourseTipView.setVisibility(View.GONE);
        noCourseTipsText = root.findViewById(R.id.tv_no_course_tips);
        noCourseTipsText.setText(getResources().getString(R.string.no_course_data));

        bindNumberText = root.findViewById(R.id.tv_bind_number);
        createCourseText = root.findViewById(R.id.teacher_create_course);

        //学生学号关联提示
        studentTipsLayout = root.findViewById(R.id.ll_student_tips);
        studentTipsLayout.setVisibility(View.GONE);
        helpTipsText = root.findViewById(R.id.help_tips);
        helpTipsText.setVisibility(View.GONE);//隐藏
        helpTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openHelpWeb();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tips1Text = root.findViewById(R.id.tv_tips1);
        tips2Text = root.findViewById(R.id.tv_tips2);
        tips3Text = root.findViewById(R.id.tv_tips3);
        editText = root.findViewById(R.id.tv_edit);

        // A "toolBar" argument of 2 hides the toolbar; the default 1 keeps it.
        if (getArguments().getInt("toolBar", 1) == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        promptMessageView = root.findViewById(R.id.tv_prompt_message);
        promptMessageView.setVisibility(View.GONE);
        setupTitleBar();
        // The plain title stays hidden until updateTitleBar shows it after data is loaded.
        toolbar.getTitleView().setVisibility(View.GONE);
    }

    /**
     * Expects a boolean result field: true maps to status 1 with the whole body parsed as
     * StudentNumberVerify, false to status 0. A blank body or invalid JSON leaves the status
     * unset.
     */
    public final Result parseStudentNumber(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);

        if (StringUtils3.isBlank(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean status = jsonObject.optBoolean("result");
            if (status) {
                result.setStatus(1);
                StudentNumberVerify info = GsonHolder.gson().fromJson(
                        rawData, StudentNumberVerify.class);
                result.setData(info);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Create course appears with permission 1, elective only at top level when its flag is set,
     * and import always at top level. Inside a folder without permission the menu can be empty.
     */
    public final void showToolbarMenu() {
        List<String> list = new ArrayList<>();

        if (createCourseAuth == 1) {
            list.add(getString(R.string.create_course));
        }
        if (showSelfSelect && currentFolder == null) {
            list.add(getString(R.string.optional_course));
        }
        if (currentFolder == null) {
            list.add(getString(R.string.import_course));
        }
        toolbar.showMenu(toolbar.getRightAction(), list, menuItemClickListener);
    }

    /**
     * Registered from onAttach with the fragment itself as owner, so it follows the fragment's
     * lifecycle rather than that of its view.
     */
    public final void observeCreateCourseEvent() {
        EventBus2.getLiveDataByKey(CREATE_COURSE_EVENT).observe(this, new Observer() {
            @Override
            public void onChanged(Object event) {
                onCreateCourseEvent(event);
            }
        });
    }

    /**
     * Runs only at the top level once the root exists. With no rows it shows the no-course view
     * and picks tips: fid "0" uses the student-number view, roleid "1" teacher tips, and anything
     * else student tips, then hides the search bar. With rows all tips are hidden and the search
     * bar shown.
     */
    public final void updateEmptyState() {
        //显示内容为0态处理
        if (currentFolder == null) {
            if (rootResource == null) {
                return;
            }
            if (CommonUtils2.anyCollectionEmpty(courseList)) {
                noCourseTipView.setVisibility(View.VISIBLE);
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getFid(), "0")) {
                    //未关联学号
                    showStudentNumberView();
                } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getRoleid(), "1")) {
                    //是教师
                    showTeacherTips();
                } else {
                    //学生
                    showStudentTips();
                }
                searchBar.hide();
            } else {
                searchBar.show();
                noCourseTipView.setVisibility(View.GONE);
                teacherTipsLayout.setVisibility(View.GONE);
                studentTipsLayout.setVisibility(View.GONE);
                helpTipsText.setVisibility(View.GONE);
            }
            updateFooterState();
        }
    }

    // 对学号相关的进行刷新
    public final void updateStudentVerifyView() {
        if (currentFolder == null) {
            if (!courseList.isEmpty() && hasClazzItems()) {
                //有课程并且含有班级
                tipsLayout.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * At top level with an empty teach list and no teacher end config it shows the plain title,
     * makes the add button visible and displays child 0 of the title switcher; otherwise child 1,
     * the tab group. Inside a folder it shows the folder name and the add button only with
     * elective or create permission.
     */
    public final void updateTitleBar() {
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        if (currentFolder == null) {
            if (CommonUtils2.anyCollectionEmpty(viewModel.getTeachList()) && !teacherEndCourse) {
                toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));

                toolbar.getRightAction().setVisibility(View.VISIBLE);

                toolbar.getTitleLayoutParent().setDisplayedChild(0);

            } else {
                //显示切换
                toolbar.getTitleLayoutParent().setDisplayedChild(1);
            }
        } else {
            toolbar.getTitleView().setText(ResourceHelper.getFolderInfo(currentFolder).getFolderName());
            if (showSelfSelect || createCourseAuth == 1) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Red-count changes are observed for this view. The elective listener is added only while the
     * cached flag is false; once it is true, later instances skip it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceRedCountManager.getInstance().addRedCountChangedListener(dataChangeListener);
        if (!showSelfSelect) {
            registerSelfSelectListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                // A new folder invalidates the cached tree for this user: their rows are deleted
                // from the local database, the visible list is cleared and a server fetch is
                // started.
                WebViewerUtil.getInstance().notifyRefresh();
                folderHelper.deleteByUser(AccountManager.getInstance().getAccount().getUid());
                courseList.clear();
                adapter.notifyDataSetChanged();
                fetchCourseList();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().notifyRefresh();
                // 重命名分组后，列表闪一下，不需要请求远端.
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");

                // The new name is written into the matching visible row and into the matching tree
                // node under the current level, which is also saved through folderHelper; only the
                // first match in each is changed.
                Iterator<Resource> iterator = courseList.iterator();
                while (iterator.hasNext()) {
                    Resource item = iterator.next();
                    if (StringUtils3.isEqual(item.getCataid(), "100000017") && StringUtils3.isEqual(item.getKey(), folderKey)) {
                        FolderInfo folder = (FolderInfo) item.getContents();
                        folder.setFolderName(folderName);
                        item.setContent(GsonHolder.gson().toJson(folder));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                Resource top = currentFolder == null ? rootResource : currentFolder;
                for (Resource item : top.getSubResource()) {
                    if (StringUtils3.isEqual(item.getCataid(), "100000017") && StringUtils3.isEqual(item.getKey(), folderKey)) {
                        FolderInfo folder = (FolderInfo) item.getContents();
                        folder.setFolderName(folderName);
                        item.setContent(GsonHolder.gson().toJson(folder));
                        folderHelper.updateResource(item);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_COURSE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_END_CLASS) { // 已结课班级列表
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_DROP_CLASS) { // 已退课班级列表
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        observeCreateCourseEvent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_res_course_new, null);
        // The view model is created before readArguments, which writes the show mode into it, and
        // initView runs before the observers and listeners that touch its views.
        viewModel = new ViewModelProvider(this).get(CourseListViewModel.class);
        readArguments();
        folderHelper = new CourseResourceDao(getActivity());
        initView(contentView);
        observeCourseResponses();
        initListeners();
        // Guests get no search bar, no add button and no load. Otherwise the rows are rebuilt from
        // an already known root when a folder and root are both set, or a tree refresh is started.
        if (AccountManager.getInstance().isGuest()) {
            searchBar.hide();
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (currentFolder != null && rootResource != null) {
                reloadCourseData();
            } else {
                fetchFolderData();
            }

        }

        // The content is wrapped in a transparent swipe-back layout, and a completed swipe acts
        // like the back button.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View result = swipeBackLayout.wrapInLayout(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment");
        return result;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Listeners are added in initListeners and onActivityCreated, which run on every view
        // creation, and removed here.
        MyCourseManager.getInstance().removeCourseLoadListener(courseLoadListener);
        MyCourseManager.getInstance().removeCourseDetailListener(courseResultListener);
        MyCourseManager.getInstance().removeElectiveListener(selfSelectListener);
        MyCourseManager.getInstance().removeResourceListener(folderChangeListener);
        ResourceRedCountManager.getInstance().removeRedCountChangedListener(dataChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // The floating assistant window is hidden whenever the fragment pauses.
        CourseAssistantManager.getInstance().hideFloatWindow();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment");
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseFragment");
    }

    /**
     * Must be balanced by the removals in onDestroyView, since it runs on each view creation and
     * the manager is a singleton.
     */
    public final void initListeners() {
        MyCourseManager.getInstance().addCourseLoadListener(courseLoadListener);
        MyCourseManager.getInstance().addCourseDetailListener(courseResultListener);
        MyCourseManager.getInstance().addResourceListener(folderChangeListener);
    }

    /**
     * Sends the course id, cpi and current coursestate to the view model, which chooses the
     * request; its response is shown by observeCourseResponses.
     */
    public final void loadCourseDetail(LifecycleOwner lifecycleOwner, Course course) {
        viewModel.loadCourses(lifecycleOwner, course.id, course.cpi, course.coursestate);
    }

    /**
     * At top level the add menu is always shown. In a folder, create permission 1 with the
     * elective flag shows the menu, permission 0 with elective opens the elective page directly,
     * and -1 does nothing; permission 1 without elective opens course creation.
     */
    public void onRightActionClick() {
        if (currentFolder == null) {
            showToolbarMenu();

        } else {
            if (createCourseAuth == 1 && showSelfSelect) {
                showToolbarMenu();
            } else if (createCourseAuth == 0 && showSelfSelect) {
                openOptionalCourse();
            } else if (createCourseAuth == -1) {
            } else {
                openCreateCourse();
            }
        }
    }

    /**
     * The confirm label is delete by default, exit for courses with roletype 0 and the exit-course
     * text for classes; confirming runs deleteCourse.
     */
    public final void showDeleteDialog(final Resource resource, Object contents, String message) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message);
        String positive = getString(R.string.comment_delete);
        if (contents instanceof Course) {
            Course course = (Course) contents;
            positive = course.roletype == 0 ? getString(R.string.common_exit) : positive;
        } else if (contents instanceof Clazz) {
            positive = getResources().getString(R.string.exit_course);
        }

        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCourse(resource);
            }
        });
        dialog.show();
    }

    public final void openCourseAgreement() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls.specialMoocUrl());

        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Returns false only for a folder that has children; non-folders and folders whose child list
     * is null or empty count as deletable.
     */
    public final boolean canDeleteFolder(Resource resource) {
        //文件夹不为空
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Colors and links the part of tip1 that equals tip2; for example offset 5 with a 4-character
     * tip2 covers characters 5 to 8. The empty updateDrawState leaves the default paint, so only
     * the foreground span colors the link.
     */
    public final void showNoUnitCourseTips() {
        String noUnitTips = getString(R.string.create_no_unit_course_tip1);
        String unitTips = getString(R.string.create_no_unit_course_tip2);
        int offset = noUnitTips.indexOf(unitTips);
        int length = offset + unitTips.length();
        SpannableString spannableString = new SpannableString(noUnitTips);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), offset, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                openCreateCourse();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        }, offset, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseText.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseText.setText(spannableString);
    }

    /**
     * Links the tip3 text inside tip1 to the no-course help page; any exception while building the
     * span is printed and the text is left unchanged.
     */
    public final void showNoCourseTips() {
        try {
            String noCourseTips = getString(R.string.no_course_tip1);
            String bindTips = getString(R.string.no_course_tip3);
            int offset = noCourseTips.indexOf(bindTips);
            int length = offset + bindTips.length();
            SpannableString spannableString = new SpannableString(noCourseTips);
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), offset, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    openNoCourseHelp();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }

            }, offset, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindNumberText.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberText.setText(spannableString);
            // A transparent highlight stops the tapped link from flashing a background color.
            bindNumberText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * tip2 is appended to tip1 and the span covers exactly the appended part: a 10-character tip1
     * and 4-character tip2 give a span from 10 to 14.
     */
    public final void showCreateCourseTips() {
        String noCourseTips = getString(R.string.create_course_tip1);
        String bindTips = getString(R.string.create_course_tip2);
        int offset = noCourseTips.length();
        int length = bindTips.length();
        SpannableString spannableString = new SpannableString(noCourseTips + bindTips);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                openCreateCourse();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        }, offset, offset + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseText.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseText.setText(spannableString);
    }

    /**
     * Filters the manager's flat course list by searchKeyword. An empty source list returns with
     * the rows unchanged, and an empty keyword clears the rows; otherwise a background thread
     * matches each entry and posts the result to the main thread.
     */
    public void searchCourses() {
        List<Resource> resources = MyCourseManager.getInstance().getCourseList();
        // A copy-on-write snapshot is taken, so the background loop iterates a list that later
        // changes elsewhere cannot alter.
        final List<Resource> allSearchList = new CopyOnWriteArrayList<>();
        allSearchList.clear();
        allSearchList.addAll(resources);
        if (allSearchList.isEmpty()) {
            return;
        }
        promptMessageView.setVisibility(View.GONE);
        promptMessageView.setText(getResources().getString(com.gartetor.R.string.common_no_search_result));

        if (StringUtils3.isEmpty(searchKeyword)) {
            courseList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The keyword is captured at the start; each later check compares it with the live
                // field, so a newer keyword ends this pass without posting.
                String searchContent = searchKeyword;
                List<Resource> resultList = new ArrayList<>();
                for (Resource resource : allSearchList) {
                    if (!StringUtils3.isEqual(searchContent, searchKeyword)) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    Object contents = ResourceClassBridge.parseContentByCataid(resource);
                    String nameKey = "";
                    String authorKey = ""; //老师
                    if (contents instanceof Course) {
                        Course course = (Course) contents;
                        nameKey = course.name;

                    } else if (contents instanceof Clazz) {
                        Clazz clazz = (Clazz) contents;
                        nameKey = clazz.course.name;

                    } else if (contents instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) contents;
                        nameKey = folderInfo.getFolderName();

                    } else {
                        continue;
                    }
                    // Only entries with cataid 100000002 also match on teacher names; the name and
                    // teacher text are joined with a space.
                    if (resource.getCataid().equals("100000002")) {
                        //课程和班级的搜索包含老师名称
                        if (contents instanceof Course) {
                            Course course = (Course) contents;
                            authorKey = course.teacherfactor;
                        } else if (contents instanceof Clazz) {
                            Clazz clazz = (Clazz) contents;
                            authorKey = clazz.course.teacherfactor;
                        }
                    }
                    StringBuilder stringBuffer = new StringBuilder("");
                    if (!StringUtils3.isEmpty(nameKey)) {
                        stringBuffer.append(nameKey);
                    }
                    if (!StringUtils3.isEmpty(authorKey)) {
                        stringBuffer.append(" " + authorKey);
                    }
                    String match = stringBuffer.toString();
                    if ((StringUtils3.isEmpty(match))) {
                        if (!StringUtils3.isEqual(searchContent, searchKeyword)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        continue;
                    }
                    // Matching is a case-insensitive substring test after upper-casing both sides;
                    // for example "ma" matches "Math Smith".
                    if (match.toUpperCase().contains(searchContent.toUpperCase())) {
                        resultList.add(resource);
                    }
                }
                handler23.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        //将文件夹添加到底部
                        List<Resource> folderResource = new ArrayList<>();
                        Iterator<Resource> iterator = resultList.iterator();
                        while (iterator.hasNext()) {
                            Resource item = iterator.next();
                            if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                                folderResource.add(item);
                                iterator.remove();
                            }
                        }
                        resultList.addAll(folderResource);

                        courseList.clear();
                        courseList.addAll(resultList);
                        adapter.notifyDataSetChanged();
                        adapter.setSearchContent(searchKeyword);
                        updateEmptyView();
                        // While filtering, the no-course guide stays hidden and only the no-result
                        // prompt reflects an empty result.
                        noCourseTipView.setVisibility(View.GONE); // 过滤时不显示无课程时的指引提示
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public final void handleSearchClick(boolean resetSearch) {
    }

    public final void openSearch() {
        Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    /**
     * sortable is true only when the long-pressed row is stuck; batch edit passes null and gets
     * false. The folder key comes from the current level or the root.
     */
    public final void openCourseEditor(Resource item) {
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("showMode", viewModel.getShowMode());

        String folderKey = (currentFolder == null ? rootResource : currentFolder).getKey();
        intent.putExtra("folderKey", folderKey);

        if (item != null && item.getTopsign() != 0) {
            intent.putExtra("sortable", true);
        } else {
            intent.putExtra("sortable", false);
        }
        startActivity(intent);
    }

    /**
     * The footer shows only outside search mode and only with showEndCourse set: mode 0 always,
     * the teach tab with teacherEndCourse, the study tab with stuEndCourse; every other case hides
     * it.
     */
    public final void updateEndFooter() {

        if (showEndCourse) {
            if (viewModel.getShowMode() == 0) {
                if (from == 1) {
                    newEndCourseFooter.hide();

                } else {
                    newEndCourseFooter.show();

                }
            } else if (viewModel.getShowMode() == SHOW_MODE_TEACH && teacherEndCourse || viewModel.getShowMode() == SHOW_MODE_STUDY && stuEndCourse) {
                if (from == 1) {
                    newEndCourseFooter.hide();

                } else {
                    newEndCourseFooter.show();

                }
            } else {
                newEndCourseFooter.hide();
            }
        } else {
            newEndCourseFooter.hide();
        }
    }

    //学号修改
    public final void openStudentNumberModify() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.buildImportCourseUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads the config fields from the raw response, with a missing showEndCourse,
     * teacherEndCourse or stuEndCourse treated as 0. Invalid JSON is printed and leaves all flags
     * unchanged.
     */
    public final void parseEndCourseConfig(Result rawData) {
        if (StringUtils3.isEmpty(rawData.getRawData())) {
            return;
        }

        try {
            JSONObject jor = new JSONObject(rawData.getRawData());
            //结课配置
            int showEndCourseConfig = jor.optInt("showEndCourse");
            int teacherEndCourseConfig = jor.optInt("teacherEndCourse", 0);
            int stuEndCourseConfig = jor.optInt("stuEndCourse", 0);
            //创建课程权限
            createCourseAuth = jor.optInt("createcourse", 1);
            SharedPrefsUtils.putInt2(getContext(), SP_CREATE_COURSE_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(), createCourseAuth);

            if (getActivity() instanceof ResCourseActivity) {
                ((ResCourseActivity) getActivity()).setCreateCourseVisible(createCourseAuth);
            }
            // The add button is made visible on every response that parses, before the permission
            // checks in updateTitleBar.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            stuEndCourse = stuEndCourseConfig == 1;
            teacherEndCourse = teacherEndCourseConfig == 1;
            if (showEndCourseConfig == 1) {
                showEndCourse = true;
            } else {
                showEndCourse = false;
            }
            updateEndFooter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reloadCourseData() {
        if (currentFolder != null) {
            // Re-resolves the folder in the current tree, so the rows come from the live node
            // instead of a stale copy.
            currentFolder = MyCourseManager.getInstance().findResource(rootResource, currentFolder.getCataid(), currentFolder.getKey());
            newEndCourseFooter.hide();
        }
        courseList.clear();
        // Feeds the current level's children to the view model, or an empty list while the root is
        // not loaded yet, then copies the list for the show mode into the rows.
        viewModel.loadResources(currentFolder == null ? rootResource == null ? new ArrayList<Resource>() : rootResource.getSubResource() : currentFolder.getSubResource());
        if (viewModel.getShowMode() == 0) { // 所有
            courseList.addAll(viewModel.getAllList());
        } else if (viewModel.getShowMode() == SHOW_MODE_TEACH) { // 教学
            courseList.addAll(viewModel.getTeachList());
        } else if (viewModel.getShowMode() == SHOW_MODE_STUDY) { // 学习
            courseList.addAll(viewModel.getStudyList());
        }

        // Outside search mode the list jumps to the top and redraws; in search mode the keyword
        // filter replaces the rows instead.
        if (from != 1) {
            restoreScrollPosition(0);
            adapter.notifyDataSetChanged();
        } else {
            searchCourses();
        }
        // The saved position for the current tab is applied after the jump to 0, so a tab switch
        // returns to where that tab was left; -1 keeps the top.
        int currentScrollPosition = viewModel.getShowMode() == SHOW_MODE_STUDY ? studyScrollPosition : teachScrollPosition;
        restoreScrollPosition(currentScrollPosition);
        updateEmptyView();
        updateTitleBar();
        updateEmptyState();
        updateStudentVerifyView();
        updateEndFooter();
    }

    /**
     * Shows the prompt text whenever the rows are empty, whether after a search or inside an empty
     * folder.
     */
    public final void updateEmptyView() {
        if (courseList.isEmpty()) {
            promptMessageView.setVisibility(View.VISIBLE);
        } else {
            promptMessageView.setVisibility(View.GONE);
        }
    }

}
