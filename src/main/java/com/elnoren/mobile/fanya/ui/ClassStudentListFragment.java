/*
 * Shows one student group of a class to a teacher as a paged, swipeable list, and lets the teacher
 * add, move, remove, score and promote members. readArguments first decides whether the screen can
 * open at all. onCreateView then wires views, the list, listeners and view-model observers, and
 * loadStudents or reloadStudentsBySearch fetch pages. Each page's raw JSON is parsed by
 * handleStudents and merged by handleSuccessResult into the shared students list. Swipe actions,
 * dialogs and child screens change members through network calls or request codes routed back into
 * onActivityResult, and the changed flag gathers those edits so onBackPressed can report them to
 * the caller.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.view.ChangeScoreDialog;
import com.elnoren.mobile.fanya.viewmodel.ClassStudentListViewModel;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.resource.db.CourseResourceDao;
import network.HttpClientBuilder;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.CourseApi;

/**
 * 班级成员管理列表视图
 * 这个页面用于展示编辑老师指定的学生分组中的学生
 */
@NBSInstrumented
public class ClassStudentListFragment extends BaseFragment implements BackPressHandler {
    public static final int REQUEST_CODE_BASE = 0xff00;

    /**
     * The four request codes are distinct so onActivityResult can tell which child screen is
     * answering. Each success branch there sets changed.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 0xfe00;  //@备注：添加学生
    public static final int REQUEST_CODE_MOVE_GROUP = 0xfe01;  //@备注：移动分组
    public static final int REQUEST_CODE_SEARCH = 0xfe02; //@备注：学生搜索
    public static final int REQUEST_CODE_BATCH_EDIT = 0xfe03; //@备注：批量编辑

    /**
     * These argument keys are shared by openSearch and readArguments. FROM_KEY holding
     * Constants.VALUE marks an instance opened from search.
     */
    public static final String SEARCH_MORE_KEY = "searchMore";
    public static final String FROM_KEY = "from";

    /**
     * Rows asked for per page by both the group-list and the search requests. handleSuccessResult
     * decides whether more pages remain by comparing the returned page number with the page count,
     * not with this size.
     */
    public static final int PAGE_SIZE = 20;

    public NBSTraceUnit traceUnit;

    public Clazz clazz;
    public Course course;
    public ClassManageInfo classInfo;
    public ClassManageGroup group;
    /**
     * Read from the arguments and forwarded unchanged into both the list and the search URLs. When
     * the screen is opened from search with searchMore 0, readArguments insists on a group.
     */
    public int searchMore;
    /**
     * Kept so that reloadStudentsBySearch can ask for later pages with the same term.
     */
    public String keyword; //搜索的学生名字

    public View titleBar;
    public View backButton;
    public TextView titleView;
    public Button rightButton;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public TextView emptyView;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Backing list handed to the adapter at creation. Loads, removals, score changes and leader
     * changes edit it in place and then call notifyDataSetChanged.
     */
    public List<ClassManageStudent> students = new ArrayList<>();

    public TeacherClassManageAdapter adapter;

    /**
     * Page number last reported by the server, 0 until the first success. The next list or search
     * request asks for pageIndex + 1, and a value of 1 or less makes handleSuccessResult clear the
     * list before appending.
     */
    public int pageIndex;
    /**
     * Cursor taken from the last successful page and sent with the next list request. While it is
     * blank, the request sends "0" in its place.
     */
    public String lastPersonId;
    /**
     * Set after member additions, group moves, removals, move-outs, score changes and successful
     * returns from search or batch edit. Assistant and leader changes do not set it. onBackPressed
     * reports it to the calling activity.
     */
    public boolean changed = false;
    public Handler handler = new Handler();
    /**
     * Only its class-management flag is read. A value of 1 enables the batch-edit menu entry and
     * every swipe menu.
     */
    public CourseAuthority authority;

    //@备注：分组方案
    public BrivoTiaPlan groupPlan;
    /**
     * Compared with Constants.VALUE by isFromSearch. That mode hides the title bar, skips the
     * search header and the initial load, and pages through reloadStudentsBySearch.
     */
    public int fromType; //是否来自搜索 0-正常班级  1-来自搜索

    /**
     * Handed to the adapter and to the search screen. menuItemListener branches on it to decide
     * what each swipe button does.
     */
    public int option = 0; //0-查看班级成员， 1-按分组管理成员 2-班级设置助教

    /**
     * Stays null until initFlowerLoader runs, so getFlowerOf returns null for every student until
     * then.
     */
    public FlowerLoader flowerManager;

    /**
     * Carries the group-leader requests. Its loading and course-data streams are observed in
     * observeViewModel.
     */
    public ClassStudentListViewModel viewModel;

    //@备注：存储当前班长选择的学生
    public ClassManageStudent leaderCandidate;

    /**
     * VALUE is the from-search marker that openSearch writes and isFromSearch tests.
     */
    public static class Constants {
        public static final int VALUE = 1;
    }

