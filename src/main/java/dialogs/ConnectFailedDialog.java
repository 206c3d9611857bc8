/*
 * Builds a modal failure dialog from a fixed layout, fills its text view with a failure message
 * plus a network name and password, and closes itself when its OK view is tapped. The constructor
 * inflates the layout and binds the views at once, so setWifiInfo can be called before show;
 * onCreate only attaches that prebuilt view as the content.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;

/**
 * 连接失败弹框
 *
 */
@NBSInstrumented
public class ConnectFailedDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public View rootView;
    public TextView wifiInfoView;
    public TextView okView;

    /**
     * Delegates with the dialogTheme style; the context must be an Activity, since both
     * constructors cast it and any other context throws ClassCastException.
     */
    public ConnectFailedDialog(Context context) {
        this(context, R.style.dialogTheme);

        activity = (Activity) context;
    }

    public ConnectFailedDialog(Context context, int theme) {
        super(context, theme);

        activity = (Activity) context;
        rootView = View.inflate(activity, R.layout.dialog_wifi_info, null);
        bindViews(rootView);
        // Touches outside the window do not dismiss it, so the OK view or the back key is the way
        // out.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Attaches the already inflated root with wrap-content width and height.
        setContentView(rootView, params1);
    }

    public final void bindViews(View rootView) {
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        wifiInfoView = (TextView) rootView.findViewById(R.id.tv_wifi_info);
        okView = (TextView) rootView.findViewById(R.id.dialog_ok);
        okView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * String.valueOf turns a null name or password into the text null rather than throwing, and
     * wifiInfoView is already bound by the constructor.
     */
    public void setWifiInfo(String wifiName, String wifiPwd) {
        // Each resource string is a format template filled with one value, and the HTML breaks
        // become lines: a blank line after the failure text, then one line each for network name
        // and password. The values are HTML-escaped first, so they are shown as plain text.
        Spanned spanned = Html.fromHtml(String.format(activity.getString(R.string.connect_failed_info).toString(), activity.getString(R.string.window_dialog_tip_click))
                + "<br><br>" + String.format(activity.getString(R.string.wifi_name).toString(), TextUtils.htmlEncode(String.valueOf(wifiName))) + "<br>" + String.format(activity.getString(R.string.wifi_pwd).toString(), TextUtils.htmlEncode(String.valueOf(wifiPwd))));
        wifiInfoView.setText(spanned);
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler, so any new case must
        // stay between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case R.id.dialog_ok:
                dismiss();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
