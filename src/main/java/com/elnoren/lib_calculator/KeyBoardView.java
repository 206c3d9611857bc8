/*
 * Builds a calculator keypad view that inflates a text field and a key grid, suppresses the system
 * soft keyboard, and turns each grid tap into an edit of the field. The key value that
 * KeyboardAdapter returns for the tapped position picks a branch: delete, clear, equals, hide,
 * confirm, or insert a character after checks delegated to Calculator. resetInput puts the field
 * back to a single "0", and the adapter's equal mode follows whether an operator has been typed:
 * operator keys switch it on, while compute and evaluateInput switch it off or recompute it. The
 * confirm key hands the current text to the listener held by the CalculatorKeyboard singleton.
 */
package com.elnoren.lib_calculator;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.reflect.Method;

/**
 * 自定义的键盘
 */
public class KeyBoardView extends RelativeLayout {
    public EditText inputText;
    public GridView gridView;
    public KeyboardAdapter keyAdapter;

    /**
     * Set from Calculator.lastChar just before each character key is handled and read by
     * deleteLastCharIf, so that method depends on it having been refreshed first.
     */
    public String lastInput;


    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void onBoardShow(){

    }
    public void onHide(){


    }
    public String getText(){
        return inputText.getText().toString();
    }

    /**
     * 初始化控件、键盘适配器与监听器
     */
    public final void initView() {
        View.inflate(getContext(), R.layout.lib_cal_view_keyboard1, this);

        inputText = findViewById(R.id.inputText);
        inputText.setVisibility(View.VISIBLE);
        // The view must be built with an Activity context; any other Context makes this cast throw
        // during construction.
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏系统软键盘
        // 输入框获取焦点时不弹出系统软键盘
        try {
            // setShowSoftInputOnFocus is looked up and invoked by reflection; if that fails, the
            // exception is only printed and construction continues.
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(inputText, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        gridView = findViewById(R.id.keyGridView);

        // This restores both the field and the grid that the close key (-3) sets to GONE.
        findViewById(R.id.showKeyBoard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                inputText.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keyAdapter = new KeyboardAdapter(getContext());
        gridView.setAdapter(keyAdapter);
        //绑定监听器
        initListeners();
        //设置初始数字
        resetInput();
    }


    public final void initListeners() {

        // Only the delete key reacts to a long press, resetting the field to "0"; returning true
        // consumes the long press for every key.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // 获取键值
                int value = (int) keyAdapter.getItem(position);
                // 长按删除键清空所有
                if (value == -5) {
                    resetInput();
                }
                return true;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Editable editable = inputText.getText();

                // Because getSelectionStart treats a cursor at 0 as the end, a key typed with the
                // cursor at the very start is appended instead.
                int start = getSelectionStart();
                int value = (int) keyAdapter.getItem(position);

                switch (value) {
                    //删除按键特殊处理
                    case -5:
                        if (editable != null && editable.length() > 0) {
                            // With one character left, it is deleted and the field is reset, so
                            // the field shows "0" rather than going empty.
                            if (start > 0 && editable.length() == 1) {
                                // 当前编辑框中只剩一位，当点击时直接赋值为初始值。
                                editable.delete(start - 1, start);
                                resetInput();
                            } else if (start > 0) {// 删除字符

                                // Example: with "12+" and the cursor at the end, start is 3, so
                                // the '+' is removed, leaving "12", and evaluateInput then turns
                                // equal mode off.
                                editable.delete(start - 1, start);
                                evaluateInput();// 根据剩余表达式更新等号模式
                            }
                        }
                        break;

                    case 999:// 清空所有

                        resetInput();
                        break;

                    case 61:// 等号
                        compute();
                        break;

                    case -3: // 关闭

                        inputText.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        break;
                    case 1000: // 确定
                        TextView keyTv = view.findViewById(R.id.keyTv);
                        // The key's label decides its role: when it reads "确定", the text goes to
                        // the singleton's listener if one is set, and any other label evaluates
                        // like the equals key.
                        if (keyTv.getText().equals("确定")) {
                            if (CalculatorKeyboard.getInstance().getListener() != null) {
                                CalculatorKeyboard.getInstance().getListener().onTextChanged(inputText.getText().toString());
                            }
                        } else {
                            compute();
                        }
                        break;

                    default:// 符号 ’*+-/‘
                        // As chars, 45, 43, 47 and 42 are '-', '+', '/' and '*'; any of them
                        // switches the adapter into equal mode before the input checks run.
                        if (value == 45 || value == 43
                                || value == 47 || value == 42) {
                            keyAdapter.setEqualMode(true);
                        }
                        // 将数字转换为字符
                        String input = Character.toString((char) value);
                        // lastInput is read before anything is inserted in this branch, because
                        // deleteLastCharIf compares it with the new input.
                        lastInput = Calculator.lastChar(getText());
                        if ((input.equalsIgnoreCase(".") && Calculator.hasDecimalPoint(getText()))
                                || Calculator.isSameOperatorPair(lastInput, input)) {// 两种情况无效：输入多个小数点；输入两次符号
                            // Each early return also calls onItemClickExit so that every enter
                            // call made at the start of the handler is matched by an exit call.
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        // At the length limit only input that Calculator.startsWithDigit rejects
                        // gets through, so operators and '.' can still be typed.
                        if (Calculator.exceedsMaxLength(getText()) && Calculator.startsWithDigit(input)) {
                            // 当输入框到达最大输入长度的时候，只允许按下删除按键或者输入符号
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        // The field is rebuilt as "0" and the key is added after it, so '+' on an
                        // empty field gives "0+"; deleteLastCharIf runs in between.
                        if (Calculator.isOperatorOrDot(input) && Calculator.isEmptyOrZero(getText())) {
                            editable.clear();
                            editable.insert(getSelectionStart(), Calculator.zeroString());
                            deleteLastCharIf(input);// 输入的也为符号，删除最前面的'0'
                            editable.insert(getSelectionStart(), input);

                        } else if (Calculator.isZero(getText())) {// 输入框默认值只为0时
                            editable.clear();
                            deleteLastCharIf(input);// 输入的也为符号，删除最前面的'0'
                            editable.insert(getSelectionStart(), input);

                        } else if (input.equalsIgnoreCase(".") && Calculator.isOperator(lastInput)) {
                            // 输入小数点并且符号后面没有已输入相关字符情况,则为其赋值默认值'0'
                            editable.insert(getSelectionStart(), Calculator.zeroString());
                            editable.insert(getSelectionStart(), input);
                        } else {
                            // When Calculator.bothOperators holds for lastInput and input, the
                            // character before the cursor is removed first, so the new operator
                            // takes its place.
                            deleteLastCharIf(input);// 删掉符号与‘0’相连的情况
                            editable.insert(getSelectionStart(), input);
                        }
                        break;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

    }

    /**
     * After the clear the text is empty, so getSelectionStart returns a length of 0 and the "0"
     * goes in at index 0.
     */
    public final void resetInput() {
        inputText.getEditableText().clear();
        // 重新赋值给当前输入框，使其成为默认状态
        String initV = Character.toString('0');
        inputText.getEditableText().insert(getSelectionStart(), initV);
    }

    /**
     * 返回光标所在的位置，光标为0时视为在末尾。
     *
     * @return
     */
    private int getSelectionStart() {
        int start = inputText.getSelectionStart();
        // Example: for "123", a cursor at 0 yields 3 while a cursor at 2 yields 2.
        return start == 0 ? inputText.getText().length() : start;
    }


    /**
     * 计算表达式结果并显示。
     * 若表达式错误，则提示并重置输入。
     */
    public final void compute() {
        // Empty text skips evaluation and leaves equal mode untouched.
        if (!TextUtils.isEmpty(inputText.getText().toString())) {
            try {
                // On success the field is replaced by the result; any exception shows a short
                // toast with its message and resets the field to "0".
                String result = Calculator.calculate(inputText.getText().toString());
                inputText.setText(result);
            } catch (Exception e) {
                //捕获异常弹出气泡
                Toast.makeText(inputText.getContext().getApplicationContext(), "输入表达式错误:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                resetInput();
            } finally {
                // Runs on both success and failure, so equal mode is always off after a non-empty
                // evaluation.
                keyAdapter.setEqualMode(false);
            }

        }
    }


    /**
     * 根据上个输入的字符与当前输入判断，需要时删除末尾的一个字符。
     *
     * @param input 当前输入的键盘值
     */
    public final void deleteLastCharIf(String input) {
        // Removes the single character just before the position getSelectionStart reports.
        if (Calculator.bothOperators(lastInput, input)) {
            inputText.getEditableText().delete(getSelectionStart() - 1, getSelectionStart());
        }

    }

    /**
     * 根据输入中是否含有运算符更新键盘的等号模式
     */
    public final void evaluateInput() {
        String editText = inputText.getText().toString();
        // Equal mode is on exactly when Calculator.containsOperator finds an operator in the
        // remaining text.
        keyAdapter.setEqualMode(Calculator.containsOperator(editText));
    }
}
