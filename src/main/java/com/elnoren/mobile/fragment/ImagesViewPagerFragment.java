/*
 * Builds a ViewPager in code, with no layout, over the URI array from the fragment arguments. The
 * adapter adds one PhotoView per page, has ImageLoader2 load that page's URI into it, and removes
 * the view when the pager drops the page. Missing arguments or a missing array leave the pager
 * empty.
 */
package com.elnoren.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gartetor.util.ImageLoader2;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through the images given by the "imageuris" argument, one zoomable view each, starting at
 * "imageposition".
 */
public class ImagesViewPagerFragment extends Fragment {

    public ViewPager viewPager;
    /**
     * An empty array rather than null lets getCount work when no URIs were passed.
     */
    public String[] imageUris = new String[0];

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int position = 0;
        if (args != null) {
            position = args.getInt("imageposition", 0);
            String[] uris = args.getStringArray("imageuris");
            if (uris != null) {
                imageUris = uris;
            }
        }
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new ImagesAdapter());
        // An out-of-range position is ignored and the pager stays on page 0; for example, position
        // 5 with three images opens the first one.
        if (position >= 0 && position < imageUris.length) {
            // Called after setAdapter, since before that the pager has no pages to move to.
            viewPager.setCurrentItem(position);
        }
        return viewPager;
    }

    public class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUris.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader2.loadImage(container.getContext(), imageUris[position], photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
