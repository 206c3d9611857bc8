/*
 * Shows the micro video screen: a title bar with back and edit buttons above TittleVideoFragment,
 * a three-page pager whose pages come from TittleVideoHotFragment, TittleVideoCategoryFragment and
 * OpenCourseDownloadFragment. Page changes flow from TittleVideoFragment.onPageSelected to the
 * activity's onPositionSelected, which shows the edit button only on page 2. Tapping edit flips
 * editMode, relabels the button and passes the flag through setEditMode to the download page. The
 * NBS calls wrap lifecycle and input methods for the NBS agent.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.elnoren.mobile.opencourse.ui.OpenCourseDownloadFragment;
import com.elnoren.mobile.opencourse.ui.OpenCourseItemCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 标题视频
 */
@NBSInstrumented
public class TittleVideoActivity extends DefaultFragmentActivity implements View.OnClickListener, OpenCourseItemCallback
{
	public static final String TAG = "TittleVideoActivity";
	
	public TextView titleView;
	public TittleVideoFragment tittleVideoFragment;
	public Button editButton;
	public boolean editMode;	
	public NBSTraceUnit traceUnit;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Tracing starts before super.onCreate, and activityCreateEndIns closes it as the last
		// step, so all setup between them falls inside the traced span.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(com.elnoren.mobile.R.layout.tittlevideo_activity);
		titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
		titleView.setText("微视频");
		
		View backButton = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		editButton = (Button) findViewById(com.elnoren.mobile.R.id.btnEdit);
		editButton.setOnClickListener(this);
		
		// attachInstance may hand back a fragment the FragmentManager restored after recreation,
		// so this field points at the live instance rather than always a new one.
		tittleVideoFragment = TittleVideoFragment.attachInstance(getSupportFragmentManager(), com.elnoren.mobile.R.id.fragmentContainer);
		
		LogFacade.createWriter().d(TAG, "onCreate");
		
	    NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onRestart()
	{
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
	    NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume()
	{
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
	    NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart()
	{
		// The state monitor is told before super.onStart here and again before super.onStop, so
		// starts and stops are reported in pairs.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	    NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		if (tittleVideoFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(tittleVideoFragment);
		}
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();
		// 默认活动界面切换结束画面
		overridePendingTransition(R.anim.scale_in_left ,R.anim.slide_out_right);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		int vid = v.getId();
		if (vid == com.elnoren.mobile.R.id.btnBack) {
			finish();
		}else if(vid == com.elnoren.mobile.R.id.btnEdit){
			// The flag lives in the activity and is pushed down on each tap; the label then shows
			// the done string while editing and the edit string otherwise.
			editMode = !editMode;
			if (editMode) {
				editButton.setText(com.elnoren.mobile.R.string.done);
			}else {
				editButton.setText(com.elnoren.mobile.R.string.edit);
			}
			// setEditMode reaches the download page through pagerAdapter2, so it needs the pager
			// built and page 2 already created; before that, getDownloadFragment returns null.
			tittleVideoFragment.setEditMode(editMode);
		}
		NBSActionInstrumentation.onClickEventExit();
	}	
	
	//============================================OpenCourseItemCallback接口方法
	@Override
	public void onPositionSelected(int position) {
		// Position 2 is the page getItem fills with OpenCourseDownloadFragment, the page edit mode
		// applies to, so the button is hidden on pages 0 and 1.
		boolean isCurrentDownload = position == 2; //当前是本地已下载
		editButton.setVisibility(isCurrentDownload ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//---------------------------------------- 视频主界面
	@NBSInstrumented
	public static class TittleVideoFragment extends AbstractViewPagerAndRadioGroupFragment{
		public static final String TAG = "TittleVideoFragment";
		
		public OpenCourseItemCallback host;
		public TittleVideoPagerAdapter pagerAdapter2;
		
		/**
		 * Reuses and re-places the fragment found under TAG, or adds a new one; the cast assumes
		 * whatever is tagged TAG is a TittleVideoFragment.
		 */
		public static TittleVideoFragment attachInstance(FragmentManager fm, int fragmentcontainer)
		{
			TittleVideoFragment tittleVideoFragment = (TittleVideoFragment) fm.findFragmentByTag(TittleVideoFragment.TAG);
			if (tittleVideoFragment == null) {
				tittleVideoFragment = new TittleVideoFragment();
				LogFacade.createWriter().d(TAG, "onCreate new TittleVideoFragment");
				fm.beginTransaction().add(fragmentcontainer, tittleVideoFragment, TittleVideoFragment.TAG).commit();
			}else {
				LogFacade.createWriter().d(TAG, "onCreate replaces TittleVideoFragment");
				fm.beginTransaction().replace(fragmentcontainer, tittleVideoFragment, TittleVideoFragment.TAG).commit();
			}
			return tittleVideoFragment;
		}

		@Override
		public int getLayoutId() {
			return com.elnoren.mobile.R.layout.fragment_tittlevideo;
		}
		
		@Override
		public int getCheckedColorRes() {
			return 0;
		}
		
		@Override
		public int getUncheckedColorRes() {
			return 0;
		}
		
		@Override
		public AbstractPagerAdapter<Object> createPagerAdapter(
				Fragment pageHost) {
			// Kept in a field as well as returned, because setEditMode later needs this adapter to
			// reach the download page.
			pagerAdapter2 = new TittleVideoPagerAdapter(pageHost.getChildFragmentManager());
			return pagerAdapter2;
		}
		
		public void setEditMode(boolean editMode) {
			pagerAdapter2.getDownloadFragment().setEditMode(editMode);
		}
		
		public class TittleVideoPagerAdapter extends AbstractPagerAdapter<Object> {
			public OpenCourseDownloadFragment downloadFragment;

			public TittleVideoPagerAdapter(FragmentManager fm) {
				super(fm);
			}
			
			public OpenCourseDownloadFragment getDownloadFragment() {
				return downloadFragment;
			}
			
			/**
			 * The empty body means the superclass destroyItem never runs for any page.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				
			}

			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 or 1 yields the download page, and each such call
				// stores the new instance in downloadFragment, so the field points at the page
				// created most recently.
				if (position == 0) {
					return TittleVideoHotFragment.newInstance();
				}else if (position == 1) {
					return TittleVideoCategoryFragment.newInstance(ApiUrls2.MICRO_VIDEOS_URL);
				}
				return (downloadFragment = (OpenCourseDownloadFragment) OpenCourseDownloadFragment.newInstance(2));
			}
			
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// host stays null for activities that do not implement OpenCourseItemCallback, and
			// onPageSelected checks it before use.
			if (activity instanceof OpenCourseItemCallback) {
				this.host = (OpenCourseItemCallback) activity;
			}
			LogFacade.createWriter().d(TAG, "onAttach");
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			viewPager.setForbidenScroll(true);
			viewPager.setExpenseOnTouch(true);
			LogFacade.createWriter().d(TAG, "onActivityCreated");
		}
		
		@Override
		public void onResume() {
			super.onResume();
			LogFacade.createWriter().d(TAG, "onResume");
		}
		
		@Override
		public void onPause() {
			super.onPause();
			LogFacade.createWriter().d(TAG, "onPause");
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			LogFacade.createWriter().d(TAG, "onDestroy");
		}
		
		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			// Forwards the new position to the hosting activity after the base handling; for
			// position 2 this makes TittleVideoActivity show its edit button.
			super.onPageSelected(position);
			if (host != null) {
				host.onPositionSelected(position);
			}
			NBSActionInstrumentation.onPageSelectedExit();
		}

	}


}
