/*
 * Shows one user's clock-in records for a chosen day, beside a month calendar marked with per-day
 * results, either for the user passed in the "params" extra or for the signed-in account. onCreate
 * builds the views, calendar, listeners and data in that order, and initUserInfo fixes the uid,
 * deptId and starting date that every later request signs. Day records go through PunchViewModel:
 * requestPunchList sets signed query params, and the observer hands each result to
 * showPunchRecords or clears the list. updateEmptyState then resizes the bottom sheet. Month marks
 * are fetched directly with Retrofit and parsed from JSON into calendar schemes, and calendar
 * callbacks and the today control re-enter both paths.
 */
package com.elnoren.mobile.office;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.calendarview.BaseCalendarView;
import com.elnoren.mobile.office.calendarview.CalendarModel;
import com.elnoren.mobile.office.calendarview.CalendarPunchView;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.PunchRecordHelper;
import com.elnoren.mobile.office.utils.ViewLayoutUtils;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.mobile.office.widget.PunchTopUserInfoLayout;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import app.net2.RetrofitProvider;

import app.common.CurrentFidHelper;

import attendance.api.AttendanceApi;

import paint2.PaintHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.book.DeviceUtil;
import app.book.Md5Util;

@NBSInstrumented
public class UserPunchRecordActivity extends BaseActivity implements CalendarPunchView.OnCalendarChangeListener {
    public static final String TAG = UserPunchRecordActivity.class.getSimpleName();

    /**
     * Sent as the share flag on every day-record query built in requestPunchList.
     */
    public static final int DEFAULT_RESULT = 1;
    public NBSTraceUnit traceUnit;
    /**
     * Backing list handed to the adapter in initData; it is cleared and refilled in place, so each
     * change must be followed by refreshList for the rows to update.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    /**
     * Bound to the main looper so delayed month requests run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public RecyclerView recyclerView;
    public UserPunchRecordAdapter adapter;
    public RelativeLayout bottomSheetLayout;
    public BottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    public PunchTopUserInfoLayout userInfoLayout;
    public PunchTopTitleLayout titleLayout;
    public TextView showDateTextView;
    /**
     * Created in initViews before initUserInfo sets it to the starting date; initData then passes
     * it to updateDateDisplay.
     */
    public Calendar calendar;
    public CalendarPunchView calendarView;
    public PunchLoadingView loadingView;
    public PunchLoadingView emptyView;
    public RelativeLayout topContentLayout;
    public PunchViewModel viewModel;
    /**
     * Kept as strings for the signature text, and parsed to int in buildQueryParams and
     * requestMonthSchemes.
     */
    public String uid;
    public String deptId;
    /**
     * Year-month key for the month request, set from the passed date or filled lazily with the
     * current year-month in requestMonthSchemes, and rewritten when the calendar changes month.
     */
    public String dateString;
    public long dateMillis;
    /**
     * 1-based month of the starting date; onDateChanged requests no month after it in the starting
     * year.
     */
    public int currentMonth;
    /**
     * 1-based month the calendar currently shows, compared against each callback to detect a month
     * change.
     */
    public int selectedMonth;
    /**
     * Year of the starting date, set only in initUserInfo.
     */
    public int selectedYear;
    /**
     * Passed to the adapter only when the response carries a punch time string.
     */
    public boolean isToday = true;
    /**
     * Starts true so the sheet cannot expand before the first result; updateEmptyState flips it
     * before the sheet is resized.
     */
    public boolean isEmpty = true;
    /**
     * Last parsed month marks; null after a blank body or a parse failure, and cleared when the
     * month changes.
     */
    public List<CalendarModel.SchemeModel> schemeList;
    /**
     * Fixed to MONTH, so initCalendar gives the calendar the 250 dp height.
     */
    public final BaseCalendarView.MODEL calendarMode = BaseCalendarView.MODEL.MONTH;
    /**
     * Null when the activity was opened without the "params" extra, which selects own-account mode
     * everywhere below.
     */
    public ASBundleParams bundleParams;

