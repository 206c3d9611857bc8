/*
 * Activity-hosted calculator keyboard in which a grid of key codes edits a disabled EditText, so
 * the text changes only through the grid handlers. Each tap is sorted by its key code into delete,
 * clear, evaluate, confirm, hide, or character input. Character input goes through Calculator
 * checks that reject some keys, put a zero before a leading operator or dot, or replace a trailing
 * operator. previousInput is set before those checks, and deleteLastIfNeeded reads it, so that
 * order must stay. The adapter's equal mode is turned on by operator keys, recomputed after a
 * delete, and turned off after every evaluation, even a failed one.
 */
package com.elnoren.lib_calculator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Activity that hosts the keyboard view directly.
 */
@NBSInstrumented
@Deprecated
public class KeyBoardGridViewActivity extends AppCompatActivity {

    public GridView keyBoardGrid;
    public KeyboardAdapter keyAdapter;
    public String previousInput;
    public EditText inputEdit;
    public NBSTraceUnit traceUnit;

    /**
     * A selection start of 0 is treated as the end of the text, for example "12+3" with the
     * selection at 0 gives 4, so new keys are appended.
     */
    public final int getCursorPosition() {
        int index = inputEdit.getSelectionStart();
        return index == 0 ? inputEdit.getText().length() : index;
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * Wires the toggle button and grid item interactions when the activity is created.
     */
    public final void bindListeners() {
        // Showing the keyboard keeps the EditText disabled, so typing stays limited to the grid.
        findViewById(R.id.showKeyBoard).setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.setEnabled(false);
            keyBoardGrid.setVisibility(View.VISIBLE);
            NBSActionInstrumentation.onClickEventExit();
        });

