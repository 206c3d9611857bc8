/*
 * Shows the followed-content tabs: one AttentionDynamicListFragment page per NoteGroup, in a pager
 * with a tab indicator above it and a pull-to-refresh layout around it. The data comes from
 * MainPageAttentionViewModel. lazyLoad (for non-guests) observes the note groups and the friend
 * groups. Every note group change, and any friend group change that the view model says needs a
 * rebuild, goes through updateAdapterData. That method copies the note groups into the adapter and
 * returns to the first tab. EventBus registration happens in onCreateView and is undone in
 * onDestroyView. Account login and cancel either reload the tabs or empty them.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import home.callback.RefreshListener;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.ui.AttentionDynamicListFragment;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageAttentionViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.social.bean.GroupsChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

@NBSInstrumented
public class MainPageAttentionFragment extends MainPageBaseFragment implements OnRefreshListener {

    /**
     * Captured in onAttach and used as the launch context for the person group screen.
     */
    public Activity activity;
    /**
     * Scoped to this fragment through ViewModelProvider, so its note group list outlives view
     * recreation and is the source for every adapter update.
     */
    public MainPageAttentionViewModel viewModel;
    public MainPageIndicator indicator;
    public NoScrollViewPager viewPager;
    public AttentionPagerAdapter pagerAdapter;
    public SmartRefreshLayout refreshLayout;
    public NBSTraceUnit _nbs_trace;

    /**
     * Null lists are ignored; the pager is rebuilt only when updateFriendGroups reports that the
     * tabs must be recreated.
     */
    private void onGroupsChanged(List<PersonGroup> groups) {
        if (groups != null) {
            boolean isRecreate = viewModel.updateFriendGroups(groups);
            if (isRecreate) {
                updateAdapterData();
            }
        }
    }

    public static MainPageAttentionFragment newInstance() {
        return new MainPageAttentionFragment();
    }

    @Override
    public void lazyLoad() {
        // Guests register no observers, so their pager stays empty.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        observeNoteGroups();
        observeGroups();
    }

    /**
     * Must run before registerListeners, which uses refreshLayout and indicator. The adapter is
     * set before setupWithViewPager so that the indicator binds to a pager that already has an
     * adapter. Load-more and over-scroll are off, so pulling down to refresh is the only gesture
     * left.
     */
    public final void initView(View root) {
        refreshLayout = root.findViewById(R.id.srf_main_attention);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);

        indicator = root.findViewById(R.id.indicator_attention);

        viewPager = root.findViewById(R.id.vp_main_attention);
        viewPager.setNoScroll(true);
        pagerAdapter = new AttentionPagerAdapter(getChildFragmentManager());

        // Keeps up to four pages on each side alive, so getFragment can still find their fragments
        // in records.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onRefreshData() {
        // Before initView has run there is no adapter, and the refresh is not finished here.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof AttentionDynamicListFragment) {
                AttentionDynamicListFragment attentionDynamicListFragment = (AttentionDynamicListFragment) fragment;
                attentionDynamicListFragment.refreshData();
                // The listener is attached after refreshData is called; a page that reports
                // loading before this point would not end the spinner.
                attentionDynamicListFragment.setRefreshFinishListener(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        // Any loading change, true or false, ends the pull-to-refresh.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
            } else if (refreshLayout != null) {
                // Pages that are not list pages, including a destroyed slot that returns null,
                // finish at once so the spinner does not hang.
                refreshLayout.finishRefresh();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(MainPageAttentionViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_attention, container, false);
        // initView must come first because registerListeners reads the views it assigns.
        initView(view);
        registerListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so each created view holds one EventBus
        // registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only scroll-to-top requests coming from the Attention source are handled, and only the
        // visible page scrolls.
        if (event.from == MainToTopClickEvent.From.Attention) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof AttentionDynamicListFragment) {
                AttentionDynamicListFragment attentionDynamicListFragment = (AttentionDynamicListFragment) fragment;
                attentionDynamicListFragment.scrollToTop();
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    public final void observeGroups() {
        // Observation is tied to the fragment's own lifecycle, and each change is routed through
        // onGroupsChanged.
        viewModel.fetchFriendGroups().observe(this, new Observer<List<PersonGroup>>() {
            @Override
            public void onChanged(@Nullable List<PersonGroup> personGroupList) {
                onGroupsChanged(personGroupList);
            }
        });
    }

    @Subscribe
    public void refreshGroupTab(GroupsChangedEvent event) {
        // Ignored until the first load has happened; it uses a copy of the person groups instead
        // of the LiveData.
        if (isDataLoaded()) {
            List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
            boolean isRecreate = viewModel.updateFriendGroups(groups);
            if (isRecreate) {
                updateAdapterData();
            }
        }
    }

    public final void observeNoteGroups() {
        viewModel.loadNoteGroups().observe(this, new Observer<List<NoteGroup>>() {
            @Override
            public void onChanged(@Nullable List<NoteGroup> noteGroupList) {
                // The argument is ignored; updateAdapterData reads the view model's current list
                // instead.
                updateAdapterData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * The indicator's more button opens the person group screen with a localized title.
     */
    public MainPageIndicator.IndicatorCallback indicatorCallback = new MainPageIndicator.IndicatorCallback() {

        @Override
        public void onMoreClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.pcenter_message_my_Persongroup));
            FragmentLauncher.startFragment(activity, PersonGroupFragment.class, bundle);
        }
    };

    public LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            // Reloads only if data was loaded before; otherwise the first load will pick up the
            // new account.
            if (isDataLoaded()) {
                lazyLoad();
            }
        }

        @Override
        public void onCancel() {
            // Empties the view model's list, then pushes it, so every tab disappears.
            viewModel.getNoteGroups().clear();
            updateAdapterData();
        }
    };

    public final void registerListeners() {
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnIndicatorCallback(indicatorCallback);
        AccountManager.getInstance().addAccountListener(this, accountListener);
    }

    public final void updateAdapterData() {
        // setData triggers notifyDataSetChanged, and because getItemPosition returns POSITION_NONE
        // every page is rebuilt. Example: going from three groups to two rebuilds two fresh pages
        // and selects tab 0.
        pagerAdapter.setData(viewModel.getNoteGroups());
        viewPager.setCurrentItem(0);
        // The indicator is refreshed after the adapter changes so its tabs match the new count and
        // titles.
        indicator.refresh();
        indicator.setCurrentItem(0);
    }

    /**
     * Does the same as the indicator's more button, wrapped in click instrumentation.
     */
    public View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.pcenter_message_my_Persongroup));
            FragmentLauncher.startFragment(activity, PersonGroupFragment.class, bundle);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        onRefreshData();
    }

    /**
     * records runs in parallel with page positions: it is filled in instantiateItem and set to
     * null in destroyItem, so getFragment returns only live pages.
     */
    public static class AttentionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The adapter's own copy; later changes to the view model's list show up only through
         * another setData.
         */
        public List<NoteGroup> groups = new ArrayList<>();
        public List<PageEntry> records = new ArrayList<>();

        public AttentionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for an out-of-range position or a destroyed page. Example: with records
         * holding two entries, position 3 gives null.
         */
        public Fragment getFragment(int position) {
            if (position >= 0 && position < records.size() && records.get(position) != null) {
                return records.get(position).fragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot always exists here, because instantiateItem grew records to this position
            // earlier.
            records.set(position, null);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh page is built for each call; the pager calls this when it has no stored
            // fragment for the position.
            return AttentionDynamicListFragment.newInstance(groups.get(position), false);
        }

        // always recreate pages so a data change rebuilds every tab
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions without a group get an empty title rather than an exception.
            if (position >= 0 && groups != null && groups.size() > position) {
                return groups.get(position).getName();
            }
            return "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pads with nulls so that set() stays within bounds. Example: with size 1 and position
            // 3, nulls are added at 1, 2 and 3, giving size 4.
            while(records.size() <= position) {
                records.add(null);
            }

            // The superclass returns the stored fragment for this position or calls getItem to
            // create one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            PageEntry entry = new PageEntry(fragment, position);
            records.set(position, entry);
            return fragment;
        }

        public void setData(List<NoteGroup> data) {
            groups.clear();
            // A null list clears every tab.
            if (data != null) {
                groups.addAll(data);
            }
            notifyDataSetChanged();
        }

        public static class PageEntry {
            public Fragment fragment;
            public int position;

            public PageEntry(Fragment fragment, int position) {
                this.fragment = fragment;
                this.position = position;
            }
        }
    }
}
