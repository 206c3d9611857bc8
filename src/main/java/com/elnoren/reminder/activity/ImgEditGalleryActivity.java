/*
 * Shows the image attachments passed in the launching intent as a swipeable pager, lets the user
 * delete the shown image, and hands the edited list back as the activity result. onCreate reads
 * the list and start index, wires the views, then builds GalleryPagerAdapter over that same list
 * object. Deletions change the shared list and push it back into the adapter, which rebuilds every
 * page. The page listener keeps currentPosition and the counter in step with swipes. A back press
 * or a tap on an image returns the current list with RESULT_OK and finishes.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.reminder.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.torsavel.mobile.component.photo.TouchImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.ReminderImageLoader;

import java.util.ArrayList;

@NBSInstrumented
public class ImgEditGalleryActivity extends Activity {

	public TextView countText;
	/**
	 * Same list instance the adapter holds and onBackPressed returns, so a removal here changes
	 * both what is shown and what is sent back.
	 */
	public ArrayList<AttImage> images;
	/**
	 * Zero-based index of the visible page; deleteCurrentImage removes the item at this index.
	 */
	public int currentPosition;
	public ImageViewPager galleryPager;
	public GalleryPagerAdapter adapter;
	public Button deleteButton;
	public NBSTraceUnit traceUnit;
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			// Recording the index on every swipe is what lets a later delete remove the image the
			// user is looking at.
			currentPosition = position;
			showCount(position);
			NBSActionInstrumentation.onPageSelectedExit();
		}
	};
	
	public View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			deleteCurrentImage();
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With several images, removes the current one and jumps to the last page: 3 images at index 1
	 * leave 2, and the pager moves to index 1. With exactly one image, removes it and leaves an
	 * empty pager.
	 */
	public void deleteCurrentImage() {
		if (images != null && images.size() > 1) {
			images.remove(currentPosition);
			// setImages notifies the adapter, and because getItemPosition answers POSITION_NONE
			// every page is rebuilt, so the removed image does not linger.
			adapter.setImages(images);
			galleryPager.setCurrentItem(images.size() - 1);
		} else if (images != null && !images.isEmpty()) {
			images.remove(currentPosition);
			adapter.setImages(images);
		}
		// The counter is drawn from the last index, so it reads "size/size", e.g. "2/2"; with no
		// images left, showCount(-1) gives "0/0".
		showCount(images.size() - 1);
	}

	public final void initView() {
		countText = (TextView) findViewById(R.id.edit_gallery_imgcount);
		galleryPager = (ImageViewPager) findViewById(R.id.edit_vpGallery);
		deleteButton = (Button) findViewById(R.id.edit_gallery_del);
		galleryPager.setOnPageChangeListener(pageChangeListener);
		deleteButton.setOnClickListener(deleteClickListener);
	}

	public final void showCount(int position) {
		// Converts the zero-based position to one-based: position 0 of 4 images reads "1/4".
		countText.setText(position + 1 + "/" + images.size());
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller reads the list back under "imgDatasBack"; it already reflects every deletion.
		intent.putParcelableArrayListExtra("imgDatasBack", images);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_edit_gallery);
		// The list comes in under "imgDatas" and the start index under "curPosition", which
		// defaults to 0.
		images = getIntent().getParcelableArrayListExtra("imgDatas");
		currentPosition = getIntent().getIntExtra("curPosition", 0);
		// Must run before showCount, which writes to countText set up in initView.
		initView();
		adapter = new GalleryPagerAdapter(images);
		galleryPager.setAdapter(adapter);
		galleryPager.setCurrentItem(currentPosition);
		showCount(currentPosition);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	public class GalleryPagerAdapter extends PagerAdapter {
		public ArrayList<AttImage> images;
		public GalleryPagerAdapter(ArrayList<AttImage> images) {
			this.images = images;
		}
		public void setImages(ArrayList<AttImage> imgs) {
			this.images = imgs;
			notifyDataSetChanged();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public int getCount() {
			return images.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager discard and recreate all pages after
			// notifyDataSetChanged rather than reuse stale ones.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflated page is itself the key object returned below, so isViewFromObject can
			// match by identity.
			View dail = getLayoutInflater().inflate(R.layout.item_vp_img, null);
			TouchImageView imageView = (TouchImageView) dail.findViewById(R.id.item_vp_img);
			ReminderImageLoader.loadImage(imageView.getContext(), imageView, images.get(position).getLocalUrl());
			((ViewPager) container).addView(dail);
			// Tapping the image acts like back and returns the edited list.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					onBackPressed();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			return dail;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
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
		NBSApplicationStateMonitor.getInstance().activityStarted(ImgEditGalleryActivity.this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
