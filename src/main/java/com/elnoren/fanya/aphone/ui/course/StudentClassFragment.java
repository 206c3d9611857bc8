/*
 * Shows a class's members (teachers, assistants and a paged student list) in one RecyclerView. It
 * serves either as the class management screen or, when the "from" argument is 1, as the body of a
 * student search. onCreateView reads the mode and builds the views and an adapter over three
 * shared member lists. onActivityCreated then reads the class and, in management mode, loads
 * teachers and the first student page. Each student request goes through requestStudents to
 * handleStudentResult, which updates the page, total, cursor, list and footer and then requests
 * flowers. A generation counter, bumped on every sort change, makes responses and verification
 * retries from older requests be ignored.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ClassPersonApi;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import ui.bottomoptions.BottomOptionsWindow;
import app.config.DomainConfig;
import app.resource.db.CourseResourceDao;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/*
    学生列表
 */
@NBSInstrumented
public class StudentClassFragment extends BaseFragment {
    /**
     * Sort codes for sortType: 0 is score order and 1 is descending score order. The default value
     * 2 is student-number order and has no constant here.
     */
    public static final int SORT_BY_SCORE = 0;
    public static final int SORT_TYPE_DESC = 1;
    public static final int SORT_BY_SCORE_DESC = 1;
    public NBSTraceUnit traceUnit;
    public Clazz clazz;

    public int fromSource; // 来源，0-班级管理，1-搜索同学

    public View titleBar;
    public TextView titleText;
    public Button leftButton;
    public RecyclerView recyclerView;
    public View waitView;

    public StudentClassAdapter adapter;
    public FlowerLoader flowerManager;
    public ListFooter footer;
    public TextView messageTip;

    /**
     * Number of the last page received from the server, 0 before any. Requests ask for page + 1,
     * or 1 while this is below 1.
     */
    public int page = 0;
    public int pageSize = 20;
    public int totalCount;

    /**
     * Paging cursors are kept separately for each sort order and hold the last class-person id
     * returned under that order. An empty or blank cursor is sent as "0".
     */
    public String numberSortCursor = "";
    public String scoreSortCursor = "";

    public String scoreDescSortCursor = "";

    /**
     * Starts at 2, so the first load uses student-number order and numberSortCursor.
     */
    public int sortType = 2;
    /**
     * Bumped by setSortTypeAndReload. requestStudents captures it so that callbacks from requests
     * issued under an earlier sort do nothing.
     */
    private int requestGeneration;
    public BottomOptionsWindow sortDialog;
    /**
     * Last keyword passed to searchStudents. A different keyword restarts paging from page 1.
     */
    public String keyword;

    /**
     * The adapter is built over these same three list objects, so they are filled in place and
     * then notifyDataSetChanged is called. Each non-empty list may begin with a type-1 placeholder
     * entry.
     */
    public List<StudentClassMember> teachers = new ArrayList<>();
    public List<StudentClassMember> assistants = new ArrayList<>();
    public List<StudentClassMember> students = new ArrayList<>();

    public CourseGroupChatLabel courseGroupChatLabel;
    /**
     * Triggers the footer's own load-more when the adapter binds the footer, which ends in
     * searchStudents or loadStudentPage through the listener set in initFooter.
     */
    public BaseArrayRecyclerViewAdapter.OnFooterShowListener footerListener
            = new BaseArrayRecyclerViewAdapter.OnFooterShowListener() {
        @Override
        public void onFooterShow(View footerContainer) {
            if (footerContainer != null && footerContainer instanceof ListFooter) {
                ((ListFooter) footerContainer).loadMore();
            }
        }
    };

    /**
     * Adapter callbacks: sorting opens the sort menu, and item and avatar taps open the member's
     * profile.
     */
    public StudentClassAdapter.OptionListener memberListener
            = new StudentClassAdapter.OptionListener() {
        @Override
        public void onSortClick() {
            showSortOptions();
        }

        @Override
        public void onItemClick(StudentClassMember item) {
            // Opens the profile by uid. Course chat extras are attached only when ChatManager can
            // build course chat info for clazz.
            Intent intent = ProfileIntents.createIntent(getContext(), item.getUid());
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(CommonConstants.b, CommonConstants.f0);
                intent.putExtra("clazzData", chatCourseInfo);
            }
            startActivity(intent);
        }

