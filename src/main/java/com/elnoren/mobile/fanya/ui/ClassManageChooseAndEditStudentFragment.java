/*
 * Runs a class-management screen that works on one course, class and group plan. It lets the user
 * pick students to add to a group, or select members to move or delete, and disband groups.
 * onCreateView reads the arguments, binds the views, builds an adapter over the shared students
 * and groups lists, and then loads either students or class info; class info in turn triggers a
 * student load. Each request builds its own service with a JSON parser and a retry callback, and
 * is observed with the fragment as lifecycle owner. Handlers fill the shared lists in place and
 * notify the adapter. selectedStudents drives the buttons and every request, and changed becomes
 * the activity result on exit.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import api.service.CourseApi;
import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import network.HttpClientBuilder;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级管理页面：添加班级成员，分组成员的添加、移动和删除
 */
@NBSInstrumented
public class ClassManageChooseAndEditStudentFragment extends BaseFragment
        implements BackPressHandler {

    /**
     * Argument key that holds the screen mode, which is compared against MODE_ADD, MODE_GROUP and
     * MODE_CLASS. Any other value matches none of them, so setupViews and loadInitialData then do
     * nothing mode-specific.
     */
    public static final String MODE_KEY = "mode";
    /**
     * Value of the "from" argument that marks the fragment as embedded in the member search
     * activity. It shares the number 1 with MODE_ADD but is read from a different key.
     */
    public static final int FROM_SOURCE_IN_CLASS = 1;
    public static final int MODE_ADD = 1;
    public static final int MODE_GROUP = 2;
    public static final int MODE_CLASS = 3;

    /**
     * Request codes for the group chooser and the search activity; onActivityResult tells the two
     * results apart by these codes.
     */
    public static final int REQUEST_CHOOSE_GROUP = 0xff00;
    public static final int REQUEST_SEARCH_STUDENT = 0xff01;
    /**
     * Rows per page in every student list request and every search request.
     */
    public static final int PAGE_SIZE = 20;

    public NBSTraceUnit traceUnit;

    /**
     * Set after a successful add, delete, disband or move. finishWithResult turns it into
     * RESULT_OK, and into RESULT_CANCELED when it is still false.
     */
    public boolean changed;
    /**
     * One-shot flag read by searchStudents. The load-more listener sets it just before calling,
     * and searchStudents copies and clears it at once, so only that one call fetches the next
     * page.
     */
    private boolean searchMore;
    public int mode;
    /**
     * Page number last reported by the server, stored by handleStudentList and zero before the
     * first response. loadStudents and searchStudents add one to it when asking for the next page.
     */
    public int currentPage;
    public int fromSource;

    /**
     * Cursor taken from the last student page and sent back by loadStudents; while it is empty,
     * the string "0" is sent in its place.
     */
    public String lastPersonId;
    /**
     * Last non-empty keyword given to searchStudents, reused when the list asks for more search
     * results.
     */
    public String keyword;

    public Clazz clazz;
    public Course course;
    public ClassManageInfo classInfo;
    public BrivoTiaPlan groupPlan;
    public ClassManageGroup group;
    /**
     * students and groups are the same list objects handed to the adapter in setupViews. The code
     * therefore clears and refills them in place and then notifies the adapter; assigning new
     * lists would leave the adapter showing the old ones.
     */
    public List<ClassManageStudent> students = new ArrayList<>();
    public List<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Current selection, shared by the adapter callbacks, the toolbar, the bottom buttons and the
     * add, move and delete requests. Membership checks go through List.contains and so rely on
     * ClassManageStudent equality.
     */
    public List<ClassManageStudent> selectedStudents = new ArrayList<>();
    public ClassManageChooseAndEditStudentAdapter adapter;

    public CToolbar toolbar;
    public StiffSearchBar searchBar;
    public SwipeRecyclerView listView;
    public LoadMoreFooter loadMoreFooter;
    public TextView emptyMessageView;
    public View progressView;
    public View reloadView;
    public View bottomView;
    public TextView deleteButton;
    public TextView groupButton;

    /**
     * Fired by the list when it is scrolled to the end, or by the footer. When embedded, the
     * fragment only shows search results, so it raises searchMore and repeats the stored keyword.
     * Otherwise it asks loadStudents for the page after currentPage.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = () -> {
        // 加载更多
        loadMoreFooter.onLoading();
        if (isEmbedded()) {
            searchMore = true;
            searchStudents(this.keyword);
        } else {
            loadStudents(false);
        }
    };

    public ClassManageChooseAndEditStudentAdapter.StudentEditListener adapterListener
            = new ClassManageChooseAndEditStudentAdapter.StudentEditListener() {
        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        // A tap toggles the student: it is removed if already selected and added if not. The
        // finish label and bottom buttons are then refreshed before the redraw, so check marks and
        // buttons stay in step with selectedStudents.
        @Override
        public void onStudentEdit(ClassManageStudent student) {
            if (isStudentChecked(student)) {
                selectedStudents.remove(student);
            } else {
                selectedStudents.add(student);
            }
            refreshToolbarRight();
            refreshBottomButtons();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStudentCheckChanged(ClassManageStudent student, boolean isChecked) {
            // ignore
        }

        // The adapter draws each check mark from this answer, so selectedStudents is the only
        // place where checked state is kept.
        @Override
        public boolean isStudentChecked(ClassManageStudent student) {
            return selectedStudents.contains(student);
        }

        @Override
        public void onStudentAvatarClick(ClassManageStudent student) {
            // ignore
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
            // ignore
        }

        // The adapter asks for a disband here. A null group is ignored, and otherwise nothing is
        // sent until the user confirms the dialog.
        @Override
        public void onGroupDismiss(ClassManageGroup group) {
            // 解散分组操作
            if (group == null) {
                return;
            }
            showDisbandConfirmDialog(group);
        }
    };

    /**
     * The left action leaves the screen with the result derived from changed. The right action
     * submits the selected members; setupViews makes it visible only in add mode.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                finishWithResult();
            } else if (actionView == toolbar.getRightAction()) {
                // 完成编辑
                submitAddMembers();
            }
        }
    };

    /**
     * The arguments must hold everything readArguments checks for, or onCreateView finishes the
     * hosting activity.
     */
    public static ClassManageChooseAndEditStudentFragment newInstance(Bundle args) {
        ClassManageChooseAndEditStudentFragment fragment = new ClassManageChooseAndEditStudentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the selection and greys the buttons, then reloads class info. handleClassInfo reloads
     * students from page 1 when the class has any.
     */
    public final void resetSelectionAndReload() {
        selectedStudents.clear();
        refreshBottomButtons();
        loadClassInfo();
    }

    /**
     * Clears the selection and reloads students from page 1, which replaces the whole list.
     */
    public final void resetSelectionAndLoad() {
        selectedStudents.clear();
        refreshBottomButtons();
        loadStudents(true);
    }

    /**
     * Does nothing with an empty selection. On confirm, deleteStudentsRequest sends the person ids
     * of every selected student.
     */
    public final void showDeleteConfirmDialog() {
        if (selectedStudents.isEmpty()) {
            return;
        }
        CustomerDialog deleteDialog = new CustomerDialog(getActivity());
        deleteDialog.addMessage(R.string.course_delete_student_message);
        deleteDialog.setPositiveButton(getString(R.string.delete_student_from_class),
                (dialog, which) -> deleteStudentsRequest())
                .setNegativeButton(getString(R.string.comment_cancle), null);
        deleteDialog.show();
    }

    /**
     * The positive button lambda captures editGroup, so confirming passes this same group object
     * to disbandGroup.
     */
    public final void showDisbandConfirmDialog(ClassManageGroup editGroup) {
        CustomerDialog deleteDialog = new CustomerDialog(getActivity());
        deleteDialog.addMessage("确定解散该分组?");
        deleteDialog.setPositiveButton(getString(R.string.comment_ok),
                (dialog, which) -> disbandGroup(editGroup))
                .setNegativeButton(getString(R.string.comment_cancle), null);
        deleteDialog.show();
    }

    /**
     * 添加选中的成员到分组
     */
    public void submitAddMembers() {
        // Without a group plan no request is sent; only a toast is shown.
        if (groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }

        // Selected uids joined by commas, for example "11,12". An empty selection gives "".
        String uids = joinUids();
        // A fresh service is built on every call, with a parser that maps the JSON to
        // CourseBaseResponse. Its retry callback re-runs submitAddMembers, which rereads the
        // selection at that moment.
        CourseApi courseService = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
                    retrySubmit();
                }) {

                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        // 参数：课程ID，班级ID，成员的UID，组Id，分组方案Id
        courseService.updateGroupWithPlan(course.id, clazz.id, uids,
                group.getGroupId(), groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        // Loading shows the spinner, and success hides it and passes the body to
                        // handleAddMembersResult. An error only hides the spinner, with no message
                        // shown.
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            handleAddMembersResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * 勾选的成员返回给添加班级成员时的搜索页面
     */
    public final void returnSelectedToSearch() {
        // The cast assumes the host is the member search activity; refreshToolbarRight checks this
        // before calling.
        final AddClassGroupMemberSearchActivity activity = (AddClassGroupMemberSearchActivity) getActivity();
        activity.updateConfirmButton(selectedStudents);
    }

    /**
     * 页面返回，如果修改过数据则返回-1
     */
    public final void finishWithResult() {
        // The caller gets RESULT_OK only if a request succeeded on this screen; the activity
        // finishes in both cases.
        if (changed) {
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * 加载成员列表或者班级信息。
     */
    public final void loadInitialData() {
        // Add and group modes list students directly. Class mode first loads class info, and its
        // handler then loads students.
        if (isAddMode() || isGroupMode()) {
            loadStudents(true);
        } else if (isClassMode()) {
            loadClassInfo();
        }
    }

    /**
     * Guards searchStudents against overlapping requests. It is set before a search is sent and
     * cleared on success or error, so a call made in the meantime only records the keyword.
     */
    public boolean loading = false;

    /**
     * 通过服务端搜索成员。
     */
    public void searchStudents(final String keyword) {
        // searchMore is copied and cleared first so the flag never outlives this call, even when
        // an early return below skips the request.
        final boolean more = searchMore;
        searchMore = false;
        // An empty keyword sends nothing and leaves the previous keyword stored.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        this.keyword = keyword;
        if (loading) {
            return;
        }
        if (groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        // A new search clears the selection and asks for page 1, offset 0, with PAGE_SIZE rows.
        // Loading more keeps the selection and asks for the page after the current one.
        if (!more) {
            selectedStudents.clear();
            currentPage=1;
        }
        // Example: with currentPage 2 and more set, page 3 is requested. A new search always asks
        // for page 1.
        final int page = more ? currentPage + 1 : 1;
        loading =true;
        String url = ApiUrls.classDetailHistoryWithPlanUrl(course.id,
                clazz.id, keyword, 0L, page, PAGE_SIZE,0,groupPlan.getGroupPlanId()
        );

        // The parser fills a Result through parseStudentResult. Its retry callback restores the
        // same more flag before searching again, so a retried load-more asks for the next page
        // instead of restarting.
        CourseApi courseService = new HttpClientBuilder().setJsonConverter(
                new VerifiedResponseParser<Result>(this, () -> {
                    searchMore = more;
                    retrySearch(keyword);
                }) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        parseStudentResult(result);
                        return result;
                    }
                }
        ).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);

        courseService.fetchResultStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // While loading, the spinner is shown only when currentPage is below 1,
                        // and the reload view is hidden. Success and error both clear loading;
                        // only success passes the data on, and handleStudentList then updates
                        // currentPage from the response.
                        if (apiResponse.isLoading()) {
                            if (currentPage >= 1) {
                                progressView.setVisibility(View.GONE);
                            } else {
                                progressView.setVisibility(View.VISIBLE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (apiResponse.isSuccess()) {
                            loading = false;
                            progressView.setVisibility(View.GONE);
                            handleStudentList(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loading = false;
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /* 刷新并设置删除按钮和分组按钮的样式 */
    public final void refreshBottomButtons() {
        // Only group and class modes have the bottom area. With no selection, both buttons turn
        // grey and stop taking clicks. With any selection, delete turns red and the group button
        // blue, both with white text, and both become clickable.
        if (isGroupMode() || isClassMode()) {
            String colorGray = "#999999";
            String backgroundColorGray = "#f7f7f7";
            String colorRed = "#fb362d";
            String colorBlue = "#74a3e0";
            if (selectedStudents.isEmpty()) {
                // flat gray buttons
                deleteButton.setTextColor(Color.parseColor(colorGray));
                groupButton.setTextColor(Color.parseColor(colorGray));
                deleteButton.setBackgroundColor(Color.parseColor(backgroundColorGray));
                groupButton.setBackgroundColor(Color.parseColor(backgroundColorGray));
                deleteButton.setClickable(false);
                groupButton.setClickable(false);
            } else {
                deleteButton.setTextColor(getResources().getColor(R.color.white));
                groupButton.setTextColor(getResources().getColor(R.color.white));
                deleteButton.setBackgroundColor(Color.parseColor(colorRed));
                groupButton.setBackgroundColor(Color.parseColor(colorBlue));
                deleteButton.setClickable(true);
                groupButton.setClickable(true);
            }
        }
    }

    /* 刷新头部完成按钮的样式 */
    public final void refreshToolbarRight() {
        // Only add mode has a finish action. When embedded in the search activity, the selection
        // is handed to that activity instead. Otherwise three selected students make the label the
        // finish text followed by "(3)", and the action is clickable only when something is
        // selected.
        if (isAddMode()) {
            if (getActivity() instanceof AddClassGroupMemberSearchActivity) {
                returnSelectedToSearch();
            } else {
                if (selectedStudents.isEmpty()) {
                    toolbar.getRightAction().setTextColor(Color.parseColor("#b3b3b3"));
                    toolbar.getRightAction().setText(getString(R.string.finish));
                    toolbar.getRightAction().setClickable(false);
                } else {
                    toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
                    toolbar.getRightAction().setText(getString(R.string.finish) + "(" + selectedStudents.size() + ")");
                    toolbar.getRightAction().setClickable(true);
                }
            }
        }
    }

    /* 刷新加载更多状态和空数据提示 */
    public final void updateEmptyView() {
        // The footer state is refreshed first. The empty message then shows only when both lists
        // are empty, and header rows never prevent that because they are only added alongside real
        // rows.
        updateLoadMoreState();

        if (students.isEmpty() && groups.isEmpty()) {
            if (isAddMode()) {
                emptyMessageView.setText(R.string.class_manager_class_group_no_extra_member);
            } else if (isGroupMode()) {
                // In group mode, a group with id 0 gets the same message as add mode; any other
                // group gets the no-member message.
                if (group != null && group.getGroupId() == 0) {
                    emptyMessageView.setText(R.string.class_manager_class_group_no_extra_member);
                } else {
                    emptyMessageView.setText(R.string.class_manager_class_group_no_member);
                }
            } else {
                emptyMessageView.setText(R.string.class_manager_class_group_no_member);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /* 跳转到移动成员选择分组页面 */
    public final void openGroupChooserActivity() {
        // Nothing opens when no student is selected. The chooser receives the class, course,
        // current group, group plan and the comma-joined selected uids under "userId". Its OK
        // result comes back to onActivityResult under REQUEST_CHOOSE_GROUP.
        if (selectedStudents.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putParcelable("groupPlan", groupPlan);
        String uids = joinUids();
        args.putString("userId", uids);
        ClassManageChooseGroupActivity.start(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    /* 从分组列表中移除对应分组 */
    public final void removeGroupFromList(ClassManageGroup targetGroup) {
        // Matches by group id rather than by object and removes only the first match. The loop
        // stops right after the removal, so the index shift it causes is never used.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId() == targetGroup.getGroupId()) {
                groups.remove(i);
                break;
            }
        }
    }

    /* 发送删除成员请求 */
    public final void deleteStudentsRequest() {
        // Same pattern as the other requests: a per-call service, JSON parsed to
        // CourseBaseResponse, and a retry that re-runs deleteStudentsRequest with the selection as
        // it is then.
        CourseApi courseService = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(getContext(), this, () -> {
                    retryDelete();
                }) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }

                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        // 调用课程服务删除成员,注意传参：课程ID，班级ID，成员的PersonID
        courseService.deleteClassStudent(course.id, clazz.id, joinPersonIds())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        // Only success reaches handleDeleteStudentsResult; loading and error just
                        // toggle the spinner.
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            handleDeleteStudentsResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /* 解散分组发送HTTP请求到服务端 */
    public final void disbandGroup(final ClassManageGroup editGroup) {
        // Without a group plan, only a toast is shown.
        if (groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        CourseApi courseService = new HttpClientBuilder().setJsonConverter(
                new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
                    retryDisband(editGroup);
                }) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }

                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        // Sends the course, class, group id and plan id. On success, the same group object goes to
        // handleDisbandResult, which removes it locally.
        courseService.disMissClassInnerGroupPlan(course.id, clazz.id,
                editGroup.getGroupId(),groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            handleDisbandResult(apiResponse.data, editGroup);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /* 打开搜索页面 */
    public final void openSearchActivity() {
        // A copy of the argument bundle is changed, marking the search page as
        // embedded and passing the current group plan.
        Bundle args=getArguments();
        if (args!=null) {
            args=new Bundle(args);
            args.putInt("from", FROM_SOURCE_IN_CLASS);
            args.putParcelable("groupPlan", groupPlan);
        }
        // With no arguments, the search activity is launched with null, carrying neither the
        // "from" marker nor the group plan.
        AddClassGroupMemberSearchActivity.launchForResult(getActivity(),args, REQUEST_SEARCH_STUDENT);
    }

    /* 成员的PersonId参数的拼装 */
    public final String joinPersonIds() {
        // Returns "" for an empty selection. Otherwise it starts with the first person id and
        // appends a comma and each later id, so ids 5, 7 and 9 give "5,7,9".
        if (selectedStudents.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(selectedStudents.get(0).getPersonId());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                sb.append(",");
                sb.append(selectedStudents.get(i).getPersonId());
            }
        }
        return sb.toString();
    }

    /* 成员的Uid参数的拼装 */
    public final String joinUids() {
        // Builds the list the same way as joinPersonIds but from uids, so uids 11 and 12 give
        // "11,12".
        if (selectedStudents.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(selectedStudents.get(0).getUid());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                sb.append(",");
                sb.append(selectedStudents.get(i).getUid());
            }
        }
        return sb.toString();
    }

    /* HTTP请求添加成员,result=1则添加成功，则标志位置为true */
    public final void handleAddMembersResult(CourseBaseResponse response) {
        // Success here means a result of 1, whereas delete and disband check isStatus instead. Add
        // mode leaves at once with RESULT_OK; group and class modes only show the toast and stay.
        if (response.getResult() == 1) {
            changed = true;
            // 添加成功
            CxToast.makeText(getActivity(), getResources().getString(R.string.add_success)).show();
            if (isAddMode()) {
                finishWithResult();
            } else if (isGroupMode()) {

            } else if (isClassMode()) {

            }
        } else {
            CxToast.makeText(getActivity(), response.getMsg()).show();
        }
    }

    /* 搜索班级数据，取到数据则存到List中 */
    public final void handleClassInfo(Result result) {
        // Only status 1 is handled, and a null info stops without a message. Groups are replaced
        // only when the server sends a non-empty list: first a header row of type 1, then the
        // groups.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            if (classInfo==null){
                return;
            }
            List<ClassManageGroup> classGroups = classInfo.getGroup();
            if (classGroups != null && !classGroups.isEmpty()) {
                groups.clear();
                ClassManageGroup typeGroup = new ClassManageGroup();
                typeGroup.setType(1);
                groups.add(typeGroup); // 添加分组标题
                groups.addAll(classGroups);
            }
            // Members are requested only when the class reports a positive student count. With
            // zero the student list is cleared.
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true); // 加载成员
            } else {
                students.clear();
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /* 批量删除成员的结果处理，成功则标志位置为true*/
    public final void handleDeleteStudentsResult(CourseBaseResponse response) {
        // On success, group mode reloads students only. Class mode reloads class info, which
        // refreshes the groups and then the students.
        if (response.isStatus()) {
            changed = true;
            if (isGroupMode()) {
                resetSelectionAndLoad();
            } else if (isClassMode()) {
                resetSelectionAndReload();
            }
        } else {
            CxToast.makeText(getContext(), response.getMsg()).show();
        }
    }

    /* 解散分组，服务端执行成功后本地移除分组 */
    public final void handleDisbandResult(CourseBaseResponse response, ClassManageGroup targetGroup) {
        // On success the local group list is updated without a new request; a null target only
        // sets changed.
        if (response.isStatus()) {
            changed = true;
            if (targetGroup != null) {
                removeGroupFromList(targetGroup);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else {
            CxToast.makeText(getContext(), response.getMsg()).show();
        }
    }

    /* 对获取到的成员数据进行拼装，存在List中 */
    public final void handleStudentList(Result result) {
        // A Result whose data the parser defaulted to an empty object still passes the null check
        // below.
        if (result.getStatus() == 1) {
            ClassStudentListData post = (ClassStudentListData) result.getData();
            if (post != null) {
                // The page number and cursor come from the response, so the next loadStudents
                // continues after this page.
                currentPage = post.getPage();
                lastPersonId = post.getLastClazzPersonId();
                List<ClassManageStudent> postList = post.getList();
                // Page 1 or lower replaces the list. In class mode, a header row of type 1 goes
                // first, but only when the page has students.
                if (currentPage <= 1) {
                    students.clear();
                    if (isClassMode() && postList != null && !postList.isEmpty()) {
                        ClassManageStudent typeStudent = new ClassManageStudent();
                        typeStudent.setType(1);
                        students.add(typeStudent); // 添加成员标题
                    }
                }
                if (postList != null) {
                    students.addAll(postList);
                }
                updateEmptyView();
                adapter.notifyDataSetChanged();
                // Example: page 2 of 5 leaves load-more enabled, while page 5 of 5 tells the list
                // and footer there is nothing more.
                if (currentPage < post.getPageCount()) { // 还有更多页
                    listView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else { // 没有更多
                    listView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }
            }
        } else {
            // On a failed status a reload view appears. Tapping it clears the selection and starts
            // again from the beginning for the current mode.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener((v) -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (isClassMode()) {
                    resetSelectionAndReload();
                } else {
                    resetSelectionAndLoad();
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /* 页面整体布局 */
    public final void setupViews() {
        // A group with id 0 gets the sub-group label on the group button; any other group, or no
        // group, gets the move label.
        if (group != null && group.getGroupId()==0){
            groupButton.setText(getResources().getString(R.string.class_manage_sub_group));
        }else {
            groupButton.setText(getResources().getString(R.string.common_move));
        }
        // Add mode shows the finish action and no bottom area. Group and class modes hide the
        // action and show the bottom buttons. The class mode title uses classInfo, which
        // readArguments guarantees is non-null in that mode.
        if (isAddMode()) {
            toolbar.getTitleView().setText("添加组员");
            toolbar.getRightAction().setText(getString(R.string.finish));
            refreshToolbarRight();
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);// 添加成员模式没有底部按钮区域
        } else if (isGroupMode()) {
            toolbar.getTitleView().setText(getResources().getString(R.string.course_class_group_manager_batch));
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            refreshBottomButtons();
        } else if (isClassMode()) {
            toolbar.getTitleView().setText(classInfo.getClazzName());
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            refreshBottomButtons();
        }

        // The adapter and footer must exist before setupListeners, because the scroll listener
        // calls updateLoadMoreState, which uses both.
        adapter = new ClassManageChooseAndEditStudentAdapter(getActivity(), groups, students);
        adapter.setEditListener(adapterListener); // 设置listener
        setupSearchBar();
        setupLoadMore();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
    }

    /* 加载更多，为List设置加载更多监听器 */
    public final void setupLoadMore() {
        // The footer serves as both a footer row and the list's load-more view. It starts hidden,
        // and updateLoadMoreState decides when to show it.
        loadMoreFooter = new LoadMoreFooter(getContext());
        listView.addFooterView(loadMoreFooter);
        listView.setLoadMoreView(loadMoreFooter);
        listView.setAutoLoadMore(true); // 滑到底部的时候自动加载更多
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        listView.setLoadMoreListener(loadMoreListener); // 设置监听
        loadMoreFooter.hideFootView();
    }

    /* 为List顶部添加搜索条 */
    public final void setupSearchBar() {
        searchBar = new StiffSearchBar(getContext());
        searchBar.setHint("姓名/学号");
        // The search bar is always created and given a listener, but it is added as a list header
        // only in non-embedded add mode.
        if (!isEmbedded() && isAddMode()) {
            listView.addHeaderView(searchBar); // 嵌入模式不添加头部
        }
        searchBar.setOnClickListener(new ButtonClickListener());
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /* 设置控制按钮等的监听器 */
    public final void setupListeners() {
        // Both buttons share a ButtonClickListener. Every scroll state change re-evaluates whether
        // the footer should show.
        this.deleteButton.setOnClickListener(new ButtonClickListener());
        this.groupButton.setOnClickListener(new ButtonClickListener());
        this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
            }
        });
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The buttons are matched by layout id. The search bar is created in code, so it is
            // matched by reference instead.
            int vid = v.getId();
            if (vid == R.id.tvDelete) {
                showDeleteConfirmDialog();
            } else if (vid == R.id.tvGroup) {
                openGroupChooserActivity();
            } else if (v == searchBar) {
                openSearchActivity();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final boolean isClassMode() {
        return mode == MODE_CLASS;
    }

    public final boolean isGroupMode() {
        return mode == MODE_GROUP;
    }

    public final boolean isAddMode() {
        return mode == MODE_ADD;
    }

    public final boolean isEmbedded() {
        return fromSource == FROM_SOURCE_IN_CLASS;
    }

    /* 读取传参，获取页面模式 */
    public final boolean readArguments() {
        // Bundle.getInt returns 0 for missing keys, which matches no mode and does not mark the
        // fragment as embedded. The method returns false when class or course is missing, when
        // group is missing in add or group mode, or when classInfo is missing in class mode.
        Bundle args=getArguments();
        if (args==null){
            return false;
        }

        clazz=args.getParcelable("class");
        course=args.getParcelable("course");
        classInfo=args.getParcelable("classInfo");
        groupPlan=args.getParcelable("groupPlan");
        fromSource = args.getInt("from");
        mode = args.getInt(MODE_KEY);
        if (isAddMode() || isGroupMode()) {
            group = args.getParcelable("group");
            if (group == null) {
                return false;
            }
        }
        if (isClassMode() && classInfo == null) {
            return false;
        }
        if (clazz == null || course == null) {
            return false;
        }
        return true;
    }

    /* 控件控件绑定以及相关设置的完成 */
    public final void bindViews(View rootView) {
        // Relies on fromSource having been read already. The toolbar is hidden when embedded and
        // shown otherwise.
        toolbar = rootView.findViewById(R.id.titleBar);
        if (isEmbedded()) {
            toolbar.setVisibility(View.GONE); // 嵌入模式 Toolbar 必须 GONE
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        listView = rootView.findViewById(R.id.lvList);
        emptyMessageView = rootView.findViewById(R.id.tvEmptyMessage);
        emptyMessageView.setVisibility(View.GONE);
        progressView = rootView.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        bottomView = rootView.findViewById(R.id.llBottomView);
        deleteButton = rootView.findViewById(R.id.tvDelete);
        // Nothing in this class makes the delete button visible again, though refreshBottomButtons
        // still restyles it.
        deleteButton.setVisibility(View.GONE); // 隐藏删除按钮
        groupButton = rootView.findViewById(R.id.tvGroup);
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful move, group and class modes reload students from page 1 and clear the
        // selection.
        if (requestCode==REQUEST_CHOOSE_GROUP&&resultCode==Activity.RESULT_OK){
            changed=true;
            if (isGroupMode() || isClassMode()) {
                resetSelectionAndLoad();
            }
        } else if (requestCode==REQUEST_SEARCH_STUDENT&&resultCode==Activity.RESULT_OK){
            // In add mode, an OK from the search activity also closes this screen with RESULT_OK,
            // without checking changed.
            if (isAddMode()) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes through finishWithResult so a result code is set, and the method then
        // returns true.
        finishWithResult();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every lifecycle override here only adds tracing calls around the superclass call.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment",container);
        // Invalid arguments finish the host activity and return no view; the tracing end call is
        // still made first.
        if (!readArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
            return null;
        }
        // Order matters: bindViews needs fromSource, setupViews needs the bound views, and
        // setupListeners needs the adapter and footer. When embedded, no initial load runs, and
        // rows appear only after searchStudents is called.
        View contentView=inflater.inflate(R.layout.fragment_class_manage_choose_edit_students,null);
        bindViews(contentView);
        setupViews();
        setupListeners();
        if (!isEmbedded()) {
            loadInitialData();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
        return contentView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassManageChooseAndEditStudentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /* 加载班级信息 */
    public final void loadClassInfo() {
        // Without a group plan, only a toast is shown.
        if (groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        CourseApi courseService = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> {
                    retryLoadInfo();
                }) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        ClassManageParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }

                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        // Success goes to handleClassInfo. An error shows the reload view, but that view gets its
        // click action only in handleStudentList.
        courseService.fetchClsDetailByPlan(course.id, clazz.id, "t",groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            handleClassInfo(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }

                });


    }

    public final void loadStudents(boolean reset) {
        // reset为true时从第一页加载
        int page=(currentPage>=1&&!reset)?currentPage+1:1;
        String url = null;
        if (groupPlan == null) {
            CxToast.makeText(getContext(), "分组方案不存在").show();
            return;
        }
        // The two branches differ only in the cursor: "0" while lastPersonId is empty, otherwise
        // the stored value. The group id is 0 in add and class modes and the group's own id in
        // group mode.
        if (StringUtils3.isEmpty(lastPersonId)){
            url= ApiUrls.classPersonWithPlanUrl(course.id,
                    clazz.id, (isAddMode()||isClassMode())?0:group.getGroupId(),
                    page,PAGE_SIZE,0,"0",groupPlan.getGroupPlanId());
        }else{
            url= ApiUrls.classPersonWithPlanUrl(course.id,
                    clazz.id, (isAddMode()||isClassMode())?0:group.getGroupId(),
                    page,PAGE_SIZE,0,lastPersonId,groupPlan.getGroupPlanId());
        }

        // The retry callback repeats the load with the same reset value.
        CourseApi courseService = new HttpClientBuilder().setJsonConverter(
                new VerifiedResponseParser<Result>(this, () -> {
                    retryLoadStudents(reset);
                }) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);

                        parseStudentResult(result);
                        return result;
                    }
                }
        ).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);

        courseService.fetchResultStatus(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // The spinner shows only for a first or reset load; a load-more keeps the
                        // list visible and relies on the footer.
                        if (apiResponse.isLoading()) {
                            if (currentPage >= 1 && !reset) {
                                progressView.setVisibility(View.GONE);
                            } else {
                                progressView.setVisibility(View.VISIBLE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (apiResponse.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            handleStudentList(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                });


    }

    /* 从Result中读取成员数据 */
    public final void parseStudentResult(Result result) {
        // Called from the parsers' convert, so the Result is filled before the observer sees it. A
        // blank body leaves the result untouched.
        String jsonString=result.getRawData();
        if (StringUtils3.isBlank(jsonString)){
            return;
        }
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            // "result" becomes the status. When it is 1, "data" is parsed with a parameterized
            // type so the list holds ClassManageStudent items, and a null parse is replaced by an
            // empty data object. Any other status stores "msg" as the message.
            int status=jsonObject.optInt("result");
            result.setStatus(status);
            if (status==1) {
                String jsonData=jsonObject.optString("data");
                ParameterizedType jsonType=DataParser.type(ClassStudentListData.class,ClassManageStudent.class);
                result.setData((ClassStudentListData) GsonHolder.gson().fromJson(jsonData,jsonType));
                if (result.getData()==null){
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            }else{
                result.setMessage(jsonObject.optString("msg"));
            }
        }catch (Exception error){
        }
    }

    /* 加载更多视图状态显示，若List中有新的未加载的项则显示加载项目视图 */
    public final void updateLoadMoreState() {
        // Acts only when the footer reports no more pages. The footer shows when the item count
        // exceeds the visible span and the last visible position is past 1. Example: first 0, last
        // 9, 30 items shows it; first 0, last 1 hides it.
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();
            int frontPos = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getItemCount() > pos - frontPos && pos > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Each retry helper re-runs its original request with the same arguments. They are passed as
     * retry callbacks to the parsers.
     */
    private void retrySearch(String key) {
        searchStudents(key);
    }

    private void retryDelete() {
        deleteStudentsRequest();
    }

    private void retryDisband(ClassManageGroup editGroup) {
        disbandGroup(editGroup);
    }

    private void retryLoadInfo() {
        loadClassInfo();
    }

    private void retryLoadStudents(boolean reset) {
        loadStudents(reset);
    }

    private void retrySubmit() {
        submitAddMembers();
    }
}