    /**
     * The arguments must carry class and course, plus classInfo and group unless the screen is
     * opened from search. Otherwise readArguments fails and onCreateView finishes the activity.
     */
    public static ClassStudentListFragment newInstance(Bundle args) {
        ClassStudentListFragment fragment = new ClassStudentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the leader requests and their results live as long as the
        // fragment does.
        viewModel = new ViewModelProvider(this).get(ClassStudentListViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered here and removed in onDestroyView, so score pushes only reach
        // the list while the view exists. If the host is not a MessageHost, the receiver is never
        // registered.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes every back press: the activity always finishes. RESULT_OK with an isChanged
        // extra is set only when an edit happened, so the caller can skip reloading otherwise.
        if (changed) {
            //表示有更新
            Intent data = new Intent();
            data.putExtra("isChanged", changed);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add-member, search and batch-edit results trigger a full reload from page one. A group
        // move instead removes just that student locally, using the userId the chooser returns,
        // without any reload.
        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                //表示有添加学生的动作
                loadStudents(true);
                changed = true;
            }
        } else if (requestCode == REQUEST_CODE_MOVE_GROUP) {
            // A missing result or a blank userId is ignored entirely, and changed stays as it was.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String userId = data.getStringExtra("userId");
                if (!StringUtils3.isBlank(userId)) {
                    changed = true;
                    removeStudentByUid(userId);
                    // removeStudentByUid has already lowered the group count, so the title shows
                    // the decremented number.
                    updateGroupTitle(group.getGroupStudentCount());
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //表示有操作
                changed = true;
                loadStudents(true);
            }
        } else if (requestCode == REQUEST_CODE_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                changed = true;
                loadStudents(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment", container);
        // Arguments are read first because bindViews and initRecyclerView dereference group. If
        // they are unusable, the activity closes and no view is returned.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
            return null;
        }
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        // The order matters: bindViews finds the recycler and buttons that initRecyclerView uses,
        // and initRecyclerView creates the adapter that bindListeners gives its listener to.
        bindViews(view);
        initRecyclerView();
        bindListeners();
        observeViewModel();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageHost) {
            if (messageReceiver != null) {
                ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Like onResume and onStart, this only brackets the superclass call with tracing hooks.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassStudentListFragment");
    }

    // 状态流之一：获取学生列表 start
    public final void loadStudents(boolean reset) {
        // Without a group plan, no request is made and a toast is shown, so the list stays as it
        // was.
        if(groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        // Page to request is 1 on reset or before any page has arrived, and otherwise the page
        // after the last one received. For example, pageIndex 2 with reset false asks for page 3.
        int index = 1;
        if (pageIndex >= 1 && !reset) {
            index = pageIndex + 1;
        }
        String url;
        // The person-id cursor is sent as "0" when none is stored, and otherwise the stored value
        // is sent.
        if (StringUtils3.isBlank(lastPersonId)) {
            url = com.elnoren.mobile.ApiUrls.getGroupStudentListUrl(course.id, clazz.id, group.getGroupId(), index, PAGE_SIZE, searchMore, "0",groupPlan.getGroupPlanId());
        } else {
            url = com.elnoren.mobile.ApiUrls.getGroupStudentListUrl(course.id, clazz.id, group.getGroupId(), index, PAGE_SIZE, searchMore, lastPersonId,groupPlan.getGroupPlanId());
        }
        // The converter parses the body through handleStudents before the response reaches the
        // observer. So the Result delivered on success already holds its status, message and typed
        // list. The retry lambda reissues the same request with the same reset flag.
        CourseApi api = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this,()->retryLoadStudents(reset)) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        handleStudents(result);
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        // Observed with the view lifecycle, so updates stop arriving once the view is destroyed.
        api.fetchResultStatus(url).observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    // The full-screen spinner appears only for a first-page load. Later pages rely
                    // on the load-more footer instead.
                    if (pageIndex < 1 || reset) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleSuccessResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Target of the parser's retry callback; it repeats the load with the original reset flag.
     */
    private void retryLoadStudents(boolean reset){
        loadStudents(reset);
    }

    public final void handleSuccessResult(Result data) {
        // Only status 1 counts as success. handleStudents sets 0 both for a missing result field
        // and for parse failures.
        if (data.getStatus() == 1) {
            ClassStudentListData<ClassManageStudent> result = (ClassStudentListData<ClassManageStudent>) data.getData();
            //防止意外
            if(result == null) return;
            // The server's total replaces the local group count, and later removals decrement it.
            group.setGroupStudentCount(result.getAllCount());
            List<ClassManageStudent> persons = result.getList();
            pageIndex = result.getPage();
            lastPersonId = result.getLastClazzPersonId();
            // A first page (page 1 or less) replaces the list, while later pages append. For
            // example, page 2 adds its 20 rows after the first 20.
            if (pageIndex <= 1) {
                students.clear();
            }
            students.addAll(persons);
            updateGroupTitle(result.getAllCount());
            adapter.notifyDataSetChanged();
            // When the returned page reaches the page count, as with page 3 of 3, the list and the
            // footer are told no more data remains. Otherwise further loading stays enabled.
            if (pageIndex >= result.getPageCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            updateEmptyView();
        } else {
            if (!StringUtils3.isBlank(data.getMessage())) {
                CxToast.makeText(getActivity(), data.getMessage()).show();
            }
            // On failure, more loading stays allowed, so the next scroll to the end can try again.
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }
    }

    public final void handleStudents(Result result) {
        String rawData = result.getRawData();
        // An empty body leaves the Result with neither status nor data set.
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            // Status comes from the "result" field. A missing field gives 0, which
            // handleSuccessResult treats as failure. Any parse exception marks the Result as
            // failed with a short message.
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String jsonData = object.optString("data");
                // The parameterized type lets Gson build ClassManageStudent elements in the list
                // instead of generic maps.
                ParameterizedType listType = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) GsonHolder.gson().fromJson(jsonData, listType);
                result.setData(data);
                // A successful status always carries a non-null list holder.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                result.setMessage(object.optString("msg"));
            }
        } catch (Exception ignored) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }

    // 状态流之一：获取学生列表 end


    @NBSInstrumented
    public class TitleBarClickHandler implements View.OnClickListener {
        public TitleBarClickHandler() {
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                // Group id 0 is the class's own group, where the right button reads batch edit.
                // Other groups get a menu of the actions that buildTitleMenuItems allows.
                if (group.getGroupId() == 0) {
                    //@备注：原生分组 显示批量管理
                    openBatchEdit();
                } else {
                    //@备注：学生分组 显示菜单
                    showGroupMenu();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The footer enters its loading state first, so updateLoadMoreState leaves it alone
            // while the request runs. Search-opened screens page through the search request; all
            // others use loadStudents without reset.
            loadMoreFooter.onLoading();
            if (isFromSearch()) {
                reloadStudentsBySearch();
            } else {
                loadStudents(false);
            }
        }
    };

    public final boolean isFromSearch() {
        // True for instances opened by openSearch, which writes Constants.VALUE under FROM_KEY.
        return fromType == Constants.VALUE;
    }

    public TeacherClassManageAdapter.ClassManageListener adapterListener = new TeacherClassManageAdapter.ClassManageListener() {
        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onStudentLogoClick(ClassManageStudent student) {
            openUserProfile(student.getUid());
        }

        @Override
        public void onStudentIntegralClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            showScorePicker(student);
        }

        @Override
        public UserFlower getStudentFlower(ClassManageStudent person) {
            return getFlowerOf(person);
        }

        @Override
        public void onSortClick() {

        }

        @Override
        public void onStudentDeleteClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            // This callback opens the student's web page through launchStudentPage and removes
            // nothing. Removal is reached through the swipe menu.
            launchStudentPage(student);
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {

        }

        @Override
        public void onGroupEditClick(ClassManageGroup group) {

        }

        @Override
        public void onGroupDismissClick(ClassManageGroup group) {

        }
    };

    public final void openStudentDetail(ClassManageStudent student) {
        MoocActionManager actionManager = MoocActionManager.getInstance();
        String url = com.elnoren.mobile.ApiUrls.getStudentDetailUrl(clazz.id, student.getUid());
        actionManager.openToolWeb(getActivity(), "", 2, url);
    }

    public final void launchStudentPage(ClassManageStudent student) {
        // The student's url only gates the action. The page that opens is built from class,
        // course, the student's uid and the current account's personId for this course, looked up
        // in the local resource store.
        if (StringUtils3.isBlank(student.getUrl())) {
            return;
        }
        MoocActionManager actionManager = MoocActionManager.getInstance();
        String personId = CourseResourceDao.getInstance(getContext())
                .findPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        String url = com.elnoren.mobile.ApiUrls.getStudentPageUrl(clazz.id, course.id, student.getUid(), "t", personId);
        actionManager.openToolWeb(getActivity(), "", 2, url);
    }

    public final void openUserProfile(String uId) {
        Intent intent = ProfileIntents.createIntent(getContext(), uId);
        ChatCourseInfo courseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
        // Course chat info is attached only when it can be built for this class, and then the
        // profile is marked as opened from a course.
        if (courseInfo != null) {
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_COURSE);
            intent.putExtra("clazzData", courseInfo);
        }
        startActivity(intent);
    }

