/*
 * Returns a web page to its home for CLIENT_BACK_HOME, even across stacked web activities. If this
 * activity was opened with isNewWebPage true, goBackHome finishes it with RESULT_OK and this
 * protocol's name. The previous activity's matching protocol sees that name in onActivityResult
 * and runs goBackHome again. The request keeps climbing back until it reaches a page not opened
 * that way, which calls webClient.goHome.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 回到网页首页
 */
@Protocol(name = "CLIENT_BACK_HOME")
public class BackHomeProtocol extends BaseJsExecutor {

    public BackHomeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void goBackHome() {
        Intent intent = getActivity().getIntent();

        boolean isNewWebPage = false;
        if (intent != null) {
            isNewWebPage = intent.getBooleanExtra("isNewWebPage", false);
        }

        // 新打开的网页页面：带上协议名返回上一页，由上一页继续处理
        if (isNewWebPage) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("protocalName", getProtocolName());
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        } else {
            webClient.goHome();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        String returnedProtocol = data.getStringExtra("protocalName");
        // Results that carry no name, or the name of another protocol, are ignored here.
        if (!matchesProtocolName(returnedProtocol)) {
            return;
        }
        goBackHome();
    }

    @Override
    public void execute(String args) {
        goBackHome();
    }
}