        @Override
        public int getStudentCount() {
            // Total student count taken from the most recent student page response, 0 before any.
            return totalCount;
        }

        @Override
        public UserFlower getFlower(StudentClassMember item) {
            return StudentClassFragment.this.getFlower(item);
        }

        @Override
        public void onAvatarClick(StudentClassMember item, int memberType) {
            // Member type 0 (teachers and assistants) is keyed by userId and other members by uid,
            // matching how getTeacherAndAssistantUids and getStudentUids collect ids.
            String userKey = memberType == 0 ? item.getUserId() : item.getUid();
            Intent intent = ProfileIntents.createIntent(getContext(), userKey);
            ChatCourseInfo chatCourseInfo = ChatManager.getInstance(getContext()).buildCourseChatInfo(clazz, false);
            if (chatCourseInfo != null) {
                intent.putExtra(CommonConstants.b, CommonConstants.f0);
                intent.putExtra("clazzData", chatCourseInfo);
            }
            startActivity(intent);
        }
    };

    /**
     * Collects userIds of teachers and then assistants, skipping type-1 placeholders. For example,
     * [placeholder, T1, T2] and [placeholder, A1] give [T1, T2, A1].
     */
    public final List<String> getTeacherAndAssistantUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember teacher : teachers) {
            if (teacher.getType() != 1)
                uids.add(teacher.getUserId());
        }
        for (StudentClassMember assistant : assistants) {
            if (assistant.getType() != 1)
                uids.add(assistant.getUserId());
        }
        return uids;
    }

    /**
     * Returns null until loadMemberFlowers has created the loader. Looks up by uid and falls back
     * to userId when the uid is empty.
     */
    public final UserFlower getFlower(StudentClassMember person) {
        if (flowerManager == null) return null;
        String userKey = person.getUid();
        if (StringUtils3.isEmpty(userKey)) {
            userKey = person.getUserId();
        }
        return flowerManager.findFlower(userKey);
    }


    /**
     * clazz must be set here before loadTeachers and loadStudentPage, which read clazz.course.id
     * and clazz.id. In search mode the title bar is hidden and nothing loads until searchStudents
     * is called.
     */
    public void loadClazzArguments() {
        clazz = getArguments().getParcelable("class");
        if (fromSource == 1) {
            titleBar.setVisibility(View.GONE);
        } else {
            this.titleBar.setVisibility(View.VISIBLE);
            loadTeachers();
            loadStudentPage();
        }
    }

    /**
     * The load-more action depends on the mode: in search mode it repeats the current keyword
     * search, otherwise it fetches the next class page.
     */
    public void initFooter() {
        footer = new ListFooter(getContext());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (fromSource == 1) {
                    searchStudents(keyword);
                } else {
                    loadStudentPage();
                }
            }
        });
        // Load-more stays off until handleStudentResult sees a page below the page count.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Adds two headers above the members, in order: a search bar that opens
     * StudentClassSearchActivity and a group chat label that joins the class chat. initView calls
     * this only outside search mode, so courseGroupChatLabel stays null in search mode.
     */
    public void initSearchBar() {
        StiffSearchBar searchBar = new StiffSearchBar(getContext());
        searchBar.setParentViewBackground(Color.parseColor("#F5F6F8"));
        searchBar.setContentViewBackground(R.drawable.search_bg_white);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openSearchActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeaderView(searchBar);
        // 创建群组讨论条目
        courseGroupChatLabel = new CourseGroupChatLabel(getContext());
        courseGroupChatLabel.setTvLabel(getResources().getString(com.elnoren.mobile.R.string.student_clazz_chat));
        courseGroupChatLabel.setOnClickListener(new CourseGroupChatLabel.OnLabelClickListener() {
            @Override
            public void onLabelClick() {
                createChatGroup();
            }
        });
        adapter.addHeaderView(courseGroupChatLabel);
    }


    /**
     * Creates the flower loader once and reuses it. When the loader reports nothing to load, the
     * adapter is refreshed. Type 0 requests teachers and assistants, any other value requests
     * students; the full uid list is passed and the loader decides what is missing.
     */
    public void loadMemberFlowers(int memberType) {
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
        if (memberType == 0) {
            List<String> teacherUids = getTeacherAndAssistantUids();
            if (teacherUids != null) {
                uids.addAll(teacherUids);
            }
        } else {
            List<String> studentUids = getStudentUids();
            if (studentUids != null) {
                uids.addAll(studentUids);
            }
        }
        flowerManager.fetchMissingFlowers(this, uids);
    }

    /**
     * Builds the next student page URL. For example, with page 0 desPage is 1, and with page 3 it
     * is 4. Score orders (0 and 1) use the ordered-student endpoint with their own cursor and pass
     * sortType. Any other value uses the plain student endpoint with numberSortCursor.
     */
    public final void loadStudentPage() {
        int desPage = page < 1 ? 1 : page + 1;
        String url;
        if (sortType == 0) {
            // 按积分排序
            if (StringUtils3.isBlank(scoreSortCursor)) {
                url = com.elnoren.mobile.ApiUrls.classPersonOrderStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, "0", sortType);
            } else {
                url = com.elnoren.mobile.ApiUrls.classPersonOrderStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, scoreSortCursor, sortType);
            }
        } else if (sortType == 1) {
            if (StringUtils3.isBlank(scoreDescSortCursor)) {
                url = com.elnoren.mobile.ApiUrls.classPersonOrderStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, "0", sortType);
            } else {
                url = com.elnoren.mobile.ApiUrls.classPersonOrderStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, scoreDescSortCursor, sortType);
            }
        } else {
            // 按学号排序
            if (StringUtils3.isBlank(numberSortCursor)) {
                url = app.api2.ApiUrls.classPersonStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, "0");
            } else {
                url = app.api2.ApiUrls.classPersonStudentUrl(clazz.course.id, clazz.id, -1, desPage, pageSize, numberSortCursor);
            }
        }

        requestStudents(url);
    }

    /**
     * Status 1 means success, and anything else shows the result message as a toast. On success,
     * page and totalCount take the server's values, so the next request's desPage follows the
     * server.
     */
    public final void handleStudentResult(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData listData = (ClassStudentListData) result.getData();
            page = listData.getPage();
            totalCount = listData.getAllCount();
            // The cursor is saved under the sort type that is current when the response arrives.
            // Responses to requests made before a sort change are dropped in requestStudents.
            if (sortType == SORT_BY_SCORE) {
                scoreSortCursor = listData.getLastClazzPersonId();
            } else if (sortType == 2) {
                numberSortCursor = listData.getLastClazzPersonId();
            } else {
                scoreDescSortCursor = listData.getLastClazzPersonId();
            }
            List<StudentClassMember> studentList = listData.getList();
            // A response page of 1 or less replaces the list. In management mode a type-1
            // placeholder is put first, but only when the page has students.
            if (page <= 1) {
                // 翻页时不需要清空已有的列表
                students.clear();
                if (studentList != null && !studentList.isEmpty() && fromSource != 1) {
                    // 非搜索模式下在列表头部添加一个占位条目
                    StudentClassMember mockStudent = new StudentClassMember();
                    mockStudent.setType(1);
                    students.add(mockStudent);
                }
            }
            if (studentList != null) {
                students.addAll(studentList);
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            // For example, page 2 of 5 keeps load-more enabled, and page 5 of 5 shows the end
            // state and disables it.
            if (page < listData.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showNormalState();
            } else {
                footer.setLoadEnable(false);
                footer.showEndState();
            }
            loadMemberFlowers(1);
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Uses a Retrofit instance whose converter reads the raw body and hands it to
     * parseTeacherListData, so the observer receives TeacherListData with its result field already
     * set.
     */
    public final void loadTeachers() {
        ClassPersonApi api = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<TeacherListData>() {
            @Override
            public TeacherListData convert(ResponseBody response) throws IOException {
                String data = response.string();

                return parseTeacherListData(data);
            }
        }).build(DomainConfig.MOOC1_API_URL).create(ClassPersonApi.class);

        // Observed with the fragment as lifecycle owner. The wait view shows while loading and
        // hides on success or error. A result other than 1 shows the server message.
        api.getAllTeachers(clazz.course.id, clazz.id).observe(this, new Observer<Resource2<TeacherListData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherListData> response) {
                if (response.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    if (response.data != null) {
                        if (response.data.getResult() == 1) {
                            applyTeamData(response.data);
                        } else {
                            CxToast.makeText(getContext(), response.data.getMsg()).show();
                        }
                    }
                    waitView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    waitView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Appends to the existing lists without clearing them. Each non-empty group is preceded by its
     * own type-1 placeholder, for example [placeholder, T1, T2].
     */
    public final void applyTeamData(TeacherListData data) {
        if (data.getTeamTeacherData() != null && !data.getTeamTeacherData().isEmpty()) {
            StudentClassMember mockMember = new StudentClassMember();
            mockMember.setType(1);
            teachers.add(mockMember);
            teachers.addAll(data.getTeamTeacherData());
        }
        if (data.getTeamAssistantData() != null && !data.getTeamAssistantData().isEmpty()) {
            StudentClassMember mockMember = new StudentClassMember();
            mockMember.setType(1);
            assistants.add(mockMember);
            assistants.addAll(data.getTeamAssistantData());
        }
        adapter.notifyDataSetChanged();
        loadMemberFlowers(0);
    }


    /**
     * Does nothing when the class has no chat id. Otherwise it joins that group on behalf of the
     * current account, which is sent as a single person of type 2.
     */
    public final void createChatGroup() {
        if (StringUtils3.isBlank(clazz.chatid)) {
            return;
        }
        // 创建聊天
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setEmail(AccountManager.getInstance().getAccount().getEmail());
        person.setPhone(AccountManager.getInstance().getAccount().getPhone());
        person.setName(AccountManager.getInstance().getAccount().getName());
        person.setType(2);
        selPersonInfo.list_person.add(person);

        CreateChatOrAddMemberManager creator = new CreateChatOrAddMemberManager(getContext(), selPersonInfo, new TaskListener() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object paramObject) {
            }

            @Override
            public void onPostExecute(Object obj) {
                // The task can finish after the fragment is detached, and waitView and getContext
                // would then not belong to an attached fragment. An obj that is not TData only
                // hides the wait view.
                if (!isAdded()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (obj instanceof TData) {
                    TData tData = (TData) obj;
                    int result = tData.getResult();
                    if (result == 1) {
                        openClassInfo();
                    } else {
                        CxToast.makeText(getContext(), tData.getErrorMsg()).show();

                    }
                }
            }
        });
        creator.joinGroupByChatId(clazz.chatid);
    }

    /**
     * Opens the class screen after a successful group join. It is skipped when clazz is null.
     */
    public final void openClassInfo() {
        if (clazz != null) {
            MoocActionManager.getInstance().openClazz(getActivity(), clazz, false);
        }
    }

    /**
     * Looks up the current user's person id for this class in the local resource store. It then
     * opens a web page with the study info URL for the member's uid, an empty title and mode 2.
     */
    public final void openChatWithMember(StudentClassMember member) {
        MoocActionManager moocActionManager = MoocActionManager.getInstance();
        CourseResourceDao resourceDao = CourseResourceDao.getInstance(getContext());
        String personId = resourceDao.findPersonId(AccountManager.getInstance().getAccount().getUid(), clazz.id);
        String url = app.api2.ApiUrls.studyInfoUrl(clazz.id, clazz.course.id, member.getUid(), "s", personId);
        moocActionManager.openToolWeb(getActivity(), "", 2, url);
    }

    /**
     * An empty body yields a new TeacherListData whose result was never set. If "result" is 1, the
     * "data" field is parsed with Gson and marked 1, and any other value is marked 0. A parse
     * exception returns the object as it was before the failing step.
     */
    public final TeacherListData parseTeacherListData(String data) {
        TeacherListData tData = new TeacherListData();
        if (StringUtils3.isEmpty(data)) {
            return tData;
        }
        try {
            JSONObject object = new JSONObject(data);
            int result = object.optInt("result");
            if (result == 1) {
                String resultData = object.optString("data");
                tData = GsonHolder.gson().fromJson(resultData, TeacherListData.class);
                tData.setResult(1);
            } else {
                tData.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tData;
    }

    /**
     * Runs on every scroll state change and only acts when the footer reports status 2. For
     * example, with 30 content items and visible positions 0 to 9 (a span of 9), 30 > 9, so
     * loading is re-enabled.
     */
    public final void checkLoadMore() {
        if (footer.getStatus() != 2) {
            return;
        } else {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            int lastPos = layoutManager.findLastVisibleItemPosition();
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getContentCount() > (lastPos - firstPos)) {
                footer.setLoadEnable(true);
                footer.showEndState();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Passes the same class under the "class" key that loadClazzArguments reads, so the search
     * screen can show this fragment in search mode.
     */
    public final void openSearchActivity() {
        Intent intent = new Intent(getActivity(), StudentClassSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Only search mode shows the no-result tip, because placeholders and headers are absent there,
     * so an empty students list means no match.
     */
    public final void updateEmptyState() {
        if (fromSource == 1) {
            // 在搜索页面时
            if (students.isEmpty()) {
                messageTip.setText(R.string.common_no_search_result);
                messageTip.setVisibility(View.VISIBLE);
            } else {
                messageTip.setVisibility(View.GONE);
                loadMemberFlowers(1);
            }
        }
    }

    /**
     * The order of these strings sets the menu positions, and selectPosition(0) in showSortOptions
     * highlights the first entry.
     */
    public final List<String> getSortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_number));
        options.add(getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_score));
        options.add(getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * The window is built once and reused, so the initial selectPosition(0) applies only on first
     * display.
     */
    public final void showSortOptions() {
        if (sortDialog == null) {
            sortDialog = new BottomOptionsWindow();
            List<String> actions = getSortOptions();
            sortDialog.showFocusable(getContext(), actions, true);
            sortDialog.selectPosition(0);
            sortDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
                @Override
                public void onTitleClick(String item) {
                    // The tapped title is matched by text, not position. The chosen order's cursor
                    // is cleared so its first request sends "0".
                    if (StringUtils3.isEqual(item, getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_number))) {
                        numberSortCursor = "";
                        setSortTypeAndReload(2);
                    } else if (StringUtils3.isEqual(item, getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_score))) {
                        scoreSortCursor = "";
                        setSortTypeAndReload(0);
                    } else if (StringUtils3.isEqual(item, getResources().getString(com.elnoren.mobile.R.string.class_student_sort_by_score_desc))) {
                        scoreDescSortCursor = "";
                        setSortTypeAndReload(1);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        sortDialog.showAtBottom(titleText);
    }

    /**
     * The order of these steps matters. The generation bump makes pending callbacks ignore
     * themselves, and resetting page to 0 makes the request ask for page 1, whose response clears
     * the list in handleStudentResult.
     */
    public final void setSortTypeAndReload(int newSortType) {
        sortType = newSortType;
        requestGeneration++;
        page = 0;
        loadStudentPage();
    }

    /**
     * Blank keywords are ignored. A new keyword resets page so the search starts at page 1, while
     * the same keyword asks for the next page, for example page 2 after page 1.
     */
    public void searchStudents(String keyword) {
        if (CommonUtils2.isBlank(keyword)) {
            return;
        }
        if (!Objects.equals(this.keyword, keyword)) {
            this.page = 0;
        }
        this.keyword = keyword;
        int desPage = page < 1 ? 1 : page + 1;
        String url = com.elnoren.mobile.ApiUrls.classDetailSearchUrl(clazz.id, clazz.course.id, keyword, -1, desPage, pageSize, 1);
        String finalUrl = url;

        CourseRepository.getInstance().fetchBasicResult(url, StudentClassFragment.this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                // 验证完成后，再次触发获取数据的动作
                requestStudents(finalUrl);
            }
        }).observe(StudentClassFragment.this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // While loading, the wait view appears only when the page field, which still holds
                // the last received page, is 1.
                if (apiResponse.isLoading()) {
                    if (page == 1) {
                        waitView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (apiResponse.isSuccess()) {
                    handleStudentResult(apiResponse.data);
                }
            }
        });
    }

    /**
     * Binds the group conversation for the class chat id to the chat label. It does nothing when
     * clazz or the label is null.
     */
    public final void updateChatLabel() {
        ChatManager manager = ChatManager.getInstance(getContext());
        if (clazz != null) {
            ConversationInfo conversation = manager.getGroupConversation(clazz.chatid);
            if (courseGroupChatLabel != null) {
                courseGroupChatLabel.bindConversation(conversation);
            }
        }
    }

    /**
     * fromSource must already be set, because it decides whether headers are added. Headers are
     * added before the footer, and the adapter is attached only after both, so the first layout
     * includes them.
     */
    public final void initView(View view) {
        titleBar = view.findViewById(com.elnoren.mobile.R.id.viewTitleBar);
        titleText = view.findViewById(com.elnoren.mobile.R.id.tvTitle);
        leftButton = view.findViewById(com.elnoren.mobile.R.id.btnLeft);
        recyclerView = view.findViewById(com.elnoren.mobile.R.id.rvMembers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        waitView = view.findViewById(com.elnoren.mobile.R.id.pbWait);

        titleText.setText(com.elnoren.mobile.R.string.clazz);

        leftButton.setOnClickListener(new BackClickListener());

        adapter = new StudentClassAdapter(getContext(), teachers, assistants, students);
        adapter.setOnFooterShowListener(footerListener);
        adapter.setOptionListener(memberListener);
        if (fromSource != 1) {
            initSearchBar();
        }

        initFooter();
        recyclerView.setAdapter(adapter);

        messageTip = view.findViewById(com.elnoren.mobile.R.id.tvMessageTip);
    }

    /**
     * Runs after onCreateView, so the views that loadClazzArguments touches already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadClazzArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(StudentClassFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment", container);
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.layout_student_class, container, false);
        // Must run before initView, which reads fromSource. Missing arguments or a missing "from"
        // key mean management mode (0).
        fromSource = getArguments() != null ? getArguments().getInt("from", 0) : 0;
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
        return rootView;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StudentClassFragment.this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(StudentClassFragment.this.getClass().getName(), "com.elnoren.fanya.aphone.ui.course.StudentClassFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, StudentClassFragment.this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only leftButton finishes the activity, and any other view passed in is ignored. Click entry
     * and exit are reported to the tracing instrumentation around the check.
     */
    @NBSInstrumented
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == leftButton) {
                getActivity().finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Captures the current generation so that responses to a request issued before a sort change
     * leave page, cursors and list untouched.
     */
    public final void requestStudents(String url) {
        final int generation = requestGeneration;
        // After verification, the same URL is retried only if no sort change happened in the
        // meantime.
        CourseRepository.getInstance().fetchParsedResult(url, StudentClassFragment.this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                // 验证完成后，再次触发获取数据的动作
                if (generation == requestGeneration) requestStudents(url);
            }
        }).observe(StudentClassFragment.this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (generation != requestGeneration) {
                    return;
                }
                if (apiResponse.isLoading()) {
                    if (page == 1) {
                        waitView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (apiResponse.isSuccess()) {
                    handleStudentResult(apiResponse.data);
                }
            }
        });
    }

    /**
     * Collects student uids (not userIds) and skips the type-1 placeholder that heads the list
     * outside search mode.
     */
    public final List<String> getStudentUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember student : students) {
            if (student.getType() != 1)
                uids.add(student.getUid());
        }
        return uids;
    }
}
