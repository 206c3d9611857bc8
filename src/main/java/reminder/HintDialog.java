/*
 * Shows a simple no-title dialog with a given message and one cancel control that dismisses it.
 * The constructor builds and shows it immediately. Unlike the reminder dialogs, a click here
 * closes only the dialog and leaves the host activity running.
 */
package reminder;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HintDialog implements View.OnClickListener{
    public Dialog     dialog;
    public Activity   activity;
    public TextView   titleView;
    public TextView   contentView;
    public TextView   cancelView;

    public HintDialog(Activity context, String content) {
        this.activity = context;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        dialog.setCanceledOnTouchOutside(false);
        // The title view is looked up but never set, so it keeps whatever text the layout gives
        // it.
        titleView = (TextView) dialog.findViewById(R.id.hint_dialog_title);
        contentView = (TextView) dialog.findViewById(R.id.hint_dialog_content);
        contentView.setText(content);
        cancelView = (TextView) dialog.findViewById(R.id.hint_dialog_cancle);
        cancelView.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Only the cancel id dismisses the dialog, but since the cancel view is the only view
        // given this listener, in practice every click closes it.
        if(id == R.id.hint_dialog_cancle){
            dialog.dismiss();
        }


        NBSActionInstrumentation.onClickEventExit();

    }
}
