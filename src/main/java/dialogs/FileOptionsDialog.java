/*
 * Warning dialog whose check box mirrors a global flag on ClientApplication. show sets the box's
 * activated state to the inverse of isFirstLaunch, and each tap on the box flips the flag and the
 * state together. Cancel dismisses the dialog and a touch outside cancels it, while the ok button
 * does nothing until a caller supplies a listener.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.control.ClientApplication;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.torsavel.mobile.R;

public class FileOptionsDialog extends BaseDialog2 {
    public View rootView;

    public TextView okButton;
    public ImageView checkBox;

    public FileOptionsDialog(Context context, int themeResId) {
        super(context, themeResId);
        rootView = View.inflate(context, R.layout.dialog_doc_warning, null);
        bindViews(rootView);
        // Unlike the other dialogs here, touches outside the window close this one.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The ok button has no default listener, so closing the dialog on ok is left to the listener
     * passed in.
     */
    public void setOkClickListener(final View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public final void bindViews(View rootView) {
        checkBox = (ImageView) rootView.findViewById(R.id.check_box);
        okButton = (TextView) rootView.findViewById(R.id.dialog_ok);


        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                FileOptionsDialog.this.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Toggles the shared flag; the check box is shown activated when the flag is off
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The check box's activated state changes on clicks and is set from the
                // flag each time the dialog is shown.
                if (ClientApplication.getInstance().isFirstLaunch) {
                    ClientApplication.getInstance().isFirstLaunch = false;
                    getCheckBox(FileOptionsDialog.this).setActivated(true);
                } else {
                    ClientApplication.getInstance().isFirstLaunch = true;
                    getCheckBox(FileOptionsDialog.this).setActivated(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Static accessor used by the anonymous check box listener to reach the field.
     */
    public static ImageView getCheckBox(FileOptionsDialog fileoptionsdialog) {
        return fileoptionsdialog.checkBox;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, layoutParams);
    }

    @Override
    public void show() {
        // Reads the flag just before the window appears, so a change made elsewhere since the last
        // show is reflected.
        checkBox.setActivated(!ClientApplication.getInstance().isFirstLaunch);
        super.show();
    }
}
