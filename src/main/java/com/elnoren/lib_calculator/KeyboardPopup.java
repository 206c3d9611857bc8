/*
 * Shows the calculator keypad as a full-width PopupWindow and builds everything in the
 * constructor: inflate the layout, bind views, set window behaviour and the starting text, then
 * attach key listeners. The starting text is written during construction, so the first notifyInput
 * runs before the popup is laid out and is posted 150 ms later on the main looper to read a
 * measured height; later reports go out immediately. Key presses edit the EditText and report the
 * text plus keypad height through CalculatorCallback, and dismissal passes the final text to
 * onResult. PopupBuilder gathers context, callback and params for create.
 */
package com.elnoren.lib_calculator;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.calculator.CalculatorCallback;

import com.elnoren.lib_calculator_api.CommonParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.reflect.Method;

public class KeyboardPopup extends PopupWindow {

    private Context context;
    private CalculatorCallback listener;
    private EditText editText;
    private KeyboardAdapter keyAdapter;
    private GridView keyGrid;
    private View contentView;
    /**
     * Last character of the whole text before the current key press; deleteCharIfRepeated compares
     * against it.
     */
    private String previousText;
    private int mode = 1;
    /**
     * Cleared by the first notifyInput call; only that call is delayed.
     */
    private boolean firstShow = true;
    private int cachedHeight;
    private LinearLayout inputLayout;
    private CommonParams params;

    public KeyboardPopup(Context context, PopupBuilder builder) {
        super(context);
        this.context = builder.context;
        this.listener = builder.listener;
        this.params = builder.params;
        // Inflation uses the builder's context; the constructor's own context argument only
        // reaches the PopupWindow superclass.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lib_cal_view_keyboard_popup_window, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Order matters: setupWindow writes the starting text and calls submitText, which needs
        // editText, inputLayout, keyGrid and keyAdapter from initViews.
        initViews(contentView);
        setupWindow();
        initListeners();
    }

    private int getKeyboardHeight() {
        // Returns 0 until the popup has been laid out, which is why the first report is delayed.
        return keyGrid.getHeight() + inputLayout.getHeight();
    }

    private void submitText() {
        String input = editText.getText().toString();
        keyAdapter.setEqualMode(Calculator.containsOperator(input));
        notifyInput(input);
    }

