/*
 * Shows a paged, swipeable list of exams for the current account and opens an exam when its row is
 * tapped. The list is fetched from a URL filled with static query settings, and each page is
 * appended to the shared homeworkList that the adapter displays. A tap runs a fixed chain of
 * checks and then either opens a web viewer that reports back through onActivityResult, or asks
 * the server whether the pass threshold is met before launching. Swipe actions cancel a reminder
 * or delete a row, and each one updates the list in place once the request settles. Every
 * repository call takes a verification callback that repeats the same request, and the views must
 * be created in onCreateView before onActivityCreated wires the adapter and starts the first load.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.DateUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChoiceModeListener;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import app.api2.JobStatusData;
import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ExamListFragment extends BaseFragment implements View.OnClickListener, ChoiceModeListener, HomeworkListAdapter.TipClickListener {

    /**
     * Filled into the task URL as its type segment; being static, every instance of the fragment
     * shares it.
     */
    public static String examType = "exam";
    public static int sequence;
    /**
     * Rows requested per page, and also the full-page size: a page with fewer rows than this tells
     * appendHomeworkList that no more pages exist.
     */
    public static final int pageSize = 20;
    /**
     * Request code for the web viewer launch; onActivityResult compares against it to know that
     * the remembered item should be refreshed.
     */
    public static int webRequestCode = 0x000000de;
    /**
     * Id of the item last opened in the web viewer, kept as a string because the result callback
     * carries only the request code.
     */
    public static String currentHomeworkId;
    public static SSImageLoader imageLoader = SSImageLoader.getInstance();
    // 视图
    private SwipeListView listView;
    private ViewTopicListFooter footer;
    private View topView;

    private Button searchButton;
    private ViewGroup emptyTipView;
    private View loadingContainer;
    private TextView loadingText;
    private View loadingView;
    // 数据
    private HomeworkListAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so it must never be replaced. It stays null until onActivityCreated.
     */
    private List<HomeworkInfo> homeworkList;
    private String puid;
    private String keyword;
    /**
     * Sent unchanged as the last URL argument; nothing here changes it.
     */
    private int startPage = 1;
    /**
     * Page number derived from loadedCount; the value 0 marks the first page, which alone shows
     * the full-screen loading view.
     */
    private int pageIndex;
    /**
     * Raw count of rows received from the server before keyword filtering or deletion, so the
     * paging offset stays aligned with the server's rows. Example: two full pages give 40, so the
     * next request uses offset 40.
     */
    private int loadedCount;
    private Handler handler26 = new Handler();
    public NBSTraceUnit _nbs_trace;

    /**
     * Any non-null arguments bundle hides the top bar in onActivityCreated; its "kw" entry becomes
     * the title filter.
     */
    public static ExamListFragment newInstance(Bundle args) {
        ExamListFragment fragment = new ExamListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the open swipe row, builds the update URL from the current account's puid and the
     * item id, and on status 1 marks the item with status 2 and redraws. Any other outcome shows a
     * failure toast. After verification the whole call repeats, including closeItem.
     */
    private void cancelRemind(final HomeworkInfo info) {
        listView.closeItem();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format(com.elnoren.mobile.ApiUrls.updateMsgUrl(), puid, info.getId() + "");
        CourseRepository.getInstance().fetchStatusResult(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                cancelRemind(info);

            }
        }).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                // Intermediate loading emissions are skipped; only the settled result is acted on.
                if (response.isLoading()) {
                    return;
                }
                // Null data counts as failure, the same as any status other than 1.
                if (response.data != null && response.data.getStatus() == 1) {
                    info.setStatus(2);
                    adapter.notifyDataSetChanged();
                } else {
                    CxToast.makeText(getActivity(), "取消提醒失败！").show();
                }
            }
        });
    }

    @Override
    public void setBottomVisible(boolean isVisible) {
        if (isVisible) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments hide the top bar even without a "kw" entry; a null keyword simply disables
        // filtering.
        if (args != null) {
            keyword = args.getString("kw");
            topView.setVisibility(View.GONE);
        }
        // The list is created before the adapter so both hold the same instance.
        homeworkList = new ArrayList<>();
        adapter = new HomeworkListAdapter(getActivity(), homeworkList);
        adapter.setTipListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                HomeworkInfo itemEntity = (HomeworkInfo) parent.getItemAtPosition(position);

                // The checks run in order and the first match wins. A missing link is ignored
                // silently, client-only exams and not-yet-open exams get a toast, and a null
                // finish standard gets a toast. A standard of "0" opens directly, and anything
                // else, e.g. "60", goes through checkAccess.
                if (TextUtils.isEmpty(itemEntity.getDotaskurl())) {
                    // 没有链接直接忽略
                } else if (itemEntity.getClientExam() == 1) {
                    CxToast.makeText(getActivity(), "该试卷只允许在电脑客户端考试").show();
                } else if (System.currentTimeMillis() < itemEntity.getTaskopentime()) {
                    CxToast.makeText(getActivity(), "该考试未开始，\n将于" + DateUtils.getDateTimeStr(itemEntity.getTaskopentime()) + "开放").show();
                } else if (null == itemEntity.getFinishstandard()) {
                    CxToast.makeText(getActivity(), "试卷找不到啦， \n休息一下再来吧").show();
                } else if ("0".equals(itemEntity.getFinishstandard())) {
                    Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle(itemEntity.getTitle());
                    params.setUseClientTool(2);
                    params.setUrl(itemEntity.getDotaskurl());
                    intent.putExtra("webViewerParams", params);
                    // Stored before launching because the result callback cannot otherwise tell
                    // which item was opened.
                    currentHomeworkId = itemEntity.getId() + "";
                    getActivity().startActivityForResult(intent, webRequestCode);
                } else {
                    checkAccess(itemEntity);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOpenLongClickMod(false);

        // Captured once and required by loadHomeworkList, so it must be set before the first load;
        // cancelRemind and deleteHomework read the puid afresh.
        puid = AccountManager.getInstance().getAccount().getPuid();
        loadHomeworkList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the web viewer refreshes only the remembered item.
        if (requestCode == webRequestCode && resultCode == getActivity().RESULT_OK) {
            updateHomeworkStatus(currentHomeworkId);
        }
        // This code reloads through loadHomeworkList, which requests the rows after loadedCount
        // and appends them; homeworkList is not cleared here.
        if (requestCode == 26744 && resultCode == getActivity().RESULT_OK) {
            loadHomeworkList();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The back button finishes the host activity.
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (id == R.id.btnRight2) {
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the lifecycle work is covered.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment", container);
        // initViews must run here, because onActivityCreated uses listView, topView and the
        // footer.
        View rootView = inflater.inflate(R.layout.fragment_homework, null);
        initViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ExamListFragment");
    }

    /**
     * Works like cancelRemind but uses the delete URL and removes the row on status 1.
     * Verification repeats the whole call, including closeItem.
     */
    private void deleteHomework(final HomeworkInfo info) {
        listView.closeItem();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format(app.api2.ApiUrls.deleteMsgUrl(), puid, info.getId() + "");
        CourseRepository.getInstance().fetchStatusByUrl(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteHomework(info);

            }
        }).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    return;
                }
                // The item is removed by object identity from the local list. Paging offsets are
                // recalculated from the number of server rows loaded on the next load.
                if (response.data != null && response.data.getStatus() == 1) {
                    homeworkList.remove(info);
                    adapter.notifyDataSetChanged();
                } else {
                    CxToast.makeText(getActivity(), "删除失败！").show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Resets the footer, appends the server rows, counts them, applies the keyword filter, then
     * sets the footer's load-more state. A failed result only shows a toast, and a null data list
     * changes nothing.
     */
    private void appendHomeworkList(TDataListOld<HomeworkInfo> result) {
        footer.reset();
        if (result.isResult()) {
            List<HomeworkInfo> list = result.getData();
            if (null != list) {
                homeworkList.addAll(list);
                // Counted before filtering so paging offsets follow server rows, not the visible
                // rows.
                loadedCount += list.size();
                if (!TextUtils.isEmpty(keyword)) {
                    // 筛选
                    for (int i = homeworkList.size() - 1; i >= 0; --i) {
                        String title = homeworkList.get(i).getTitle();
                        if (title == null || !title.contains(keyword)) {
                            homeworkList.remove(i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Decided from the raw page size, not from the filtered list. Example: 20 rows
                // keep load-more on; 13 rows turn it off.
                if (list.size() < pageSize) {
                    footer.updateFooter(false, false);
                } else {
                    footer.updateFooter(true, false);
                }
                // The tip is only shown here, never hidden, so it stays visible after later pages
                // add rows.
                if (homeworkList.isEmpty()) {
                    setBottomVisible(true);
                }
            }
        } else {
            CxToast.makeText(getActivity(), "获取考试列表失败！").show();
        }
    }

    /**
     * Handles three outcomes of the access check. A false status shows the server message, a
     * failed pass shows a full-screen tip, and a pass launches the exam; a null result shows a
     * generic failure toast.
     */
    private void showAccessResult(final HomeworkInfo homeworkInfo, JobStatusData result) {
        if (result != null) {
            if (!result.status) {
                CxToast.makeText(getActivity(), result.message).show();
            } else if (!result.pass) {
                // The finish standard is followed by a percent sign, e.g. "60" becomes "60%" in
                // the tip.
                String tip = String.format("须完成任务点%s方可参加该考试，请继续学习完成规定任务点再来吧！", homeworkInfo.getFinishstandard() + "%");
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_exam_tip, null);
                // A full-screen, focusable popup registered with PopupManager; the button inside
                // it dismisses it.
                final PopupWindow popup = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popup.setAnimationStyle(com.gartetor.R.style.popup_window);
                popup.showAtLocation(listView, Gravity.CENTER, 0, 0);
                PopupManager.getInstance().add(popup);

                TextView tvTip = (TextView) popupView.findViewById(R.id.exam_tip);
                tvTip.setText(tip);

                Button btnKnow = (Button) popupView.findViewById(R.id.exam_know);
                btnKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        popup.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            } else {
                // Launched without a result code, so no status refresh follows this path.
                WebAppLauncher.launchWithTitle(getActivity(), homeworkInfo.getTitle(), homeworkInfo.getDotaskurl());
            }
        } else {
            CxToast.makeText(getActivity(), "获取信息失败...").show();
        }
    }

    @Override
    public void onRemoveTip(HomeworkInfo info) {
        cancelRemind(info);
    }

    /**
     * Binds the views and sets up paging through the footer and scroll listener.
     */
    private void initViews(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.course_exam);
        topView = rootView.findViewById(R.id.top);
        listView = (SwipeListView) rootView.findViewById(R.id.listView);
        emptyTipView = (ViewGroup) rootView.findViewById(R.id.vg_no_list_tip);
        footer = new ViewTopicListFooter(getActivity());
        // Pull-to-refresh is off, so new pages arrive only through the footer.
        listView.setRefreshEnabled(false);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部时加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Guarded by the footer's idle state 0 and its load-more flag, so a page still
                    // in flight or an exhausted list does not trigger another request.
                    if (footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                        footer.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The footer's load-more event fetches the next page.
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                loadHomeworkList();
            }
        });
        // Rows swipe from the right to reveal the cancel and delete actions.
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        loadingContainer = rootView.findViewById(R.id.viewLoading);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);

        Button btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        Button btnRight = (Button) rootView.findViewById(R.id.btnRight);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(com.gartetor.R.drawable.icon_group_add);

        searchButton = (Button) rootView.findViewById(R.id.btnRight2);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(com.gartetor.R.drawable.ic_topic_search);

        // Both header buttons end up hidden despite being shown and wired above.
        btnRight.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteTip(HomeworkInfo info) {
        deleteHomework(info);
    }

    /**
     * Fetches the page after the rows already received and feeds the settled result to
     * appendHomeworkList. It also shows loading only for the first page and repeats itself after
     * verification.
     */
    private void loadHomeworkList() {
        pageIndex = 0;
        int orderType = 0;
        // Example: loadedCount 40 gives pageIndex 2 and offset 40; before any load it gives 0.
        if (null != homeworkList)
            pageIndex = loadedCount / pageSize;
        // The arguments fill app.api2.ApiUrls.taskMsgUrl() in this order: order type, puid, examType, page
        // size, row offset, startPage. Changing the template means changing the order here too.
        String url = String.format(app.api2.ApiUrls.taskMsgUrl(), orderType, puid, examType, pageSize, pageIndex * pageSize, startPage);
        // Observed with the view lifecycle owner, so the observer is removed with the view, unlike
        // the other requests, which observe the fragment.
        CourseRepository.getInstance().getHomeworkList(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadHomeworkList();

            }
        }).observe(getViewLifecycleOwner(), new Observer<Resource2<TDataListOld<HomeworkInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListOld<HomeworkInfo>> response) {
                if (response.isLoading()) {
                    // Only the first page uses the full loading container; later pages rely on the
                    // footer's own state.
                    if (pageIndex == 0) {
                        loadingContainer.setVisibility(View.VISIBLE);
                        loadingText.setText(getString(R.string.something_xuexitong_loaddingandwait));
                    }
                    return;
                }
                // Hidden on every settled result, whether success or error.
                loadingContainer.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    appendHomeworkList(response.data);
                } else if (response.isError()) {
                    // Errors are turned into user text by ErrorMessages.
                    CxToast.makeText(getActivity(), ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    /**
     * Builds a URL from the task template with the item id in the first slot, expects an integer
     * status back, and writes it to the first row whose id matches.
     */
    private void updateHomeworkStatus(final String id) {
        String url = String.format(app.api2.ApiUrls.taskMsgUrl(), id, puid, examType, pageSize, pageIndex * pageSize, startPage);
        CourseRepository.getInstance().getCountResult(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                updateHomeworkStatus(id);

            }
        }).observe(this, new Observer<Resource2<Result<Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<Integer>> response) {
                if (response.isLoading()) {
                    return;
                }
                if (response.isSuccess()) {
                    Result<Integer> result = response.data;
                    // A missing result or missing data is ignored without any toast.
                    if (result == null || result.getData() == null) {
                        return;
                    } else {
                        for (HomeworkInfo info : homeworkList) {
                            // The id is compared as a string, built the same way as
                            // currentHomeworkId.
                            if (("" + info.getId()).equals(id)) {
                                info.setStatus(result.getData());
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Asks the pass-status endpoint using the item's task reference, course and class ids, showing
     * loadingView while the request is pending.
     */
    private void checkAccess(final HomeworkInfo info) {
        String url = String.format(app.api2.ApiUrls.examPassStatusUrl(), info.getTaskrefid(), info.getCourseId() + "", info.getClassid() + "");
        CourseRepository.getInstance().getTaskInfo(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                checkAccess(info);

            }
        }).observe(this, new Observer<Resource2<JobStatusData>>() {
            @Override
            public void onChanged(@Nullable Resource2<JobStatusData> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                // Hidden before the result is handled, so the loading view is gone even when the
                // check fails.
                loadingView.setVisibility(View.GONE);
                showAccessResult(info, response.data);
            }
        });
    }
}
