/*
 * Shows a two-tab screen: a native course list fragment and a web page of courses, held in a pager
 * whose swiping is turned off so that only the radio tabs switch pages. onCreate builds the views,
 * then the fragments and adapter, then binds the tab listener, in that order because initData
 * needs viewPager from initView. The right title button opens a popup with create-course and sort
 * items, and back presses go first to the course fragment's own history. The remaining lifecycle
 * overrides only wrap the base calls with tracing instrumentation.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ResCourseActivity extends BaseActivity implements View.OnClickListener {
    public RadioGroup tabRadioGroup;
    public RadioButton leftRadioButton;
    public RadioButton rightRadioButton;
    public Button leftButton;
    public Button rightButton;
    public NoScrollViewPager viewPager;

    /**
     * Pager pages in order: index 0 is the course fragment and index 1 is the web fragment. Both
     * the tab listener and the adapter rely on this order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public ResCourseFragment courseFragment;
    public WebAppViewerFragment webFragment;
    public WebViewerParams webParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_market);
        initView();
        initData();
        bindTabListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A value of 1 lets the add menu show the create-course item; any other value hides it. It
     * starts at 1.
     */
    public int createCourseAuth = 1;

    public final void initView() {
        tabRadioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        leftRadioButton = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadioButton = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);

        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        // Puts the add icon on the left side of the right button. The button starts visible
        // because the first tab is the one shown first.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    public final void bindTabListener() {
        // The left tab shows page 0 and keeps the add button; any other checked tab shows page 1
        // and hides the button, because the menu only applies to the course list. Pages switch
        // without animation.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    getViewPager(ResCourseActivity.this).setCurrentItem(0, false);
                    getRightButton(ResCourseActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getViewPager(ResCourseActivity.this).setCurrentItem(1, false);
                    getRightButton(ResCourseActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }

    public final void initData() {
        courseFragment = ResCourseFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 2);
        // These arguments configure the course fragment and must be set before the fragment is
        // attached.
        bundle.putInt("mode", 26928);
        courseFragment.setArguments(bundle);
        webParams = new WebViewerParams();
        String url = ApiUrls.phoneCoursesUrl();
        webParams.setUrl(url);
        webParams.setToolbarType(2);
        // 离线存储
        webParams.setIsOffline(2);
        webParams.setLoadType(0);
        webFragment = WebAppViewerFragment.newInstance(webParams);

        fragments.add(courseFragment);
        fragments.add(webFragment);
        viewPager.setCurrentItem(0, false);
        // Turns off swipe paging, so pages change only through the tabs.
        viewPager.setNoScroll(true);
        // The adapter is set after both fragments are in the list, since getCount reads the list
        // size.
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager()));
    }

    public static NoScrollViewPager getViewPager(ResCourseActivity activity) {
        return activity.viewPager;
    }

    public static Button getRightButton(ResCourseActivity activity) {
        return activity.rightButton;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            // The left button goes through onBackPressed, so it gets the same fragment-history
            // handling as the system back key.
            onBackPressed();
        } else if (id == R.id.btnRight) {
            showAddMenu();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Lets the course fragment step back through its own history first. The activity closes
        // only when the fragment is null or has nothing to go back to.
        if (courseFragment != null && courseFragment.hasPrevious()) {
            courseFragment.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Serves the fragments list to the pager. With FragmentPagerAdapter, pages that have been
     * created stay in the fragment manager and are found again by tag, so the list is read only
     * when a page is first created.
     */
    public class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) getFragments(ResCourseActivity.this).get(position);
        }

        @Override
        public int getCount() {
            return getFragments(ResCourseActivity.this).size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the manager may hand back a fragment instance other than the one
            // made in initData. For that reason courseFragment is pointed at the instance really
            // shown on page 0; without this, back handling would query an instance that is not on
            // screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof ResCourseFragment) {
                courseFragment = (ResCourseFragment) item;
            }
            return item;
        }
    }

    public static List getFragments(ResCourseActivity activity) {
        return activity.fragments;
    }


    /**
     * 创建课程
     */
    public static void createCourse(ResCourseActivity activity) {
        activity.openCreateCourseViewer();
    }

    public static void sortResources(ResCourseActivity activity) {
        activity.openCourseListEditor();
    }

    public final void openCourseListEditor() {
        startActivity(new Intent(this, CourseListEditorActivity.class));
    }

    public final void openCreateCourseViewer() {
        // Opens the shared web viewer on the course creation page, passing its settings under the
        // extra key webViewerParams. The local webParams hides the field of the same name.
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUseClientTool(2);
        webParams.setUrl(app.api2.ApiUrls.coursectrlFactorsUrl());
        webParams.setTitle("新建课程");
        intent.putExtra("webViewerParams", webParams);
        startActivity(intent);
    }

    /** 1: the account may create courses (the course list's config says so), so the add menu offers it. */
    public void setCreateCourseVisible(int createCourseAuth) {
        this.createCourseAuth = createCourseAuth;
    }

    /**
     * Rebuilds the item list on every tap, so a change made by setCreateCourseVisible shows the
     * next time the menu opens. For example, with createCourseAuth 0 the menu holds only the sort
     * item; with 1 it holds create first, then sort.
     */
    public final void showAddMenu() {
        List<String> menuItemList = new ArrayList<String>();
        if (createCourseAuth == 1) {
            menuItemList.add(getString(R.string.create_course));
        }
        menuItemList.add(getString(R.string.sort_resource));
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(this, menuItemList);
        menu.showAtAnchor(rightButton, Gravity.TOP | Gravity.RIGHT);
        // Items are told apart by comparing their text with the same string resources used to
        // build the list, so renaming a resource keeps them matched. The menu is dismissed before
        // the chosen action starts.
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {// 点击事件监听

                                   @Override
                                   public void onClickItem(String menuItem) {
                                       menu.dismiss();
                                       if (StringUtils3.isEqual(menuItem, getString(R.string.create_course))) {
                                           createCourse(ResCourseActivity.this);
                                       } else if (StringUtils3.isEqual(menuItem, getString(R.string.sort_resource))) {
                                           sortResources(ResCourseActivity.this);
                                       }
                                   }

                               }

        );
    }

    /**
     * Restart, resume, start and stop only bracket the base calls with instrumentation hooks and
     * add no screen logic.
     */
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

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports each touch to the gesture instrumentation before normal dispatch, and returns
        // the base result unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
