/*
 * Shows a dialog with one text field and cancel and confirm buttons, laid out from
 * input_view_layout. onCreate sets the content view, stops touches outside the dialog from closing
 * it, and then wires the views. Each button first runs the listener the caller set, if there is
 * one, and then dismisses the dialog. Callers read the typed text with getText, which depends on
 * onCreate having run, and can close the soft keyboard with hideInput using the stored context.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.DeviceUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class InputDialog extends Dialog{
    public static final String TAG="a";
    public Context context;
    public EditText inputEdit;
    public Button cancelButton,confirmButton;
    public String  text=null;
    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;

    /**
     * inputEdit is assigned only in initViews, so calling this before the dialog has been created
     * throws a NullPointerException.
     */
    public String getText(){
        return inputEdit.getText().toString();
    }

    public TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int a=s.length();
            String b=s.toString();
        }
    };
    /**
     * 控件初始化和逻辑处理
     */
    public final void initViews() {
        // The views can only be found after setContentView, which onCreate calls before it calls
        // this method.
        inputEdit = (EditText) findViewById(R.id.input_edit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        inputEdit.addTextChangedListener(textWatcher);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The listener field is read at click time, so a listener set after the dialog is
                // shown still applies. The dialog closes whether or not a listener is set.
                if(cancelListener!=null){
                    cancelListener.onClick(v);
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(confirmListener!=null){
                    confirmListener.onClick(v);
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_view_layout);
        // A stray touch outside the dialog does not dismiss it, so the buttons are the intended
        // way to close it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public InputDialog(Context context) {
        super(context);
        this.context=context;
    }

    public void hideInput(){
        // Before onCreate there is no field to hide the keyboard from, so the call does nothing.
        if(inputEdit==null){
            return ;
        }
        DeviceUtils.hideKeyboard(context, inputEdit);
    }

    /**
     * 设置取消事件
     * @param cancelListener
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        // Stored here and read only when the cancel button is clicked, so it may be set before or
        // after the dialog is shown.
        this.cancelListener = cancelListener;
    }

    /**
     * 设置确认事件
     * @param confirmListener
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
