/*
 * Runs the open course screen: it hosts a pager fragment whose pages are
 * OpenCourseRecommendFragment, OpenCourseListFragment, OpenCourseDownloadFragment and
 * OpenCourseRecordFragment, a pop-up grid of catalog categories, and an edit bar for the download
 * and record pages. onCreate builds the views, attaches the fragment and starts a CatalogLoadTask.
 * The task's callbacks fill the shared items list, which PopupAdapter shows in the grid. The
 * fragment reports page changes through onPositionSelected, and that method stores selectedTab.
 * onClick and onBackPressed use selectedTab to decide whether Done, Delete and back act on the
 * download page or the record page.
 */
package com.elnoren.mobile.opencourse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.opencourse.CatalogLoadTask;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.res.R;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter.SelectionCallback;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.util.AnimationAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公开课页面
 */
@NBSInstrumented
public class OpenCourseActivity extends DefaultFragmentActivity implements View.OnClickListener, OpenCourseItemCallback,
        AdapterView.OnItemClickListener, TaskListener {

    public static final String TAG = OpenCourseActivity.class.getSimpleName();
    /**
     * onActivityResult matches this request code to take the result of the search screen started
     * from the search icon.
     */
    public static final int REQUEST_SEARCH = 0;
    public GridView gridView;
    public PopupAdapter popupAdapter;
    /**
     * Backing data of PopupAdapter; each task run clears it in onPreExecute and puts the id -1
     * entry first, then onUpdateProgress appends one entry per progress value.
     */
    public List<NamedInfo> items = new ArrayList<NamedInfo>();
    public ImageView overlayView;
    public TextView titleView;
    public ImageView searchView;
    public Button editButton;
    public View allView;
    public TextView allLabel;
    public Button backButton;
    public RelativeLayout editLayout;
    public Button deleteButton;
    public Button doneButton;
    public OpenCourseFragment courseFragment;

    /**
     * Holds at most one running catalog task, because loadCatalog cancels and drops the previous
     * one before creating the next.
     */
    public CatalogLoadTask loadTask;
    /**
     * Set only in onPostExecute and cleared by a user-started reload; while false, tapping the
     * category header shows a wait toast instead of the grid.
     */
    public boolean catalogLoaded = false;
    /**
     * Guards showCourseGrid and hideCourseGrid so that a repeated call does not restart the slide
     * and fade animations.
     */
    public boolean listExpanded = false;
    /**
     * True while either the download page or the record page is in edit mode; while it is set,
     * onBackPressed does not finish the activity.
     */
    public boolean editMode = false;
    /**
     * Last pager position reported by the fragment; 2 routes edit actions to the download page and
     * 3 to the record page.
     */
    public int selectedTab;

    /**
     * True for the load started in onCreate and false for a reload started from the category
     * header; onPostExecute reads it.
     */
    public boolean initialLoad;
    public NBSTraceUnit traceUnit;

    /**
     * Pager fragment that owns the page adapter and passes the activity's edit, delete and load
     * requests to the cached page fragments; its pagerAdapter3 is only set once createPagerAdapter
     * runs, so the delegate methods need that to have happened first.
     */
    @NBSInstrumented
    public static class OpenCourseFragment extends AbstractViewPagerAndRadioGroupFragment {
        public static final String TAG = OpenCourseFragment.class.getSimpleName();

        public static String getLogTag() {
            return TAG;
        }

        /**
         * 将根据FragmentManager中tag的Fragment，replaces or adds并提交
         * 
         * @param fragmentManager FragmentManager.
         * @param containerViewId 容器容器ID
         * @return 最新的Fragment实例
         */
        public static OpenCourseFragment attachFragment(FragmentManager fragmentManager, int containerViewId) {
            // Looks the fragment up by TAG so that a recreated activity reuses the existing
            // instance; a found fragment is replaced into the container, otherwise a new one is
            // added. commit is asynchronous, so the returned fragment may not be attached yet.
            OpenCourseFragment fragment = (OpenCourseFragment) fragmentManager.findFragmentByTag(OpenCourseFragment.TAG);
            if (fragment == null) {
                fragment = new OpenCourseFragment();
                LogFacade.createWriter().d(OpenCourseFragment.TAG, "onCreate new OpenCourseFragment");
                fragmentManager.beginTransaction().add(containerViewId, fragment, OpenCourseFragment.TAG).commit();
            } else {
                LogFacade.createWriter().d(OpenCourseFragment.TAG, "onCreate replaces OpenCourseFragment");
                fragmentManager.beginTransaction().replace(containerViewId, fragment, OpenCourseFragment.TAG).commit();
            }
            return fragment;
        }

        /**
         * Stays null when the host activity does not implement OpenCourseItemCallback, and
         * onPageSelected then skips the notification.
         */
        public OpenCourseItemCallback listener;
        public CoursePagerAdapter pagerAdapter3;

        @Override
        public int getLayoutId() {
            return com.elnoren.mobile.R.layout.fragment_opencourse;
        }

        @Override
        public AbstractPagerAdapter<Object> createPagerAdapter(Fragment fragment) {
            // Uses the child FragmentManager because the pages are nested inside this fragment and
            // not inside the activity.
            pagerAdapter3 = new CoursePagerAdapter(fragment.getChildFragmentManager());
            return pagerAdapter3;
        }

        @Override
        public int getCheckedColorRes() {
            return 0;
        }

        @Override
        public int getUncheckedColorRes() {
            return 0;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            viewPager.setForbidenScroll(true);
            viewPager.setExpenseOnTouch(true);
            LogFacade.createWriter().d(TAG, "onActivityCreated");
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof OpenCourseItemCallback) {
                listener = (OpenCourseItemCallback) activity;
            }
            LogFacade.createWriter().d(TAG, "onAttach");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LogFacade.createWriter().d(TAG, "onDestroy " + new Date().toLocaleString());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            onPageChanged(position);
        }

        public final void onPageChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            super.onPageSelected(position);
            // Passes the new position to the activity, which switches its header controls for that
            // page.
            if (listener != null) {
                listener.onPositionSelected(position);
            }

            onPageChanged(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPause() {
            super.onPause();
            LogFacade.createWriter().d(TAG, "onPause " + new Date().toLocaleString());
        }

        @Override
        public void onResume() {
            super.onResume();
            LogFacade.createWriter().d(TAG, "onResume " + new Date().toLocaleString());
        }

        /**
         * An id of -1 comes from the entry added by addAllCourseItem and takes the first branch;
         * any other id is sent as decimal text, e.g. id 12 loads with "12". Both branches load
         * with 0 as the second argument.
         */
        public void loadCourseList(int id) {
            if (id == -1) {
                pagerAdapter3.getListFragment().loadData("", 0);
            } else {
                pagerAdapter3.getListFragment().loadData(id + "", 0);
            }
        }

        public void deleteSelectedDownloads() {
            pagerAdapter3.getDownloadFragment().deleteSelected();
        }

        public void searchCourses(String keyWord) {
            pagerAdapter3.getListFragment().loadData("", 0);
        }

        /**
         * recordFragment is created lazily in getItem(3), so this returns false until the record
         * page has been built; the other record delegates assume it already exists.
         */
        public boolean isRecordEditing() {
            if (pagerAdapter3.getRecordFragment() == null) {
                return false;
            }
            return pagerAdapter3.getRecordFragment().isEditMode();
        }

        public boolean hasSelectedRecords() {
            return pagerAdapter3.getRecordFragment().isEditMode();
        }

        public boolean canEnterEditMode() {
            return pagerAdapter3.getDownloadFragment().hasCurrentGroups();
        }

        public void deleteSelectedRecords() {
            pagerAdapter3.getRecordFragment().exitEditMode();
        }

        public void refreshRecord() {
            pagerAdapter3.getRecordFragment().enterEditMode();
        }

        public void setListEditing(boolean isEditing) {
            pagerAdapter3.getDownloadFragment().setEditMode(isEditing);
        }

        public void setRecordEditing(boolean isEditing) {
            pagerAdapter3.getRecordFragment().setEditMode(isEditing);
        }

        public void setListSelectionCallback(SelectionCallback callBack) {
            pagerAdapter3.getDownloadFragment().setSelectedCallback(callBack);
        }

        public void setRecordSelectionCallback(SelectionCallback callBack) {
            pagerAdapter3.getRecordFragment().setSelectedCallback(callBack);
        }

        /**
         * Keeps references to the list, download and record pages it creates so that the
         * fragment's delegate methods can reach them.
         */
        public class CoursePagerAdapter extends AbstractPagerAdapter<Object> {
            public OpenCourseListFragment listFragment;
            public OpenCourseDownloadFragment downloadFragment;
            public OpenCourseRecordFragment recordFragment;

            public CoursePagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            public OpenCourseListFragment getListFragment() {
                return listFragment;
            }

            public OpenCourseDownloadFragment getDownloadFragment() {
                return downloadFragment;
            }

            public OpenCourseRecordFragment getRecordFragment() {
                return recordFragment;
            }

            @Override
            public Fragment getItem(int position) {
                LogFacade.createWriter().d(getLogTag(), "getItem " + position + ", " + new Date().toLocaleString());
                Fragment fragment = null;
                // The default label comes before case 2, but Java still sends 2 and 3 to their own
                // cases; only 1 and unlisted positions reach default.
                switch (position) {
                    case 0:
                        fragment = OpenCourseRecommendFragment.newInstance();
                        break;
                    default:
                        listFragment = (OpenCourseListFragment) OpenCourseListFragment.newInstance("", 0);
                        fragment = listFragment;
                        break;
                    case 2:
                        downloadFragment = (OpenCourseDownloadFragment) OpenCourseDownloadFragment.newInstance(1);
                        fragment = downloadFragment;
                        break;
                    case 3:
                        if (recordFragment == null) {
                            recordFragment = new OpenCourseRecordFragment();
                        }
                        fragment = recordFragment;
                        break;
                }
                return fragment;
            }

        }
    }

    /**
     * Inner adapter that reads the activity's items list directly and highlights the entry at
     * selectedIndex.
     */
    public class PopupAdapter extends BaseAdapter {
        public int selectedIndex = 0;

        /**
         * notifyDataSetChanged makes the grid rebind its cells so that the highlight moves to the
         * new index.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their last state, so both branches below set the selected flag
            // and the colour explicitly.
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(com.elnoren.mobile.R.layout.opencourse_popup_item, parent, false);
            }
            TextView label = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvItem);
            label.setText(items.get(position).getName());

            if (position == selectedIndex) {
                label.setSelected(true);
                label.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.white));
            } else {
                label.setSelected(false);
                label.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
            }
            return view;
        }
    }

    /**
     * Adds the catch-all entry with id -1, which loadCourseList turns into an unfiltered load.
     */
    public final void addAllCourseItem() {
        NamedInfo namedInfo = new NamedInfo();
        namedInfo.setId(-1);
        namedInfo.setName("");
        items.add(namedInfo);
    }

    /**
     * Cancels only a task that is not already cancelled, then clears its listener and drops the
     * reference so that a later loadCatalog starts fresh; a null task makes this a no-op.
     */
    public final void cancelCatalogTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask.setAsyncTaskListener(null);
            loadTask = null;
        }
    }

    /**
     * Clears the flag before animating, so a second call during the slide-out does nothing. The
     * grid is set to GONE only when the slide-out ends, so the animation stays visible while the
     * overlay fades out alongside it.
     */
    public final void hideCourseGrid() {
        if (listExpanded) {
            listExpanded = false;
            animateOverlay(false);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.cx_slide_out_top);
            slideUpAnimation.setAnimationListener(new AnimationAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    gridView.setVisibility(View.GONE);
                }
            });
            gridView.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Must run after setContentView because it looks every view up by id; deleteButton is assigned
     * before updateDeleteLabel(0), which writes the initial count of 0 into it.
     */
    public final void initViews() {
        gridView = (GridView) findViewById(com.elnoren.mobile.R.id.gvAllClass);
        popupAdapter = new PopupAdapter();
        gridView.setAdapter(popupAdapter);
        gridView.setOnItemClickListener(this);

        findViewById(com.elnoren.mobile.R.id.ivTransBlack).setOnClickListener(this);
        overlayView = (ImageView) findViewById(com.elnoren.mobile.R.id.ivTransBlack);

        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        titleView.setText("");

        searchView = (ImageView) findViewById(com.elnoren.mobile.R.id.ivSearch);
        searchView.setOnClickListener(this);

        editButton = (Button) findViewById(com.elnoren.mobile.R.id.btnEdit);
        editButton.setOnClickListener(this);

        allView = findViewById(com.elnoren.mobile.R.id.llAll);
        allView.setOnClickListener(this);
        allLabel = (TextView) findViewById(com.elnoren.mobile.R.id.tvAll);

        backButton = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setText("");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        editLayout = (RelativeLayout) findViewById(com.elnoren.mobile.R.id.rlEdit);
        deleteButton = (Button) findViewById(com.elnoren.mobile.R.id.btnDelete);
        updateDeleteLabel(0);
        doneButton = (Button) findViewById(com.elnoren.mobile.R.id.btnDone);

        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Returning false leaves the event to the click listener, so a tap still reaches onClick;
        // this listener only tints the label while pressed and restores it on ACTION_UP.
        allView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (allView.getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        allLabel.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_black));
                    } else {
                        allLabel.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.white));
                    }
                }

                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Cancels any previous task first so that two loads never append to items at the same time,
     * then registers this activity for the new task's callbacks.
     */
    public final void loadCatalog() {
        LogFacade.createWriter().d(TAG, "loadCata " + new Date().toLocaleString());
        cancelCatalogTask();
        loadTask = new CatalogLoadTask();
        loadTask.setAsyncTaskListener(this);
        loadTask.execute(new Void[]{});
    }

    /**
     * Switches the download page and the header together; the edit bar takes the place of the edit
     * button, back button and title while editing.
     */
    public final void setListEditMode(boolean isEditing) {
        editMode = isEditing;
        courseFragment.setListEditing(isEditing);
        editButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        editLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        backButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        titleView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the search request with non-null data triggers a search.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String keyWord = data.getStringExtra("keyWord");
                courseFragment.searchCourses(keyWord);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With editMode set, back ends edit mode for the page given by selectedTab and does not
        // finish the activity.
        if (editMode) {
            if (selectedTab == 2) {
                setListEditMode(false);
            } else if (selectedTab == 3) {
                applyRecordEditMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == com.elnoren.mobile.R.id.btnBack) {
            hideCourseGrid();
            finish();
        } else if (viewId == com.elnoren.mobile.R.id.llAll) {
            // Before the catalog has loaded a toast asks the user to wait. If it has loaded but
            // holds only the catch-all entry, e.g. items.size() is 1, the catalog is reloaded with
            // initialLoad false, so onPostExecute opens the grid once the new data arrives.
            if (catalogLoaded) {
                if (items.size() > 1) {
                    if (listExpanded) {
                        hideCourseGrid();
                    } else {
                        showCourseGrid();
                    }
                } else {
                    catalogLoaded = false;
                    initialLoad = false;
                    loadCatalog();
                }
            } else {
                CxToast.makeText(this, com.elnoren.mobile.R.string.loading_data_please_wait).show();
            }
        } else if (viewId == com.elnoren.mobile.R.id.ivSearch) {
            hideCourseGrid();
            LogFacade.createWriter().i(TAG, "btnSearch onclick");
            Intent intent = new Intent(this, OpenCourseSearchActivity.class);
            intent.putExtra("channel", 6);
            startActivityForResult(intent, REQUEST_SEARCH);
        } else if (viewId == com.elnoren.mobile.R.id.btnEdit) {
            // The early return still calls onClickEventExit so that every enter call above is
            // matched by an exit.
            if (!courseFragment.canEnterEditMode()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            setListEditMode(true);
            // The edit button is only visible on page 2, set in onPositionSelected, so the
            // download selection callback is registered here to keep the delete count current.
            if (selectedTab == 2) {
                courseFragment.setListSelectionCallback(new SelectionCallback() {

                    @Override
                    public void onSelectionChanged(int count) {
                        updateDeleteLabel(count);
                    }
                });
            }
        } else if (viewId == com.elnoren.mobile.R.id.ivTransBlack) {
            hideCourseGrid();
        } else if (viewId == com.elnoren.mobile.R.id.btnDone) {
            if (selectedTab == 2) {
                setListEditMode(false);
            } else if (selectedTab == 3) {
                applyRecordEditMode(false);
            }
        } else if (viewId == com.elnoren.mobile.R.id.btnDelete) {
            // Delete acts on the page given by selectedTab; on any other page it does nothing.
            if (selectedTab == 2) {
                courseFragment.deleteSelectedDownloads();
            } else if (selectedTab == 3) {
                courseFragment.deleteSelectedRecords();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are built before the fragment is attached and the catalog load starts. initialLoad
        // is set first so that the load finishing on its own does not pop the grid open.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.opencourse);

        initViews();
        courseFragment = OpenCourseFragment.attachFragment(getSupportFragmentManager(), com.elnoren.mobile.R.id.fragmentContainer);

        initialLoad = true;
        loadCatalog();
        LogFacade.createWriter().d(TAG, "onCreate");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // commitAllowingStateLoss is used because the activity's state may already be saved by the
        // time it is destroyed, where a plain commit would throw.
        if (courseFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(courseFragment).commitAllowingStateLoss();
        }
        super.onDestroy();
        LogFacade.createWriter().d(TAG, "onDestroy");
        // Cancelling here detaches the task so that its callbacks no longer reach this destroyed
        // activity.
        cancelCatalogTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Shows the chosen category's name in the header, closes the grid, moves the highlight and
        // reloads the course list for that category's id.
        NamedInfo namedInfo = (NamedInfo) popupAdapter.getItem(position);
        allLabel.setText(namedInfo.getName());

        hideCourseGrid();
        popupAdapter.setSelectedIndex(position);
        courseFragment.loadCourseList(namedInfo.getId());
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFacade.createWriter().d(TAG, "onPause");
    }

    @Override
    public void onPostExecute(Object result) {
        // After a user-started reload the grid opens when there are real categories beyond the
        // catch-all entry; otherwise a toast is shown.
        catalogLoaded = true;
        // Only a reload started by the user opens the grid
        if (!initialLoad) {
            if (items.size() > 1) {
                showCourseGrid();
            } else {
                CxToast.makeText(this, "").show();
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Runs before any progress update, so clearing here and re-adding the catch-all entry
        // keeps it at index 0 for every load.
        items.clear();
        addAllCourseItem();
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
        LogFacade.createWriter().d(TAG, "onResume");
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

    @Override
    public void onUpdateProgress(Object value) {
        // Each progress value is taken to be one NamedInfo category and appended after the entries
        // already present.
        NamedInfo namedInfo = (NamedInfo) value;
        items.add(namedInfo);
    }

    public final void showCourseGrid() {
        // The grid is made visible before the slide-in starts so that the animation has something
        // to draw; the overlay fades in at the same time.
        if (!listExpanded) {
            animateOverlay(true);
            listExpanded = true;
            gridView.setVisibility(View.VISIBLE);
            Animation slideDownAnimation = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.slide_in_top);
            gridView.startAnimation(slideDownAnimation);
        }
    }

    /**
     * Fades the dark overlay in or out over 500 ms. Fade-in shows the overlay and brings it to the
     * front when the animation starts; fade-out hides it only when the animation ends, so it stays
     * visible while fading.
     */
    public final void animateOverlay(boolean isFadeIn) {
        if (isFadeIn) {
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                }

            });
            overlayView.startAnimation(fadeInAnimation);
        } else {
            Animation fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setAnimationListener(new AnimationAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayView.setVisibility(View.GONE);
                }
            });
            overlayView.startAnimation(fadeOutAnimation);
        }
    }

    public final void updateDeleteLabel(int count) {
        // Fills the count into the delete_num format string, e.g. 3 selected items gives that text
        // with 3 in place of its placeholder.
        deleteButton.setText(String.format(getResources().getString(com.gartetor.R.string.delete_num), count));
    }

    public interface KeywordListener {
        void onKeyword(String keyword);
    }

    @Override
    public void onPositionSelected(int position) {
        this.selectedTab = position;
        // Only page 1 shows the category header and search icon in place of the title; only page 2
        // shows the edit button.
        boolean isInCourseTab = (position == 1);
        titleView.setVisibility(isInCourseTab ? View.GONE : View.VISIBLE);
        allView.setVisibility(isInCourseTab ? View.VISIBLE : View.GONE);
        searchView.setVisibility(isInCourseTab ? View.VISIBLE : View.GONE);

        boolean isInDownloadTab = (position == 2);
        editButton.setVisibility(isInDownloadTab ? View.VISIBLE : View.GONE);

        // Leaving page 3 while the record page is editing ends that edit mode.
        // applyRecordEditMode(false) makes the title visible again, so on page 1 it is hidden once
        // more to keep the category header in its place.
        if (position != 3 && courseFragment.isRecordEditing()) {
            applyRecordEditMode(false);

            if (position == 1) {
                titleView.setVisibility(View.GONE);
            }
        }

        if (position == 3) {
            courseFragment.setRecordSelectionCallback(new SelectionCallback() {

                @Override
                public void onSelectionChanged(int count) {
                    // A count of -1 means the record page has entered edit mode itself; the
                    // activity then switches its header to the edit bar and shows a count of 0.
                    if (count == -1) {
                        applyRecordEditMode(true);
                        count = 0;
                    }
                    updateDeleteLabel(count);
                }
            });
        }
    }

    /**
     * Only leaving edit mode is passed down to the record page; entering it starts in the record
     * page and reaches here through the -1 selection callback. Unlike setListEditMode, this leaves
     * the edit button unchanged.
     */
    public final void applyRecordEditMode(boolean isEditing) {
        editMode = isEditing;
        if (!isEditing) {
            courseFragment.setRecordEditing(isEditing);
        }

        editLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        backButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        titleView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
    }
}
