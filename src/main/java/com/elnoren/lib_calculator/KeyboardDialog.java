/*
 * Shows a bottom-anchored calculator keypad as a dialog that edits an expression in its own
 * EditText and reports it to a CalculatorCallback. onCreate sets the layout, then initViews binds
 * the views and the KeyboardAdapter, then setupListeners wires key handling; that order must hold
 * because the listeners use keyGrid and keyAdapter. When the dialog shows, the text starts as the
 * params value or "0", and each accepted key press edits the text and calls notifyInput with the
 * text and the measured keypad height. Dismissal hands the final text to onResult, and
 * DialogBuilder collects context, callback and params before create builds the dialog.
 */
package com.elnoren.lib_calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.calculator.CalculatorCallback;

import com.elnoren.lib_calculator_api.CommonParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.reflect.Method;

public class KeyboardDialog extends Dialog {

    /**
     * Taken from the builder and used only to build the KeyboardAdapter; the dialog's themed
     * context comes from the constructor argument instead.
     */
    private Context context;
    /**
     * May be null; each callback call is guarded, so a dialog without a listener still edits text
     * but reports nothing.
     */
    private CalculatorCallback listener;
    private EditText editText;
    private KeyboardAdapter keyAdapter;
    private GridView keyGrid;
    /**
     * Last character of the text as it stood before the current key press; set at the start of
     * each character input and read by the reject check and the dot-after-operator branch.
     */
    private String previousText;
    private LinearLayout inputLayout;
    /**
     * Optional; supplies the starting value and the label text, and null means no label and a
     * starting "0".
     */
    private CommonParams params;

    /**
     * Re-derives the adapter's equal mode from whether the text now contains an operator, then
     * reports the text; used after deletions, resets and evaluation, so the key state follows
     * those edits too.
     */
    private void submitText() {
        String input = editText.getText().toString();
        keyAdapter.setEqualMode(Calculator.containsOperator(input));
        notifyInput(input);
    }

