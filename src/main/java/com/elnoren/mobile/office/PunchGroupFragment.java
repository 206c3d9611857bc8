/*
 * Shows one day's punch (clock-in) records as a list and drives punching and re-punching for them.
 * onCreate reads AttendanceRules from the arguments. onCreateView builds the initial records from
 * those rules, wires PunchViewModel LiveData, EventBus and the face-capture singletons, then
 * requests records and location permission. A punch tap may first go through face capture, then
 * startPunch or tryPunchAtPosition choose between an abnormal-punch dialog, a confirm dialog and
 * direct submission, with buildPunchParams reading stateLayout and adapter state. Results come
 * back through the observers, which merge the returned record into punchRecords and redraw the
 * list.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.SimpleActivityStateListener;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.AbNormalDialogParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.PunchBean;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.utils.CameraCaptureHelper;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.FaceCaptureRecognitionLifeOwner;
import com.elnoren.mobile.office.utils.FaceMatchClientRWChecker;
import com.elnoren.mobile.office.utils.LiveDataBus;
import com.elnoren.mobile.office.utils.LocationProviderMonitor;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.mobile.office.utils.PunchRecordHelper;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.ToastUtils;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchOperationPanel;
import com.elnoren.mobile.office.widget.PunchStateLayout;
import com.elnoren.mobile.office.widget.WifiPunchAbnormalDialog;
import com.elnoren.mobile.office.widget.WifiPunchConfirmCancelDialog;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.book.ThrottleGate;
import app.util4.SafeRunner;

/**
 * 签到记录列表
 */

@NBSInstrumented
public class PunchGroupFragment extends PunchBaseFragment implements PunchSettingsListener {

    /**
     * Bundle key that newInstance writes the rules under and onCreate reads them back from.
     */
    public static final String ATTENDANCE_RULES_KEY = "attendanceRules";
    public NBSTraceUnit _nbs_trace;
    public RecyclerView recyclerView;
    public WifiPunchAbnormalDialog punchDialog;
    public AttendanceRules attendanceRules;
    /**
     * Final and handed to the adapter once in initView, so it is changed in place (clear, addAll,
     * merges) and the adapter only shows changes after notifyDataSetChanged.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    public PunchViewModel viewModel;
    public PunchOperationPanel operationPanel;
    public PunchStateLayout stateLayout;
    public PunchLoadingView loadingView;
    public PunchGroupAdapter adapter;
    public CameraCaptureHelper photoHelper;//上传拍照图片
    /**
     * Face image from the last face collection; onFaceCollected sets it, buildPunchParams copies
     * it into every punch request, and onDestroy clears it.
     */
    public String faceBase64;
    /**
     * Created in initView; asks for location permission on view creation, on connectivity changes
     * and on an activity result with request code 1.
     */
    public PunchLocationPermission refreshHelper;

    /**
     * Method-reference fields, so the same listener instances are reused at every registration.
     */
    public final View.OnClickListener retryListener = this::onRetryClick;
    public final LocationProviderMonitor.ProviderListener permissionCallback = this::onWifiStateChanged;
    public final View.OnClickListener punchClickListener = this::onPunchPanelClick;

    /**
     * Row callbacks from the adapter; tapping a row itself does nothing.
     */
    public final PunchGroupAdapter.OnPunchActionListener adapterListener = new PunchGroupAdapter.OnPunchActionListener() {
        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onUpdatePunchClick(int position) {
            // The row index is stored in stateLayout first, because onPunchUpdateClick,
            // tryPunchAtPosition, buildPunchParams and the result handlers all read the position
            // from there.
            stateLayout.setUpdatePunchPosition(position);
            onPunchUpdateClick();
        }

        @Override
        public void onRemarkClick(int position) {
            // Builds a read-only view of the stored record; setViewRemark(true) makes
            // showPunchDialog take the Wi-Fi flag from the record's Wi-Fi name and skip filling in
            // the current time and location.
            AbNormalDialogParams params = new AbNormalDialogParams();
            params.setClockTime(DateTimeUtils.formatHourMinute(punchRecords.get(position).getClockinDate()));
            params.setRemark(punchRecords.get(position).getRemark());
            params.setPicture(punchRecords.get(position).getPicture());
            params.setWifiName(punchRecords.get(position).getWifiName());
            params.setLocation(punchRecords.get(position).getClockinAddress());
            params.setViewRemark(true);
            showPunchDialog(params, null);
        }
    };

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // Only Boolean.TRUE shows the loading view; FALSE and null both hide it.
            loadingView.setLoadingVisibility(aBoolean == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * These observers are attached in registerListeners to the view lifecycle owner, so they
     * detach when the view is destroyed.
     */
    public final Observer<Resource2<PunchRecordResponse>> recordObserver = this::handleRecordResult;
    /**
     * Success dialogs from getPunchInfo fall back to the operation panel's punch name; those from
     * getPunchResult fall back to an empty name.
     */
    public final Observer<PunchResponse> punchObserver = this::dispatchPunchResultWithName;
    public final Observer<PunchResponse> abnormalPunchObserver = this::dispatchPunchResult;
    public final Observer<CommonResponse<CommonFieldsBean>> faceStatusObserver = this::onFaceStatusResult;

    /**
     * Re-checks the network and location state when an activity comes back to the foreground, but
     * only while this fragment is attached and no POI is chosen.
     */
    public final ActivityStateListener appForegroundCallback = new SimpleActivityStateListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (isAdded() && stateLayout.isPoiMissing()) {
                refreshLocationState();
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            // Dropping the chosen POI on background means a place picked earlier is not reused
            // after the app returns.
            stateLayout.setPoiInfo(null);
        }
    };