        // Returning true consumes the long press, so a long press on delete resets the input
        // without also running the click handler's single delete.
        keyBoardGrid.setOnItemLongClickListener((parent, itemView, position, id) -> {
            int codeLong = (int) keyAdapter.getItem(position);
            switch (codeLong) {
                // delete key: a long press resets the input
                case -5:
                    resetInput();
                    break;
            }
            return true;
        });
        keyBoardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view1, position, this);
                Editable editable = inputEdit.getText();
                int start = getCursorPosition();
                int code = (int) keyAdapter.getItem(position);
                switch (code) {
                    // delete
                    case -5:
                        if (editable != null && editable.length() > 0) {
                            // If the cursor is after the first character, that character is
                            // deleted and the whole input is reset to "0", for example "5" becomes
                            // "0". Otherwise one character is deleted and equal mode is
                            // recomputed.
                            if (start > 0) {
                                if (start == 1) {
                                    editable.delete(start - 1, start);
                                    resetInput();
                                } else {
                                    editable.delete(start - 1, start);
                                    evaluateInput();
                                }
                            }
                        }
                        break;
                    // clear
                    case 999:
                        resetInput();
                        break;
                    // '='
                    case 61:
                        calculateResult();
                        break;
                    // confirm
                    case 1000:
                        // The branch depends on the clicked cell's label: if it matches this text,
                        // the current expression is shown in a toast, otherwise it is evaluated
                        // like '='.
                        if (((TextView) view1.findViewById(R.id.keyTv)).getText().equals("确定")) {
                            Toast.makeText(getApplicationContext(), "当前计算结果为:" + inputEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            calculateResult();
                        }
                        break;
                    // hide
                    case -3:
                        inputEdit.setVisibility(View.GONE);
                        keyBoardGrid.setVisibility(View.GONE);
                        break;
                    default:
                        // '-', '+', '/', '*'
                        if (code == 45
                                || code == 43
                                || code == 47
                                || code == 42) {
                            keyAdapter.setEqualMode(true);
                        }
                        // The key code is read as a character, for example 43 becomes "+".
                        String key = String.valueOf((char) code);
                        // Must be read before any insert, because deleteLastIfNeeded compares this
                        // field with the new key.
                        previousInput = Calculator.lastChar(getInputText());
                        if (key.equalsIgnoreCase(".") && Calculator.hasDecimalPoint(getInputText())) {
                            // Each early return calls onItemClickExit itself, so every
                            // onItemClickEnter is still paired with an exit.
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        // Checked before the replacement branches, so deleteLastIfNeeded only sees
                        // operator pairs that this check lets through.
                        if (Calculator.isSameOperatorPair(previousInput, key)) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        if (Calculator.exceedsMaxLength(getInputText()) && Calculator.startsWithDigit(key)) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        // For an operator or dot on an empty or zero input, the text is rebuilt as
                        // Calculator.zeroString() followed by the key.
                        if (Calculator.isOperatorOrDot(key) && Calculator.isEmptyOrZero(getInputText())) {
                            editable.clear();
                            editable.insert(getCursorPosition(), Calculator.zeroString());
                            deleteLastIfNeeded(key);
                            editable.insert(getCursorPosition(), key);
                        } else if (Calculator.isZero(getInputText())) {
                            editable.clear();
                            deleteLastIfNeeded(key);
                            editable.insert(getCursorPosition(), key);
                        } else if (key.equalsIgnoreCase(".") && Calculator.isOperator(previousInput)) {
                            editable.insert(getCursorPosition(), Calculator.zeroString());
                            editable.insert(getCursorPosition(), key);
                        } else {
                            deleteLastIfNeeded(key);
                            editable.insert(getCursorPosition(), key);
                        }
                        break;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }


    /**
     * Returns the keyboard to its default zeroed state.
     */
    public final void resetInput() {
        // Inserted at getCursorPosition, which is 0 on the cleared text, so the field holds
        // exactly "0".
        inputEdit.getEditableText().clear();
        String defaultNum = String.valueOf('0');
        inputEdit.getEditableText().insert(getCursorPosition(), defaultNum);
    }

    /**
     * Evaluates the current expression and writes the result back into the edit view.
     */
    public final void calculateResult() {
        // An empty expression is skipped entirely, so equal mode stays as it was.
        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
            try {
                String result = Calculator.calculate(inputEdit.getText().toString());
                inputEdit.setText(result);
            } catch (Exception e) {
                // A failed evaluation shows the exception message and resets the input to "0". The
                // finally block then turns equal mode off whether evaluation passed or failed.
                Toast.makeText(inputEdit.getContext().getApplicationContext(),
                        "输入表达式错误:" + e.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
                resetInput();
            }
            finally {
                keyAdapter.setEqualMode(false);
            }
        }
    }


    /**
     * Removes the last character when the previous and the new key are both operators.
     */
    public final void deleteLastIfNeeded(String key) {
        if (Calculator.bothOperators(previousInput, key)) {
            // Removes the character just before the cursor so the new operator replaces the old
            // one, for example "3+" with "-" becomes "3-".
            inputEdit.getEditableText().delete(getCursorPosition() - 1, getCursorPosition());
        }
    }


    /**
     * Updates the adapter's equal mode from whether the expression contains an operator.
     */
    public final void evaluateInput() {
        String text = inputEdit.getText().toString();
        // Called after a single delete, so removing the last operator turns equal mode off again.
        keyAdapter.setEqualMode(Calculator.containsOperator(text));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns runs last, so the whole
        // setup is inside the trace.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_activity_keyboard);
        KeyBoardView keyboard = findViewById(R.id.keyboard);
        keyBoardGrid = keyboard.findViewById(R.id.keyBoardView);
        inputEdit = keyboard.findViewById(R.id.editText);
        keyAdapter = new KeyboardAdapter(this);
        // The adapter is set before bindListeners because the click handlers read key codes from
        // keyAdapter. resetInput then starts the field at "0".
        keyBoardGrid.setAdapter(keyAdapter);
        inputEdit.setEnabled(false);
        bindListeners();
        resetInput();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
