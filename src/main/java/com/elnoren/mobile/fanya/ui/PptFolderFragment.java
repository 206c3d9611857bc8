/*
 * Shows one level of a course's folder tree as a picker for moving files. The fragment reads its
 * folder, parent folder, course, clazz and move list from its arguments, requests that level's
 * subfolders page by page, and lists them in a swipe recycler view. Tapping a row either returns
 * that folder to the host activity as the result or shows a toast when isDisabled rejects it. The
 * adapter's operate action instead pushes a new instance of this fragment for the subfolder onto
 * the parent HubFragment. The page field is shared by the load-more, reload, refresh and event
 * paths, and handleApiResponse advances it after each page that reports more data.
 */
package com.elnoren.mobile.fanya.ui;

import event.HideMenuAnimationListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.service.CourseApi;

import app.content.GsonHolder;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

@NBSInstrumented
public class PptFolderFragment extends BaseFragment {

    /**
     * Sent as the page size in every folder request built by requestFolders.
     */
    public static final int PAGE_SIZE = 100;

    /**
     * Request code for the create-folder screen; onActivityResult matches it before reading the
     * created folder.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x8077;

    public NBSTraceUnit traceUnit;

    public Context context;

    /**
     * Read from the arguments with a default, then passed unchanged to sub-folder pages and to the
     * create page.
     */
    public int openMode;
    public Clazz clazz;
    public Course course;
    public CToolbar toolbar;
    public SwipeBackLayout swipeBackLayout;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public PptFolderAdapter adapter;
    public TextView emptyText;
    public ImageView emptyImage;
    public View loadingView;
    public View reloadView;
    public LoadMoreFooter loadMoreFooter;

    // 当前文件夹
    public ClassPPT folder;
    // 父级文件夹
    public ClassPPT parentFolder;
    // 要移动文件集合
    public List<ClassPPT> moveList = new ArrayList<>();
    // 所有文件夹
    public List<ClassPPT> folders = new ArrayList<>();
    public List<ClassPPT> folderList = new ArrayList<>();

    /**
     * Row callbacks used by the adapter: operate opens the subfolder level, operable follows
     * isSelectable, and highlighting is the inverse of isDisabled.
     */
    public PptFolderAdapter.OperationCallbacks itemListener = new PptFolderAdapter.OperationCallbacks() {
        @Override
        public void onOperate(ClassPPT task) {
            //进入子级目录
            openSubFolderPage(task);

        }

        @Override
        public boolean isOperable(ClassPPT task) {
            if (isSelectable(task)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isHighlighted(ClassPPT task) {
            return !isDisabled(task);
        }
    };

    /**
     * Only the tapped folder changes; clazz, course, openMode, parentFolder and moveList are
     * forwarded as they are, so every level keeps the same move context. The cast of moveList
     * holds because it is either the initial ArrayList or the list read by getParcelableArrayList.
     * The fragment must be hosted in a HubFragment for the cast of getParentFragment to succeed.
     */
    public final void openSubFolderPage(ClassPPT task) {
        //进入子级目录
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", task);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("openMode", openMode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("parentFolder", parentFolder);
        bundle.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) moveList);
        Fragment f = PptFolderFragment.newInstance(bundle);
        ((HubFragment) getParentFragment()).addFragmentWithAnimation(f, false, true);
    }