    /**
     * The order matters: initViews creates calendar and bundleParams, which initCalendar and
     * initData read, and the observer is attached before initData issues the first requests.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_record);
        initViews();
        initCalendar();
        bindListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initViews() {
        calendar = Calendar.getInstance();

        // A missing extra leaves this null and switches initUserInfo, initCalendar and the share
        // button to own-account behaviour.
        bundleParams = getIntent().getParcelableExtra("params");
        viewModel = new ViewModelProvider(this).get(PunchViewModel.class);
        userInfoLayout = findViewById(R.id.userInfoLayout);
        titleLayout = findViewById(R.id.titleLayout);
        recyclerView = findViewById(R.id.recyclerView);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        calendarView = findViewById(R.id.calendarView);


        // Runs after the title and user info views are found, because it writes to both.
        initUserInfo();

        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        showDateTextView = findViewById(R.id.showDateTv);
        topContentLayout = findViewById(R.id.topContentLayout);

        // The sheet cannot be hidden, only collapsed to the peek height set in
        // adjustBottomSheetHeight.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Picks the subject of the screen. With params, the name, ids and date come from the bundle;
     * otherwise they come from the signed-in account at the current time. Calendar months are
     * 0-based, so a date in March gives get(MONTH) 2 and a stored month of 3. In own-account mode
     * dateString is left unset until requestMonthSchemes fills it.
     */
    public final void initUserInfo() {
        if (bundleParams != null) {
            titleLayout.setTitleText((String.format(getResources().getString(R.string.wf_attend_name), bundleParams.getName())));
            uid = String.valueOf(bundleParams.getUid());
            deptId = String.valueOf(bundleParams.getFid());
            dateMillis = bundleParams.getDate();
            calendar.setTimeInMillis(dateMillis);

            selectedMonth = currentMonth = calendar.get(Calendar.MONTH) + 1;
            selectedYear = calendar.get(Calendar.YEAR);
            dateString = DateTimeUtils.formatYearMonth(dateMillis);
            titleLayout.setRightVisibility(View.GONE);

            // The avatar address is built from the uid with a size suffix.
            String iconUrl = "https://photo.example/p/" + uid + "_50";
            setUserHeadInfo(iconUrl, bundleParams.getName(), uid);
        } else {
            dateMillis = System.currentTimeMillis();
            titleLayout.setTitleRes(R.string.wifi_punch_record);
            uid = AccountManager.getInstance().getAccount().getPuid();
            deptId = String.valueOf(CurrentFidHelper.getCurrentWfwfid());
            // The share button appears only when viewing one's own records.
            titleLayout.setRightVisibility(View.VISIBLE).setRightImageResource(com.gartetor.R.drawable.group_shared);
            calendar.setTimeInMillis(dateMillis);
            selectedMonth = currentMonth = calendar.get(Calendar.MONTH) + 1;
            selectedYear = calendar.get(Calendar.YEAR);

            setUserHeadInfo(AccountManager.getInstance().getAccount().getPic(), AccountManager.getInstance().getAccount().getName(), uid);
        }
    }

    /**
     * Configures the header row through the layout's chained setters; its right-hand text later
     * shows the year-month and doubles as the today control.
     */
    public final void setUserHeadInfo(String iconUrl, String name, String uid) {
        userInfoLayout
                .setNameTextStyle(Typeface.BOLD)
                .setSubTitle(null)
                .setAvatarSize(40)
                .setUid(uid)
                .setNameTextColor(getResources().getColor(R.color.color_333333))
                .showRightText()
                .setNameGravity(Gravity.CENTER)
                .setAvatarUrl(iconUrl)
                .setName(name);
    }

    public final void bindListeners() {
        // Every state of the day query, including loading, arrives at handleRecordResponse.
        viewModel.getPunchRecords().observe(this, this::handleRecordResponse);

        titleLayout.getRightView().setOnClickListener(this::onShareClick);

        userInfoLayout.getRightTextView().setOnClickListener(this::onTodayClick);
    }

