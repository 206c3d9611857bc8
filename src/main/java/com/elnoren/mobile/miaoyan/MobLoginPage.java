/*
 * Custom SecVerify authorization page, installed through setAdapterClass in MobManager.init.
 * onCreate registers on EventBus, styles the status bar, and starts MobManager, which creates the
 * MobHandler. It then hides the SDK's own body and title and inflates its own layout into the SDK
 * container. Its own login button forwards to the SDK's hidden login button, but only after the
 * page's privacy checkbox is ticked. ShowFlag events toggle the loading view, and onResume copies
 * the SDK's masked phone number into the page. onDestroy releases MobManager and unregisters from
 * EventBus.
 */
package com.elnoren.mobile.miaoyan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.QuickLoginSelector;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.webkit.WebLink;
import com.mob.secverify.SecVerify;
import com.mob.secverify.ui.component.CommonProgressDialog;
import com.mob.secverify.ui.component.LoginAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import show.OperatorInfo;
import app.show.ShowFlag;
import app.api2.ApiUrls;
import web.launcher.WebBridgeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MobLoginPage extends LoginAdapter implements View.OnClickListener {
    /**
     * View fields are assigned in bindViews during initContentView; methods that use them, such as
     * showLoading and hideLoading, need that step to have run.
     */
    public View loadingView;
    public CToolbar toolbar;
    public TextView phoneNumberView;
    public TextView sloganView;
    public TextView loginButton;
    public TextView otherLoginButton;
    public MobPrivacyView privacyView;

    /**
     * Method reference that sends both toolbar actions to onToolbarAction.
     */
    public final CToolbar.OnActionClickListener toolbarActionListener = this::onToolbarAction;
    /**
     * Opens the agreement documents: the user agreement and privacy policy go through the web
     * bridge handler with fixed links, and operator documents go through WebAppLauncher.
     */
    public final MobPrivacyView.PrivacyClickListener privacyListener = new MobPrivacyView.PrivacyClickListener() {

        @Override
        public void onUserAgreementClick() {
            WebBridgeManager.getInstance().getHandler().open(getActivity(), new WebLink().setUrl("https://agreement.example/agree/userAgreement?appId=APP_ID&type=2"));
        }

        @Override
        public void onPrivacyPolicyClick() {
            WebBridgeManager.getInstance().getHandler().open(getActivity(), new WebLink().setUrl("https://agreement.example/agree/agreement?appId=APP_ID&type=7"));
        }

        @Override
        public void onOperatorPrivacyClick(int operator) {
            // Operator codes 1, 2 and 3 each pick a different title string but all open
            // MobManager.CONTRACT_URL; any other code opens nothing.
            if (operator == 1) {
                WebAppLauncher.launchWithTitle(getActivity(), getActivity().getString(R.string.cx_shanyan_yidong_privacy), MobManager.CONTRACT_URL);
            } else if (operator == 2) {
                WebAppLauncher.launchWithTitle(getActivity(), getActivity().getString(R.string.cx_shanyan_liantong_privacy), MobManager.CONTRACT_URL);
            } else if (operator == 3) {
                WebAppLauncher.launchWithTitle(getActivity(), getActivity().getString(R.string.cx_shanyan_dianxin_privacy), MobManager.CONTRACT_URL);
            }
        }
    };

    private void onToolbarAction(CToolbar toolbar, View view) {
        // The left action closes the SDK authorization page; the right action opens the customer
        // service page titled with setting_feedback.
        if (view == toolbar.getLeftAction()) {
            SecVerify.finishOAuthPage();
        } else if (view == toolbar.getRightAction()) {
            WebAppLauncher.launchWithTitle(getActivity(), getActivity().getString(R.string.setting_feedback), ApiUrls.customerServiceUrl());
        }
    }

    /**
     * Builds a new drawable on each call, so the buttons never share a mutable background; the
     * corner radius is 4dp converted to pixels.
     */
    public final GradientDrawable createLoginButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(""));
        float radius = DimensionUtils.dpToPx(getActivity(), 4);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Same 4dp corners as the login button, plus a 1dp stroke converted to whole pixels by the int
     * cast.
     */
    public final GradientDrawable createOtherButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(""));
        int strokeWidth = (int) DimensionUtils.dpToPx(getActivity(), 1);
        int color = Color.parseColor("");
        drawable.setStroke(strokeWidth, color);
        float radius = DimensionUtils.dpToPx(getActivity(), 4);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Order matters: the SDK's views are hidden and the custom layout is added first, and
     * bindViews must run before setupToolbar, updateSloganText and updateButtons because they
     * dereference the bound fields.
     */
    public final void initContentView() {
        getBodyView().setVisibility(View.GONE);
        getTitlelayout().setVisibility(View.GONE);
        View content = View.inflate(getActivity(), R.layout.activity_login_miaoyan, null);
        // The container is cast to LinearLayout, so this page relies on the SDK container being
        // one; MATCH_PARENT makes the layout fill it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) getContainerView()).addView(content, params);
        bindViews(content);
        setupToolbar();
        updateSloganText();
        updateButtons();
    }

    public final void bindViews(View root) {
        loadingView = root.findViewById(R.id.pb_loading);
        toolbar = root.findViewById(R.id.toolbar);
        phoneNumberView = root.findViewById(R.id.tv_number);
        sloganView = root.findViewById(R.id.tv_slogan);
        loginButton = root.findViewById(R.id.tv_login);
        otherLoginButton = root.findViewById(R.id.tv_other_login);
        privacyView = root.findViewById(R.id.view_privacy);

        // Listeners are attached here, so clicks reach onClick and privacy links reach
        // privacyListener only after bindViews.
        toolbar.setOnActionClickListener(toolbarActionListener);
        loginButton.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        privacyView.setOnPrivacyClickListener(privacyListener);
    }

    /**
     * Reads the static mode that MobManager.startVerify sets before verification begins.
     */
    public final boolean isLoginMode() {
        return MobManager.mode == MobManager.Mode.Login;
    }

    public final void onLoginButtonClick() {
        // The page's own checkbox gates login: if it is unchecked, a toast is shown and nothing
        // reaches the SDK.
        if (!privacyView.isChecked()) {
            CxToast.makeText(getActivity(), getActivity().getString(R.string.cx_shanyan_privacy_toast)).show();
            return;
        }
        showLoading();
        // Mirrors the user's consent into the SDK's hidden agreement checkbox, then clicks the
        // SDK's hidden login button to start its token request; the result is handled in
        // MobManager.startVerify.
        getAgreementCheckbox().setChecked(true);
        getLoginBtn().performClick();
        // Dismisses the SDK's progress dialog; the page shows its own loadingView instead.
        CommonProgressDialog.dismissProgressDialog();
    }

    public final void onOtherLoginClick() {
        // In Login mode the other-login button goes to QuickLoginSelector.login; in Register mode
        // it goes to checkLogin.
        if (isLoginMode()) {
            QuickLoginSelector.createDefault().login(getActivity());
        } else {
            QuickLoginSelector.createDefault().checkLogin(getActivity());
        }
    }

    public final void setStatusBarStyle() {
        Activity activity = getActivity();
        // With protection enabled the white status bar is blended using the protection level;
        // otherwise a plain white style is applied.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Color.WHITE, true);
        }
    }

    public final void updateButtons() {
        // Text is chosen by mode and backgrounds are rebuilt on each call, so calling again after
        // a mode change updates both buttons.
        loginButton.setText(isLoginMode() ? R.string.cx_shanyan_mobile_one_click_login : R.string.cx_shanyan_mobile_one_click_resister);
        loginButton.setBackground(createLoginButtonBackground());
        otherLoginButton.setText(isLoginMode() ? R.string.cx_shanyan_other_mobile_login : R.string.cx_shanyan_other_mobile_register);
        otherLoginButton.setBackground(createOtherButtonBackground());
    }

    public final void updatePhoneNumber() {
        // Copies the SDK's masked number text; running it from onResume keeps the page in step
        // with the SDK view.
        String text = getSecurityPhoneText().getText().toString();
        phoneNumberView.setText(text);
    }

    public final void updateSloganText() {
        // Operator codes 1, 2 and 3 map to their authentication strings; any other code leaves the
        // slogan empty.
        int operatorCode = OperatorInfo.getOperatorType();
        String slogan = "";
        if (operatorCode == 1) {
            slogan = getActivity().getString(R.string.cx_shanyan_yidong_authentication);
        } else if (operatorCode == 2) {
            slogan = getActivity().getString(R.string.cx_shanyan_liangtong_authentication);
        } else if (operatorCode == 3) {
            slogan = getActivity().getString(R.string.cx_shanyan_dianxin_authentication);
        }
        sloganView.setText(slogan);
    }

    public final void setupToolbar() {
        // The login-mode title comes from this module's resources, and the register title from
        // com.gartetor.R.
        String title = isLoginMode() ? getActivity().getString(R.string.cx_shanyan_mobile_quick_login) : getActivity().getString(com.gartetor.R.string.register_tip_title);
        toolbar.setTitle(title);
        toolbar.getRightAction().setText(getActivity().getString(R.string.service_online));
        toolbar.getRightAction().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toolbar.getRightAction().setTextColor(Color.parseColor(""));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The LoginAdapter base handles the click first, then the page checks its own two buttons.
        super.onClick(view);
        if (view == loginButton) {
            // 同意相应的协议逻辑
            onLoginButtonClick();
        } else if (view == otherLoginButton) {
            onOtherLoginClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getActivity().overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.slide_out_right);
        // Registered before MobManager starts, so ShowFlag events posted during the flow reach
        // onReceiveLoadingEvent.
        EventBus.getDefault().register(this);
        setStatusBarStyle();
        // Creates the MobHandler if none exists, so the token from VerifyCallback.onComplete has a
        // handler to go to.
        MobManager.getInstance().start();
        initContentView();
    }

    @Override
    public void onDestroy() {
        // Releases before unregistering: drops the listener and destroys the handler, so the next
        // page open starts a fresh MobHandler.
        MobManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onReceiveLoadingEvent(ShowFlag event) {
        if (event.show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePhoneNumber();
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }
}
