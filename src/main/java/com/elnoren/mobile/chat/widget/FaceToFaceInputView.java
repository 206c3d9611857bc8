/*
 * Shows a code entry of up to four characters as a row of cells. inputBuffer holds the typed text,
 * and the cell at each buffer index shows the matching character. append, deleteLast and clear
 * keep the two in step.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;

public class FaceToFaceInputView extends LinearLayout {

    /**
     * Fixes both the buffer's limit and the number of cells built by initViews.
     */
    public static final int MAX_LENGTH = 4;
    public static final int MARGIN_DP = 1;

    public StringBuilder inputBuffer = new StringBuilder();

    public TextView[] digitViews = new TextView[MAX_LENGTH];

    public FaceToFaceInputView(Context context) {
        super(context);
        initViews();
    }

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Fills the cell at the current buffer length, so each call must add one character to keep
     * buffer and cell indexes aligned. It returns true once the entry is full; for example, the
     * fourth call fills cell 3 and returns true.
     */
    public boolean append(String digit) {
        int currentLength = inputBuffer.length();
        // A full entry ignores further input but still reports true.
        if (currentLength == MAX_LENGTH) {
            return true;
        }
        inputBuffer.append(digit);
        setDigit(digitViews[currentLength], digit);
        return inputBuffer.length() == MAX_LENGTH;
    }

    /**
     * Replaces the buffer rather than emptying it, and blanks every cell.
     */
    public void clear() {
        inputBuffer = new StringBuilder();
        for (TextView digitView : digitViews) {
            digitView.setText("");
        }
    }

    public void deleteLast() {
        int currentLength = inputBuffer.length();
        if (currentLength == 0) {
            return;
        }
        int deletePosition = currentLength - 1;
        // The last cell is blanked before the last character is dropped, so both use the same
        // index.
        setDigit(digitViews[deletePosition], "");

        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
    }

    public final void initViews() {
        int digitSize = (int) DimensionUtils.dpToPx(getContext(), 28.0f);
        int digitWidth = (int) DimensionUtils.dpToPx(getContext(), 50.0f);
        // Cells are 28 dp wide and 50 dp tall.
        LayoutParams params = new LayoutParams(digitSize, digitWidth);

        for (int i = 0; i < MAX_LENGTH; i++) {
            TextView digitView = new FaceToFaceInputItemView(getContext());
            digitView.setGravity(Gravity.CENTER);
            digitView.setTextSize(36f);
            digitView.setTextColor(0xFF0099FF);
            setDigit(digitView, "");
            LayoutParams cellParams = new LayoutParams(params.width, params.height);
            if (i != 0) {
                // Each cell gets its own params object, so the 7dp margin set from the second cell
                // onward reaches addView while the first cell keeps no margin.
                cellParams.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 7.0f);
            }

            addView(digitView, cellParams);
            digitViews[i] = digitView;
        }
    }

    public void setDigit(TextView tv, String digit) {
        tv.setText(digit);
    }

    public String getInputText() {
        return inputBuffer.toString();
    }
}
