/*
 * Shows a user's profile activity as swipeable tabs kept in one ordered list that the pager
 * adapter reads directly. onViewCreated builds the pager, adapter and tab strip, and
 * onActivityCreated, which runs after it, puts the user id from the arguments into a ViewModel,
 * adds the note tab and starts observing tab counts. When counts arrive, a video tab and a subject
 * tab are each inserted after the note tab if their count is above zero. Every insertion refreshes
 * the adapter and the tab strip's adjust mode. Lifecycle overrides also open and close tracing
 * sessions around the framework calls.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.tabs.TabItem;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the Params and onActivityCreated reads them
     * back.
     */
    public static final String PARAMS_KEY = "params";
    public DynamicViewModel viewModel;

    public MainPageTabLayout tabLayout;
    public ViewPager viewPager;

    public DynamicPagerAdapter pagerAdapter;

    /**
     * Index 0 is the note tab; the other add methods compute their insertion index from the list
     * size, so their placement depends on addNoteTab having run first.
     */
    public List<TabItem> pageItems = new ArrayList<>();
    /**
     * Last height given to setTabHeight; the note tab picks it up at creation and existing note
     * tabs are updated when it changes.
     */
    public int tabHeight;
    public NBSTraceUnit _nbs_trace;

    public static DynamicFragment newInstance(Params params) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        // Arguments are restored when the fragment is re-created, so the user id survives without
        // a saved field.
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    public final void addNoteTab() {
        // Reads puid through the ViewModel, so setParams must have run with non-null Params, or
        // this dereference throws.
        NoteListFragment noteListFragment = NoteListFragment.newInstance(NoteListFragment.Params.create(viewModel.getParams().puid));
        noteListFragment.setListHeight(tabHeight);
        TabItem publicNoteItem = new TabItem(viewModel.getPublicNoteTitle(), noteListFragment);
        // Inserted at the front so it stays first whatever other tabs exist.
        pageItems.add(0, publicNoteItem);
        // notifyDataSetChanged makes the pager call getItemPosition for each existing page to find
        // where it moved.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    public final void addSubjectTab() {
        SubjectListFragment subjectListFragment = SubjectListFragment.newInstance(SubjectListFragment.Params.create(viewModel.getParams().puid));
        TabItem subjectItem = new TabItem(viewModel.getSubjectTitle(), subjectListFragment);
        int size = pageItems.size();
        // Placed after the note tab and, if present, the video tab
        int index = size > 1 ? 2 : (size > 0 ? 1 : 0);
        pageItems.add(index, subjectItem);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    public final void addZhiVideoTab() {
        ZhiVideoListFragment zhiListFragment = ZhiVideoListFragment.newInstance(ZhiVideoListParams.create4PersonInfo(viewModel.getParams().puid));
        TabItem zhiVideoItem = new TabItem(viewModel.getZhiVideoTitle(), zhiListFragment);
        // Index 1 places the video tab directly after the note tab.
        int index = pageItems.size() > 0 ? 1 : 0;
        pageItems.add(index, zhiVideoItem);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    public final void observeCounts() {
        // Bound to the view's lifecycle, so the observer is dropped when the view is destroyed.
        viewModel.getCounterLiveData().observe(getViewLifecycleOwner(), new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter tabDataCounter) {
                addTabsForCounts();
            }
        });
    }

    public final void addTabsForCounts() {
        // Reads the LiveData's current value rather than the argument passed to onChanged.
        TabDataCounter dataCounter = viewModel.getCounterLiveData().getValue();
        int zhiVideoCount = -1;
        int subjectCount = -1;
        if (dataCounter != null) {
            zhiVideoCount = dataCounter.getZhiVideoCount();
            subjectCount = dataCounter.getSubjectCount();
        }
        // -1 stands for an unknown count; tabs are added only when both counts are known, so a
        // null counter adds nothing.
        if (zhiVideoCount != -1 && subjectCount != -1) {
            // The video tab goes in before the subject tab, so addSubjectTab's size check sees it
            // and places the subject tab at index 2.
            if (zhiVideoCount > 0)
                addZhiVideoTab();
            if (subjectCount > 0)
                addSubjectTab();
        }
    }

    public void setTabHeight(int height) {
        this.tabHeight = height;
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // getItem hands back the fragments stored in pageItems, so the height reaches the
                // same instances the pager shows.
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof NoteListFragment) {
                    ((NoteListFragment) fragment).setListHeight(height);
                }
            }
        }
    }

    public void refreshCurrentNotes() {
        if (viewPager != null) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof NoteListFragment) {
                ((NoteListFragment) fragment).onFinishLoading();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        Params params = args != null ? args.<Params>getParcelable(PARAMS_KEY) : null;
        // Scoped to this fragment, so the ViewModel and its counts are retained across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(DynamicViewModel.class);
        viewModel.setParams(params);
        // Uses pagerAdapter and tabLayout, which onViewCreated sets up before this callback runs.
        addNoteTab();
        observeCounts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the framework's onCreate work is included.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", container);
        v = inflater.inflate(R.layout.fragment_personal_dynamic_tab, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (MainPageTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.dynamic_pager);
        // The child fragment manager ties the tab fragments' lifecycles to this fragment.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip starts hidden.
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public class DynamicPagerAdapter extends FragmentPagerAdapter {

        public DynamicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The same stored instance is returned each time, rather than a new fragment per call.
            return pageItems.get(position).getFragment();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting each fragment's current index lets inserted tabs shift existing pages
            // instead of recreating them; a fragment no longer in the list gets POSITION_NONE and
            // is removed.
            for (int i = 0; i < pageItems.size(); i++) {
                if (pageItems.get(i).getFragment() == object)
                    return i;
            }
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageItems.get(position).getTitle();
        }
    }

    /**
     * Carries only the profile user's id through the fragment's argument Bundle.
     */
    public static class Params implements Parcelable {
        public String puid;

        private Params() {
        }

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written and read back as a single string, so writeToParcel and the Parcel
            // constructor must change together.
            dest.writeString(this.puid);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params(Parcel in) {
            this.puid = in.readString();
        }
    }
}
