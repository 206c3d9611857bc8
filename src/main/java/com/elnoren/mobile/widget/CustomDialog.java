/*
 * A dialog whose title, message rows, input box, custom views and up to three bottom buttons are
 * each made visible by the setter for that part. Both constructors call initViews, which loads the
 * layout, caches the child views and attaches one shared ButtonClickListener to all three buttons.
 * Setters return this for chaining and store the button callbacks in fields. ButtonClickListener
 * reads those fields at tap time, so a listener set after show still applies. Which divider lines
 * appear depends on which buttons are already visible at each call, so the order of the button
 * setters changes the layout.
 */
package com.elnoren.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 项目主要对话框<br>
 * 可以根据需求构造多种显示方式<br>
 * 可以在私有区域自定义添加内容<br>
 * 使用规则:<br>
 * 可以根据需要链式组合调用设置<br>
 * 各个组件的调用都是可选的如果不调用对应组件不会显示，如未调用标题不会显示 未调用取消按钮不会显示<br>
 * 使用流程:构造对象->设置标题->设置信息->构造选项按钮->展示对话框<br>
 * 样式示例:<br>
 * [标题区域]<br>
 * ___________________<br>
 * [内容区域]<br>
 * [内容区域]<br>
 * [内容区域]<br>
 * -------------------<br>
 * [--A--]--|--[--B--]<br>
 * <p>
 * 这个类提供位于底部的按钮区域可以设置对应的名称和点击事件<br>
 * 私有区域的添加流程1.获取到自定义的View 2.构造需要参数并且设置到view上 3.用addContentView(View);添加到当前对话框<br>
 */
public class CustomDialog extends Dialog {
    /**
     * Kept for the dp-to-px conversion in createLeftAlignedMessageView.
     */
    public Context context;
    /**
     * 标题显示区域
     */
    public TextView titleView;
    /**
     * 内容输入框
     */
    public EditText contentEdit;

    /**
     * 取消按钮
     */
    public Button cancelButton;
    /**
     * 确认按钮
     */
    public Button okButton;
    /**
     * 中立按钮
     */
    public Button neutralButton;
    /**
     * 取消按钮旁的间隔线
     */
    public View dividerLine;
    /**
     * 确认按钮旁的间隔线
     */
    public View dividerLine2;
    /**
     * 私有区域(可在此处添加自定义内容)
     */
    public LinearLayout contentLayout;
    /**
     * 点击确定按钮的监听事件
     */
    public android.content.DialogInterface.OnClickListener positiveListener;
    /**
     * 点击取消按钮的监听事件
     */
    public android.content.DialogInterface.OnClickListener negativeListener;
    /**
     * 点击中立按钮的监听事件
     */
    public android.content.DialogInterface.OnClickListener neutralListener;

    /**
     * 点击确定按钮后对话框是否消失
     */
    public boolean dismissOnOk = true;


    //*****************************************************************
    //								初始化
    //*****************************************************************
    public CustomDialog(Context context) {
        // Applies the customer_dialog style. The three-argument constructor keeps the default
        // theme and passes cancelable and a cancel listener instead.
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * 初始化各个控件
     */
    public final void initViews() {
        // Runs from both constructors before any setter can be called, so every view field below
        // is filled by the time a setter uses it.
        super.setContentView(R.layout.customer_2dialog);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        dividerLine2 = findViewById(R.id.vDividerLine1);
        contentLayout = (LinearLayout) findViewById(R.id.vContent);
        contentEdit = (EditText) findViewById(R.id.etContent);
        // One instance serves all three buttons; onClick tells them apart by comparing the clicked
        // view with each button field.
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    //******************************************************************
    //								功能扩展
    //******************************************************************
    /**
     * 添加自定义内容区域
     *
     * @param view 自定义的内容
     */
    public void addContentView(View view) {
        // Views are appended to the end of the content LinearLayout. The message helpers add their
        // rows through this method too, so messages and custom views appear in the order they were
        // added.
        contentLayout.addView(view);
    }

    /**
     * 在内容区域添加一个TextView
     */
    public final TextView createMessageView() {
        // With a null parent, the root's layout attributes are dropped and addView gives it
        // default LinearLayout params. The whole inflated row is added, not just the TextView, so
        // setMessageMaxLines can later find tvMessage inside it.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.customer_dialog_message, null);
        TextView message = (TextView) view.findViewById(R.id.tvMessage);
        addContentView(view);
        return message;
    }

    /**
     * 在内容区域添加_文本左对齐TextView
     */
    public final TextView createLeftAlignedMessageView() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.customer_dialog_message, null);
        TextView message = (TextView) view.findViewById(R.id.tvMessage);
        message.setGravity(Gravity.LEFT);
        // 15 dp is converted for the current screen density and truncated to int, e.g. 45 px at 3x
        // density. It is applied to the left and right sides only.
        int padding = (int) DimensionUtils.dpToPx(context, 15);
        message.setPadding(padding, 0, padding, 0);
        addContentView(view);
        return message;
    }

    /**
     * 获取输入框文本
     */
    public String getInputText() {
        return contentEdit.getText().toString();
    }

