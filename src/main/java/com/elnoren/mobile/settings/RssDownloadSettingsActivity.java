/*
 * Screen where the user picks which subscriptions are kept for offline reading and sets the
 * Wi-Fi-only rule. onCreate finds the views, loads the eligible subscriptions and the user's
 * RssSettings, then binds to RssDownloadService without creating it. Each selection change is
 * written to SubscriptionDb, mirrored on the row object and, while bound, added to or removed from
 * the service's download list. selectedCount drives the select-all box, the all-online switch and
 * the "selected" label. onResume reloads the list when the stored favorite version differs from
 * the last one seen.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;
import app.rss.RssSettings;

@NBSInstrumented
public class RssDownloadSettingsActivity extends DefaultActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ServiceConnection {
	public ListView listView;
	public Button backButton;
	public Switch onlyWifiSwitch;
	public Switch allOnlineSwitch;
	public GestureDetector gestureDetector;
	public TextView titleText;
	public CheckBox selectAllBox;
	public TextView selectedCountText;
	public SubscriptionDb collectionDao;
	public RssSettings settings;
	public UserSettingDao settingsStore;
	public CollectionsCheckAdapter adapter;
	public List<RssCollectionsInfo> collections;
	public Context context;
	/**
	 * Favorite version seen at the last load; onResume compares it with RssPrefs to decide whether
	 * to reload.
	 */
	public long lastVersion = 0;
	public RssDownloadService.DownloadBinder binder;
	public RssDownloadService.DownloadController downloadController;
	/**
	 * Number of rows in collections with readOffline 1. reloadCollections, setCollectionOffline
	 * and the select-all handler keep it in step by counting up and down, not by recounting.
	 */
	public int selectedCount = 0;
	public NBSTraceUnit _nbs_trace;
	
	
	public final void injectViews() {
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("离线管理");
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_downLoadSettingList);
		onlyWifiSwitch = (Switch) findViewById(R.id.swh_OnlyWifi);
		allOnlineSwitch = (Switch) findViewById(R.id.swh_AllOnline);
		selectAllBox = (CheckBox) findViewById(R.id.cbSelecteAll);
		selectedCountText = (TextView) findViewById(R.id.tvSelectedCount);
	}

	public final void initGestureDetector() {
		// A swipe-back gesture finishes the activity; onTouchEvent feeds every touch to this
		// detector.
		gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
			
			@Override
			public boolean onSwipeBack() {
				RssDownloadSettingsActivity.this.finish();
			    return true;
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	public final void initData() {
		collectionDao = SubscriptionDb.getInstance(getApplicationContext());
		collections = new ArrayList<>();
		reloadCollections();
		// The adapter gets the same list object that reloadCollections clears and refills, so a
		// later reload shows up after notifyDataSetChanged.
		adapter = new CollectionsCheckAdapter(this, collections);
		// Toggling a row's checkbox goes through setCollectionOffline, the same path as a row
		// click.
		adapter.setListener(new CollectionsCheckAdapter.OnItemCheckedChangedListener() {
			@Override
			public void onItemCheckedChanged(RssCollectionsInfo collectionInfo, boolean isChecked) {
				setCollectionOffline(collectionInfo, isChecked);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		String uid = AccountManager.getInstance().getAccount().getUid();
		settingsStore = UserSettingDao.getInstance(getApplicationContext());
		settings = settingsStore.getUserSetting(uid);
		if (settings == null){
			settings = new RssSettings();
			settings.setUsername(uid);
			settings.setWifiOnly(0);
		}
		// wifiOnly is stored as an int, with 1 meaning on.
		onlyWifiSwitch.setChecked((settings.getWifiOnly() == 1));
		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// state neither saves the setting again nor marks rows.
		onlyWifiSwitch.setOnCheckedChangeListener(this);
		allOnlineSwitch.setOnCheckedChangeListener(this);
		selectAllBox.setOnCheckedChangeListener(this);
		lastVersion = RssPrefs.getFavoriteVersion(this);
	}
	
	/**
	 * Keeps only rows whose siteId lacks the fixed-site prefix and whose resource type is 2 or 5.
	 * A type 3 row, for example, is skipped, and selectedCount is rebuilt from the rows kept.
	 */
	public void reloadCollections(){
		List<RssCollectionsInfo> collectionsTmp = collectionDao.getBySchool(
				AccountManager.getInstance().getAccount().getFid(),
				AccountManager.getInstance().getAccount().getUid());
		collections.clear();
		selectedCount = 0;
		if (collectionsTmp != null){
			for(RssCollectionsInfo collection : collectionsTmp){
				
				if(collection.getSiteId().startsWith(getString(R.string.fixed_site_id_header))){
					continue;
				}
				if((collection.getResourceType() != 5) && (collection.getResourceType() != 2)){
					continue;
				}
				
				collections.add(collection);
				if(collection.getReadOffline() == 1){
					selectedCount++;
				}
			}
		}
		// Checks on when all are selected and off otherwise; an empty list (0 == 0) counts as all selected.
		if(selectedCount == collections.size()){
			// On reloads from onResume the listeners are attached, so these calls can reach
			// onCheckedChanged. Checking finds no unmarked row left, and unchecking stops at the
			// selectedCount < size test. The all-online switch has no branch there.
			allOnlineSwitch.setChecked(true);
			selectAllBox.setChecked(true);
		} else {
			allOnlineSwitch.setChecked(false);
			selectAllBox.setChecked(false);
		}
		selectedCountText.setText(getString(R.string.selected_count)+selectedCount+"/"+collections.size());
	}
	
	/**
	 * A selected row is queued in the service (when bound) and marked in the database. When the
	 * count reaches the list size, for example from 4/5 to 5/5, both select-all controls turn on.
	 * A deselect always turns both off.
	 */
	public void setCollectionOffline(RssCollectionsInfo collectionInfo, boolean offline) {
		RssDownloadCollectionsInfo downloadInfo = new RssDownloadCollectionsInfo(collectionInfo);
		if (offline) {
			if(binder!= null){
				binder.addDownload(downloadInfo);
			}
			collectionDao.markReadOffline(AccountManager.getInstance().getAccount().getFid(),
					AccountManager.getInstance().getAccount().getUid(),
					collectionInfo.getSiteId());
			selectedCount++;
			if(selectedCount == collections.size()){
				allOnlineSwitch.setChecked(true);
				selectAllBox.setChecked(true);
			}
		} else {
			collectionDao.markNotReadOffline(AccountManager.getInstance().getAccount().getFid(),
					AccountManager.getInstance().getAccount().getUid(),
					collectionInfo.getSiteId());
			// The count drops before selectAllBox is unchecked, so the onCheckedChanged call that
			// follows sees selectedCount below the size and returns instead of clearing every row.
			selectedCount--;
			allOnlineSwitch.setChecked(false);
			selectAllBox.setChecked(false);
			if(binder!= null){
				binder.removeDownload(downloadInfo);
			}
		}
		
		selectedCountText.setText(getString(R.string.selected_count)+selectedCount+"/"+collections.size());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (buttonView.getId() == R.id.swh_OnlyWifi) {
			// The setting is saved at once. Turning Wi-Fi-only off while the controller is idle
			// and not net-ready marks the network ready and starts a run. Turning it on does
			// nothing more here.
			settings.setWifiOnly(isChecked ? 1 : 0);
			settingsStore.saveSetting(settings);
			if(!isChecked){
				if(downloadController != null){
					if(!downloadController.isBusy() && !downloadController.isNetReady()){
						downloadController.setNetReady(true);
						downloadController.checkNetworkAndStart();
					}
				}
			}
		}else if(buttonView.getId() == R.id.cbSelecteAll){
			if(isChecked){
				// Only rows not yet offline are flagged, queued and marked, so rows already
				// selected are not added to the service a second time.
				for(RssCollectionsInfo collection : collections){
					if (collection.getReadOffline() == 0){
						collection.setReadOffline(1);
						RssDownloadCollectionsInfo downloadInfo = new RssDownloadCollectionsInfo(collection);
						if(binder!=null){
							binder.addDownload(downloadInfo);
						}
						collectionDao.markReadOffline(AccountManager.getInstance().getAccount().getFid(), 
								AccountManager.getInstance().getAccount().getUid(), collection.getSiteId());
					}
				}
				selectedCount = collections.size();
				adapter.notifyDataSetChanged();
			}else{
				// Only a full selection is cleared; a single item being unchecked also unchecks this box
				if(selectedCount < collections.size()){
					return;
				}
				// Reached only from a full selection. Every row is unmarked, and the service list
				// is emptied in one clearDownloads call instead of per-item removes.
				for(RssCollectionsInfo collection : collections){
					collection.setReadOffline(0);
					collectionDao.markNotReadOffline(AccountManager.getInstance().getAccount().getFid(), 
							AccountManager.getInstance().getAccount().getUid(), collection.getSiteId());
				}
				if(binder!= null){
					binder.clearDownloads();
				}
				selectedCount = 0;
				adapter.notifyDataSetChanged();
			}
			selectedCountText.setText(getString(R.string.selected_count)+selectedCount+"/"+collections.size());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// The back button goes through onBackPressed so it gets the same exit animation as the
		// system back key.
		if (v.equals(backButton)) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_settings);
		context = this;
		
		injectViews();
		initGestureDetector();
		initData();
		
		Intent subscribeIntent = new Intent(this, RssDownloadService.class);
		// With flags 0 the binding does not create the service; it connects only if the service is
		// running. Until then binder is null, and selections reach only the database.
		bindService(subscribeIntent, this, 0);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onDestroy() {
		// Pairs with the bind in onCreate.
		unbindService(this);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Out-of-range positions close the instrumented click and return without touching any row.
		if (position < 0 || position >= collections.size()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		RssCollectionsInfo collection = collections.get(position);
		// The row's flag is flipped before setCollectionOffline, then notifyDataSetChanged redraws
		// the checkbox.
		if (collection.getReadOffline() == 1) {
			collection.setReadOffline(0);
			setCollectionOffline(collection, false);
		} else {
			collection.setReadOffline(1);
			setCollectionOffline(collection, true);
		}
		adapter.notifyDataSetChanged();
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
		long iVersion = RssPrefs.getFavoriteVersion(this);
		// Reloading only on a version change avoids rereading the database on every resume;
		// reloadCollections rebuilds selectedCount from the rows it keeps.
		if (iVersion != lastVersion) {
			lastVersion = iVersion;
			reloadCollections();
			adapter.notifyDataSetChanged();
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		binder = (RssDownloadService.DownloadBinder) service;
		
		if (binder != null) {
			// Hands the current settings object to the service and keeps the controller, which the
			// Wi-Fi-only switch uses to start an idle run.
			binder.setUserSiteInfo(settings);
			downloadController = binder.getDownloader();
		}
    }


	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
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
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaches the swipe detector first, then the normal handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

}
