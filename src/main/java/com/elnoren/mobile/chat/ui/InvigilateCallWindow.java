/*
 * A RelativeLayout that inflates the invigilation call window layout into itself and forwards taps
 * on its refuse button to an OnViewClickListener. The owner must register that listener with
 * setOnViewClickListener, or taps are only logged.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class InvigilateCallWindow extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private Context context;

    private static final String TAG = "InvigilateCallWindow";

    private OnViewClickListener clickListener;

    private ImageView refuseButton;

    public InvigilateCallWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.voice_invigilate_call_window, this, true);
        refuseButton = (ImageView) rootView.findViewById(R.id.btn_refuse_call);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // With no listener, a warning is logged and the instrumentation click event is still
        // closed before returning.
        if (clickListener == null) {
            LogFacade.createWriter().w(TAG, "mOnViewClickListener is null");
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.getId() == R.id.btn_refuse_call) {
            clickListener.onRefuseClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Callback for the owner; the refuse button is its only trigger.
     */
    public interface OnViewClickListener {

        void onRefuseClick();

    }

    public void setOnViewClickListener(OnViewClickListener mOnViewClickListener) {
        this.clickListener = mOnViewClickListener;
    }

}
