package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceOpener;

import app.launch.AppLoadTask;

/**
 * 我的应用: grid of every app the user has saved (no catalogue filter), opened through
 * ResourceOpener. Written from its caller ResourceOpener.dispatchApp and its siblings MySubjects
 * and MyJournals.
 */
public class MyApps extends MySubscriptionActivity {

    /** There is no app catalogue page to add from, so the add button is hidden in injectViews. */
    @Override
    public void onAddClicked() {
    }

    @Override
    public void onItemOpen(IResourceInfo app) {
        new ResourceOpener().openApp(MyApps.this, (AppInfo) app);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        inflatedView = LayoutInflater.from(this).inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("应 用");
        addButton.setVisibility(View.GONE);
    }

    @Override
    public void createAdapter() {
        adapter = new SubjectAdapter(this, items);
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
        subjectTask.setTaskListener(createLoadCallback());
        subjectTask.setAppDao(subjectDao);
        subjectTask.setDescending(reverseOrder);
        subjectTask.execute(new Integer[]{0});
    }

    public LoadCallback createLoadCallback() {
        return new LoadCallback();
    }

    @Override
    public int[] getFixedPositions() {
        return new int[]{adapter.getCount()};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, whose loadData reads it.
        reverseOrder = true;
        super.onCreate(savedInstanceState);
    }
}
