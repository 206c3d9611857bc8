/*
 * Shows a user's punch (clock-in) records and lets them submit normal, update, abnormal and
 * face-verified punches. onCreate reads the arguments, then onCreateView runs initView,
 * bindObservers and initPunchData in that order, because the observers and data load use the
 * views, adapter and view model that initView creates. A punch click passes the
 * stateLayout.canPunch gate, optionally goes through asynchronous face capture, then builds
 * PunchParams from the current state and submits them through PunchViewModel. Replies come back
 * through LiveData observers that edit the shared punchRecords list in place and refresh the
 * adapter that wraps that same list. onDestroy undoes the registrations made during setup.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.PunchBean;
import com.elnoren.mobile.office.bean.PunchNameBean;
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
import app.book.ThrottleGate;
import app.util4.SafeRunner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打卡主页面Fragment
 */
@NBSInstrumented
public class PunchFragment extends PunchBaseFragment implements PunchSettingsListener {

    /**
     * Rebuilt on every showAbnormalDialog call; the camera result for request 1000 is shown in
     * whichever dialog this field holds at that moment.
     */
    public WifiPunchAbnormalDialog punchDialog;
    /**
     * From the arguments. Whether it is null decides which list handleRecordResponse uses and
     * whether isTodayPunch is recomputed; in view mode 1 a null card closes the activity.
     */
    public AttWifiCard wifiCard;
    /**
     * Stays true unless a card is given whose clock-in date differs, ignoring case, from today's
     * date string; the value is passed to the adapter.
     */
    public boolean isTodayPunch = true;
    /**
     * All three default to 0 when missing from the arguments. viewRecord 1 shows records only,
     * with no event bus or receivers; 2 hides the state layout and disables punching; any other
     * value is the full punch screen.
     */
    public int viewRecord, rangeRestriction, facePunch;
    /**
     * When the arguments hold none, onCreate replaces this with one default on-duty/off-duty name
     * pair.
     */
    public List<PunchNameBean> punchNameList;
    /**
     * Final, and the same instance is handed to the adapter, so every change is made in place
     * (clear, addAll, add, set) and must be followed by an adapter refresh.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    public PunchOperationPanel operationPanel;
    public PunchStateLayout stateLayout;
    public PunchLoadingView loadingView;
    /**
     * Asks for location permission after view creation, on connectivity changes outside mode 2,
     * and again when request 1 returns.
     */
    public PunchLocationPermission wifiHelper;
    public PunchViewModel viewModel;
    public UserPunchRecordAdapter recordAdapter;
    public RecyclerView recordRecyclerView;
    /**
     * Shared with the face capture singleton and the abnormal dialog, and used to turn a camera
     * result URI into a file path.
     */
    public CameraCaptureHelper pictureHelper;
    // 人脸识别照片
    public String facePicture;

    public NBSTraceUnit _nbs_trace;
    /**
     * Kept in a final field so the same instance that is registered with LocationProviderMonitor
     * is the one removed by key in onDestroy.
     */
    public final LocationProviderMonitor.ProviderListener locationCallback =
            this::onLocationPermission;
    public final View.OnClickListener punchClickListener = this::onPunchLayoutClick;
    /**
     * Item clicks do nothing. A location click starts the update flow for that row, and a picture
     * click previews that row's picture.
     */
    public final UserPunchRecordAdapter.PunchRecordClickListener recordActionListener =
            new UserPunchRecordAdapter.PunchRecordClickListener() {
                @Override
                public void onItemClick(int position) {
                }
                @Override
                public void onLocationClick(int position) {
                    // The position must be stored before the update flow starts, because
                    // punchUpdate and buildPunchParams read it back from stateLayout.
                    stateLayout.setUpdatePunchPosition(position);
                    onUpdatePunchClick();
                }
                @Override
                public void onPictureClick(int position) {
                    viewModel.previewPunchImage(getActivity(), punchRecords.get(position).getPicture());
                }
            };

