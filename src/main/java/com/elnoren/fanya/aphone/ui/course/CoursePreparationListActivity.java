/*
 * Shows one of three course lists in R.id.frameLayout under a tab bar and a quote button. onCreate
 * reads the course and open mode from the intent, builds the tabs and shows the starting tab.
 * Every tab change goes through showTab, which swaps the fragment and turns quoting off until
 * setQuoteEnabled(true) turns it on again. Quoting ends the screen with RESULT_OK.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassPPTFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * A course's preparation as a web page asks to quote it: its chapters, data and teaching plans
 * (one tab each, the page opens on the one its open mode names); quoting is offered while the
 * shown list has something, and quoting gives the course back to the page.
 */
public class CoursePreparationListActivity extends BaseActivity {

    /**
     * Tab positions, in the order the tabs are added in onCreate; the openMode extra uses the same
     * values.
     */
    public static final int TAB_CHAPTER = 0;
    public static final int TAB_DATA = 1;
    public static final int TAB_PPT = 2;

    public CToolbar toolbar;
    public TabLayout tabLayout;
    public TextView quoteButton;
    public Course course;

    /**
     * Attached only while quoting is enabled; it sets RESULT_OK with no data intent and closes the
     * screen.
     */
    public View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_preparation_list);
        // The intent must carry the course: its name is read right away and its fields feed every
        // tab's fragment.
        course = getIntent().getParcelableExtra("course");
        int openMode = getIntent().getIntExtra("openMode", TAB_CHAPTER);
        toolbar = findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(course.name);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar cToolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        quoteButton = findViewById(R.id.btn_quote);
        setQuoteEnabled(false);
        tabLayout = findViewById(R.id.tab_preparation);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_preparation_chapter));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_preparation_data));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.course_preparation_plan));
        // The listener is added after the tabs, so building them shows nothing; each later
        // selection routes through showTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first added tab is already selected, so selecting tab 0 again would not reach
        // onTabSelected, and the chapter tab is shown directly instead. openMode 1 selects the
        // data tab, whose callback calls showTab(1); an out-of-range openMode such as 5 gives a
        // null tab and falls back to chapters.
        TabLayout.Tab first = tabLayout.getTabAt(openMode);
        if (first != null && openMode != TAB_CHAPTER) {
            first.select();
        } else {
            showTab(TAB_CHAPTER);
        }
    }

    public final void showTab(int position) {
        // Every switch disables quoting before the new fragment replaces the old one; commit
        // applies the swap later, not at once.
        setQuoteEnabled(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, createFragment(position)).commit();
    }

    public final Fragment createFragment(int position) {
        // Only 1 and 2 pick other tabs; any other position, 0 included, gives the chapter list.
        if (position == TAB_DATA) {
            CourseArgs args = new CourseArgs();
            args.setCourseId(course.id);
            args.setCourseName(course.name);
            args.setTitle(course.name);
            // The data tab starts at root folder "0", page 1, with no search key and no toolbar of
            // its own.
            args.setRootId("0");
            args.setSearchKey("");
            args.setmNextPage(1);
            args.setTeacher(true);
            args.setJustShow(1);
            args.setShowToolBar(false);
            TeacherCourseDataFragment fragment = TeacherCourseDataFragment.newInstance(args);
            fragment.setJustShow(1);
            return fragment;
        } else if (position == TAB_PPT) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("course", course);
            bundle.putInt("showToolBar", ClassPPTFragment.MODE_NONE);
            return ClassPPTFragment.newInstance(bundle);
        }
        return CourseChapterFragment.newInstance(course, CourseChapterFragment.EDIT_MODE_NORMAL, CourseChapterFragment.TOOLBAR_HIDDEN);
    }

    /** The shown list has something to quote: the quote button is live. */
    public void setQuoteEnabled(boolean enabled) {
        quoteButton.setEnabled(enabled);
        // Removing the listener when disabled means clicks do nothing, on top of the disabled
        // state and the grey colours.
        quoteButton.setOnClickListener(enabled ? quoteClickListener : null);
        quoteButton.setTextColor(getResources().getColor(enabled ? R.color.white : com.gartetor.R.color.gray_b2b2b2));
        quoteButton.setBackgroundColor(getResources().getColor(enabled ? R.color.elnoren_blue : com.gartetor.R.color.bg_color_f5f6f8));
    }
}
