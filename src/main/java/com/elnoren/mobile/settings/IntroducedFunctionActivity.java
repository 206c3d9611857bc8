/*
 * Presents a full-screen, swipeable sequence of images listed in the introduce_function_drawables
 * array resource, with a transparent close button in the top-right corner that finishes the
 * activity. The activity hosts one NewNavigationFragment under the tag newHelper. That fragment's
 * onCreate fills the static drawableIds array, which MyPagerAdapter then reads for the page count
 * and for the resource of each MyImageFragment page, so the array must be filled before
 * onCreateView attaches the pager. Launch extras become the fragment's arguments, and a true
 * fromLast boolean among them opens the last page. finish plays a custom exit animation, and the
 * lifecycle overrides wrap the superclass calls with NetworkBench tracing.
 */
package com.elnoren.mobile.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.res.R;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 功能介绍
 */
@NBSInstrumented
public class IntroducedFunctionActivity extends DefaultFragmentActivity {

    public static final String LOG_TAG = "IntroducedFunctionActivity";

    public NBSTraceUnit traceUnit;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this transition replaces the default one: cx_empty for the
        // activity coming back to the front and slide_out_left for this one as it leaves.
        overridePendingTransition(R.anim.cx_empty, com.elnoren.mobile.R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(com.elnoren.mobile.R.layout.activity_newhand_navigation);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the tagged fragment, so
        // looking it up first avoids stacking a second copy in the container.
        Fragment friend = fm.findFragmentByTag("newHelper");
        if (friend == null) {
            // The extras may be null; the fragment checks getArguments() for null before it reads
            // fromLast.
            NewNavigationFragment friendPage = NewNavigationFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction()
                    .add(com.elnoren.mobile.R.id.fragmentContainer, friendPage, "newHelper")
                    .commit();
            LogFacade.createWriter().i(LOG_TAG, "add fragment");
        } else {
            // Replaces the container's content with the same restored instance under the same tag.
            fm.beginTransaction()
                    .replace(com.elnoren.mobile.R.id.fragmentContainer, friend, "newHelper")
                    .commit();
            LogFacade.createWriter().i(LOG_TAG, "replace fragment");
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @NBSInstrumented
    public static class NewNavigationFragment extends Fragment {
        /**
         * Static, so every instance shares it; each fragment onCreate overwrites it, and it stays
         * null until the first onCreate runs.
         */
        public static int[] drawableIds;

        public ViewPager contentPager;

        public NBSTraceUnit traceUnit;

        public static int[] getDrawableIds() {
            return drawableIds;
        }

        public static NewNavigationFragment newInstance(Bundle args) {
            NewNavigationFragment pageSlidesFragment = new NewNavigationFragment();
            pageSlidesFragment.setArguments(args);
            return pageSlidesFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(this.getClass().getName());
            super.onCreate(savedInstanceState);
            TypedArray ta = getResources().obtainTypedArray(com.elnoren.mobile.R.array.introduce_function_drawables);
            drawableIds = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                // An entry that is not a resource reference is stored as -1, the default passed to
                // getResourceId.
                drawableIds[i] = ta.getResourceId(i, -1);
            }
            // Recycled only after the loop, because the TypedArray must not be used once it has
            // been returned.
            ta.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment", container);

            RelativeLayout contentView = (RelativeLayout) inflater.inflate(com.elnoren.mobile.R.layout.fragment_new_navigation, container, false);
            contentPager = (ViewPager) contentView.findViewById(com.elnoren.mobile.R.id.myContentContainer);
            FragmentManager childFm = getChildFragmentManager();
            // The child FragmentManager makes the page fragments belong to this fragment rather
            // than to the activity.
            contentPager.setAdapter(new MyPagerAdapter(childFm));
            contentPager.setOnPageChangeListener(new PageChangeListener());

            if (getArguments() != null && getArguments().getBoolean("fromLast")) {
                // Jumps to the last index; for example, 5 drawables give item 4.
                contentPager.setCurrentItem(drawableIds.length - 1);
            }

            // Built in code rather than in the layout and added after the pager, so RelativeLayout
            // draws it on top of the pages.
            ImageButton btn = new ImageButton(getActivity());
            btn.setBackgroundResource(android.R.color.transparent);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    getActivity().finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            btn.setImageResource(com.elnoren.mobile.R.drawable.function_out_btn);
            // 22 dp of padding on every side makes the touch area larger than the icon;
            // DimensionUtils converts the value to pixels for this screen.
            int padding = (int) DimensionUtils.dpToPx(getActivity(), 22);
            btn.setPadding(padding, padding, padding, padding);
//            添加一个x关闭按钮
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top and right rules pin the button to the upper-right corner of the fragment's
            // root layout.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentView.addView(btn, lp);

            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
            return contentView;
        }

        @NBSInstrumented
        public static class MyImageFragment extends ImageFromResFragment {
            @Override
            public int getLayoutId() {
                return com.elnoren.mobile.R.layout.newhand_navigation_fragment_image;
            }

            @Override
            public void onClick(View v) {
                // Overriding onClick with only the instrumentation calls means the base class
                // onClick is not run, so a tap on a page does nothing else.
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
            }
        }

        /**
         * Non-static so it can reach the enclosing fragment; FragmentStatePagerAdapter destroys
         * pages far from the current one and keeps only their saved state.
         */
        public class MyPagerAdapter extends FragmentStatePagerAdapter {
            public MyPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                // Relies on onCreate having filled the static array before the pager asks for its
                // count.
                return getDrawableIds().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets the drawable id at its position and that position as a string;
                // for example, position 2 yields the third id and the string "2".
                return ImageFromResFragment.withImageResource(new MyImageFragment(), getDrawableIds()[position], position + "");
            }
        }

        @NBSInstrumented
        public class PageChangeListener implements ViewPager.OnPageChangeListener {
            /**
             * Holds the latest state reported by the pager (idle, dragging or settling) and starts
             * as idle.
             */
            public int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int pageIdx, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIdx) {
                NBSActionInstrumentation.onPageSelectedEnter(pageIdx, this);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // Reports the visibility change to NetworkBench before the fragment records it.
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment", this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
        }

        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
            super.onPause();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        NBSGestureInstrument.dispatchTouchEvent(m);
        return super.dispatchTouchEvent(m);
    }
}
