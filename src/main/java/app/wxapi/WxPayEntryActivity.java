/*
 * Receives WeChat payment results. The API object built in onCreate parses each incoming intent
 * and calls onResp. onResp posts a PayResult on the default EventBus and closes the activity. Only
 * a pay response with error code 0 is reported as success.
 */
package app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.pay.PayResult;
import com.elnoren.android.log.LogFacade;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WxPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String LOG_TAG = "WXPayEntryActivity";

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogFacade.createWriter().d(LOG_TAG, "onPayFinish, errCode = " + resp.errCode+";resp.getType()="+resp.getType());

        // ConstantsAPI.COMMAND_PAY_BY_WX = 5
        if (resp.getType() == 5) {
            // 0 is the SDK's success code. Every other code, including a user cancel, posts a
            // failed result.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new PayResult(true));
            } else {
                EventBus.getDefault().post(new PayResult(false));
            }
        }
        // Closes the activity after any response, including responses that are not payments and
        // post nothing.
        finish();
    }

}
