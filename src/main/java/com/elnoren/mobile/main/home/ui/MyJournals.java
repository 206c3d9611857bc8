/*
 * Shows the user's subscribed journals, stored as app entries, in a grid with a search header,
 * newest first. onCreate sets reverseOrder before the base setup, and loadData passes it to an
 * AppLoadTask over subjectDao, since this screen runs in subject mode. JournalSubscriptionCallback
 * drops every progress item whose catalog id is not this screen's, so only journal entries reach
 * the base callback. The add action opens a synthetic app entry for a web page; items go to
 * ResourceOpener and the search bar opens the search screen.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import app.launch.AppLoadTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 我的期刊
 */
@NBSInstrumented
public class MyJournals extends MySubscriptionActivity {

    /**
     * Target page for onAddClicked; its md5 becomes the synthetic app's id, so the same URL always
     * yields the same id.
     */
    public String journalUrl = "http://mguide.example/views/guide/zhizhen/mobiletransferpage.jsp?turntype=link";
    public NBSTraceUnit _nbs_trace;


    @Override
    public String getCataId() {
        // Shared by onAddClicked and by the catalog filter in JournalSubscriptionCallback, so both
        // agree on what counts as a journal.
        return getString(R.string.app_cataid_journal);
    }

    @Override
    public String getEmptyTip() {
        return getResources().getString(R.string.tip_journal_no_data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAddClicked() {
        // The app entry is built on the spot rather than loaded; resource type 10 matches the
        // first argument loadData passes to the task.
        AppInfo app = new AppInfo();
        app.setResourceType(10);
        app.setUrl(journalUrl);
        app.setAppId(DocumentNameUtils.md5(app.getUrl()));
        app.setUseClientTool(2);
        app.setName("期刊");
        app.setAvailable(1);
        app.setCataId(getCataId());
        ResourceOpener opener = new ResourceOpener();
        opener.openApp(this, app);
    }

    @Override
    public void onItemOpen(IResourceInfo app) {
        ResourceOpener opener = new ResourceOpener();
        // Every item is cast to AppInfo, so the list must hold only that type.
        opener.openApp(MyJournals.this, (AppInfo) app);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflatedView = inflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvNewspaper);

        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("期 刊");

        // A search bar with padding and background removed is added as a grid header; its clicks
        // go to searchClickListener.
        SearchBar searchBar = (SearchBar) inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar.setPadding(0, 0, 0, 0);
        searchBar.setBackgroundResource(0);
        searchBar.setSearchText(R.string.journal_search);
        searchBar.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchBar);
    }

    @Override
    public void createAdapter() {
        adapter = new NewspaperAdapter(this, items);
    }

    @Override
    public boolean isSubjectMode() {
        return true;
    }

    @Override
    public void loadData() {
        if (subjectTask != null && !subjectTask.isCancelled() && !subjectTask.isFinished()) {
            subjectTask.cancel(true);
        }
        subjectTask = new AppLoadTask(this);
        subjectTask.setListener(new JournalSubscriptionCallback());
        subjectTask.setAppDao(subjectDao);
        subjectTask.setDescending(reverseOrder);
        // The first argument, 10, is the same resource type that onAddClicked gives journal
        // entries.
        subjectTask.execute(new Integer[]{10, 0});
    }

    @Override
    public int[] getFixedPositions() {
        // One position equal to the item count, for example {5} when five journals are shown.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Set before super.onCreate so it is already in place during base setup; loadData passes
        // it as the descending flag.
        this.reverseOrder = true;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Only a click on the view with id searchBar opens the search screen.
            switch (v.getId()) {
                case R.id.searchBar:
                    openSearchActivity();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final void openSearchActivity() {
        Intent intent = new Intent(this, NewspaperSearchActivity.class);
        startActivity(intent);
    }

    public class JournalSubscriptionCallback extends LoadCallback {
        @Override
        public void onUpdateProgress(Object obj) {
            AppInfo app = (AppInfo) obj;
            // Empty or foreign catalog ids are dropped before the base callback sees them. For
            // example, an app from another catalog never appears in this grid.
            if (StringUtils3.isEmpty(app.getCataId()) || (!app.getCataId().equals(getCataId()))) {
                return;
            }
            super.onUpdateProgress(obj);
        }
    }
}
