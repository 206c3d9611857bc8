/*
 * Video variant of the subscription screen: MySubscriptionActivity is given resource type 3, the
 * video grid layout, a HomeVideoAdapter and a loader for type 3 collections. Opening a channel
 * builds a VideoSeriesInfo from the channel's uuid and name and starts ObdeniaPlayerActivity with
 * it. The add action opens ContentCenterVideoActivity on a locally built category. The lifecycle
 * and touch overrides wrap the super call with NBS instrumentation calls.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.rss.RssCollectionsLoadTask;

@NBSInstrumented
public class MyVideos extends MySubscriptionActivity {

	@Override
	public int getResourceType() {
		// The value 3 recurs as the category type, the bundle's resourceType and moduleId, and the
		// loader argument, so these must change together.
		return 3;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAddClicked() {
		Intent intent = new Intent(MyVideos.this, ContentCenterVideoActivity.class);
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("\u89c6\u9891");
		cata.setResourceType(3);
		// The category is built here rather than loaded; its id is the negative of the resource
		// type.
		cata.setCataId("-3");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
		ActivityUtils.afterStartActivity(this);
	}

	@Override
	public void onItemOpen(IResourceInfo item) {
		// Items that are not channels are ignored and nothing opens.
		if (item instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) item;
			VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
			seriesInfo.setSerid(channelInfo.getUuid());
			seriesInfo.setTitle(channelInfo.getChannel());
			Intent intent = new Intent(MyVideos.this, ObdeniaPlayerActivity.class);
			Bundle bundle = new Bundle();
			// The series travels serialized under "SeriesInfo", next to videoType 1, the
			// "subscription" origin and the type 3 values.
			bundle.putSerializable("SeriesInfo", seriesInfo);
			bundle.putInt("videoType", 1);
			bundle.putString("from", "subscription");
			bundle.putInt("resourceType", 3);
			bundle.putInt("moduleId", 3);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void injectViews() {
		// super.injectViews runs first, and titleView and the activity content are used after it
		// returns.
		super.injectViews();
		
		// The grid comes from a separately inflated layout with no parent, while viewSwitcher is
		// looked up in the activity's own content.
		inflatedView = LayoutInflater.from(this).inflate(R.layout.my_video_grid, null);
		gridView = (GridView) inflatedView.findViewById(R.id.gvVideo);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		titleView.setText(R.string.my_video);
	}
	
	@Override
	public void createAdapter() {
		adapter = new HomeVideoAdapter(this, items);
	}
	
	@Override
	public boolean isSubjectMode() {
		return false;
	}

	@Override
	public void loadData() {
		// A task that is still running is cancelled first, so two loads are not left in flight at
		// once.
		if (null != loadTask && !loadTask.isCancelled() && !loadTask.isFinished()) {
			loadTask.cancel(true);
		}
		loadTask = new RssCollectionsLoadTask(this);
		loadTask.setListener(new LoadCallback());
		loadTask.setCollectionsDao(rssDao);
		loadTask.execute(new Integer[]{3});
	}
	
	@Override
	public int[] getFixedPositions() {
		// The one fixed position is adapter.getCount(), the index just past the last item; with 5
		// items it is 5.
		return new int[]{adapter.getCount()};
	}
	
	public NBSTraceUnit _nbs_trace;
	@Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the whole creation falls between the start and
        // end markers.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
	}
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
	}
}