    public static PptFolderFragment newInstance(Bundle bundle) {
        PptFolderFragment fragment = new PptFolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 判断文件夹是否为不可选状态（选择文件夹的时候要过滤掉自身文件夹）
     */
    public final boolean isDisabled(ClassPPT task) {
        // With no parent folder and moveList holding a type-4 item with aid 7, the row with aid 7
        // is disabled and so is the root row with aid 0. With a parent folder of aid 7, the row
        // with aid 7 is disabled. If the parent's aid is 0, the root row stays enabled instead.
        boolean disabled = false;
        if (null == parentFolder) {
            //父文件夹为空时，文件夹id为0则不可点击
            if (0 == task.getAid()) {
                return true;
            } else {
                for (ClassPPT task1 : moveList) {
                    if (task1.getType() == 4 && task1.getAid() == task.getAid()) {
                        disabled = true;
                    }
                }
            }

        } else {
            if (parentFolder.getAid() == task.getAid()) {
                if (task.getAid() == 0) {
                    return false;
                }
                return true;
            } else {
                for (ClassPPT task1 : moveList) {
                    if (task1.getType() == 4 && task1.getAid() == task.getAid()) {
                        disabled = true;
                    }
                }
            }

        }
        return disabled;
    }


    /**
     * 判断文件夹是否可选
     */
    public final boolean isSelectable(ClassPPT task) {
        // In the first branch, an empty moveList gives false, and a row without child folders
        // returns false at the first moved item. A row with children is true unless some moved
        // item shares its aid. In the second branch, take a row with aid 5 and two child folders:
        // moveList [5, 9] gives true, while [9, 5] gives false.
        boolean selectable = false;
        if (parentFolder == null || (task.getAid() == parentFolder.getAid())) {
            //如果父文件夹为空，或者遍历文件夹为父文件夹
            if (moveList == null) {
                return false;
            } else {
                for (ClassPPT task1 : moveList) {
                    if (task.getChildFolderNum() > 0) {
                        //如果当前遍历到的文件夹为不可操作文件夹，则不可选择，否则可选择
                        if (task1.getAid() == task.getAid()) {
                            return false;
                        } else {
                            selectable = true;
                        }
                    } else {
                        return false;
                    }
                }
            }

        } else {
            // 结果取决于最后一个要移动的文件
            for (ClassPPT task1 : moveList) {
                if (task1.getAid() == task.getAid()) {
                    selectable = false;
                    continue;
                }
                if (task.getChildFolderNum() > 0) {
                    selectable = true;
                } else {
                    selectable = false;
                }

            }
        }
        return selectable;
    }

    /**
     * Resetting page to 1 makes handleApiResponse clear the list and rebuild it instead of
     * appending.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            page = 1;
            loadFolders(true, page);
        }
    };


    /**
     * Next page number to request: it starts at 1, is incremented by handleApiResponse while more
     * pages remain, and is reset to 1 by refresh and by updateList.
     */
    public int page = 1;

    /**
     * The right action opens the create-folder screen and the left action goes back through the
     * activity.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == PptFolderFragment.this.toolbar.getRightAction()) {
                //执行创建文件夹
                openCreatePage();
            } else if (action == PptFolderFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * 跳转到创建文件夹页面
     */
    public final void openCreatePage() {
        // The course is passed as a copy, and the current folder is passed too (null at the root),
        // so the new folder belongs to the level being shown. The result comes back in
        // onActivityResult.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("course", (Parcelable) CourseHelper.copyCourse(course));
        intent.putExtra("mode", 0);
        intent.putExtra("openMode", openMode);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Requests the page value already advanced by the previous response. isRefresh is true, so the
     * full-screen loading view stays hidden.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadFolders(true, page);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ClassPPT task = adapter.getItem(position);

            // A rejected row keeps the picker open; any other row ends the whole hosting activity
            // with that folder as the result.
            if (isDisabled(task)) {
                CxToast.makeText(getContext(), "文件已存在该文件夹中").show();
            } else {
                finishWithFolder(task);
            }
        }

    };

