package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 批量转发方式选择弹窗
 */
@NBSInstrumented
public class BatchForwardPopup extends PopupWindow implements View.OnClickListener {

    public BatchForwardListener listener;
    public TextView singleButton;
    public TextView combineButton;
    public TextView cancelButton;

    public BatchForwardPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_batch_forward_popup, null);
        initViews(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    public final void initViews(View contentView) {
        singleButton = contentView.findViewById(R.id.tv_single);
        combineButton = contentView.findViewById(R.id.tv_combine);
        cancelButton = contentView.findViewById(R.id.tv_cancel);
        singleButton.setOnClickListener(this);
        combineButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(BatchForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(singleButton)) {
            dismiss();
            if (listener != null) {
                listener.onSingleForward();
            }
        } else if (v.equals(combineButton)) {
            dismiss();
            if (listener != null) {
                listener.onCombineForward();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface BatchForwardListener {
        void onSingleForward();

        void onCombineForward();
    }
}
