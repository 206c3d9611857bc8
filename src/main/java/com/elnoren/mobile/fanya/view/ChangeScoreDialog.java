/*
 * Shows a bottom-anchored, full-width dialog holding a WheelView of string items and reports the
 * confirmed choice. The constructor builds every view through initView, so setItems, setOffset,
 * setSelection and setTitle can be called any time before show. The confirm button dismisses the
 * dialog and then passes the wheel's selected index and text to the listener, if one is set. The
 * cancel button and outside touches only dismiss.
 */
package com.elnoren.mobile.fanya.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ChangeScoreDialog {
    public final Context context;
    public Dialog dialog;
    public TextView titleView;
    public WheelView wheelView;
    /**
     * Optional; it is read only when confirm is tapped, so it can be set or replaced after
     * construction.
     */
    public ChangeScoreListener listener;

    public void setListener(ChangeScoreListener listener) {
        this.listener = listener;
    }

    public ChangeScoreDialog(@NonNull Context context) {
        this.context = context;
        initView();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void initView() {
        // Inflated with a null parent, so the root's size comes from the window attributes set
        // below rather than from a container.
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_change_score, null);
        titleView = (TextView) dialogContent.findViewById(R.id.tv_title);
        dialog = new Dialog(context, R.style.NoBoundDialog);
        Window window = dialog.getWindow();
        dialog.setContentView(dialogContent);
        dialog.setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置参数,一定要是MATCH_PARENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //设置高度
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialogContent.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialogContent.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissDialog();
                if (listener != null) {
                    // wheelView is assigned only at the end of initView; it is read here at click
                    // time, after initView has finished.
                    listener.onScoreChanged(wheelView.getSeletedIndex(), wheelView.getSeletedItem());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        wheelView = (WheelView) dialogContent.findViewById(R.id.wvList);
    }

    /**
     * Null or empty lists are ignored, which leaves the wheel's earlier items in place.
     */
    public void setItems(List<String> items) {
        if (items != null && !items.isEmpty()) {
            wheelView.setItems(items);
        }
    }

    /**
     * Zero or negative offsets are ignored.
     */
    public void setOffset(int offset) {
        if (offset > 0) {
            this.wheelView.setOffset(offset);
        }
    }

    /**
     * Only positive positions are forwarded, so a position of 0 leaves the wheel's current
     * selection as it is.
     */
    public void setSelection(int position) {
        if (position > 0) {
            this.wheelView.setSeletion(position);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public interface ChangeScoreListener {
        void onScoreChanged(int index, String score);

        void onDismiss();
    }

}
