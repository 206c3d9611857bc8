/*
 * Small dialog that collects one URL and passes it to UrlListener.onConfirm before closing. The
 * confirm button starts disabled and becomes clickable once the field holds any text. Nothing
 * validates the text. The close icon dismisses the dialog without a callback.
 */
package curriculum.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class OnlineUrlDialog extends Dialog {
    public ImageView closeIcon;
    public EditText urlInput;
    public Button confirmButton;
    public TextView titleText;

    public UrlListener listener;
    public Context context;

    public boolean confirmEnabled = false;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == closeIcon) {
                dismiss();
            } else if (v == confirmButton) {
                // Without a listener, confirm neither reports nor closes the dialog.
                if (listener != null) {
                    listener.onConfirm(urlInput.getText().toString());
                    dismiss();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public OnlineUrlDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        super.setContentView(R.layout.dialog_curriculum_online_url_view);
        closeIcon = findViewById(R.id.iv_close);
        urlInput = findViewById(R.id.et_position);
        confirmButton = findViewById(R.id.btn_positive);
        titleText = findViewById(R.id.tv_title);

        closeIcon.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables confirm on the first non-empty text. Clearing the field afterwards does
                // not disable it again.
                if (s != null && s.length() > 0) {
                    setConfirmEnabled(true);
                }
            }
        });
        // Runs after the click listeners are set, because setOnClickListener makes the button
        // clickable.
        setConfirmEnabled(false);
    }

    public void setListener(UrlListener listener) {
        this.listener = listener;
    }

    public final void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    /**
     * Sets the title and the input hint, so one layout can serve different URL prompts.
     */
    public void setTitleAndHint(String title, String hint) {
        titleText.setText(title);
        urlInput.setHint(hint);
    }

    public interface UrlListener {
        void onConfirm(String url);
    }
}
