/*
 * Shows the group plans of one class in a course, and lets a teacher create, clone, rename, delete
 * and toggle the default plan. Each server operation builds a Retrofit client whose converter
 * turns the raw response into a Result, then observes the returned LiveData for loading, success
 * and error states. Successful results go to the handle* methods, which refill or reload the
 * shared plans list that backs the adapter. Plans is created in onActivityCreated, and onResume
 * calls reloadPlans, so the views bound in onCreateView and the course, clazz and authority read
 * from the arguments must all exist before any request starts.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import api.service.CourseApi;

import app.config.DomainConfig;

import brivotia.GroupPlanAdapter;

import app.util4.CommonUtils2;

import network.HttpClientBuilder;

import app.callback2.CallBackHub;

import app.resource.db.CourseResourceDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the swipe list of group plans. It receives row actions from GroupPlanAdapter
 * through DeleteItemListener and opens ModifyClassGroupPlanActivity or the group manager screen
 * for follow-up edits.
 */
@NBSInstrumented
public class GroupPlanManageFragment extends BaseFragment implements View.OnClickListener,
    GroupPlanAdapter.DeleteItemListener {
    /**
     * Request code shared by the create, clone and rename pages; onActivityResult reloads the list
     * only for this code when the result is RESULT_OK.
     */
    public static final int REQUEST_CODE_MODIFY_PLAN = 4;
    public static final int REQUEST_CODE_RESERVED = 5;
    /**
     * Passed to the group manager screen opened from a row click. onActivityResult does not act on
     * it, and the list is still refreshed because onResume calls reloadPlans.
     */
    public static final int REQUEST_CODE_GROUP_MANAGER = 6;
    public Activity activity;
    public View rootView;
    public ViewGroup noListTipView;
    public TextView noDataTipView;
    public View progressView;
    public View reloadView;
    public SwipeListView listView;
    public CToolbar toolbar;
    /**
     * Read from the arguments, defaulting to 0, and handed unchanged to GroupPlanAdapter.
     */
    public int choiceModelFlag = 0;
    /**
     * The bundle value may replace this with null. The check in onActivityCreated uses
     * TextUtils.isEmpty, so both null and "" fall back to the default title string.
     */
    public String title = "";
    public Clazz clazz;//班级信息
    public Course course;//课程信息
    public CourseAuthority authority;//内容权限
    /**
     * Backing list given to the adapter at construction. After that it is only cleared and
     * refilled in place, so the adapter keeps seeing the same instance.
     */
    public List<BrivoTiaPlan> plans;
    public GroupPlanAdapter adapter;
    /**
     * Most recent plan list parsed from the server. It is null until the first successful load,
     * and reloadPlans copies from it to refill plans at once.
     */
    public ArrayList<BrivoTiaPlan> loadedPlans;
    public NBSTraceUnit _nbs_trace;

    /**
     * The addMore flag does not change the result. The null checks let this run before bindViews
     * or onActivityCreated without failing.
     */
    public void refreshAdapter(boolean addMore) {
        if (listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handed to VerifiedResponseParser as a callback that reruns the same list request.
     */
    private void reloadTask(){
        loadPlans();
    }

    /**
     * Same kind of callback for the set-default request, bound to the plan that was being toggled.
     */
    private void setDefaultTask(final BrivoTiaPlan brivoTiaPlan){
        onSetDefaultPlan(brivoTiaPlan);
    }

    /**
     * Same kind of callback for the delete request, bound to the plan that was being deleted.
     */
    private void deletePlanTask(final BrivoTiaPlan brivoTiaPlan){
        onDeletePlan(brivoTiaPlan);
    }

    /**
     * Fetches the plan list asynchronously. Its parameters are the course id, the class id, and a
     * person id that CourseResourceDao looks up from the current account uid and the course id.
     * Each call builds a new client and adds a new observer, with the activity as lifecycle owner.
     * Course and clazz must already be set from the arguments.
     */
    public final void loadPlans() {
        // With no network, no request is made: the reload view appears and a toast asks the user
        // to check the connection. The progress view is left as it was.
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            listView.hideFooterTip();
            reloadView.setVisibility(View.VISIBLE);
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            return;
        }
        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Result>(this, ()->reloadTask()) {
                @Override
                public Result convert(String resultData) throws IOException {
                    Result result = new Result();
                    result.setRawData(resultData);
                    // The parser fills status, message and data on the Result from the raw text;
                    // handlePlanList later reads exactly these.
                    ClassManageParser.getInstance().parseGroupPlanList(result);
                    return result;
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
            .create(CourseApi.class)
            .getBrivoTiaPlan(course.id, clazz.id, CourseResourceDao.getInstance(getActivity()).findPersonId(AccountManager.getInstance().getAccount().getUid(), course.id))
            .observe(getActivity(), new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    // Loading shows the spinner and hides the reload view. Success hides the
                    // spinner and hands the data on. Error hides the spinner, shows the reload
                    // view and toasts.
                    if (apiResponse.isLoading()) {
                        progressView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                    } else if (apiResponse.isSuccess()) {
                        progressView.setVisibility(View.GONE);
                        handlePlanList(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        progressView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        // The error branch reads the message from the parsed data. An empty
                        // message is replaced with a fixed failure text for the list request.
                        String message = apiResponse.data.getMessage();
                        message = StringUtils3.isEmpty(message) ? "抱歉，获取分组方案列表失败~~(>_<)~~，请稍后再试" : message;
                        CxToast.makeText(activity, message).show();
                    }
                }
            });

    }

    public void showEmptyTip(boolean show) {

    }

    /**
     * A preview from a row closes the open swipe item and goes to the rename page (operation 3),
     * not to a read-only view.
     */
    @Override
    public void onPreviewPlan(BrivoTiaPlan brivoTiaPlan) {
        listView.closeItem();
        openRenamePage(brivoTiaPlan);
    }

    @Override
    public void onEditPlan(BrivoTiaPlan brivoTiaPlan) {
        listView.closeItem();
        // Operation 2 opens the modify page in clone mode with the chosen plan attached. A
        // RESULT_OK return triggers a reload through REQUEST_CODE_MODIFY_PLAN.
        Intent intent = new Intent(activity, ModifyClassGroupPlanActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("title", getString(com.elnoren.mobile.R.string.clazz_group_plan_clone_group_plan));
        intent.putExtra("operation", 2);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("brivoTiaPlan", brivoTiaPlan);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_PLAN);
    }

    @Override
    public void onDeletePlan(BrivoTiaPlan brivoTiaPlan) {
        listView.closeItem();
        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Result>(this,
                ()->deletePlanTask(brivoTiaPlan)) {
                @Override
                public Result convert(String resultData) throws IOException {
                    Result result = new Result();
                    result.setRawData(resultData);
                    // Only status and message are parsed here. No plan data comes back, so the
                    // list is brought up to date by the reload in handleDeleteResult.
                    ClassManageParser.getInstance().parseStatusResult(result);
                    return result;
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                DomainConfig.MOOC1_API_URL)
            .create(CourseApi.class)
            .deleteBrivoTiaPlan(course.id, clazz.id, CourseResourceDao.getInstance(getActivity())
                .findPersonId(AccountManager.getInstance()
                    .getAccount()
                    .getUid(), course.id), brivoTiaPlan.getGroupPlanId())
            .observe(getActivity(), new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()) {
                        progressView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                    } else if (apiResponse.isSuccess()) {
                        progressView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.GONE);
                        handleDeleteResult(apiResponse.data, brivoTiaPlan);
                    } else if (apiResponse.isError()) {
                        progressView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        String message = apiResponse.data.getMessage();
                        // Failure fallback text for a delete whose server message is empty.
                        message = StringUtils3.isEmpty(message) ? "抱歉，删除分组方案列表失败~~(>_<)~~，请稍后再试" : message;
                        CxToast.makeText(activity, message).show();
                    }
                }
            });
    }

    @Override
    public void onSetDefaultPlan(BrivoTiaPlan brivoTiaPlan) {
        listView.closeItem();
        new HttpClientBuilder()
            .setJsonConverter(new VerifiedResponseParser<Result>(this,
                ()->setDefaultTask((brivoTiaPlan))) {
                @Override
                public Result convert(String resultData) throws IOException {
                    Result result = new Result();
                    result.setRawData(resultData);
                    ClassManageParser.getInstance().parseStatusResult(result);
                    return result;
                }
            })
            .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,
                DomainConfig.MOOC1_API_URL)
            .create(CourseApi.class)
            .setGroupDefaultPlan(course.id, clazz.id, CourseResourceDao.getInstance(getActivity())
                    .findPersonId(AccountManager.getInstance().getAccount().getUid(), course.id),
                brivoTiaPlan.getGroupPlanId(), TextUtils.equals(
                    brivoTiaPlan.getDefaultPlan(), "1") ? "0" : "1")
            .observe(getActivity(), new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()) {
                        progressView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                    } else if (apiResponse.isSuccess()) {
                        progressView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.GONE);
                        // The list is reloaded whatever the returned status, so the row shows the
                        // server's view of the default flag.
                        handleSetDefaultResult(apiResponse.data, brivoTiaPlan);
                    } else if (apiResponse.isError()) {
                        progressView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        String message = apiResponse.data.getMessage();
                        message = StringUtils3.isEmpty(message) ? "抱歉，设置默认分组方案失败~~(>_<)~~，请稍后再试" : message;
                        CxToast.makeText(activity, message).show();
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // CallBackHub is initialised here and reset again just before the create page opens.
        CallBackHub.getInstance().init();
        if (bundle != null) {
            choiceModelFlag = bundle.getInt("choiceModelFlag", 0);
            title = bundle.getString("title");
            clazz = (Clazz) bundle.getParcelable("class");
            course = (Course) bundle.getParcelable("course");
            authority = (CourseAuthority) bundle.getParcelable("authority");
        }
        listView.setSwipeMode(SwipeExpandableListView.MODE_RIGHT);
        addTipHeader();
        if (!TextUtils.isEmpty(title)) {
            toolbar.getTitleView().setText(title);
        } else {
            toolbar.getTitleView()
                .setText(activity.getString(com.elnoren.mobile.R.string.clazz_group_plan_title_group_plan_manager));
        }
        listView.attachHeader();
        plans = new ArrayList<>();
        this.adapter = new GroupPlanAdapter(plans, activity, choiceModelFlag);
        this.adapter.setDeleteItemListener(this);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Position 0 is the tip header, so only positions of 1 and above map to plans.
                // Position 1 reads plans.get(0).
                if (position <= 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                BrivoTiaPlan plan = plans.get(position - 1);
                // Opens the group manager for the tapped plan with the class id, course id, class
                // name and authority. It starts for a result under REQUEST_CODE_GROUP_MANAGER.
                NewTeacherClassGroupManagerActivity.startWithGroupPlan(getActivity(), clazz.id,
                    course.id, clazz.name, authority, plan, REQUEST_CODE_GROUP_MANAGER);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public final void addTipHeader() {
        // Inflated with no parent, so the header's own layout params are not applied from a
        // container.
        View view = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.fragment_clazz_group_plan_tip_header, null);
        listView.addHeaderView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled modify pages and other request codes skip the explicit reload here. onResume
        // still reloads afterwards.
        if (requestCode == REQUEST_CODE_MODIFY_PLAN && resultCode == Activity.RESULT_OK) {
            reloadPlans();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, intents, inflation and back handling. It is set in onAttach, so it is
        // available before onCreateView and onActivityCreated use it.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment",container);
        // bindViews runs here, so listView, toolbar, progressView and reloadView exist before
        // onActivityCreated configures them.
        rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_clazz_group_plan_manager, null);
        bindViews(rootView);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment");
        return view;
    }

    @Override
    public void onPause() {

        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {

        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment");
        super.onResume();
        // Reloads each time the fragment resumes: on first show and after returning from any page
        // it started. Plans is created in onActivityCreated, which runs before onResume.
        reloadPlans();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment");
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.course.ui.GroupPlanManageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onPlanListUpdated() {
    }

    //处理删除方案
    public final void handleDeleteResult(Result result, BrivoTiaPlan brivoTiaPlan) {
        // Status 1 means the delete succeeded. On any other status the list is left as it is, and
        // the server message is shown in both cases.
        if (result.getStatus() == 1) {
            // The plan is dropped from the cached list before reloading so the immediate refill in
            // reloadPlans no longer shows it while the new request is in flight; this relies on
            // BrivoTiaPlan equality matching the instance held in loadedPlans.
            loadedPlans.remove(brivoTiaPlan);
            reloadPlans();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    public final void handlePlanList(Result result) {
        // Only a successful response with data replaces the list; otherwise the rows on screen
        // stay unchanged. The cast expects the parser to store an ArrayList of BrivoTiaPlan in the
        // data.
        if (result.getStatus() == 1 && result.getData() != null) {
            loadedPlans = (ArrayList<BrivoTiaPlan>) result.getData();
            plans.clear();
            // An empty result clears plans, and the adapter is notified either way.
            if (!loadedPlans.isEmpty()) {
                showEmptyTip(false);
                plans.addAll(loadedPlans);
            } else {
                showEmptyTip(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The status is not checked: the list reloads and the server message is shown in every case.
     */
    public final void handleSetDefaultResult(Result result, BrivoTiaPlan brivoTiaPlan) {
        reloadPlans();
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * Assigned as a field initializer, so it already exists when bindViews registers it during
     * onCreateView. The left action goes back, the right action opens the create page, and a title
     * tap does nothing.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == GroupPlanManageFragment.this.toolbar.getLeftAction()) {
                // 返回
                activity.onBackPressed();
            } else if (view == GroupPlanManageFragment.this.toolbar.getRightAction()) {
                //创建分组方案
                openCreatePage();
            } else if (view == GroupPlanManageFragment.this.toolbar.getTitleView()){

            }
        }
    };

    /**
     * Clears plans, starts the asynchronous load, then refills at once from the cached
     * loadedPlans, so the list is not blank while the request runs. handlePlanList later replaces
     * the contents with the fresh result. The adapter is notified here only when a cache exists.
     */
    public final void reloadPlans() {
        plans.clear();
        loadPlans();
        if (loadedPlans != null) {
            plans.addAll(loadedPlans);
            adapter.notifyDataSetChanged();
        }
        // The empty state here reflects the cached list, not the response that is still in flight.
        if (plans.isEmpty()) {
            showEmptyTip(true);
        } else {
            showEmptyTip(false);
        }
    }

    /**
     * Operation 1 creates a new plan, so no plan extra is sent. The open swipe row is closed and
     * CallBackHub reset first.
     */
    public final void openCreatePage() {
        listView.closeItem();
        CallBackHub.getInstance().reset();
        Intent intent = new Intent(activity, ModifyClassGroupPlanActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("title", getString(com.elnoren.mobile.R.string.clazz_group_plan_create_group_plan));
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_PLAN);
    }

    /**
     * Operation 3 with the plan attached opens the rename page. The title comes from a different R
     * class than the other page titles.
     */
    public final void openRenamePage(BrivoTiaPlan brivoTiaPlan) {
        Intent intent = new Intent(activity, ModifyClassGroupPlanActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("title", getString(R.string.note_Rename));
        intent.putExtra("operation", 3);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("brivoTiaPlan", brivoTiaPlan);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_PLAN);
    }

    /**
     * Looks up every view the fragment uses and sets up the toolbar's right action as a visible
     * plus icon. Progress and reload start hidden, and tapping reload calls reloadPlans, which
     * repeats the network check in loadPlans.
     */
    public final void bindViews(View rootView) {
        noListTipView = rootView.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataTipView = rootView.findViewById(com.elnoren.mobile.R.id.tv_no_data_tip);
        listView = rootView.findViewById(com.elnoren.mobile.R.id.listView);
        toolbar = rootView.findViewById(com.elnoren.mobile.R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        progressView = rootView.findViewById(com.elnoren.mobile.R.id.pbWait);
        reloadView = rootView.findViewById(com.elnoren.mobile.R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                reloadPlans();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        progressView.setVisibility(View.GONE);
    }
}
