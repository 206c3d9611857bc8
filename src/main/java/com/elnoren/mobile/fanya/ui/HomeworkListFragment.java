/*
 * Shows a paged, swipeable list of the current account's work tasks and lets the user open, delete
 * or mark each one. onCreateView runs initViews to bind the views, then onActivityCreated builds
 * the adapter over homeworkList and calls loadHomeworks. loadHomeworks derives the page offset
 * from how many items are already held and hands each finished page to onHomeworksLoaded, which
 * appends it and optionally filters it by keyword. Opening a task starts a web viewer for result,
 * and an OK result refreshes only that task's status through loadHomeworkStatus. Each of the four
 * requests re-issues itself when its VerificationCallback reports that verification is done.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.api2.ApiUrls;
import app.net2.Resource2;
import app.error.ErrorMessages;
import app.course.api.UrlBuilder;

import com.android.common.utils.DateUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChoiceModeListener;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.study.course.VerificationCallback;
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

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HomeworkListFragment extends BaseFragment implements View.OnClickListener, ChoiceModeListener, HomeworkListAdapter.TipClickListener {
    // 作业
    public static String workType = "work";
    // 返回码
    public static int requestCodeViewHomework = 111;
    // 列表分页size
    public static final int PAGE_SIZE = 20;
    // 布局元素
    public SwipeListView listView;
    public View topView;
    public ViewGroup noListTipView;
    public Button rightButton2;
    public ViewTopicListFooter footer;
    public View loadingView;
    public TextView loadingText;
    public HomeworkListAdapter adapter;
    // View控制
    public Handler handler = new Handler();
    // 数据
    public static String selectedHomeworkId;
    public static SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * The same list object the adapter wraps. It is mutated in place and then announced with
     * notifyDataSetChanged, and its size drives the next page offset.
     */
    public List<HomeworkInfo> homeworkList;
    /**
     * Passed as the last URL argument of both the list and status requests; nothing in this class
     * changes it from 1.
     */
    public int page = 1;
    public static int currentPageTotal = 0;
    /**
     * Set by loadHomeworks before each request. The loading observer reads it to decide whether to
     * show the full-screen spinner.
     */
    public int pageIndex;
    public String keyword;
    /**
     * Read once in onActivityCreated, before the first loadHomeworks, because the list URL embeds
     * it; deleteHomework and submitHomework fetch their own copy instead.
     */
    public String puid;

    @Override
    public void setBottomVisible(boolean isVisible) {
        if (isVisible) {
            noListTipView.setVisibility(View.VISIBLE);
        } else {
            noListTipView.setVisibility(View.GONE);
        }
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * 创建fragment实例
     */
    public static HomeworkListFragment newInstance(Bundle args) {
        HomeworkListFragment fragment = new HomeworkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("");
            topView.setVisibility(View.GONE);
        }
        homeworkList = new ArrayList<>();
        adapter = new HomeworkListAdapter(getActivity(), homeworkList);
        adapter.setTipListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                HomeworkInfo homework = (HomeworkInfo) parent.getItemAtPosition(position);
                // Tasks without a task URL are ignored. If the open time, compared as epoch
                // milliseconds, is still in the future, the user sees a toast with the formatted
                // time instead of the viewer.
                if (homework != null && !TextUtils.isEmpty(homework.getDotaskurl())) {
                    if (System.currentTimeMillis() < homework.getTaskopentime()) {
                        CxToast.makeText(getActivity(), "" + DateUtils.getDateTimeStr(homework.getTaskopentime()) + "").show();
                    } else {
                        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle(homework.getTitle());
                        params.setUseClientTool(2);
                        params.setUrl(homework.getDotaskurl());
                        intent.putExtra("webViewerParams", params);
                        // The id is stored as a string because loadHomeworkStatus matches rows by
                        // comparing "" + getId() against it.
                        selectedHomeworkId = "" + homework.getId();
                        getActivity().startActivityForResult(intent, requestCodeViewHomework);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        listView.setOpenLongClickMod(false);
        puid = AccountManager.getInstance().getAccount().getPuid();
        loadHomeworks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the task viewer updates only that row's status and returns early. An
        // OK result for code 26744 calls loadHomeworks, which continues from the current list size
        // without clearing the list.
        if (requestCode == requestCodeViewHomework && getActivity().RESULT_OK == resultCode) {
            loadHomeworkStatus(selectedHomeworkId);
            return;
        }
        if (requestCode == 26744 && getActivity().RESULT_OK == resultCode) {
            loadHomeworks();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The left header button closes the host activity.
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (id == R.id.btnRight) {
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment", container);
        // The layout is inflated without a parent. initViews then fills the view fields before the
        // view is returned, which onActivityCreated depends on.
        View contentView = inflater.inflate(R.layout.fragment_homework, null);
        initViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment");
        return contentView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkListFragment");
    }

    /**
     * Closes any open swipe row, then asks the server to remove the task for this account. The row
     * leaves homeworkList only when the result status is 1; any other outcome shows a toast and
     * keeps the row.
     */
    public final void deleteHomework(final HomeworkInfo homework) {
        listView.closeItem();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final String url = String.format(app.api2.ApiUrls.deleteMsgUrl(), puid, homework.getId());
        LiveData<Resource2<Result>> data = CourseRepository.getInstance().fetchStatusByUrl(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteHomework(homework);
            }
        });
        data.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                // Intermediate loading emissions are skipped so that only the final result changes
                // the list.
                if (response.isLoading()) {
                    return;
                }
                if (response.data != null
                    && response.data.getStatus() == 1) {
                    homeworkList.remove(homework);
                    adapter.notifyDataSetChanged();
                } else {
                    CxToast.makeText(getActivity(), "").show();
                }
            }
        });
    }

    /**
     * Resets the footer first so that a finished request always ends its loading state. A failed
     * result shows a toast and leaves the list untouched.
     */
    public final void onHomeworksLoaded(TDataListOld<HomeworkInfo> response) {
        footer.reset();
        if (response.isResult()) {
            List<HomeworkInfo> list = response.getData();
            if (list != null) {
                homeworkList.addAll(list);
                if (!TextUtils.isEmpty(keyword)) {
                    // Walks backward so that removing index i never shifts an index still to be
                    // visited. For example, in a list of 5, removing index 3 and then index 2
                    // leaves indices 0 and 1 where they were. Earlier pages are filtered again as
                    // well.
                    for (int i = homeworkList.size() - 1; i >= 0; i--) {
                        String title = homeworkList.get(i).getTitle();
                        if (title == null || !title.contains(keyword)) {
                            homeworkList.remove(i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Uses the raw page size from before the keyword filter. A page of 20 keeps
                // load-more on even if filtering removed all of them; a page of 7 turns it off.
                if (list.size() < PAGE_SIZE) {
                    footer.updateFooter(false, false);
                } else {
                    footer.updateFooter(true, false);
                }
                if (homeworkList.isEmpty()) {
                    setBottomVisible(true);
                }
            }
        } else {
            CxToast.makeText(getActivity(), "").show();
        }
    }

    /**
     * Binds header, list, footer and loading views, and adds the footer to the list as its last
     * row. Both right-hand buttons are configured and shown, then hidden again at the end, so
     * neither is visible when the method returns.
     */
    public final void initViews(View contentView) {
        TextView tvTitle = findView(contentView, R.id.tvTitle);
        tvTitle.setText("");
        topView = findView(contentView, R.id.top);
        listView = findView(contentView, R.id.listView);
        noListTipView = findView(contentView, R.id.vg_no_list_tip);
        footer = new ViewTopicListFooter(getActivity());
        listView.setRefreshEnabled(false);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the footer row fully reached, the footer is
                // idle (state 0) and load-more is enabled. The footer listener registered below
                // maps onLoadMore to loadHomeworks.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1
                    // 加载更多
                    && footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                    footer.startLoading();
                }
            }
        });
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                loadHomeworks();
            }
        });
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        loadingView = contentView.findViewById(R.id.viewLoading);
        loadingText = findView(contentView, R.id.tvLoading);
        Button btnLeft = findView(contentView, R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        Button btnRight = findView(contentView, R.id.btnRight);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(com.gartetor.R.drawable.icon_group_add);
        rightButton2 = findView(contentView, R.id.btnRight2);
        rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setBackgroundResource(com.gartetor.R.drawable.ic_topic_search);
        btnRight.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
    }

    public final void loadHomeworkStatus(final String homeworkId) {
        // The format arguments are the task id, puid, type, page size, offset (pageIndex *
        // PAGE_SIZE) and page, using whatever pageIndex the last list load left behind.
        String url = String.format(com.elnoren.mobile.ApiUrls.getHomeworkStatusUrl(), homeworkId, puid, workType, PAGE_SIZE, pageIndex * PAGE_SIZE, page);

        LiveData<Resource2<Result<Integer>>> data = CourseRepository.getInstance().getCountResult(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadHomeworkStatus(homeworkId);
            }
        });
        data.observe(this, new Observer<Resource2<Result<Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<Integer>> response) {
                if (response.isLoading()) {
                    return;
                }
                // Only a successful response with a non-null integer changes anything. The value
                // becomes the status of the first row whose id matches, and the adapter is redrawn
                // even if no row matched.
                if (response.isSuccess()) {
                    Result<Integer> result = response.data;
                    if (result != null && result.getData() != null) {
                        for (HomeworkInfo homeworkInfo : homeworkList) {
                            if (("" + homeworkInfo.getId()).equals(homeworkId)) {
                                homeworkInfo.setStatus(result.getData());
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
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
     * The offset comes from the number of items already held. With 40 items pageIndex is 2 and the
     * offset is 40. With 45 it is still 2, so the offset repeats. If the keyword filter trims 20
     * loaded rows to 15, pageIndex falls back to 0.
     */
    public final void loadHomeworks() {
        pageIndex = 0;
        if (homeworkList != null) {
            pageIndex = homeworkList.size() / PAGE_SIZE;
        }
        String url = String.format(app.api2.ApiUrls.taskMsgUrl(), 0, puid, workType, PAGE_SIZE, pageIndex * PAGE_SIZE, page);
        LiveData<Resource2<TDataListOld<HomeworkInfo>>> data = CourseRepository.getInstance().getHomeworkList(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadHomeworks();
            }
        });
        data.observe(this, new Observer<Resource2<TDataListOld<HomeworkInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListOld<HomeworkInfo>> response) {
                if (response.isLoading()) {
                    // The full-screen spinner appears only for the first page; later pages rely on
                    // the footer's own loading state.
                    if (pageIndex == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingText.setText(getString(R.string.something_xuexitong_loaddingandwait));
                    }
                    return;
                }
                // The spinner is hidden on any final outcome. Success goes to onHomeworksLoaded,
                // and an error shows the message mapped from the throwable.
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    onHomeworksLoaded(response.data);
                } else if (response.isError()) {
                    CxToast.makeText(getActivity(), ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    @Override
    public void onRemoveTip(HomeworkInfo homeworkInfo) {
        submitHomework(homeworkInfo);
    }

    /**
     * Same URL and flow as deleteHomework, but sent through fetchStatusResult. On status 1 the row
     * stays in the list, is set to status 2 locally and is redrawn; any other outcome shows a
     * toast.
     */
    public final void submitHomework(final HomeworkInfo homework) {
        listView.closeItem();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final String url = String.format(app.api2.ApiUrls.deleteMsgUrl(), puid, homework.getId());
        LiveData<Resource2<Result>> data = CourseRepository.getInstance().fetchStatusResult(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                submitHomework(homework);
            }
        });
        data.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    return;
                }
                if (response.data != null
                    && response.data.getStatus() == 1) {
                    homework.setStatus(2);
                    adapter.notifyDataSetChanged();
                } else {
                    CxToast.makeText(getActivity(), "").show();
                }
            }
        });
    }

    @Override
    public void onDeleteTip(HomeworkInfo homeworkInfo) {
        deleteHomework(homeworkInfo);
    }

    /**
     * Generic lookup so callers get the view type they assign to without a cast.
     */
    public <T extends View> T findView(View contentView, int id) {
        return AndroidUtil.findChildView(contentView, id);
    }
}