    //******************************************************************
    //								对外封装 设置点击事件参数
    //******************************************************************
    /**
     * 设置点击是否关闭对话框屏蔽ok默认关闭对话框
     */
    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        // Only the OK button checks this flag; the cancel and neutral buttons always dismiss.
        this.dismissOnOk = isbtnOkDismissDialog;
    }

    /**
     * 添加提示
     */
    public CustomDialog setInputHint(String hint) {
        // A hint that StringUtils2 treats as empty leaves the existing hint in place, but the
        // input box is still made visible.
        if (!StringUtils2.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }
        contentEdit.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置标题
     */
    public CustomDialog setTitleText(int title) {
        // The int overload treats the value as a string resource id.
        titleView.setText(title);
        //如果有标题区域，显示他
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置标题
     */
    public CustomDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置就行显示的信息
     */
    public CustomDialog setMessage(int resId) {
        // Each call adds another message row rather than replacing the previous text.
        createMessageView().setText(resId);
        return this;
    }

    /**
     * 设置就行显示的信息
     */
    public CustomDialog setMessage(CharSequence message) {
        createMessageView().setText(message);
        return this;
    }

    /**
     * 设置就行显示的信息
     */
    public CustomDialog setMessage(String message) {
        createMessageView().setText(message);
        return this;
    }

    /**
     * Works like setMessage, but the row is left-aligned with horizontal padding.
     */
    public CustomDialog setLeftAlignedMessage(int resId) {
        createLeftAlignedMessageView().setText(resId);
        return this;
    }

    public CustomDialog setLeftAlignedMessage(String message) {
        createLeftAlignedMessageView().setText(message);
        return this;
    }

    /**
     * 设置信息的最大容量行数
     */
    public CustomDialog setMessageMaxLines(int line) {
        // This limits the most recently added message view in the content area.
        TextView message = null;
        // Walks the children from last to first and stops at the first one that holds a tvMessage
        // view. Custom views without one are skipped, and if none matches the call changes
        // nothing.
        for (int i = contentLayout.getChildCount() - 1; i >= 0 && message == null; i--) {
            message = (TextView) contentLayout.getChildAt(i).findViewById(R.id.tvMessage);
        }
        if (message != null) {
            message.setMaxLines(line);
        }
        return this;
    }

    /**
     * 设取消按钮
     */
    public CustomDialog setNegativeButton(int text,
                                          DialogInterface.OnClickListener listener) {
        // Null text makes the apply method fall back to the resource id.
        return applyNegativeButton(null, text, listener);
    }

    /**
     * 设取消按钮
     */
    public CustomDialog setNegativeButton(String text,
                                          DialogInterface.OnClickListener listener) {
        // The 0 is only read when text is null.
        return applyNegativeButton(text, 0, listener);
    }

    /**
     * 设置取消按钮
     */
    public final CustomDialog applyNegativeButton(String text, int rId,
                                                  android.content.DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);

        // dividerLine appears only if another button is already visible. For example,
        // setPositiveButton then setNegativeButton shows dividerLine here and leaves dividerLine2
        // hidden, while the reverse order shows only dividerLine2.
        if (okButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }

        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(rId);
        }
        // Replaces any earlier negative listener. A null listener is allowed, and the button then
        // just dismisses.
        negativeListener = listener;

        return this;
    }

    /**
     * 设置确认按钮
     */
    public CustomDialog setPositiveButton(int text,
                                          DialogInterface.OnClickListener listener) {
        return applyPositiveButton(null, text, listener);
    }

    /**
     * 设置确认按钮
     */
    public CustomDialog setPositiveButton(String text,
                                          DialogInterface.OnClickListener listener) {
        return applyPositiveButton(text, 0, listener);
    }

    /**
     * 设置确认按钮
     */
    public final CustomDialog applyPositiveButton(String text, int rId,
                                                  android.content.DialogInterface.OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        // Mirrors the negative case using dividerLine2. Nothing in these methods hides a divider,
        // so once shown it stays visible.
        if (cancelButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine2.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(rId);
        }
        positiveListener = listener;
        return this;
    }

    /**
     * 设置中立按钮
     */
    public CustomDialog setNeutralButton(int text,
                                         DialogInterface.OnClickListener listener) {
        return applyNeutralButton(null, text, listener);
    }

    /**
     * 设置中立按钮
     */
    public CustomDialog setNeutralButton(String text,
                                         DialogInterface.OnClickListener listener) {
        return applyNeutralButton(text, 0, listener);
    }

    /**
     * 设置中立按钮
     */
    public final CustomDialog applyNeutralButton(String text, int rId,
                                                 android.content.DialogInterface.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        // The neutral button can turn on both dividers. With OK and cancel already set, both
        // become visible.
        if (okButton.getVisibility() == View.VISIBLE) {
            dividerLine2.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(rId);
        }
        neutralListener = listener;
        return this;
    }


    @Override
    public void show() {
        // PopupManager is told about the dialog only after super.show returns.
        super.show();
        PopupManager.getInstance().addDialog(this);
    }

    /**
     * 点击事件监听 用户捕获了所有的按钮点击事件<br>
     */
    @NBSInstrumented
    public class ButtonClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Buttons are matched by view equality. The listener runs before any dismiss, so it
            // can still read getInputText on the open dialog.
            if (view.equals(okButton)) {
                if (positiveListener != null) {
                    positiveListener.onClick(CustomDialog.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
                // With dismissOnOk false, the dialog stays open after OK, and closing it is left
                // to the listener.
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (view.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(CustomDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
                }
                // Cancel dismisses even when no listener is set.
                dismiss();
            } else if (view.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomDialog.this,
                            DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
