/*
 * Shows a topic list and a resource list as two pages of a ViewPager, with two tab labels that
 * switch pages and mirror the current one. setupPagerAdapter builds both fragments from the
 * arguments, orders them by the group's topicIndex and installs a FragmentStatePagerAdapter over
 * the shared pages list. The adapter writes back the fragment it actually attaches, so pages holds
 * the instances on screen. Back presses go to the current page when it implements BackPressHandler
 * and is added; otherwise this fragment answers false.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupResourceFragmentNew;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's topics and its resources as two pages under a tab row (TopicListActivity shows it for
 * groups with resources and for their managers). The group's topicIndex orders the pages: 0 puts
 * the topic list first. Both pages get this fragment's arguments; the resources page also the root folder.
 */
public class ResourceTopicListFragment extends Fragment implements BackPressHandler {

    public ViewPager viewPager;
    public TextView firstTab;
    public TextView secondTab;
    /**
     * Shared with the adapter: getItem and getCount read it and instantiateItem replaces entries,
     * so it must hold exactly the two pages before the adapter is set.
     */
    public final List<Fragment> pages = new ArrayList<>();

    public static ResourceTopicListFragment newInstance(Bundle args) {
        ResourceTopicListFragment fragment = new ResourceTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_topic_list, container, false);
        viewPager = view.findViewById(R.id.vp_resource_topic);
        firstTab = view.findViewById(R.id.tv_tab_first);
        secondTab = view.findViewById(R.id.tv_tab_second);
        // Tab taps only move the pager; the highlight follows from onPageSelected.
        firstTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        secondTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                firstTab.setSelected(position == 0);
                secondTab.setSelected(position == 1);
            }
        });
        setupPagerAdapter();
        return view;
    }

    /** Builds the two pages again, in the order the group's topicIndex asks for. */
    public void setupPagerAdapter() {
        // Before onCreateView has set the views there is nothing to build.
        if (viewPager == null) {
            return;
        }
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Group group = args.getParcelable("group");
        // A missing group or a topicIndex of 0 or less puts topics first; topicIndex 1 puts
        // resources first and swaps the tab labels to match.
        boolean topicsFirst = group == null || group.getTopicIndex() <= 0;
        Fragment topics = TopicSubListFragment.newInstance(args);
        // the resources page opens at the group's root folder, as GroupUtils.openGroupResources hands it on
        Bundle resourceArgs = new Bundle(args);
        resourceArgs.putParcelable("folder", GroupUtils.createRootFolderResource(getContext()));
        Fragment resources = GroupResourceFragmentNew.newInstance(resourceArgs);
        // Cleared first so that a repeated call leaves two pages, not four.
        pages.clear();
        pages.add(topicsFirst ? topics : resources);
        pages.add(topicsFirst ? resources : topics);
        firstTab.setText(topicsFirst ? R.string.resource_topic_tab_topics : R.string.resource_topic_tab_resources);
        secondTab.setText(topicsFirst ? R.string.resource_topic_tab_resources : R.string.resource_topic_tab_topics);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // is held at started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a state restore the fragment manager can hand back a restored fragment
                // instead of the one in pages; storing it lets currentHandler reach the page that
                // is really shown.
                Fragment page = (Fragment) super.instantiateItem(container, position);
                pages.set(position, page);
                return page;
            }
        });
        // The page listener only reacts to changes, so the first tab is marked here to match item
        // 0.
        firstTab.setSelected(true);
        secondTab.setSelected(false);
    }

    /** The page on screen, when it handles back presses itself. */
    public final BackPressHandler currentHandler() {
        // Null when the views or pages are not ready, which makes hasPrevious and onBackPressed
        // answer false.
        if (viewPager == null || pages.isEmpty()) {
            return null;
        }
        Fragment page = pages.get(viewPager.getCurrentItem());
        // A page that is not added yet gets no back presses.
        return page instanceof BackPressHandler && page.isAdded() ? (BackPressHandler) page : null;
    }

    @Override
    public boolean hasPrevious() {
        BackPressHandler handler = currentHandler();
        return handler != null && handler.hasPrevious();
    }

    @Override
    public boolean onBackPressed() {
        BackPressHandler handler = currentHandler();
        // False leaves the back press to the host.
        return handler != null && handler.onBackPressed();
    }
}
