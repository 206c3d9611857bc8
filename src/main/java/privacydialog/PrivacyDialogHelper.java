package privacydialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

/**
 * A small tip shown over the sign-in screen's agreement line ("read and agree first"): its lines
 * are the given contents, and once the agreement view is known the tip sits just above it.
 */
public class PrivacyDialogHelper {

    public Dialog dialog;
    public TextView textView;
    public View agreementView;

    public void show(Activity activity, List<String> contents) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null || dialog.getContext() != activity) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            textView = new TextView(activity);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            dialog.setContentView(textView);
        }
        textView.setText(TextUtils.join("\n", contents));
        dialog.show();
        placeAboveAgreement();
    }

    /** The tip is moved to sit just above this view, at its left edge. */
    public void setAgreementView(View view) {
        agreementView = view;
        placeAboveAgreement();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public final void placeAboveAgreement() {
        if (dialog == null || agreementView == null || dialog.getWindow() == null) {
            return;
        }
        int[] location = new int[2];
        agreementView.getLocationOnScreen(location);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = Math.max(0, location[1] - textView.getMeasuredHeight());
        params.dimAmount = 0f;
        window.setAttributes(params);
    }
}
