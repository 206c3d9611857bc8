/*
 * Supplies the ViewPager with one TouchImageView per entry of DeviceManager.lastIpList, filling
 * each through the activity's shared ImageLoader with the activity's display options. It reports
 * the primary page back to PagerActivity, updating the prePosition and currentImageView that the
 * rotate buttons and remote commands act on.
 */
package com.torsavel.mobile.component.photo;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.state.DeviceManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoPagerAdapter extends PagerAdapter {

  public final ViewPager pager;
  public final DisplayImageOptions options;
  public final PagerActivity activity;

  public PhotoPagerAdapter(PagerActivity context, ViewPager pager,
      DisplayImageOptions options) {
    this.activity = context;
    this.pager = pager;
    this.options = options;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    Log.e("photo_debug", " -- destroyItem -- position = " + position);
    // Zoom and pan are reset before the view leaves the container.
    TouchImageView view = (TouchImageView) object;
    if (view != null) {
      view.resetImageState();
    }
    container.removeView(view);
  }
  
  @Override
  public int getCount() {
    // Count comes from the shared list on each call.
    return DeviceManager.lastIpList.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Log.e("photo_debug", " -- instantiateItem -- position = " + position + ", pager.getCurrentItem = " + pager.getCurrentItem());
    TouchImageView touchImageView = new TouchImageView(activity);

    ImageLoader imageLoader = PagerActivity.getImageLoader(activity);
    // Loads asynchronously into the new view, using the memory cache when the image is there.
    imageLoader.displayImage(DeviceManager.lastIpList.get(position), touchImageView, options);

    container.addView(touchImageView);
    return touchImageView;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page object is its own view.
    return (view == object);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    // ViewPager may call this repeatedly for the same page; the view's zoom and pan are only
    // reset when the primary page changes.
    Log.e("photo_debug", " -- setPrimaryItem -- position = " + position);
    // prePosition is updated on every call, even when the page is unchanged.
    PagerActivity.setPrePosition(activity, position);
    if (PagerActivity.getCurrentImageView(activity) != object) {
      PagerActivity.setCurrentImageView(activity, (TouchImageView)object);
      PagerActivity.initImageView(activity, PagerActivity.getCurrentImageView(activity));
    }
  }
}
