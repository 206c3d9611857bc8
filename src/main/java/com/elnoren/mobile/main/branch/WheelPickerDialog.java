/*
 * A bottom-sheet dialog that shows a non-cyclic wheel of strings with a title and cancel and
 * confirm buttons. Builder collects the items, the start index, the title and both listeners;
 * create passes it to the constructor, which copies those values. The views exist only after
 * onCreate runs, so getSelectedIndex and setSelection need onCreate to have run first. Each button
 * runs its listener, if one is set, and then dismisses the dialog.
 */
package com.elnoren.mobile.main.branch;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.contrarywind.view.WheelView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

public class WheelPickerDialog extends Dialog {

    public static class Builder {
        public Context context;

        public List<String> items;
        /**
         * Stays 0 unless setSelectedIndex is called.
         */
        public int selectedIndex;
        public View.OnClickListener confirmListener;
        public View.OnClickListener cancelListener;
        public String title;

        public Builder(Context context) {
            this.context = context;
        }

        public WheelPickerDialog create() {
            return new WheelPickerDialog(context, this);
        }

        public Builder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }
    }

    public List<String> items;
    public int selectedIndex;

    public WheelView wheelView;
    public String title;

    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;

    /**
     * Values are copied once, so changes to the builder after create do not reach the dialog.
     */
    public WheelPickerDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.bottom_dialog_style);
        this.confirmListener = builder.confirmListener;
        this.cancelListener = builder.cancelListener;
        this.items = builder.items;
        this.selectedIndex = builder.selectedIndex;
        this.title = builder.title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timepicker_bottom_view);
        initViews();
    }

    public final void initViews() {
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(new ButtonClickListener());
        btnSubmit.setOnClickListener(new ButtonClickListener());
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        // After the content is set, the window is pinned to the bottom of the screen at full
        // width.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        wheelView = (WheelView) findViewById(R.id.min);
        // With null or empty items the wheel gets no adapter, but setCurrentItem below is still
        // called with selectedIndex.
        setupWheel(wheelView, items);
        wheelView.setCurrentItem(selectedIndex);
    }

    public final void setupWheel(WheelView wheelView, List<String> items) {
        if (wheelView == null || items == null || items.isEmpty()) {
            return;
        }
        wheelView.setAdapter(new ArrayWheelAdapter<>(items, items.size()));
        wheelView.setCyclic(false);
        wheelView.setGravity(Gravity.CENTER);
    }

    /**
     * Reads the wheel's live position. The confirm listener runs before dismiss, so it can call
     * this to get the chosen index.
     */
    public int getSelectedIndex(){
        return wheelView.getCurrentItem();
    }

    public void setSelection(int position){
        wheelView.setCurrentItem(position);
    }

    /**
     * The buttons share one behavior and branch on the clicked view's id; each button gets its own
     * instance.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            // The listener runs before dismiss in both branches, so it still sees the dialog's
            // current state.
            if (id == R.id.btnSubmit) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            } else if (id == R.id.btnCancel) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
