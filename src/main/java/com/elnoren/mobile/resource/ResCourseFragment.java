/*
 * Shows the signed-in user's course tree as a swipeable list that can be walked folder by folder,
 * and offers a selection mode for picking a course chapter. MyCourseManager supplies the tree and
 * reports loads and edits through listeners that this fragment registers on attach and removes
 * when its view is destroyed; each report rebuilds the shown list through showCourseList and
 * openFolder. The resources list feeds RvResCourseAdapter, and at the root the static
 * cachedCourses list, fetched from a channel-list request, is put in front of it. Empty-root tips,
 * the toolbar menu and the swipe actions depend on account fields, a student-verify request and
 * course settings that are kept in shared preferences per puid.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.resource.db.CourseResourceDao;
import app.launch.FragmentIntents;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import popupmenu.PopupMenu2;
import com.google.gson.reflect.TypeToken;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ResCourseActivity;
import com.elnoren.mobile.resource.ui.ResCourseSearchActivity;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Serves as the back-press handler for its host, the click listener for the search bar and the tip
 * views, and the item listener of RvResCourseAdapter, which asks it for unread counts.
 */
@NBSInstrumented
public class ResCourseFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        RvResCourseAdapter.ItemListener {

    public static final int MODE_TYPE_ONE = 1;
    public static final int MODE_TYPE_TWO = 0X02;

    public static final int MODE_TYPE_DEFAULT = MODE_TYPE_ONE;

    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult;
     * the four values differ, so each result reaches exactly one branch.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x9068;
    public static final int REQUEST_EDIT_FOLDER = 0x9069;

    public static final int REQUEST_SELECT_COURSE = 0x9070;
    public static final int REQUEST_END_COURSES = 0x9071;

    /**
     * These are the two values mode can take. MODE_MY_COURSES enables swipe menus, editing and
     * nested folder navigation. MODE_SELECT_COURSE flattens folders and returns the picked chapter
     * to the caller.
     */
    public static final int MODE_MY_COURSES = 0x6930;
    public static final int MODE_SELECT_COURSE = 0x6931;

    /**
     * These are preference key prefixes; an underscore and the account puid are appended, so each
     * account keeps its own stored value.
     */
    public static final String SP_KEY_SHOW_SELF_SELECT = "sp_show_self_select";
    public static final String SP_KEY_CREATE_COURSE = "sp_create_course";

    SwipeRecyclerView recyclerView;
    RvResCourseAdapter adapter;

    ListFooter loadMoreFooter;
    EndCourseListFooter endCourseFooter;
    TextView promptMessageView;
    View loadingView;
    View reloadView;

    CToolbar toolbar;
    /**
     * When from is 1, a folder tap opens a new fragment page instead of navigating in place. In
     * that case back presses and hasPrevious never walk up inside this page.
     */
    int mode;
    int from;
    int openType;

    View tipsLayout;
    TextView courseTipsView;
    ImageView closeButton;

    View teacherTipsLayout;
    TextView noCourseTipsView;
    TextView bindNumberView;
    TextView teacherCreateCourseView;

    View studentTipsLayout;
    TextView studentTips1View;
    TextView studentTips2View;
    TextView studentTips3View;
    TextView editView;

    /**
     * This is the folder whose children are shown, and a null parent marks the root. It is set
     * from the "resource" argument and replaced by openFolder.
     */
    Resource currentFolder;
    ResourceOpener resourceOpener = new ResourceOpener();

    CourseResourceDao resourceCache;
    /**
     * Backing list handed to the adapter; each change to it in this class is followed by
     * notifyDataSetChanged.
     */
    List<Resource> resources = new ArrayList<>();
    //频道列表返回的课程，显示在根目录最前面
    public static List<Resource> cachedCourses = new ArrayList<>();

    StiffSearchBar searchBar;
    /**
     * 是否显示自选课程入口
     */
    boolean showSelfSelect = false;
    int searchBarBackgroundColor;
    private boolean loading = false;

    boolean showEndCourse = false;

    /**
     * Holds -1 until a value is read from preferences or parsed from the course settings.
     * parseCourseSettings stores 1 when the field is missing, and 1 is the only value that offers
     * course creation.
     */
    private int createCourseSetting = -1;
    String courseTipsKey = "show_course_tips";

    /**
     * When true, role filtering keeps only Course entries whose roletype is 1. The flag is also
     * passed on to the search page.
     */
    private boolean filterCourse = false;

    NBSTraceUnit traceUnit;

    /**
     * cachedCourses is static, so it outlives this fragment and is shared by every instance.
     * Clearing it makes the next requestCourseList in my-courses mode fetch the channel list
     * again.
     */
    public static void clearCachedCourses() {
        cachedCourses.clear();
    }

