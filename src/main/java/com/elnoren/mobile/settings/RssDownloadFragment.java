/*
 * Shows the progress of the offline download batch run by RssDownloadService and lets the user
 * cancel it or open the download settings screen. onActivityCreated looks up the views, starts the
 * service and binds to it. onServiceConnected then takes the download list, controller and
 * listener hookup from the binder, fills the list and starts a new run if the controller is idle.
 * ProgressListener receives the service's callbacks, updates the bar, labels and list, and closes
 * the host activity once a run ends with at least one success. The binding is dropped in onPause
 * and made again in onResume, and the listener is detached before each unbind.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import app.favorite.UserSettingDao;
import app.rss.RssSettings;

@NBSInstrumented
public class RssDownloadFragment extends Fragment implements ServiceConnection{
	public static final String TAG = "RssDownloadFragment";
	public Button actionButton;
	public ListView listView;
	public TextView messageText;
	public TextView tipsText;
	public ImageView iconView;
	public Button cancelButton;
	public ProgressBar progressBar;
	public TextView nameText;
	public TextView progressText;
	public LinearLayout contentLayout;
	public LinearLayout emptyLayout;
	public RelativeLayout downloadLayout;
	
	public RssSettings settings;
	public List<RssDownloadCollectionsInfo> collections;
	public UserSettingDao settingsStore;
	public Context context;
	public DownloadListAdapter adapter;
	public RssDownloadService.DownloadBinder binder;
	public RssDownloadService.DownloadController downloadController;
	public NBSTraceUnit _nbs_trace;
	
	/**
	 * Registered only in onServiceConnected, after collections and adapter are assigned, so its
	 * callbacks can read collections.size(). They write to views directly, so they rely on the
	 * views found by initViews.
	 */
	public class ProgressListener implements RssDownloadService.DownloadListener {

		@Override
		public void onProgress(int index, String bookName, int percent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			// The bar's max is collections.size() * 100, and percent is the service's running
			// total on that scale (finished items count 100 each).
			progressBar.setProgress(percent);
			// Any value other than exactly 100 names the current item with a 1-based counter:
			// index 2 of 5 shows "(3/5)". At 100 the name is cleared only for the last item (index
			// + 1 == size); otherwise the previous label is kept.
			if(percent != 100){
				nameText.setText("正在离线 " + bookName + 
						String.format("(%d/%d)", index+1, collections.size()));
			}else{
				if(index + 1 == collections.size()){
					nameText.setText("");
				}
			}
			// The counter is refreshed on every callback, whatever the percent.
			progressText.setText(String.format("%d/%d",
					index+1, collections.size()));
		}

		/**
		 * When the run ends with no successful item the screen stays open, because finishIfDone
		 * checks the success count.
		 */
		@Override
		public void onAllFinished() {
			finishIfDone();
		}

		@Override
		public void onWifiOnly() {
			// Yes opens the download settings screen, where the Wi-Fi-only switch is kept; No only
			// dismisses the dialog.
			AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.title_error)
				.setMessage(R.string.current_wifi_only_go_setting)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openSettings();
					}
				})
				.setNegativeButton(R.string.no, null)
				.create();
			dialog.show();
			PopupManager.getInstance().add(dialog);
		}
		
		@Override
		public void onListChanged() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			// The list may have grown or shrunk, so the bar's max is recomputed at 100 per item: 4
			// items give a max of 400.
			progressBar.setMax(collections.size() * 100);
			progressText.setText(String.format("%d/%d",
					downloadController.getCurrentIndex() + 1, collections.size()));
			// Reaching the last index, for example index 3 of 4, counts as the end of the batch.
			// The -1 test keeps an empty list with no current item (-1 + 1 == 0) from counting as
			// finished.
			if(downloadController.getCurrentIndex() + 1 == collections.size() && downloadController.getCurrentIndex() != -1){
				finishIfDone();
			}
		}
		
		// Closes the screen once at least one item has been downloaded
		public void finishIfDone(){
			if (downloadController.getSuccessCount() > 0) {
				// A null activity means the fragment is detached, so finishing through the stored
				// context is skipped.
				if (RssDownloadFragment.this.getActivity() == null) {
					return;
				}
				((Activity) context).finish();
			}
		}

	}
	
	/**
	 * Must run after initViews, because it attaches listeners to actionButton and cancelButton.
	 * startService keeps the service alive apart from this binding, and bindService with flags 0
	 * does not create the service on its own. When no setting is stored, an unsaved default is
	 * built with the user's uid and wifiOnly 0.
	 */
	public final void initService() {
		Intent subscribeIntent = new Intent(context, RssDownloadService.class);
		context.startService(subscribeIntent);
		AppLifecycleManager.getInstance().addStoppableService(RssDownloadService.class);
		settingsStore = UserSettingDao.getInstance(context.getApplicationContext());
		settings = settingsStore.getUserSetting(AccountManager.getInstance().getAccount().getUid());
		if (settings == null){
			settings = new RssSettings();
			settings.setUsername(AccountManager.getInstance().getAccount().getUid());
			settings.setWifiOnly(0);
		}
		context.bindService(
				new Intent(context, RssDownloadService.class), 
				this, 0);
		
		ActionClickListener tmpListener = new ActionClickListener();
		actionButton.setOnClickListener(tmpListener);
		cancelButton.setOnClickListener(tmpListener);
	}

	/**
	 * Every view is looked up through the activity rather than this fragment's own view, so this
	 * only works once the activity's hierarchy contains the inflated layout, as it does by
	 * onActivityCreated.
	 */
	public final void initViews() {
		contentLayout = (LinearLayout) getActivity()
			.findViewById(R.id.layout_downLoadContent);
		emptyLayout = (LinearLayout) getActivity()
			.findViewById(R.id.view_no_content);
		actionButton = (Button) getActivity().findViewById(R.id.btnAction);
		messageText = (TextView) getActivity().findViewById(R.id.tvText);
		tipsText = (TextView) getActivity().findViewById(R.id.tvTips);
		iconView = (ImageView) getActivity().findViewById(R.id.iv_item);
		cancelButton = (Button) getActivity()
			.findViewById(R.id.btn_cancleDownLoad);
		progressBar = (ProgressBar) getActivity()
			.findViewById(R.id.pb_downingProgress);
		nameText = (TextView) getActivity()
			.findViewById(R.id.tvDowningName);
		progressText = (TextView) getActivity()
			.findViewById(R.id.tv_downingProcess);
		listView = (ListView) getActivity().findViewById(R.id.lv_downLoadList);
		downloadLayout = (RelativeLayout) getActivity()
			.findViewById(R.id.layout_downLoad);
	}

	/**
	 * Reached from the action button and from the Yes button of the Wi-Fi-only dialog.
	 */
	public final void openSettings() {
		Intent dlSettingsIntent = new Intent(context, RssDownloadSettingsActivity.class);
		startActivity(dlSettingsIntent);
		// The enter animation comes from this app's resources and the exit from the com.gartetor
		// resources.
		getActivity().overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
	}
	
	@NBSInstrumented
	public class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			if (v.equals(actionButton)) {
				openSettings();
			}
			else if (v.equals(cancelButton)) {
				// The controller is null until the service connects, so cancel then just closes
				// the activity. onDestroy stops the service only when the controller reports
				// wasCanceled.
				if (downloadController != null) {
					downloadController.resetState();
				}
				((Activity) context).finish();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogFacade.createWriter().i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// context holds the host activity; later code casts it back to Activity to finish it.
		context = getActivity();
		initViews();
		initService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
		LogFacade.createWriter().i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment", container);
		// Inflated with a null parent, so the container does not apply layout params from the XML
		// root.
		View result = inflater.inflate(R.layout.rss_download_fragment, null);
		NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
		return result;
	}

	@Override
	public void onDestroy() {
		// downloadController is only set once the service connects, so it may still be null
		// here. The service is stopped only after a cancel, so a running batch keeps going.
		if (downloadController != null && downloadController.wasCanceled()) {
			Intent subscribeIntent = new Intent(context, RssDownloadService.class);
			context.stopService(subscribeIntent);
		}
		LogFacade.createWriter().i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
		if (binder != null) {
			binder.setDownloadListener(null);
		}
		context.unbindService(this);
		LogFacade.createWriter().i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
		LogFacade.createWriter().i(TAG, "onResume");
		super.onResume();
		// Pairs with the unbind in onPause; each successful rebind runs onServiceConnected again,
		// which builds a new adapter and may restart an idle run.
		context.bindService(new Intent(context, RssDownloadService.class), this, 0);
		NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogFacade.createWriter().i(TAG, "onServiceConnected");
		binder = (RssDownloadService.DownloadBinder) service;
		
		// refreshDownloads is called before getDownloadList, so the list is read after the
		// refresh.
		if (binder == null) {
			return;
		} else {
			binder.refreshDownloads();
		}
		collections = binder.getDownloadList();
		// The adapter shares the binder's list object, so the listener's notifyDataSetChanged
		// calls redraw service-side changes.
		adapter = new DownloadListAdapter(context, collections);
		listView.setAdapter(adapter);
		
		downloadController = binder.getDownloader();
		binder.setUserSiteInfo(settings);
		binder.setDownloadListener(new ProgressListener());
		// Restart the download run when the service is idle
		if(downloadController != null){
			// A busy controller is left running and only reflected in the views; an idle one has
			// its progress and percents zeroed before checkNetworkAndStart.
			if(!downloadController.isBusy()){
				downloadController.resetProgress();
				downloadController.resetAllPercents();
				downloadController.checkNetworkAndStart();
			}
		}
		
		// An empty list switches to the empty state, whose action button leads to the offline
		// settings screen.
		if(collections.size() <= 0){
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.iv_no_download_task);
			messageText.setText(R.string.no_download_task);
			tipsText.setText(R.string.no_download_task_tips);
			actionButton.setText(R.string.off_line_setting);
			actionButton.setVisibility(View.VISIBLE);
		}else{
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			progressBar.setMax(collections.size() * 100);
			// Restores the bar from the controller's running total, so a screen reopened mid-run
			// shows progress already made.
			progressBar.setProgress(downloadController.getProgressTotal());
			progressText.setText(String.format("%d/%d",
					downloadController.getCurrentIndex() + 1, collections.size()));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogFacade.createWriter().i(TAG, "onServiceConnected");
		if (binder != null) {
			binder.setDownloadListener(null);
		}
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment", this);
		LogFacade.createWriter().i(TAG, "onStart");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
	}

    @Override
	 public void setUserVisibleHint(boolean isVisibleToUser){
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
		 super.setUserVisibleHint(isVisibleToUser);
	}
}
