package com.elnoren.mobile.account;

import android.os.Bundle;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.study.account.CxStudyLoginUri;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountListener;

import java.util.Map;

/**
 * Signs in with the login link another app opened the splash with (cxstudy://cxstudy/login?...):
 * the link's parameters go to the passport as they stand; the screen closes when the sign-in ends,
 * leaving the sign-in screen under it when it fails.
 */
public class ThirdPartyLoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = CxStudyLoginUri.parseLoginParams(getIntent().getData());
        if (params == null) {
            finish();
            return;
        }
        AccountManager.getInstance().loginWithDeviceParams(this, params, new EmptyAccountListener() {
            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                CxToast.makeText(ThirdPartyLoginActivity.this, errorMsg).show();
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
