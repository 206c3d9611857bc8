/*
 * Shows a teacher's course screen: a swipeable list of the course's classes, a header of tool
 * shortcuts, a toolbar and a screen-cast control, all driven by one mutable Course that starts
 * from the CourseParams argument. onCreateView builds that course and wires the views in initView.
 * loadInitialData then fetches the authority, which fills the header shortcuts and the swipe menu,
 * and the course node, which replaces the course and feeds applyCourse into the clazzes list the
 * adapter renders. Edits, deletes, sort results, event-bus notices and chat association all lead
 * to refreshCourse, which reloads the details and runs the same onCourseLoaded path. Screen-cast
 * state lives in screenControlStatus, written both by toggleScreenCast callbacks and by the
 * lifecycle listener registered in onResume.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.file.ClazzMenuItem;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.courseschedule.ui.CourseScheduleFragment;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.fanya.view.TeacherClazzListHeader;
import com.elnoren.mobile.fanya.viewmodel.TeacherCourseModel;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.CourseNavTracker;
import app.course.api.CourseUrls;
import database.ClassInfo;
import database.DatabaseHelper;
import app.net2.Resource2;
import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class TeacherClazzListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the class task screen opened from a row tap; onActivityResult ignores its
     * result when from equals FROM_DEFAULT, and otherwise may merge a returned course or finish
     * the host activity.
     */
    public static final int REQUEST_CODE_CLASS_TASK = 33027;
    /**
     * Shared by class rename and class sort; any result under this code, even a cancel, makes
     * onActivityResult call refreshCourse.
     */
    public static final int REQUEST_CODE_CLAZZ_EDIT = 33031;
    /**
     * A result under this code carries back either the managed course or a deleteCourse flag,
     * handled in onActivityResult.
     */
    public static final int REQUEST_CODE_COURSE_MANAGE = 33028;

    /**
     * Last keyword applied by searchClazz; a repeat of the same keyword returns early so the model
     * is not queried again. Nothing here resets it.
     */
    private String searchKeyword;

    /**
     * The working course. It starts with only id, name, isMirror and fid from CourseParams and is
     * replaced wholesale by loadCourse and onActivityResult, so code must read the field each time
     * rather than keep an older instance. Most actions dereference it without a null check and
     * rely on onCreateView having set it.
     */
    private Course course;
    /**
     * Set only when the arguments carry chatCourseInfo; when present, onCourseLoaded checks
     * whether any class is bound to this chat and offers the association dialog if not.
     */
    private ChatCourseInfo chatInfo;
    /**
     * Null until loadCourseAuthority delivers; refreshMenuItems and refreshCourseHeader check for
     * null before reading it.
     */
    private CourseAuthority authority;
    private TeacherCourseModel courseModel;
    /**
     * The list the adapter renders. The same instance is handed to TeacherClazzAdapter in
     * initView, so it is always cleared and refilled in place rather than reassigned, and row
     * positions from the list view index straight into it.
     */
    private final List<Clazz> clazzes = new ArrayList<>();
    /**
     * Set once applyCourse has accepted a class list; refreshCourse then keeps the loading view
     * hidden so reloads do not flash it. Reset to false when a detail reload returns no course.
     */
    private boolean courseLoaded = false;
    /**
     * -1 until the first status arrives. Value 1 makes the cast view ask for confirmation before
     * toggling and shows the close text, icon and color; any other value shows the open state.
     */
    private int screenControlStatus = -1;
    private CourseAssistantManager courseHelper;
    /**
     * When the from argument equals this value, the search bar, toolbar and cast control are
     * hidden, the header and footer are never added to the list, and class task results are
     * ignored.
     */
    public static final int FROM_DEFAULT = 1;
    /**
     * Read from the from argument in onCreateView, 0 when the key is absent.
     */
    private int from;
    /**
     * Swipe actions shared by every class row, rebuilt by refreshMenuItems. menuClickListener maps
     * a tapped menu back to its action by comparing titles with string resources, so the titles
     * created here and the resources compared there must stay in step.
     */
    private List<ClazzMenuItem> menuItems = new ArrayList<>();
    /**
     * Created on first use and reused for each class; editClassName also reads it to update a
     * class name while it is showing.
     */
    private ClassQrCodeDialog qrDialog;

    // UI
    private CToolbar toolbar;
    private StiffSearchBar searchBar;
    private TextView noClazzText;
    private TextView deleteTipText;
    private TextView curriculumTipsText;
    private CurriculumTipsFooter tipsFooter;
    private TextView screenControlText;
    private SwipeRecyclerView clazzListView;
    private View screenCastView;
    private View loadingView;
    private TeacherClazzAdapter clazzAdapter;
    private TeacherClazzListHeader header;
    private NBSTraceUnit _nbs_trace;
    /**
     * Row callbacks from the adapter: onItemClick opens the class QR code, and isReadOnly returns
     * true only when a course exists and its charge flag is 1.
     */
    private TeacherClazzAdapter.ClazzItemListener clazzListener = new TeacherClazzAdapter.ClazzItemListener() {
        @Override
        public void onItemClick(Clazz clazz) {
            showClazzQr(clazz);
        }

        @Override
        public void onDiscussClick(Clazz clazz) {

        }

        @Override
        public boolean isReadOnly() {
            if (course != null) {
                return isChargeCourse();
            }
            return false;
        }

        @Override
        public void onChatClick(Clazz clazz) {
        }

        @Override
        public void onStatisticClick(Clazz clazz) {
        }
    };
    /**
     * Forwards header actions to this fragment; shortcut taps pass their HeaderItem to
     * onHeaderItemClick, which dispatches by title.
     */
    private TeacherClazzListHeader.ClazzHeaderListener headerListener = new TeacherClazzListHeader.ClazzHeaderListener() {
        @Override
        public void onAddClazz() {
            openCreateClazz();
        }

        @Override
        public void onSearchClick() {
            openClazzSearch();
        }

        @Override
        public void onPlayClick() {
            playVideo();
        }

        @Override
        public void onItemClick(HeaderItem item) {
            onHeaderItemClick(item);
        }
    };
    /**
     * A row tap opens the class task screen for a result, so its outcome reaches onActivityResult
     * under REQUEST_CODE_CLASS_TASK.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            final Clazz clazz = clazzes.get(position);
            CourseNavTracker.reportEvent5116();
            openClazzTask(clazz, REQUEST_CODE_CLASS_TASK);
        }
    };
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            // Only role 1 may reorder by long press, matching the sort entry refreshMenuItems adds
            // for that same role.
            if (course != null && course.role == 1) {
                openClazzSort();
            }
        }
    };
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Repeated taps within the library's fast-click window are dropped before any menu
            // work.
            if (CommonUtils.isFastClick()) {
                return;
            }
            final Clazz clazz = clazzes.get(adapterPosition);
            // The menu index lines up with menuItems because menuCreator adds one swipe item per
            // entry in the same order.
            int position = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            menuBridge.closeMenu();
            // The tapped title selects the action; a title matching none of the three resources
            // does nothing.
            String menu = menuItems.get(position).title;
            if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_sort), menu)) {
                openClazzSort();
            } else if (StringUtils3.isEqual(getString(R.string.common_rename), menu)) {
                openEditClazz(clazz);
            } else if (StringUtils3.isEqual(getString(com.gartetor.R.string.common_delete), menu)) {
                confirmDeleteClazz(clazz);
            }
        }
    };

    /**
     * Builds the right-side swipe menu for a row from the current menuItems, so every row gets the
     * same actions, colored from each item's color resource; an empty menuItems adds nothing to
     * the row.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // 添加右侧的，如果不添加，则右侧不会出现菜单。
            for (ClazzMenuItem item : menuItems) {
                SwipeMenuItem menu = createMenuItem(item.title, getResources().getColor(item.color));
                rightMenu.addMenuItem(menu);
            }
        }
    };
    /**
     * Reused only to measure label widths in createMenuItem; its text size is set there before
     * each measurement.
     */
    private Paint textPaint = new Paint();

    /**
     * Observes the model's result data, registered in observeChatCourse. Status 1 counts as a
     * successful association: the course list is refetched, the returned Clazz gets the chat id
     * and class name from chatInfo, a toast is shown, and the class list for that chat is loaded;
     * once that load succeeds the course is refreshed.
     */
    private Observer<Result> chatAssociateObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null && result.getStatus() == 1) {
                // 关联成功
                MyCourseManager.getInstance().fetchCourses(getContext(), TeacherClazzListFragment.this);
                // The payload is cast to Clazz; the chat id is copied onto it before it is used as
                // a key in the getClazzList request below.
                Clazz data = (Clazz) result.getData();
                data.chatid = chatInfo.getChatid();
                data.name = chatInfo.getClazzName();
                // A blank server message falls back to the default success text.
                String toast = CommonUtils2.isBlank(result.getMessage()) ?
                        getContext().getString(R.string.clazz_chat_associate_course_success) : result.getMessage();
                CxToast.makeText(getContext(), toast).show();

                CourseRepository2.getInstance()
                        .getClazzList(course.id, data.chatid, data.id)
                        .observe(TeacherClazzListFragment.this, new Observer<Resource2<String>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<String> resource) {
                                if (resource != null && resource.isSuccess()) {
                                    refreshCourse();
                                }
                            }
                        });
            }

        }
    };

    /**
     * Shared by the empty-list hint and the screen-cast view; every path, including the early
     * return, pairs the instrumentation enter and exit calls.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tv_no_clazz_message) {
                openCreateClazz();
            } else if (id == R.id.ll_screen_cast) {
                // With status 1 the user confirms through showCloseDialog first; any other status
                // sends a toggle straight away, unless the tap repeats within the 300 interval
                // passed to isFastClick.
                if (screenControlStatus == 1) {
                    showCloseDialog();
                } else {
                    if (CommonUtils.isFastClick(300)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    toggleScreenCast(false);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * The left action goes back through the host activity; the right action, shown only by
     * setupHeaderItems, opens course management.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar source, View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                CourseNavTracker.reportEvent5108();
                openCourseManage();
            }
        }
    };
    /**
     * Registered in onResume bound to this fragment's lifecycle and removed in onDestroy; each
     * tick stores the status and repaints the button.
     */
    private ProgressListener screenCastListener = new ProgressListener() {
        @Override
        public void onTick(int controlStatus) {
            screenControlStatus = controlStatus;
            updateScreenControlButton();
        }
    };

    /**
     * Only the params argument is set here; chatCourseInfo and from, which onCreateView also
     * reads, stay absent unless a caller adds them to the arguments.
     */
    public static TeacherClazzListFragment newInstance(CourseParams params) {
        TeacherClazzListFragment fragment = new TeacherClazzListFragment();
        Bundle args = new Bundle();
        args.putParcelable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    // 导航跳转 PPT
    private void openCoursePpt() {
        // Starts the PPT screen with the same openMode and course extras as openCoursePptEditor;
        // the navigation entry for course ware uses this path.
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("openMode", 30576);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    private void openGroupChat(int position) {
        // position is handed to the topic list intent along with the course's class list;
        // openDiscussion passes -1.
        startActivity(GroupUtils.createCourseTopicListIntent(getContext(), null, course.bbsid, null, course, 1, position, course.clazzList));
    }

    /**
     * 打开讨论
     */
    private void openDiscussion(String bbsid, String name, int position) {
        // A missing bbsid stops here with a toast before any class list check.
        if (StringUtils3.isEmpty(bbsid)) {
            CxToast.makeText(getActivity(), "课程bbsid不能为空").show();
            return;
        }

        // With no class list loaded yet, the course status is fetched first and loadClazzAndOpen
        // opens the topic list through openGroupChat when that status is 1.
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            loadClazzAndOpen(position);
            return;
        }
        startActivity(GroupUtils.createCourseTopicListIntent(getContext(), null, course.bbsid, null, course, 1, position, course.clazzList));
    }

    /**
     * Dispatches by comparing the item title with the same string resources setupHeaderItems used
     * to build the items, so both sides must use matching resources; a blank title or one matching
     * nothing does nothing. Most branches report a navigation event before opening their screen.
     */
    private void onHeaderItemClick(HeaderItem headerItem) {
        String title = headerItem.getTitle();
        if (StringUtils3.isBlank(title)) {
            return;
        }
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            openCoursePptEditor();
            CourseNavTracker.reportEvent5009();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            CourseNavTracker.reportEvent5077();
            openKnowledge();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            CourseNavTracker.reportEvent5083();
            openCourseData();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            CourseNavTracker.reportEvent5087();
            openNoticeList();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            CourseNavTracker.reportEvent5089();
            openHomework();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            CourseNavTracker.reportEvent5095();
            openExamWeb();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            CourseNavTracker.reportEvent5101();
            openDiscussion(course.bbsid, null, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            CourseNavTracker.reportEvent5104();
            openStatistics();
        } else if (Objects.equals(getResources().getString(R.string.teach_course_ware), title)) {
            openCoursePpt();
        }
    }

    private void openHomework() {
        MoocActionManager manager = MoocActionManager.getInstance();
        // The course id is formatted into the publish-list URL and opened as a web tool with an
        // empty title.
        String url = String.format(app.api2.ApiUrls.publishListUrl(), course.id);
        manager.openToolWeb(getActivity(), "", 2, url);
    }

    private void openExamWeb() {
        MoocActionManager manager = MoocActionManager.getInstance();
        // The course id is formatted into the teacher exam URL and opened as a web tool with a
        // fixed title.
        String url = String.format(app.api2.ApiUrls.examTeacherUrl(), course.id);
        manager.openToolWeb(getContext(), "已发放", 1, url);
    }

    private void openCourseManage() {
        // Mirror courses are managed through a web tool; others use the native screen with request
        // code REQUEST_CODE_COURSE_MANAGE.
        if (course.isMirror == 1) {
            MoocActionManager manager = MoocActionManager.getInstance();
            String manageUrl = String.format(app.api2.ApiUrls.courseManageUrl(), course.id);
            manager.openToolWeb(getActivity(), "", 2, manageUrl);
        } else {
            Intent intent = new Intent(getContext(), CourseManageActivity.class);
            intent.putExtra("authority", this.authority);
            intent.putExtra("course", (Parcelable) course);
            startActivityForResult(intent, REQUEST_CODE_COURSE_MANAGE);
        }
    }

    /**
     * Called from a screen-cast toggle callback; the isAdded check stops it from starting an
     * activity when that callback arrives after the fragment has detached.
     */
    private void openCourseWebPage() {
        if (!isAdded()) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // The page shows the course by id, with the client tool and toolbar type both set to 0.
        params.setUrl(ApiUrls.scannerCoursePageUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCoursePptEditor() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("openMode", 30576);
        startActivity(intent);
    }

    /**
     * Uses the first class id, or an empty string with no classes, and an empty person id when
     * blank; mirror courses get the mirror stat URL. Example: classes [c1, c2] with personid p
     * format the URL with (course.id, c1, p).
     */
    private void openStatistics() {
        MoocActionManager manager = MoocActionManager.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String clazzId = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            clazzId = course.clazzList.get(0).id;
        }
        String personId = CommonUtils2.isNotBlank(course.personid) ? course.personid : "";
        String url = course.isMirror == 1 ? String.format(app.api2.ApiUrls.mirrorCourseStatUrl(), course.id, clazzId, personId) :
                String.format(app.api2.ApiUrls.mobileIndexUrl(), course.id, clazzId, personId);
        manager.openCourseTool(getContext(), title, 2, url, course);
    }

    private void openSchedule() {
        Bundle bundle = new Bundle();
        // The schedule fragment receives the course role as kebiao_role.
        bundle.putInt("kebiao_role", course.role);
        FragmentLauncher.startFragment(getContext(), CourseScheduleFragment.class, bundle);
    }

    private void openClazzSearch() {
        Intent intent = new Intent(getContext(), ClazzSearchActivity.class);
        // The search screen receives the course converted to CourseParams plus a fixed searchType.
        intent.putExtra("params", CourseHelper.toCourseParams(course));
        intent.putExtra("searchType", 31);
        startActivity(intent);
    }

    /**
     * Public entry for searching classes: it returns early before a course exists, for an empty
     * key and for the keyword already applied. The adapter gets the key before results arrive, and
     * each emission replaces clazzes in place.
     */
    public void searchClazz(final String key) {
        if (course == null) {
            return;
        }
        if (StringUtils3.isEmpty(key)) {
            return;
        }
        if (StringUtils3.isEqual(searchKeyword, key)) {
            return;
        }
        searchKeyword = key;
        clazzAdapter.setSearchKey(searchKeyword);
        courseModel.searchClazz(course, key).observe(this, new Observer<List<Clazz>>() {
            @Override
            public void onChanged(@Nullable List<Clazz> clazzList) {
                clazzes.clear();
                clazzes.addAll(clazzList);
                // An empty result reuses deleteTipText as a no-result message, restyling it with
                // its own size and color; a non-empty result hides it again.
                if (clazzes.isEmpty()) {
                    deleteTipText.setText(getResources().getString(com.gartetor.R.string.common_no_search_result));
                    deleteTipText.setVisibility(View.VISIBLE);
                    deleteTipText.setTextSize(17); //单位sp
                    deleteTipText.setTextColor(getResources().getColor(R.color.gray_999999));
                } else {
                    deleteTipText.setVisibility(View.GONE);
                }
                clazzAdapter.notifyDataSetChanged();
            }
        });
    }

    private void openNoticeList() {
        // Notices need at least one class; without one the user is told to create a class first.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openNoticeFragment();
        } else {
            CxToast.makeText(getActivity(), "请先新建班级").show();
        }
    }

    private void openNoticeFragment() {
        Bundle args = new Bundle();
        // The notice list opens with an empty keyword and the course's id, name, mirror flag, fid
        // and class list.
        args.putString("kw", "");
        args.putString("courseId", course.id);
        args.putString("courseName", course.name);
        args.putInt("isMirror", course.isMirror);
        args.putString("fid", course.fid);
        args.putParcelableArrayList("clazzList", CourseHelper.copyClazzList(course));
        FragmentLauncher.startFragment(getContext(), NoticeListFragment.class, args);
    }

    private void openCourseData() {
        Intent cachedIntent = new Intent(getActivity(), TeacherCourseDataActivity.class);
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setCourseId(course.id);
        courseArgs.setMappingCourse(course.mappingcourseid);
        courseArgs.setCourseName(course.name);
        courseArgs.setPersonId(course.personid);
        courseArgs.setIsMirror(course.isMirror);
        // Business mode is derived from the mirror flag, so a mirror course always opens in
        // business mode.
        courseArgs.setBusiness(course.isMirror == 1);
        courseArgs.setFid(course.fid);
        courseArgs.setCourseAuthority(authority);
        cachedIntent.putExtra("courseArgs", courseArgs);
        startActivity(cachedIntent);
    }

    // 导航跳转 Video
    private void playVideo() {

        courseModel.loadCloudMedia(course.objectid).observe(this, new Observer<CloudMediaResponse>() {
            @Override
            public void onChanged(@Nullable CloudMediaResponse response) {
                if (response != null) {
                    CloudVideoObject video = response.getData();
                    Intent cached = new Intent(getContext(), ExtendPlayerActivity.class);
                    String url = "";
                    if (video != null) {
                        url = video.getHd();
                        if (StringUtils3.isBlank(url)) {
                            // 高清视频的URL为空使用普清的URL
                            url = video.getSd();
                        }
                    }
                    if (StringUtils3.isBlank(url)) {
                        CxToast.makeText(getContext(), "获取视频播放地址出错！").show();
                        return;
                    }
                    // The chosen address is wrapped as a single HD clarity entry even when it came
                    // from the SD fallback.
                    VideoItem videoItem = buildVideoItem(url);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", videoItem);
                    bundle.putBoolean("videoCompleteExist", true);
                    cached.putExtras(bundle);
                    startActivity(cached);
                }
            }
        });
    }

    /**
     * Skipped when detached because it reads resources. Status 1 shows the close text, icon and
     * color; any other value, including the initial -1, shows the open state.
     */
    private void updateScreenControlButton() {
        if (!isAdded()) {
            return;
        }
        if (screenControlStatus == 1) {
            screenControlText.setText(getResources().getString(R.string.mission_control_close));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            screenControlText.setText(getResources().getString(R.string.mission_control_open));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     * Must run after the course is replaced, since it reads the new title, settings, state and
     * cover; it also needs the toolbar, header and activity to exist.
     */
    private void refreshCourseHeader() {
        // 刷新标题
        toolbar.getTitleView().setText(course.name);

        // 更新头部封面
        // 刷新封面状态
        if (course.coursesetting != null && course.isMirror != 1) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        header.hideCover();
                    } else {
                        header.showCover();
                    }
                }
            }
        } else {
            header.hideCover();
        }

        // coursestate 1 hides add-class whatever the authority; otherwise a courseset of 0 hides
        // it, and a null authority or any other courseset shows it. setupHeaderItems applies the
        // same rule.
        if (course.coursestate == 1) {
            // 结束课程
            header.hideAddClazz();
        } else {
            if (authority != null && authority.getCourseset() == 0) {
                header.hideAddClazz();
            } else {
                header.showAddClazz();
            }
        }
        // The cover URL is sized to the screen width by 202 dp; the second argument to loadCover
        // is true whenever the course has an objectid, the id playVideo loads.
        String url = ImageUrlUtils.shapedUrl(course.imageurl,
                ScreenUtil.getScreenMetrics(requireActivity()).getWidth(),
                (int) DimensionUtils.dpToPx(requireActivity(), 202), 1
        );
        header.loadCover(url, !StringUtils3.isEmpty(course.objectid));
    }

    /**
     * Started without a request code, so onActivityResult does not reload the list after class
     * creation.
     */
    private void openCreateClazz() {
        CourseNavTracker.reportEvent5115();
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开编辑班级页面
     */
    private void openEditClazz(Clazz clazz) {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CLAZZ_EDIT);
    }

    /**
     * 打开学习任务页面
     */
    private void openClazzTask(Clazz clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Applies the course first. When opened with chatInfo, it then offers the association dialog
     * if no class carries the chat's id, which includes a null or empty class list; when a class
     * matches, applyCourse runs a second time with the same course.
     */
    private void onCourseLoaded(Course courseNew) {
        applyCourse(courseNew);
        if (chatInfo != null) {
            // 进群入口进入
            if (courseNew.clazzList == null || courseNew.clazzList.isEmpty()) {
                // 外面遍历结果为空时，显示关联dialog
                showAssociateDialog();
            } else {
                boolean contain = false;
                for (Clazz clazz : courseNew.clazzList) {
                    if (Objects.equals(chatInfo.getChatid(), clazz.chatid)) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    // 课程已存在，但是班级没有关联群聊，显示关联dialog
                    showAssociateDialog();
                } else {
                    applyCourse(courseNew);
                }
            }

        }
    }

    /**
     * A null class list leaves everything unchanged, including courseLoaded. Otherwise the list is
     * written to the course and the cache, the class ids go to the model, clazzes is refilled and
     * the swipe menu rebuilt before the adapter is notified and the tips updated.
     */
    private void applyCourse(Course courseNew) {
        // 有班级列表才更新界面
        if (courseNew.clazzList != null) {
            course.clazzList = courseNew.clazzList;
            ClazzCacheRepository.getInstance(getContext()).saveCourseClazzes(courseNew);
            saveClazzList();
            clazzes.clear();
            clazzes.addAll(courseNew.clazzList);
            clazzAdapter.setMirrorMode(course.isMirror);
            courseLoaded = true;
            // 设置课程操作菜单
            refreshMenuItems();
            clazzAdapter.notifyDataSetChanged();
            // 更新提示区
            updateEmptyTip();
            // 显示班级新建状态
            if (clazzes.isEmpty()) {
                if (course.coursestate == 0) {
                    String tips1 = getString(R.string.course_create_class_tag1);
                    String tips2 = getString(R.string.course_create_class_tag2);
                    String tips3 = getString(R.string.course_create_class_tag3);
                    SpannableStringBuilder builder = new SpannableStringBuilder(tips1 + tips2 + tips3);
                    // Only the middle string is colored. Example: tag1 of length 4 and tag2 of
                    // length 2 give a span from 4 to 6.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), tips1.length(), tips1.length() + tips2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noClazzText.setText(builder);
                    // The hint is tappable and opens class creation through clickListener.
                    noClazzText.setOnClickListener(clickListener);
                    noClazzText.setVisibility(View.VISIBLE);
                }
            } else {
                noClazzText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts hidden; updateEmptyTip later decides whether this fixed tip or the list footer shows.
     */
    private void setupCurriculumTips() {
        curriculumTipsText.setVisibility(View.GONE);
        // 课表
        String schedule = getResources().getString(R.string.curriculum_tips);
        String schedule1 = getResources().getString(R.string.curriculum_tips1);
        SpannableString clickableStr = new SpannableString(schedule + schedule1);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openSchedule();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        // The second string becomes the link. Example: lengths 5 and 3 make the clickable span
        // cover 5 to 8, and a tap opens the schedule.
        clickableStr.setSpan(clickableSpan, schedule.length(), schedule.length() + schedule1.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // removes the press tint.
        curriculumTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        curriculumTipsText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //设置内容
        curriculumTipsText.setText(clickableStr);
    }

    /**
     * 确认删除班级
     */
    private void confirmDeleteClazz(Clazz clazz) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.course_delete_message))
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazz(clazz);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * A null code returns without showing. The dialog is reused, so every field is set again for
     * the given class before show, replacing the values of the class shown last.
     */
    private void showQrCode(CourseQrCode qr, Clazz clazz) {
        if (qr == null) {
            return;
        }
        if (qrDialog == null) {
            qrDialog = new ClassQrCodeDialog(getContext());
        }
        qrDialog.setQrCode(qr);

        qrDialog.setClazzId(clazz.id);
        qrDialog.setClazzName(clazz.name);
        qrDialog.setCourseName(course.name);
        qrDialog.setCourse(course);
        qrDialog.setCourseNameVisible(false);
        qrDialog.show();

    }

    /**
     * The chat's course name appears in the message and becomes the class name for
     * createChatClazz, empty when absent.
     */
    private void showAssociateDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(String.format(getResources().getString(R.string.chat_associate_clazz), chatInfo.getCoursename()))
                .setPositiveButton(getResources().getString(R.string.associate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String className = "";
                            if (!StringUtils3.isEmpty(chatInfo.getCoursename())) {
                                className = chatInfo.getCoursename();
                            }
                            courseModel.createChatClazz(TeacherClazzListFragment.this, course, chatInfo.getChatid(), className);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Confirmation used when the status is 1; the positive button sends the same non-single toggle
     * as a direct tap.
     */
    private void showCloseDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleScreenCast(false);
                    }
                })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Bound to the view lifecycle, so chatAssociateObserver stops receiving once the view is
     * destroyed.
     */
    private void observeChatCourse() {
        courseModel.getResultData().observe(getViewLifecycleOwner(), chatAssociateObserver);
    }

    /**
     * Compares the person id held before the reload with the reloaded course's. A non-empty id
     * other than "0" that differs, on a non-mirror course, refetches the course list at
     * application scope. Example: p1 before and p2 after triggers a fetch; "0" before does not.
     */
    private void checkChatPerson(String lastPerson) {
        if (!StringUtils.isEmpty(lastPerson)
                && !"0".equals(lastPerson)
                && !Objects.equals(course.personid, lastPerson)
                && course.isMirror != 1
        ) {
            MyCourseManager.getInstance().fetchCourses(AppLifecycleManager.getInstance().getApplication(), getViewLifecycleOwner());
        }
    }

    /**
     * 删除班级
     */
    private void deleteClazz(final Clazz clazz) {
        // The class is checked through loadClassBaseInfo with the value 1; when verification is
        // required, the callback calls deleteClazz again, which starts a fresh request. A
        // successful response with status true shows a toast, refetches the course list and
        // reloads the classes; status false shows the server message.
        courseModel.loadClassBaseInfo(course, clazz.id, 1, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteClazz(clazz);
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                if (response.isLoading()) {

                } else if (response.isSuccess()) {
                    if (response.data != null) {
                        CourseBaseResponse baseResponse = response.data;
                        if (baseResponse.isStatus()) {
                            CxToast.makeText(getActivity(), getResources().getString(R.string.teacher_course_delete_clazz)).show();
                            MyCourseManager.getInstance().fetchCourses(getContext(), TeacherClazzListFragment.this);
                            refreshCourse();
                        } else {
                            CxToast.makeText(getContext(), baseResponse.getMsg()).show();
                        }
                    }
                } else if (response.isError()) {

                }
            }
        });
    }

    /**
     * Builds the shortcut row from authority flags: each flag equal to 1 adds its item in a fixed
     * order, and the chapter item is always present. Example: only notice and homework set give
     * chapter, notice, homework.
     */
    private void setupHeaderItems() {
        List<HeaderItem> items = new ArrayList<>();
        HeaderItem ppt = new HeaderItem(getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem chapter = new HeaderItem(getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem data = new HeaderItem(getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher);
        HeaderItem notice = new HeaderItem(getResources().getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice);
        HeaderItem homework = new HeaderItem(getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        HeaderItem exam = new HeaderItem(getResources().getString(R.string.course_exam), R.drawable.course_exam_teacher);
        HeaderItem discuss = new HeaderItem(getResources().getString(R.string.course_discuss), R.drawable.course_discuss_teacher);
        HeaderItem statistic = new HeaderItem(getResources().getString(R.string.course_teacher_statistic), R.drawable.course_statistic_teacher);
        if (authority.getAllowedUsePpt() == 1) {
            // 显示PPT
            items.add(ppt);
        }
        // 显示课程章节
        items.add(chapter);
        if (authority.getInformation() == 1) {
            items.add(data);
        }
        if (authority.getNotice() == 1) {
            items.add(notice);
        }
        if (authority.getHomework() == 1) {
            items.add(homework);
        }
        if (authority.getExamine() == 1) {
            items.add(exam);
        }
        if (authority.getDiscuss() == 1) {
            items.add(discuss);
        }
        if (authority.getStatistics() == 1) {
            items.add(statistic);
        }

        if (course.coursestate == 1) {
            // 结束课程
            header.hideAddClazz();
        } else {
            if (authority != null && authority.getCourseset() == 0) {
                header.hideAddClazz();
            } else {
                header.showAddClazz();
            }
        }

        // The manage action shows only when courseset is 1 and the role is not 4; every other case
        // hides it.
        if (authority.getCourseset() == 1) {
            if (course.role == 4) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        if (clazzAdapter != null) {
            clazzAdapter.setCourseAuthority(authority);
        }
        // The header is hidden in initView and revealed only once the authority has built its
        // items.
        header.showContentView();
        header.setUp(items);
    }

    /**
     * Shares REQUEST_CODE_CLAZZ_EDIT, so returning from sorting reloads the course.
     */
    private void openClazzSort() {
        Intent intent = new Intent(getActivity(), ClazzSortActivity.class);
        intent.putExtra("courseid", course.id);
        startActivityForResult(intent, REQUEST_CODE_CLAZZ_EDIT);
    }

    private void showClazzQr(final Clazz clazz) {
        // The QR code is loaded for the class and course id; onQrCodeResult shows it once loading
        // ends successfully.
        courseModel.loadQrCode(clazz, course.id).observe(this, response -> {
                    onQrCodeResult(clazz, response);
        });
    }

    private void openKnowledge() {
        Intent cachedIntent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
        cachedIntent.putExtra("course", (Parcelable) course);
        cachedIntent.putExtra("authority", authority);
        cachedIntent.putExtra("role", course.role);
        startActivity(cachedIntent);
    }

    private void initPending() {
    }

    /**
     * Captures the person id before the request so checkChatPerson can compare it with the
     * reloaded course.
     */
    private void loadCourse() {
        // 课程初始化信息
        loadingView.setVisibility(View.VISIBLE);
        String lastPerson = course.personid;
        courseModel.loadCourseNode(course, this)
                .observe(getViewLifecycleOwner(), new Observer<Result<Course>>() {
                    @Override
                    public void onChanged(@Nullable Result<Course> courseApiResponse) {
                        try {
                            loadingView.setVisibility(View.GONE);
                            if (courseApiResponse != null && courseApiResponse.getStatus() == 1) {
                                // A status-1 response whose raw JSON has an error key is dropped
                                // with the loading view already hidden; a parse failure is caught
                                // below.
                                JSONObject jsonObject = new JSONObject(courseApiResponse.getRawData());
                                if (jsonObject.has("error")) {
                                    return;
                                }
                                Course courseNew = courseApiResponse.getData();
                                if (courseNew != null) {
                                    // isMirror and fid come from the params, so they are carried
                                    // over onto the freshly loaded course before it replaces the
                                    // current one.
                                    courseNew.isMirror = course.isMirror;
                                    courseNew.fid = course.fid;
                                    course = courseNew;
                                    checkChatPerson(lastPerson);
                                    // Role 4 shows a no-authority tip, hides management and
                                    // rewrites the recent record for the course key, then stops
                                    // without applying classes or the header.
                                    if (course.role == 4) {
                                        deleteTipText.setVisibility(View.VISIBLE);
                                        deleteTipText.setText(getResources().getString(R.string.course_delete_no_authority));
                                        toolbar.getRightAction().setVisibility(View.GONE);
                                        // The key is tea_ followed by the course id; the same
                                        // delete and add pair runs on the deleted-course path
                                        // below.
                                        ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + course.id);
                                        RecentResourceManager.getInstance().addRecentRecord("100000002", "tea_" + course.id);
                                        return;
                                    }
                                    refreshCourseHeader();
                                    onCourseLoaded(courseNew);
                                } else {
                                    // A null course is reported as already deleted, its record is
                                    // rewritten the same way, and the host activity finishes.
                                    CxToast.makeText(getContext(), getResources().getString(R.string.course_already_delete)).show();
                                    ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + course.id);
                                    RecentResourceManager.getInstance().addRecentRecord("100000002", "tea_" + course.id);
                                    getActivity().finish();
                                }
                            } else {
                                loadingView.setVisibility(View.GONE);
                                // Falls back to a generic error text when the response itself is
                                // null.
                                String msg = "获取课程信息出错！";
                                if (courseApiResponse != null) {
                                    msg = courseApiResponse.getMessage();
                                }
                                CxToast.makeText(getContext(), msg).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each authority update rebuilds the header shortcuts and the swipe menu; verification reruns
     * the whole load. loadCourse starts right after without waiting, so the two results may arrive
     * in either order.
     */
    private void loadCourseAuthority() {
        // 先加载权限
        courseModel.loadCourseAuthority(course.id, TeacherClazzListFragment.this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourseAuthority();
            }
        }).observe(getViewLifecycleOwner(), new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authority = courseAuthority;
                setupHeaderItems();
                refreshMenuItems();
            }
        });
    }

    private void loadInitialData() {
        // 加载初始数据
        loadCourseAuthority();
        loadCourse();
    }

    private void loadClazzAndOpen(final int position) {
        // Fetches the course status; status 1 opens the topic list at position, any other status
        // shows the server message. Verification reruns the call with the same position.
        courseModel.loadCourseStatusInfo(course.id, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadClazzAndOpen(position);
            }
        }, this).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        Result resourceResult = apiResponse.data;
                        if (resourceResult.getStatus() == 1) {
                            openGroupChat(position);
                        } else {
                            CxToast.makeText(getActivity(), resourceResult.getMessage()).show();
                        }
                    } else if (apiResponse.isError()) {

                    }
                }
            }
        });
    }

    /**
     * One HD clarity entry carrying the given URL and an empty name; playVideo passes it to the
     * player as videoItem.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
        list.add(clarityItem);
        address.setCarityList(list);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    /**
     * Waits until loading ends; on success the payload is unwrapped from TData and cast to
     * CourseQrCode before showQrCode.
     */
    private void onQrCodeResult(Clazz clazz, Resource2 resource) {
        if (!resource.isLoading()) {
            if (resource.isSuccess()) {
                if (resource.data != null) {
                    showQrCode((CourseQrCode) ((TData) resource.data).getData(), clazz);
                }
            } else if (resource.isError()) {

            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The analytics event is sent before super on each activity creation.
        MobclickAgent.onEvent(getContext(), "openTeacherCourse");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the RESULT_CANCELED path the returned course keeps the local
        // objectid and mappingcourseid, and the local course takes the returned coursesetting.
        if (requestCode == REQUEST_CODE_COURSE_MANAGE) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course courseNew = data.getParcelableExtra("course");
                boolean delete = data.getBooleanExtra("deleteCourse", false);
                if (delete) {
                    getActivity().finish();
                }
                courseNew.objectid = course.objectid;
                course.coursesetting = courseNew.coursesetting;
                courseNew.mappingcourseid = course.mappingcourseid;
                course = courseNew;
                refreshCourseHeader();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                boolean delete = data.getBooleanExtra("deleteCourse", false);
                if (delete) {
                    getActivity().finish();
                } else {
                    Course tempCourse = data.getParcelableExtra("course");
                    // RESULT_OK replaces the course with the returned one as it is, without
                    // carrying over objectid or mappingcourseid.
                    course = tempCourse;
                    refreshCourseHeader();
                }
            }
        } else if (requestCode == REQUEST_CODE_CLASS_TASK) {
            // Class task results are ignored when the screen was opened with FROM_DEFAULT.
            if (from == FROM_DEFAULT) {
                return;
            }
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course courseNew = data.getParcelableExtra("course");
                boolean delete = data.getBooleanExtra("deleteCourse", false);
                if (delete) {
                    getActivity().finish();
                }
                // Here all three fields come from the local course, unlike the manage branch,
                // where coursesetting flows from the local course to the returned one.
                courseNew.coursesetting = course.coursesetting;
                courseNew.objectid = course.objectid;
                courseNew.mappingcourseid = course.mappingcourseid;
                course = courseNew;
                refreshCourseHeader();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                boolean delete = data.getBooleanExtra("deleteCourse", false);
                if (delete) {
                    getActivity().finish();
                }
            } else if (resultCode != ClassTaskActivity.RESULT_CODE_STAY) {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CODE_CLAZZ_EDIT) {
            // Rename and sort both end here and reload whatever the result code.
            refreshCourse();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered at attach and unregistered in onDestroy; the subscribers below run on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent clazzInfo) {
        // 从编辑名字界面返回的通知
        if (qrDialog != null && qrDialog.isShowing()) {
            String clazzId = clazzInfo.getClazzId();
            String name = clazzInfo.getClazzName();
            if (!StringUtils3.isBlank(name) && StringUtils3.isEqual(clazzId, qrDialog.getClazzId())) {
                qrDialog.setClazzName(name);
            }
        }
        refreshCourse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClassInfo info) {
        // Events without a class id are ignored; any other triggers a reload.
        if (info.getClazzId() == null) {
            return;
        }
        refreshCourse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(DatabaseHelper helper) {
        // Any DatabaseHelper event reloads the course.
        refreshCourse();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The fragment is the search bar's click listener; a tap opens the search screen rather
        // than editing inline.
        if (v.getId() == R.id.serach_bar_clazz) {
            openClazzSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment", container);
        View view = inflater.inflate(R.layout.fragment_teacher_clazz_list, container, false);
        // The ViewModel is scoped to this fragment, so requests and LiveData live as long as it
        // does.
        courseModel = new ViewModelProvider(this).get(TeacherCourseModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            CourseParams courseParams = bundle.getParcelable("params");
            chatInfo = bundle.getParcelable("chatCourseInfo");
            // Without params the host activity is finished and the bare view returned before any
            // setup or loading.
            if (courseParams == null) {
                getActivity().finish();
                NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
                return view;
            }

            course = new Course();
            course.id = courseParams.getCourseId();
            course.name = courseParams.getCourseName();
            course.isMirror = courseParams.getMirror();
            course.fid = courseParams.getFid();
            // Defaults to 0, which differs from FROM_DEFAULT, so an absent value shows the full
            // screen.
            from = bundle.getInt("from", 0);
        }
        // initView must create the views and adapter before the tips setup, the loads and the chat
        // observer touch them.
        initView(view);
        setupCurriculumTips();
        initPending();
        loadInitialData();
        observeChatCourse();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");

        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onAttach and onResume.
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(screenCastListener);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
        super.onResume();
        // Each resume asks for the current cast status as a status-only request, then registers
        // the lifecycle-bound listener.
        toggleScreenCast(true);
        ClassCastScreenManager.getInstance().addLifecycleListener(this, screenCastListener);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
    }


    /**
     * Sort appears only for role 1; rename and delete appear only when courseset is 1. Example:
     * role 1 with courseset 0 gives just sort. The adapter is notified after the list changes.
     */
    private void refreshMenuItems() {
        menuItems.clear();
        // 排序
        if (course != null && course.role == 1) {
            ClazzMenuItem item = ClazzMenuItem.create(getResources().getString(R.string.clazz_option_sort), R.color.color_commen_move);
            menuItems.add(item);
        }

        // 编辑（重命名）
        // 删除
        if ((authority != null) && authority.getCourseset() == 1) {
            ClazzMenuItem rename = ClazzMenuItem.create(getString(R.string.common_rename), R.color.color_commen_stick);
            ClazzMenuItem delete = ClazzMenuItem.create(getString(com.gartetor.R.string.common_delete), R.color.common_delete);
            menuItems.add(rename);
            menuItems.add(delete);
        }

        clazzAdapter.notifyDataSetChanged();
    }

    private boolean isChargeCourse() {
        // A charge value of 1 is what makes the adapter treat rows as read-only.
        return course.charge == 1;
    }

    private void refreshCourse() {
        // 课程初始化信息
        if (courseLoaded) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // 获取当前页面的班级列表
        courseModel.loadCourseDetails(course, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                refreshCourse();
            }
        }).observe(this, new Observer<Result<Course>>() {
            @Override
            public void onChanged(@Nullable Result<Course> courseApiResponse) {
                loadingView.setVisibility(View.GONE);
                if (courseApiResponse != null && courseApiResponse.getStatus() == 1) {
                    Course courseNew = courseApiResponse.getData();
                    if (courseNew != null) {
                        onCourseLoaded(courseNew);
                    } else {
                        courseLoaded = false;
                    }
                }
            }
        });
    }


    private void saveClazzList() {
        // Sends the course id, mirror flag, fid and comma-joined class ids to the model after each
        // applied class list.
        courseModel.updateCourseMirror(course.id, course.isMirror, course.fid, getClazzIds());
    }

    /**
     * Example: ids a, b and c give "a,b,c"; a null or empty class list gives an empty string.
     */
    private String getClazzIds() {
        String classIds = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                Clazz clazz = course.clazzList.get(i);
                if (i == course.clazzList.size() - 1) {
                    classIds += clazz.id;
                } else {
                    classIds += clazz.id + ",";
                }
            }
        }
        return classIds;
    }

    /**
     * Chooses between the footer inside the list and the fixed curriculum tip. With 4 or fewer
     * items in the original adapter, or when the count does not exceed the gap between the last
     * and first visible positions, the fixed tip shows and the footer hides; otherwise the footer
     * shows. Example: 10 items with positions 0 to 5 visible show the footer.
     */
    private void updateEmptyTip() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) clazzListView.getLayoutManager();
        int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

        int sumCount = clazzListView.getOriginAdapter().getItemCount();
        if (sumCount <= 4 || sumCount <= (lastItemPosition - firstItemPosition) || lastItemPosition < -1) {
            tipsFooter.hideContent();
            curriculumTipsText.setVisibility(View.VISIBLE);
        } else {
            tipsFooter.showContent();
            curriculumTipsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Treats any accelerometer axis beyond 17 in either direction as a shake and then shows the
     * course helper's float window for the activity unless it is already showing.
     */
    public class ShakeDetector implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                final float x = sensorEvent.values[0];
                final float y = sensorEvent.values[1];
                final float z = sensorEvent.values[2];
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    if (!courseHelper.isFloatWindowShowing()) {
                        courseHelper.showForActivity(requireActivity());
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private void showShareDialog() {
        // Opens the chat window URL in the web app with an empty title.
        WebAppLauncher.launchWithTitle(this, "", CourseUrls.getChatWindowUrl());
    }

    /**
     * 请求屏幕投射状态
     *
     * @param toggleSingle 是否是单纯的状态请求
     */
    private void toggleScreenCast(boolean toggleSingle) {
        // The current screenControlStatus is passed along with the toggle flag; onResume passes
        // true and user taps pass false.
        ClassCastScreenManager.getInstance().fetchStatus(getContext(), "", toggleSingle, screenControlStatus, new ScreenCastCallback() {
            @Override
            public void onProgress(int status) {
                // 启动响应
                if (status == 2) {
                    // Status 2 opens the course web page only for a user toggle and leaves
                    // screenControlStatus unchanged; any other status is stored. The button is
                    // repainted in both cases.
                    if (!toggleSingle) {
                        openCourseWebPage();
                    }
                } else {
                    screenControlStatus = status;
                }
                updateScreenControlButton();
            }

            @Override
            public void onFinished() {
                // Finishing disables the cast text and an error re-enables it.
                screenControlText.setEnabled(false);
                screenControlText.setClickable(false);
            }

            @Override
            public void onError(String errorMessage) {
                screenControlText.setEnabled(true);
                screenControlText.setClickable(true);
            }
        });
    }

    private void initView(View view) {
        // 初始化TopBar
        toolbar = (CToolbar) view.findViewById(R.id.toolBar);
        // course must already be set here, since the title reads course.name.
        toolbar.getTitleView().setText(course.name);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.course_manage));
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        // The manage action starts hidden until setupHeaderItems decides from the authority and
        // role.
        toolbar.getRightAction().setVisibility(View.GONE);

        screenCastView = view.findViewById(R.id.ll_screen_cast);
        screenControlText = (TextView) view.findViewById(R.id.tv_screen_control);
        screenCastView.setOnClickListener(clickListener);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        deleteTipText = (TextView) view.findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
        noClazzText = (TextView) view.findViewById(R.id.tv_no_clazz_message);
        noClazzText.setVisibility(View.GONE);
        curriculumTipsText = (TextView) view.findViewById(R.id.tv_curriculum_tips);
        clazzListView = (SwipeRecyclerView) view.findViewById(R.id.rv_clazz);
        clazzListView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchBar = (StiffSearchBar) view.findViewById(R.id.serach_bar_clazz);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        searchBar.setOnClickListener(this);

        header = new TeacherClazzListHeader(getContext());
        tipsFooter = new CurriculumTipsFooter(getContext());
        tipsFooter.setClickListener(new CurriculumTipsFooter.TipsClickListener() {
            @Override
            public void onTipsClicked() {
                openSchedule();
            }
        });


        // Header and footer are added only for non-default entry and start hidden until the
        // authority and the tips logic reveal them.
        if (from != FROM_DEFAULT) {
            searchBar.setVisibility(View.VISIBLE);
            clazzListView.addHeaderView(header);
            clazzListView.addFooterView(tipsFooter);
            header.hideContentView();
            tipsFooter.hideContent();
            // 显示toolbar
            toolbar.setVisibility(View.VISIBLE);
            // 显示投屏操作（聚焦课程）
            screenCastView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏搜索
            searchBar.setVisibility(View.GONE);
            // 隐藏toolbar内容
            toolbar.setVisibility(View.GONE);
            // 隐藏投屏操作（聚焦课程）
            screenCastView.setVisibility(View.GONE);
        }

        // Re-evaluates footer against fixed tip whenever the scroll state changes, since the
        // visible positions change.
        clazzListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateEmptyTip();
            }
        });
        header.setOnItemOperationListener(headerListener);
        // The adapter is bound to the shared clazzes list after all listeners are set.
        clazzAdapter = new TeacherClazzAdapter(getContext(), clazzes);
        clazzListView.setSwipeMenuCreator(menuCreator);
        clazzListView.setOnItemClickListener(itemClickListener);
        clazzListView.setOnItemLongClickListener(itemLongClickListener);
        clazzListView.setOnItemMenuClickListener(menuClickListener);
        clazzAdapter.setListener(clazzListener);
        clazzListView.setAdapter(clazzAdapter);
    }

    /**
     * The width is the label width at 16 sp plus 12 dp of padding on each side; height -1 fills
     * the row. Example: a 40 px label where 24 dp is 72 px gives 112 px.
     */
    private SwipeMenuItem createMenuItem(String text, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int textWidth = (int) textPaint.measureText(text);
        int space = (int) DimensionUtils.dpToPx(getContext(), 12 * 2);
        int width = textWidth + space;
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }
}
