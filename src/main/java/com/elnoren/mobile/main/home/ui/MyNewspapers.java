/*
 * Shows the user's subscribed newspapers, stored as RSS collections of resource type 2, in a grid
 * with a search header, newest first. onCreate sets reverseOrder before the base setup, and
 * loadData passes it to RssCollectionsLoadTask as the descending flag after cancelling any
 * unfinished load. Opening an item passes it to the channel content screen, the add action opens
 * the subscription market, and a guest with an empty list sees a wait message.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import app.rss.RssCollectionsLoadTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 我的报纸
 */
@NBSInstrumented
public class MyNewspapers extends MySubscriptionActivity {
	public NBSTraceUnit _nbs_trace;

	@Override
	public int getResourceType() {
        // Same type 2 that loadData passes to the load task.
        return 2;
    }

	@Override
	public String getEmptyTip() {
        return getResources().getString(R.string.tip_newspaper_no_data);
    }
	
	 @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAddClicked() {
		startActivity(new Intent(this, NpSubscribeMarketActivity.class));
		overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
	}

	@Override
	public void onItemOpen(IResourceInfo app) {
		Intent intent = new Intent(this, RssChannelContentActivity.class);
	    // The item object itself travels in the intent under "channelInfo".
	    intent.putExtra("channelInfo", app);
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
	    ActivityUtils.afterStartActivity(this);
		
	}

	@Override
	public void onEmptyList() {
		// Only guests get the wait toast; for signed-in users an empty list shows nothing from
		// here.
		if(AccountManager.getInstance().isGuest()){
			CxToast.makeText(MyNewspapers.this, R.string.loading_content_please_wait).show();
		}
	}

	@Override
	public void injectViews() {
		super.injectViews(); 
		
		LayoutInflater inflater = LayoutInflater.from(this);
		inflatedView = inflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvNewspaper);

        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		titleView.setText(R.string.my_newspaper);

        SearchBar searchBar = (SearchBar)inflater.inflate(com.gartetor.R.layout.search_bar_normal,null);
		searchBar.setPadding(0,0,0,0);
		searchBar.setBackgroundResource(0);
		// Reuses the journal search hint text.
		searchBar.setSearchText(R.string.journal_search);
		searchBar.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchBar);
	}

	@Override
	public void createAdapter() {
		adapter = new NewspaperAdapter(this, items);
	}

	@Override
	public boolean isSubjectMode() {
		return false;
	}

	@Override
	public void loadData() {
		// An unfinished previous load is cancelled so only the newest task is left running.
		if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()){
			loadTask.cancel(true);
		}
		loadTask = new RssCollectionsLoadTask(this);
		loadTask.setListener(new LoadCallback());
		loadTask.setCollectionsDao(rssDao);
        loadTask.setDesc(reverseOrder);
        loadTask.execute(new Integer[]{2});
	}

	@Override
	public int[] getFixedPositions() {
		// One position equal to the item count, for example {3} when three newspapers are shown.
		return new int[]{adapter.getCount()};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		// Must precede super.onCreate so it is set before base setup; loadData hands it to
		// setDesc.
		this.reverseOrder = true;
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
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
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// Only a click on the view with id searchBar opens the newspaper search screen.
			switch (v.getId()){
				case R.id.searchBar:
					Intent intent = new Intent(MyNewspapers.this, NewspaperSearchActivity.class);
					startActivity(intent);
					break;
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};



}
