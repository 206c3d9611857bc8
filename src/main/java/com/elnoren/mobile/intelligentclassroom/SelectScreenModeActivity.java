package com.elnoren.mobile.intelligentclassroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.elnoren.mobile.intelligentclassroom.viewmodel.IcViewModel;
import com.elnoren.mobile.main.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.push4.PushConnectInfo;
import app.push4.PushingFlag;

/**
 * 投屏方式选择: how to cast to the classroom screen picked in GroupScreenActivity ("screen_ip",
 * "screen_name", "is_input_ip"). Group screen mirrors the phone (ScreenConnector's student show);
 * content screen asks the server for a connect code, sends it to the screen (ScreenConnectHelper,
 * which posts PushConnectInfo once the screen took it) and polls the server until the screen has
 * validated it; then the content float shows and the app goes back to its home tab.
 */
public class SelectScreenModeActivity extends BaseActivity {

    public static final String EXTRA_SCREEN_IP = "screen_ip";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_IS_INPUT_IP = "is_input_ip";

    public CToolbar toolbar;
    public IcViewModel icViewModel;
    public String screenIp;
    public String screenName;
    public boolean isInputIp;
    public String contentIp;
    public String connectCode;
    public ContentScreenConnectDialog connectCodeDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_screen_mode);
        Intent intent = getIntent();
        screenIp = intent.getStringExtra(EXTRA_SCREEN_IP);
        screenName = intent.getStringExtra(EXTRA_SCREEN_NAME);
        isInputIp = intent.getBooleanExtra(EXTRA_IS_INPUT_IP, false);
        EventBus.getDefault().register(this);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_screen);
        toolbar.setOnActionClickListener(this::onToolbarAction);
        TextView screenNameText = findViewById(R.id.screen_name);
        screenNameText.setText(screenName);
        findViewById(R.id.layout_group_screen).setOnClickListener(v -> startGroupScreen());
        findViewById(R.id.layout_content_screen).setOnClickListener(v -> startContentScreen());
        findViewById(R.id.screen_cancle).setOnClickListener(v -> finish());

        icViewModel = new ViewModelProvider(this).get(IcViewModel.class);
        icViewModel.getConnectCodeResult().observe(this, this::handleConnectCodeResult);
        icViewModel.getConnectCodeValidateResult().observe(this, this::handleConnectCodeValidateResult);
    }

    private void onToolbarAction(CToolbar bar, View action) {
        if (action == toolbar.getLeftAction()) {
            finish();
        }
    }

    public final List<String> screenIps() {
        List<String> ips = new ArrayList<>(1);
        ips.add(screenIp);
        return ips;
    }

    /** 屏幕镜像: the phone's screen is shown on the classroom screen. */
    public final void startGroupScreen() {
        ScreenShareLauncher.connectScreenWithInputFlag(this, screenName, screenIps(), isInputIp);
    }

    /** 内容投屏: a connect code is asked of the server first. */
    public final void startContentScreen() {
        icViewModel.requestConnectCode();
    }

    private void handleConnectCodeResult(ConnectCodeInfo info) {
        if (info != null && info.getResult() != 0 && !TextUtils.isEmpty(info.getData())) {
            ScreenShareLauncher.connectScreenWithInputFlag(this, screenName, screenIps(), isInputIp, info.getData());
        } else {
            CxToast.makeText(this, R.string.ic_connect_code_error).show();
        }
    }

    /** The screen took the code: the server is asked whether it validated it. */
    @Subscribe
    public void onPushConnected(PushConnectInfo info) {
        if (isFinishing()) {
            return;
        }
        contentIp = info.getValidateIp();
        connectCode = info.getConnectCode();
        if (connectCodeDialog == null) {
            connectCodeDialog = new ContentScreenConnectDialog(this);
        }
        connectCodeDialog.setConnectListener(this::stopContentConnect);
        connectCodeDialog.show();
        requestConnectCodeValidate();
    }

    private void requestConnectCodeValidate() {
        icViewModel.validateConnectCode(Integer.parseInt(connectCode));
    }

    /** A data of 0: validated; otherwise asked again a second later while a code is pending. */
    private void handleConnectCodeValidateResult(ConnectCodeValidateInfo validate) {
        if (TextUtils.isEmpty(connectCode)) {
            return;
        }
        getWeakHandler().removeCallbacksAndMessages(null);
        if (validate != null && validate.getData() == 0) {
            if (connectCodeDialog != null && connectCodeDialog.isShowing()) {
                connectCodeDialog.setProgressVisibility(View.GONE);
                connectCodeDialog.setStatusVisibility(View.VISIBLE);
                connectCodeDialog.setStatusBackground(R.drawable.content_screen_success);
                connectCodeDialog.setTipText(R.string.ic_connect_code_success);
                getWeakHandler().postDelayed(this::finishConnectCodeSuccess, 500);
            }
        } else {
            getWeakHandler().postDelayed(this::requestConnectCodeValidate, 1000);
        }
    }

    private void finishConnectCodeSuccess() {
        if (connectCodeDialog == null || !connectCodeDialog.isShowing()) {
            return;
        }
        connectCodeDialog.dismiss();
        ContentScreenFloatManager.INSTANCE.initFloatView(this, contentPushParams());
        EventBus.getDefault().post(new PushingFlag(true));
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("switchToHomeTab", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** The content cast's connection: command 14 on port 7003 with the code. */
    public final PushParams contentPushParams() {
        PushParams params = new PushParams();
        params.setCommand(14);
        params.setIp(contentIp);
        params.setPort(7003);
        params.setConnectCode(connectCode);
        params.setScreenName(screenName);
        return params;
    }

    /** The dialog was closed before the screen validated the code: the cast is called off. */
    private void stopContentConnect() {
        getWeakHandler().removeCallbacksAndMessages(null);
        PushParams params = contentPushParams();
        ScreenSocketClient.getInstance().startConnect(this, params.getCommand(), params.getIp(),
                params.getPort(), params.getConnectCode());
        icViewModel.requestStatus("0");
        connectCode = null;
        EventBus.getDefault().post(new PushingFlag(false));
    }

    @Override
    public void onDestroy() {
        getWeakHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
