/*
 * Keeps the email protocol name answered but opens nothing: execute only shows a toast with the
 * deprecated-executor message and ignores the payload.
 */
package app.protocol;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_EMAIL")
@Deprecated
public class EmailDeprecatedProtocol extends BaseJsExecutor {


    public EmailDeprecatedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
