/*
 * Shows the user's subscribed subjects in the shared subscription grid. Returning true from
 * isSubjectMode makes the base class open the subject cache, run confirmThenLoad on create, and
 * save deletions and order through subjectDao. Items load through an AppLoadTask whose
 * SubjectProgressListener drops any AppInfo whose category id differs from getCataId before the
 * base callback adds it. Adding and opening both hand an AppInfo to ResourceOpener. reverseOrder
 * is set before the base onCreate, so the first load and persistOrder both use descending order.
 */
package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceOpener;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.launch.AppLoadTask;

@NBSInstrumented
public class MySubjects extends MySubscriptionActivity {
    public NBSTraceUnit traceUnit;
    /**
     * Address of the subject list opened by onAddClicked; its MD5 hash also becomes that entry's
     * app id.
     */
    public String subjectUrl = "https://files.example/mobile/secial_mobile_list";

    @Override
    public String getCataId() {
        // The base class uses this id to select the subject cache and as the refresh task
        // argument; the progress listener also filters loaded items by it.
        return getString(R.string.app_cataid_subject);
    }

    @Override
    public String getEmptyTip() {
        return getResources().getString(R.string.tip_subjects_no_data);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onAddClicked() {
        // open the subject list
        AppInfo appInfo = new AppInfo();
        // Builds an AppInfo for the list screen on the fly instead of taking a stored item.
        // Because the id is the URL's hash, the same URL always yields the same id.
        appInfo.setResourceType(10);
        appInfo.setUrl(subjectUrl);
        appInfo.setAppId(DocumentNameUtils.md5(appInfo.getUrl()));
        appInfo.setUseClientTool(2);
        appInfo.setName("专题");
        appInfo.setAvailable(1);
        appInfo.setCataId(getCataId());
        new ResourceOpener().openApp(MySubjects.this, appInfo);
    }

    @Override
    public void onItemOpen(IResourceInfo info) {
        // Items enter this screen only through SubjectProgressListener, which casts every result
        // to AppInfo, so this cast matches what is in the list.
        new ResourceOpener().openApp(MySubjects.this, (AppInfo) info);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        inflatedView = LayoutInflater.from(this).inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("专 题");

    }

    @Override
    public void createAdapter() {
        adapter = new SubjectAdapter(this, items);
    }

    @Override
    public boolean isSubjectMode() {
        return true;
    }

    public class SubjectProgressListener extends MySubscriptionActivity.LoadCallback {
        @Override
        public void onUpdateProgress(Object result) {
            AppInfo info = (AppInfo) result;
            // Returning early keeps the item out of items altogether: with getCataId giving "X",
            // an item whose category is "Y" or blank is skipped, while one with "X" is added by
            // the base callback.
            if (StringUtils3.isEmpty(info.getCataId()) || !info.getCataId().equals(getCataId())) {
                return;
            }
            super.onUpdateProgress(result);
        }
    }

    @Override
    public void loadData() {
        // A subject load that is still running is cancelled before a new one starts, so two tasks
        // do not fill items at once.
        if (subjectTask != null && !subjectTask.isCancelled() && !subjectTask.isFinished()) {
            subjectTask.cancel(true);
        }
        subjectTask = new AppLoadTask(this);
        subjectTask.setTaskListener(new SubjectProgressListener());
        subjectTask.setAppDao(subjectDao);
        // Passes reverseOrder, which onCreate sets to true, so the task loads in descending order;
        // persistOrder walks items backwards to match.
        subjectTask.setDescending(reverseOrder);
        // The first argument, 10, is the same resource type that onAddClicked sets on the list
        // entry.
        subjectTask.execute(new Integer[]{10, 0});
    }

    @Override
    public int[] getFixedPositions() {
        // Marks the position one past the last adapter item as undraggable; with 3 items that is
        // position 3.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Must be set before super.onCreate, which calls loadData and so reads reverseOrder for
        // the first load.
        reverseOrder = true;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