    /**
     * Tips appear only at the root, and only when its child list is null or when it has no
     * children and no cached courses. The account then picks the tips: fid "0" goes to
     * showVerifiedStudentTips, otherwise roleid "1" goes to showTeacherTips, and anything else
     * goes to showUnverifiedTips. Everywhere else, including a null currentFolder, both tip
     * layouts are hidden.
     */
    private void updateEmptyView() {
        if (currentFolder != null && currentFolder.getParent() == null &&
                (currentFolder.getSubResource() == null ||
                        (currentFolder.getSubResource().size() + cachedCourses.size() == 0))) {
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getFid(), "0")) {
                showVerifiedStudentTips();
            } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getRoleid(), "1")) {
                showTeacherTips();
            } else {
                showUnverifiedTips();
            }
        } else {
            teacherTipsLayout.setVisibility(View.GONE);
            studentTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as any shown entry holds a Clazz; an empty list gives false.
     */
    private boolean hasClassCourse() {
        for (Resource r : resources) {
            if (r.getContents() instanceof Clazz)
                return true;
        }
        return false;
    }

    private void updateTipsVisibility() {
        if (mode == MODE_MY_COURSES && currentFolder.getParent() == null) {/*课程根目录*/
            if (resources.isEmpty() || !hasClassCourse()) {//云盘和课程都为空的情况
                tipsLayout.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * At the root the title follows mode, and the plus action shows only in my-courses mode.
     * Inside a folder the title is the folder name. There the plus action appears only in
     * my-courses mode, and only when self-selected courses are offered or createCourseSetting is
     * 1.
     */
    private void updateTitle() {
        if (currentFolder == null || currentFolder.getParent() == null) {    // 根文件夹
            if (mode == MODE_MY_COURSES) {
                toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getTitleView().setText(getString(R.string.mine_teach_title));
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        } else {
            toolbar.getTitleView().setText(ResourceHelper.getFolderInfo(currentFolder).getFolderName());
            if (mode == MODE_MY_COURSES) {
                if (showSelfSelect || createCourseSetting == 1) {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                } else {
                    toolbar.getRightAction().setVisibility(View.GONE);
                }
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Shows the footer when the total item count, minus one, exceeds the span of visible rows.
     * Example: first visible 0 and last visible 9 give a count of 9; with 20 items, 19 > 9, so the
     * footer shows. With 8 items, 7 > 9 fails and the footer hides. A layout reporting NO_POSITION
     * hides it as well.
     */
    private void updateLoadMoreFooter() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        recyclerView.getFooterCount();
        recyclerView.getHeaderCount();
        int total = recyclerView.getAdapter().getItemCount();

        int count = lastPosition - firstPosition;
        if (total - 1 > count && lastPosition != RecyclerView.NO_POSITION) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * The width is the label measured at 16sp plus 24dp of padding. Example: a label measuring
     * 96px on a screen of density 3 gets 96 + 72 = 168px. The shared paint field is resized on
     * every call.
     */
    private SwipeMenuItem buildSwipeMenuItem(String name, int color) {
        Context context = getContext();
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int width = (int) ((int) paint.measureText(name) + DimensionUtils.dpToPx(getContext(), 24));
        return new SwipeMenuItem(context)
                .setBackgroundColor(color)
                .setText(name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the right-side swipe buttons for each row. The button order fixed here is the index
     * that swipeMenuItemListener switches on, so the two must change together.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource resource = adapter.getItem(position);

            // Rows with this cataid get no swipe buttons at all, so no menu index ever reaches the
            // click listener for them.
            if (Objects.equals(resource.getCataid(), "100000027")) {
                // 推荐课程不显示侧滑菜单
                return;
            }

            // Folder rows, whose contents are read as FolderInfo elsewhere, get Edit at index 0
            // and Delete at index 1. Every other row gets stick or unstick at 0, Move at 1 and
            // Delete at 2.
            if (Objects.equals(resource.getCataid(), "100000017")) {
                rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(R.string.common_Edit), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else {
                // A topsign of 0 makes the first button offer sticking; any other value makes it
                // offer cancelling the stick.
                if (resource.getTopsign() == 0) {
                    rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(R.string.common_stick), getResources().getColor(R.color.common_stick)));
                } else {
                    rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_stick)));
                }
                rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(buildSwipeMenuItem(getResources().getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Maps the tapped button index back to an action, using the same per-cataid layout as
     * swipeMenuCreator, then closes the open menu.
     */
    private OnItemMenuClickListener swipeMenuItemListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            Resource resource = adapter.getItem(position);
            int index = menuBridge.getPosition();

            if (Objects.equals(resource.getCataid(), "100000017")) {
                if (index == 0) {//编辑
                    onRenameClick(resource);
                } else if (index == 1) {//删除
                    confirmDeleteResource(resource);
                }
            } else {
                // Index 0 is the stick toggle here; onCourseDeleteClick calls toggleTopSign on the
                // resource.
                if (index == 0) {//置顶
                    onCourseDeleteClick(resource);
                } else if (index == 1) {//移动
                    onMoveClick(resource);
                } else if (index == 2) {//删除
                    // This path goes through the confirmation dialog and canDeleteResource.
                    confirmDeleteResource(resource);
                }
            }

            // Runs after every branch, so the row slides back even when the action only opens a
            // dialog or another page.
            recyclerView.smoothCloseMenu();
        }
    };

    /**
     * At the root, or in the default folder (cfid -1), the menu is shown. In another folder,
     * create allowed plus self-select shows the menu, and create 0 with self-select opens the
     * self-select page. Any other known setting opens course creation, while -1 does nothing.
     * Example: createCourseSetting 0 without self-select falls to the third branch and opens
     * course creation.
     */
    public void onRightActionClick() {
        if (currentFolder == null || ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1) {//默认文件夹
            showToolbarMenu();
        } else {//创建的文件夹
            if (createCourseSetting == 1 && showSelfSelect) {//如果支持创建课程和自选课程同时显示
                showToolbarMenu();
            } else if (createCourseSetting == 0 && showSelfSelect) {//如果支持自选课程，隐藏创建课程
                openOptionalPage();
            } else if (createCourseSetting != -1) {//其他情况打开创建课程页面
                openCreateCourse();
            }
        }
    }

    /**
     * Colours and links the part of tip1 that equals tip3. If tip3 does not occur inside tip1,
     * indexOf gives -1 and setSpan throws. The catch then leaves the view's previous text in
     * place.
     */
    private void setupNoCourseTip() {
        try {
            String noCourseTip1 = getString(R.string.no_course_tip1);
            String noCourseTip3 = getString(R.string.no_course_tip3);
            int clickIndex = noCourseTip1.indexOf(noCourseTip3);
            SpannableString span1 = new SpannableString(noCourseTip1);
            span1.setSpan(new ForegroundColorSpan(0xff0099ff),
                    clickIndex, clickIndex + noCourseTip3.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(new ClickableSpan() {

                        // The empty override keeps the default paint, so the span adds no link
                        // colour or underline; the blue comes only from the ForegroundColorSpan
                        // above.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                        }

                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            openHelpPage();
                            NBSActionInstrumentation.onClickEventExit();
                        }

                    },
                    clickIndex, clickIndex + noCourseTip3.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindNumberView.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberView.setText(span1);
            // A transparent highlight keeps LinkMovementMethod from flashing a background behind
            // the link when it is tapped.
            bindNumberView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clickable span drawn blue without an underline; it opens the bind-login page through
     * MoocActionManager. buildHelpLinkText places it over a given character range.
     */
    @NBSInstrumented
    public class HelpLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            String url = app.api2.ApiUrls.bindLoginUrl();
            MoocActionManager.getInstance().openToolWeb(getActivity(), "", 2, url);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private SpannableString buildHelpLinkText(String content, int start, int end) {
        SpannableString span1 = new SpannableString(content);
        span1.setSpan(new HelpLinkSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span1;
    }

    /**
     * Concatenates both strings and makes only the tips2 part blue and clickable. Example: a
     * 10-character tips1 and a 4-character tips2 give the span range 10 to 14.
     */
    private void setupCreateCourseTip() {
        String tips1 = getString(R.string.create_course_tip1);
        String tips2 = getString(R.string.create_course_tip2);
        SpannableString span1 = new SpannableString(tips1 + tips2);
        span1.setSpan(new ForegroundColorSpan(0xff0099ff),
                tips1.length(), tips1.length() + tips2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // 取消下划线
                        ds.setColor(0xff0099ff);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        openCreateCourse();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                }, tips1.length(), tips1.length() + tips2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        teacherCreateCourseView.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateCourseView.setText(span1);
    }

    /**
     * Uses the same layout as the no-course tip, but the link opens course creation. tip2 must
     * occur inside tip1, because no catch surrounds setSpan here.
     */
    private void setupNoUnitCourseTip() {
        String noUnitCourseTip1 = getString(R.string.create_no_unit_course_tip1);
        String noUnitCourseTip2 = getString(R.string.create_no_unit_course_tip2);
        int clickIndex = noUnitCourseTip1.indexOf(noUnitCourseTip2);
        SpannableString span1 = new SpannableString(noUnitCourseTip1);
        span1.setSpan(new ForegroundColorSpan(0xff0099ff),
                clickIndex, clickIndex + noUnitCourseTip2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        openCreateCourse();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                },
                clickIndex, clickIndex + noUnitCourseTip2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        teacherCreateCourseView.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateCourseView.setText(span1);
    }

    /**
     * Folders that still hold children are stopped by canDeleteResource, and other folders get the
     * folder message. A Course with roletype 0 gets a leave-team prompt. A Clazz with isretire 0
     * only shows a toast and returns without a dialog. Other Clazz entries and any other contents
     * get their own messages.
     */
    public void confirmDeleteResource(final Resource resource) {
        if (!canDeleteResource(resource)) {
            return;
        }
        Object content = resource.getContents();
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            showDeleteConfirm(resource, content, getString(R.string.delete_course_folder));
        } else {
            String deleteTip = "真的要删除课程吗(>﹏<)";
            if (content instanceof Course) {
                deleteTip = ((Course) content).roletype == 0 ?
                        "确认退出教师团队？" :
                        getString(R.string.delete_course);
            } else if (content instanceof Clazz) {
                if (((Clazz) content).isretire == 0) {
                    CxToast.makeText(getActivity(), "教师不允许退课").show();
                    return;
                } else {
                    deleteTip = getString(R.string.comment__delete_message);
                }
            }
            showDeleteConfirm(resource, content, deleteTip);
        }
    }

    /**
     * The positive button closes the dialog, then runs performDelete. Its label changes to 退出 only
     * for a Course whose roletype is 0, matching the leave-team prompt.
     */
    private void showDeleteConfirm(final Resource resource, Object content, String deleteTip) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(deleteTip);
        String okBtn = getString(R.string.comment_delete);
        if (content instanceof Course && ((Course) content).roletype == 0) {
            okBtn = "退出";
        }
        customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                performDelete(resource);
            }
        });
        customerDialog.show();
    }

    /**
     * Refuses only folder entries with a non-empty child list, after showing an explanatory
     * dialog; every other entry passes, including an empty folder.
     */
    private boolean canDeleteResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {//有课程
                CustomerDialog customerDialog = new CustomerDialog(getActivity());
                customerDialog.addMessage("文件夹中存在课程不允许删除");
                customerDialog.setPositiveButton(R.string.ok, null);
                customerDialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads local courses when red counts change, but only while attached. The reload is skipped
     * while loading is true, that is, while a network load is in flight.
     */
    private ResourceRedCountManager.OnRedCountChangedListener courseEventListener = new ResourceRedCountManager.OnRedCountChangedListener() {
        @Override
        public void onRedCountChanged() {
            if (!isAdded()) {
                return;
            }
            if (!loading) {
                loadLocalCourses();
            }
        }
    };

    /**
     * Blank raw data leaves all settings unchanged. showEndCourse defaults to 0, which hides the
     * ended-courses footer, and createcourse defaults to 1. The create setting is saved per puid
     * so the next onActivityCreated starts from it, and it is pushed to a ResCourseActivity host.
     * A JSON error keeps whatever was already assigned.
     */
    private void parseCourseSettings(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int showEndCourseSetting = jsonObject.optInt("showEndCourse");
            createCourseSetting = jsonObject.optInt("createcourse", 1);
            SharedPrefsUtils.putInt2(getContext(), SP_KEY_CREATE_COURSE + "_" + AccountManager.getInstance().getAccount().getPuid(), createCourseSetting);
            if (getActivity() instanceof ResCourseActivity) {
                ((ResCourseActivity) getActivity()).setCreateCourseVisible(createCourseSetting);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);

            showEndCourse = showEndCourseSetting == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verify data of type 2 fills the student layout and offers an edit link to the verify page.
     * Without such data, the teacher layout is shown with both the no-unit and the no-course link
     * texts set up.
     */
    private void showVerifiedStudentTips() {
        if (studentVerify != null && studentVerify.getType() == 2) {//学生已认证,根据认证信息提示
            studentTipsLayout.setVisibility(View.VISIBLE);
            teacherTipsLayout.setVisibility(View.GONE);
            studentTips1View.setText(getResources().getString(R.string.student_no_number1));
            studentTips3View.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            studentTips2View.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editView.setVisibility(View.VISIBLE);
            editView.setText(getResources().getString(R.string.common_modify));
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    //打开认证地址
                    openVerifyWebPage();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberView.setVisibility(View.VISIBLE);
            // Only the teacher layout is made visible here, like the other branches, which show
            // only one of them.
            studentTipsLayout.setVisibility(View.GONE);

            setupNoUnitCourseTip();
            setupNoCourseTip();
        }
    }

    /**
     * With verify data, the three student lines are filled and the edit link is hidden. Without
     * it, only the text of noCourseTipsView changes.
     */
    private void showUnverifiedTips() {
        studentTipsLayout.setVisibility(View.VISIBLE);
        teacherTipsLayout.setVisibility(View.GONE);
        if (studentVerify != null) {//学生已认证
            studentTips1View.setText(getResources().getString(R.string.student_no_number));
            studentTips3View.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            studentTips2View.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editView.setVisibility(View.GONE);
        } else {/* 没有认证信息 */
            noCourseTipsView.setText(getResources().getString(R.string.course_student_number_vertify));
        }
    }

    /**
     * Teachers see the create link only when createCourseSetting is 1. For 0, or for the unknown
     * -1, they see the no-permission message instead.
     */
    private void showTeacherTips() {
        teacherTipsLayout.setVisibility(View.VISIBLE);
        bindNumberView.setVisibility(View.GONE);
        studentTipsLayout.setVisibility(View.GONE);
        if (createCourseSetting == 1) {//能创建课程
            teacherCreateCourseView.setVisibility(View.VISIBLE);
            noCourseTipsView.setVisibility(View.GONE);
            setupCreateCourseTip();
        } else {/* 不能创建课程 */
            noCourseTipsView.setVisibility(View.VISIBLE);
            teacherCreateCourseView.setVisibility(View.GONE);
            noCourseTipsView.setText(getResources().getString(R.string.no_create_course_authority));
        }
    }

    /**
     * Opens the import-course help url in the in-app web viewer with client tools enabled. It is
     * reached from the clickable part of the no-course tip.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.importCourseUrl2());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * In select mode the search page is started for a result. A course picked there then reaches
     * onActivityResult under REQUEST_SELECT_COURSE and is handed to the host.
     */
    void openSearch() {
        Intent intent = new Intent(getActivity(), ResCourseSearchActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("filterCourse", filterCourse);
        if (mode == MODE_SELECT_COURSE) {
            startActivityForResult(intent, REQUEST_SELECT_COURSE);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Started for a result under REQUEST_END_COURSES; an OK result finishes the host with the same
     * data.
     */
    private void openEndedCoursesPage() {
        AlreadyEndClassActivity.start(this, mode, 0, REQUEST_END_COURSES);
    }

    private void openIntegrityTips() {
        startActivity(new Intent(getContext(), CourseIntegrityTipsActivity.class));
    }

    /**
     * Opens the batch editor on the current folder. Sorting is allowed only when the long-pressed
     * resource is stuck to the top, so a null resource from the menu and unstuck rows both give
     * false.
     */
    void openCourseEditor(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentFolder.getKey());

        if (resource == null || resource.getTopsign() == 0) {//非置顶课程
            intent.putExtra("sortable", false);
        } else {
            intent.putExtra("sortable", true);
        }

        startActivity(intent);
    }

    private void openVerifyWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.buildImportCourseUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls.specialMoocUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Inside a non-root folder, the folder's cfid is passed so the new course lands there; the
     * cast expects the current folder's contents to be FolderInfo. At the root no extras are
     * added.
     */
    public void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);

        if (currentFolder != null && currentFolder.getParent() != null) {
            FolderInfo folder = (FolderInfo) currentFolder.getContents();
            intent.putExtra("mode", 30721);
            intent.putExtra("folderId", folder.getCfid());
        }

        startActivity(intent);
    }

    /**
     * Nothing opens until a folder is shown; the result returns under REQUEST_CREATE_FOLDER.
     */
    private void openCreateFolder() {
        if (currentFolder == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Filled by applyStudentVerify after a successful verify request. It stays null until then,
     * and the tip methods treat null as having no verify data.
     */
    private StudentNumberVerify studentVerify;

    /**
     * 删除操作
     *
     * @param resource
     */
    private void performDelete(final Resource resource) {
        // onPrepare disables the plus action and shows loading. On success, the local row is
        // deleted by uid, cataid, key and personId, MyCourseManager is notified, and the toast
        // text is picked from the content type. In this class, editCallback.onItemChanged is where
        // loading is hidden and the action re-enabled for that path. On failure, both are restored
        // right here.
        MyCourseManager.getInstance().subscribeItem(getActivity(), this, resource, new MyCourseManager.OperationCallback() {
            @Override
            public void onResult(Resource resource, Result result) {
                // The callback can arrive after the fragment is detached, when getActivity and the
                // views are no longer usable, so it returns early.
                if (!isAdded()) {
                    return;
                }

                if (result.getStatus() == 1) {
                    // 更新数据库
                    CourseResourceDao.getInstance(getActivity())
                            .deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                                    resource.getCataid(), resource.getKey(), resource.getPersonId());
                    MyCourseManager.getInstance().notifyItemChanged(resource);
                    // 显示提示
                    String message = result.getMessage();
                    Object content = resource.getContents();
                    if (content instanceof Course) {
                        message = ((Course) content).roletype == 0 ?
                                getResources().getString(R.string.delete_user_in_course_team_success) :
                                getResources().getString(R.string.show_delete_course_in_end);
                    } else if (content instanceof Clazz) {
                        message = getString(R.string.resource_delete_success);
                    }
                    CxToast.makeText(getActivity(), message).show();
                } else {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    result.getMessage();
                    CxToast.makeText(getActivity(), "操作失败").show();
                }
                // The row count may have changed, so the footer is rechecked on both outcomes.
                updateLoadMoreFooter();
            }

            @Override
            public void onPrepare(Resource resource) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    void onRenameClick(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            openEditFolder(resource);
        }
    }

    /**
     * Passes the folder's key, cfid and current name. onActivityResult later finds the folder by
     * the returned key and renames it.
     */
    private void openEditFolder(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Set by onMoveClick and read back by moveSourceProvider when the editor asks which items to
     * move.
     */
    Resource selectedResource;

    /**
     * Registers moveSourceProvider before opening the editor in move mode, so the editor can fetch
     * the single chosen item and the root folder.
     */
    void onMoveClick(Resource resource) {
        selectedResource = resource;
        MyCourseManager.getInstance().setMoveCallback(moveSourceProvider);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * Toggles the resource's top sign through ResourceRedCountManager. Loading shows on start;
     * success reloads local courses and failure shows the server message.
     */
    void onCourseDeleteClick(final Resource resource) {
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), resource, new ResourceRedCountManager.TopSignCallback() {
            @Override
            public void onTopSignResult(Resource resource, Result result) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    loadLocalCourses();
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fast repeated taps are dropped. In my-courses mode, folders open either in a new page (from
     * == 1, with the resource and mode in a bundle) or in place with an analytics event. Other
     * rows go to ResourceOpener with a login check. In select mode, folders open in place and
     * other rows open the chapter selector for their course.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            Resource res = resources.get(position);
            if (res == null) {
                return;
            }
            if (mode == MODE_MY_COURSES) {
                if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                    if (from == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("resource", res);
                        bundle.putInt("mode", MODE_MY_COURSES);
                        bundle.putInt("from", 1);
                        Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                        intent.putExtras(bundle);
                        FragmentIntents.startFragmentActivity(getContext(), intent);
                    } else {
                        openFolder(res);
                        MobclickAgent.onEvent(getContext(), "openFolder");
                    }
                } else {
                    resourceOpener.openWithLoginCheck(getContext(), ResCourseFragment.this, res);
                }
            } else if (mode == MODE_SELECT_COURSE) {
                if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                    openFolder(res);
                } else {
                    // A Clazz is reduced to its course; any other content passes null to the
                    // chapter selector.
                    Object contents = res.getContents();
                    Course course = null;
                    if (contents instanceof Course) {
                        course = (Course) contents;
                    } else if (contents instanceof Clazz) {
                        course = ((Clazz) contents).course;
                    }
                    CourseChapterSelectorActivity.startFromFragment(ResCourseFragment.this, course, REQUEST_SELECT_COURSE);
                }
            }
        }
    };

    /**
     * The default folder is the one with cfid -1, the same test used by onRightActionClick and
     * showToolbarMenu.
     */
    private boolean isDefaultFolder() {
        return ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1;
    }

    /**
     * Replaces currentFolder and refills resources. In select mode, the subtree is walked breadth
     * first: folders are queued and every other entry is collected, then the result is filtered by
     * role. For example, root [folder A [c1], c2] yields [c2, c1]. In my-courses mode only direct
     * children are copied. Tips are recomputed once before currentFolder changes and again at the
     * root.
     */
    private void openFolder(Resource resource) {
        updateEmptyView();
        currentFolder = resource;

        resources.clear();

        if (mode == MODE_SELECT_COURSE) {
            List<Resource> roots = new ArrayList<>();
            ArrayDeque<Resource> queue = new ArrayDeque<>();
            queue.add(resource);
            while (queue.size() != 0) {
                Resource item = queue.poll();
                if (item.getSubResource() != null && !item.getSubResource().isEmpty()) {
                    for (Resource subItem : item.getSubResource()) {
                        if (StringUtils3.isEqual(subItem.getCataid(), "100000017")) {
                            queue.add(subItem);
                            continue;
                        }
                        roots.add(subItem);
                    }
                }
            }
            List<Resource> courseRoots = filterCoursesByRole(roots);
            resources.addAll(courseRoots);
        } else {
            // getSubResource must be non-null here; only the select-mode walk checks for null.
            resources.addAll(resource.getSubResource());
        }
        updateTipsVisibility();

        adapter.notifyDataSetChanged();
        updateTitle();
        // At the root only, cached channel courses are put in front, the ended-courses footer
        // follows showEndCourse, and the search bar stays visible. Inside a folder the footer
        // hides, and an empty folder shows the prompt message.
        if (currentFolder.getParent() == null) {//一级目录
            if (mode == MODE_MY_COURSES) {
                resources.addAll(0, cachedCourses);
            }

            if (showEndCourse) {
                endCourseFooter.show();
            } else {
                endCourseFooter.hide();
            }

            if (resources.isEmpty() && !loading) {
                searchBar.setVisibility(View.VISIBLE);
                updateEmptyView();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                updateEmptyView();
            }
            promptMessageView.setVisibility(View.GONE);
        } else {
            endCourseFooter.hide();
            if (resources.isEmpty()) {
                promptMessageView.setVisibility(View.VISIBLE);
            } else {
                promptMessageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds the self-select page url from the API domain and opens it in the web viewer. It
     * returns early when detached, since getActivity may then be null.
     */
    private void openOptionalPage() {
        if (!isAdded()) {
            return;
        }
        String url = DomainConfig.MOOC1_API_URL + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void openImportPage() {
        if (!isAdded()) {
            return;
        }
        String url = ApiUrls.importCoursePageUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    @Override
    public void onFolderClick(Resource resource) {
    }

    /**
     * Unread badge counts come from ResourceRedCountManager, the same manager whose change
     * listener reloads the list.
     */
    @Override
    public int countUnread(Resource resource) {
        return ResourceRedCountManager.getInstance().getRedCount(resource);
    }

    /* 按角色筛选课程 */
    private List<Resource> filterCoursesByRole(List<Resource> resources) {
        // Only Course contents survive, so Clazz and folder rows are dropped. With filterCourse
        // set, only roletype 1 courses are kept. Example: [Course roletype 0, Course roletype 1,
        // Clazz] gives both courses without the filter and only the second with it.
        List<Resource> list = new ArrayList<>();
        for (Resource res : resources) {
            Object contents = res.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (filterCourse) {
                    if (course.roletype == 1) {
                        list.add(res);
                    }
                } else {
                    list.add(res);
                }
            }
        }
        return list;
    }

    /**
     * Keeps Course entries whose app is not 1 and drops every non-Course entry.
     */
    private List<Resource> filterNonAppCourses(List<Resource> res) {
        List<Resource> list = new ArrayList<>();
        for (Resource resource : res) {
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (course.app != 1) {
                    list.add(resource);
                }
            }
        }
        return list;
    }

    /**
     * Called only when preferences do not already say self-select is offered; the listener then
     * saves the answer it receives.
     */
    private void registerShowSelectListener() {
        MyCourseManager.getInstance().addElectiveListener(showSelfSelectListener);
    }

    /**
     * Rebuilds the view from MyCourseManager's current root. At the start, or when the current
     * folder has the root's cfid, the root is shown. Otherwise the same folder is looked up by
     * cataid and key in the new tree, falling back to the root when it is gone.
     */
    private void showCourseList(List<Resource> list) {
        Resource root = MyCourseManager.getInstance().getRootResource();

        if (currentFolder == null || ResourceHelper.getFolderInfo(currentFolder).getCfid() == ResourceHelper.getFolderInfo(root).getCfid()) {
            // 在初始状态，显示根目录信息
            openFolder(root);
        } else {// 刷新当前所在文件夹内容
            Resource current = MyCourseManager.getInstance().findResource(root, currentFolder.getCataid(), currentFolder.getKey());
            openFolder(current != null ? current : root);
        }
    }

    /**
     * Only status 1 stores the verify data and refreshes the tips; any other status keeps the
     * previous value.
     */
    private void applyStudentVerify(Result result) {
        if (result.getStatus() == 1) {
            studentVerify = (StudentNumberVerify) result.getData();
            updateEmptyView();
        }
    }

    private void loadLocalCourses() {
        MyCourseManager.getInstance().refreshCourses(getActivity());
    }

    private void fetchCourses() {
        MyCourseManager.getInstance().fetchCourses(getActivity(), this);
    }

    /**
     * The request code is an md5 of today's date as yyyy-MM-dd, the puid and a fixed suffix, so it
     * changes daily and per account. The LiveData is observed with this fragment as lifecycle
     * owner. Only a success state applies data; loading and error states do nothing.
     */
    private void requestStudentVerify() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(now);
        format += AccountManager.getInstance().getAccount().getPuid();
        format += "SALT_PLACEHOLDER";
        String md5Code = DocumentNameUtils.md5(format);
        String url = ApiUrls.verifyBindStatusUrl(md5Code, AccountManager.getInstance().getAccount().getPuid());
        RetrofitProvider
                .createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return parseStudentVerify(body);
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlReply(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            applyStudentVerify(apiResponse.data);
                        } else if (apiResponse.isError()) {

                        }
                    }
                });

    }

    /**
     * A blank body returns a Result carrying only the raw text. A result of true gives status 1,
     * with the whole body mapped by Gson onto StudentNumberVerify; false gives status 0. Invalid
     * JSON is logged, and the Result is returned with whatever was set before the error.
     */
    private Result parseStudentVerify(String body) {
        Result result = new Result();
        result.setRawData(body);
        if (StringUtils3.isBlank(body)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            boolean isSuc = jsonObject.optBoolean("result");
            if (isSuc) {
                result.setStatus(1);
                StudentNumberVerify verify = null;
                 verify = GsonHolder.gson().fromJson(body, StudentNumberVerify.class);
                result.setData(verify);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Runs only in my-courses mode. The channel list is requested while cachedCourses is empty.
     * Once it is filled, later calls put the cached entries in front of resources without a
     * request.
     */
    private void requestCourseList() {
        if (mode != MODE_MY_COURSES) return;
        if(cachedCourses == null) cachedCourses = new ArrayList<>();
        if(cachedCourses.isEmpty()){
            String url = ApiUrls.buildICourseListUrl();
            RetrofitProvider
                    .createRetrofitBuilder()
                    .setJsonConverter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody value) throws IOException {
                            String body = value.string();
                            return parseCourseList(body);
                        }
                    })
                    .build(DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .fetchUrlStatus(url)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> apiResponse) {
                            if (apiResponse.isLoading()) {
                            } else if (apiResponse.isSuccess()) {
                                handleCourseList(apiResponse.data);
                            } else if (apiResponse.isError()) {
                            }
                        }
                    });
        }else{
            resources.addAll(0, cachedCourses);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * New entries are appended to the static cache, then the whole cache is put in front of the
     * shown list. An empty or missing list changes nothing.
     */
    private void handleCourseList(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> mCacheItem = (List<Resource>) result.getData();
            if (mCacheItem != null && !mCacheItem.isEmpty()) {
                // cachedCourses is static, so entries added here are also seen by other instances
                // of this fragment.
                cachedCourses.addAll(mCacheItem);
                resources.addAll(0, cachedCourses);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * A result of 1 with a non-empty channelList gives status 1 and the parsed list. A result of 1
     * with an empty or missing array leaves the status untouched. Any other value is copied into
     * the status with no data.
     */
    private Result parseCourseList(String body) {
        Result result = new Result();
        result.setRawData(body);
        if (StringUtils3.isBlank(body)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                JSONArray jsonlist = jsonObject.optJSONArray("channelList");
                if (jsonlist != null && jsonlist.length() > 0) {
                    Type type = new TypeToken<ArrayList<Resource>>() {
                    }.getType();
                    // Gson maps each channelList element onto a Resource through the TypeToken
                    // list type.
                    ArrayList<Resource> mlCacheItem = (ArrayList<Resource>) GsonHolder.gson().fromJson(jsonObject.optJSONArray("channelList").toString(), type);
                    result.setStatus(status);
                    result.setData(mlCacheItem);
                }
            } else {
                result.setStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    boolean firstResume = true;

    /**
     * Create course requires createCourseSetting 1. Self-select and import appear only at the root
     * or in the default folder. menuListener matches items back by label text, so both places must
     * use the same string ids.
     */
    private void showToolbarMenu() {
        List<String> itemList = new ArrayList<>();
        if (createCourseSetting == 1) {//有创建课程权限
            itemList.add(getString(R.string.create_course));
        }
        if (showSelfSelect) {//有自选课程入口
            if (currentFolder == null || ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1) {
                itemList.add(getString(R.string.optional_course));
            }
        }

        if (currentFolder == null || ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1) {
            itemList.add(getString(R.string.import_course));
        }

        toolbar.showMenu(toolbar.getRightAction(), itemList, menuListener);
    }

    /**
     * Up navigation is possible only inside a non-root folder, on a page not opened with from ==
     * 1.
     */
    @Override
    public boolean hasPrevious() {
        return currentFolder != null && currentFolder.getParent() != null && from != 1;
    }

    /**
     * Returns false at the root or on a from == 1 page, so the host handles back. Otherwise it
     * shows the parent folder and consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        if (currentFolder == null || currentFolder.getParent() == null) {// 一级目录, 返回上一页
            return false;
        }
        if (from == 1) {
            return false;
        }
        openFolder(currentFolder.getParent());
        return true;
    }

    public static ResCourseFragment newInstance() {
        return new ResCourseFragment();
    }

    /**
     * Compares the chosen label against string resources; a label with no match does nothing.
     */
    public PopupMenu2.OnMenuItemClickListener menuListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String item) {
            if (StringUtils3.isEqual(item, getString(R.string.create_folder))) {
                openCreateFolder();
            } else if (StringUtils3.isEqual(item, getString(R.string.create_course))) {
                openCreateCourse();
            } else if (StringUtils3.isEqual(item, getString(R.string.common_batch_edit))) {
                openCourseEditor(null);
            } else if (StringUtils3.isEqual(item, getString(R.string.optional_course))) {
                openOptionalPage();
            } else if (StringUtils3.isEqual(item, getString(R.string.import_course))) {
                openImportPage();
            }
        }
    };

    /**
     * Listens for local-list loads. After showing MyCourseManager's list, it calls fetchCourses
     * again and again until a network load has succeeded, which is when courseLoaded becomes true.
     */
    private MyCourseManager.CourseLoadListener courseListCallback = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onStart() {
            if (!isAdded()) {
                return;
            }
        }

        @Override
        public void onCoursesLoaded(List<Resource> resources) {
            // loadingView is still null before onCreateView has run, so a callback arriving then
            // is ignored.
            if (!isAdded() || loadingView == null) {
                return;
            }
            showCourseList(MyCourseManager.getInstance().getCourseList());
            if (!courseLoaded) {// 如果列表没有显示到本地资源，那么就再请求一次
                fetchCourses();
            }
        }
    };

    private Paint paint = new Paint();

    /**
     * Set after the first successful network load; until then, each local load triggers another
     * fetch.
     */
    private boolean courseLoaded = false;// 课程列表已经显示

    /**
     * Listens for network loads. The loading flag tracks a request in flight and is read by the
     * red-count listener and by openFolder.
     */
    private MyCourseManager.CourseDetailListener courseLoadCallback = new MyCourseManager.CourseDetailListener() {
        @Override
        public void onStart() {
            if (isAdded() && loadingView != null) {
                loading = true;
                reloadView.setVisibility(View.GONE);
                // The blocking overlay appears only when nothing is on screen, so a refresh over
                // existing rows stays quiet.
                if(resources.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSuccess(List<Resource> resources, String url, Result result) {
            // The flag is reset before the attach check, so it cannot stay true if the view went
            // away mid-request.
            loading = false;
            if (!isAdded() || loadingView == null) {
                return;
            }
            parseCourseSettings(result);
            loadingView.setVisibility(View.GONE);
            showCourseList(resources);
            courseLoaded = true;
        }

        @Override
        public void onFailure(String error) {
            loading = false;
            if (!isAdded() || loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // The reload button appears only when there is nothing to show; with rows present, a
            // failure changes nothing visible beyond hiding loading.
            if (resources.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        fetchCourses();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Supplies the move editor with the single resource chosen in onMoveClick and with the root of
     * the current folder's tree.
     */
    MyCourseManager.MoveCallback moveSourceProvider = new MyCourseManager.MoveCallback() {

        @Override
        public List<Resource> getItems() {
            List<Resource> items = new ArrayList<>();
            items.add(selectedResource);
            return items;
        }

        @Override
        public Resource getFolder() {
            return MyCourseManager.findRoot(currentFolder);
        }
    };
    /**
     * Saves, per puid, whether self-selected courses are offered. Once a true value is stored,
     * onActivityCreated reads it and no longer registers this listener.
     */
    private MyCourseManager.ElectiveListener showSelfSelectListener = new MyCourseManager.ElectiveListener() {
        @Override
        public void onElectiveResult(boolean isSupportElectiveCourse) {
            if (!isAdded()) {
                return;
            }
            showSelfSelect = isSupportElectiveCourse;
            SharedPrefsUtils.putValue(getContext(), SP_KEY_SHOW_SELF_SELECT +
                    "_" + AccountManager.getInstance().getAccount().getPuid(), showSelfSelect);
        }
    };

    /**
     * Keeps the shown list in step with edits reported by MyCourseManager. Removal, move and
     * refresh only empty the list and notify the adapter, without reloading here.
     */
    MyCourseManager.ResourceChangeListener editCallback = new MyCourseManager.ResourceChangeListener() {

        @Override
        public void onItemsRemoved(List<Resource> resources) {
            ResCourseFragment.this.resources.clear();
            adapter.notifyDataSetChanged();
        }

        // Moves the created resource under parent. It finds the resource in the current root and
        // unlinks it from its present parent, then sets its cfid to the parent's. Next it inserts
        // it into the matching folder of the tree and reopens the current folder.
        @Override
        public void onItemCreated(Resource parent, Resource resource) {
            // 刷新基于url来展示内容的页面
            WebViewerUtil.getInstance().notifyRefresh();

            Resource root = MyCourseManager.findRoot(currentFolder);
            // 在根文件夹中找到当前创建的资源对象
            Resource newFolder = MyCourseManager.getInstance().findResource(root, resource.getCataid(), resource.getKey());
            if (newFolder == null) {
                return;
            }
            // 将这个资源从当前的父文件夹中移除，之后将会被添加到目标文件夹
            Resource source = null;
            // Matches on both cataid and key. When nothing matches, the method returns and the
            // tree is left unchanged.
            Iterator<Resource> itor = newFolder.getParent().getSubResource().iterator();
            while (itor.hasNext()) {
                Resource r = itor.next();
                if (StringUtils3.isEqual(resource.getCataid(), r.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), r.getKey())) {
                    itor.remove();
                    source = r;
                    break;
                }
            }
            if (source == null) {
                return;
            }
            // 更新cfid
            source.setCfid(ResourceHelper.getFolderInfo(parent).getCfid());
            // 找到目标文件夹
            Resource target = MyCourseManager.getInstance().findResource(root, parent.getCataid(), parent.getKey());
            if (target != null) {
                // 更新父指针
                source.setParent(target);
                // 将其放到目标位置，在文件夹分组之后，文件前。
                List<Resource> subResources = target.getSubResource();
                // Inserts after the leading folders and before the first non-folder row. Example:
                // children [F1, F2, c1] give index 2, a list of only folders gives its size, and
                // an empty list gives 0.
                if (!subResources.isEmpty()) {
                    int index = subResources.size();
                    for (int i = 0; i < subResources.size(); i++) {
                        Resource r = subResources.get(i);
                        if (!StringUtils3.isEqual(r.getCataid(), "100000017")) {//找到第一个文件移动前
                            index = i;
                            break;
                        }
                    }
                    target.getSubResource().add(index, source);
                } else {
                    target.getSubResource().add(0, source);
                }
            }
            // Found again by cataid and key; when the current folder can no longer be found, the
            // root is shown instead.
            Resource current = MyCourseManager.getInstance().findResource(root, currentFolder.getCataid(), currentFolder.getKey());

            openFolder(current != null ? current : root);
        }

        // Removes the entry matching parent's cataid and key from the tree children of each shown
        // row's parent, and then from the shown list. Rows with cataid 100000027 are skipped in
        // the first pass only. Finally it restores the plus action and hides the loading view
        // shown by performDelete.
        @Override
        public void onItemChanged(Resource parent) {
            // 刷新基于url来展示内容的页面
            WebViewerUtil.getInstance().notifyRefresh();

            // Only the first match in each parent list is removed. The outer loop runs over
            // resources, which openFolder fills by copying into its own list, while removal
            // happens on the parent lists.
            for (Resource resource : resources) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000027")) {
                    continue;
                }

                Iterator<Resource> iterator = resource.getParent().getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource subResource = iterator.next();

                    if(StringUtils3.isEqual(subResource.getCataid(), "100000027")) {
                        continue;
                    }

                    if (!StringUtils3.isEqual(parent.getCataid(), subResource.getCataid())
                            || !StringUtils3.isEqual(parent.getKey(), subResource.getKey())) {
                        continue;
                    }

                    iterator.remove();
                    break;
                }
            }

            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (!StringUtils3.isEqual(parent.getCataid(), resource.getCataid())
                        || !StringUtils3.isEqual(parent.getKey(), resource.getKey())) {
                    continue;
                }

                iterator.remove();
                break;
            }

            adapter.notifyDataSetChanged();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onItemsAdded(Resource parent, List<Resource> resources) {
        }

        @Override
        public void onItemsMoved(Resource parent, List<Resource> resources) {
            ResCourseFragment.this.resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            ResCourseFragment.this.resources.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * These listeners are registered on attach, before onCreateView, so callbacks may arrive
     * before the views exist; the load listeners check isAdded or loadingView first.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        MyCourseManager.getInstance().addCourseLoadListener(courseListCallback);
        MyCourseManager.getInstance().addCourseDetailListener(courseLoadCallback);
        MyCourseManager.getInstance().addResourceListener(editCallback);
    }

    /**
     * Removes all five listeners, including the red-count and elective listeners added in
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        MyCourseManager.getInstance().removeCourseLoadListener(courseListCallback);
        MyCourseManager.getInstance().removeCourseDetailListener(courseLoadCallback);
        MyCourseManager.getInstance().removeElectiveListener(showSelfSelectListener);
        MyCourseManager.getInstance().removeResourceListener(editCallback);
        ResourceRedCountManager.getInstance().removeRedCountChangedListener(courseEventListener);
        super.onDestroyView();
    }

    /**
     * Restores the per-puid settings saved by earlier sessions. If self-select is not yet known to
     * be true, it registers the listener that will report it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceRedCountManager.getInstance().addRedCountChangedListener(courseEventListener);
        showSelfSelect = (boolean) SharedPrefsUtils.getValue(getContext(), SP_KEY_SHOW_SELF_SELECT + "_" + AccountManager.getInstance().getAccount().getPuid(), false);
        // A missing preference gives -1. That value shows the no-permission tip to teachers and
        // makes onRightActionClick do nothing inside a non-default folder.
        createCourseSetting = SharedPrefsUtils.getInt2(getContext(), SP_KEY_CREATE_COURSE + "_" + AccountManager.getInstance().getAccount().getPuid(), -1);
        if (showSelfSelect) {

        } else {
            registerShowSelectListener();
        }
    }

    /**
     * Folder creation clears the user's local course cache and the shown list, then refetches. A
     * folder rename updates the name in the shown list and in the current folder's children,
     * re-serialising FolderInfo into the content, and writes the tree copy to the local cache.
     * Course selection and ended-course results are passed to the host, which then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                WebViewerUtil.getInstance().notifyRefresh();
                resourceCache.deleteByUser(AccountManager.getInstance().getAccount().getUid());
                resources.clear();
                adapter.notifyDataSetChanged();
                fetchCourses();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().notifyRefresh();
                String key = data.getStringExtra("folderKey");
                String name = data.getStringExtra("folderName");

                for (Resource resource :
                        resources) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017") && StringUtils3.isEqual(resource.getKey(), key)) {
                        FolderInfo fi = (FolderInfo) resource.getContents();
                        fi.setFolderName(name);
                        resource.setContent(GsonHolder.gson().toJson(fi));
                        break;
                    }
                }

                adapter.notifyDataSetChanged();


                for (Resource r : currentFolder.getSubResource()) {
                    if (StringUtils3.isEqual(r.getCataid(), "100000017") && StringUtils3.isEqual(r.getKey(), key)) {
                        FolderInfo fi = (FolderInfo) r.getContents();
                        fi.setFolderName(name);
                        r.setContent(GsonHolder.gson().toJson(fi));
                        resourceCache.updateResource(r);
                        break;
                    }
                }

            }
        } else if (requestCode == REQUEST_SELECT_COURSE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_END_COURSES) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment");
        super.onResume();
        // The flag is cleared before it is tested, so red counts are loaded on every resume, the
        // first one included.
        if (firstResume) {
            firstResume = false;
        }
        if (!firstResume) {
            ResourceRedCountManager.getInstance().loadRedCounts(getActivity());
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The left action triggers the activity's back press; the right action runs
     * onRightActionClick.
     */
    CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == ResCourseFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == ResCourseFragment.this.toolbar.getRightAction()) {
                onRightActionClick();
            }
        }
    };

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment", container);
        // getArguments must be non-null, since every setting below is read from it.
        View root = inflater.inflate(R.layout.activity_res_course, null);
        searchBarBackgroundColor = getArguments().getInt("searchBarBackgroundColor");
        mode = getArguments().getInt("mode", MODE_MY_COURSES);
        openType = getArguments().getInt("openType", 0);
        from = getArguments().getInt("from", 0);
        currentFolder = (Resource) getArguments().getParcelable("resource");
        filterCourse = getArguments().getBoolean("filterCourse", false);

        resourceCache = new CourseResourceDao(getActivity());

        // Views must exist before the requests below, because requestCourseList can touch the
        // adapter at once when cached courses are present.
        initView(root);

        // Guests get no requests, no search bar and no plus action, so the list stays empty.
        if (!AccountManager.getInstance().isGuest()) {
            requestStudentVerify();
            requestCourseList();
            loadLocalCourses();
        }else{
            searchBar.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.ResCourseFragment");
        return root;
    }

    /**
     * Binds the views and wires the list: the search bar is a header, and the ended-courses footer
     * comes before the load-more footer. A scroll listener rechecks the footer. Swipe menus are
     * enabled only in my-courses mode. The adapter uses NORMAL show mode only in my-courses mode
     * when not opened with from == 1.
     */
    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
        tipsLayout = view.findViewById(R.id.ll_tips);
        tipsLayout.setVisibility(View.GONE);
        courseTipsView = (TextView) view.findViewById(R.id.tv_course_tips);
        courseTipsView.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.GONE);
        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setLoadEnable(false);
        loadMoreFooter.showNormalState();
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.lv_course);
        if (mode == MODE_MY_COURSES) {
            recyclerView.setSwipeItemMenuEnabled(true);
        } else {
            recyclerView.setSwipeItemMenuEnabled(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(swipeMenuItemListener);
        recyclerView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // A long press opens the editor for the row, except for rows with cataid 100000027
                // and in select mode.
                Resource resource = resources.get(position);
                // 推荐课程和选择模式下不进入编辑
                if (!StringUtils3.isEqual("100000027", resource.getCataid()) && mode != MODE_SELECT_COURSE) {
                    openCourseEditor(resource);
                }
            }
        });
        searchBar = new StiffSearchBar(getActivity());
        if (openType == 1) {
            searchBar.setHint(getString(R.string.search_course));
        } else {
            searchBar.setHint(getResources().getString(R.string.elnoren_finding));
        }
        searchBar.setOnClickListener(this);
        if (searchBarBackgroundColor != 0) {
            searchBar.setContentViewBackground(searchBarBackgroundColor);
        }
        recyclerView.addHeaderView(searchBar);
        endCourseFooter = new EndCourseListFooter(getActivity());
        endCourseFooter.setIcon(R.drawable.ic_course_end_class);
        endCourseFooter.setLabel(getString(R.string.already_delete_courses));
        endCourseFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openEndedCoursesPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addFooterView(endCourseFooter);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreFooter();
            }
        });
        adapter = new RvResCourseAdapter(getActivity(), resources);
        adapter.setItemListener(this);
        adapter.setMode(mode);
        if (mode == MODE_MY_COURSES) {
            adapter.setMyCourseMode(true);
            if (from == 1) {
                adapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
            } else {
                adapter.setShowMode(ResCourseAdapter.ShowMode.NORMAL.ordinal());
            }
        } else {
            adapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
        }
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        teacherTipsLayout = view.findViewById(R.id.ll_teacher_tips);
        teacherTipsLayout.setVisibility(View.GONE);
        noCourseTipsView = (TextView) view.findViewById(R.id.tv_no_course_tips);
        noCourseTipsView.setText(getResources().getString(R.string.no_course_data));
        bindNumberView = (TextView) view.findViewById(R.id.tv_bind_number);
        teacherCreateCourseView = (TextView) view.findViewById(R.id.teacher_create_course);
        studentTipsLayout = view.findViewById(R.id.ll_student_tips);
        studentTipsLayout.setVisibility(View.GONE);
        studentTips1View = (TextView) view.findViewById(R.id.tv_tips1);
        studentTips2View = (TextView) view.findViewById(R.id.tv_tips2);
        studentTips3View = (TextView) view.findViewById(R.id.tv_tips3);
        editView = (TextView) view.findViewById(R.id.tv_edit);
        // A toolBar argument of 2 hides the toolbar; the default is 1.
        if (getArguments().getInt("toolBar", 1) == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        promptMessageView = (TextView) view.findViewById(R.id.tv_prompt_message);
        promptMessageView.setVisibility(View.GONE);
    }


    public ResCourseFragment() {
    }

    /**
     * The view id picks the action. Closing the tips stores false under the puid followed by
     * courseTipsKey.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.toolbar) {
            scrollToTop();
        } else if (id == R.id.tv_course_tips) {
            openIntegrityTips();
        } else if (id == R.id.iv_close) {
            SharedPrefsUtils.putValue(getContext(), AccountManager.getInstance().getAccount().getPuid() + courseTipsKey, false);
            tipsLayout.setVisibility(View.GONE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
