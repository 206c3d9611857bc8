/*
 * Shows the signed-in account's recently used resources from a local log database, with pinning,
 * single delete, clear-all and shortcuts to two web pages and the bookmark list. Loading runs
 * through a loader: loadRecords starts LOADER_ID_LIST, whose loadingListener queries pinned logs,
 * then recent logs, parses each stored JSON into a Resource and drops invalid or repeated entries;
 * onLoadFinished then refills the records list that backs the adapter. Deletes reuse the same
 * callbacks class under LOADER_ID_DELETE and either patch the in-memory list or reload it. A
 * callback registered on attach triggers quiet reloads for non-guest accounts. initView must run
 * before any load finishes, because the callbacks touch listView, adapter, tipView and
 * loadingView.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.bookmark.BookmarkListFragment;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.recent.RecentResourceRepository;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.download.OfflineTopicHelper;
import app.resource.db.ResourceLogDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UseRecordFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host activity captured in onAttach; the view setup, dialogs and page launches read it, so it
     * is only usable while attached.
     */
    public Activity   activity;
    public TextView   titleView;
    public Button     leftButton;
    public Button     rightButton;
    public SwipeListView listView;
    public ListFooter footer;
    public TextView   tipView;
    public View       loadingView;

    /**
     * In-memory rows shown by the list; created once in initView and later cleared and refilled or
     * trimmed in place, never replaced.
     */
    public List<ResourceLog>  records;
    public RecentResourceAdapter adapter;

    public DownloadManager downloadManager;
    /**
     * Set after the first list load has called deleteSeedLogs, so that cleanup runs at most once
     * per fragment instance.
     */
    public boolean  dbInitialized;
    public NBSTraceUnit traceUnit;

    /**
     * Two distinct loader ids let a list reload and a delete be active at the same time without
     * one replacing the other.
     */
    public static final int LOADER_ID_LIST   = 0x0F01;
    public static final int LOADER_ID_DELETE = 0x0F02;

    public ResourceOpener              resourceOpener = new ResourceOpener();
    public RecentResourceAdapter.OnItemOptionClickedListener itemListener;

    /**
     * The item listener is built in the constructor so it exists before initView hands it to the
     * adapter.
     */
    public UseRecordFragment() {
        itemListener = new RecentResourceAdapter.OnItemOptionClickedListener() {

            @Override
            public void onDelete(final ResourceLog resourceLog) {
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.addMessage(activity.getString(R.string.record_item_del_tip));
                dialog.setPositiveButton(getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteRecord(resourceLog);
                    }
                });
                dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeItem();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onToggleTop(final ResourceLog resourceLog) {
                listView.closeItem();
                if (resourceLog.getTopSign() > 0) {
                    CustomerDialog dialog = new CustomerDialog(getActivity());
                    dialog.addMessage("确定要取消常用吗？");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UseRecordFragment.this.toggleTop(resourceLog);
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    toggleTop(resourceLog);
                }
            }
        };
    }

    /**
     * Upper bound handed to queryTop for the non-pinned part of the list; pinned logs are fetched
     * separately and are added on top of this count.
     */
    public int pageSize = 50;
    public DataLoader.OnLoadingListener loadingListener = new DataLoader.OnLoadingListener() {
        // Called by the list loader to build its result; if the activity is already destroyed it
        // returns without setting data or status.
        @Override
        public void onLoadingInBackground(DataLoader loader, Result data) {
            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                return;
            }
            List<ResourceLog> resourceLogs = new ArrayList<>();
            ResourceLogDao resourceLogDao = ResourceLogDao.getInstance(getActivity());
            if (!dbInitialized) {
                resourceLogDao.deleteSeedLogs();
                dbInitialized = true;
            }
            // Pinned logs are added before recent ones, so when the same cataid and key appear in
            // both queries the pinned copy is kept. Example: pinned [A], recent [B, A] gives [A,
            // B].
            List<ResourceLog> tempLogs = new ArrayList<>();
            tempLogs.addAll(resourceLogDao.queryPositiveTop(AccountManager.getInstance().getAccount().getUid(), -1));
            tempLogs.addAll(resourceLogDao.queryTop(AccountManager.getInstance().getAccount().getUid(), pageSize));
            Gson gson = GsonHolder.gson();
            for (ResourceLog log : tempLogs) {
                // A log is kept only when its cataid, key and stored JSON are non-empty and the
                // parsed Resource has a cataid and content; anything else is silently skipped.
                if (log != null && !StringUtils3.isEmpty(log.getCataid()) && !StringUtils3.isEmpty(log.getKey()) &&
                        !StringUtils3.isEmpty(log.getResourceJson())) {
                    Resource resource = gson.fromJson(log.getResourceJson(), Resource.class);
                    if (resource != null && !StringUtils3.isEmpty(resource.getCataid()) &&
                            !StringUtils3.isEmpty(resource.getContent())) {
                        boolean hasLog = false;
                        // Linear search over what has been kept so far; each log is compared by
                        // cataid plus key, so the cost grows with the square of the row count.
                        for (ResourceLog log1 : resourceLogs) {
                            if (StringUtils3.isEqual(log1.getCataid(), log.getCataid())
                                    && StringUtils3.isEqual(log1.getKey(), log.getKey())) {
                                hasLog = true;
                                break;
                            }
                        }
                        if (!hasLog) {
                            // The parsed Resource is attached to the log so item clicks can open
                            // it without parsing again.
                            log.setResource(resource);
                            resourceLogs.add(log);
                        }
                    }
                }
            }
            data.setData(resourceLogs);
            // Status 1 is what both loader paths set on completion; the list result carries the
            // filtered logs as its data.
            data.setStatus(1);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registers recentListener with a shared manager so other screens can ask for a reload;
        // onDestroy clears it again with null.
        MineCallbackManager.getInstance().setCallback(recentListener);
        downloadManager = DownloadManager.getInstance(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineCallbackManager.getInstance().setCallback(null);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.UseRecordFragment", container);
        // Inflated without a parent, then wired up by initView before the view is returned.
        View view = inflater.inflate(R.layout.fragment_use_record, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.UseRecordFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads with type 1, which skips showing the loading view.
        loadRecords(1);
    }

    /**
     * Header and footer are added before setAdapter, which older ListView versions require; the
     * adapter is given the records list and the item listener here.
     */
    public final void initView(View view) {
        view.findViewById(R.id.toolbar).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setTextSize(14);
        rightButton.setVisibility(View.VISIBLE);

        listView = (SwipeListView) view.findViewById(R.id.lv_record);
        // Rows swipe in one direction only, to reveal their delete and pin options; long-click
        // opening is turned off.
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);
        footer = new ListFooter(getActivity());
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // totalItemCount includes the header and footer rows, so the footer turns on and shows
            // loading whenever the list has more rows than fit on screen, and turns off otherwise.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //加载更多
                if (totalItemCount > visibleItemCount) {
                    footer.setLoadEnable(true);
                    footer.showLoading();
                } else {
                    footer.setLoadEnable(false);
                }
            }
        });

        loadingView = view.findViewById(R.id.loading);
        tipView = (TextView) view.findViewById(R.id.tvTip);

        titleView.setText(R.string.mine_recentread);

        // The header row opens the reading-order page through its own click listener; it was added
        // without data, so item clicks on it reach onItemClick with a null item.
        LabelHeader header = new LabelHeader(activity);

        header.setIcon(R.drawable.ic_read_order);
        header.setLabel(getString(R.string.record_readbook_order));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openOrderWebPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.addHeaderView(header);

        records = new ArrayList<ResourceLog>();
        adapter = new RecentResourceAdapter(activity, records);
        adapter.setListener(itemListener);
        listView.setAdapter(adapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    // loadType 1 reloads quietly without the loading view
    public final void loadRecords(int loadType) {
        // Any type other than 1 shows the loading view, which onLoadFinished hides again.
        if (loadType != 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader would reuse an existing loader with the same id and not run it again, so the
        // old one is destroyed first to force a fresh query.
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        getLoaderManager().initLoader(LOADER_ID_LIST, null, new RecordLoaderCallbacks());
    }

    /**
     * A null log means clear all; RecordDeleteListener then takes its user-wide delete branch
     * instead of deleting a single key.
     */
    public final void deleteRecord(ResourceLog resourceLog) {
        getLoaderManager().destroyLoader(LOADER_ID_DELETE);
        getLoaderManager().initLoader(LOADER_ID_DELETE,
                null, new RecordLoaderCallbacks(resourceLog));
    }

    public final void openBookmarkPage() {
        // Opens the bookmark list inside a generic container activity, which is told the fragment
        // class name through the "fragment" extra.
        Intent intent = new Intent(getActivity(), SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", BookmarkListFragment.class.getName());
        activity.startActivity(intent);
    }

    public final void openOrderWebPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);

        String url = ApiUrls.readOrderUrl();

        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public final void openResource(Resource resource) {
        resourceOpener.openWithLoginCheck(getContext(), this, resource);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The left button goes back, the right button opens the menu, and a tap on the toolbar
        // scrolls the list to the top.
        if (view == leftButton) {
            activity.onBackPressed();
        } else if (view == rightButton) {
            showPopupMenu();
        } else if (view.getId() == R.id.toolbar) {
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void showPopupMenu() {
        // Menu items come from a string array and are dispatched by comparing the tapped text with
        // string resources, so renaming a resource string without updating the array breaks the
        // match.
        String[] strArray = getResources().getStringArray(R.array.record_popupwindow);
        List<String> strs = new ArrayList<String>();
        strs.addAll(Arrays.asList(strArray));
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(getActivity(), strs);
        menu.showAtAnchor(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {

            @Override
            public void onClickItem(String strName) {
                // Rapid repeated taps are ignored and the menu stays open; a label that matches
                // none of the four strings only dismisses the menu.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                menu.dismiss();
                if (StringUtils3.isEqual(strName, getString(R.string.record_readbook_order))) {
                    openOrderWebPage();
                } else if (StringUtils3.isEqual(strName, getString(R.string.record_readbook_report))) {
                    openReportWebPage();
                } else if (StringUtils3.isEqual(strName, getString(R.string.validate_cleanall))) {
                    showClearAllDialog();
                } else if (StringUtils3.isEqual(strName, getString(R.string.menu_bookMark))) {
                    openBookmarkPage();
                }
            }
        });
    }

    public final void openReportWebPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", getString(R.string.record_readbook_report));
        intent.putExtra("url", ApiUrls.readReportUrl());
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Header and footer rows yield null here and are ignored.
        ResourceLog resourceLog = (ResourceLog) parent.getItemAtPosition(position);
        if (resourceLog == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Logs with this exact cataid first look for a matching download task and open the
        // downloaded copy, also recording it as recent; without a task they fall back to the
        // normal open path.
        if ("100000001".equals(resourceLog.getCataid())) {
            DownloadTask downloadTask = getDownloadTask(resourceLog);
            if (downloadTask != null) {
                OfflineTopicHelper.getInstance().openDownloadedTopic(activity, downloadTask, downloadManager);
                RecentManager.getInstance().recordDownloadTask(activity.getApplicationContext(), downloadTask);
            } else {
                openResource(resourceLog.getResource());
            }
        } else {
            resourceOpener.openWithLoginCheck(getContext(), this, resourceLog.getResource());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * One class serves both loaders; the no-argument form is used for list loads, and the form
     * holding a log is used for deletes, where a null log means clear all.
     */
    public class RecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public ResourceLog resourceLog;

        public RecordLoaderCallbacks() {
        }

        public RecordLoaderCallbacks(ResourceLog resourceLog) {
            this.resourceLog = resourceLog;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // An unknown id leaves the loader null.
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID_LIST:
                    loader = new DataLoader(activity, args);
                    loader.setOnLoadingListener(loadingListener);
                    break;
                case LOADER_ID_DELETE:
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnLoadingListener(new RecordDeleteListener(resourceLog));
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The finished loader is destroyed at once, so it is not kept and the next initLoader
            // with this id builds a new one.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            switch (loader.getId()) {
                case LOADER_ID_LIST:
                    showRecords(data);
                    break;
                case LOADER_ID_DELETE:
                    onRecordDeleted(data, resourceLog);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Runs the database delete for the loader: a single log is removed by user, cataid and key,
     * while a null log calls deleteTopByUser for the current user.
     */
    public class RecordDeleteListener implements DataLoader.OnLoadingListener {
        public ResourceLog resourceLog;

        public RecordDeleteListener(ResourceLog resourceLog) {
            this.resourceLog = resourceLog;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result data) {
            if (resourceLog != null) {
                ResourceLogDao.getInstance(loader.getContext())
                        .deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                                resourceLog.getCataid(), resourceLog.getKey());
            } else {
                ResourceLogDao.getInstance(activity)
                        .deleteTopByUser(AccountManager.getInstance().getAccount().getUid());
            }
            data.setStatus(1);
        }
    }

    /**
     * With no records the right button turns grey and stops responding to clicks; with records it
     * turns blue and routes clicks back to onClick.
     */
    public final void updateEmptyState() {
        rightButton.setText(R.string.validate_cleanall);
        if (records.isEmpty()) {
            tipView.setText(getString(R.string.bookCollections_noherecords));
            tipView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setOnClickListener(null);
        } else {
            tipView.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setOnClickListener(this);
        }
    }

    public final void showClearAllDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.bookCollections_Clearallherecords));
        dialog.setPositiveButton(getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeItem();
                dialog.dismiss();
                deleteRecord(null);
            }
        });
        dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeItem();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A single delete removes only the first in-memory row with the same key and cataid and
     * refreshes the adapter without querying again; a clear-all reloads the whole list quietly
     * instead.
     */
    public final void onRecordDeleted(Result result, ResourceLog resourceLog) {
        listView.closeItem();
        if (resourceLog != null) {
            Iterator<ResourceLog> iterator = records.iterator();
            ResourceLog tempLog;
            while (iterator.hasNext()) {
                tempLog = iterator.next();
                if (StringUtils3.isEqual(tempLog.getKey(), resourceLog.getKey()) &&
                        StringUtils3.isEqual(tempLog.getCataid(), resourceLog.getCataid())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // The empty tip is shown once the last row is gone; it is not hidden here, since a
            // delete can only shrink the list.
            if (records.isEmpty()) {
                tipView.setText(getString(R.string.bookCollections_noherecords));
                tipView.setVisibility(View.VISIBLE);
            }
        } else {
            loadRecords(1);
        }
    }

    @Override
    public void onStart() {
        // Tracing instrumentation calls bracket each lifecycle super call here and in the
        // following overrides, without changing fragment behavior.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.resource.UseRecordFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.resource.UseRecordFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.resource.UseRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.resource.UseRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    /**
     * The list passed to the adapter in initView is cleared and refilled instead of a new list
     * being created; the tip shows or hides to match the new size.
     */
    public final void showRecords(Result result) {
        records.clear();
        records.addAll((List<ResourceLog>) result.getData());
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            tipView.setText(getString(R.string.bookCollections_noherecords));
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动条滚动到顶部
     */
    public final void scrollToTop() {
        int firstPosition = listView.getFirstVisiblePosition();
        if (firstPosition == 0) {
            return;
        }
        // Far scrolls jump straight to position 10 first, so the smooth scroll only covers a short
        // distance. Example: first visible 40 jumps to 10, then scrolls smoothly to 0.
        if (firstPosition > 10) {
            //直接回跳
            listView.setSelection(10);
        }
        // The smooth scroll is posted 20 ms later so the jump from setSelection has been applied
        // before it starts.
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
    }

    public MineCallbackManager.MineCallback recentListener = new MineCallbackManager.MineCallback() {

        @Override
        public void onCallback() {
            // The callback can arrive after the fragment is detached, so it returns when not
            // added; guest accounts never reload.
            if (!isAdded()) {
                return;
            }

            if (!AccountManager.getInstance().isGuest()) {
                loadRecords(1);
            }
        }
    };

    public final void toggleTop(ResourceLog resourceLog) {
        // A sign of 0 becomes 1, and any other value becomes 0.
        if (resourceLog.getTopSign() == 0) {
            resourceLog.setTopSign(1);
        } else {
            resourceLog.setTopSign(0);
        }
        // The update time is refreshed and the new sign is saved through the repository; the
        // adapter only redraws and records keeps its order until the next reload.
        resourceLog.setUpdateTime(System.currentTimeMillis());
        RecentResourceRepository.getInstance()
                .setTopSign(getActivity(), resourceLog, resourceLog.getTopSign());
        adapter.notifyDataSetChanged();
    }

    public final DownloadTask getDownloadTask(ResourceLog resourceLog) {
        // Reads the key field from the stored JSON and uses the part after the first underscore as
        // the file id, or the whole key if it has none. Example: "a_123_b" looks up "123", while
        // "abc" looks up "abc".
        String resourceJson = resourceLog.getResourceJson();
        if (!StringUtils3.isBlank(resourceJson)) {
            try {
                JSONObject json = new JSONObject(resourceJson);
                String key = json.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String fileId;
                    String []items = key.split("_");
                    if (items.length > 1) {
                        fileId = items[1];
                    } else {
                        fileId = items[0];
                    }
                    return downloadManager.findTask(fileId);
                }
            } catch (JSONException e) {
                // A blank string, a missing key or JSON that fails to parse all end with null,
                // which sends onItemClick to the normal open path.
                e.printStackTrace();
            }
        }
        return null;
    }
}
