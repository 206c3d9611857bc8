/*
 * Dialog reporting a scan result. The constructor inflates the layout and binds a hint text, a URL
 * text and an ok button, and showStatus fills them for one of three status codes. The context must
 * be an Activity, since both constructors cast it to one and strings are fetched from it. Only the
 * ok button closes the dialog itself; touching outside does not close it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;

@NBSInstrumented
public class ScanResultDialog extends Dialog implements View.OnClickListener {
    public View contentView;
    public TextView okButton;
    public TextView urlView;
    public TextView hintView;
    public Activity ownerActivity;

    public ScanResultDialog(Context context) {
        this(context, R.style.dialogTheme);
        // A context that is not an Activity makes this cast throw a ClassCastException.
        ownerActivity = (Activity) context;
    }

    /**
     * The URL view is shown and filled first; status 3 hides it again, and any code other than 1,
     * 2 or 3 keeps the previous hint text.
     */
    public void showStatus(int status, String url) {
        urlView.setVisibility(View.VISIBLE);
        urlView.setText(url);
        if (status == 1) {
            // The click-tip string is put into the template's format slot, and the result is
            // parsed as HTML before display.
            hintView.setText(Html.fromHtml(String.format(ownerActivity.getString(R.string.check_ap_status).toString(),
                    ownerActivity.getString(R.string.window_dialog_tip_click))));
        } else if (status == 2 ) {
            hintView.setText(Html.fromHtml(String.format(ownerActivity.getString(R.string.qrcode_need_more_info).toString(),
                    ownerActivity.getString(R.string.window_dialog_tip_click))));
        } else if(status==3){
            hintView.setText(Html.fromHtml( ownerActivity.getString(R.string.check_ap_is_open)));
            urlView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);
    }

    public final void bindViews(View rootView) {
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        urlView = (TextView) rootView.findViewById(R.id.tv_url);
        okButton = (TextView) rootView.findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.dialog_ok) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void show() {
        super.show();
    }

    public ScanResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        ownerActivity = (Activity) context;
        contentView = View.inflate(context, R.layout.dialog_qrcode_error, null);
        bindViews(contentView);
        setCanceledOnTouchOutside(false);
    }
}
