/*
 * Supplies a fragment-state pager with one ZhiVideoListFragment per video label, and setData
 * always puts a built-in leading label ahead of the caller's labels. Besides the framework's own
 * fragment bookkeeping, it keeps a list of records indexed by position for the pages that are
 * currently live, so callers can reach a page's fragment through getFragment. instantiateItem
 * fills that list and destroyItem clears entries back to null. Because getItemPosition reports
 * every page as gone, each setData rebuilds all pages.
 */
package com.elnoren.mobile.study.home.mainpage2.video.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;

import java.util.ArrayList;
import java.util.List;

public class MainZhiVideoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page source whose index equals the tab position; getCount, getItem and getPageTitle all read
     * it.
     */
    public List<VideoLabel> videoLabels;
    /**
     * Sparse list indexed by page position, with null where no page is live; it only grows inside
     * instantiateItem, so it can be shorter than the label list.
     */
    public List<FragmentRecord> fragmentRecords;

    public MainZhiVideoPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        videoLabels = new ArrayList<>();
        fragmentRecords = new ArrayList<>();
    }

    // Leading pseudo label that lists all videos
    public final VideoLabel createAllLabel() {
        VideoLabel allLabel = new VideoLabel();
        allLabel.setUuid("-1");
        allLabel.setTitle("全部");
        return allLabel;
    }

    public Fragment getFragment(int position) {
        // Positions that were never instantiated fall outside the list, so they also return null
        // here.
        if (position < 0 || position >= fragmentRecords.size()) {
            return null;
        }
        // Entries of destroyed pages are null
        FragmentRecord record = fragmentRecords.get(position);
        return record == null ? null : record.fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Clearing the slot before the framework tears the page down means getFragment stops
        // handing out this fragment.
        fragmentRecords.set(position, null);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return videoLabels == null ? 0 : videoLabels.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The framework calls this only when it has no saved fragment for the position; each page
        // gets the same first argument plus its label's uuid, which is "-1" for the leading label.
        return ZhiVideoListFragment.newInstance(ZhiVideoListParams.create4Main("3415a2ab-3b0f-49ab-861e-6df47be52596", videoLabels.get(position).getUuid()));
    }

    // Forces all pages to be recreated when the data changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Invalid positions give an empty title rather than null.
        return (position < 0 || videoLabels == null || videoLabels.size() <= position) ? "" : videoLabels.get(position).getTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pads with nulls so the set below cannot go out of range; for example, size 1 and
        // position 3 adds nulls at indexes 1 to 3.
        while (fragmentRecords.size() <= position) {
            fragmentRecords.add(null);
        }
        // The framework may hand back a restored fragment here instead of calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentRecords.set(position, new FragmentRecord(fragment, position));
        return fragment;
    }

    public void setData(List<VideoLabel> labels) {
        videoLabels.clear();
        // The leading label is added even when labels is null, so there is at least one page after
        // setData; with 3 labels there are 4 pages, and label i sits at page i+1.
        videoLabels.add(createAllLabel());
        if (labels != null) {
            videoLabels.addAll(labels);
        }
        notifyDataSetChanged();
    }

    /**
     * Pairs a live fragment with the position it was instantiated at.
     */
    public static class FragmentRecord {
        public Fragment fragment;
        public int position;

        public FragmentRecord(Fragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }
    }
}
