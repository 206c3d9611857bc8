/*
 * Shows a modal message with a single acknowledgment button that dismisses the dialog by default.
 * The views are inflated and bound in the constructor, so the message and button text can be set
 * before show.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;

/**
 * 自定义"我知道了" Dialog
 */
@NBSInstrumented
public class IKnowDialog extends BaseDialog2 implements
        android.view.View.OnClickListener {
    public View rootView;
    public TextView messageView;
    public TextView iknowView;
    /**
     * Kept for setMessageResId, which resolves string resources through it.
     */
    public Context context;

    public IKnowDialog(Context context) {
        this(context, R.style.dialogTheme);
        this.context = context;
    }

    public IKnowDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        rootView = View.inflate(context, R.layout.dialog_iknow_popup, null);
        bindViews(rootView);
        // Outside touches do not close it, which leaves the button as the on-screen way out.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, params1);
    }

    public void setIknowListener(View.OnClickListener listener) {
        // A View holds one click listener, so this drops the dialog's own dismiss handling; a
        // caller's listener must dismiss the dialog itself if it should close.
        this.iknowView.setOnClickListener(listener);
    }

    public final void bindViews(View rootView) {
        messageView = (TextView) rootView.findViewById(R.id.textview_msg);
        iknowView = (TextView) rootView.findViewById(R.id.textview_iknow);
        iknowView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setMessage(String msg) {
        this.messageView.setText(msg);
    }

    public void setButtonText(int ResId) {
        this.iknowView.setText(ResId);
    }

    public void setMessageResId(int ResId) {
        // getText keeps any styling in the resource, unlike a plain string.
        this.messageView.setText(context.getText(ResId));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case R.id.textview_iknow:
                dismiss();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
