/*
 * Shows the user's reservations: a header for the current unfinished reservation and a paged list
 * of finished ones below it. Each network call runs through its own LoaderManager id: LOADER_LIST
 * fetches a page, and LOADER_CANCEL and LOADER_END_EARLY act on the current reservation.
 * ReserveLoaderCallbacks parses each result in the background. On the UI thread it passes the
 * result to the matching apply method. A successful cancel or early leave moves the current
 * reservation to the top of the finished list. It also sets reserveChanged, so finish() returns
 * RESULT_OK to the caller.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import reserveseat.api.SeatApiUrls;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.ReserveInfo;
import com.elnoren.reserveseat.model.ReserveList;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
@NBSInstrumented
public class MyReserveListActivity extends DefaultActivity implements View.OnClickListener {

	/**
	 * Distinct loader ids; onCreateLoader and onLoadFinished switch on them to pick the parser and
	 * the result handler.
	 */
	public static final int LOADER_LIST = 0xFF11;
	public static final int LOADER_CANCEL = 0xFF12;
	public static final int LOADER_END_EARLY = 0xFF13;

	public Activity activity;
	public TextView titleView;
	public Button leftButton;
	public View loadingView;
	public TextView loadingText;
	public ListView listView;
	public ListFooter listFooter;
	public View curReserveView;
	public TextView reserveTimeView;
	public TextView reserveAddressView;
	public TextView reserveSeatView;
	public TextView cancelReserveView;

	public LoaderManager loaderManager;
	/**
	 * Page requested by the next reloadList; advanced only after a successful list load, so a
	 * failed page is requested again.
	 */
	public int pageIndex = 1;

	/**
	 * The header reservation, set by showCurrentReserve and cleared after a successful cancel or
	 * early leave; the header button acts on it.
	 */
	public ReserveInfo currentReserve;
	public List<ReserveInfo> finishedReserves;
	public MyFinishReserveAdapter adapter;

	/**
	 * Set after any successful cancel or early leave, and checked by finish() to report the
	 * change.
	 */
	public boolean reserveChanged;

	/**
	 * The order matters. initHeader must run before cancelReserveView gets its listener. listView
	 * must be found before the header and footer are added, and the adapter is set after both are
	 * added.
	 */
	public final void initView() {
		titleView = findViewById(R.id.tvTitle);
		leftButton = findViewById(com.gartetor.R.id.btnLeft);

		listView = findViewById(R.id.rvFinishReserve);
		initHeader();
		initFooter();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops with the last position visible, the footer is asked to load
				// more, which calls reloadList(false).
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
					listFooter.loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the footer reports status 2, it enables loading and shows its end state
				// only when the list overflows the screen; otherwise it disables loading.
				if (listFooter.getStatus() == 2) {
					if (totalItemCount > visibleItemCount) {
						listFooter.setLoadEnable(true);
						listFooter.showEndState();
					} else {
						listFooter.setLoadEnable(false);
					}
				}
			}
		});

		loadingView = findViewById(R.id.pbLoading);
		loadingText = findViewById(com.gartetor.R.id.tvLoading);

		// 初始化
		titleView.setText(R.string.myAppointment);
		finishedReserves = new ArrayList<ReserveInfo>();
		adapter = new MyFinishReserveAdapter(activity, finishedReserves);
		listView.setAdapter(adapter);

		// 事件
		leftButton.setOnClickListener(this);
		cancelReserveView.setOnClickListener(this);
	}

	/**
	 * The footer starts disabled; onCreate enables it just before the first load.
	 */
	public final void initFooter() {
		listFooter = new ListFooter(activity);
		listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				reloadList(false);
			}
		});
		listFooter.setLoadEnable(false);
		listView.addFooterView(listFooter);
	}

	/**
	 * The header is inflated without a parent and added as a list header, so it scrolls with the
	 * finished rows.
	 */
	public final void initHeader() {
		View headerView = LayoutInflater.from(activity).inflate(R.layout.head_myreserveinfo, null);
		curReserveView = headerView.findViewById(R.id.rlCurReserve);
		reserveTimeView = headerView.findViewById(R.id.tvReserveTime);
		reserveAddressView = headerView.findViewById(R.id.tvReserveAddress);
		reserveSeatView = headerView.findViewById(R.id.tvReserveSeatCode);
		cancelReserveView = headerView.findViewById(R.id.tvCancelReserve);
		listView.addHeaderView(headerView);
	}

	/**
	 * Destroying first makes initLoader build a new loader with the new page URL instead of
	 * reattaching to an old one. showLoading is true only for the first load; page loads from the
	 * footer pass false.
	 */
	public final void reloadList(boolean showLoading) {
		loaderManager.destroyLoader(LOADER_LIST);
		if (showLoading) {
			loadingView.setBackgroundColor(Color.WHITE);
			loadingView.setVisibility(View.VISIBLE);
		}
		String url = SeatApiUrls.myAppointmentListUrl(pageIndex);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loaderManager.initLoader(LOADER_LIST, args, new ReserveLoaderCallbacks());
	}

	//取消预约
	public final void cancelReserve() {
		// The old loader is destroyed before the null check, so a stale cancel request is dropped
		// even when there is nothing to cancel.
		loaderManager.destroyLoader(LOADER_CANCEL);
		if (currentReserve == null) return;
		loadingView.setBackgroundColor(Color.TRANSPARENT);
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.tip_reserve_canceling);
		String url = SeatApiUrls.cancelAppointmentUrl(currentReserve.getAid());
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loaderManager.initLoader(LOADER_CANCEL, args, new ReserveLoaderCallbacks());
	}

	//提早离馆
	public final void cancelEarlyLeave() {
		// Same flow as cancelReserve but with the early-leave URL and id; it shows the same
		// canceling tip text.
		loaderManager.destroyLoader(LOADER_END_EARLY);
		if (currentReserve == null) return;
		loadingView.setBackgroundColor(Color.TRANSPARENT);
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.tip_reserve_canceling);
		String url = SeatApiUrls.earlyLeaveUrl(currentReserve.getAid());
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loaderManager.initLoader(LOADER_END_EARLY, args, new ReserveLoaderCallbacks());
	}

	/**
	 * On status 1, updates the header and appends the page. The footer then goes to its normal
	 * state if the page had finished items, or to its end state if it had none or the data was
	 * null. On any other status, it resets the footer and shows the server message.
	 */
	public final void applyListResult(Result result) {
		if (result.getStatus() == 1) {
			ReserveList reserveList = (ReserveList) result.getData();
			if (reserveList != null) {
				showCurrentReserve(reserveList.getUnFinishApm());
				appendFinishedReserves(reserveList.getFinishedApm());
				if (reserveList.getFinishedApm() != null && !reserveList.getFinishedApm().isEmpty()) {
					listFooter.showNormalState();
				} else {
					listFooter.setLoadEnable(true);
					listFooter.showEndState();
				}
			} else {
				listFooter.setLoadEnable(true);
				listFooter.showEndState();
			}
			// Runs on success even for an empty page, so the next load asks for the page after it.
			pageIndex++;
		} else {
			listFooter.showNormalState();
			showToast(result.getMessage());
		}
	}

	/**
	 * On success, the current reservation is reset to unsigned with the cancel state. It is then
	 * moved to index 0 of the finished list and the header is hidden. This method assumes
	 * currentReserve is still set; cancelReserve only starts the request when it is not null.
	 */
	public final void applyCancelResult(Result result) {
		if (result.getStatus() == 1) {
			currentReserve.setSigntime(0L);
			currentReserve.setEndstate(MyFinishReserveAdapter.ReserveType.STATE_CANCEL.getState());
			finishedReserves.add(0, currentReserve);
			adapter.notifyDataSetChanged();
			curReserveView.setVisibility(View.GONE);
			currentReserve = null;
			reserveChanged = true;
		} else {
			showToast(result.getMessage());
		}
	}

	/**
	 * Mirrors applyCancelResult but records the early-leave end state.
	 */
	public final void applyEarlyLeaveResult(Result result) {
		if (result.getStatus() == 1) {
			currentReserve.setSigntime(0L);
			currentReserve.setEndstate(MyFinishReserveAdapter.ReserveType.STATE_EARLYLEAVE.getState());
			finishedReserves.add(0, currentReserve);
			adapter.notifyDataSetChanged();
			curReserveView.setVisibility(View.GONE);
			currentReserve = null;
			reserveChanged = true;
		} else {
			showToast(result.getMessage());
		}
	}

	//当前预约座位
	public final void showCurrentReserve(List<ReserveInfo> currentReserves) {
		// Only the first unfinished reservation is shown. A positive signtime means the user has
		// signed in. The button then reads end-early, and onClick sends the early-leave request
		// instead of the cancel request.
		if (currentReserves == null || currentReserves.isEmpty()) {
			curReserveView.setVisibility(View.GONE);
			return;
		}
		ReserveInfo reserve = currentReserves.get(0);
		reserveTimeView.setText(ReserveFormatter.formatTimeRange(reserve.getStime(), reserve.getEtime()));
		reserveAddressView.setText(ReserveFormatter.buildReserveTitle(reserve));
		reserveSeatView.setText(reserve.getSnumber() + "");
		String state = getString(R.string.my_reserve_cancel);
		if (reserve.getSigntime() > 0) {
			state = getString(R.string.state_end_early);
		}
		cancelReserveView.setText(state);
		currentReserve = reserve;
	}

	/**
	 * Appends onto the adapter's own backing list, so notifyDataSetChanged is enough to redraw.
	 */
	public final void appendFinishedReserves(List<ReserveInfo> finishReserves) {
		if (finishReserves == null || finishReserves.isEmpty()) return;
		finishedReserves.addAll(finishReserves);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Falls back to a generic failure message when the server message is empty.
	 */
	public final void showToast(String msg) {
		String toastMsg = msg;
		if (StringUtils3.isEmpty(toastMsg)) {
			toastMsg = "获取数据失败了，稍候再试吧";
		}
		CxToast.makeText(activity, toastMsg).show();
	}

	/**
	 * One callbacks class serves all three ids; the id picks both the background parser and the
	 * result handler.
	 */
	public class ReserveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// Stays null for any id other than the three known ones.
			Loader<Result> loader = null;
			switch (id) {
				case LOADER_LIST: {
					loader = new DataLoader(activity, args);
					((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {
						@Override
						public void onCompleteInBackground(int id, Result result) {
							// Parses the response body into a ReserveList off the UI thread, so
							// applyListResult can cast getData() directly.
							DataParser.parseMsgObject(activity, result, ReserveList.class);
						}
					});
				}
				break;
				case LOADER_CANCEL: {
					loader = new DataLoader(activity, args);
					((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {
						@Override
						public void onCompleteInBackground(int id, Result result) {
							// Cancel and early leave only need the result status, not a data
							// object.
							DataParser.parseResultStatus(activity, result);
						}
					});
				}
				break;
				case LOADER_END_EARLY: {
					loader = new DataLoader(activity, args);
					((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {
						@Override
						public void onCompleteInBackground(int id, Result result) {
							DataParser.parseResultStatus(activity, result);
						}
					});
				}
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			// The finished loader is destroyed right away so it does not deliver again, and so the
			// next initLoader with this id starts a new request.
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			switch (loader.getId()) {
				case LOADER_LIST: {
					applyListResult(result);
				}
				break;
				case LOADER_CANCEL: {
					applyCancelResult(result);
				}
				break;
				case LOADER_END_EARLY: {
					applyEarlyLeaveResult(result);
				}
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

	}

	/**
	 * Hands the "args" bundle back only when reserveChanged is set; otherwise the result is left
	 * as it was.
	 */
	@Override
	public void finish() {
		if (reserveChanged) {
			Intent intent = new Intent();
			Bundle args = new Bundle();
			args.putBoolean("isCancelReserve", reserveChanged);
			intent.putExtra("args", args);
			activity.setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreserve_info);

		activity = this;
		// loaderManager must be set before initView and reloadList, which both rely on it through
		// the footer and the first load.
		loaderManager = getSupportLoaderManager();
		initView();
		// Enables the footer that initFooter disabled, before the first page is requested with the
		// loading view shown.
		listFooter.setLoadEnable(true);
		reloadList(true);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	// 方法插桩

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// 方法插桩
	@Override
	public void onClick(View view) {
		// The instrumentation enter and exit calls wrap the whole handler.
		NBSActionInstrumentation.onClickEventEnter(view);
		if (view == leftButton) {
			activity.finish();
		} else if (view == cancelReserveView) {
			// Chooses early leave for a signed-in reservation and cancel otherwise; cancelReserve
			// does nothing further when no reservation is shown.
			if (currentReserve != null && currentReserve.getSigntime() > 0) {
				cancelEarlyLeave();
			} else {
				cancelReserve();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	// 方法插桩
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	// 方法插桩
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public NBSTraceUnit _nbs_trace;

}
