/*
 * Shows a horizontally paged image carousel with a title line and page indicators, filled with the
 * items that loadData reports through the TaskListener callbacks. onPreExecute empties the
 * adapter, and onUpdateProgress adds each item on the UI thread and caches its image if no file
 * exists yet. onPostExecute sets the load state and, on success, starts a background thread that
 * sends message 1 to AutoPlayHandler every 6 seconds to advance the pager. The views must be bound
 * in onCreateView before onActivityCreated builds the pager and calls loadData. The shared running
 * flag stops both the thread loop and the handler once the view is destroyed.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.util.ImageTaskListener;
import com.elnoren.mobile.widget.MyPagerIndicators;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import resource.cache.CacheFileUtil;

import image.ImageLoadingListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import page.PageInfo2;

/**
 * 抽象出带应用启动页样式的页面滚动的片段
 */
@NBSInstrumented
public abstract class AbstractImageScrollFragment<T> extends Fragment implements TaskListener,
		ViewPager.OnPageChangeListener, View.OnTouchListener, LoadStateFragment.LoadRetryListener {

	public static final String TAG = AbstractImageScrollFragment.class.getSimpleName();
	public ViewPager viewPager;
	public TextView titleView;
	public MyPagerIndicators indicators;
	/**
	 * Count of items added since the last onPreExecute; it doubles as the indicator index, so the
	 * first item updates indicator 0.
	 */
	public int position = 0;
	/**
	 * Read by the auto-play thread and by AutoPlayHandler; setting it false ends the thread loop
	 * after its current sleep and makes pending messages no-ops.
	 */
	public boolean running = true;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	/**
	 * Created in initPager, so it is null until onActivityCreated has run.
	 */
	public PictureAdapter adapter;
	/**
	 * Receives message 1 from the thread started by startAutoPlay and moves the pager one page on.
	 */
	public Handler handler = new AutoPlayHandler(this);
	/**
	 * Set in onAttach only if the host activity implements the interface, and cleared in
	 * onDestroyView, so every use checks for null.
	 */
	public TouchStateListener touchListener;
	public ImageTaskListener dataListener;
	public LoadSateCallback loadStateCallback;
	/**
	 * Touch point of the last ACTION_DOWN, used by ACTION_MOVE to measure how far the finger has
	 * travelled.
	 */
	public float downX = 0;
	public float downY = 0;
	/**
	 * Becomes true once a gesture moves more than 50 px on either axis, and is reset on the next
	 * ACTION_DOWN.
	 */
	public boolean touchMoved;
	public NBSTraceUnit traceUnit;
	public abstract String getTitle(T item);
	public abstract String getImageUrl(final T item);
	public abstract int getLayoutId();
	/**
	 * Called by PictureAdapter.getItem to build the page shown for the item at the given index.
	 */
	public abstract Fragment createPageFragment(T item, int position);
	/**
	 * Called from onActivityCreated and onRetry to fetch the carousel items.
	 */
	public abstract void loadData();
	
	/**
	 * Needs the views bound in onCreateView; the pages are child fragments, so they live in this
	 * fragment's own fragment manager.
	 */
	private void initPager() {
		adapter = new PictureAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		indicators.setPagerIndicatorsListener(new MyPagerIndicators.PagerIndicatorsListener(){
			@Override
			public void onPageSelected(int index) {}
			@Override
			public void onPageReleased(int index) {}

			@Override
			public int getPageCount() {
				// The indicator count is fixed here and does not follow adapter.getCount().
				return 4;  //默认为 4个
			}});
		viewPager.setOnTouchListener(this);		//这个监听  不与外界联动  将返回值 置为：false;
	}
	
	@Override
	public void onRetry() {
		// The loading state is shown before loadData runs so the retry view is replaced at once.
		loadStateCallback.loading(null, 0);
		loadData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before loadData, because onPreExecute clears it and
		// onUpdateProgress adds to it.
		initPager();
		// The load state callback is attached before loadData because onRetry and onPostExecute
		// report through it.
		loadStateCallback = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(),
				R.id.loadStateContainer);
		// Re-arms auto play after an earlier onDestroyView cleared the flag.
		running = true;
		loadData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TouchStateListener) {
			touchListener = (TouchStateListener) activity;
		}
		if (activity instanceof ImageTaskListener) {
			dataListener = (ImageTaskListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment",container);
		// The layout from getLayoutId must hold vpImages, tvPictureNewsTitle, pagerIndicators and
		// loadStateContainer, or the casts and later calls fail.
		View root = inflater.inflate(getLayoutId(), container, false);
		viewPager = (ViewPager) root.findViewById(R.id.vpImages);
		titleView = (TextView) root.findViewById(R.id.tvPictureNewsTitle);
		indicators=(MyPagerIndicators) root.findViewById(R.id.pagerIndicators);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
		return root;
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-play loop and makes AutoPlayHandler ignore messages still queued.
		running = false;
		touchListener = null;
		dataListener = null;
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int index) {
		NBSActionInstrumentation.onPageSelectedEnter(index, this);
		// The index comes from the pager, which only offers indexes below adapter.getCount(), so
		// the list lookup stays in range.
		T item = adapter.getItemAt(index);
		titleView.setText(getTitle(item));
		//这个监听是用来在滑动页面时，通知所有监听者它改变了的（自身新位置）索引； 一般指所有的指示物 indicators
		indicators.setSelectedIndicator(index);
		NBSActionInstrumentation.onPageSelectedExit();
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
		super.onPause();
	}

	@Override
	public void onPostExecute(Object result) {
		boolean hasDownload = false;
		// A result counts as downloaded only when it is a PageInfo2 with at least one page; a null
		// result or pageCount 0 goes to the failed branch.
		if (result != null && ((PageInfo2)result).getPageCount() >= 1) {
			hasDownload = true;
		}
		if (hasDownload) {
			LogFacade.createWriter().i(TAG, "onPostExecute success");
			// A page count of 1 or more with totalCount 0 is treated as empty: a toast is shown
			// and the failed state offers a retry.
			if (((PageInfo2)result).getTotalCount() == 0) {
				CxToast.makeText(getActivity(),
						R.string.message_no_data).show();
				loadStateCallback.loadFailed("获取数据为空，点击重试", 0);
			} else {
				loadStateCallback.loadSuccess(getChildFragmentManager());
				if (dataListener !=null) {
					dataListener.onFinished();
				}
				// Items may not have arrived yet, so the first title and indicator are set only
				// when the adapter is not empty.
				if (adapter.getCount() > 0) {
					T item = adapter.getItemAt(0);
					titleView.setText(getTitle(item));
					 //初始化第一个 位置指示物 的状态为 显示；其他位置为隐藏状态；
					indicators.setSelectedIndicator(0);   
				}
				loadStateCallback.loadSuccess(getChildFragmentManager());
				// Each successful load starts its own auto-play thread, which runs until running
				// turns false.
				startAutoPlay();
			}
		} else {
			loadStateCallback.loadFailed(null, 0);
		}
	}

	@Override
	public void onPreExecute() {
		// Items are cleared and the pager is notified; the indicator position starts again from 0.
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		position = 0;
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
	}
	
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment",this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		// Coordinates are relative to the pager view, matching the values stored on ACTION_DOWN.
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL: //取消
			if (touchListener != null) {
				touchListener.setTouchIntercepting(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:  //移动/滑动试图
			float movedX = Math.abs(x - downX);
			float movedY = Math.abs(y - downY);
			LogFacade.createWriter().i(TAG,"ACTION_MOVE movedX:"+ movedX + ", movedY:" + movedY);
			// Example: down at (100,100) and move to (130,160) gives movedY 60, which marks the
			// gesture as moved; a move to (130,140) stays within 50 on both axes and leaves it
			// unchanged.
			if (!(movedX > 50) && ! (movedY > 50)) {
				break;
			}
			touchMoved = true;
			break;
		case MotionEvent.ACTION_UP:
			if (touchListener != null) {
				touchListener.setTouchIntercepting(false);
			}
			LogFacade.createWriter().i(TAG,"ACTION_MOVE x:"+ x + ", y:" + y);
			break;
		case MotionEvent.ACTION_DOWN:
			LogFacade.createWriter().i(TAG,"ACTION_DOWN x:"+ x + ", y:" + y);
			// The host is asked to intercept from the start of a gesture until its ACTION_UP or
			// ACTION_CANCEL.
			if (touchListener != null) {
				touchListener.setTouchIntercepting(true);
			}
			downX = x;
			downY = y;
			touchMoved = false;
			break;
		default:
			break;
		}
		// Returning false lets the ViewPager still handle the swipe itself.
		return false;
	}

	@Override
	public void onUpdateProgress(Object infor) {
		// The work touches the adapter and views, so it runs on the UI thread; when the fragment
		// is detached the item is dropped.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				// The progress object must be a T, or this unchecked cast fails where the item is
				// used.
				adapter.addItem((T) infor);
				indicators.updateIndicator(position);
				position ++ ; //每次获取数据时  （position作为 indicators的索引 ）加一；
				final String imgUrl = getImageUrl((T) infor);
				// The image is fetched only when a cache path is known and no file exists there;
				// on completion a non-null bitmap is saved to that path and the adapter is
				// notified again.
				final String cachePath = CacheFileUtil.getImagePath(imgUrl);
				if (!StringUtils3.isEmpty(cachePath) 
						&& !new File(cachePath).exists()) {
					imageLoader.loadImage(imgUrl, new ImageLoadingListener2() {
						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageLoader2.saveBitmap(loadedImage, cachePath);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}

	/**
	 * Pages are backed by the items list; the state adapter asks getItem for a fragment only when
	 * it needs one for an index.
	 */
	public class PictureAdapter extends FragmentStatePagerAdapter {

		public void addItem(final T pictureNewsInfo) {
			items.add(pictureNewsInfo);
			// Notifying on each add lets the pager grow one page per item as they arrive.
			notifyDataSetChanged();
		}

		public T getItemAt(int index) {
			return items.get(index);
		}

		/**
		 * Does not notify the pager; onPreExecute calls notifyDataSetChanged right after.
		 */
		public void clearItems() {
			items.clear();
		}
		
		public List<T> items = new ArrayList<T>();
		
		public PictureAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(final int index) {

			return createPageFragment(items.get(index), index);
		}

	}

	/**
	 * The loop sleeps 6000 ms and then sends message 1, so the first advance comes about 6 seconds
	 * after a successful load; an interrupt is only printed and the loop goes on.
	 */
	public final void startAutoPlay() {
		new Thread() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep so no message is sent once the view is
					// destroyed mid-wait.
					if (running) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	/**
	 * Implemented by the host activity, which gets true on ACTION_DOWN and false on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	public interface TouchStateListener {
		void setTouchIntercepting(boolean intercept);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