    // Keeps the sheet collapsed while there are no records to show
    public final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Other states pass through untouched, so a populated sheet can expand and collapse
            // freely.
            if (isEmpty && newState == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * The adapter is built over the same list instance that showPunchRecords fills, and only
     * picture taps do anything. updateDateDisplay shows and requests the starting day, then
     * loadPunchData requests the month marks and the day list for dateMillis, the same day, since
     * calendar was set from dateMillis.
     */
    public final void initData() {
        adapter = new UserPunchRecordAdapter(punchRecords);
        adapter.enableRemarks();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new UserPunchRecordAdapter.PunchRecordClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onLocationClick(int position) {
            }

            @Override
            public void onPictureClick(int position) {
                // The position indexes punchRecords directly, which holds because the adapter
                // wraps that list.
                viewModel.previewPunchImage(UserPunchRecordActivity.this, punchRecords.get(position).getPicture());
            }
        });

        updateDateDisplay(calendar);
        loadPunchData();
    }

    public final void loadPunchData() {
        requestMonthSchemes();
        requestPunchList(DateTimeUtils.formatDate(dateMillis));
    }

    /**
     * Sets the calendar height for the mode and makes this activity its change listener. It then
     * limits the range from 2015 to five years past the current year, and moves to the passed date
     * or to today.
     */
    public final void initCalendar() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarView.getLayoutParams();
        if (calendarMode == BaseCalendarView.MODEL.MONTH) {
            layoutParams.height = (int) DimensionUtils.dpToPx(getApplicationContext(), 250);
            calendarView.setLayoutParams(layoutParams);
        } else if (calendarMode == BaseCalendarView.MODEL.WEEK) {
            layoutParams.height = (int) DimensionUtils.dpToPx(getApplicationContext(), 60);
            calendarView.setLayoutParams(layoutParams);
        }
        calendarView.setModel(calendarMode);
        calendarView.setOnCalendarChangeListener(this);

        Calendar instance = Calendar.getInstance();
        calendarView.setYearRange(2015, 4, instance.get(Calendar.YEAR) + 5, instance.get(Calendar.MONTH));
        if (bundleParams != null) {
            calendarView.setDate(dateMillis);
        } else {
            calendarView.scrollToToday();
        }
    }

    /**
     * Shows the spinner and replaces the view model's query, whose result reaches the observer. An
     * empty date falls back to today's date as returned by getGmt8Millis.
     */
    public final void requestPunchList(String chooseDate) {
        loadingView.setLoadingVisibility(View.VISIBLE);
        if (StringUtils3.isEmpty(chooseDate)) {
            chooseDate = DateTimeUtils.formatDate(DateTimeUtils.getGmt8Millis());
        }

        ASQueryParams params = buildQueryParams();
        params.setDate(chooseDate);
        params.setShare(DEFAULT_RESULT);
        // request signature
        String sign = String.format("[clockinDate=%s][datetime=%s][deptId=%s][sign=%s][uid=%s]", chooseDate, params.getDateTime(), deptId, "officeApp", uid);
        sign += PunchUtils.getSignTag();
        params.setEnc(Md5Util.md5Hex(sign));
        viewModel.setQueryParams(params);
    }

    /**
     * Fetches the month's per-day results for dateString. The signature text lists its keys in
     * alphabetical order, with the same hour key that is sent. A failed call is ignored, so the
     * calendar keeps its previous marks.
     */
    public final void requestMonthSchemes() {
        if (StringUtils3.isEmpty(dateString)) {
            dateString = DateTimeUtils.getCurrentYearMonth();
        }
        String dateTime = DateTimeUtils.formatHourKey(DateTimeUtils.getGmt8Millis());
        String enc = Md5Util.md5Hex("[datetime=" + dateTime + "][deptId=" + deptId + "][sign=" + "officeApp" + "][uid=" + uid + "][version=1][yearMonth=" + dateString + "]" + PunchUtils.getSignTag());

        RetrofitProvider.createRetrofit("https://supportoffice.example")
                .create(AttendanceApi.class)
                .listMonthlyStatistics(Integer.parseInt(deptId), Integer.parseInt(uid), dateString, 1, dateTime, "officeApp", enc)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only a successful response with a body replaces the marks; an
                        // unsuccessful one is dropped like a failure.
                        if (response.isSuccessful() && response.body() != null) {
                            setSchemeList(response.body());
                        }
                    }
                });
    }

    /**
     * A null from the parser is passed on to the calendar unchanged.
     */
    public final void setSchemeList(String data) {
        schemeList = parseSchemeModels(data);
        calendarView.applySchemes(schemeList);
    }

    /**
     * Returns null for a blank body or malformed JSON, which is logged, and an empty list when
     * "success" is false or userMonthList is empty. getString returns nested values as JSON text,
     * so "data" and userMonthList are parsed again whether they arrive as objects or strings. A
     * missing field in any entry throws, and the whole month is then discarded.
     */
    public final List<CalendarModel.SchemeModel> parseSchemeModels(String data) {
        if (StringUtils3.isBlank(data)) return null;
        try {
            List<CalendarModel.SchemeModel> scheme = new ArrayList<>();
            JSONObject object = new JSONObject(data);
            if (object.getBoolean("success")) {
                String topDataJson = object.getString("data");
                JSONObject line = new JSONObject(topDataJson);
                JSONArray jsonArray = new JSONArray(line.getString("userMonthList"));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject alarmObj = jsonArray.getJSONObject(i);
                        CalendarModel.SchemeModel scheme1 = new CalendarModel.SchemeModel();
                        scheme1.setKey(alarmObj.getString("clockinDate"));
                        // Every parsed day gets a visible mark; only its color varies with the
                        // result.
                        scheme1.setSignSymbol(true);
                        int schemeResult = alarmObj.getInt("result");
                        scheme1.setResult(schemeResult);
                        scheme1.setSignSymbolColor(getSchemeColor(schemeResult));
                        scheme.add(scheme1);
                    }
                }
            }
            return scheme;
        } catch (JSONException e) {
            LogFacade.getInstance().e(TAG, null, e);
        }
        return null;
    }

    /**
     * Maps results 1 to 4 to their colors, and any other value falls back to the first color, so a
     * result of 7 draws like a result of 1.
     */
    public int getSchemeColor(int result) {
        if (result == 1) {
            return PaintHelper.resultOneColor;
        } else if (result == 2) {
            return PaintHelper.resultTwoColor;
        } else if (result == 3) {
            return PaintHelper.resultThreeColor;
        } else if (result == 4) {
            return PaintHelper.resultFourColor;
        }
        return PaintHelper.resultOneColor;
    }


    private void handleRecordResponse(Resource2<PunchRecordResponse> resource) {
        // Only a successful response with data fills the list. A finished response without data
        // hides the spinner and empties the list.
        if (NullCheckUtils.isNotNull(resource) && resource.isSuccess() && resource.data != null) {
            showPunchRecords(resource.data);
        } else if (NullCheckUtils.isNotNull(resource) && !resource.isLoading()) {
            loadingView.setLoadingVisibility(View.GONE);
            punchRecords.clear();
            refreshList();
            updateEmptyState();
        }
    }

    /**
     * Rebuilds the rows from a response. With a comma-separated punch time string, the helper
     * builds one row per slot, labelled with the on-duty and off-work strings and the punch names.
     * It then fills those rows from the punch list, and element 1 of getMidTimeSeq becomes the
     * adapter's punch position. Without that string, the raw punch list is shown and the names go
     * to the adapter instead.
     */
    public final void showPunchRecords(PunchRecordResponse recordResponse) {
        if (!CollectionUtils.isEmpty(punchRecords)) {
            punchRecords.clear();
        }

        final String punchTimeStr = recordResponse.getData().getPunchTimeStr();
        List<PunchNameBean> punchNameList = recordResponse.getData().getPunchNameList();
        List<PunchRecord> punchList = recordResponse.getData().getPunchList();
        adapter.setStatus(recordResponse.getData().getPunchShowStatus());
        if (!StringUtils3.isBlank(punchTimeStr)) {
            List<PunchRecord> list = PunchRecordHelper.buildRecordsFromTimeStr(punchTimeStr, new String[]{getResources().getString(R.string.on_duty), getResources().getString(R.string.off_work)}, punchNameList);
            punchRecords.addAll(list);

            PunchRecordHelper.applyPunchRecords(punchTimeStr, punchRecords, punchList);
            // Splitting on commas gives one entry per configured time, for example "a,b" yields
            // two.
            String[] times = punchTimeStr.split(",");
            int[] midTimeSeq = PunchRecordHelper.getMidTimeSeq(times, punchRecords);
            adapter.setToday(isToday);
            adapter.setPunchPosition(midTimeSeq[1]);
        } else {
            adapter.setPunchNames(punchNameList);
            if (!CollectionUtils.isEmpty(punchList)) {
                punchRecords.addAll(punchList);
            }
        }
        // The rows are notified before updateEmptyState reads the adapter's item count.
        refreshList();

        updateEmptyState();
    }

    /**
     * RecyclerView throws if notified during a layout pass, so in that case the notification is
     * posted to run after the pass.
     */
    public final void refreshList() {
        if (recyclerView.isComputingLayout()) {
            getWeakHandler().post(this::notifyAdapterChanged);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the adapter's count rather than the list size to decide emptiness. It sets isEmpty
     * before adjustBottomSheetHeight reads it, and always hides the spinner.
     */
    public final void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setEmptyVisibility(View.GONE);
            isEmpty = false;
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setEmptyVisibility(View.VISIBLE);
            isEmpty = true;
        }
        loadingView.setLoadingVisibility(View.GONE);
        adjustBottomSheetHeight();
    }

    /**
     * Sizes the sheet from the display. heightPixels receives the real display metrics and
     * widthPixels the app-area metrics, and the nav bar height counts only when the decor has more
     * than two children and the gap left after the status bar is positive. The peek height is the
     * screen minus the status bar, top content and nav bar. For example, a real height of 2400,
     * usable 2250, status 80, nav 70 and top content 900 give a peek of 1350. When empty the sheet
     * is exactly that tall; otherwise it reaches up to the title and user info rows.
     */
    public final void adjustBottomSheetHeight() {
        CoordinatorLayout.LayoutParams bottomParams = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        DisplayMetrics heightPixels = new DisplayMetrics();

        DisplayMetrics widthPixels = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(widthPixels);
        getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(heightPixels);
        float statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        // 获取NavigationBar的高度
        float navHeight = DeviceUtil.getNavigationBarHeight(this);
        int navigationBarType = ViewLayoutUtils.getDecorChildCount(getWindow());
        if (navigationBarType <= 2) {
            navHeight = 0;
        } else if (heightPixels.heightPixels - widthPixels.heightPixels - statusBarHeight <= 0) {
            navHeight = 0;
        }
        float screenHeight = heightPixels.heightPixels;
        float topMoveUpHeight = topContentLayout.getHeight();
        float topHeight = statusBarHeight + navHeight + titleLayout.getHeight() + userInfoLayout.getHeight();
        int bottomHeight = (int) (screenHeight - statusBarHeight - topMoveUpHeight - navHeight);

        if (isEmpty) {
            bottomParams.height = bottomHeight;
        } else {
            bottomParams.height = (int) (screenHeight - topHeight);
        }

        bottomSheetLayout.setLayoutParams(bottomParams);
        bottomSheetBehavior.setPeekHeight(bottomHeight);
    }


    /**
     * Stamps the hour key from the device clock and the ids parsed from their strings; callers add
     * the date, share flag and signature.
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(Integer.parseInt(deptId));
        params.setUid(Integer.parseInt(uid));
        return params;
    }


    /**
     * Months here are 1-based, since they are set back as month - 1. A change is detected by month
     * number alone, so the same month in another year counts as unchanged. With a starting month
     * of 5, month 6 of the starting year is not requested, while month 3, or month 11 of the year
     * before, is.
     */
    @Override
    public void onDateChanged(int year, int month, int day, int updateCalendarMonth, boolean isClick, boolean isClickMonth) {
        if (selectedMonth != month) {
            selectedMonth = month;
            if (!CollectionUtils.isEmpty(schemeList)) {
                schemeList.clear();
            }
            calendarView.scrollToMonthWithSchemes(year, month, schemeList);

            Calendar instance = Calendar.getInstance();
            instance.set(year, month - 1, day);
            dateString = DateTimeUtils.formatYearMonth(instance.getTimeInMillis());
            userInfoLayout.setRightText(DateTimeUtils.formatChineseYearMonth(instance.getTimeInMillis()));
            // months after the initial one are not requested
            if (year < selectedYear || year == selectedYear && month <= currentMonth) {
                scheduleMonthRequest();
            }
        }

        if (isClick) {
            // A tapped day redraws with the current marks, then isToday is derived by comparing
            // formatted date strings and the day's records are requested.
            calendarView.scrollToDateWithSchemes(year, month, day, schemeList);

            Calendar instance = Calendar.getInstance();
            instance.set(year, month - 1, day);
            isToday = DateTimeUtils.getTodayDate().equalsIgnoreCase(DateTimeUtils.formatDate(instance.getTimeInMillis()));

            updateDateDisplay(instance);
        }
    }

    /**
     * The 150 ms delay lets scrolling settle; each queued run reads dateString only when it
     * executes.
     */
    public final void scheduleMonthRequest() {
        handler.postDelayed(this::requestMonthSchemes, 150);
    }

    /**
     * Besides updating the header and date label, every call also issues a day-record request for
     * that date.
     */
    public final void updateDateDisplay(Calendar calendar) {
        userInfoLayout.setRightText(DateTimeUtils.formatChineseYearMonth(calendar.getTimeInMillis()));
        String format = String.format(getResources().getString(R.string.date_punch_record), DateTimeUtils.formatDotDate(calendar.getTimeInMillis()));
        showDateTextView.setText(format);
        requestPunchList(DateTimeUtils.formatDate(calendar.getTimeInMillis()));
    }

    /**
     * Shares the signed-in account's records for the calendar's selected date; the button is
     * visible only in own-account mode.
     */
    private void onShareClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        PunchUtils.sendWifiPunchRecord(this, AccountManager.getInstance().getAccount(), DateTimeUtils.formatDate(calendarView.getSelectDate()));
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Jumps the calendar to today, requests today's records using the device clock, then resets
     * the month key and queues a month request.
     */
    private void onTodayClick(View view) {
        calendarView.scrollToToday();
        isToday = true;
        showDateTextView.setText(String.format(getResources().getString(R.string.date_punch_record), DateTimeUtils.formatDotDate(System.currentTimeMillis())));
        requestPunchList(DateTimeUtils.formatDate(Calendar.getInstance().getTimeInMillis()));
        resetToToday();
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void resetToToday() {
        Calendar instance = Calendar.getInstance();
        dateString = DateTimeUtils.formatYearMonth(instance.getTimeInMillis());
        userInfoLayout.setRightText(DateTimeUtils.formatChineseYearMonth(instance.getTimeInMillis()));
        scheduleMonthRequest();
    }

    /**
     * Hands each touch to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides wrap the super call with tracing begin and end hooks and add no
        // behaviour of their own.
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
}
