/*
 * Hosts one module's download pages in a view pager with a select bar: the page at position 0
 * lists unfinished downloads and every other position lists finished ones. Edit mode, selection
 * callbacks, group checks and bulk deletion are forwarded to the page currently shown. The adapter
 * records each instantiated page by position and gives it a listener that reloads every recorded
 * page, so a download finishing on one page refreshes the others.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndSelectBarFragment;

import java.util.ArrayList;
import java.util.List;

import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter.SelectionCallback;

public class OpenCourseDownloadFragment extends AbstractViewPagerAndSelectBarFragment {

    public static final String TAG5 = "OpenCourseDownloadFragment";
    public DetailPagerAdapter adapter;
    /**
     * Filled by DetailPagerAdapter.instantiateItem; holds null at positions not yet instantiated.
     */
    public List<OpenCourseDownloadDetailFragment> detailFragments;

    public final int getModule() {
        return getArguments().getInt(OpenCourseDownloadDetailFragment.KEY_MODULE);
    }

    /**
     * The module id is stored under the same key the detail pages read, so it can be passed on to
     * them unchanged.
     */
    public static Fragment newInstance(int module) {
        Fragment fragment = new OpenCourseDownloadFragment();
        Bundle args = new Bundle();
        args.putInt(OpenCourseDownloadDetailFragment.KEY_MODULE, module);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_opencourse_download;
    }

    @Override
    public AbstractViewPagerAndRadioGroupFragment.AbstractPagerAdapter<?> createPagerAdapter(Fragment fragment) {
        // Pages become child fragments of the given fragment; the adapter is kept for the
        // current-page lookups below.
        adapter = new DetailPagerAdapter(fragment.getChildFragmentManager());
        return adapter;
    }

    @Override
    public int getUncheckedColorRes() {
        return R.color.normal_blue;
    }

    @Override
    public int getCheckedColorRes() {
        return R.color.white;
    }

    public boolean hasCurrentGroups() {
        // detailFragments is indexed by pager position. The adapter stores each page at its
        // position when the page is created or restored.
        OpenCourseDownloadDetailFragment livePlayFragment = adapter.getDetailFragments().get(viewPager.getCurrentItem());
        return livePlayFragment.hasGroups();
    }

    /**
     * Acts only on the current page, which must already be instantiated so that its slot in the
     * list is filled.
     */
    public void deleteSelected() {
        OpenCourseDownloadDetailFragment livePlayFragment = adapter.getDetailFragments().get(viewPager.getCurrentItem());
        livePlayFragment.deleteSelectedItems();
    }

    /**
     * Hiding the select bar and blocking swipes keeps the user on the page whose edit mode was
     * switched.
     */
    public void setEditMode(boolean editMode) {
        adapter.getDetailFragments().get(viewPager.getCurrentItem()).setEditMode(editMode);
        selectBar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        viewPager.setForbidenScroll(editMode);
    }

    /**
     * Only the current page receives the callback.
     */
    public void setSelectedCallback(SelectionCallback selectedCallBack) {
        adapter.getDetailFragments().get(viewPager.getCurrentItem()).setSelectedCallback(selectedCallBack);
    }

    public class DetailPagerAdapter extends AbstractViewPagerAndRadioGroupFragment.AbstractPagerAdapter<Object> {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            // The list is filled in instantiateItem, at the position of each created or restored page.
            detailFragments = new ArrayList<>();
        }

        public List<OpenCourseDownloadDetailFragment> getDetailFragments() {
            return detailFragments;
        }

        @Override
        public Fragment getItem(int position) {
            OpenCourseDownloadDetailFragment fragment;
            // Position 0 is the unfinished list; every other position is the finished list.
            if (position == 0) {
                fragment = (OpenCourseDownloadDetailFragment) OpenCourseDownloadDetailFragment.newInstance
                        (OpenCourseDownloadDetailFragment.TYPE_DOWNLOADING, getModule());
            } else {
                fragment = (OpenCourseDownloadDetailFragment) OpenCourseDownloadDetailFragment.newInstance
                        (OpenCourseDownloadDetailFragment.TYPE_DOWNLOADED, getModule());
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing or restored fragment, so the listener is set
            // again on each call.
            OpenCourseDownloadDetailFragment fragment =
                    (OpenCourseDownloadDetailFragment) super.instantiateItem(container, position);
            fragment.setDataChangedListener(new OpenCourseDownloadDetailFragment.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    // Reloads every recorded page, including the one that raised the change; null
                    // slots are skipped.
                    for (OpenCourseDownloadDetailFragment detail : detailFragments) {
                        if (detail != null) {
                            detail.loadItems();
                        }
                    }
                }
            });
            // Pads with nulls so set works at any position; for example, instantiating position 1
            // first grows an empty list to two nulls and then fills index 1.
            while (detailFragments.size() <= position) {
                detailFragments.add(null);
            }
            detailFragments.set(position, fragment);
            return fragment;
        }
    }
}
