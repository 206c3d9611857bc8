/*
 * Shows the signed-in user's personal mission library for one course and class in a swipeable
 * list. From that list the user can page through tasks, filter, search, open or delete them, and
 * pick up to ten tasks to hand back. Three load paths (loadTasks, loadFilteredList and
 * searchByKeyword) each request one page, and the LiveData reply goes to the matching
 * handle…Result method. That method appends to the tasks list shown by the adapter and advances
 * pageIndex. The mode field decides which path the load-more listener repeats, and each path keeps
 * its own list whose size sets the next page number. Picks live in the static selectedTasks list,
 * delivered through MissionLibraryLauncher on submit and cleared in onDestroy.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.course.bean.MissionLibListData;
import com.elnoren.mobile.course.persistence.MissionApi;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.fanya.PersonalMissionAdapter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.content.GsonHolder;
import app.chat.event.LiveEvent;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import service.MissionService;
import app.util4.SafeRunner;
import app.util4.CommonUtils2;
import app.util4.ThrowingRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@NBSInstrumented
public class PersonalMissionFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    /**
     * Page size sent with every list request; a reply holding fewer items than this is treated as
     * the last page, and load-more is turned off.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Values for mode, which onLoadMore uses to pick the load path to repeat; when from is 1, mode
     * is read from the "type" argument instead.
     */
    public static final int MODE_DEFAULT = 13057;
    public static final int MODE_SEARCH = 13058;
    public static final int MODE_FILTER = 13059;

    /**
     * Request codes for the search screen and the task detail screens; onActivityResult treats
     * both the same way, passing an OK result on to the host activity and finishing it.
     */
    public static final int REQUEST_CODE_SEARCH = 13314;
    public static final int REQUEST_CODE_DETAIL = 13315;

    /**
     * Static, so every instance of this fragment shares one selection; onDestroy clears it, and
     * lookups match tasks by aid, not by object identity.
     */
    public static List<ClassTask> selectedTasks = new ArrayList<>();

    //列表相关view
    public CToolbar toolbar;
    /**
     * Submit button: its label, colour and background follow the selection size in
     * updateSelectionButton, and a click calls submitSelection.
     */
    public TextView saveButton;
    public SwipeRecyclerView recyclerView;
    public PersonalMissionAdapter adapter;
    public View searchBar;
    public View loadingView;
    public TextView loadingText;
    public TextView emptyTipView;
    /**
     * Built in the constructor and shared by the footer and the list, so scrolling to the end and
     * the filter confirm both run the same mode-based dispatch.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener;

    /**
     * A value of 1 hides the toolbar and save button, leaves out the search header and skips the
     * first load in onCreateView.
     */
    public int from;
    public Course course;
    public Clazz clazz;
    /**
     * JSON object text whose non-blank keys become post fields for the web viewers; onCreateView
     * overwrites it with the "extraInfo" argument, which Bundle.getString returns as null when the
     * key is absent.
     */
    public String extraInfo = "";

    /**
     * A value of 0 means the page count is not known yet, so the page guards in the load methods
     * let the request through.
     */
    public int totalPage = 0;
    /**
     * Recomputed from the size of the mode's own list before each request, and advanced by one
     * when a full page comes back.
     */
    public int pageIndex = 0;
    public int mode = MODE_DEFAULT;
    public String keyword;

    /**
     * tasks is the list handed to the adapter and holds what is on screen; listTasks and
     * searchTasks count the filter and search results so those paths can work out their next page.
     */
    public List<ClassTask> tasks = new ArrayList<>();
    public List<ClassTask> listTasks = new ArrayList<>();
    public List<ClassTask> searchTasks = new ArrayList<>();
    /**
     * Current filter choices; the join methods turn them into the comma-separated parameters that
     * the filter and search requests send.
     */
    public List<FilterLabelBean> filterLabels = new ArrayList<>();

    public FilterPopup filterPopup;
    public LoadMoreFooter loadMoreFooter;
    public OnItemMenuClickListener menuClickListener;
    public SwipeMenuCreator swipeMenuCreator;
    public Paint menuPaint = new Paint();
    public OnItemClickListener itemClickListener;
    public PersonalMissionAdapter.OnItemSelectedListener selectListener;
    public CToolbar.OnActionClickListener toolbarListener;

    public NBSTraceUnit _nbs_trace;


    public static PersonalMissionFragment newInstance(Bundle args) {
        PersonalMissionFragment fragment = new PersonalMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listeners are created here, but they touch adapter, toolbar and the views only when
     * fired, which can happen only after initView has set those fields.
     */
    public PersonalMissionFragment() {
        loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each mode repeats its own request, so one load-more trigger continues whichever
                // list is showing.
                if (mode == MODE_DEFAULT) {
                    loadTasks(false);
                } else if (mode == MODE_FILTER) {
                    loadFilteredList();
                } else if (mode == MODE_SEARCH) {
                    searchByKeyword(false, keyword);
                }
            }
        };

        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                // Every row gets a single right-side delete item, sized to its text by
                // buildMenuItem.
                swipeRightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(com.elnoren.mobile.R.color.common_delete)));
            }
        };

        menuClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // Drops rapid repeat taps so that one swipe cannot open several delete dialogs.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                ClassTask task = adapter.getItem(position);
                // confirmDelete only shows a dialog and the request starts later, so the menu is
                // closed straight away without waiting for the outcome.
                confirmDelete(task);
                menuBridge.closeMenu();
                adapter.notifyDataSetChanged();
            }
        };

        itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                ClassTask task = adapter.getItem(adapterPosition);
                openTask(task);
            }
        };

        selectListener = new PersonalMissionAdapter.OnItemSelectedListener() {
            @Override
            public boolean isTaskSelected(ClassTask classTask) {
                return PersonalMissionFragment.this.isTaskSelected(classTask);
            }

            @Override
            public void onTaskCheckedChanged(boolean selected, ClassTask classTask) {
                if (selected) {
                    // With ten tasks already picked, the new pick is refused: a toast is shown,
                    // and the rows are redrawn from the unchanged selection before returning.
                    if (selectedTasks.size() >= 10) {
                        CxToast.makeText(getContext(), getResources().getString(com.elnoren.mobile.R.string.max_select) + "" +
                                getResources().getString(com.elnoren.mobile.R.string.max_select_size)).show();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    selectedTasks.add(classTask);
                } else {
                    removeSelected(classTask);
                }
                updateSelectionButton();
            }
        };

        toolbarListener = new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == PersonalMissionFragment.this.toolbar.getLeftAction()) {
                    // Going back also drops the launcher callback, so no selection is delivered
                    // when leaving this way.
                    getActivity().onBackPressed();
                    MissionLibraryLauncher.clearCallback();
                } else if (view == PersonalMissionFragment.this.toolbar.getRightAction()) {
                    // Mode is switched before the popup opens, so that the popup's onConfirm,
                    // which calls loadMoreListener, runs loadFilteredList.
                    mode = MODE_FILTER;
                    showFilterDialog();
                }
            }
        };
    }

    /**
     * The footer serves both as a footer view and as the load-more view, with auto-load on scroll;
     * it starts hidden until refreshLoadMoreState decides to show it.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    public final void deleteTask(final ClassTask task) {
        // Sends the task's aid as text to the delete endpoint, and the converter parses the raw
        // body into SimpleData with Gson.
        LiveData<Resource2<SimpleData>> liveData = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<SimpleData>() {
                    @Override
                    public SimpleData convert(ResponseBody body) throws IOException {
                        return GsonHolder.gson().fromJson(body.string(), SimpleData.class);
                    }
                })
                .build("https://api.example/")
                .create(MissionService.class)
                .deleteMission(getTaskAidText(task));

        liveData.observe(this, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> apiResponse) {
                // While the request runs, the loading overlay is shown; a success with result 1
                // shows the server message and drops the task locally, and any other result shows
                // the error message. If the data is null or an error comes back, the overlay is
                // only hidden.
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null) {
                        if (apiResponse.data.getResult() == 1) {
                            CxToast.makeText(getContext(), apiResponse.data.getMsg()).show();
                            removeTask(task);
                        } else {
                            CxToast.makeText(getContext(), apiResponse.data.getErrorMsg()).show();
                        }
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void openSearch() {
        // Course and class are passed on to the search screen; an OK result from it finishes this
        // screen as well, in onActivityResult.
        Intent intent = new Intent(getActivity(), PersonalMissionSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putSerializable("clazz", clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    public final SwipeMenuItem buildMenuItem(String title, int backgroundColor) {
        menuPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        // Width is the text width at 16sp plus 24dp of padding; for example, a title measuring
        // 64px at a density of 2 gives 64 + 48 = 112px.
        int width = (int) ((int) menuPaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24.0F));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(backgroundColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Parses extraInfo as a JSON object and copies each non-blank key with its value as a string.
     * LinkedHashMap keeps the keys in the parser's iteration order. A parse failure is caught, and
     * whatever was collected so far is returned, which is an empty map if the text could not be
     * parsed at all.
     */
    public final HashMap<String, String> buildPostFields() {
        HashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            Iterator iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (CommonUtils2.isNotBlank(key)) {
                    map.put(key, jsonObject.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Collects the checked items of type-0 labels, skipping the -1 entry. For example, checked
     * items -1, 2 and 5 build "2,5,", and the final trim returns "2,5"; when nothing is left, the
     * result is "".
     */
    public final String joinActiveTypes(List<FilterLabelBean> filterLabelList) {
        String activeType = "";
        for (FilterLabelBean labelBean : filterLabelList) {
            if (labelBean.getType() == 0 && !labelBean.getFilterList().isEmpty()) {
                for (int i = 0; i < labelBean.getFilterList().size(); i++) {
                    FilterItemBean itemBean = labelBean.getFilterList().get(i);
                    if (itemBean.isChecked()) {
                        if (itemBean.getActiveType() != -1)  /*-1全部*/
                            activeType = activeType + itemBean.getActiveType() + ",";
                    }
                }
            }
        }
        if (!StringUtils3.isEmpty(activeType)) {
            activeType = activeType.substring(0, activeType.lastIndexOf(","));
        }
        return activeType;
    }

    /**
     * Same join as joinActiveTypes but over type-1 labels and their course ids, skipping the "-1"
     * entry; checked "-1" and "77" give "77".
     */
    public final String joinCourseIds(List<FilterLabelBean> filterLabelList) {
        String result = "";
        for (FilterLabelBean labelBean : filterLabelList) {
            if (labelBean.getType() == 1 && !labelBean.getFilterList().isEmpty()) {
                for (int i = 0; i < labelBean.getFilterList().size(); i++) {
                    FilterItemBean itemBean = labelBean.getFilterList().get(i);
                    if (itemBean.isChecked()) {
                        /*-1全部*/
                        if (!Objects.equals(itemBean.getCourseId(), "-1")) {
                            result = result + itemBean.getCourseId() + ",";
                        }
                    }
                }
            }
        }
        if (!StringUtils3.isEmpty(result)) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        return result;
    }

    public ArrayList<ClassTask> getSelectedTasks() {
        return (ArrayList<ClassTask>) selectedTasks;
    }

    /**
     * Unlike the other joins, the -1 entry is sent as "0" rather than dropped; checked -1 and 2
     * give "0,2". A null or empty label list returns "".
     */
    public final String joinTimeTypes(List<FilterLabelBean> filterLabelList) {
        String timeTypes = "";
        if (filterLabelList == null || filterLabelList.isEmpty()) {
            return timeTypes;
        }

        for (FilterLabelBean labelBean : filterLabelList) {
            if (labelBean.getType() == 2) {
                for (int i = 0; i < labelBean.getFilterList().size(); i++) {
                    FilterItemBean itemBean = labelBean.getFilterList().get(i);
                    if (itemBean.isChecked()) {
                        /*-1全部*/
                        if (itemBean.getTimeType() == -1) {
                            timeTypes = timeTypes + "0,";
                        } else {
                            timeTypes = timeTypes + itemBean.getTimeType() + ",";
                        }
                    }
                }
            }
        }

        if (!StringUtils3.isEmpty(timeTypes)) {
            timeTypes = timeTypes.substring(0, timeTypes.lastIndexOf(","));
        }

        return timeTypes;
    }

    public final String getTaskAidText(ClassTask item) {
        return item.getAid() + "";
    }

    /**
     * Handles filter pages. Page 1 empties both listTasks and tasks before adding, so a new filter
     * replaces the screen. A full page of 20 bumps pageIndex and keeps load-more on, and a shorter
     * page turns it off. A result other than 1, or missing data, only shows a toast with the
     * message.
     */
    public final void handleListResult(Result result) {
        MissionLibListData data = (MissionLibListData) result.getData();
        if (data != null && data.getResult() == 1) {
            totalPage = data.getTotalPage();
            List<ClassTask> newData = data.getData();
            if (pageIndex == 1) {
                listTasks.clear();
                tasks.clear();
            }
            listTasks.addAll(newData);

            if (newData.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            tasks.addAll(newData);
            adapter.notifyDataSetChanged();
            refreshLoadMoreState();
            updateEmptyView();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Handles default-mode pages. Only tasks is touched, and its size sets the next page; a
     * refresh also empties it, so that an event reload replaces the list rather than adding to it.
     */
    public final void handleRefreshResult(Result result, boolean isRefresh) {
        MissionLibListData data = (MissionLibListData) result.getData();
        if (data != null && data.getResult() == 1) {
            totalPage = data.getTotalPage();
            List<ClassTask> newData = data.getData();
            if (pageIndex == 1 || isRefresh) {
                tasks.clear();
            }
            tasks.addAll(newData);
            adapter.notifyDataSetChanged();
            if (newData.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            refreshLoadMoreState();
            updateEmptyView();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Handles search pages, in the same way as handleListResult but counting in searchTasks, so
     * that search paging does not depend on the filter list.
     */
    public final void handleKeywordResult(Result result) {
        MissionLibListData data = (MissionLibListData) result.getData();
        if (data != null && data.getResult() == 1) {
            totalPage = data.getTotalPage();
            List<ClassTask> newData = data.getData();
            if (pageIndex == 1) {
                searchTasks.clear();
                tasks.clear();
            }
            searchTasks.addAll(newData);
            if (newData.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            tasks.addAll(newData);
            adapter.notifyDataSetChanged();
            refreshLoadMoreState();
            updateEmptyView();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Compares by aid through StringUtils3.isEqual, so a task reloaded as a new object still shows
     * as selected.
     */
    public final boolean isTaskSelected(ClassTask task) {
        for (ClassTask classTask : selectedTasks) {
            if (StringUtils3.isEqual(classTask.getAid(), task.getAid())) {
                return true;
            }
        }
        return false;
    }

    public final void loadFilteredList() {
        //超出总页数时不再请求
        pageIndex = listTasks.size() / PAGE_SIZE + 1;
        if (pageIndex > totalPage && totalPage != 0) {
            return;
        }
        String activeType = "";
        String timeType = "";
        String courseIds = "";
        courseIds = joinCourseIds(filterLabels);
        activeType = joinActiveTypes(filterLabels);
        timeType = joinTimeTypes(filterLabels);
        String puid = AccountManager.getInstance().getAccount().getPuid();

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", puid);
        // "courseId" carries the joined filter course ids, while "courseid" carries the current
        // course's id.
        params.put("courseId", courseIds);
        params.put("courseid", course.id);
        params.put("activeType", activeType);
        params.put("timeType", timeType);
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("page", pageIndex + "");
        params.put("classId", clazz.id);
        String url = ApiUrls.personalActiveLibraryPostUrl();

        LiveData<Resource2<Result>> liveData = MissionApi.getInstance().postMission(params, url);

        // Observed with the fragment itself as the lifecycle owner; a success passes the Result on
        // to handleListResult.
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText(getResources().getString(com.elnoren.mobile.R.string.loading_data_please_wait));
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleListResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadTasks(final boolean isRefresh) {
        mode = MODE_DEFAULT;
        // A refresh forgets the known page count and starts again at page 1; otherwise the page
        // follows tasks.size(), so 20 held tasks ask for page 2.
        if (isRefresh) {
            totalPage = 0;
            pageIndex = 1;
        } else {
            pageIndex = tasks.size() / PAGE_SIZE + 1;
        }
        if (pageIndex > totalPage && totalPage != 0) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String clazzid = clazz.id;
        String courseid = course.id;
        // The course id is passed twice, in the same way the filter request sends both "courseId"
        // and "courseid".
        String url = ApiUrls.personalActiveLibraryUrl(puid, PAGE_SIZE, pageIndex, clazzid, courseid, courseid);
        LiveData<Resource2<Result>> liveData = MissionApi.getInstance().getMission(url);
        // Tied to the view lifecycle, so the observer stops when the view is destroyed; a success
        // goes to handleRefreshResult with the same refresh flag.
        liveData.observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText(getResources().getString(com.elnoren.mobile.R.string.loading_data_please_wait));
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleRefreshResult(apiResponse.data, isRefresh);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void refreshLoadMoreState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        // Shows the footer only when the list holds more rows than the visible span and the last
        // visible position is past 1. For example, with 30 items and positions 0 to 10 visible, 29
        // > 10 and 10 > 1, so the footer is shown.
        if (adapter.getItemCount() - 1 > lastPosition - firstPosition && lastPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public final void openTopicDiscussion(ClassTask task) {
        // Opens the discussion screen for editing with this task, course, class and extraInfo; an
        // OK result finishes this screen as well.
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putString("extraInfo", extraInfo);
        bundle.putParcelable("editClassTask", task);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    public final void openTask(final ClassTask task) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Active type 35 opens the library publish page, type 5 opens topic discussion,
                // and any other type opens the URL stored in the task's own extraInfo JSON.
                if (task.getActiveType() == 35) {
                    openWebTask(task);
                } else if (task.getActiveType() == 5) {
                    openTopicDiscussion(task);
                } else {
                    WebViewerParams params = new WebViewerParams();
                    // This local shadows the field: it is the task's JSON holding "url", while the
                    // fragment's extraInfo, reached through PersonalMissionFragment.this, supplies
                    // the post fields.
                    String extraInfo = task.getExtraInfo();
                    if (StringUtils3.isBlank(extraInfo)) {
                        // A task with blank extraInfo has no URL to open, so the tap does nothing.
                        return;
                    }
                    // The JSONObject constructor throws on malformed text, which is why this body
                    // runs as a ThrowingRunnable through SafeRunner.
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String url = jsonObject.optString("url");
                    if (!StringUtils3.isBlank(PersonalMissionFragment.this.extraInfo)) {
                        params.setPostFields(buildPostFields());
                    }
                    params.setUrl(url);
                    params.setUseClientTool(2);
                    Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    intent.putExtra("webViewerParams", params);
                    startActivityForResult(intent, REQUEST_CODE_DETAIL);
                }
            }
        });
    }

    public final void openEditor(AttChatCourse attChatCourse, int moduleId) {
        //编辑器参数
        Bundle params = new Bundle();
        //编辑页面类型
        params.putInt("mode", 1);
        params.putString("courseId", course.id);
        params.putString("classId", clazz.id);
        params.putInt("from", moduleId);
        String aid = attChatCourse.getAid() + "";
        params.putString("", aid);
        FragmentLauncher.startFragment(getContext(), EditorForTaskFragment.class, params);
    }

    /**
     * 使用web任务
     */
    public final void openWebTask(ClassTask task) {
        // Builds the publish URL from the task aid, course id and class id, and adds post fields
        // only when the fragment's extraInfo is not blank.
        WebViewerParams params = new WebViewerParams();
        String url = app.api2.ApiUrls.newActiveLibraryPublishUrl(task.getAid() + "", course.id, clazz.id);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        if (!StringUtils3.isBlank(extraInfo)) {
            params.setPostFields(buildPostFields());
        }
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    public final void updateSelectionButton() {
        saveButton.setVisibility(View.VISIBLE);
        // With nothing picked, the button shows the plain positive label; otherwise the label is
        // followed by " <count>)", so three picks give "<label> 3)".
        if (selectedTasks.isEmpty()) {
            saveButton.setText(getResources().getString(com.elnoren.mobile.R.string.positive));
            saveButton.setBackground(getResources().getDrawable(com.elnoren.mobile.R.drawable.bg_rect_eff0f2));
            saveButton.setTextColor(Color.parseColor(""));
        } else {
            saveButton.setText(getResources().getString(com.elnoren.mobile.R.string.class_mission_positive) + " " + selectedTasks.size() + ")");
            saveButton.setBackground(getResources().getDrawable(com.elnoren.mobile.R.drawable.bg_rect_0099ff));
            saveButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.white));
        }
    }

    public final void updateEmptyView() {
        // Only the tasks list decides this; search mode gets the shared no-result text, and the
        // other modes get the library empty tip.
        if (tasks.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            if (mode == MODE_SEARCH) {
                emptyTipView.setText(R.string.common_no_search_result);
            } else {
                emptyTipView.setText(getString(com.elnoren.mobile.R.string.mission_lib_empty_tips));
            }
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    public final void removeSelected(ClassTask selecteItem) {
        // Removes only the first task with a matching aid, then stops.
        for (Iterator<ClassTask> it = selectedTasks.iterator(); it.hasNext(); ) {
            ClassTask task = it.next();
            if (StringUtils3.isEqual(task.getAid(), selecteItem.getAid())) {
                it.remove();
                break;
            }
        }
    }

    @Override
    public boolean hasPrevious() {
        // True while the filter popup is open, the same condition under which onBackPressed
        // consumes the back press.
        return filterPopup != null && filterPopup.isShowing();
    }

    /**
     * Runs after a confirmed server delete; it removes the task from the displayed list and from
     * the selection, then updates the button and the rows.
     */
    public final void removeTask(ClassTask task) {
        for (Iterator<ClassTask> it = tasks.iterator(); it.hasNext(); ) {
            ClassTask next = it.next();
            if (StringUtils3.isEqual(next.getAid(), task.getAid())) {
                it.remove();
                break;
            }
        }

        for (Iterator<ClassTask> it = selectedTasks.iterator(); it.hasNext(); ) {
            ClassTask next = it.next();
            if (StringUtils3.isEqual(next.getAid(), task.getAid())) {
                it.remove();
                break;
            }
        }

        updateSelectionButton();
        adapter.notifyDataSetChanged();
    }

    public final void initView(View view) {
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        toolbar.getRightAction().setText(getResources().getString(com.elnoren.mobile.R.string.course_mission_filter));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setText(getResources().getString(com.elnoren.mobile.R.string.history_mission));

        saveButton = view.findViewById(com.elnoren.mobile.R.id.tv_save);
        saveButton.setOnClickListener(this);

        recyclerView = view.findViewById(com.elnoren.mobile.R.id.lv_personal_mission);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        // The search bar is added as a list header only when from is not 1; a click on it reaches
        // onClick, which opens the search screen.
        searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal, null);
        searchBar.setOnClickListener(this);
        if (from != 1) {
            toolbar.setVisibility(View.VISIBLE);
            recyclerView.addHeaderView(searchBar);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }

        // Must come after the layout manager is set and before the adapter, so the footer is
        // attached when the first page arrives.
        initLoadMore();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-checks the footer on every scroll state change, because the visible span
                // changes as the list moves.
                refreshLoadMoreState();
            }
        });
        // The adapter gets the tasks list, and the handlers change that list and then call
        // notifyDataSetChanged.
        adapter = new PersonalMissionAdapter(getActivity(), tasks);
        recyclerView.setAdapter(adapter);
        adapter.setItemSelectedListener(selectListener);

        loadingView = view.findViewById(com.elnoren.mobile.R.id.loading_transparent);
        loadingText = loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading);
        loadingView.setVisibility(View.GONE);
        emptyTipView = view.findViewById(com.elnoren.mobile.R.id.tvTip);

        // Sets the button's first state from any selection already held in the static list.
        updateSelectionButton();
    }

    /**
     * Does nothing with an empty selection. Otherwise it hands the picks to the launcher, then
     * reports RESULT_OK and closes the host activity.
     */
    public final void submitSelection() {
        if (selectedTasks.isEmpty()) {
            return;
        }
        MissionLibraryLauncher.deliverResult(selectedTasks);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    public final void confirmDelete(final ClassTask task) {
        // Two-button dialog: cancel only dismisses it, and delete starts deleteTask, whose own
        // observer handles the server reply.
        final CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitleText(getResources().getString(com.elnoren.mobile.R.string.course_task_delete));
        customerDialog.setNegativeButton(getResources().getString(com.elnoren.mobile.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customerDialog.setPositiveButton(getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTask(task);
                    }
                });
        customerDialog.show();
    }

    public final void showFilterDialog() {
        // The filter action is hidden while the popup is up and is shown again in onDismiss.
        toolbar.getRightAction().setVisibility(View.GONE);
        if (filterPopup == null) {
            // Created once per fragment with the current course id and then reused, so the same
            // popup instance opens each time.
            filterPopup = new FilterPopup(getActivity(), course.id);
        }
        filterPopup.show(filterLabels, toolbar);
        // Replaced on each show. On confirm, the chosen labels are copied into filterLabels and
        // the filter results and paging are reset, so the load-more call fetches page 1 and
        // replaces the screen.
        filterPopup.setOptionListener(new FilterPopup.FilterOptionListener() {
            @Override
            public void onConfirm(List<FilterLabelBean> filterLabelList) {
                if (!filterLabels.isEmpty()) {
                    filterLabels.clear();
                }
                filterLabels.addAll(filterLabelList);
                if (!listTasks.isEmpty()) {
                    listTasks.clear();
                }
                totalPage = 0;
                pageIndex = 0;
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onDismiss() {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
        });
    }

    public void searchByKeyword(boolean isRefresh, String key) {
        this.keyword = key;
        // A refresh empties searchTasks, so the page computed below becomes 1 whatever pageIndex
        // was set to just before.
        if (isRefresh) {
            if (!searchTasks.isEmpty()) {
                searchTasks.clear();
            }
            totalPage = 0;
            pageIndex = 0;
        }
        //超出总页数时不再请求
        pageIndex = searchTasks.size() / PAGE_SIZE + 1;
        if (pageIndex > totalPage && totalPage != 0) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String activeType = "";
        String timeType = "";
        activeType = joinActiveTypes(filterLabels);
        timeType = joinTimeTypes(filterLabels);

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", puid);
        params.put("courseId", course.id);
        params.put("courseid", course.id);
        params.put("activeType", activeType);
        params.put("timeType", timeType);
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("page", pageIndex + "");
        params.put("classId", clazz.id);
        // Search sends the current course id for both course keys, plus the keyword; of the filter
        // choices it uses only the active and time types.
        params.put("keyword", key);
        String url = ApiUrls.personalActiveLibraryPostUrl();

        LiveData<Resource2<Result>> liveData = MissionApi.getInstance().postMission(params, url);
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingText.setText(getResources().getString(com.elnoren.mobile.R.string.loading_data_please_wait));
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleKeywordResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from search or from any detail screen is passed up unchanged, and the host
        // activity is closed.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CODE_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDestroy, so LiveEvent reloads arrive for the whole
        // life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onBackPressed() {
        // An open filter popup takes the back press and is dismissed; otherwise false lets the
        // host handle back normally.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.onPopupDismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The click handling sits between the NBS enter and exit calls, so every click is traced
        // as one action.
        NBSActionInstrumentation.onClickEventEnter(v);
        // The save button submits the selection, and the search header opens the search screen.
        if (v.getId() == com.elnoren.mobile.R.id.tv_save) {
            submitSelection();
        } else if (v.equals(searchBar)) {
            openSearch();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment", container);
        // Arguments are read before initView, because from decides which views are shown and
        // whether the first load runs.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.activity_personal_mission_library, null);
        Bundle params = getArguments();
        if (params != null) {
            this.course = params.getParcelable("course");
            this.clazz = (Clazz) params.getSerializable("clazz");
            this.from = params.getInt("from");
            this.extraInfo = params.getString("extraInfo");
        }
        initView(view);
        // With from equal to 1, no request is made here; mode comes from the "type" argument, and
        // the search paging state is reset for a later searchByKeyword call.
        if (from == 1) {
            mode = params.getInt("type"); /*读取mode，赋值*/
            if (!searchTasks.isEmpty()) {
                searchTasks.clear();
            }
            totalPage = 0;
            pageIndex = 0;
        } else {
            loadTasks(false);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Empties the static selection so that the next screen starts with no picks.
        selectedTasks.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterPopup != null) {
            // Detaches the popup's course listener together with the view; the popup object itself
            // is kept.
            filterPopup.unregisterCourseListener();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PersonalMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(LiveEvent event) {
        // Any LiveEvent reloads the default list from page 1, replacing what is shown and
        // switching the mode back to default.
        loadTasks(true);
    }


}
