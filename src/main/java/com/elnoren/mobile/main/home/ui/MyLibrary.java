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

import com.gartetor.util.StringUtils3;

import app.launch.AppLoadTask;

/**
 * 我的图书馆: grid of the saved apps of the library catalogue, opened through
 * ResourceOpener. Written from its caller ResourceOpener.dispatchApp and its siblings MySubjects
 * and MyJournals.
 */
public class MyLibrary extends MySubscriptionActivity {

    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_library);
    }

    /** There is no library page to add from, so the add button is hidden in injectViews. */
    @Override
    public void onAddClicked() {
    }

    @Override
    public void onItemOpen(IResourceInfo app) {
        new ResourceOpener().openApp(MyLibrary.this, (AppInfo) app);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        inflatedView = LayoutInflater.from(this).inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("图书馆");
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
        subjectTask.setTaskListener(new LibraryLoadCallback());
        subjectTask.setAppDao(subjectDao);
        subjectTask.setDescending(reverseOrder);
        subjectTask.execute(new Integer[]{0});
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

    /** Drops loaded apps of other catalogues, as MyJournals and MySubjects do. */
    public class LibraryLoadCallback extends LoadCallback {
        @Override
        public void onUpdateProgress(Object obj) {
            AppInfo app = (AppInfo) obj;
            if (StringUtils3.isEmpty(app.getCataId()) || !app.getCataId().equals(getCataId())) {
                return;
            }
            super.onUpdateProgress(obj);
        }
    }
}