    private int getCursorPosition() {
        int cursor = editText.getSelectionStart();
        // A selection start of 0 is read as the end of the text, so after clear or setText new
        // input appends; "12+3" with the cursor at 0 gives 4.
        return cursor == 0 ? editText.getText().length() : cursor;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    private void initListeners() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the confirm key, a space holder tap and a
                // touch outside.
                if (listener != null) {
                    listener.onResult(editText.getText().toString());
                }
            }
        });


        keyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are Integer key codes from KeyboardAdapter.
                int asciiCode = (Integer) keyAdapter.getItem(position);
                if (asciiCode == -5) { // 删除键
                    // Holding delete resets the expression to "0"; returning false leaves the long
                    // press unconsumed.
                    insertZero();
                }
                return false;
            }
        });
        keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Paired with the exit calls before the early return and at the end.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Editable text = editText.getText();
                int cursor = getCursorPosition();
                int asciiCode = (Integer) keyAdapter.getItem(position);
                if (asciiCode == -5) { // 删除键
                    if (text != null && text.length() > 0) {
                        if (cursor > 0) {
                            // Deleting the only character resets the field to "0" rather than
                            // leaving it empty; otherwise the character before the cursor is
                            // removed and submitText reports.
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
                    // Hides the input and keys only; the popup stays shown and nothing is
                    // reported.
                    editText.setVisibility(View.GONE);
                    keyGrid.setVisibility(View.GONE);
                } else if (asciiCode == '=') { //等号
                    evaluateInput();
                } else if (asciiCode == 999) { // 清除键
                    insertZero();
                } else if (asciiCode == 1000) { //确定/计算键
                    TextView keyTv = view.findViewById(R.id.keyTv);
                    // The label on the key decides: the confirm label dismisses, which fires
                    // onResult, and any other label evaluates.
                    if (keyTv.getText().equals("确定")) {
                        dismiss();
                    } else {
                        evaluateInput();
                    }
                } else { // 数字、小数点和运算符
                    if (asciiCode == '-' || asciiCode == '+' || asciiCode == '/' || asciiCode == '*') {
                        // Switches equal mode on before the input is checked; submitText
                        // recomputes it from the text later.
                        keyAdapter.setEqualMode(true);
                    }
                    String input = Character.toString((char) asciiCode);
                    // 保存上一次输入值
                    previousText = Calculator.lastChar(getInputText());

                    if ((input.equalsIgnoreCase(".") && Calculator.hasDecimalPoint(getInputText()))
                            || Calculator.isSameOperatorPair(previousText, input)
                            || (Calculator.exceedsMaxLength(getInputText()) && Calculator.startsWithDigit(input))) {
                        // [ 重复的小数点 + 重复的加减乘除 + 输入长度超过上限 ] 不允许输入
                        NBSActionInstrumentation.onItemClickExit();
                        // A rejected press returns before notifyInput, leaving the text and the
                        // callback untouched.
                        return;
                    } else if (Calculator.isOperatorOrDot(input)
                            && Calculator.isEmptyOrZero(getInputText())) {
                        // 空或0时输入小数点或加减乘除 => [ 0 + 输入 ]
                        text.clear();
                        text.insert(getCursorPosition(), Calculator.zeroString());
                        // previousText still holds the last character from before the clear, so
                        // this only deletes when that character and the input are both operators.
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
                        // The zero string goes in first and the dot after it, each at a freshly
                        // read cursor.
                        text.insert(getCursorPosition(), input);
                    } else { // 大部分情况
                        deleteCharIfRepeated(input);
                        // An operator typed right after another operator replaces it; other input
                        // is inserted at the cursor.
                        text.insert(getCursorPosition(), input);
                    }
                    // Reports the text as edited; equal mode is not recomputed here.
                    notifyInput(editText.getText().toString());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void setupWindow() {
        setAnimationStyle(R.style.lib_cal_bottom_dialog_animation);
        // Not focusable, so the popup does not take input focus from the window beneath; the
        // background drawable with setOutsideTouchable(true) lets a touch outside close it.
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Starting text is the params value if non-empty, else "0"; both paths end in submitText,
        // which makes the first, delayed notifyInput.
        if (params != null && !TextUtils.isEmpty(params.getValue())) {
            applyParamsValue();
        } else {
            insertZero();
        }
    }


    private void initViews(View contentView) {
        editText = contentView.findViewById(R.id.inputText);
        inputLayout = contentView.findViewById(R.id.inputLayout);
        TextView labelTv = contentView.findViewById(R.id.labelTv);
        // With params present but an empty label, the label keeps the visibility set in the
        // layout.
        if (params == null) {
            labelTv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(params.getInputBoxLabel())) {
            labelTv.setVisibility(View.VISIBLE);
            labelTv.setText(params.getInputBoxLabel());
        }
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            // Turns off the system soft keyboard for this EditText by reflection so only the
            // keypad edits it; a failure is printed and setup continues.
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View spaceHolderView = contentView.findViewById(R.id.spaceHolderView);
        // Optional view; a tap on it dismisses the popup and so fires onResult.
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
        keyGrid = contentView.findViewById(R.id.keyGridView);
        keyAdapter = new KeyboardAdapter(context);
        keyGrid.setAdapter(keyAdapter);
    }

    private void notifyInput(String result) {
        // The first call comes from the constructor; the text passed in is captured then, while
        // the height is read when the posted task runs 150 ms later.
        if (firstShow) {
            firstShow = false;
            // 首次显示时延迟通知，等待布局完成后再取键盘高度
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    int keyboardHeight = getKeyboardHeight();
                    if (listener != null) {
                        listener.onResultWithCode(result, keyboardHeight);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 150);
        } else {
            // After the first call, reports go out synchronously with the height measured at that
            // moment.
            if (listener != null) {
                int keyboardHeight = getKeyboardHeight();
                listener.onResultWithCode(result, keyboardHeight);
            }
        }
    }

    private void insertZero() {
        // Clearing leaves the selection at 0, so getCursorPosition returns 0 and "0" becomes the
        // whole text.
        editText.getEditableText().clear();
        String zero = Character.toString('0');
        editText.getEditableText().insert(getCursorPosition(), zero);
        submitText();
    }

    private void applyParamsValue() {
        // With no value the text is left unchanged and only submitText runs.
        if (params != null && !TextUtils.isEmpty(params.getValue())) {
            editText.getEditableText().clear();
            editText.getEditableText().insert(getCursorPosition(), params.getValue());
        }
        submitText();
    }

    private void evaluateInput() {
        // Empty text is skipped. On success the result replaces the text and submitText reports
        // it; if calculate throws, a short toast appears and the typed text stays.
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
        // Compares the input with previousText and, when both are operators, deletes the character
        // before the cursor; e.g. "5*" with input "+" drops "*", so the caller's insert gives
        // "5+".
        if (Calculator.bothOperators(previousText, input)) {
            editText.getEditableText().delete(getCursorPosition() - 1, getCursorPosition());
        }
    }

    /**
     * Fluent builder: setters return this and can be chained in any order, and each create call
     * builds a new popup from the current values.
     */
    public static class PopupBuilder {
        private Context context;
        private CalculatorCallback listener;
        private CommonParams params;

        public PopupBuilder(Context context) {
            this.context = context;
        }

        public KeyboardPopup create() {
            return new KeyboardPopup(context, this);
        }

        public PopupBuilder setListener(CalculatorCallback listener) {
            this.listener = listener;
            return this;
        }

        public PopupBuilder setParams(CommonParams params) {
            this.params = params;
            return this;
        }
    }
}
