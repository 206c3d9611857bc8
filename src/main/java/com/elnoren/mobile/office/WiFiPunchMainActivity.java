/*
 * Runs the WiFi punch screen: onCreate looks up the views and a PunchViewModel, fills the title
 * and user header, binds LiveData observers, then requests attendance rules. The header comes
 * either from an AttWifiCard passed in the intent (viewRecord extra 1) or from the current unit
 * and account. Each request carries an MD5 hex digest of date, department, uid and a sign tag. The
 * first load goes through loadAttendanceRules and each return to the foreground through
 * loadAttendanceRulesAlt, whose results reach rulesObserver and rulesRetryObserver, which put a
 * fragment into frame_content and clear loading.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.PunchLimitTimeBean;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.ToastUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.mobile.office.utils.LiveDataBus;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.mobile.office.widget.PunchTopUserInfoLayout;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import app.common.CurrentFidHelper;
import app.common.WfwUnitHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.book.Md5Util;

@NBSInstrumented
public class WiFiPunchMainActivity extends BaseActivity {
    /**
     * Delay in milliseconds for posting the clock-offset toast on the weak handler, so it is shown
     * 300 ms after the fragment transaction is queued.
     */
    public static final int POST_DELAY_MS = 300;
    public PunchTopTitleLayout topTitleLayout;
    public PunchLoadingView loadingView;
    public PunchTopUserInfoLayout userInfoLayout;
    public PunchViewModel viewModel;
    /**
     * Only set when viewType is 1; otherwise it stays null and is passed to the fragments as null.
     */
    public AttWifiCard wifiCard;
    public NBSTraceUnit traceUnit;
    
    /**
     * Admin flag arrives over LiveDataBus under "set_manager"; because of the identity check
     * against Boolean.TRUE, a null value counts as not admin.
     */
    public final Observer<Boolean> setManagerObserver = set -> topTitleLayout.setAdmin(set == Boolean.TRUE);

    /**
     * A null loading value hides the loading view, the same as false.
     */
    public final Observer<Boolean> loadingObserver = loading -> {
        int visibility = loading == Boolean.TRUE ? View.VISIBLE : View.GONE;
        loadingView.setLoadingVisibility(visibility);
    };
 
    /**
     * Set by restartActivity so that onDestroy of the instance being replaced keeps the listeners
     * and unit config; onDestroy resets it afterwards.
     */
    public boolean restarting = false;

 
    /**
     * Read from the "viewRecord" extra, default 0; 1 selects the punch-record view, and
     * rulesObserver also passes a literal 2 to PunchFragment when the device clock is off.
     */
    public int viewType;
    /**
     * Registered in initData and removed in onDestroy; each time the app comes back to the
     * foreground the rules are reloaded through the alternate request.
     */
    public final ActivityStateListener foregroundListener = new ActivityResumeListener() {

        @Override
        public void onActivityShown(Activity activity) {
            // Skips the reload if this activity is already destroyed, since the result would
            // update dead views.
            if (!ImageLoader2.isActivityDestroyed(activity)) {
                requestPunchData(true);
            }
        }

        // Going to the background needs no action here.
        @Override
        public void onActivityHidden(Activity activity) {

        }
    };

    /**
     * Routes clicks to onTitleClick, which acts only for the view with id textTv.
     */
    public final View.OnClickListener clickListener = this::onTitleClick;

    /**
     * 第一次进入页面或者回到前台时，重新获取考勤规则和打卡规则
     *
     * @param isAppFront true:是应用后台返回前台时调用, false: 其他情况
     */
    public final void requestPunchData(boolean isAppFront) {
        ASQueryParams params = buildQueryParams();
        // Sign source is bracketed key=value pairs in key order followed by the sign tag; e.g.
        // datetime "X", deptId 12, uid 34 gives "[datetime=X][deptId=12][sign=officeApp][uid=34]"
        // plus the tag.
        String sourceFormat = "[datetime=%s][deptId=%s][sign=officeApp][uid=%s]%s";
        String source = String.format(sourceFormat, params.getDateTime(), params.getDeptId(),
                params.getUid(), PunchUtils.getSignTag());
        // All fields hashed here must already be set on params; a field changed after this line
        // would not match enc.
        String enc = Md5Util.md5Hex(source);
        params.setEnc(enc);
        if (isAppFront) {
            // APP 后台返回前台时调用
            viewModel.loadAttendanceRulesAlt(params);
        } else {
            // 第一次进来页面
            viewModel.loadAttendanceRules(params);
        }
    }

    /**
     * Must run after initView, because viewModel and topTitleLayout are created there; every
     * observer is bound to this activity's lifecycle.
     */
    public final void bindObservers() {
        viewModel.getAttendanceRules().observe(this, rulesObserver);
        viewModel.getAttendanceRulesAlt().observe(this, rulesRetryObserver);
        viewModel.getLoading().observe(this, loadingObserver);
        topTitleLayout.getLeftView().setOnClickListener(this::onBackClick);
        LiveDataBus.getInstance().getTypedLiveData("set_manager", Boolean.class)
                .observe(this, setManagerObserver);
    }

    /**
     * Loading is switched on before the request so the spinner shows until an observer or
     * showPunchFragment switches it off.
     */
    public final void initData() {
        viewModel.setLoading(true);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(foregroundListener);
        //初始化请求数据
        requestPunchData(false);
    }

    /**
     * Creates the view model and fills the header; viewType decides whether data comes from the
     * intent's AttWifiCard or from the current account and unit.
     */
    public final void initView() {
        viewModel = new ViewModelProvider(this).get(PunchViewModel.class);
        topTitleLayout = findViewById(R.id.titleLayout);
        loadingView = findViewById(R.id.punchLoadingView);
        userInfoLayout = findViewById(R.id.userTopLayout);

        viewType = getIntent().getIntExtra("viewRecord", 0);
        if (viewType == 1) { // WIFI 打卡记录的页面
            wifiCard = getIntent().getParcelableExtra("wifiCard");
            // A record view without a card finishes the activity and returns early, skipping the
            // header setup.
            if (wifiCard == null) {
                finish();
                return;
            }
            topTitleLayout.setRightVisibility(View.GONE).setRedDotVisibility(View.GONE).setTitleText(wifiCard.getTitle());

            userInfoLayout.setType(viewType)
                    .setWifiCard(wifiCard)
                    .setRightTextColor(getResources().getColor(R.color.color_333333))
                    .clearRightDrawables().setRightText(wifiCard.getClockinDate()).setAvatarUrl(wifiCard.getIconUrl())
                    .setName(wifiCard.getUser());
        } else { // WIFI 打卡页面
            // Title resolution order: unit name from WfwUnitHolder, else the invite code's display
            // name, else the wifi_punch string when still blank.
            InviteCode code = InviteCodeManager.getInstance().getActiveCode(getApplicationContext());
            String wfwUnitName = null;
            if (WfwUnitHolder.getInstance().hasUnitName()) {
                wfwUnitName = WfwUnitHolder.getInstance().getConfig().getWfwUnitName();
            } else if (null != code) {
                wfwUnitName = code.getDisplayname();
                // A display name equal to the wf_home string, ignoring case, is replaced by the
                // account's school name.
                if (!StringUtils3.isEmpty(wfwUnitName) && wfwUnitName.equalsIgnoreCase(getResources().getString(R.string.wf_home))) {
                    wfwUnitName = AccountManager.getInstance().getAccount().getSchoolname();
                }
            }
            if (StringUtils3.isBlank(wfwUnitName)) {
                wfwUnitName = getResources().getString(R.string.wifi_punch);
            }
            topTitleLayout.setTitleText(wfwUnitName)
                    .setLoaded(false)
                    .setRedDotVisibility(OfficePrefs.isPopupWindowRedDot(this) ? View.GONE : View.VISIBLE);

            userInfoLayout.setType(viewType)
                    .setName(AccountManager.getInstance().getAccount().getName())
                    .setAvatarUrl(AccountManager.getInstance().getAccount().getPic())
                    .setRightText(getResources().getString(R.string.wifi_punch_record))
                    .showArrow().bindRightClick();
        }
    }

    /**
     * Relaunches this same activity with CLEAR_TOP and finishes the current one without a
     * transition animation; open toasts are dismissed first so none outlive the old screen.
     */
    public final void restartActivity() {
        // Must be set before finish so that onDestroy sees it and keeps the event-bus and
        // foreground registrations.
        restarting = true;
        ToastUtils.getInstance().dismissAll();
        Intent intent = new Intent(this, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Replaces whatever fragment is in frame_content and then clears loading;
     * commitAllowingStateLoss lets this run from a LiveData callback even after state has been
     * saved.
     */
    public final void showPunchFragment(int viewType,
                                   AttWifiCard attWifiCard, int rangeRestriction, int facePunch,
                                   List<PunchNameBean> punchNameBeanList) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content,
                        PunchFragment.newInstance(viewType, attWifiCard, rangeRestriction, facePunch, punchNameBeanList))
                .commitAllowingStateLoss();
        viewModel.setLoading(false);
    }

    /**
     * Does not touch loading; rulesObserver clears it after calling this.
     */
    public final void showPunchGroupFragment(AttendanceRules rules) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, PunchGroupFragment.newInstance(rules))
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Delivered on the main thread because it changes a view; only a read status hides the dot and
     * stores the flag, an unread one is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(ReadStatus readStatus){
        if(readStatus.isRead()){
            topTitleLayout.setRedDotVisibility(View.GONE);
            OfficePrefs.setPopupWindowRedDot(this, readStatus.isRead());
        }
    }

    /**
     * Order matters: initView creates viewModel and views, bindObservers attaches to them, and
     * initData sends the first request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_main);
        initView();
        bindObservers();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
         // A self-restart skips this cleanup; otherwise the event-bus subscription, unit config,
         // pending handler posts such as the delayed toast and the foreground listener are all
         // released.
         if (!restarting) {
            EventBus.getDefault().unregister(this);
            WfwUnitHolder.getInstance().clearConfig();
             getWeakHandler().removeCallbacksAndMessages(null);
            AppLifecycleManager.getInstance().removeFrontBackSwitchListener(foregroundListener);
        }
        restarting = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes each touch to NBSGestureInstrument before normal dispatch; the lifecycle overrides
     * below likewise only bracket the super calls with NBS tracing calls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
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

 
    /**
     * Handles the first-load result: a clock offset shows PunchFragment with type 2 and zero
     * flags; a record view shows PunchFragment directly; otherwise a schedule with
     * punchCountStatus 1 shows PunchGroupFragment and anything else PunchFragment.
     */
    public Observer<Resource2<AttendanceRulesResponse>> rulesObserver = new Observer<Resource2<AttendanceRulesResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<AttendanceRulesResponse> attendanceRulesResponseResource) {
            if (NullCheckUtils.isNotNull(attendanceRulesResponseResource) && attendanceRulesResponseResource.isSuccess()) {
                AttendanceRulesResponse response = attendanceRulesResponseResource.data;
                if (response != null && response.isSuccess()) {
                    AttendanceRulesBean bean = attendanceRulesResponseResource.data.getData();
                    topTitleLayout.setLoaded(true);
                    if (null != bean) {
                        // Uses the server time in the response to detect a device clock that is
                        // off; the early return leaves loading to showPunchFragment.
                        if (DateTimeUtils.isClockOffset(bean.getCurrentTime())) {
                            topTitleLayout.setLoaded(true);
                            getWeakHandler().postDelayed(this::showTimeDifferenceToast, POST_DELAY_MS);
                            showPunchFragment(2, wifiCard, 0, 0, bean.getPunchNameList());
                            return;
                        } else {
                            AttendanceRules attendanceRules = bean.getAttendSchedule();
                            List<PunchLimitTimeBean> punchLimitTimeBeanList = bean.getPunchOnOffTimeList();
                            // hasRules is true when there is a single schedule or a non-empty
                            // schedule group, e.g. a null schedule with one group still counts as
                            // having rules.
                            boolean hasRules = attendanceRules != null || !CollectionUtils.isEmpty(bean.getAttendScheduleGroup());
                            int rangeRestriction = 0;
                            int facePunch = 0;
                            // Range restriction and face punch come only from the first group
                            // entry; with no groups both stay 0.
                            if (!CollectionUtils.isEmpty(bean.getAttendScheduleGroup())) {
                                rangeRestriction = bean.getAttendScheduleGroup().get(0).getRangeRestriction();
                                facePunch = bean.getAttendScheduleGroup().get(0).getFacePunch();
                            }

                            // The record view stops here, before the title and user header get
                            // rules data.
                            if (viewType == 1) {
                                showPunchFragment(viewType, wifiCard, rangeRestriction, facePunch, bean.getPunchNameList());
                                return;
                            }

                            topTitleLayout.setHasAttendanceRules(hasRules);
                            userInfoLayout.setAttendanceRulesBean(bean);
                            // Copies the flags and on/off time list into the schedule because
                            // PunchGroupFragment receives only that object.
                            if (NullCheckUtils.isNotNull(attendanceRules) && attendanceRules.getPunchCountStatus() == 1) {
                                attendanceRules.setFacePunch(facePunch);
                                attendanceRules.setRangeRestriction(rangeRestriction);
                                attendanceRules.setPunchOnOffTimeList(punchLimitTimeBeanList);
                                showPunchGroupFragment(attendanceRules);
                            } else {
                                showPunchFragment(viewType, wifiCard, rangeRestriction, facePunch, bean.getPunchNameList());
                            }
                        }
                    } else {
                        // A successful response without data still shows PunchFragment, with zero
                        // flags and a null name list.
                        showPunchFragment(viewType, wifiCard, 0, 0, null);
                    }
                } else {
                    String msg = getResources().getString(R.string.request_failed_quit_try_again);
                    topTitleLayout.setLoaded(true);
                        // Prefers the server's message over the generic retry text when one is
                        // present.
                        if (NullCheckUtils.isNotNull(attendanceRulesResponseResource.data) && !StringUtils3.isEmpty(attendanceRulesResponseResource.data.getMsg())) {
                        msg = attendanceRulesResponseResource.data.getMsg();
                    }
                    CxToast.makeText(getApplicationContext(), msg).show();
                }
            } else if (NullCheckUtils.isNotNull(attendanceRulesResponseResource) && attendanceRulesResponseResource.isError()) {
                String msg = getResources().getString(R.string.request_failed_quit_try_again);
                topTitleLayout.setLoaded(true);
                CxToast.makeText(getApplicationContext(), msg).show();
            }
            // Also reached by a resource that is neither success nor error, so loading is cleared
            // in every path except the early returns.
            viewModel.setLoading(false);
        }

        private void showTimeDifferenceToast() {
            ToastUtils.getInstance().showSimpleMessage(WiFiPunchMainActivity.this, getResources().getString(R.string.local_server_difference_time));
        }
    };

    /**
     * Handles the foreground reload: it only reacts when the device clock is off, switching to
     * PunchFragment type 2; in every other case the current fragment stays and loading is cleared.
     */
    public Observer<Resource2<AttendanceRulesResponse>> rulesRetryObserver = new Observer<Resource2<AttendanceRulesResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<AttendanceRulesResponse> attendanceRulesResponseResource) {
            if (NullCheckUtils.isNotNull(attendanceRulesResponseResource) && attendanceRulesResponseResource.isSuccess()) {
                AttendanceRulesResponse response = attendanceRulesResponseResource.data;
                if (response != null && response.isSuccess()) {
                    AttendanceRulesBean bean = attendanceRulesResponseResource.data.getData();
                    //判断时间是否正确
                    if (null != bean && DateTimeUtils.isClockOffset(bean.getCurrentTime())) {
                        getWeakHandler().postDelayed(this::showTimeDifferenceToast, POST_DELAY_MS);
                        showPunchFragment(2, wifiCard, 0, 0, bean.getPunchNameList());
                        return;
                    }
                }
            }
            viewModel.setLoading(false);
        }

        private void showTimeDifferenceToast() {
            ToastUtils.getInstance().showSimpleMessage(WiFiPunchMainActivity.this, getResources().getString(R.string.local_server_difference_time));
        }
    };

    /**
     * Date is the current time formatted by formatHourKey; the same values feed the sign in
     * requestPunchData.
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        queryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        queryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // Integer.parseInt throws NumberFormatException if the account's puid is null or not
        // numeric.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        return queryParams;
    }

    /**
     * Only the view with id textTv triggers a restart; the NBS enter and exit calls bracket every
     * click.
     */
    private void onTitleClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.textTv) {
            restartActivity();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Left title view click behaves like the system back button.
     */
    private void onBackClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

}
