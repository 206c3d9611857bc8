/*
 * Answers the CLIENT_OPEN_PAY bridge call with a toast only and does no payment work.
 */
package app.jsbridge;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * CLIENT_OPEN_PAY协议。本协议被废弃。
 */
@Protocol(name = "CLIENT_OPEN_PAY")
@Deprecated
public class DeprecatedPayProtocol extends BaseJsExecutor {
    public DeprecatedPayProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Ignores params and shows the text of the string_deprecated_js_executor resource on every
     * call.
     */
    @Override
    public void execute(String params) {
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