    /**
     * Delivered on the main thread. At the root every event reloads from page 1. Inside a folder
     * only the source folder is compared when it is present: for example, source aid 3 and target
     * aid 8 do not reload level 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(HideMenuAnimationListener event) {
        page = 1;
        if (folder == null) {
            loadFolders(true, page);
        } else {
            if (event.getSourceFolder() != null) {
                if (event.getSourceFolder().getAid() == folder.getAid()) {
                    loadFolders(true, page);
                }
            } else if (event.getTargetFolder() != null) {
                if (event.getTargetFolder().getAid() == folder.getAid()) {
                    loadFolders(true, page);
                }
            }
        }

    }


    /**
     * Makes the toolbar visible and uses its right action as the create-folder button.
     */
    public void showCreateAction() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);
    }

    /**
     * The image is always hidden. At the root the list always holds the placeholder after a
     * first-page response, so the empty text appears only inside subfolders.
     */
    public void updateEmptyState() {
        if (folders.isEmpty()) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        updateLoadMore();
    }

    /**
     * While the footer reports more data it is left alone. Otherwise it is shown only when the
     * list overflows the screen. Example: 12 items with 1 footer and 0 headers give 12-1-0-1 = 10,
     * and visible positions 0..6 give 6; since 10 > 6, the footer is shown. lastPos -1 means
     * nothing is laid out, so the footer is hidden.
     */
    public final void updateLoadMore() {
        if (loadMoreFooter.hasMore()) {
            return;
        }
        //获取第一个和最后一个的可见条目position
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPos = manager.findLastVisibleItemPosition();
        int firstPos = manager.findFirstVisibleItemPosition();
        //条目数超过可见条目数时显示底部视图，否则隐藏
        int footCount = recyclerView.getFooterCount();
        int headCount = recyclerView.getHeaderCount();
        int scrollCount = recyclerView.getAdapter().getItemCount() - footCount - headCount - 1;
        boolean scrollable = scrollCount > lastPos - firstPos && lastPos != -1;
        if (scrollable) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Puts the chosen folder under "folder" with RESULT_OK and closes the host activity.
     */
    public final void finishWithFolder(ClassPPT folder) {
        Intent data = new Intent();
        data.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Pull-to-refresh is disabled here. The reload view retries with the current page and
     * isRefresh true. Every scroll-state change rechecks the footer.
     */
    public final void initView(View root) {
        toolbar = root.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.move_to));
        toolbar.setOnActionClickListener(toolbarListener);
        showCreateAction();
        loadingView = root.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = root.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadFolders(true, page);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyText = root.findViewById(R.id.showEmpty);
        emptyImage = root.findViewById(R.id.ivEmpty);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        recyclerView = root.findViewById(R.id.rv_ppt);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMore();
            }
        });
        // initLoadMore adds the footer view, so it runs before setAdapter; SwipeRecyclerView
        // rejects footers added after an adapter is set.
        initLoadMore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same folders list, so edits to folders show after
        // notifyDataSetChanged.
        adapter = new PptFolderAdapter(context, folders);
        adapter.setCallbacks(itemListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void loadFolders(boolean isRefresh, int page) {
        requestFolders(isRefresh, page);
    }

    public List<ClassPPT> getFolderList() {
        return folderList;
    }

    /**
     * The activity becomes the context given to the adapter. Registration on the default EventBus
     * here is paired with unregistering in onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built, no arguments are read and nothing is loaded. The
        // arguments must be present, as newInstance sets them.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
            return null;
        }
        Bundle arguments = getArguments();
        clazz = arguments.getParcelable("clazz");
        course = arguments.getParcelable("course");
        folder = arguments.getParcelable("folder");
        parentFolder = arguments.getParcelable("parentFolder");
        // The argument list replaces the initial empty list and is null if the key is absent.
        moveList = arguments.getParcelableArrayList("moveList");
        openMode = arguments.getInt("openMode", 30576);
        View root = inflater.inflate(R.layout.class_ppt_folder_list, null);
        initView(root);
        // The first load passes isRefresh false, so the loading view is shown while the request
        // runs.
        loadFolders(false, page);
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The swipe-back wrapper becomes the returned view, and a swipe triggers the activity's
        // back action.
        View view = swipeBackLayout.wrapInLayout(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Sticky events are cleared on the default bus before unregistering, which affects every
        // subscriber of that bus.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.PptFolderFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new folder is inserted locally without a new request. Example at the root: [root, A,
        // B] becomes [root, new, A, B].
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            ClassPPT createdFolder = data.getParcelableExtra("folder");
            if (createdFolder != null) {
                // 在根目录时首项为“根目录”占位
                if (folder == null) {
                    folders.add(1, createdFolder);
                } else {
                    folders.add(0, createdFolder);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The footer starts hidden and auto load-more is on. The same listener is given to both the
     * footer and the recycler view.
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

    /**
     * Appended right after folders.clear() on the first page at the root, so it sits at index 0.
     */
    public final void addRootFolder() {
        ClassPPT rootFolder = new ClassPPT();
        // The placeholder uses aid 0 and type 4, matching the real root id "0" sent in the
        // request.
        rootFolder.setAid(0L);
        rootFolder.setTitle("根目录");
        rootFolder.setType(4);
        rootFolder.setChildFolderNum(0);
        folders.add(rootFolder);
    }


    /**
     * The first page clears the list, and re-adds the root placeholder at the root, before
     * appending. Paging compares the page number with getTotalCount. Example: a total of 3 at page
     * 1 moves page to 2 and keeps load-more open, while page 3 finishes paging.
     */
    public final void handleApiResponse(Resource2<ClassTaskData> response) {
        if (response.data.getResult() == 1) {
            ClassTaskData data = response.data;
            if (page == 1) {
                folders.clear();
                if (folder == null) {
                    addRootFolder();
                }
                refreshLayout.finishRefresh();
            }
            if (data.getData() == null || page >= data.getData().getTotalCount()) {//没有更多数据
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                page++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            if (data.getData() != null) {
                List<ClassPPT> pptData = data.getData().getList();
                if (null != pptData) {
                    folders.addAll(pptData);
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyState();
        } else {
            CxToast.makeText(getContext(), response.data.getMsg()).show();
        }
    }


    /**
     * Each call builds a new Retrofit client whose converter parses the raw body into
     * ClassTaskData with the shared Gson. The folder id is "0" at the root.
     */
    public final void requestFolders(final boolean isRefresh, int page) {
        CourseApi courseApi = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ClassTaskData>() {
                    @Override
                    public ClassTaskData convert(ResponseBody value) throws IOException {
                        String data = value.string();
                        return GsonHolder.gson().fromJson(data, ClassTaskData.class);
                    }
                }).build("https://mobilelearn.elnoren.com/")
                .create(CourseApi.class);
        LiveData<Resource2<ClassTaskData>> ld = courseApi.getFolderList(course.id, page, PAGE_SIZE, folder == null ? "0" : folder.getAid() + "");
        // Observed with the view lifecycle owner, so updates stop once the fragment's view is
        // destroyed.
        ld.observe(getViewLifecycleOwner(), new Observer<Resource2<ClassTaskData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ClassTaskData> response) {
                // The loading view is shown only for non-refresh loads.
                if (response.isLoading()) {
                    if (isRefresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (response.isSuccess()) {
                    // A failed result shows the server's error message. A transport error only
                    // hides the loading view.
                    if (response.data != null && response.data.getResult() == 1) {
                        handleApiResponse(response);
                    } else {
                        if (response.data != null) {
                            CxToast.makeText(getContext(), response.data.getErrorMsg()).show();
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
