// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail: the base of the app's own sign-in page.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public abstract class LoginAdapter implements View.OnClickListener {
    private Activity activity;
    // The SDK's own sign-in page views: it builds them when it opens its page, which never happens here.
    private View bodyView;
    private View titleLayout;
    private View containerView;
    private CheckBox agreementCheckbox;
    private View loginBtn;
    private TextView securityPhoneText;

    public Activity getActivity() {
        return activity;
    }

    public View getBodyView() {
        return bodyView;
    }

    public View getTitlelayout() {
        return titleLayout;
    }

    public View getContainerView() {
        return containerView;
    }

    public CheckBox getAgreementCheckbox() {
        return agreementCheckbox;
    }

    public View getLoginBtn() {
        return loginBtn;
    }

    public TextView getSecurityPhoneText() {
        return securityPhoneText;
    }

    @Override
    public void onClick(View view) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