    public final void updateLoadMoreState() {
        // While a page is loading, the footer keeps its state, so scroll events cannot hide it
        // mid-request.
        if (loadMoreFooter.isLoading()) {
            //表示为加载更多状态
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        //表示数据不满一屏 或 第一项已经显示出来了 都不触发数据加载
        if (adapter.getItemCount() > (last - first) && last > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public final void initRecyclerView() {
        // The adapter receives the students list, the current option and the current group before
        // any rows load.
        adapter = new TeacherClassManageAdapter(getActivity(), null, students);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOptionType(option);
        adapter.setCurrentGroup(group);
        // Search-opened instances get no search header, no title update and no initial load. Their
        // first page comes from searchStudents.
        if (!isFromSearch())
            addSearchBar();
        //初始化加载更多
        initLoadMore();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemListener);
        recyclerView.setAdapter(adapter);
        if (!isFromSearch()) {
            updateGroupTitle(group.getGroupStudentCount());
            // The right button becomes visible with the add icon whenever any title-menu entry is
            // allowed. This can override the hidden state bindViews set, for example for a group
            // without add permission but with class-management authority.
            List<String> options = buildTitleMenuItems();
            if (options != null && !options.isEmpty()) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            }
            // Initial load of page one. It needs the adapter and the footer that were set up
            // above.
            loadStudents(true);
        }
    }

    public final void updateGroupTitle(int currentCount) {
        if (isFromSearch()) {
            return;
        }
        // A zero count shows the bare group name. For example, 12 members gives the name followed
        // by (12人).
        if (currentCount == 0) {
            titleView.setText(group.getGroupName());
        } else {
            titleView.setText(group.getGroupName() + "(" + currentCount + "人" + ")");
        }
    }

    //@备注：初始化加载更多条目
    public final void initLoadMore() {
        // The footer is added as a list footer and also registered as the load-more view, with
        // auto-loading on. It starts hidden, and updateLoadMoreState decides when to show it.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    public final void updateEmptyView() {
        // Footer visibility is refreshed first so that it matches the new item count.
        updateLoadMoreState();
        if (students.isEmpty()) {
            if (isFromSearch()) {
                emptyView.setText(com.gartetor.R.string.common_no_search_result);
            } else {
                //管理分组成员 分组不是原生分组的时候显示
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1 && group.getGroupId() != 0) {
                    //允许所有组管理人员添加成员；
                    String text = getString(R.string.class_manage_add_member_tips_1);
                    // The clickable part runs from the first occurrence of the shorter tips string
                    // to the end of the full text. The two strings must therefore stay in step
                    // across translations.
                    int index = text.indexOf(getString(R.string.class_manage_add_member_tips_1_1));
                    SpannableString spanText = new SpannableString(text);
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            openAddMember();
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link text is drawn without an underline, in the same blue the
                            // right button uses.
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099ff"));
                        }
                    }, index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what lets the TextView pass taps on to the
                    // ClickableSpan.
                    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                    emptyView.setText(spanText);
                } else {
                    // Without add permission, the message depends on the group: the class's own
                    // group (id 0) and other groups get different texts.
                    if (group.getGroupId() == 0) {
                        emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                    } else {
                        emptyView.setText(R.string.class_manager_class_group_no_member);
                    }
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public final void openBatchEdit() {
        // Same chooser fragment as openAddMember, but in mode 2. Its RESULT_OK makes
        // onActivityResult reload from page one.
        Bundle data = new Bundle();
        data.putParcelable("class", clazz);
        data.putParcelable("course", course);
        data.putParcelable("group", group);
        data.putParcelable("groupPlan", groupPlan);
        data.putInt("mode", 2);
        FragmentLauncher.startFragmentForResultFromFragment(this, ClassManageChooseAndEditStudentFragment.class, data, REQUEST_CODE_BATCH_EDIT);
    }

    public final void openAddMember() {
        // Mode 1 of the shared chooser fragment, answered under REQUEST_CODE_ADD_MEMBER.
        Bundle data = new Bundle();
        data.putParcelable("class", clazz);
        data.putParcelable("course", course);
        data.putParcelable("group", group);
        data.putParcelable("groupPlan", groupPlan);
        data.putInt("mode", 1);
        FragmentLauncher.startFragmentForResultFromFragment(this, ClassManageChooseAndEditStudentFragment.class, data, REQUEST_CODE_ADD_MEMBER);
    }

    public final void addSearchBar() {
        // The header is inflated without a parent, so match-parent width and wrap height are set
        // explicitly. A tap anywhere on it opens search.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal_parent, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.addHeaderView(view);
    }

    public final void openSearch() {
        // Passes everything readArguments reads. FROM_KEY is set to the from-search marker and
        // searchMore to 0, a combination that requires a group to be present.
        Bundle data = new Bundle();
        data.putParcelable("class", clazz);
        data.putParcelable("course", course);
        data.putParcelable("classInfo", classInfo);
        data.putParcelable("group", group);
        data.putInt("option", option);
        data.putParcelable("authority", authority);
        data.putParcelable("groupPlan", groupPlan);
        data.putInt(SEARCH_MORE_KEY, 0);
        data.putInt(FROM_KEY, Constants.VALUE);
        ClassManageSearchActivity.launch(getActivity(), data, REQUEST_CODE_SEARCH);
    }

    public final void bindListeners() {
        // Both title buttons share one handler type, which branches on the view id.
        backButton.setOnClickListener(new TitleBarClickHandler());
        rightButton.setOnClickListener(new TitleBarClickHandler());
        adapter.setListener(adapterListener);
        // Every scroll state change rechecks whether the footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final boolean readArguments() {
        Bundle bundle = getArguments();
        // Without any arguments the screen cannot open.
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        group = (ClassManageGroup) bundle.getParcelable("group");
        classInfo = bundle.getParcelable("classInfo");
        groupPlan = bundle.getParcelable("groupPlan");
        authority = bundle.getParcelable("authority");
        option = bundle.getInt("option", 0);
        searchMore = bundle.getInt(SEARCH_MORE_KEY);
        fromType = bundle.getInt(FROM_KEY);
        // Class and course are required in every mode.
        if (clazz == null || course == null) {
            return false;
        }
        if (isFromSearch()) {
            // A search-opened instance needs a group unless searchMore is non-zero. In that case a
            // group with id 0 and type 2, named by the no-group string, is created. Any other
            // instance needs both classInfo and group.
            if (searchMore == 0 && group == null) {
                return false;
            }
            if (group == null) {
                group = new ClassManageGroup();
                group.setGroupName(getString(R.string.class_manager_no_group));
                group.setGroupId(0);
                group.setType(2);
            }
        } else {
            if (classInfo == null || group == null) {
                return false;
            }
        }
        return true;
    }

    public final void bindViews(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        // Search-opened instances show no title bar of their own.
        if (isFromSearch()) {
            titleBar.setVisibility(View.GONE);
        }
        backButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // Group id 0 gets the batch-edit label. Other groups show the add icon only when classInfo
        // allows adding students; otherwise the button stays hidden unless initRecyclerView finds
        // a menu entry.
        if (group.getGroupId() == 0) {
            //原生班级
            rightButton.setText(R.string.common_batch_edit);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        } else {
            if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rvStudnetlist);
        loadingView = view.findViewById(R.id.pbWait);
        // The spinner and the empty message start hidden; loads and updateEmptyView show them as
        // needed.
        loadingView.setVisibility(View.GONE);

        emptyView = (TextView) view.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    public final void showGroupMenu() {
        List<String> options = buildTitleMenuItems();
        if (options == null || options.isEmpty()) {
            return;
        }
        final ListPopupMenu defaultMenu = new ListPopupMenu();
        defaultMenu.setItems(getActivity(), options);
        defaultMenu.showAtAnchor(rightButton, Gravity.RIGHT | Gravity.TOP);
        defaultMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String s) {
                defaultMenu.dismiss();
                // Items are dispatched by their visible text, so onTitleMenuSelected must compare
                // against the same strings that buildTitleMenuItems uses.
                onTitleMenuSelected(s);
            }
        });
    }