    /**
     * Rules travel as a Parcelable argument, so they are restored with the fragment.
     */
    public static PunchGroupFragment newInstance(AttendanceRules attendanceRules) {
        PunchGroupFragment fragment = new PunchGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ATTENDANCE_RULES_KEY, attendanceRules);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered on the main thread by EventBus; the punch text is refreshed for every auto-punch
     * event, but records are reloaded only once auto-punching reports it has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoPunchingHandle(AutoPunchSettings autoPunchingEvent) {
        operationPanel.updatePunchText();
        if (autoPunchingEvent.getAutoPunchingFinish()) {
            reloadPunchRecords();
        }
    }

    /**
     * The pref is written only when the event is read, so this path can only store true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(RedDotEvent event) {
        if (event.isRead()) {
            OfficePrefs.setPopupWindowRedDot(getActivity(), event.isRead());
        }
    }

    /**
     * Fed by the LiveDataBus key "update_punch_location_wifi"; only an exact TRUE triggers a
     * location refresh.
     */
    private void onPunchLocationWifiChanged(Boolean aBoolean) {
        if (aBoolean == Boolean.TRUE) {
            refreshLocationState();
        }
    }

    /**
     * Click handler for the retry dialog; only the button with id textTv dismisses toasts and
     * reloads records. The instrumentation enter and exit calls bracket the handler.
     */
    private void onRetryClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.textTv) {
            ToastUtils.getInstance().dismissAll();
            reloadPunchRecords();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The provider flag is ignored; the Wi-Fi state is queried directly and the location state is
     * refreshed only when Wi-Fi is enabled.
     */
    private void onWifiStateChanged(boolean b) {
        if (PunchUtils.isWifiEnabled(getActivity())) {
            refreshLocationState();
        }
    }

    private void onPunchPanelClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onPunchButtonClick();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Without rules the host activity is finished, and onCreateView then returns null, so no
     * views, observers or listeners are set up.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (NullCheckUtils.isNotNull(arguments)) {
            attendanceRules = arguments.getParcelable(ATTENDANCE_RULES_KEY);
        }

        if (NullCheckUtils.isNull(attendanceRules) && NullCheckUtils.isNotNull(getActivity())) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (NullCheckUtils.isNull(attendanceRules)) {
            return null;
        }
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment", container);
        // Order matters: initView creates viewModel, adapter, panels, photoHelper and
        // refreshHelper, which registerListeners, reloadPunchRecords and the permission request
        // all use.
        View root = inflater.inflate(R.layout.fragment_wifi_punch, container, false);
        initView(root);
        registerListeners();
        reloadPunchRecords();
        refreshHelper.requestLocationPermission();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment");
        return root;
    }

    /**
     * operationPanel is null when onCreateView returned early; stateLayout is set at the same time
     * in initView, so one check guards both.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (NullCheckUtils.isNotNull(operationPanel)) {
            operationPanel.releaseResources();
            stateLayout.stopLocating();
        }
        // Clears pending posts such as the 200 ms delayed onFaceCollected and deferred adapter
        // refreshes, so they cannot run after destroy.
        getHandler().removeCallbacksAndMessages(null);
        ToastUtils.getInstance().dismissAll();
        unregisterReceiversAsync();
        LocationProviderMonitor.getInstance().removeListener(getActivity().getLocalClassName());
        // Both face singletons got this fragment as their callback in registerListeners and are
        // released here to drop that reference.
        FaceCaptureRecognitionLifeOwner.getInstance().release();
        FaceMatchClientRWChecker.getInstance().release();
        faceBase64 = null;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.office.PunchGroupFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The isRegistered check stops a second EventBus registration when the view is rebuilt on the
     * same fragment instance, since unregistering happens only in onDestroy.
     */
    public final void registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        viewModel.getLoading().observe(getViewLifecycleOwner(), loadingObserver);
        viewModel.getPunchRecords().observe(getViewLifecycleOwner(), recordObserver);
        viewModel.getPunchInfo().observe(getViewLifecycleOwner(), punchObserver);
        viewModel.getPunchResult().observe(getViewLifecycleOwner(), abnormalPunchObserver);
        viewModel.getCommonResult().observe(getViewLifecycleOwner(), faceStatusObserver);
        adapter.setOnItemClickListener(adapterListener);

        operationPanel.getPunchLayout().setOnClickListener(punchClickListener);
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(appForegroundCallback);
        registerReceivers();

        LiveDataBus.getInstance().getTypedLiveData("update_punch_location_wifi", Boolean.class)
                .observe(getViewLifecycleOwner(), this::onPunchLocationWifiChanged);
        // The provider listener is keyed by the activity's class name. It is added only when Wi-Fi
        // is not connected, and onDestroy always removes it.
        if (!ImageLoader2.isWifiConnected(getActivity())) {
            LocationProviderMonitor.getInstance()
                    .addListener(getActivity().getLocalClassName(), permissionCallback)
                    .register(getActivity());
        }
        // Face-capture results come back to this fragment through
        // onPunchSettingChangedWithMessage.
        FaceCaptureRecognitionLifeOwner.getInstance().setFaceCameraTools(photoHelper).setFaceRecognitionCallback(this);
        FaceMatchClientRWChecker.getInstance().setCallback(this);
    }

    public void refreshLocationState() {
        stateLayout.checkNetworkState();
    }

    /**
     * Marks the list as not loaded and shows loading before asking the view model for fresh
     * records; loading is turned off again by refreshPunchList on success or by handleRecordResult
     * on error.
     */
    public final void reloadPunchRecords() {
        stateLayout.setPunchRecordListLoaded(false);
        viewModel.setLoading(true);
        viewModel.refreshQueryParams(null);
    }

    /**
     * Success with data goes to handleRecordResponse; an error hides loading, resets the state and
     * offers a retry dialog. Any other state, a null resource or success without data does
     * nothing.
     */
    private void handleRecordResult(Resource2<PunchRecordResponse> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isSuccess() && resource.data != null) {
            handleRecordResponse(resource.data);
        } else if (NullCheckUtils.isNotNull(resource) && resource.isError()) {
            viewModel.setLoading(false);
            stateLayout.resetPunchRecord();
            ToastUtils.getInstance().showMessageDialog(getActivity(), getResources().getString(R.string.request_failed_confirm_try_again), retryListener);
        }
    }

    /**
     * The server list is merged into punchRecords only when it is non-empty, but refreshPunchList
     * runs either way, so selection and loading are reset even for an empty day.
     */
    public final void handleRecordResponse(PunchRecordResponse data) {
        LiveDataBus.getInstance().getTypedLiveData("set_manager", Boolean.class).setValue(data.getData().isManager());
        if (!CollectionUtils.isEmpty(data.getData().getClockinList())) {
            PunchRecordHelper.applyPunchRecords(attendanceRules.getPunchTimeStr(), punchRecords, data.getData().getClockinList());
        }
        refreshPunchList();
    }

    /**
     * When complete is false the collected image is kept and the punch continues, as a re-punch at
     * the stored position or a normal punch. When it is true a success dialog is shown, and its
     * confirm restarts face loading with the same updatePunch flag.
     */
    private void onFaceCollected(boolean complete, String base64, boolean updatePunch) {
        viewModel.setLoading(false);
        if (!complete) {
            faceBase64 = base64;
            if (updatePunch) {
                tryPunchAtPosition();
            } else {
                startPunch();
            }
        } else {
            showFaceCollectSuccess(updatePunch);
        }
    }

    public final void onFaceStatusResult(CommonResponse<CommonFieldsBean> commonResult) {
        // -1 is passed on when the response is null or not successful; otherwise the server's
        // result value is passed to the state layout.
        int result = -1;
        if (commonResult != null && commonResult.isSuccess()) {
            result = commonResult.getData().getResult();
        }
        stateLayout.updateNetworkStatus(result);
    }

    public final void dispatchPunchResult(PunchResponse response) {
        // onPunchResult is declared to throw Throwable, so it is run through SafeRunner.runQuietly
        // rather than called directly from the observer.
        SafeRunner.runQuietly(() -> onPunchResult(response));
    }

    private void onPunchResult(PunchResponse response) throws Throwable {
        PunchBean punchBean = response.getData();
        // The punch button is re-enabled and loading hidden before branching, so this happens for
        // success, failure and message-only responses alike.
        operationPanel.setPunchClick(true);
        viewModel.setLoading(false);
        if (response.isSuccess() && punchBean != null) {
            PunchRecord record = punchBean.getPunch();
            if (record != null) {
                LastPunchTimeManager.getInstance().recordPunchTime(record.getClockinDate());
                PunchRecordHelper.mergePunchRecordAt(punchRecords, record);
                // -1 means no row was chosen for re-punching, so the dialog gets an empty name.
                String punchName = stateLayout.getUpdatePunchPosition() != -1 ? punchRecords.get(stateLayout.getUpdatePunchPosition()).getPunchName() : "";
                ToastUtils.getInstance().showNamedPunchDialog(getActivity(), record.getDuty(), record.getClockinDate(), punchName);
                refreshPunchList();
            }
        } else if (punchBean != null) {
            String text = punchBean.getUname();
            String textHint = String.format(getResources().getString(R.string.punch_abnormal_text_hint), text);
            SpannableString spannable = new SpannableString(textHint);
            // The user name is highlighted at its first occurrence in the formatted hint; for a
            // hint "Ann ..." with name "Ann", start is 0 and both spans cover characters 0 to 3.
            int start = textHint.indexOf(text);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
            spannable.setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(styleSpan, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbNormalDialogParams params = new AbNormalDialogParams(false, true);
            showPunchDialog(params, spannable);
        } else {
            // Neither a record nor a bean came back, so only the server message is shown.
            ToastUtils.getInstance().showSimpleMessage(getActivity(), response.getMsg());
        }
    }

    public final void dispatchPunchResultWithName(PunchResponse response) {
        SafeRunner.runQuietly(() -> onPunchResultWithName(response));
    }

    /**
     * Same flow as onPunchResult, except the success dialog falls back to the operation panel's
     * punch name when no re-punch position is set.
     */
    private void onPunchResultWithName(PunchResponse response) throws Throwable {
        operationPanel.setPunchClick(true);
        viewModel.setLoading(false);
        PunchBean punchBean = response.getData();
        if (response.isSuccess() && punchBean != null) {
            PunchRecord record = punchBean.getPunch();
            if (record != null) {
                LastPunchTimeManager.getInstance().recordPunchTime(record.getClockinDate());
                PunchRecordHelper.mergePunchRecordAt(punchRecords, record);
                String punchName = operationPanel.getPunchName();
                punchName = stateLayout.getUpdatePunchPosition() != -1 ? punchRecords.get(stateLayout.getUpdatePunchPosition()).getPunchName() : punchName;
                ToastUtils.getInstance().showNamedPunchDialog(getActivity(), record.getDuty(), record.getClockinDate(), punchName);
                refreshPunchList();
            }
        } else if (punchBean != null) {
            String text = punchBean.getUname();
            String textHint = String.format(getResources().getString(R.string.punch_abnormal_text_hint), text);
            SpannableString spannable = new SpannableString(textHint);
            int start = textHint.indexOf(text);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
            spannable.setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(styleSpan, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbNormalDialogParams params = new AbNormalDialogParams(false, true);
            showPunchDialog(params, spannable);
        } else {
            ToastUtils.getInstance().showSimpleMessage(getActivity(), response.getMsg());
        }
    }

    /**
     * Checks run in order and the first match shows a dialog: too-early off-duty, too-late
     * on-duty, non-attendance Wi-Fi, then non-mobile punch. Only when none match is a normal punch
     * submitted. A repeat call while ThrottleGate.isThrottled(500) is true only shows a toast.
     */
    public final void startPunch() {
        if (ThrottleGate.isThrottled(500)) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }

        if (stateLayout.canPunch()) {
            hidePunchLoading();
            int position = adapter.getSelectedPosition();
            PunchRecord punchRecord = adapter.getSelectedRecord();

            if (PunchRecordHelper.isTooEarlyOffDuty(attendanceRules, position)) {
                String offDuty = getResources().getString(R.string.off_work);
                String punchName = NullCheckUtils.isNotNull(punchRecord) ? punchRecord.getPunchName() : offDuty;
                String hint = String.format(getResources().getString(R.string.early_leave_punch_tips_punch_name), punchName);
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else if (PunchRecordHelper.isTooLateOnDuty(attendanceRules, position)) {
                showPunchDialog(new AbNormalDialogParams(true, false), null);
            } else if (stateLayout.isNonAttendanceWifi()) {
                String onDuty = getResources().getString(R.string.on_duty);
                String offDuty = getResources().getString(R.string.off_work);
                // Even positions are on-duty and odd ones off-duty; position 3 gives the off-duty
                // label. The selected record's own name wins when there is one.
                String punchName = position % 2 != 0 ? offDuty : onDuty;
                punchName = NullCheckUtils.isNotNull(punchRecord) ? punchRecord.getPunchName() : punchName;
                String hint = String.format(getResources().getString(R.string.non_effective_wifi_punch_tips), punchName);
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else if (stateLayout.isNonMobilePunch()) {
                String onDuty = getResources().getString(R.string.on_duty);
                String offDuty = getResources().getString(R.string.off_work);
                String punchName = position % 2 != 0 ? offDuty : onDuty;
                punchName = NullCheckUtils.isNotNull(punchRecord) ? punchRecord.getPunchName() : punchName;
                String hint = String.format(getResources().getString(R.string.non_effective_4G_punch_tips), punchName);
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else {
                // Normal punch: not abnormal, no remark, no picture, location not modified.
                PunchParams params = buildPunchParams(false, "", "", false);
                submitPunch(params);
            }
        }
    }

    public final void hidePunchLoading() {
        stateLayout.resetPunchRecord();
    }

    @Override
    public void onConnectivityOrStateChanged() {
        super.onConnectivityOrStateChanged();
        refreshHelper.requestLocationPermission();
    }

    /**
     * For face punch, the face data is loaded with updatePunch false, and the result comes back
     * through onPunchSettingChangedWithMessage and onFaceCollected to startPunch.
     */
    public final void onPunchButtonClick() {
        if (!stateLayout.canPunch()) {
            return;
        }
        if (stateLayout.isFacePunch()) {
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(false).loadFaceData(getContext());
        } else {
            startPunch();
        }
    }

    /**
     * Same as onPunchButtonClick, but with updatePunch true, so a face result continues in
     * tryPunchAtPosition.
     */
    public final void onPunchUpdateClick() {
        if (!stateLayout.canPunch()) {
            return;
        }
        if (stateLayout.isFacePunch()) {
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(true).loadFaceData(getContext());
        } else {
            tryPunchAtPosition();
        }
    }

    @Override
    public void onAutoPunchSettingChanged(boolean success, boolean enable) {
        // Only hides loading; the success and enable flags are not used here.
        viewModel.setLoading(false);
    }

    @Override
    public void onPunchSettingChangedWithMessage(boolean complete, boolean success, String messageData) {
        // The handler delay is 200 ms. The arguments go to onFaceCollected in a different order:
        // messageData becomes base64, and success becomes updatePunch.
        getHandler().postDelayed(() -> onFaceCollected(complete, messageData, success), 200);
    }

    /**
     * Confirm handler for the face-success dialog; only the textTv button restarts face loading
     * with the same updatePunch flag.
     */
    private void onFaceCollectConfirm(boolean updatePunch, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.textTv) {
            ToastUtils.getInstance().dismissAll();
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(updatePunch).loadFaceData(getContext());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Re-punch path for the row stored in stateLayout. Unlike startPunch, too-late on-duty is
     * checked before too-early off-duty, and when no check matches a confirmation dialog is shown
     * instead of submitting at once.
     */
    public final void tryPunchAtPosition() {
        if (ThrottleGate.isThrottled(500)) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }

        if (stateLayout.canPunch()) {
            PunchRecord punchRecord = punchRecords.get(stateLayout.getUpdatePunchPosition());
            if (PunchRecordHelper.isTooLateOnDuty(attendanceRules, stateLayout.getUpdatePunchPosition())) {
                showPunchDialog(new AbNormalDialogParams(true, false), null);
            } else if (PunchRecordHelper.isTooEarlyOffDuty(attendanceRules, stateLayout.getUpdatePunchPosition())) {//过早下班打卡提示
                String offDuty = getResources().getString(R.string.off_work);
                String punchName = NullCheckUtils.isNotNull(punchRecord) ? punchRecord.getPunchName() : offDuty;
                String hint = String.format(getResources().getString(R.string.early_leave_punch_tips_punch_name), punchName);
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else if (stateLayout.isNonAttendanceWifi()) {
                String hint = String.format(getResources().getString(R.string.non_effective_wifi_punch_tips), punchRecord.getPunchName());
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else if (stateLayout.isNonMobilePunch()) {
                String hint = String.format(getResources().getString(R.string.non_effective_4G_punch_tips), punchRecord.getPunchName());
                showPunchDialog(new AbNormalDialogParams(false, false), new SpannableString(hint));
            } else {
                showUpdatePunchDialog(punchRecords.get(stateLayout.getUpdatePunchPosition()));
            }
        }
    }

    /**
     * When a re-punch position is set, duty and seq come from it; otherwise they come from the
     * adapter's selected row. Even index gives duty 1 and odd gives duty 2, and seq is index + 1:
     * index 2 gives duty 1, seq 3, and index 3 gives duty 2, seq 4.
     */
    public final PunchParams buildPunchParams(boolean abNormalPunch, String remark,
                                              String picture, boolean isModifyLocation) {
        PunchParams punchParams = new PunchParams();
        punchParams.setAbnormalPunch(abNormalPunch);
        punchParams.setBdLocation(stateLayout.getBDLocation());
        punchParams.setPoiInfo(stateLayout.getPoiInfo());
        punchParams.setRemark(remark);
        punchParams.setUpdatePunchPosition(stateLayout.getUpdatePunchPosition());
        punchParams.setShouldPunchPosition(adapter.getSelectedPosition());
        punchParams.setObjectId(picture);
        punchParams.setShowIcon(isModifyLocation);
        punchParams.setFacePictureBase64(faceBase64);
        punchParams.setWiFiPunch(stateLayout.isWifiAttendance());
        punchParams.setWiFiBean(stateLayout.getWifiBean());
        if (stateLayout.isUpdatePunchPositionSet()) {
            punchParams.setDuty(stateLayout.getUpdatePunchPosition() % 2 ==
                    0 ? 1 : 2);
            punchParams.setSeq(stateLayout.getUpdatePunchPosition() + 1);
        } else {
            punchParams.setDuty(adapter.getSelectedPosition() % 2 ==
                    0 ? 1 : 2);
            punchParams.setSeq(adapter.getSelectedPosition() + 1);
        }
        return punchParams;
    }

    public final void initView(@NonNull View root) {
        // Scoped to this fragment, so the same view model survives a rebuild of the view.
        viewModel = new ViewModelProvider(this).get(PunchViewModel.class);
        operationPanel = root.findViewById(R.id.punchOperationPanel);
        stateLayout = root.findViewById(R.id.punchStateLayout);
        loadingView = root.findViewById(R.id.punchLoadingView);
        recyclerView = root.findViewById(R.id.punchRecordRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Cleared first because a rebuilt view runs initView again on the same list; the rows are
        // regenerated from the rules with the on-duty and off-duty labels.
        punchRecords.clear();
        punchRecords.addAll(PunchRecordHelper.buildPunchRecords(attendanceRules, new String[]{
                getResources().getString(R.string.on_duty),
                getResources().getString(R.string.off_work)}));
        adapter = new PunchGroupAdapter(punchRecords);
        recyclerView.setAdapter(adapter);
        operationPanel.setFacePunch(attendanceRules.getFacePunch())
                .setPunchLayoutVisible(View.VISIBLE)
                .startTimer();
        // stateLayout gets the fragment, view model and operation panel, since it drives the panel
        // and the network and location checks used by the punch paths.
        stateLayout.setFragment(this)
                .setPunchViewModel(viewModel)
                .setFacePunch(attendanceRules.getFacePunch())
                .setRangeRestriction(attendanceRules.getRangeRestriction())
                .setupPunchOperationPanel(operationPanel);
        photoHelper = new CameraCaptureHelper(this);
        refreshHelper = new PunchLocationPermission(this);
    }

    /**
     * For remark viewing, the Wi-Fi flag comes from whether the stored record has a Wi-Fi name;
     * otherwise it follows the current attendance mode. For a new later punch, the current time,
     * the location (POI address plus name, else a description of the BD location) and, when not on
     * Wi-Fi, the current Wi-Fi name are filled in.
     */
    public final void showPunchDialog(AbNormalDialogParams params, Object content) {
        if (params.isViewRemark()) {
            boolean isBlank = StringUtils3.isBlank(params.getWifiName());
            params.setWifiPunch(!isBlank);
        } else {
            params.setWifiPunch(stateLayout.isWifiAttendance());
        }

        if (!params.isViewRemark() && params.isLaterPunch()) {
            params.setClockTime(DateTimeUtils.formatHourMinute(System.currentTimeMillis()));
            if (stateLayout.getPoiInfo() != null) {
                params.setLocation(stateLayout.getPoiInfo().address + stateLayout.getPoiInfo().name);
            } else {
                params.setLocation(PunchUtils.getLocationDescription(stateLayout.getBDLocation()));
            }

            if (!ImageLoader2.isWifiConnected(getActivity())) {
                params.setWifiName(PunchUtils.getWifiNameOf(PunchUtils.getCurrentWifi(getActivity())));
            }
        }
        // Kept in punchDialog so that a photo returned to onActivityResult can be shown in it. The
        // upload callbacks toggle loading, and confirm submits an abnormal punch with the remark
        // and uploaded object id.
        punchDialog = new WifiPunchAbnormalDialog.Builder(getActivity())
                .setUploadFileListener(new WifiPunchAbnormalDialog.OnUploadFileListener() {
                    @Override
                    public void onUploadFailed() {
                        viewModel.setLoading(false);
                        operationPanel.setPunchClick(true);
                    }

                    @Override
                    public void onUploadStart() {
                        viewModel.setLoading(true);
                    }

                    @Override
                    public void onPunchConfirm(String remark, String objectId, boolean isModifyLocation) {
                        submitPunchWithRemark(remark, objectId, isModifyLocation);
                    }
                })
                .setContent(content)
                .setParams(params)
                .setFaceCameraTools(photoHelper)
                .build();
        punchDialog.show();
    }

    /**
     * On confirm, with one schedule and a re-punch position set, the seq is replaced by the
     * record's own seq when that is non-zero and differs; position 2 gives seq 3, but a record seq
     * of 1 makes it 1. A row with a non-zero id is modified, otherwise a new punch is sent. Cancel
     * does nothing.
     */
    public final void showUpdatePunchDialog(PunchRecord record) {
        new WifiPunchConfirmCancelDialog.Builder(getActivity())
                .setListener(new WifiPunchConfirmCancelDialog.OnConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        PunchParams punchParams = buildPunchParams(false, "", "", false);
                        if (attendanceRules.getScheduleNum() == 1
                                && stateLayout.isUpdatePunchPositionSet()
                                && punchParams.getSeq() != record.getSeq()
                                && record.getSeq() != 0) {
                            punchParams.setSeq(record.getSeq());
                        }

                        if (stateLayout.isUpdatePunchPositionSet()
                                && punchRecords.get(stateLayout.getUpdatePunchPosition()).getId() != 0) {
                            punchParams.setPunchRecord(record);
                            submitModifiedPunch(punchParams);
                        } else {
                            submitPunch(punchParams);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build().show();
    }

    /**
     * updatePunchStatus must run first because it sets the selected position that the scroll uses;
     * then the list is redrawn and loading and punch state are reset.
     */
    public final void refreshPunchList() {
        updatePunchStatus();
        recyclerView.scrollToPosition(adapter.getSelectedPosition());
        refreshPunchRecordsList();
        viewModel.setLoading(false);
        stateLayout.resetPunchRecord();
    }

    public final void refreshPunchRecordsList() {
        // RecyclerView rejects notifyDataSetChanged while it is computing layout, so the refresh
        // is posted to the handler instead.
        if (recyclerView.isComputingLayout()) {
            getHandler().post(this::refreshAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public final void updatePunchStatus() {
        // getMidTimeSeq returns the current duty at index 0 and the current row at index 1.
        int[] array = PunchRecordHelper.getMidTimeSeq(attendanceRules.getPunchTimeArray(), punchRecords);
        int duty = array[0];
        int currentPosition = array[1];
        adapter.setSelectedPosition(currentPosition);
        boolean isPunchFinished = false;
        if (!CollectionUtils.isEmpty(punchRecords)) {
            PunchRecord lastRecord = punchRecords.get(punchRecords.size() - 1);
            // The day counts as finished when the last row has a clock-in time and is an off-duty
            // (duty 2) punch.
            if (lastRecord.getClockinDate() != 0 && lastRecord.getDuty() == 2) {
                isPunchFinished = true;
            }
        }
        String punchName = "";
        // The name is read only for an index inside the list; with 4 rows, index -1 or 4 leaves it
        // empty.
        if (currentPosition >= 0 && currentPosition <= punchRecords.size() - 1) {
            punchName = punchRecords.get(currentPosition).getPunchName();
        }
        operationPanel.setStartSelected(duty == 1)
                .setDuty(duty)
                .setPunched(isPunchFinished)
                .setPunchName(punchName)
                .updateSwitchText()
                .updatePunchText();
    }

    public final void submitPunch(PunchParams punchParams) {
        // The button is disabled until a punch result observer calls setPunchClick(true).
        operationPanel.setPunchClick(false);
        viewModel.setLoading(true);
        viewModel.submitPunchInfo(punchParams, true);
    }

    /**
     * 修改已有打卡记录
     */
    public final void submitModifiedPunch(PunchParams punchParams) {
        // Requests without a record are dropped; the button is not disabled here, and
        // submitPunchWithRemark does that before calling.
        if (punchParams.getPunchRecord() == null) {
            return;
        }
        viewModel.setLoading(true);
        viewModel.submitPunch(punchParams, true);
    }

    public final void submitPunchWithRemark(String remark, String objectId, boolean isModifyLocation) {
        operationPanel.setPunchClick(false);
        // Dialog confirms are always sent as abnormal punches; an existing row at the re-punch
        // position (non-zero id) is modified, otherwise a new punch is submitted.
        PunchParams punchParams = buildPunchParams(true, remark, objectId, isModifyLocation);
        if (stateLayout.isUpdatePunchPositionSet()
                && punchRecords.get(stateLayout.getUpdatePunchPosition()).getId() != 0) {
            punchParams.setPunchRecord(punchRecords.get(stateLayout.getUpdatePunchPosition()));
            submitModifiedPunch(punchParams);
        } else {
            submitPunch(punchParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With a returned POI, it is stored and shown in the hint; when not on Wi-Fi, the POI
        // coordinates and the current Wi-Fi MAC are also sent to the view model.
        if (requestCode == 100 && data != null) {
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            if (NullCheckUtils.isNotNull(poiInfo)) {
                stateLayout.setPoiInfo(poiInfo)
                        .setHintText(String.format(getResources().getString(R.string
                                .not_enter_attendance_range), poiInfo.name));
                if (!ImageLoader2.isWifiConnected(getActivity())) {
                    viewModel.submitWifiPunch(PunchUtils.getPoiLatLng(poiInfo), PunchUtils.getCurrentWifi(getActivity()).getWifiMacAddress());
                }
            }
        } else if (requestCode == 1) {
            // Request code 1 re-requests location permission whether or not data came back.
            refreshHelper.requestLocationPermission();
        } else if (requestCode == 1000 && NullCheckUtils.isNotNull(data) && NullCheckUtils.isNotNull(photoHelper)) {
            JCameraResult resultBean = data.getParcelableExtra("data");
            // Only results with optMode 1 are used; the first image URI is stored through
            // photoHelper and its decoded bitmap is shown in the open punch dialog.
            if (resultBean != null && resultBean.getOptMode() == 1) {
                List<Uri> uris = resultBean.getImageUris();
                if (NullCheckUtils.isNull(uris) || uris.isEmpty()) {
                    return;
                }
                String path = photoHelper.setImageFromPath(getActivity(), uris.get(0).toString());
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
                punchDialog.showBitmap(bitmap);
            }
        } else if (requestCode == 1001 && NullCheckUtils.isNotNull(data)) {
            // Results for request code 1001 are passed to the face-capture singleton together with
            // the view model.
            FaceCaptureRecognitionLifeOwner.getInstance().onCameraResult(data, getContext(), viewModel);
        }
    }

    public final void showFaceCollectSuccess(boolean updatePunch) {
        // The success dialog's confirm reloads face data through onFaceCollectConfirm with the
        // same updatePunch flag.
        ToastUtils.getInstance().showMessageDialog(getContext(), getResources().getString(R.string.collect_face_success), view -> onFaceCollectConfirm(updatePunch, view));
    }

}