    /**
     * Sum of the measured grid and input row heights; before the first layout pass both are 0, so
     * the reported height is 0.
     */
    private int getKeyboardHeight() {
        return keyGrid.getHeight() + inputLayout.getHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_view_keyboard1);
        // Must run before setupListeners, which dereferences keyGrid and keyAdapter assigned here.
        initViews();
        setupListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the bottom placement and system UI flags on every focus change, with
        // loadModel false, in addition to the call made from initViews.
        adjustWindow(false);
    }

    private int getCursorPosition() {
        int cursor = editText.getSelectionStart();
        // A selection start of 0 is read as the end of the text, so after clear or setText (which
        // leave the selection at 0) new input appends; e.g. with "12+3" and the cursor at 0 this
        // returns 4.
        return cursor == 0 ? editText.getText().length() : cursor;
    }

    /**
     * Also read by the input checks during a key press, so each check sees edits made earlier in
     * the same press.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * On API 23 and later sets sticky immersive mode with the navigation bar hidden through the
     * decor view; on older versions ORs FLAG_FULLSCREEN into the window attributes instead.
     */
    private void setFullScreenFlags(Window window, boolean fullScreen) {
        View decorView = window.getDecorView();
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= 23) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attributes);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attributes);
            }
        }
    }

    private void setupListeners() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The starting text is written on show rather than in onCreate, so the first
                // notifyInput happens once the window is attached; a non-empty params value wins,
                // otherwise the field is reset to "0".
                if (params != null && !TextUtils.isEmpty(params.getValue())) {
                    applyParamsValue();
                } else {
                    insertZero();
                }
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires for every dismissal path, including the confirm key and the space holder
                // tap, so onResult receives the text as it was at close.
                if (listener != null) {
                    listener.onResult(editText.getText().toString());
                }
            }
        });

        keyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are Integer key codes; the click handler makes the same cast.
                int asciiCode = (Integer) keyAdapter.getItem(position);
                if (asciiCode == -5) { // 删除键
                    // Holding delete clears the whole expression back to "0"; returning false
                    // leaves the long press unconsumed.
                    insertZero();
                }
                return false;
            }
        });
        keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Instrumentation enter call; every exit path below, including the early return,
                // makes the matching exit call.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Editable text = editText.getText();
                // Captured once before any edit; branches that change the text call
                // getCursorPosition again rather than reuse this value.
                int cursor = getCursorPosition();
                int asciiCode = (Integer) keyAdapter.getItem(position);
                if (asciiCode == -5) { // 删除键
                    if (text != null && text.length() > 0) {
                        if (cursor > 0) {
                            // Example: text "7" with cursor 1 becomes empty and insertZero turns
                            // it into "0"; text "12" with cursor 2 becomes "1" and submitText
                            // reports it.
                            if (cursor == 1 && text.length() == 1) {
                                // 删除最后一个字符后重置为0
                                text.delete(cursor - 1, cursor);
                                insertZero();
                            } else {
                                text.delete(cursor - 1, cursor);
                                submitText();
                            }
                        }
                    }
                } else if (asciiCode == -3) { // 隐藏键
                    // Hides only the input and the keys; the dialog stays open and no callback is
                    // made.
                    editText.setVisibility(View.GONE);
                    keyGrid.setVisibility(View.GONE);
                } else if (asciiCode == '=') { //等号
                    evaluateExpression();
                } else if (asciiCode == 999) { // 清除键
                    insertZero();
                } else if (asciiCode == 1000) { //确定/计算键
                    TextView keyTv = view.findViewById(R.id.keyTv);
                    // The same key code serves two roles chosen by the label currently shown on
                    // the key: the confirm label dismisses, which triggers onResult, and any other
                    // label evaluates.
                    if (keyTv.getText().equals("确定")) {
                        dismiss();
                    } else {
                        evaluateExpression();
                    }
                } else { // 数字、小数点和运算符
                    if (asciiCode == '-' || asciiCode == '+' || asciiCode == '/' || asciiCode == '*') {
                        // Equal mode switches on as soon as an operator key is pressed, before the
                        // input is checked; submitText later recomputes it from the text.
                        keyAdapter.setEqualMode(true);
                    }
                    // Key codes in this branch are character codes, so '7' becomes the
                    // one-character string "7".
                    String input = Character.toString((char) asciiCode);
                    // 保存上一次输入值
                    previousText = Calculator.lastChar(getInputText());

                    if ((input.equalsIgnoreCase(".") && Calculator.hasDecimalPoint(getInputText()))
                            || Calculator.isSameOperatorPair(previousText, input)
                            || (Calculator.exceedsMaxLength(getInputText()) && Calculator.startsWithDigit(input))) {
                        // [ 重复的小数点 + 重复的加减乘除 + 输入长度超过上限 ] 不允许输入
                        NBSActionInstrumentation.onItemClickExit();
                        // Returning here skips notifyInput, so a rejected press changes nothing
                        // and sends no report.
                        return;
                    } else if (Calculator.isOperatorOrDot(input)
                            && Calculator.isEmptyOrZero(getInputText())) {
                        // 空或0时输入小数点或加减乘除 => [ 0 + 输入 ]
                        text.clear();
                        // The text is cleared, refilled with Calculator.zeroString(), and the
                        // operator or dot is appended after it, so the expression never starts
                        // with an operator or a bare dot.
                        text.insert(getCursorPosition(), Calculator.zeroString());
                        // Swaps operator for operator: with "+" before the cursor and input "-",
                        // that "+" is removed before "-" is inserted.
                        deleteCharIfRepeated(input);
                        text.insert(getCursorPosition(), input);
                    } else if (Calculator.isZero(getInputText())) {
                        // 0 + 输入 => [ 输入 ]
                        text.clear();
                        deleteCharIfRepeated(input);
                        // Example: text "0" and input "5" gives "5" instead of "05".
                        text.insert(getCursorPosition(), input);
                    } else if (input.equalsIgnoreCase(".") && Calculator.isOperator(previousText)) {
                        // [ 加减乘除 + . ] 则补0后再输入小数点
                        text.insert(getCursorPosition(), Calculator.zeroString());
                        // Each insert asks for the cursor again, so the dot lands after the
                        // inserted zero string.
                        text.insert(getCursorPosition(), input);
                    } else {
                        deleteCharIfRepeated(input);
                        // Default path: an operator typed right after another operator replaces
                        // it, anything else is inserted at the cursor.
                        text.insert(getCursorPosition(), input);
                    }
                    // Only character input reports here; delete, clear and evaluation report
                    // through submitText.
                    notifyInput(editText.getText().toString());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void initViews() {
        editText = findViewById(R.id.inputText);
        // Called with loadModel true before the remaining views are bound.
        adjustWindow(true);
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            // Turns off the system soft keyboard for this EditText by reflection so only the
            // keypad edits it while the field keeps its cursor; if the call fails the stack trace
            // is printed and setup continues.
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView labelTv = findViewById(R.id.labelTv);
        inputLayout = findViewById(R.id.inputLayout);

        View spaceHolderView = findViewById(R.id.spaceHolderView);
        // Optional view; when present, a tap on it dismisses the dialog, which in turn fires
        // onResult.
        if (spaceHolderView != null) {
            spaceHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // With params present but an empty label, the label keeps the visibility set in the
        // layout.
        if (params == null) {
            labelTv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(params.getInputBoxLabel())) {
            labelTv.setVisibility(View.VISIBLE);
            labelTv.setText(params.getInputBoxLabel());
        }

        keyGrid = findViewById(R.id.keyGridView);
        // Built from the builder's context, not the dialog's themed one.
        keyAdapter = new KeyboardAdapter(context);
        keyGrid.setAdapter(keyAdapter);
    }

    private void notifyInput(String result) {
        if (listener != null) {
            // Reports at once with the current keypad height; does nothing when no listener is
            // set.
            listener.onResultWithCode(result, this.getKeyboardHeight());
        }
    }

    private void insertZero() {
        // Clearing leaves the selection at 0, which getCursorPosition maps to the end (length 0),
        // so "0" becomes the whole text.
        editText.getEditableText().clear();
        String zero = Character.toString('0');
        editText.getEditableText().insert(getCursorPosition(), zero);
        submitText();
    }

    private void applyParamsValue() {
        // Repeats the caller's guard; with no value the text is left as it is and only submitText
        // runs.
        if (params != null && !TextUtils.isEmpty(params.getValue())) {
            editText.getEditableText().clear();
            editText.getEditableText().insert(getCursorPosition(), params.getValue());
        }
        submitText();
    }


    /**
     * Pins the window to the bottom edge at full width and content height, then applies the system
     * UI flags; does nothing if the dialog has no window.
     */
    protected void adjustWindow(boolean loadModel) {
        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            setFullScreenFlags(win, loadModel);
        }
    }

    private void evaluateExpression() {
        // Empty text skips evaluation silently. On success the result replaces the whole text and
        // submitText recomputes equal mode and reports; if calculate throws, a short toast is
        // shown and the typed text stays.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            try {
                String result = Calculator.calculate(editText.getText().toString());
                editText.setText(result);
                submitText();
            } catch (Exception e) {
                Toast.makeText(editText.getContext().getApplicationContext(), "输入表达式错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void deleteCharIfRepeated(String input) {
        // Looks at the character just before the cursor, not at the end of the text. Example:
        // "5+3" with cursor 2 and input "-" removes "+", leaving "53" with cursor 1, and the
        // caller then inserts "-" to give "5-3".
        String beforeCursor = Calculator.lastChar(getInputText().substring(0, getCursorPosition()));
        if (Calculator.bothOperators(beforeCursor, input)) {
            // Removes the character just before the cursor; relies on the cursor being at least 1,
            // which holds when the character before it is an operator.
            editText.getEditableText().delete(getCursorPosition() - 1, getCursorPosition());
        }
    }

    public KeyboardDialog(@NonNull Context context, DialogBuilder builder) {
        // The context argument goes to Dialog with the translucent style; the fields copy the
        // builder's values, so later builder setter calls do not reach an already built dialog.
        super(context, R.style.lib_cal_translucent_dialog_style);
        this.context = builder.context;
        this.listener = builder.listener;
        this.params = builder.params;
    }

    /**
     * Fluent builder: setters return this and can be chained in any order, and each create call
     * builds a new dialog from the current values.
     */
    public static class DialogBuilder {
        private Context context;
        private CalculatorCallback listener;
        private CommonParams params;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public KeyboardDialog create() {
            // Passes its own context both as the constructor argument and, through the builder,
            // into the context field.
            return new KeyboardDialog(context, this);
        }

        public DialogBuilder setListener(CalculatorCallback listener) {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setParams(CommonParams params) {
            this.params = params;
            return this;
        }
    }
}
