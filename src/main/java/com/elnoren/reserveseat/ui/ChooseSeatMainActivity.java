/*
 * Seat-reservation home screen: on creation it fetches the user's learning and reservation
 * summary, fills four info lines and a tip, and sends taps to quick seat selection, automatic seat
 * selection, the reservation list or help. Every request follows one pattern: a load method
 * destroys the loader for its id, shows the spinner and starts a DataLoader with an apiUrl bundle;
 * ChooseSeatLoaderCallbacks parses the reply into a model type and hands it to the matching bind
 * method. Quick selection loads the school list once, builds three linked picker columns (school,
 * library, time) and shows a picker whose confirm button requests a seat for the chosen library
 * and time. The hasReserved flag, set by the bind methods through an inverting setter, blocks both
 * seat-selection entries while a current reservation is displayed. Returning from the reservation
 * list after a cancellation, or from automatic selection with RESULT_OK, reloads the summary.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import reserveseat.api.SeatApiUrls;
import listener.OnCustomLayoutListener;
import picker2.OptionsPickerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.Library;
import com.elnoren.reserveseat.model.MyLearnInfo;
import com.elnoren.reserveseat.model.ReserveInfo;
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

// 选座主页面，负责展示图书馆预约信息和提供常用入口
@NBSInstrumented
public class ChooseSeatMainActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Loader ids used both to start each request and to pick its parser and bind method in
     * ChooseSeatLoaderCallbacks, so they must stay distinct from one another.
     */
    public static final int LOADER_LEARN_INFO = 64001;
    public static final int LOADER_SCHOOL_LIST = 64002;
    public static final int LOADER_RESERVE_INFO = 64003;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a code not
     * handled there is passed on to the superclass.
     */
    public static final int REQUEST_RESERVE_LIST = 64017;
    public static final int REQUEST_AUTO_SEAT = 64018;
    public static final int REQUEST_SEAT_DETAIL = 64019;

    /**
     * Set to this in onCreate; the intents, toasts, parsers and string lookups below go through
     * it.
     */
    public Activity activity;
    public LoaderManager loaderManager;
    public View loadingView;
    public TextView loadingText;
    public TextView titleView;
    public Button leftButton;

    public TextView infoText;
    public TextView infoText1;
    public TextView infoText2;
    public TextView infoText3;
    public TextView tipText;

    public View quickSeatView;
    public View autoSeatView;
    public View reserveView;
    public View helpView;

    /**
     * Replaced by each showPicker call; the custom confirm and cancel handlers read it to submit
     * and dismiss the current picker.
     */
    public OptionsPickerView pickerView;

    /**
     * Picker data in three parallel levels: schools.get(i) has libraries.get(i) as its library
     * column and timeOptions.get(i).get(j) as the time column for library j. All three are filled
     * only after the school list has loaded.
     */
    public List<School> schools = new ArrayList<>();

    public List<ArrayList<Library>> libraries = new ArrayList<>();

    /**
     * Every innermost list here is the same label list built from R.array.time_array.
     */
    public List<ArrayList<ArrayList<String>>> timeOptions = new ArrayList<>();

    /**
     * Integer values parallel to the time labels; the picker's time index selects the value sent
     * with the quick-seat request.
     */
    public int[] timeValues;

    /**
     * True makes onClick refuse quick and automatic selection. It holds the inverse of the
     * argument given to setReserved, so true means a current reservation is on screen.
     */
    public boolean hasReserved;

    /**
     * Last indices stored by the picker's select listener; they stay 0 until a selection has been
     * submitted.
     */
    public int selectedSchoolIndex;
    public int selectedLibraryIndex;
    public int selectedTimeIndex;

    public NBSTraceUnit traceUnit;

    /**
     * The outcome comes back through onActivityResult under REQUEST_AUTO_SEAT, where RESULT_OK
     * reloads the learning summary.
     */
    public final void startAutoSeat() {
        Intent intent = new Intent(activity, AutoSeatActivity.class);
        activity.startActivityForResult(intent, REQUEST_AUTO_SEAT);
    }

    /**
     * Passes this activity, an empty string and the course URL from SeatApiUrls to
     * AnalyticsLogger.log; this method does nothing else.
     */
    public final void openHelp() {
        // 打开帮助页面
        AnalyticsLogger.getInstance().log(this, "", SeatApiUrls.courseUrl());
    }

    public final void openReserveList() {
        // 打开我的预约列表页面
        Intent intent = new Intent(activity, MyReserveListActivity.class);
        // A RESULT_OK return whose args bundle has isCancelReserve set triggers a reload of the
        // learning summary.
        activity.startActivityForResult(intent, REQUEST_RESERVE_LIST);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch to the NBS gesture instrumentation before normal dispatch; the
        // returned value is the framework's own.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a new picker with a custom layout whose own confirm and cancel views drive it, then
     * loads the three linked columns and shows it. The lists go straight to setItemsLinked, so
     * their nesting must line up as described on the schools field.
     */
    public final void showPicker(final List<School> schools, List<ArrayList<Library>> libraries,
                            List<ArrayList<ArrayList<String>>> list) {

        pickerView = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int schoolIndex, int libraryIndex, int timeIndex, View v) {
                selectedSchoolIndex = schoolIndex;
                selectedLibraryIndex = libraryIndex;
                selectedTimeIndex = timeIndex;
            }
        }).setLayoutRes(R.layout.quick_seat_pickerview, new OnCustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = v.findViewById(R.id.tvOk);
                final TextView ivCancel = v.findViewById(R.id.tvCancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // submit() runs first so the select listener stores the current wheel
                        // positions in the selected index fields before the next line reads them.
                        pickerView.submit();
                        loadSeatsBySelection(selectedSchoolIndex, selectedLibraryIndex, selectedTimeIndex);
                        pickerView.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        pickerView.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }).setCancelable(true).build();
        pickerView.setItemsLinked(schools, libraries, list);
        pickerView.show();
    }

    /**
     * Fills the summary from a parsed MyLearnInfo when status is 1, otherwise shows the result's
     * message or a default failure toast. No appointment this month shows no_seatinfo with
     * getReaderCountBeyondMe; an appointment this month without a current one shows total study
     * hours with getReaderCountBeyondByMe; a current appointment shows time, place, seat and a
     * tip, and blocks new selection.
     */
    public final void bindLearnInfo(Result result) {
        // 绑定用户学习信息
        if (result.getStatus() == 1) {
            // The cast relies on the LOADER_LEARN_INFO listener having parsed the data as
            // MyLearnInfo.
            MyLearnInfo learnInfo = (MyLearnInfo) result.getData();
            String tip = getString(R.string.seat_tipinfo);

            // The second, third and tip lines are hidden at the start of every bind so an earlier
            // reservation display does not linger; only the current-appointment branch shows them
            // again.
            infoText2.setVisibility(View.GONE);
            infoText3.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            if (learnInfo.getHaveAppointmentAtThisMonth() > 0) {
                // 如果用户本月有预约记录
                setReserved(true);
                // The setReserved(true) just above stores false in hasReserved, so both selection
                // entries stay open in this branch.
                if (learnInfo.getApm() == null) {
                    // 如果用户预约记录为空，则计算用户在图书馆的累计学习时间并显示
                    long time = learnInfo.getTotalLearningMinutes() / 60;
                    // Minutes become hours by integer division, so 125 minutes shows as 2 hours.
                    infoText.setText("你在图书馆累计学习：" + time + "小时");
                    int readerCount = learnInfo.getReaderCountBeyondByMe();
                    infoText1.setText(String.format(activity.getString(R.string.tip_Beyondbyme), "" + readerCount));
                } else {
                    // 显示用户当前的预约信息
                    ReserveInfo reserveInfo = learnInfo.getApm();
                    infoText.setText(R.string.seatinfo);
                    infoText1.setText(getString(R.string.time, "Time:",
                            ReserveFormatter.formatTimeRange(reserveInfo.getStime(),
                            reserveInfo.getEtime())));
                    infoText2
                            .setText(getString(R.string.address) + ReserveFormatter.buildReserveTitle(reserveInfo));
                    infoText3.setText(getString(R.string.seat) + reserveInfo.getSnumber());
                    infoText2.setVisibility(View.VISIBLE);
                    infoText3.setVisibility(View.VISIBLE);
                    // A positive sign time replaces the default seat_tipinfo tip with the
                    // state_end_sign text.
                    if (reserveInfo.getSigntime() > 0) {
                        // 如果预约已签到，则显示签到状态
                        tip = getString(R.string.state_end_sign);
                    }
                    tipText.setText(tip);
                    tipText.setVisibility(View.VISIBLE);
                    // Passing false stores true, which blocks quick and automatic selection while
                    // this appointment is shown.
                    setReserved(false);
                }
            } else {
                // 显示图书馆的总体预约情况
                setReserved(true);
                infoText.setText(R.string.no_seatinfo);
                int readerCount = learnInfo.getReaderCountBeyondMe();
                infoText1.setText(String.format(activity.getString(R.string.tip_Beyondme), "" + readerCount));
            }
        } else {
            // A message that StringUtils3.isEmpty rejects is replaced by the built-in failure text
            // before the toast.
            String message = result.getMessage();
            if (StringUtils3.isEmpty(message)) {
                message = "获取数据失败了，稍候再试吧";
            }
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Status 1 with a non-empty list appends the schools and calls prepareOptions, which opens the
     * picker, so the first quick-seat tap both loads the list and shows the picker.
     */
    public final void bindSchoolList(Result result) {
        // 处理图书馆列表加载结果
        if (result.getStatus() == 1) {
            // The cast relies on the LOADER_SCHOOL_LIST listener's parseList4 having produced an
            // ArrayList of School.
            List<School> list = (ArrayList<School>) result.getData();
            if (list.isEmpty()) {
                // 如果图书馆列表为空，提示用户
                CxToast.makeText(activity, "没有图书馆列表").show();
            } else {
                // 将图书馆列表添加到数据源中，并准备图书馆、时间的选择数据
                this.schools.addAll(list);
                prepareOptions();
            }
        } else {
            String message = result.getMessage();
            if (StringUtils3.isEmpty(message)) {
                message = "获取数据失败了，稍候再试吧";
            }
            CxToast.makeText(activity, message).show();
        }
    }

    /**
     * Shows the reservation returned by a quick-seat request in the same four-line layout as a
     * current appointment and then blocks further selection. Status 1 with null data leaves the
     * screen and hasReserved unchanged.
     */
    public final void bindReserveInfo(Result result) {
        // 处理快速选座加载结果
        if (result.getStatus() == 1) {
            ReserveInfo reserveInfo = (ReserveInfo) result.getData();
            if (reserveInfo != null) {
                // 获取到的预约信息不为空
                infoText.setText(R.string.seatinfo);
                infoText1.setText(getString(R.string.time, "Time:",
                        ReserveFormatter.formatTimeRange(reserveInfo.getStime(),
                        reserveInfo.getEtime())));
                infoText2
                        .setText(getString(R.string.address) + ReserveFormatter.buildReserveTitle(reserveInfo));
                infoText3.setText(getString(R.string.seat) + reserveInfo.getSnumber());
                infoText2.setVisibility(View.VISIBLE);
                infoText3.setVisibility(View.VISIBLE);
                // tipText is shown with the default seat_tipinfo text for the new reservation.
                tipText.setText(R.string.seat_tipinfo);
                tipText.setVisibility(View.VISIBLE);

                // The argument is stored inverted, so hasReserved becomes true here.
                setReserved(false);
            }
        } else {
            String message = result.getMessage();
            if (StringUtils3.isEmpty(message)) {
                message = "获取数据失败了，稍候再试吧";
            }
            CxToast.makeText(activity, message).show();
        }
    }

    // 注意：保存的是取反后的值
    public final void setReserved(boolean hasReserved) {
        // Example: bindReserveInfo calls setReserved(false), leaving hasReserved true, so onClick
        // then refuses both quick and automatic selection.
        this.hasReserved = !hasReserved;
    }

    /**
     * Adds a library column and a list of time columns for each school in schools, then opens the
     * picker with the three lists.
     */
    public final void prepareOptions() {
        // 准备图书馆、时间的选择数据
        String[] timeItems = getResources().getStringArray(R.array.time_array);
        ArrayList<String> timeLabels = new ArrayList<>();
        Collections.addAll(timeLabels, timeItems);
        // timeValues needs an entry for every label in time_array, because the chosen label index
        // is used directly as an index into it.
        timeValues = getResources().getIntArray(R.array.time_int_array);

        for (School school : schools) {
            ArrayList<Library> librarys = new ArrayList<>();
            // A school whose library list is null or empty gets an empty library column.
            if (school.getLibrarys() != null && !school.getLibrarys().isEmpty()) {
                librarys.addAll(school.getLibrarys());
            }
            libraries.add(librarys);
            ArrayList<ArrayList<String>> libraryTimes = new ArrayList<>();
            // That empty case still gets one time column so the picker's third level has options;
            // loadSeatsBySelection then uses the school's cid in place of a library id.
            if (librarys.isEmpty()) {
                // 要是图书馆列表为空，就用单一的时间列表
                libraryTimes.add(timeLabels);
            } else {
                // 每个图书馆都使用同一个时间列表
                for (Library library : librarys) {
                    libraryTimes.add(timeLabels);
                }
            }
            timeOptions.add(libraryTimes);
        }

        showPicker(schools, libraries, timeOptions);
    }

    /**
     * Binds the header and info views by id and registers this activity as click listener for back
     * and the four entry views; onClick identifies the tapped view by comparing it with these
     * fields.
     */
    public final void initView() {
        // 初始化视图
        View toplbar = findViewById(R.id.toplbar);
        toplbar.setBackgroundResource(R.color.bg_top_bar);
        titleView = findViewById(R.id.tvTitle);
        titleView.setTextColor(Color.WHITE);
        leftButton = findViewById(com.gartetor.R.id.btnLeft);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_back_button, 0, 0, 0);

        infoText = findViewById(R.id.tvInfo);
        infoText1 = findViewById(R.id.tvInfo1);
        infoText2 = findViewById(R.id.tvInfo2);
        infoText3 = findViewById(R.id.tvInfo3);
        tipText = findViewById(R.id.tvTipInfo);
        loadingView = findViewById(R.id.pbLoading);
        loadingText = findViewById(com.gartetor.R.id.tvLoading);

        quickSeatView = findViewById(R.id.llQuickSeat);
        autoSeatView = findViewById(R.id.llAutoSeat);
        reserveView = findViewById(R.id.llreserve);
        helpView = findViewById(R.id.llHelp);

        titleView.setText(R.string.moduleName);
        leftButton.setOnClickListener(this);
        quickSeatView.setOnClickListener(this);
        autoSeatView.setOnClickListener(this);
        reserveView.setOnClickListener(this);
        helpView.setOnClickListener(this);
    }

    /**
     * Destroying the loader first makes initLoader create a new loader with this bundle instead of
     * reusing one already registered under the id; the spinner stays visible until onLoadFinished
     * hides it.
     */
    public final void loadLearnInfo() {
        // 加载用户学习信息
        loaderManager.destroyLoader(LOADER_LEARN_INFO);
        loadingView.setVisibility(View.VISIBLE);
        String apiUrl = SeatApiUrls.myLearningInfoUrl();

        Bundle arguments = new Bundle();
        arguments.putString("apiUrl", apiUrl);

        loaderManager.initLoader(LOADER_LEARN_INFO, arguments,
                new ChooseSeatLoaderCallbacks());
    }

    /**
     * Same destroy-then-init pattern as loadLearnInfo; the reply is handled by bindSchoolList.
     */
    public final void loadSchools() {
        loaderManager.destroyLoader(LOADER_SCHOOL_LIST);
        loadingView.setVisibility(View.VISIBLE);
        String apiUrl = SeatApiUrls.campusLibraryInfoUrl();

        Bundle arguments = new Bundle();
        arguments.putString("apiUrl", apiUrl);

        loaderManager.initLoader(LOADER_SCHOOL_LIST, arguments,
                new ChooseSeatLoaderCallbacks());
    }

    /**
     * lid and time are both passed to SeatApiUrls.quickSelectSeatUrl; the reply is handled by
     * bindReserveInfo.
     */
    public final void loadSeats(int lid, int time) {
        loaderManager.destroyLoader(LOADER_RESERVE_INFO);
        loadingView.setVisibility(View.VISIBLE);
        String apiUrl = SeatApiUrls.quickSelectSeatUrl(lid, time);

        Bundle arguments = new Bundle();
        arguments.putString("apiUrl", apiUrl);

        loaderManager.initLoader(LOADER_RESERVE_INFO, arguments,
                new ChooseSeatLoaderCallbacks());
    }

    /**
     * Maps picker indices to request values: for a school with libraries the lid comes from
     * libraries at the chosen school and library indices, otherwise the school's cid is used.
     * Example: indices (1, 0, 2) on a school with libraries request that school's first library
     * with timeValues[2].
     */
    public final void loadSeatsBySelection(int baseIndex, int deviceIndex, int timeIndex) {
        School school = schools.get(baseIndex);
        Library library = null;
        if (school.getLibrarys() != null && !school.getLibrarys().isEmpty()) {
            library = libraries.get(baseIndex).get(deviceIndex);
        }
        int lid = library == null ? school.getCid() : library.getLid();
        loadSeats(lid, timeValues[timeIndex]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理Activity返回结果
        if (requestCode == REQUEST_RESERVE_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // 如果是取消预约的操作，则重新加载用户学习信息
                if (data != null) {
                    // The reservation list reports a cancellation through an args bundle extra
                    // holding isCancelReserve; without that flag the summary is not reloaded.
                    Bundle args = data.getBundleExtra("args");
                    boolean isCancelReserve = args.getBoolean("isCancelReserve", false);
                    if (isCancelReserve) {
                        loadLearnInfo();
                    }
                }
            }
        } else if (requestCode == REQUEST_AUTO_SEAT) {
            if (resultCode == Activity.RESULT_OK) {
                // 重新加载用户学习信息
                loadLearnInfo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            finish();
        } else if (v == quickSeatView) {
            // 快速选座
            if (hasReserved) {
                // Each early return calls onClickEventExit itself so it stays paired with the
                // enter call at the top.
                CxToast.makeText(this, "你已预约过").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The school list is fetched only while schools is empty; after that the stored
            // schools are reused to build the picker.
            if (schools.isEmpty()) {
                // 如果图书馆列表为空，则加载图书馆列表
                loadSchools();
            } else {
                // 准备图书馆、时间的选择数据
                prepareOptions();
            }
        } else if (v == autoSeatView) {
            // 智能选座
            if (hasReserved) {
                CxToast.makeText(this, "你已预约过").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            startAutoSeat();
        } else if (v == reserveView) {
            // 我的预约
            openReserveList();
        } else if (v == helpView) {
            // 帮助中心
            openHelp();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shared by all three loads: creates a DataLoader per id whose completion listener parses the
     * raw result into that id's model type, then on finish destroys the loader, hides the spinner
     * and dispatches to the id's bind method.
     */
    public class ChooseSeatLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // 创建加载器
            Loader<Result> loader = null;
            // An id not listed here yields a null loader.
            switch (id) {
                case LOADER_LEARN_INFO:
                    // 用户学习信息加载器
                    loader = new DataLoader(activity, bundle);
                    ((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int id, Result result) {
                            DataParser.parseMsgObject(activity, result, MyLearnInfo.class);
                        }
                    });
                    break;

                case LOADER_SCHOOL_LIST:
                    // 图书馆列表加载器
                    loader = new DataLoader(activity, bundle);
                    ((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {

                        @Override
                        public void onCompleteInBackground(int id, Result result) {
                            DataParser.parseList4(activity, result, School.class);
                        }
                    });
                    break;

                case LOADER_RESERVE_INFO:
                    // 快速选座加载器
                    loader = new DataLoader(activity, bundle);
                    ((DataLoader) loader).setOnCompleteListener(new DataLoader.OnCompleteListener() {
                        @Override
                        public void onCompleteInBackground(int id, Result result) {
                            DataParser.parseMsgObject(activity, result, ReserveInfo.class);
                        }
                    });
                    break;
            }
            return loader;
        }

        /**
         * Destroying the finished loader means a later load under the same id starts a new request
         * rather than receiving this result again.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // 加载完成后的回调
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_LEARN_INFO:
                    // 处理用户学习信息加载结果
                    bindLearnInfo(result);
                    break;

                case LOADER_SCHOOL_LIST:
                    // 处理图书馆列表加载结果
                    bindSchoolList(result);
                    break;

                case LOADER_RESERVE_INFO:
                    // 处理快速选座加载结果
                    bindReserveInfo(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loaderManager is assigned before loadLearnInfo, which uses it, and activity is set
        // before any request or loader callback reads it.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_main);
        activity = this;
        loaderManager = getSupportLoaderManager();
        initView();
        loadLearnInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides wrap the superclass call with NBS instrumentation hooks and
        // add no screen behavior of their own.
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
