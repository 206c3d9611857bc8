/*
 * Message dialog set up through the nested Builder; the constructor copies the builder's values
 * into final fields, and onCreate inflates the layout before initViews binds it. When showConfirm
 * is set, the button runs the caller's listener and shows confirmText, or the default confirm
 * string if that is empty. Otherwise the button is handled by onClick, which dismisses the dialog.
 * When forceQuit is also set, onClick then finishes the host Activity. forceQuit also blocks
 * dismissal by back press or by an outside touch.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 *
 * 描述：打卡提示页面
 */

@NBSInstrumented
public class HintDialog extends Dialog implements View.OnClickListener{
    /**
     * Kept so onClick can finish the screen; with forceQuit on and showConfirm off, it is cast to
     * Activity, so it must be one in that case.
     */
    public final Context hostContext;
    @Nullable
    public final String message ;
    public final boolean forceQuit ;
    public final boolean showConfirm ;
    @Nullable
    public final View.OnClickListener confirmListener ;

    public TextView confirmButton ;

    public HintDialog(@NonNull Context context , Builder builder) {
        super(context, R.style.wifipunch_dialog_style);
        hostContext = context ;
        message = Builder.getMessage(builder) ;
        forceQuit = Builder.getForceQuit(builder) ;
        showConfirm = Builder.getShowConfirm(builder) ;
        confirmListener = Builder.getConfirmListener(builder) ;
        confirmText = Builder.getConfirmText(builder);
    }

    public final void initViews() {
        confirmButton = (TextView)findViewById(R.id.textTv);
        TextView messageView = (TextView)findViewById(R.id.messageTv);
        // The message view is wired to this listener, but onClick acts only on confirmButton, so
        // tapping the message does nothing.
        messageView.setOnClickListener(this);
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
        // With forceQuit, the button is the only way to close the dialog.
        setCancelable(!forceQuit);
        setCanceledOnTouchOutside(!forceQuit);

        if(showConfirm){
            // In this mode the dialog does not dismiss itself; closing it is left to the caller's
            // listener, and a null listener gives the button no action.
            confirmButton.setOnClickListener(confirmListener);
            confirmButton.setText(getContext().getResources().getString(R.string.confirm));
            if(!TextUtils.isEmpty(confirmText)){
                confirmButton.setText(confirmText);
            }
        }else{
            confirmButton.setOnClickListener(this);
            Resources resources = getContext().getResources();
            // Without showConfirm, the label says quit when forceQuit will also finish the
            // Activity, and says close otherwise.
            confirmButton.setText(forceQuit ? resources.getString(R.string.recorder_quit)
                    : resources.getString(R.string.close_hint));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if(v == confirmButton){
            // The dialog is dismissed before the Activity is finished, so it is not left attached
            // to a finishing window.
            dismiss();
            if(forceQuit){
                ((Activity) hostContext).finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_add_dialog_hint);
        initViews();
    }

    /**
     * Optional confirm label, used only when showConfirm is set.
     */
    public final String confirmText;

    /**
     * Collects the dialog options; unset flags stay false and unset texts and listener stay null.
     * build() passes the builder's own context to the dialog.
     */
    public static class Builder{
        public final Context context ;
        public boolean showConfirm ;
        @Nullable
        public String message ;
        public boolean forceQuit ;

        @Nullable
        public View.OnClickListener confirmListener ;

        public String confirmText;

        public Builder(Context context) {
            super();
            this.context = context ;
        }

        @Nullable
        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static boolean getForceQuit(Builder builder) {
            return builder.forceQuit;
        }

        public static boolean getShowConfirm(Builder builder) {
            return builder.showConfirm;
        }

        @Nullable
        public static View.OnClickListener getConfirmListener(Builder builder) {
            return builder.confirmListener;
        }

        public Builder setShowConfirm(boolean showConfirm) {
            this.showConfirm = showConfirm;
            return this ;
        }

        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this ;
        }

        public Builder setConfirmListener(@Nullable View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this ;
        }

        public Builder setForceQuit(boolean forceQuit) {
            this.forceQuit = forceQuit;
            return this ;
        }

        public static String getConfirmText(Builder builder) {
            return builder.confirmText;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public HintDialog build(){
            return new HintDialog(context, this);
        }
    }
}
