/*
 * Runs the add-friend screen, which has a search bar, a scan entry, an optional face-to-face group
 * entry and a "my code" entry. onCreate gets the ViewModel and then runs initView, initListeners
 * and initData in that order. The views must exist before listeners are attached, and the profile
 * observer must be attached before initData starts the profile load. A tap on my code sets
 * qrCodeRequested and calls showQrCode. If no profile is loaded yet, showQrCodeDialog starts a
 * load, and the observer calls showQrCode again when the profile arrives, which opens the dialog.
 * A scan result goes to QrCodeScanHandler, and then the activity finishes.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScannerActivityResultContract;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.QrcodeDialogFragment;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

/**
 * 添加好友
 */
@NBSInstrumented
public class AddFriendActivity extends BaseActivity implements View.OnClickListener, CToolbar.OnActionClickListener {
    public TextView myCodeView;
    public AddFriendViewModel viewModel;
    /**
     * Created with this activity while the fields are set up; it receives the content of a
     * finished scan in the result callback.
     */
    public QrCodeScanHandler presenter = new QrCodeScanHandler(this);

    public UserProfile userProfile;
    public ActivityResultLauncher<ScanOptions> scanLauncher;
    public CToolbar toolbar;
    public SearchBar searchBar;
    /**
     * Set to true only by a tap on the my-code or QR view. It stops the profile load that initData
     * starts from opening the dialog unasked, and showQrCodeDialog resets it once the dialog is
     * shown.
     */
    public boolean qrCodeRequested;
    public NBSTraceUnit traceUnit;

    /**
     * Every profile emission, null included, replaces the stored profile and calls showQrCode,
     * which returns at once unless qrCodeRequested is set.
     */
    public Observer<UserProfile> userProfileObserver = new Observer<UserProfile>() {
        @Override
        public void onChanged(@Nullable UserProfile userProfile) {
            LogFacade.createWriter().trace().log("onChanged..");
            AddFriendActivity.this.userProfile = userProfile;
            setMyCode();
            showQrCode();
        }
    };

    /**
     * If the profile is still null, this starts a load and returns with qrCodeRequested still
     * true. When the profile arrives, the observer calls showQrCode again and reaches this method
     * with data to show.
     */
    private void showQrCodeDialog() {
        UserProfile d = userProfile;
        if (d == null) {
            viewModel.loadUserProfile();
            return;
        }
        QrcodeDialogFragment.Params params = QrcodeDialogFragment.Params.crate(d);
        DialogFragment dialogFragment = QrcodeDialogFragment.newInstance(params);
        dialogFragment.setCancelable(true);
        dialogFragment.show(getSupportFragmentManager(), QrcodeDialogFragment.class.getName());
        // 重置标记，避免资料再次更新时重复弹出二维码
        qrCodeRequested = false;
    }

    /**
     * Needs initView to have run first; otherwise myCodeView, searchBar and toolbar are null here.
     * Observing with this activity as owner ties delivery to its lifecycle.
     */
    public final void initListeners() {
        viewModel.getUserProfile()
                .observe(this, userProfileObserver);
        ViewHelper.setClickListener(myCodeView, this);
        ViewHelper.setClickListener(findViewById(R.id.ll_to_scan), this);
        ViewHelper.setClickListener(findViewById(R.id.ll_face_to_face), this);
        searchBar.setOnClickListener(this);
        toolbar.setOnActionClickListener(this);
        toolbar.getLeftAction().setContentDescription("返回按钮");
    }

    /**
     * Uses scanLauncher, which onCreate registers; the result comes back through the callback
     * given there.
     */
    public void startScan() {
        LogFacade.createWriter().trace().log("scan..");
        scanLauncher.launch(new ScanOptions.Builder()
                .setInput(true)
                .build());
    }

    /**
     * Only sets the accessibility text to a fixed label; it does not read the profile the observer
     * just stored.
     */
    public final void setMyCode() {
        LogFacade.createWriter().trace().log("setMyCode..");
        myCodeView.setContentDescription("我的云南乡村振兴号：");
    }

    /**
     * Gate for the QR dialog. Called both by the tap handler and by every profile emission, it
     * passes showQrCodeDialog as the callback to AccountManager.loginIfNeeded only while a tap is
     * pending.
     */
    public final void showQrCode() {
        LogFacade.createWriter().trace().log("onShowQrCode = " + qrCodeRequested);
        if (!qrCodeRequested) {
            return;
        }
        AccountManager manager = AccountManager.getInstance();
        manager.loginIfNeeded(this, () -> showQrCodeDialog());
    }

    public final void toFaceToFace() {
        LogFacade.createWriter().trace().log("toFaceToFace..");
        FaceToFaceCreateGroupActivity.startForResult(this, -1);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes each touch event to the instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void toSearch() {
        LogFacade.createWriter().trace().log("toSearch..");
        startActivity(new Intent(this, AllPersonSearchActivity.class));
    }

    public final void initData() {
        // The face-to-face entry is shown only when AppConfig.faceToFaceEnabled is set. The
        // profile load starts here so it can be in place before the first tap on my code.
        searchBar.setSearchText(getString(R.string.chat_add_friend_num_study_code));
        searchBar.setContentDescription("搜索栏");
        toolbar.setTitle(getString(R.string.pcenter_message_add_friends));
        ViewHelper.setVisible(findViewById(R.id.ll_face_to_face), AppConfig.faceToFaceEnabled);
        viewModel.loadUserProfile();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        searchBar = findViewById(R.id.search_bar);
        myCodeView = findViewById(R.id.tv_my_code);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // Only the toolbar's left action is handled, as a back press; any other action is ignored.
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Drops a tap that isFastClick counts as too quick within its 500 ms window. The exit call
        // still runs so each instrumentation enter is matched by an exit.
        if (CommonUtils.isFastClick(500L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int vId = v.getId();
        if (vId == R.id.ll_to_scan) {
            startScan();
        } else if (vId == R.id.ll_face_to_face) {
            toFaceToFace();
        } else if (vId == R.id.tv_my_code || vId == R.id.iv_qr_code) {
            qrCodeRequested = true;
            showQrCode();
        } else if (vId == R.id.search_bar) {
            toSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_layout);
        // The ViewModel is scoped to this activity, so it and its profile outlive a configuration
        // change.
        viewModel = new ViewModelProvider(this).get(AddFriendViewModel.class);
        initView();
        initListeners();
        initData();
        // registerForActivityResult has to be called before the activity is started, which is why
        // this happens in onCreate and not when the scan is launched.
        scanLauncher = registerForActivityResult(new ScannerActivityResultContract(),
                new ActivityResultCallback<ScanResult>() {
                    @Override
                    public void onActivityResult(ScanResult result) {
                        // With a null result the screen stays open; otherwise only the first
                        // scan's content is handed to the presenter, and then the screen closes.
                        if (result != null) {
                            presenter.handleScanResult(result.scans[0].content);
                            finish();
                        }
                    }
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The begin and end instrumentation calls bracket the super call so that the measured span
        // includes it; onRestart and onStart follow the same pattern.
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
