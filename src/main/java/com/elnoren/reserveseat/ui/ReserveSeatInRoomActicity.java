/*
 * Lets the user pick one seat in a library room and reserve it for a time window. onCreate reads
 * the room, start and end times and a display label from the intent's args bundle, and finishes at
 * once if there is no room; otherwise it builds the seat grid and starts the room request. The
 * room query and the reservation share one loader-callbacks class and are told apart by loader id:
 * results are parsed in onCompleteInBackground, then routed to handleRoomResult or
 * handleReserveResult. startTime, endTime and timeQuantum feed both requests and are replaced when
 * the time picker reports a new window, which reloads the room.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import reserveseat.api.SeatApiUrls;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.reserveseat.model.Library;
import com.elnoren.reserveseat.model.LibraryRoom;
import com.elnoren.reserveseat.model.Seat;
import com.gartetor.R;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ReserveSeatInRoomActicity extends DefaultActivity implements View.OnClickListener {

	private Button btnBack;//后退按钮
	private TextView tvTitle;//标题
	private TextView tvFloorName;
	private TextView tvTime;
	private TextView tvRoomName;
	private RecyclerView rvSeat;
	private Button btnOk;//确认预约
	private View loadingView;
	
	private Activity activity;
	private LoaderManager loaderManager;
	private LibraryRoom libraryRoom;
	private long startTime;
	private long endTime;
	
	private List<Seat> displaySeats = new ArrayList<>();
	private SeatAdapter seatAdapter;
	private SeatTimePicker timePicker;
	private List<Seat> selectedSeats = new ArrayList<>();
	private String timeQuantum;
	private NBSTraceUnit _nbs_trace; 

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Gestures are reported to the NBS agent before normal dispatch; the return value is still
		// the framework's.
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(com.elnoren.reserveseat.R.layout.activity_choose_seat);

		activity = this;

		Bundle args = getIntent().getBundleExtra("args");
		// Without the bundle every field keeps its default, so libraryRoom stays null and the
		// check below ends the activity.
		if(args != null){
			libraryRoom = args.getParcelable("roomInfo");
			startTime = args.getLong("startTime");
			endTime = args.getLong("endTime");
			timeQuantum = args.getString("timeQuantum");
		}
		
		if(libraryRoom == null){
			activity.finish();
			// The instrumentation end call is also made on this early return so the traced
			// creation is closed.
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}

		loaderManager = getSupportLoaderManager();
		timePicker = new SeatTimePicker(activity);

		initView();
		
		loadRoomInfo();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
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
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		btnBack = findViewById(R.id.btnLeft);
		tvTitle = findViewById(com.elnoren.reserveseat.R.id.tvTitle);
		tvFloorName = findViewById(com.elnoren.reserveseat.R.id.tvFloorName);
		tvTime = findViewById(com.elnoren.reserveseat.R.id.tvTime);
		tvRoomName = findViewById(com.elnoren.reserveseat.R.id.tvRoomName);
		rvSeat = findViewById(com.elnoren.reserveseat.R.id.rvSeat);
		// Seats are laid out ten per row; the adapter decides how each cell looks.
		rvSeat.setLayoutManager(new GridLayoutManager(this, 10));
		rvSeat.addItemDecoration(new GridSpacingItemDecoration(10, 10, false));
		btnOk = findViewById(com.elnoren.reserveseat.R.id.btnSelectOK);
		loadingView = findViewById(com.elnoren.reserveseat.R.id.pbLoading);
		// A clickable view consumes touches, so while the loading view is visible the seats and
		// buttons under it do not react.
		loadingView.setClickable(true);

		tvTitle.setText(com.elnoren.reserveseat.R.string.autoseat);

		// The adapter holds these same list instances, so later changes are made in place and
		// followed by notifyDataSetChanged rather than by replacing the lists.
		seatAdapter = new SeatAdapter(activity, displaySeats, selectedSeats);
		seatAdapter.setListener(new SeatAdapter.SeatClickListener() {
			@Override
			public void onSeatClick(Seat seat) {
				// Selection is single: tapping the selected seat clears it, and tapping any other
				// seat replaces it. Seats are matched by sid, not by identity, so a seat from a
				// reloaded list still matches.
				Seat selectedSeat = findSeatById(selectedSeats, seat);
				if(selectedSeat != null){
					selectedSeats.remove(selectedSeat);
				} else{
					selectedSeats.clear();
					selectedSeats.add(seat);
				}
				seatAdapter.notifyDataSetChanged();
			}
		});
		rvSeat.setAdapter(seatAdapter);

		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		timePicker.setTimeSelectListener(new SeatTimePicker.TimeSelectListener() {
			@Override
			public void onTimeSelected(String timeQuantum, long startTime, long endTime) {
				// A new window from the picker; the room is reloaded so the seat states shown
				// match it.
				ReserveSeatInRoomActicity.this.startTime = startTime;
				ReserveSeatInRoomActicity.this.endTime = endTime;
				ReserveSeatInRoomActicity.this.timeQuantum = timeQuantum;
				loadRoomInfo();
			}
		});
	}

	/**
	 * Returns the entry in list with the same sid as seat, or null when none matches.
	 */
	private Seat findSeatById(List<Seat> list, Seat seat){
		for(Seat s : list){
			if(s.getSid() == seat.getSid()){
				return s;
			}
		}
		return null;
	}

	private void loadRoomInfo(){
		// initLoader reuses an existing loader with the same id and ignores new arguments, so the
		// old loader is destroyed first for the new URL to take effect.
		loaderManager.destroyLoader(ROOM_LOADER_ID);
		loadingView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		String apiUrl = SeatApiUrls.roomSeatInfoUrl(libraryRoom.getRid(), startTime, endTime);
		args.putString("apiUrl", apiUrl);
		loaderManager.initLoader(ROOM_LOADER_ID, args, new RoomLoaderCallbacks());
	}

	/**
	 * These ids let the shared callbacks and the completion listener tell the room query from the
	 * reservation request.
	 */
	public final static int ROOM_LOADER_ID = 0xFB01;
	public final static int SEAT_LOADER_ID = 0xFB02;
	private class RoomLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result>{

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(activity, args);
			loader.setOnCompleteListener(loadCompleteListener);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			// The finished loader is dropped so its result is not delivered again and the next
			// request starts fresh.
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			switch (loader.getId()){
				case ROOM_LOADER_ID:
					handleRoomResult(data);
					break;
				case SEAT_LOADER_ID:
					handleReserveResult(data);
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}
	}

	private void handleRoomResult(Result data){
		// Status 1 is treated as success.
		if(data.getStatus() == 1){
			LibraryRoom lr = (LibraryRoom) data.getData();
			if(lr != null){
				Library lib = lr.getLibrary();
				// The floor label joins the library's two names directly, with no separator.
				String floorName = lib.getCname() + lib.getLname();
				tvFloorName.setText(floorName);
				tvTime.setText(timeQuantum);

				String roomName = lr.getRname();
				tvRoomName.setText(roomName);

				List<Seat> seats = lr.getSeats();
				// An empty or missing seat list leaves the seats already shown in place.
				if(seats != null && !seats.isEmpty()){
					displaySeats.clear();
					displaySeats.addAll(seats);
					seatAdapter.notifyDataSetChanged();
				}
			}
		} else{
			showError(data.getMessage(), "获取座位信息失败了");
		}
	}

	private void handleReserveResult(Result data){
		if(data.getStatus() == 1){
			// RESULT_OK tells the caller that the reservation went through before this screen
			// closes.
			activity.setResult(RESULT_OK);
			activity.finish();
		} else{
			showError(data.getMessage(), "预约座位失败了");
		}
	}

	private void showError(String error, String defaultError){
		// Falls back to the fixed message when the server message is null or empty.
		error = TextUtils.isEmpty(error) ? defaultError : error;
		CxToast.makeText(activity, error).show();
	}

	private void reserveSelectedSeats(){
		if(selectedSeats.isEmpty()){
			CxToast.makeText(this, "您还没有选座位").show();
			return;
		}

		loadingView.setVisibility(View.VISIBLE);
		// Because selection is single, only the first entry is reserved.
		int seatId = selectedSeats.get(0).getSid();
		loaderManager.destroyLoader(SEAT_LOADER_ID);
		Bundle args = new Bundle();
		String apiUrl = SeatApiUrls.selectSeatUrl(seatId, startTime, endTime);
		args.putString("apiUrl", apiUrl);
		loaderManager.initLoader(SEAT_LOADER_ID, args, new RoomLoaderCallbacks());
	}

	private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(int id, Result result) {
			// Parsing depends on the request. The room query is parsed as a LibraryRoom, which
			// handleRoomResult later casts from getData. The reservation is only checked for its
			// status.
			switch (id){
				case ROOM_LOADER_ID:
					DataParser.parseMsgObject(activity, result, LibraryRoom.class);
					break;
				case SEAT_LOADER_ID:
					DataParser.parseResultStatus(activity, result);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Back closes without a result; OK starts the reservation.
		if(v == btnBack){
			activity.finish();
		} else if(v == btnOk){
			reserveSelectedSeats();
		}
		NBSActionInstrumentation.onClickEventExit();
    }
}
