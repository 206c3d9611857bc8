/*
 * Builds the monthly attendance statistics screen. A header view holds the chosen month and
 * attendance group, and a list shows six count rows. Creating the view wires the views, listeners
 * and ViewModel observers, then queues a request for the group list. The group result sets or
 * resets the header's group and always triggers the monthly count request. The count result
 * rebuilds the rows and the histogram. Each request is signed with an MD5 digest of its fields,
 * and tapping a row opens a detail screen chosen by that row's type code.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.CountDateBean;
import com.elnoren.mobile.office.bean.MSAttendanceBean;
import com.elnoren.mobile.office.bean.MonthlyCountBean;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.widget.MSHeaderView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.CurrentFidHelper;

import java.util.ArrayList;
import java.util.List;

import app.book.Md5Util;

@NBSInstrumented
public class MonthlyStatisticsFragment extends BaseFragment {

    /**
     * The adapter holds this same list. showMonthlyCount clears and refills it, then notifies the
     * adapter.
     */
    public final List<MSAttendanceBean> statisticsItems = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public MonthlyStatisticsAdapter adapter;
    public PunchLoadingView loadingView;
    public MSHeaderView headerView;
    public MonthlyStatisticsViewModel viewModel;

    /**
     * Picks the first group returned as the current one. A null, failed or empty response resets
     * the header's group choice instead.
     */
    public final Observer<AttendanceGroupResponse> groupObserver = new Observer<AttendanceGroupResponse>() {
        @Override
        public void onChanged(@Nullable AttendanceGroupResponse response) {
            List<AttendanceRules> groups = new ArrayList<>();
            if (NullCheckUtils.isNotNull(response) && response.isSuccess() && !CollectionUtils.isEmpty(response.getData())) {
                groups.addAll(response.getData());
            }

            if (!CollectionUtils.isEmpty(groups)) {
                AttendanceRules rules = groups.get(0);
                // A null first entry leaves the header's group as it was, but the count request
                // below still runs.
                if (rules != null) {
                    headerView.setGroup(rules.getId(), rules.getName(), groups);
                }
            } else {
                headerView.resetGroupSelect();
            }

            // Runs on every group result, so the month's counts load even when no groups came
            // back.
            requestMonthlyCount();
        }
    };

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // Only Boolean.TRUE shows the loading view; false or null hides it.
            loadingView.setLoadingVisibility(aBoolean == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public final Observer<MonthlyCountResponse> countObserver = new Observer<MonthlyCountResponse>() {
        @Override
        public void onChanged(@Nullable MonthlyCountResponse response) {
            if (response != null && response.isSuccess()) {
                // The daily list is read before the rows are rebuilt. It only feeds the histogram.
                List<CountDateBean> countList = response.getData().getDailyCounts();
                showMonthlyCount(response.getData());
                // An empty daily list keeps whatever histogram the header already shows.
                if (!CollectionUtils.isEmpty(countList)) {
                    headerView.updateHistogram(countList);
                }
            } else {
                // A null or failed response still rebuilds all six rows, each with a count of
                // zero.
                showMonthlyCount(null);
            }
            // Clears the loading flag after every count response, whether it succeeded or failed.
            viewModel.setLoading(false);
        }
    };


    public MonthlyStatisticsFragment() {
        // Required empty public constructor
    }

    public static MonthlyStatisticsFragment newInstance() {
        MonthlyStatisticsFragment fragment = new MonthlyStatisticsFragment();
        return fragment;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MonthlyStatisticsFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment", container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_monthly_statistics, container, false);
        // The order matters. initViews creates the adapter, refresh layout and header that
        // bindListeners and the request path dereference.
        initViews(view);
        bindListeners();

        // Observers are bound to the view lifecycle, so results arriving after the view is
        // destroyed are not delivered here.
        observeViewModel();
        // Runs after the observers are registered, so the group result has somewhere to go.
        postAttendanceGroupsRefresh();

        NBSFragmentSession.fragmentOnCreateViewEnd(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MonthlyStatisticsFragment.this.getClass().getName(), MonthlyStatisticsFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment", MonthlyStatisticsFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MonthlyStatisticsFragment.this.getClass().getName(),"com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment");
    }

    public final void initViews(View view) {
        // The ViewModel is scoped to this fragment, so it and its LiveData outlive a rebuilt view.
        viewModel = new ViewModelProvider(this).get(MonthlyStatisticsViewModel.class);
        loadingView = view.findViewById(R.id.loadingView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red)
        );
        recyclerView = view.findViewById(R.id.monthlyRecyclerView);
        recyclerView.setLayoutManager(new OffsetLinearLayoutManager(getActivity()));
        // createHeaderView also assigns headerView, which buildQueryParams and the click handlers
        // read later.
        recyclerView.addHeaderView(createHeaderView());
        adapter = new MonthlyStatisticsAdapter(statisticsItems);
        recyclerView.setAdapter(adapter);
    }

    public final void bindListeners() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setItemClickListener(this::onStatisticItemClick);
    }

    public final void observeViewModel() {
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), loadingObserver);
        viewModel.getMonthlyCountLiveData().observe(getViewLifecycleOwner(), countObserver);
        viewModel.getAttendanceGroupLiveData().observe(getViewLifecycleOwner(), groupObserver);
    }

    public final MSHeaderView createHeaderView() {
        headerView = new MSHeaderView(getActivity());
        // Date and group changes from the header both lead back to requestMonthlyCount.
        headerView.withDateChangedListener(this::onDateChanged)
                .setOnAttendanceGroupSelectListener(this::onGroupSelected);
        return headerView;
    }

    public final void postAttendanceGroupsRefresh() {
        // Defers the group request to a later message on the handler rather than running it inside
        // onCreateView.
        getHandler().post(this::refreshAttendanceGroups);
    }

    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        requestMonthlyCount();
    }

    /**
     * The time argument is not used directly; buildQueryParams reads the date back from the
     * header.
     */
    private void onDateChanged(long time) {
        refreshLayout.setRefreshing(true);
        // request with the different "date"
        requestMonthlyCount();
    }

    /**
     * The header is updated before the request, because buildQueryParams takes the department ID
     * from it.
     */
    private void onGroupSelected(int selectID, String selectName) {
        refreshLayout.setRefreshing(true);
        // request with the different "orgId"
        headerView.withGroupName(selectName).setGroupId(selectID);
        requestMonthlyCount();
    }

    /**
     * The position comes from the adapter tag and indexes statisticsItems. A type that matches no
     * case does nothing.
     */
    private void onStatisticItemClick(int position) {
        MSAttendanceBean msAttendanceBean = statisticsItems.get(position);
        switch (msAttendanceBean.getType()) {
            case 5: // late
                openLateEarlyList(true);
                break;
            case 6: // early
                openLateEarlyList(false);
                break;
            case 2: // go out
                openUserCountPage(getString(R.string.wf_out_count),
                        2,
                        headerView.getDateTime(),
                        msAttendanceBean);
                break;
            case 3: // overtime
                openUserCountPage(getString(R.string.wf_over_time_count),
                        3,
                        headerView.getDateTime(),
                        msAttendanceBean);
                break;
            case 4: // attendance
                openUserCountPage(getString(R.string.wf_attendance_count),
                        4,
                        headerView.getDateTime(),
                        msAttendanceBean);
                break;
            case 1: // leave
                openLeaveTypeRanking();
                break;
        }
    }

    public final void openLeaveTypeRanking() {
        Intent intent = new Intent(getActivity(), LeaveTypeRankingActivity.class);
        intent.putExtra("params", buildBundleParams());
        startActivity(intent);
    }

    /**
     * Packs the row's counts together with the header's department and the passed time into one
     * StatisticsParams extra.
     */
    public final void openUserCountPage(String title, int type, long time, MSAttendanceBean msBean) {
        Intent intent = new Intent(getActivity(), SpecificMonthlyUserCountActivity.class);
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(time);
        params.setOrgId(headerView.getDepartmentID());
        params.setUserCount(msBean.getUserCount());
        // Only the go-out and overtime rows get a number in showMonthlyCount; other rows pass
        // whatever the bean holds by default.
        params.setNumber(msBean.getNumber());
        intent.putExtra("params", params);
        startActivity(intent);
    }

    public final void openLateEarlyList(boolean isLateEntry) {
        // When the fragment is detached, the context is null and no screen is opened.
        if (NullCheckUtils.isNotNull(getContext())) {
            Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
            intent.putExtra("params", buildLateEarlyParams(isLateEntry));
            getContext().startActivity(intent);
        }
    }

    public final ASLateEarlyParams buildLateEarlyParams(boolean isLateEntry) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry(isLateEntry);
        // The daily flag is false here, and the time is the header's selected month time.
        params.setDailyEntry(false);
        params.setOrgId(headerView.getDepartmentID());
        params.setTime(headerView.getDateTime());
        return params;
    }

    public final ASBundleParams buildBundleParams() {
        ASBundleParams params = new ASBundleParams();
        // The setters return the params, so the chained call yields the filled object.
        return params.setDate(headerView.getDateTime()).setDepartmentID(headerView.getDepartmentID());
    }

    private void refreshAttendanceGroups() {
        refreshLayout.setRefreshing(true);
        requestAttendanceGroups();
    }


    /**
     * Always builds the same six rows in a fixed order: attendance (type 4), late (5), early (6),
     * leave (1), go out (2) and overtime (3). A null bean gives every count 0. For example, a bean
     * with lateCount 3 puts 3 on row index 1, and tapping that row opens the late list.
     */
    public final void showMonthlyCount(MonthlyCountBean monthlyCountBean) {
        statisticsItems.clear();
        for (int i = 0; i < 6; i++) {
            MSAttendanceBean item = new MSAttendanceBean();
            item.setShow(1);
            if (i == 0) {
                item.setType(4);
                item.setName(getString(R.string.wf_attendance_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getAttendCount() : 0);
            } else if (i == 1) {
                item.setType(5);
                item.setName(getString(R.string.wf_late_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getLateCount() : 0);
            } else if (i == 2) {
                item.setType(6);
                item.setName(getString(R.string.wf_early_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getEarlyCount() : 0);
            } else if (i == 3) {
                item.setType(1);
                item.setName(getString(R.string.wf_leave_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getLeaveCount() : 0);
            } else if (i == 4) {
                item.setType(2);
                item.setName(getString(R.string.wf_out_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getGoOutCount() : 0);
                item.setNumber(monthlyCountBean != null ? monthlyCountBean.getGoOutTotalCount() : 0);
            } else {
                item.setType(3);
                item.setName(getString(R.string.wf_over_time_count));
                item.setUserCount(monthlyCountBean != null ? monthlyCountBean.getOvertimeCount() : 0);
                item.setNumber(monthlyCountBean != null ? monthlyCountBean.getOvertimeTotalCount() : 0);
            }
            // Every item was given a show value of 1 above, and only items with a non-zero flag
            // are added.
            if (item.getShow() != 0) {
                statisticsItems.add(item);
            }
        }
        // Stops whichever refresh spinner the date, group or pull refresh started.
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // Returns to the top only when the list was scrolled, so the new counts come into view.
        if (recyclerView.computeVerticalScrollOffset() != 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The signed string is a run of [key=value] segments with keys in alphabetical order
     * (datetime, deptId, groupId, month, sign, uid), followed by the sign tag. Any change to a
     * value, an order or a bracket changes the digest stored in enc. groupId takes the params'
     * orgId.
     */
    public final void requestMonthlyCount() {
        ASQueryParams params = buildQueryParams();
        StringBuilder plaintext = new StringBuilder();
        plaintext.append("[datetime=").append(params.getDateTime())
                .append("][deptId=").append(params.getDeptId())
                .append("][groupId=").append(params.getOrgId())
                .append("][month=").append(params.getMonth())
                .append("][sign=officeApp")
                .append("][uid=").append(params.getUid())
                .append("]").append(PunchUtils.getSignTag());

        // The lowercase-free name aside, the digest is whatever Md5Util.md5Hex returns for the
        // full string, and it is sent as enc.
        String ciphertext = Md5Util.md5Hex(plaintext.toString());
        params.setEnc(ciphertext);
        viewModel.requestMonthlyCount(params);
    }

    /**
     * Same signing scheme as requestMonthlyCount, but the string leaves out the groupId and month
     * segments.
     */
    public final void requestAttendanceGroups() {
        ASQueryParams params = buildQueryParams();
        StringBuilder plaintext = new StringBuilder();
        plaintext.append("[datetime=").append(params.getDateTime())
                .append("][deptId=").append(params.getDeptId())
                .append("][sign=officeApp")
                .append("][uid=").append(params.getUid())
                .append("]").append(PunchUtils.getSignTag());

        String ciphertext = Md5Util.md5Hex(plaintext.toString());
        params.setEnc(ciphertext);
        viewModel.requestAttendanceGroups(params);
    }


    /**
     * Both date and month hold the year-month of the header's selected time. dateTime is the
     * current clock formatted as an hour key, so two calls in different hours sign different
     * strings.
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();

        params.setDate(DateTimeUtils.formatYearMonth(headerView.getDateTime()));
        params.setMonth(DateTimeUtils.formatYearMonth(headerView.getDateTime()));
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // The account's puid must parse as an int; otherwise parseInt throws and no request is
        // made.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params.setOrgId(headerView.getDepartmentID());

        return params;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MonthlyStatisticsFragment.this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
