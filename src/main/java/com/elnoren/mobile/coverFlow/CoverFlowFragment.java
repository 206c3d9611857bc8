/*
 * Base fragment that hosts a FancyCoverFlow and calls onAutoScrollTick every five seconds while
 * the user is not touching it. A Timer runs AutoScrollTask, which sends message 0 to ScrollHandler
 * so the tick runs on that handler's looper rather than the timer thread. Touch down cancels the
 * task, and touch up or cancel schedules a new one. The host activity must implement
 * CoverFlowListener, since onAttach casts it. The timer starts in onActivityCreated; onDestroyView
 * cancels it and drops queued ticks.
 */
package com.elnoren.mobile.coverFlow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public abstract class CoverFlowFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {
	public interface CoverFlowListener{
		void onCoverFlowStart();
		void onCoverFlowItem(Object item);
	}
	
	/**
	 * Written by onTouch and read on the timer thread, where true skips the tick.
	 */
	protected  boolean isTouching = false;
	public class AutoScrollTask extends TimerTask
	{
		public AutoScrollTask()
		{
			setTaskCanced(false);
		}

		@Override
		public boolean cancel()
		{
			// Records the cancel so onTouch knows to schedule a replacement, since a cancelled
			// TimerTask cannot be scheduled again.
			isTaskCanced = true;
			return super.cancel();
		}
		
		private boolean isTaskCanced;

		public boolean isTaskCanced()
		{
			return isTaskCanced;
		}

		public void setTaskCanced(boolean isTaskCanced)
		{
			this.isTaskCanced = isTaskCanced;
		}

		@Override
		public void run()
		{
			if ( isTouching){
				return;
			}
			scrollHandler.obtainMessage(0).sendToTarget();
		}
	}
	
	private class ScrollHandler extends Handler
	{
		final CoverFlowFragment fragment;

		public ScrollHandler(final CoverFlowFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if ( msg.what == 0){
				fragment.onAutoScrollTick();
			}
		}
	}
    public CoverFlowListener listener;
	private String label;
	private int selectedPosition;
	
    public FancyCoverFlow coverFlow;
	private Timer timer;
	private AutoScrollTask autoScrollTask;
	private View rootView;
	/**
	 * Used as both the first delay and the period, in milliseconds.
	 */
	private final int autoScrollDelay = 5 * 1000; //5s
	
	public abstract void onAutoScrollTick();
	
	@SuppressLint("HandlerLeak")
	private Handler scrollHandler = new ScrollHandler(this);
	

	/**
	 * Unselected items keep full alpha, lose all saturation, shrink to 0.6 and tilt up to 45
	 * degrees; clicks and touches come back to this fragment.
	 */
	private void setupCoverFlow() {
		coverFlow.setUnselectedAlpha(1.0f);
		coverFlow.setUnselectedSaturation(0.0f);
		coverFlow.setUnselectedScale(0.6f);
		coverFlow.setMaxRotation(45);
		coverFlow.setScaleDownGravity(0.5f);
		coverFlow.setOnItemClickListener(this);		
		coverFlow.setOnTouchListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setupCoverFlow();
		
		timer =  new Timer();
		autoScrollTask = new AutoScrollTask();
		timer.schedule(autoScrollTask, autoScrollDelay, autoScrollDelay);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity does not implement CoverFlowListener.
		listener = (CoverFlowListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_coverflow, null);		
		coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.fancyCoverFlow);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops ticks already queued so none reach the fragment after its view is gone.
		scrollHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false below leaves the event to the cover flow, so dragging and clicks still
		// work.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			isTouching = true;
			if(!autoScrollTask.isTaskCanced()){
				autoScrollTask.cancel();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		// The task is replaced only if it was cancelled, so the first new tick comes five seconds
		// after release.
		case MotionEvent.ACTION_UP:{
			isTouching = false;
			if(autoScrollTask.isTaskCanced()){
				autoScrollTask = new AutoScrollTask();
				timer.schedule(autoScrollTask, autoScrollDelay, autoScrollDelay);
			}
		}
		default:{}
		}
		return false;
	}

}