    /**
     * Only a value that is Boolean.TRUE shows the spinner; false and null both hide it.
     */
    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isLoading) {
            loadingView.setLoadingVisibility(isLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Both the outer resource and the inner response must report success before the records are
     * rebuilt. A null resource, or one still loading, is ignored; any other failure stops the
     * spinner and resets the record state.
     */
    public final Observer<Resource2<PunchRecordResponse>> recordObserver = new Observer<Resource2<PunchRecordResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<PunchRecordResponse> resource) {
            if (NullCheckUtils.isNotNull(resource) && resource.isSuccess() && resource.data != null && resource.data.isSuccess()) {
                handleRecordResponse(resource.data);
            } else if (NullCheckUtils.isNotNull(resource) && !resource.isLoading()) {
                viewModel.setLoading(false);
                stateLayout.resetPunchRecord();
            }
        }
    };

    /**
     * New punch replies; the handler is wrapped because it is declared to throw Throwable.
     */
    public final Observer<PunchResponse> punchRecordObserver = response -> handleNewPunchAsync(response);

    /**
     * Update punch replies, wrapped the same way as new punch replies.
     */
    public final Observer<PunchResponse> punchStatusObserver = response -> handlePunchStatusAsync(response);

    /**
     * Forwards a result code, or -1, to the state layout.
     */
    public final Observer<CommonResponse<CommonFieldsBean>> resultObserver = response -> handleResultCode(response);

    /**
     * When the app comes back to the front, the location is refreshed only if the fragment is
     * attached, the mode is not view-only, and the POI is missing. Going to the back clears the
     * POI, so the next return triggers that refresh.
     */
    public final ActivityStateListener activityStateListener = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (isAdded() && viewRecord != 1 && stateLayout.isPoiMissing()) {
                refreshLocation();
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            stateLayout.setPoiInfo(null);
        }
    };

    /**
     * Builds the arguments that onCreate reads back. The name list is stored only when it is not
     * empty, and the cast means a non-empty list must be an ArrayList.
     */
    public static PunchFragment newInstance(int viewRecord, AttWifiCard wifiCard, int rangeRestriction, int facePunch, List<PunchNameBean> punchNameList) {
        PunchFragment fragment = new PunchFragment();
        Bundle args = new Bundle();
        args.putInt("viewRecord", viewRecord);
        args.putParcelable("wifiCard", wifiCard);
        args.putInt("rangeRestriction", rangeRestriction);
        args.putInt("facePunch", facePunch);
        if (!CollectionUtils.isEmpty(punchNameList)) {
            args.putParcelableArrayList("punchNameList", (ArrayList<PunchNameBean>) punchNameList);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread. The punch text is refreshed on every event, but records are
     * reloaded only when the event reports that auto punching has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoPunchingHandle(AutoPunchSettings event) {
        operationPanel.updatePunchText();
        if (event.getAutoPunchingFinish()) {
            loadPunchRecords(wifiCard);
        }
    }

    /**
     * Only a true read state is written to preferences; false leaves the stored value unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(ReadStatus readStatus) {
        if (readStatus.isRead()) {
            OfficePrefs.setPopupWindowRedDot(getActivity(), readStatus.isRead());
        }
    }

    /**
     * Null and false are both ignored; only TRUE refreshes the location.
     */
    private void onUpdateLocationWifi(Boolean status) {
        if (status == Boolean.TRUE) {
            refreshLocation();
        }
    }

    /**
     * The reported status is not used; the location refreshes only when GPS is currently enabled.
     */
    private void onLocationPermission(boolean status) {
        if (PunchUtils.isGpsEnabled(getActivity())) {
            refreshLocation();
        }
    }

    /**
     * The click is bracketed by instrumentation enter and exit calls around the real handler.
     */
    private void onPunchLayoutClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onPunchClick();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Called through the 200 ms delayed post. It always stops the spinner. When success is false,
     * it stores the picture in facePicture, where buildPunchParams will read it, and continues
     * with an update or normal punch depending on isUpdate. Otherwise it opens the collect dialog.
     */
    private void handleFaceCaptured(boolean success, String picture, boolean isUpdate) {
        viewModel.setLoading(false);
        if (!success) {
            facePicture = picture;
            if (isUpdate) {
                punchUpdate();
            } else {
                punchNormally();
            }
        } else {
            showFaceCollectSuccess(isUpdate);
        }
    }

    /**
     * Runnable form of the adapter refresh, posted by refreshRecordsView while RecyclerView is
     * computing a layout.
     */
    private void refreshRecordList() {
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Reacts only to a click on the view with id textTv: it dismisses open toasts and restarts
     * face data loading with the same update flag.
     */
    private void onFaceCollectClick(boolean isUpdatePunch, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.textTv) {
            ToastUtils.getInstance().dismissAll();
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(isUpdatePunch).loadFaceData(getContext());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 构建打卡参数对象
     *
     * @param isAbnormalPunch 是否异常打卡
     * @param remark          打卡备注
     * @param objectId        对象ID
     * @return 打卡参数
     */
    public final PunchParams buildPunchParams(boolean isAbnormalPunch, String remark, String objectId) {
        // Every value is read from stateLayout and operationPanel at call time, so the location,
        // POI, WiFi state, update position and duty are those shown when the punch is confirmed.
        // facePicture stays null unless a face capture stored one.
        PunchParams params = new PunchParams();
        params.setAbnormalPunch(isAbnormalPunch);
        params.setBdLocation(stateLayout.getBDLocation());
        params.setPoiInfo(stateLayout.getPoiInfo());
        params.setRemark(remark);
        params.setWiFiPunch(stateLayout.isWifiAttendance());
        params.setWiFiBean(stateLayout.getWifiBean());
        params.setUpdatePunchPosition(stateLayout.getUpdatePunchPosition());
        params.setObjectId(objectId);
        params.setFacePictureBase64(facePicture);
        params.setDuty(operationPanel.getDuty());
        return params;
    }

    /**
     * 处理打卡点击事件
     * 根据是否启用人脸识别决定是使用人脸识别还是直接打卡
     */
    public final void onPunchClick() {
        // The same gate is checked again in punchNormally and punchUpdate, because the face path
        // returns later through a callback.
        if (!stateLayout.canPunch()) {
            return;
        }

        // 如果启用了人脸识别，使用人脸识别回调打卡
        // 否则直接调用普通打卡
        if (stateLayout.isFacePunch()) {
            // Face capture is asynchronous; the outcome comes back through
            // onPunchSettingChangedWithMessage with the update flag set to false here.
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(false).loadFaceData(getContext());
        } else {
            punchNormally();
        }
    }

    /**
     * 处理更新打卡点击事件
     * 可以选择更新打卡记录的某个位置
     */
    public final void onUpdatePunchClick() {
        // Same gate as onPunchClick; the update position was already stored by the record's
        // location click.
        if (!stateLayout.canPunch()) {
            return;
        }

        // 如果启用了人脸识别，使用人脸识别回调更新打卡
        // 否则直接调用普通更新打卡
        if (stateLayout.isFacePunch()) {
            // The update flag is set to true so that the capture result leads to the update flow.
            FaceCaptureRecognitionLifeOwner.getInstance().setUpdatePunch(true).loadFaceData(getContext());
        } else {
            punchUpdate();
        }
    }

    @Override
    public void onAutoPunchSettingChanged(boolean success, boolean isAutoPunch) {
        // Only stops the spinner; neither argument is used.
        viewModel.setLoading(false);
    }

    public final void initPunchData() {
        // 非仅查看记录模式时注册事件监听
        if (viewRecord != 1) {
            // The guard prevents registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            registerReceivers();
        }

        // Records are loaded in every mode, including the records-only mode 1.
        loadPunchRecords(wifiCard);
    }

    /**
     * 绑定观察者
     */
    public final void bindObservers() {
        // Each observer is tied to the view lifecycle, so it stops receiving values once the view
        // is destroyed. initView must run first, because this method uses viewModel, recordAdapter
        // and operationPanel.
        viewModel.getLoading().observe(getViewLifecycleOwner(), loadingObserver);
        viewModel.getPunchRecords().observe(getViewLifecycleOwner(), recordObserver);
        viewModel.getPunchInfo().observe(getViewLifecycleOwner(), punchRecordObserver);
        viewModel.getPunchResult().observe(getViewLifecycleOwner(), punchStatusObserver);
        viewModel.getCommonResult().observe(getViewLifecycleOwner(), resultObserver);
        recordAdapter.setOnItemClickListener(recordActionListener);
        operationPanel.getPunchLayout().setOnClickListener(punchClickListener);
        // Registers the front/back switch listener declared above.
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityStateListener);
        LiveDataBus.getInstance()
                .getTypedLiveData("update_punch_location_wifi", Boolean.class)
                .observe(getViewLifecycleOwner(), this::onUpdateLocationWifi);

        // The listener is keyed by the activity's local class name; onDestroy removes it with the
        // same key.
        if (!ImageLoader2.isActivityDestroyed(getActivity())) {
            LocationProviderMonitor.getInstance()
                    .addListener(getActivity().getLocalClassName(), locationCallback)
                    .register(getActivity());
        }

        // 开始人脸识别捕获
        FaceCaptureRecognitionLifeOwner.getInstance().setFaceCameraTools(pictureHelper).setFaceRecognitionCallback(this);
        // The fragment itself is the callback for both face singletons, and both are released in
        // onDestroy.
        FaceMatchClientRWChecker.getInstance().setCallback(this);
    }

    /**
     * 刷新位置信息
     */
    public void refreshLocation() {
        // The refresh is carried out by stateLayout's network check.
        stateLayout.checkNetworkState();
    }

    /**
     * 加载打卡记录
     */
    public final void loadPunchRecords(AttWifiCard wifiCard) {
        // Only a null argument marks the list as not loaded; the query below is always refreshed
        // from the field this.wifiCard.
        if (wifiCard == null) {
            stateLayout.setPunchRecordListLoaded(false);
        }
        // Turned off again by recordObserver or handleRecordResponse once a non-loading reply
        // arrives.
        viewModel.setLoading(true);
        viewModel.refreshQueryParams(this.wifiCard);
    }

    /**
     * 安全关闭Activity
     */
    public final void finishIfAdded() {
        if (isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 处理打卡记录响应
     *
     * @param response 打卡记录响应
     */
    public final void handleRecordResponse(PunchRecordResponse response) {
        // Posts the manager flag to the bus before the records are rebuilt.
        LiveDataBus.getInstance().getTypedLiveData("set_manager", Boolean.class)
                .setValue(response.getData().isManager());
        viewModel.setLoading(false);
        // Cleared in place because the adapter holds this same list.
        if (!CollectionUtils.isEmpty(punchRecords)) {
            punchRecords.clear();
        }
        String punchTimeStr = response.getData().getPunchTimeStr();
        recordAdapter.setStatus(response.getData().getPunchShowStatus());
        // With a time string, slots are built from it using the reply's names and default
        // on-duty/off-duty labels, and the real punches are merged into them. Without one, the
        // card decides whether the punch list or the clock-in list is used. The time string is
        // split on commas, so "a,b" gives two entries; index 1 of the result of getMidTimeSeq
        // becomes the adapter's punch position.
        if (!StringUtils3.isEmpty(punchTimeStr)) {
            List<PunchRecord> punchList = response.getData().getPunchList();
            punchRecords.addAll(PunchRecordHelper.buildRecordsFromTimeStr(punchTimeStr,
                    new String[]{getResources().getString(R.string.on_duty),
                            getResources().getString(R.string.off_work)}, response.getData().getPunchNameList()));
            PunchRecordHelper.applyPunchRecords(punchTimeStr, punchRecords, punchList);
            int[] indexes = PunchRecordHelper.getMidTimeSeq(punchTimeStr.split(","), punchRecords);
            recordAdapter.setToday(isTodayPunch);
            recordAdapter.setPunchPosition(indexes[1]);
        } else {
            List<PunchRecord> punchList;
            if (NullCheckUtils.isNotNull(wifiCard)) {
                punchList = response.getData().getPunchList();
            } else {
                punchList = response.getData().getClockinList();
            }
            if (!CollectionUtils.isEmpty(punchList)) {
                punchRecords.addAll(punchList);
            }
        }
        updateRecordView();
    }

    /**
     * 处理结果码
     *
     * @param response 结果响应
     */
    public final void handleResultCode(CommonResponse<CommonFieldsBean> response) {
        // Stays -1 when the reply is null or unsuccessful; the state layout is updated in every
        // case.
        int resultCode = -1;
        if (response != null && response.isSuccess()) {
            resultCode = response.getData().getResult();
        }
        stateLayout.updateNetworkStatus(resultCode);
    }

    /**
     * Exceptions thrown by the handler are run quietly through SafeRunner and do not reach the
     * LiveData dispatch.
     */
    public final void handlePunchStatusAsync(PunchResponse response) {
        SafeRunner.runQuietly(() -> handleUpdatePunchResponse(response));
    }

    /**
     * Same wrapping as the update handler, for new punches.
     */
    public final void handleNewPunchAsync(PunchResponse response) {
        SafeRunner.runQuietly(() -> handleNewPunchResponse(response));
    }

    /**
     * 处理更新打卡响应 - 异步执行
     *
     * @param response 打卡响应
     */
    private void handleUpdatePunchResponse(PunchResponse response) throws Throwable {
        // 即使不成功，data也可能包含异常打卡信息
        PunchBean punchBean = response.getData();
        // The button is re-enabled and the spinner stopped before the reply is examined, so every
        // branch leaves the button usable.
        operationPanel.setPunchClick(true);
        viewModel.setLoading(false);

        // Three outcomes: success with data updates the list; failure with data opens the abnormal
        // dialog; failure without data shows the server message.
        if (response.isSuccess() && punchBean != null) {
            PunchRecord punchRecord = punchBean.getPunch();
            if (punchRecord != null) {
                // The last punch time is recorded before the list is changed.
                LastPunchTimeManager.getInstance().recordPunchTime(punchRecord.getClockinDate());
                // Updates replace an entry instead of appending one, so the number of rows stays
                // the same.
                replaceLastRecord(punchRecord);
                // Duty 1 takes the start name; any other duty takes the end name.
                String name = punchRecord.getDuty() == 1 ? operationPanel.getStartName() : operationPanel.getEndName();
                ToastUtils.getInstance().showNamedPunchDialog(getActivity(), punchRecord.getDuty(), punchRecord.getClockinDate(), name);
                updateRecordView();
            }
        } else if (punchBean != null) {
            // The user name is formatted into the hint, then colour and bold spans are applied to
            // its first occurrence; indexOf gives that position.
            String uname = punchBean.getUname();
            String hint = String.format(getResources().getString(R.string.punch_abnormal_text_hint), uname);
            SpannableString spannable = new SpannableString(hint);
            int start = hint.indexOf(uname);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start, start + uname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            showAbnormalDialog(spannable);
        } else {
            // Used when the reply carries no data at all.
            ToastUtils.getInstance().showSimpleMessage(getActivity(), response.getMsg());
        }
    }

    /**
     * 处理新打卡响应 - 异步执行
     *
     * @param response 打卡响应
     */
    private void handleNewPunchResponse(PunchResponse response) throws Throwable {
        // Same three-way handling as the update reply, except that a success appends a record.
        operationPanel.setPunchClick(true);
        viewModel.setLoading(false);

        PunchBean punchBean = response.getData();
        if (response.isSuccess() && punchBean != null) {
            PunchRecord punchRecord = punchBean.getPunch();
            if (punchRecord != null) {
                LastPunchTimeManager.getInstance().recordPunchTime(punchRecord.getClockinDate());
                // Appended at the end, so updateRecordView's scroll to the last item shows the new
                // row.
                punchRecords.add(punchRecord);
                String name = punchRecord.getDuty() == 1 ? operationPanel.getStartName() : operationPanel.getEndName();
                ToastUtils.getInstance().showNamedPunchDialog(getActivity(), punchRecord.getDuty(), punchRecord.getClockinDate(), name);
                updateRecordView();
            }
        } else if (punchBean != null) {
            String uname = punchBean.getUname();
            String hint = String.format(getResources().getString(R.string.punch_abnormal_text_hint), uname);
            SpannableString spannable = new SpannableString(hint);
            int start = hint.indexOf(uname);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start, start + uname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            showAbnormalDialog(spannable);
        } else {
            ToastUtils.getInstance().showSimpleMessage(getActivity(), response.getMsg());
        }
    }

    /**
     * 普通打卡
     */
    public final void punchNormally() {
        // 防止快速点击 使用500毫秒防抖时间
        if (ThrottleGate.isThrottled(500L)) {
            // Calls within the 500 ms window only show a toast and submit nothing.
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }

        // Rechecked here because this can run after the delayed face capture callback.
        if (stateLayout.canPunch()) {
            submitPunch();
        }
    }

    /**
     * 更新打卡
     */
    public final void punchUpdate() {
        // Uses the same 500 ms throttle as normal punches.
        if (ThrottleGate.isThrottled(500L)) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.no_repeat_click));
            return;
        }

        if (stateLayout.canPunch()) {
            // The stored update position must be a valid index into punchRecords.
            showUpdatePunchDialog(punchRecords.get(stateLayout.getUpdatePunchPosition()));
        }
    }

    /**
     * Posted with a 200 ms delay on the fragment's handler; onDestroy clears that handler, so
     * results pending at teardown are dropped. The isAutoPunch argument is passed on as the update
     * flag.
     */
    @Override
    public void onPunchSettingChangedWithMessage(boolean success, boolean isAutoPunch, String picBase64) {
        // 延迟处理，确保UI更新完成
        getHandler().postDelayed(() -> handleFaceCaptured(success, picBase64, isAutoPunch), 200);
    }

    /**
     * 提交更新打卡
     */
    public final void submitUpdatePunch(PunchParams params) {
        // Null parameters are ignored; otherwise the spinner is shown and the update request goes
        // through submitPunch.
        if (params == null) {
            return;
        }

        viewModel.setLoading(true);
        viewModel.submitPunch(params, false);
    }

    /**
     * 提交新打卡
     */
    public final void submitNewPunch(PunchParams params) {
        // Null parameters are ignored; new punches use submitPunchInfo instead of submitPunch.
        if (params == null) {
            return;
        }

        viewModel.setLoading(true);
        viewModel.submitPunchInfo(params, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 with data: a picked POI sets the hint text with its name and, while the
        // activity is alive, submits a WiFi punch using the POI's coordinates and the current WiFi
        // MAC address.
        if (requestCode == 100 && data != null) {
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            if (NullCheckUtils.isNotNull(poiInfo)) {
                stateLayout.setPoiInfo(poiInfo)
                        .setHintText(String.format(getResources().getString(R.string.not_enter_attendance_range),
                                poiInfo.name));
                if (!ImageLoader2.isActivityDestroyed(getActivity())) {
                    viewModel.submitWifiPunch(PunchUtils.getPoiLatLng(poiInfo),
                            PunchUtils.getCurrentWifi(getActivity()).getWifiMacAddress());
                }
            }
        } else if (requestCode == 1) {
            // Request 1 asks for location permission again, whatever the result code or data.
            wifiHelper.requestLocationPermission();
        } else if (requestCode == 1000 && NullCheckUtils.isNotNull(data) && NullCheckUtils.isNotNull(pictureHelper)) {
            JCameraResult jCameraResult = data.getParcelableExtra("data");
            if (NullCheckUtils.isNotNull(jCameraResult) && jCameraResult.getOptMode() == 1) {
                List<Uri> uris = jCameraResult.getImageUris();
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                String imagePath = pictureHelper.setImageFromPath(getActivity(), uris.get(0).toString());
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
                punchDialog.showBitmap(bitmap);
            }
        } else if (requestCode == 1001 && NullCheckUtils.isNotNull(data)) {
            // Request 1001 passes the face capture result to FaceCaptureRecognitionLifeOwner.
            FaceCaptureRecognitionLifeOwner.getInstance().onCameraResult(data, getContext(), viewModel);
        }
    }

    /**
     * 显示异常打卡对话框
     */
    public final void showAbnormalDialog(Object strTitle) {
        // The listener works with the same field, so it dismisses the dialog it belongs to. A
        // failed upload re-enables the button and stops the spinner; a started upload shows the
        // spinner.
        punchDialog = new WifiPunchAbnormalDialog.Builder(getActivity()).setFaceCameraTools(pictureHelper)
                .setContent(strTitle).setUploadFileListener(new WifiPunchAbnormalDialog.OnUploadFileListener() {
                    @Override
                    public void onUploadFailed() {
                        punchDialog.dismiss();
                        operationPanel.setPunchClick(true);
                        viewModel.setLoading(false);
                    }

                    @Override
                    public void onUploadStart() {
                        viewModel.setLoading(true);
                    }

                    @Override
                    public void onPunchConfirm(String remark, String objectId, boolean isAbnormalPunch) {
                        // The dialog's isAbnormalPunch flag is not passed on; submitAbnormalPunch
                        // always builds abnormal parameters.
                        submitAbnormalPunch(remark, objectId);
                    }
                }).build();
        punchDialog.show();
    }

    /**
     * The click handler keeps isUpdatePunch, so a new capture resumes the same kind of punch.
     */
    public final void showFaceCollectSuccess(boolean isUpdatePunch) {
        ToastUtils.getInstance().showGoToCollectDialog(getContext(), getResources().getString(R.string.collect_face_success),
                view -> onFaceCollectClick(isUpdatePunch, view));
    }

    /**
     * 显示更新打卡确认对话框
     */
    public final void showUpdatePunchDialog(PunchRecord record) {
        // Cancelling does nothing, and the stored update position stays in place.
        new WifiPunchConfirmCancelDialog.Builder(getActivity()).setListener(new WifiPunchConfirmCancelDialog.OnConfirmCancelListener() {
            @Override
            public void onConfirm() {
                String objectId = "";
                if (!StringUtils3.isEmpty(record.getPicture())) {
                    // The object id is the text after the last "/": "a/b/c.jpg" gives "c.jpg", and
                    // a value without "/" is kept whole because -1 + 1 is 0.
                    objectId = record.getPicture().substring(record.getPicture().lastIndexOf("/") + 1);
                }

                // 构建更新打卡参数
                PunchParams params = buildPunchParams(false, record.getRemark(), objectId);
                // The record being updated is attached after the normal (non-abnormal) parameters
                // are built with its existing remark.
                params.setPunchRecord(record);

                // 提交更新打卡
                submitUpdatePunch(params);
            }

            @Override
            public void onCancel() {
                // 取消操作，不需要额外处理
            }
        }).build().show();
    }

    public final void initView(View view) {
        viewModel = new ViewModelProvider(this).get(PunchViewModel.class);
        operationPanel = view.findViewById(R.id.punchOperationPanel);
        stateLayout = view.findViewById(R.id.punchStateLayout);
        loadingView = view.findViewById(R.id.punchLoadingView);
        recordRecyclerView = view.findViewById(R.id.punchRecordRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps punchRecords itself, which is why every later change is made in place.
        recordAdapter = new UserPunchRecordAdapter(punchRecords);
        recordAdapter.setPunchNames(punchNameList);
        operationPanel.setPunchNameList(punchNameList);
        // Wires the state layout to this fragment, the view model and the operation panel before
        // any mode-specific setup.
        stateLayout.setFacePunch(facePunch).setRangeRestriction(rangeRestriction).setFragment(this)
                .setPunchViewModel(viewModel).setupPunchOperationPanel(operationPanel);
        pictureHelper = new CameraCaptureHelper(this);
        wifiHelper = new PunchLocationPermission(this);
        switch (viewRecord) {
            // With no card, the activity is finished and the method returns before the adapter is
            // attached; onCreateView still goes on to bind observers and load records.
            case 1: // 只有打卡记录
                if (NullCheckUtils.isNull(wifiCard)) {
                    finishIfAdded();
                    return;
                }
                recordAdapter.enableRemarks();
                stateLayout.setVisibility(View.GONE);
                operationPanel.setVisibility(View.GONE);
                break;
            // Returns early, so in this mode the RecyclerView never gets the adapter.
            case 2: // 隐藏状态布局
                stateLayout.setVisibility(View.GONE);
                operationPanel.setPunchLayoutVisible(View.VISIBLE).disablePunch().startTimer();
                return;
            default:
                operationPanel.setFacePunch(facePunch).setPunchLayoutVisible(View.VISIBLE).startTimer();
                break;
        }
        // Reached only in mode 1 with a card and in the default mode.
        recordRecyclerView.setAdapter(recordAdapter);

    }

    /**
     * 替换最后一条打卡记录
     */
    public final void replaceLastRecord(PunchRecord punchRecord) {
        if (!CollectionUtils.isEmpty(punchRecords)) {
            // The entry at the chosen update position is replaced, or the last entry when no
            // position is set. Nothing happens when the list is empty.
            int position = stateLayout.isUpdatePunchPositionSet()
                    ? stateLayout.getUpdatePunchPosition() : punchRecords.size() - 1;
            punchRecords.set(position, punchRecord);
        }
    }

    /**
     * 更新打卡记录视图
     */
    public final void updateRecordView() {
        // Mode 1 hides the switch and shows either the list or the empty view. Other modes always
        // show the list and the switch, and scroll to the last row when there is one.
        if (viewRecord == 1) {
            operationPanel.setSwitchPunchCardVisible(View.GONE);
            if (recordAdapter.getItemCount() > 0) {
                recordRecyclerView.setVisibility(View.VISIBLE);
                loadingView.setEmptyVisibility(View.GONE);
            } else {
                recordRecyclerView.setVisibility(View.GONE);
                loadingView.setEmptyVisibility(View.VISIBLE);
            }
        } else if (recordAdapter.getItemCount() > 0) {
            recordRecyclerView.setVisibility(View.VISIBLE);
            loadingView.setEmptyVisibility(View.GONE);
            recordRecyclerView.scrollToPosition(recordAdapter.getItemCount() - 1);
            operationPanel.setSwitchPunchCardVisible(View.VISIBLE);
        } else {
            recordRecyclerView.setVisibility(View.VISIBLE);
            loadingView.setEmptyVisibility(View.GONE);
            operationPanel.setSwitchPunchCardVisible(View.VISIBLE);
        }

        // The duty is computed from the current records; a result of 1 selects the start option,
        // and the same value is set as the panel's duty.
        operationPanel.setStartSelected(viewModel.toggleDuty(punchRecords) == 1).updateSwitchText()
                .setDuty(viewModel.toggleDuty(punchRecords)).updatePunchText();
        // Refreshes the adapter after the list edits made by the callers.
        refreshRecordsView();
        stateLayout.resetPunchRecord();
    }

    public final void refreshRecordsView() {
        // RecyclerView throws if it is notified while it computes a layout, so in that case the
        // refresh is posted to run afterwards.
        if (recordRecyclerView.isComputingLayout()) {
            getHandler().post(this::refreshRecordList);
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交异常打卡
     *
     * @param remarkText 备注文本
     * @param objectId   对象ID（图片ID）
     */
    public final void submitAbnormalPunch(String remarkText, String objectId) {
        // The button stays disabled until a reply handler or an upload failure re-enables it.
        operationPanel.setPunchClick(false);
        PunchParams params = buildPunchParams(true, remarkText, objectId);
        // The update path needs both a stored update position and a non-empty list; otherwise the
        // abnormal punch is sent as a new one.
        if (stateLayout.isUpdatePunchPositionSet() && !CollectionUtils.isEmpty(punchRecords)) {
            params.setPunchRecord(punchRecords.get(stateLayout.getUpdatePunchPosition()));
            submitUpdatePunch(params);
        } else {
            submitNewPunch(params);
        }
    }

    /**
     * 提交普通打卡
     */
    public final void submitPunch() {
        // The state layout's record state is reset before the parameters are read, so
        // buildPunchParams sees the reset values.
        operationPanel.setPunchClick(false);
        stateLayout.resetPunchRecord();
        PunchParams params = buildPunchParams(false, "", "");
        submitNewPunch(params);
    }

    /**
     * Mode 2 skips the permission request, because its punching is disabled.
     */
    @Override
    public void onConnectivityOrStateChanged() {
        super.onConnectivityOrStateChanged();

        if (viewRecord != 2) {
            wifiHelper.requestLocationPermission();
        }
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment; the data
     * comes from the arguments.
     */
    public PunchFragment() {
    }

    /**
     * The trace starts before super.onCreate so that the whole creation is covered.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (NullCheckUtils.isNotNull(bundle)) {
            wifiCard = (AttWifiCard) bundle.getParcelable("wifiCard");
            viewRecord = bundle.getInt("viewRecord", 0);
            rangeRestriction = bundle.getInt("rangeRestriction", 0);
            facePunch = bundle.getInt("facePunch", 0);
            punchNameList = bundle.getParcelableArrayList("punchNameList");
            if (NullCheckUtils.isNotNull(wifiCard)) {
                // Compares the card's clock-in date with today's date as strings, ignoring case.
                isTodayPunch = DateTimeUtils.getTodayDate().equalsIgnoreCase(wifiCard.getClockinDate());
            }
            // The fallback is applied only when a bundle was present.
            if (CollectionUtils.isEmpty(punchNameList)) {
                punchNameList = new ArrayList<>();
                punchNameList.add(new PunchNameBean(getResources().getString(R.string.on_duty)
                        , getResources().getString(R.string.off_work)));
            }
        }
    }

    /**
     * The setup order matters: views, then observers, then the record load, then the permission
     * request.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment",container);

        View view = inflater.inflate(R.layout.fragment_wifi_punch, container, false);
        initView(view);
        bindObservers();
        initPunchData();
        // Requested after observers are bound, so location results can reach the registered
        // listeners.
        wifiHelper.requestLocationPermission();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment");
        return view;

    }

    /**
     * Teardown runs in onDestroy, after super. It undoes the bus, receiver, location, handler and
     * face registrations made during setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销接收器
        unregisterReceiversAsync();

        EventBus.getDefault().unregister(this);
        operationPanel.releaseResources();
        stateLayout.stopLocating();
        // Drops pending delayed face results and deferred adapter refreshes.
        getHandler().removeCallbacksAndMessages(null);
        // Uses the same class-name key under which bindObservers registered the listener.
        if (!ImageLoader2.isActivityDestroyed(getActivity())) {
            LocationProviderMonitor.getInstance().removeListener(getActivity().getLocalClassName());
        }
        ToastUtils.getInstance().dismissAll();
        FaceCaptureRecognitionLifeOwner.getInstance().release();
        FaceMatchClientRWChecker.getInstance().release();
        // Clears the captured face picture so a later punch cannot reuse it.
        facePicture = null;
    }

    /**
     * The instrumentation pause is recorded before super.onPause.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * The resume is bracketed by instrumentation begin and end calls around super.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment");
    }

    /**
     * The start is bracketed by instrumentation calls around super.onStart.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment", this);

        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.office.PunchFragment");
    }

    /**
     * The visibility change is reported to instrumentation before the superclass handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
