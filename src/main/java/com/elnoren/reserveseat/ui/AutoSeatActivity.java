/*
 * Lets the user pick a time slot and a campus library, then lists that library's rooms for the
 * slot and opens a reservation screen for the room tapped. The campus list loads once in onCreate,
 * and it fills two parallel lists: schools, and per-school libraries at the same index. The time
 * picker stores startTime and endTime. Confirming the address picker stores the chosen indices and
 * calls applySelection, which updates the header and calls loadRooms. Rooms are only requested
 * once both a time range and a place are set. Both network requests run as LoaderManager loaders
 * that share one callbacks class and are told apart by loader id.
 */
package com.elnoren.reserveseat.ui;

import listener.OnCustomLayoutListener;
import picker2.OptionsPickerView;
import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import reserveseat.api.SeatApiUrls;
import com.elnoren.android.widget.CxToast;
import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.Library;
import com.elnoren.reserveseat.model.LibraryRoom;
import com.elnoren.reserveseat.model.School;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class AutoSeatActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private Button backButton;
    private View timeRow;
    private View addressRow;
    private TextView timeView;
    private TextView addressView;

    /**
     * Kept from onCreate so every loader request goes through the same support LoaderManager.
     */
    LoaderManager loaderManager;

    /**
     * The two ids must differ, because onLoadFinished picks the result handler by loader id alone.
     */
    private static final int SCHOOL_LOADER_ID = 0xfc01;
    private static final int ROOM_LOADER_ID = 0xfc02;

    /**
     * Public so callers can match this code; onActivityResult uses it to recognise the reply from
     * the room reservation screen.
     */
    public static final int REQUEST_SEAT_CODE = 0xfc10;

    private Activity activity;

    private List<School> schools = new ArrayList<>();
    /**
     * Parallel to schools: element i holds the libraries of schools.get(i), and it may be empty.
     * applySelection relies on this alignment when it indexes both lists with the same value.
     */
    private List<ArrayList<Library>> libraries = new ArrayList<>();
    /**
     * Refilled in place by onRoomsLoaded rather than replaced, so the list given to the adapter in
     * initView stays the one that is shown.
     */
    private List<LibraryRoom> rooms = new ArrayList<>();


    private int selectedSchoolIndex;// 选中的图书馆的索引位置
    private int selectedLibraryIndex;// 选中的图书馆的的二级分类的索引位置
    private School selectedSchool;
    private Library selectedLibrary;

    private OptionsPickerView pickerView;

    private SeatTimePicker presenter;
    /**
     * Both stay 0 until the time picker reports a choice; loadRooms treats 0 as "no time chosen
     * yet".
     */
    private long startTime;
    private long endTime;
    private View loadingView;

    private RecyclerView roomList;

    LibRoomAdapter roomAdapter;
    private NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports every touch to the instrumentation agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_autochoose);
        activity = this;
        loaderManager = getSupportLoaderManager();
        // Created before initView, which registers the time-select listener on it.
        presenter = new SeatTimePicker(activity);
        initView();
        // Must run after initView, because loadSchools makes loadingView visible.
        loadSchools();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        backButton = (Button) findViewById(com.gartetor.R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        timeView = (TextView) findViewById(R.id.tvAuto_time);//选择时间
        addressView = (TextView) findViewById(R.id.tvAuto_address);//选择地址
        timeRow = findViewById(R.id.rlAuto_time);
        addressRow = findViewById(R.id.rlAuto_address);
        loadingView = findViewById(R.id.pbLoading);
        roomList = (RecyclerView) findViewById(R.id.rvRoom);//选择的房间
        // Two columns; the decoration below uses the same span count so the spacing matches the
        // grid.
        roomList.setLayoutManager(new GridLayoutManager(AutoSeatActivity.this, 2));
        roomList.addItemDecoration(new GridSpacingItemDecoration(2, 15, false));
        roomAdapter = new LibRoomAdapter(activity, rooms);
        roomList.setAdapter(roomAdapter);

        titleView.setText(R.string.autoseat);
        backButton.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        addressRow.setOnClickListener(this);

        roomAdapter.setRoomClickListener(new LibRoomAdapter.RoomClickListener() {
            @Override
            public void onRoomClick(LibraryRoom room) {
                startRoomReservation(room);

            }
        });
        //时间选择对话框
        presenter.setTimeSelectListener(new SeatTimePicker.TimeSelectListener() {
            @Override
            public void onTimeSelected(String timeQuantum, long startTime, long endTime) {
                AutoSeatActivity.this.startTime = startTime;
                AutoSeatActivity.this.endTime = endTime;
                timeView.setText(timeQuantum);
            }
        });

    }

    /**
     * 跳转到房间预约页面
     */
    private void startRoomReservation(LibraryRoom room) {
        // The target reads everything from the single "args" bundle: the parcelable room, the two
        // times, and the header text of the time row.
        Intent intent = new Intent(activity, ReserveSeatInRoomActicity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("roomInfo", room);
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putString("timeQuantum", timeView.getText().toString());
        intent.putExtra("args", bundle);

        // Started for a result, so a successful reservation can close this screen too.
        activity.startActivityForResult(intent, REQUEST_SEAT_CODE);
    }

    public void showLibraryPicker(List<School> schools, List<ArrayList<Library>> libraries) {

        // The list is empty until the campus load succeeds, so tapping the address row before
        // that, or after a failure, shows nothing.
        if (schools.isEmpty()) {
            return;
        }
        pickerView = new OptionsPickerView.OptionsPickerBuilder(AutoSeatActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // Only stores the wheel positions. The selection is applied in the OK handler, not
                // here.
                selectedSchoolIndex=option1;
                selectedLibraryIndex=option2;

            }
        })
                .setLayoutRes(R.layout.quick_seat_pickerview, new OnCustomLayoutListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvOk = (TextView) v.findViewById(R.id.tvOk);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tvCancel);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                // submit is called before applySelection so that any indices
                                // reported through the select listener are stored before they are
                                // read.
                                pickerView.submit();
                                applySelection(); //应用选中的结果

                                pickerView.dismiss();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                pickerView.dismiss();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });

                    }
                })
                .setCancelable(true).build();
        // Second-level items for option1 = i come from libraries.get(i), which is why
        // onSchoolsLoaded builds libraries in the same order as schools.
        pickerView.setItemsTwoLevels(schools, libraries );
        pickerView.show();


    }

    /**
     * 创建两级选择列表的数据源
     */
    private void onSchoolsLoaded(Result result) {
        // A status of 1 is the only outcome treated as success. Any other status goes to
        // showError.
        if (result.getStatus() == 1) {

            List<School> school = (ArrayList<School>) result.getData();

            // An empty list shows a toast and leaves schools and libraries unchanged.
            if (school.isEmpty()) {
                CxToast.makeText(activity, "没有图书馆列表").show();
                return;
            }

            schools.addAll(school);


            String[] listOfTimeOptions = getResources().getStringArray(R.array.time_array);


            List<String> list = new ArrayList<String>();


            Collections.addAll(list, listOfTimeOptions);
            for (School s : schools) {
                ArrayList<Library> LibraryInfos = new ArrayList<>();
                // A school with no libraries still gets an empty list, so the index of every later
                // school stays aligned with schools.
                if (s.getLibrarys() != null && !s.getLibrarys().isEmpty()) {
                    LibraryInfos.addAll(s.getLibrarys());
                }
                libraries.add(LibraryInfos);
            }
        } else {
            showError(result);
        }
    }

    /**
     * 更新header信息和底部列表信息
     */
    private void applySelection() {

        // 获取school和library
        selectedSchool = schools.get(selectedSchoolIndex);
        selectedLibrary = null;
        // The library index is read only when the school has libraries. For a school without any,
        // selectedLibrary stays null, and the school itself becomes the target of the room query.
        if (selectedSchool.getLibrarys() != null && !selectedSchool.getLibrarys().isEmpty()) {
            selectedLibrary = libraries.get(selectedSchoolIndex).get(selectedLibraryIndex);
        }
        // update header text
        // the selected school is always not null.
        CharSequence headerName = selectedSchool.getCname();
        if (selectedLibrary != null){
            headerName =selectedSchool.getCname()+selectedLibrary.getLname();
        }
        addressView.setText(headerName);

        loadRooms();
    }

    private void loadRooms() {
        // A place picked before any time does nothing here. Rooms load on the next confirmation
        // after a time has been chosen.
        if (startTime == 0 || endTime == 0){
            return;
        }
        if (selectedSchool == null && selectedLibrary == null){

            return;
        }
        int roomId;
        // The id sent to the room query is the library's lid when one exists, else the school's
        // cid.
        if (selectedLibrary == null){
            roomId = selectedSchool.getCid();
        }else{
            roomId = selectedLibrary.getLid();
        }
        startRoomLoader(roomId, startTime, endTime);
    }

    private void onRoomsLoaded(Result result) {
        if (result.getStatus() == 1) {
            // Cleared before the null/empty check, so an empty success result empties the grid
            // instead of keeping the old rooms.
            rooms.clear();
            List<LibraryRoom>  elements = (List<LibraryRoom>) result.getData();

            if (elements != null && !elements.isEmpty()) {
                rooms.addAll(elements);
            }
            roomAdapter.notifyDataSetChanged();
        } else {
            showError(result);
        }
    }
    //获取房间
    private void startRoomLoader(int id, long startTime, long endTime) {
        // initLoader reuses an existing loader with the same id and ignores new args. Destroying
        // it first makes each call start a fresh request with the new URL.
        loaderManager.destroyLoader(ROOM_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        String url = SeatApiUrls.libraryAppointmentInfoUrl(id, startTime, endTime);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(ROOM_LOADER_ID, args, new SeatLoaderCallbacks());
    }

    /**
     * 获取学校和图书馆列表
     */
    private void loadSchools() {
        // Destroyed first for the same reason as in startRoomLoader, so a repeat call builds a new
        // loader.
        loaderManager.destroyLoader(SCHOOL_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        String url = SeatApiUrls.campusLibraryInfoUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(SCHOOL_LOADER_ID, args, new SeatLoaderCallbacks());
    }


    private void showError(Result result) {
        String message = result.getMessage();
        // Falls back to a fixed message when the server gives none.
        if (StringUtils3.isEmpty(message)) {
            message = "获取数据失败了，稍候再试吧";
        }
        CxToast.makeText(activity, message).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only RESULT_OK from the reservation screen is passed up before finishing. Other result
        // codes for this request keep the screen open.
        if (requestCode == REQUEST_SEAT_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                setResult(RESULT_OK);

                activity.finish();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Matched by identity against the views stored in initView, which registered this activity
        // as their click listener.
        if (v == backButton) {
            // finish this activity
            activity.finish();
        } else if (v == timeRow) {
            //show the time options list
            presenter.show();
        } else if (v == addressRow) {
            // show the location options list
            showLibraryPicker(schools, libraries);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A new instance is passed on every initLoader call. The loader id chooses both the parser in
     * onCreateLoader and the handler in onLoadFinished.
     */
    private class SeatLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {


        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Returns null for any id other than the two constants.
            DataLoader loader = null;
            switch (id) {
                case SCHOOL_LOADER_ID:
                    loader = new DataLoader(activity, args);
                    loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int id, Result result) {
                            // Runs on the loader's background thread, so parsing into typed lists
                            // happens off the main thread before onLoadFinished delivers the
                            // Result.
                            DataParser.parseList4(activity, result, School.class);
                        }
                    });
                    break;
                case ROOM_LOADER_ID:
                    loader = new DataLoader(activity, args);
                    loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int id, Result result) {
                            DataParser.parseList4(activity, result, LibraryRoom.class);
                        }
                    });
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed once its result is handled, so a later load with the same id builds a new
            // loader. The shared loadingView is hidden whichever load finished.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case SCHOOL_LOADER_ID:
                    onSchoolsLoaded(data);
                    break;
                case ROOM_LOADER_ID:
                    onRoomsLoaded(data);
                    break;
                default:
                    break;
            }
        }

        /**
         * Nothing to release, since results are copied into the activity's own lists.
         */
        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    @Override
    protected void onRestart() {
        // Instrumentation marks around each lifecycle callback, with the super call between the
        // begin and end marks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Reports the stop to the instrumentation agent before the normal stop.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
    @Override
    public void onDestroy() {

        // Loaders are not destroyed here; the LoaderManager is tied to this activity's lifecycle.
        super.onDestroy();


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Key handling is left to the default behaviour.
      return super.onKeyDown(keyCode, event);
    }
}