    public final void onTitleMenuSelected(String selectTitle) {
        if (StringUtils3.isEqual(selectTitle, getString(R.string.class_manager_add_member))) {
            //显示添加成员页面
            openAddMember();
        } else if (StringUtils3.isEqual(selectTitle, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        }
    }

    /**
     * Receives the view model's loading flag through observeViewModel.
     */
    private void setLoadingVisible(Boolean is){
        if(is){
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public final List<String> buildTitleMenuItems() {
        List<String> options = new ArrayList<>();
        // Add member needs classInfo's add setting at 1 and a group other than id 0; batch edit
        // needs class-management authority at 1. For example, group 0 with authority 1 yields only
        // batch edit, and an empty list keeps the menu from opening.
        if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1 && group.getGroupId() != 0) {
            options.add(getString(R.string.class_manager_add_member));
        }
        if (authority != null && authority.getClazzManage() == 1) {
            options.add(getString(R.string.common_batch_edit));
        }
        return options;
    }

    public final List<String> collectUids(){
        // Students with blank uids are skipped.
        List<String> uids = new ArrayList<>();
        for(ClassManageStudent student : students){
            if(!StringUtils3.isBlank(student.getUid())){
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    public void initFlowerLoader(){
        // The loader is created only once. When it has nothing to load, the list is redrawn.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(getActivity(), getLoaderManager());
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<>();
        if(students != null){
            List<String> availableUids = collectUids();
            uids.addAll(availableUids);
        }
    }

    public final UserFlower getFlowerOf(ClassManageStudent member) {
        // Returns null until initFlowerLoader has run.
        if (flowerManager == null) {
            return null;
        }
        String uid = member.getUid();
        return flowerManager.findFlower(uid);
    }

    public final SwipeMenuItem buildMenuItem(String menuName, int color) {
        // Width is the menu text measured at 16sp plus 24dp of padding. For example, text 64px
        // wide at a density where 24dp is 72px gives 136px. A height of -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT, so the button fills the row.
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        int width = (int) paint.measureText(menuName);
        width += DimensionUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(menuName)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
    }

    /**
     * Used only to measure menu text; buildMenuItem sets its text size on every call.
     */
    public Paint paint = new Paint();
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            Object data = adapter.getItem(position);
            // No swipe buttons appear at all unless authority is present with a class-management
            // value of 1.
            if(authority == null)
                return;
            //没有权限则直接返回
            if(authority.getClazzManage() != 1) return;
            // The button order here is what menuItemListener reads as the position index. For the
            // assistant row types, 0 toggles assistant and 1 deletes. For moves in a non-zero
            // group, 0 moves, 1 toggles leader and 2 moves out.
            if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()) {
                //普通的学生成员 可以删除
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(R.color.common_delete)));
            }
            else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()) {
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.class_manager_setting_assistant), getResources().getColor(R.color.common_stick))); //添加班级助手
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(R.color.common_delete)));
            }
            else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.class_manager_cancel_assistant), getResources().getColor(R.color.common_stick))); //取消班级助手
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(R.color.common_delete)));
            }
            else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                // In the class's own group (id 0), only a move button is offered.
                if(group.getGroupId() == 0){
                    swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_stick)));
                }else {
                    swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                    // The leader button is added only for student rows, and its label follows the
                    // student's current leader flag.
                    if(data instanceof ClassManageStudent){
                        //已经是班长则显示退出操作 否则显示设为班长操作
                        if(((ClassManageStudent) data).isGroupLeader()){
                            swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.class_cancel_group_leader), getResources().getColor(R.color.common_stick)));
                        }else {
                            swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.class_set_group_leader), getResources().getColor(R.color.common_stick)));
                        }
                    }
                    swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.class_manager_move_out), getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };

    public OnItemMenuClickListener menuItemListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Quick repeated taps are dropped.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object data = adapter.getItem(adapterPosition);
            if (!(data instanceof ClassManageStudent)) {
                return;
            }
            ClassManageStudent item = (ClassManageStudent) data;
            int direction = menuBridge.getPosition();
            // Rows of type 1 get no action.
            if (item.getType() == 1) {
                return;
            }
            // Option 2 acts only on roles 3 and 4. Option 0 opens the delete dialog whichever
            // button was tapped. Option 1 in group 0 always moves.
            if (option == 2) {
                if (item.getRole() == 3 || item.getRole() == 4) {
                    if (direction == 0) {
                        toggleAssistant(item);
                        menuBridge.closeMenu();
                    } else if (direction == 1) {
                        showDeleteDialog(item);
                        menuBridge.closeMenu();
                    }
                }
            } else if (option == 0) {
                showDeleteDialog(item);
                menuBridge.closeMenu();
            } else if (option == 1) {
                if (group.getGroupId() == 0) {
                    //班级原生分组 只能移动分组
                    moveToGroup(item);
                    menuBridge.closeMenu();
                } else {
                    //该分组不是原生分组 移动 设为组长 移出
                    if (direction == 0) {
                        moveToGroup(item);
                        menuBridge.closeMenu();
                    } else if (direction == 1) {
                        // Kept so that onGroupLeaderResult knows which student the view model's
                        // answer concerns.
                        leaderCandidate = item;
                        toggleGroupLeader(item);
                        menuBridge.closeMenu();
                    } else if (direction == 2) {
                        showMoveOutDialog(item);
                        menuBridge.closeMenu();
                    }
                }
            }
        }
    };

    public final void moveToGroup(ClassManageStudent student) {
        // The chooser returns the moved student's userId, which onActivityResult then removes from
        // this list.
        Bundle data = new Bundle();
        data.putParcelable("class", clazz);
        data.putParcelable("course", course);
        data.putParcelable("group", group);
        data.putParcelable("groupPlan", groupPlan);
        data.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.start(getActivity(), data, REQUEST_CODE_MOVE_GROUP);
    }

    public final void setAssistantRole(ClassManageStudent item) {
        // Reached from toggleAssistant for role 3. It calls deleteAssistantOrTeacher with this
        // course and uid, and when the body's boolean status is true it changes the role to 4 and
        // redraws.
        CourseApi api = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(this,()->retryAssignAssistant(item)) {
                    @Override
                    public String convert(String json) throws IOException {
                        return json;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        api.deleteAssistantOrTeacher(course.id, item.getUid())
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseStr = response.body();
                                JSONObject object = new JSONObject(responseStr);
                                // Success here is a boolean status field, unlike the numeric
                                // result that toggleAssistant's add request checks. A missing
                                // field counts as false and shows the no-permission toast.
                                boolean state = object.optBoolean("status", false);
                                String error = object.optString("msg");
                                if (state) {
                                    //取消助教成功 则将学生身份修改为学生
                                    item.setRole(4);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    CxToast.makeText(getContext(), "无权限操作").show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void retryAssignAssistant(ClassManageStudent item){
        setAssistantRole(item);
    }

    private void retryToggleAssistant(ClassManageStudent student){
        toggleAssistant(student);
    }

    /**
     * Removal happens only after the positive button; cancel just closes the dialog.
     */
    public final void showDeleteDialog(final ClassManageStudent student) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.course_delete_student_message);
        dialog
                .setPositiveButton(getString(R.string.delete_student_from_class), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMember(student);
                    }
                })
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Shown when another loaded student already leads the group; confirming goes on to
     * setGroupLeader.
     */
    public final void showSetLeaderDialog(ClassManageStudent student){
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.course_set_leader);
        dialog
                .setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGroupLeader(student);
                    }
                })
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    public final void showMoveOutDialog(ClassManageStudent student) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage("确定将学生移出该组吗？");
        dialog
                .setPositiveButton(getString(R.string.move_out),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveOutOfGroup(student);
                            }
                        })
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    public final void toggleAssistant(ClassManageStudent item) {
        //成为/取消课程助教
        try {
            // Roles toggle between 3 and 4. Role 3 goes through setAssistantRole, which sets 4 on
            // success. Any other role is sent to addClsMultiMember with type "2", and a result of
            // 1 sets role 3.
            if (item.getRole() == 3) {
                setAssistantRole(item);
            } else {
                CourseApi api = new HttpClientBuilder()
                        .setJsonConverter(new VerifiedResponseParser<String>(this,()->retryToggleAssistant(item)) {
                    @Override
                    public String convert(String json) throws IOException {
                        return json;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
                // The body is the memberInfo JSON from buildMemberJson, for example
                // {"memberInfo":[{"uid":"1","personId":"2","name":"A"}]}.
                api.addClsMultiMember(clazz.id, course.id, "2", buildMemberJson(item))
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        String responseStr = response.body();
                                        JSONObject object = new JSONObject(responseStr);
                                        int status = object.optInt("result");
                                        String error = object.optString("msg");
                                        if (status == 1) {
                                            item.setRole(3);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // Failures that carry no message stay silent.
                                            if (!StringUtils3.isEmpty(error)) {
                                                CxToast.makeText(getContext(), error).show();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeMember(ClassManageStudent student) {
        CourseApi api = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,()->retryRemoveMember(student)) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        // Deletion is keyed by personId, whereas moves use uid. This observer uses the fragment
        // itself as lifecycle owner.
        api.deleteClassStudent(course.id, clazz.id, student.getPersonId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            // The spinner covers the list while deletion runs and is hidden on
                            // success or error.
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onStudentRemoved(student, apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void retryRemoveMember(ClassManageStudent student){
        removeMember(student);
    }

    public final void onStudentRemoved(ClassManageStudent student, CourseBaseResponse response) {
        // Deletion reports success through isStatus(), while moving out and score changes check
        // getResult() == 1. The empty view is refreshed here, as after moving out.
        if (response.isStatus()) {
            if (student != null) {
                changed = true;
                removeStudentFromList(student);
                updateGroupTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        } else {
            CxToast.makeText(getActivity(), response.getMsg()).show();
        }
    }

    public final void moveOutOfGroup(ClassManageStudent student) {
        if(groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        CourseApi api = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,()->retryMoveOut(student)) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        // Sends group id 0 under the current plan for this uid. A result of 1 then removes the
        // student from the local list.
        api.updateGroupWithPlan(course.id, clazz.id, student.getUid(), 0L, groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onStudentMovedOut(apiResponse.data, student);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void retryMoveOut(ClassManageStudent student){
        moveOutOfGroup(student);
    }

    public final void onStudentMovedOut(CourseBaseResponse response, ClassManageStudent student) {
        if (response.getResult() == 1) {
            if (student != null) {
                changed = true;
                removeStudentFromList(student);
                updateGroupTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        } else {
            CxToast.makeText(getActivity(), response.getMsg()).show();
        }
    }

    public final void removeStudentByUid(String uid) {
        // Removes only the first row with this uid, and lowers the group count only when a row was
        // found. For example, a count of 12 becomes 11 with a match and stays 12 without one.
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEqual(students.get(i).getUid(), uid)) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    public final void removeStudentFromList(ClassManageStudent student) {
        // Works like removeStudentByUid but matches on personId, the key the delete and move-out
        // flows use.
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEqual(students.get(i).getPersonId(), student.getPersonId())) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    public final void addScore(ClassManageStudent student, String scoreValue) {
        // A null student or a blank score does nothing.
        if (student == null || StringUtils3.isBlank(scoreValue)) {
            return;
        }
        try {
            for (ClassManageStudent data : students) {
                if (StringUtils3.isEqual(data.getUid(), student.getUid())) {
                    //表示为操作的学生项
                    data.setIntegral(Integer.parseInt(scoreValue) + data.getIntegral());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onScoreChanged(CourseBaseResponse response, ClassManageStudent student, String scoreValue) {
        // Only a result of 1 updates the local score; otherwise the error message field is shown.
        if (response.getResult() == 1) {
            changed = true;
            addScore(student, scoreValue);
        } else {
            CxToast.makeText(getActivity(), response.getErrorMsg()).show();
        }
    }

    public final void showScorePicker(final ClassManageStudent student) {
        // The picker lists -10 to 10, which is 21 entries, and starts at index 21 / 2 = 10, the
        // "0" entry.
        List<String> items = buildScoreList();
        ChangeScoreDialog dialog = new ChangeScoreDialog(getActivity());
        dialog.setOffset(3);
        dialog.setItems(items);
        dialog.setSelection(items.size() / 2);
        dialog.setListener(new ChangeScoreDialog.ChangeScoreListener() {
            @Override
            public void onScoreChanged(int index, String s) {
                // Blank picks are ignored. The index goes along so that changeScore can tell
                // adding from subtracting.
                if (StringUtils3.isBlank(s)) {
                    return;
                }
                changeScore(student, index, s);
            }
            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }

    //@备注：设置设为班长
    public final void toggleGroupLeader(ClassManageStudent student){
        // Promoting shows a confirm dialog when someone already leads; otherwise it goes straight
        // to setGroupLeader. Demoting calls the view model's refresh request instead.
        if(!student.isGroupLeader()) {
            if(hasGroupLeader()){
                showSetLeaderDialog(student);
            }
            else {
                setGroupLeader(student);
            }
        }
        else {
            //取消班长
            viewModel.refreshStudentList(this,""+group.getGroupId(),course.id,clazz.id,student.getPersonId());
        }
    }

    public final boolean hasGroupLeader(){
        // Checks only the rows already loaded into students.
        boolean has = false;
        for(ClassManageStudent student : students){
            if(student.isGroupLeader()){
                has = true;
                break;
            }
        }
        return has;
    }

    public final void changeScore(ClassManageStudent student, int position, String scoreText) {
        // Built against its own base address rather than the API domain used by the other
        // requests. It sends the account's fid and puid together with the student uid and the
        // score text.
        CourseApi api = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,()->retryChangeScore(student,position,scoreText)) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://study-api.example/").create(CourseApi.class);
        api.changeScore(clazz.id, AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getPuid(), student.getUid(), scoreText)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            // Index 10 is the "0" entry from buildScoreList, so lower indices are
                            // deductions and higher ones are additions; at 10 no toast appears.
                            // Unlike the other requests, the loading state here shows a toast, not
                            // the spinner.
                            if (position < 10) {
                                CxToast.makeText(getContext(), "正在减分").show();
                            } else if (position > 10) {
                                CxToast.makeText(getContext(), "正在加分").show();
                            }
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onScoreChanged(apiResponse.data, student, scoreText);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void retryChangeScore(ClassManageStudent student, int position, String scoreText){
        changeScore(student,position,scoreText);
    }

    public final void observeViewModel(){
        // Both streams are observed with the view lifecycle, so their callbacks touch views only
        // while the view exists.
        viewModel.getLoading().observe(getViewLifecycleOwner(),this::setLoadingVisible);
        viewModel.getCourseData().observe(getViewLifecycleOwner(),this::onGroupLeaderResult);
    }

    private void onGroupLeaderResult(CourseBaseResponse response){
        if(response != null){
            if(response.getResult() == 1){
                // On result 1, the candidate's leader flag flips and every other row's flag is
                // cleared, which keeps at most one leader. For example, promoting A while B leads
                // leaves A true and B false. Without a candidate, only the message is shown.
                if(leaderCandidate != null){
                    for(ClassManageStudent student : students){
                        if(Objects.equals(leaderCandidate.getUid(),student.getUid())){
                            student.setGroupLeader(!leaderCandidate.isGroupLeader());
                        }
                        else {
                            student.setGroupLeader(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                CxToast.makeText(getContext(),response.getMsg()).show();
            }
            else {
                CxToast.makeText(getContext(),response.getErrorMsg()).show();
            }
        }
    }

    public final String buildMemberJson(ClassManageStudent student) {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = studentToJson(student);
            // A null student object leaves the array empty; any other failure returns null.
            if (object != null) {
                array.put(object);
            }
            JSONObject data = new JSONObject();
            data.put("memberInfo", array);
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final JSONObject studentToJson(ClassManageStudent person) {
        try {
            // Only uid, personId and name are sent.
            JSONObject object = new JSONObject();
            object.put("uid", person.getUid());
            object.put("personId", person.getPersonId());
            object.put("name", person.getName());
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final List<String> buildScoreList() {
        List<String> items = new ArrayList<>();
        // Yields "-10" through "10". showScorePicker and changeScore rely on "0" sitting at index
        // 10.
        for (int i = -10; i < 11; i++) {
            items.add("" + i);
        }
        return items;
    }

    public void setGroupLeader(ClassManageStudent student){
        // Promotion request through the view model, keyed by the group id as a string, the course,
        // the class and the student's personId. onGroupLeaderResult reads the view model's
        // course-data stream.
        viewModel.loadStudentList(this,""+group.getGroupId(),course.id,clazz.id,student.getPersonId());
    }

    public void searchStudents(String keyword) {
        this.keyword = keyword;
        // Resetting pageIndex to 0 makes the request ask for page 1 and makes handleSuccessResult
        // replace the list.
        pageIndex = 0;
        reloadStudentsBySearch();
    }

    // 状态流之三：搜索学生 涉及keyword start
    public final void reloadStudentsBySearch() {
        // A blank keyword sends nothing.
        if (StringUtils3.isBlank(keyword)) {
            return;
        }
        try {
            // The keyword arrives URL-encoded and is decoded as UTF-8 before going into the URL
            // builder; for example, "ab%20c" becomes "ab c".
            String decodedKeyword = URLDecoder.decode(keyword, "utf-8");
            int index = 1;
            // There is no reset flag here: paging continues from pageIndex, which searchStudents
            // sets back to 0 for a new term.
            if (pageIndex >= 1) {
                index = pageIndex + 1;
            }
            String url;
            // Without a group plan, the plan-less search URL is used; loadStudents, by contrast,
            // refuses to run without a plan.
            if (groupPlan == null) {
                url = com.elnoren.mobile.ApiUrls.getSearchStudentUrl(course.id, clazz.id, decodedKeyword, group.getGroupId(), index, PAGE_SIZE, searchMore);
            } else {
                url = com.elnoren.mobile.ApiUrls.getSearchStudentByPlanUrl(course.id, clazz.id, decodedKeyword, group.getGroupId(), index, PAGE_SIZE, searchMore, groupPlan.getGroupPlanId());
            }
            CourseApi api = new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<Result>(this,()->retryReloadSearch()) {
                        @Override
                        public Result convert(String json) throws IOException {
                            Result result = new Result();
                            result.setRawData(json);
                            handleStudents(result);
                            return result;
                        }
                    }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
            api.fetchResultStatus(url).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()) {
                        // The spinner shows only while the first search page loads.
                        if (pageIndex < 1) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleSuccessResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void retryReloadSearch(){
        reloadStudentsBySearch();
    }

    // 状态流之三：搜索学生 end
    @Override
    public boolean hasPrevious() {
        return true;
    }

    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int what, Bundle data) {
            // Only this message code is handled; other codes and missing bundles are ignored.
            if (what != 14720) {
                return;
            }
            if (data == null) {
                return;
            }
            try {
                String value = data.getString("value");
                if (StringUtils3.isBlank(value)) {
                    return;
                }
                // Expects a JSON value with typeflag and info, where info is itself JSON carrying
                // uid and integral.
                JSONObject object = new JSONObject(value);
                String type = object.optString("typeflag");
                String content = object.optString("info");
                if (StringUtils3.isEqual("CXWEB_DATA_CLASS_PERSON", type)) {
                    //刷新班级成员列表
                    object = new JSONObject(content);
                    String uid = object.optString("uid");
                    String loginName = object.optString("loginName");
                    String integral = object.optString("integral");
                    for (ClassManageStudent student : students) {
                        if (StringUtils3.isEqual(student.getUid(), uid)) {
                            // The pushed integral replaces the stored score rather than adding to
                            // it. An unparsable number throws and is caught, and nothing changes.
                            student.setIntegral(Integer.parseInt(integral));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
