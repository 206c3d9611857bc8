/*
 * Offers one text out of a list on a single wheel, reusing the time picker's layout with every
 * wheel but the year wheel hidden. The view is built from a TextPickerBuilder that it keeps, and
 * onClick reads the listener, items and autoDismiss from that builder at click time. OK passes the
 * wheel's text and index to the listener and then dismisses unless auto-dismiss is off. Cancel
 * only dismisses.
 */
package com.elnoren.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.view.BasePickerView;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

/**
 * A picker of one text out of a list, on one wheel in the time picker's frame; OK hands the text
 * and its index to the listener (and closes, unless auto-dismiss is off).
 */
public class TextPickerView extends BasePickerView implements View.OnClickListener {
    /**
     * This tag lets onClick tell the submit button apart; the cancel button has no tag, so it
     * falls through to dismiss.
     */
    public static final String SUBMIT_TAG = "submit";

    public interface OnTextSelectListener {
        void onTextSelect(String text, int index);
    }

    private final TextPickerBuilder builder;
    private WheelView wheel;

    public TextPickerView(TextPickerBuilder builder) {
        super(builder.context);
        this.builder = builder;
        initViews(builder.cancelable);
        // The time picker's layout is inflated into the base view's container; its year wheel
        // carries the texts.
        LayoutInflater.from(context).inflate(R.layout.cx_pickerview_time, pickerContainer);
        Button submitButton = (Button) findViewById(R.id.btnSubmit);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        submitButton.setTag(SUBMIT_TAG);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A color of 0 means unset and keeps the base view's default button color.
        submitButton.setTextColor(builder.submitColor == 0 ? defaultButtonTextColor : builder.submitColor);
        cancelButton.setTextColor(builder.cancelColor == 0 ? defaultButtonTextColor : builder.cancelColor);
        ((TextView) findViewById(R.id.tvTitle)).setText(builder.titleText);
        // These wheels stay GONE, so the year wheel is the only one shown.
        int[] others = {R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        for (int id : others) {
            findViewById(id).setVisibility(View.GONE);
        }
        wheel = (WheelView) findViewById(R.id.year);
        wheel.setCyclic(builder.cyclic);
        wheel.setGravity(builder.gravity);
        wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
        // A color of 0 keeps the wheel's own color.
        if (builder.textColorCenter != 0) {
            wheel.setTextColorCenter(builder.textColorCenter);
        }
        if (builder.textColorOut != 0) {
            wheel.setTextColorOut(builder.textColorOut);
        }
        wheel.setAdapter(new ArrayWheelAdapter<>(builder.items, builder.items.size()));
        // Clamps the start index into the list. Example: with 3 items, 7 becomes 2 and -1 becomes
        // 0. An empty list gives max(0, min(-1, i)) = 0.
        wheel.setCurrentItem(Math.max(0, Math.min(builder.items.size() - 1, builder.selectedIndex)));
    }

    public int getSelectedIndex() {
        return wheel.getCurrentItem();
    }

    @Override
    public boolean isDialog() {
        return builder.dialog;
    }

    @Override
    public void onClick(View v) {
        if (SUBMIT_TAG.equals(v.getTag())) {
            // Read at click time, so it is whatever the user last turned to.
            int index = wheel.getCurrentItem();
            // The size check covers an empty list, where index 0 has no item.
            if (builder.listener != null && index < builder.items.size()) {
                builder.listener.onTextSelect(builder.items.get(index), index);
            }
            // With auto-dismiss off, the picker stays open after OK; cancel still closes it.
            if (!builder.autoDismiss) {
                return;
            }
        }
        dismiss();
    }

    public static class TextPickerBuilder {
        private final Context context;
        private final OnTextSelectListener listener;
        /**
         * Never null: setItems swaps null for an empty list. The list given is kept by reference,
         * and onClick reads it from the builder.
         */
        private List<String> items = new ArrayList<>();
        /**
         * Out-of-range values are clamped when the view is built.
         */
        private int selectedIndex;
        private boolean cyclic;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        private boolean dialog;
        private int gravity = Gravity.CENTER;
        /**
         * The default spacing used when setLineSpacingMultiplier is not called.
         */
        private float lineSpacingMultiplier = 1.6f;
        private int textColorCenter, textColorOut, submitColor, cancelColor;
        private String titleText = "";

        public TextPickerBuilder(Context context, OnTextSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TextPickerBuilder setItems(List<String> items) {
            // A null list becomes an empty one, so the adapter and the size checks never see null.
            this.items = items == null ? new ArrayList<>() : items;
            return this;
        }

        public TextPickerBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public TextPickerBuilder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public TextPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public TextPickerBuilder setOutSideCancelable(boolean cancelable) {
            // Passed to initViews, which decides whether a touch outside closes the picker.
            this.cancelable = cancelable;
            return this;
        }

        /** Off: OK tells the listener and the picker stays open until cancelled. */
        public TextPickerBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public TextPickerBuilder setDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public TextPickerBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TextPickerBuilder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public TextPickerBuilder setTextColorOut(int color) {
            this.textColorOut = color;
            return this;
        }

        public TextPickerBuilder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public TextPickerBuilder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /**
         * The new view keeps this builder rather than a copy of its values.
         */
        public TextPickerView build() {
            return new TextPickerView(this);
        }
    }
}
