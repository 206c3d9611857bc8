/*
 * Shows a full-screen popup menu with up to four text options: a first item, a tip, a second item
 * and a cancel button. Callers fill each option through its setter, which hides the option when
 * the text is empty, and register one MenuItemClickListener. A tap on any option dismisses the
 * popup and then reports which option was chosen. A tap elsewhere on the layout only dismisses it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CreateNoteMenuPopup extends PopupWindow implements View.OnClickListener {
    public View menuView;
    public TextView textOne;
    public TextView tip;
    public TextView textTwo;
    public TextView textCancel;
    /**
     * Optional; when null, taps still dismiss the popup but report nothing.
     */
    public MenuItemClickListener menuItemClickListener;

    public CreateNoteMenuPopup(Context context) {
        super(context);
        menuView = LayoutInflater.from(context).inflate(R.layout.create_note_menu, null);
        textOne = (TextView) menuView.findViewById(R.id.tv_text_one);
        textTwo = (TextView) menuView.findViewById(R.id.tv_two);
        textCancel = (TextView) menuView.findViewById(R.id.tv_Cancel);
        tip = (TextView) menuView.findViewById(R.id.tip);

        tip.setOnClickListener(this);
        textOne.setOnClickListener(this);
        textTwo.setOnClickListener(this);
        textCancel.setOnClickListener(this);
        // The root listens too, so a tap on the empty area around the options reaches onClick as
        // menuView and closes the popup.
        menuView.setOnClickListener(this);
        
        this.setContentView(menuView);
        // Filling the whole window makes the root view cover the screen, which is what lets a tap
        // outside the option rows land on menuView.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key input, such as the back key, while it is shown.
        this.setFocusable(true);
        // A transparent background leaves the inflated layout's own look in place.
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        this.setOutsideTouchable(true);
    }

    /*
     *注释：设置第一项文字
     */
    public void setTextOne(String textOne) {
        // Empty text hides the row instead of leaving a blank option; a later non-empty call shows
        // it again.
        if (StringUtils3.isEmpty(textOne)) {
            this.textOne.setVisibility(View.GONE);
        } else {
            this.textOne.setVisibility(View.VISIBLE);
            this.textOne.setText(textOne);
        }
    }

    public void setTextOneColor(int color) {
        this.textOne.setTextColor(color);
    }

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /*
     *注释：设置第二项文字
     */
    public void setTextTwo(String textTwo) {
        if (StringUtils3.isEmpty(textTwo)) {
            this.textTwo.setVisibility(View.GONE);
        } else {
            this.textTwo.setVisibility(View.VISIBLE);
            this.textTwo.setText(textTwo);
        }
    }

    public void setTextTwoColor(int color) {
        this.textTwo.setTextColor(color);
    }

    /*
     *注释：设置取消按钮名称
     */
    public void setTextCancel(String cancel) {
        if (StringUtils3.isEmpty(cancel)) {
            this.textCancel.setVisibility(View.GONE);
        } else {
            this.textCancel.setVisibility(View.VISIBLE);
            this.textCancel.setText(cancel);
        }
    }

    /*
     *注释：设置第3项属性
     */
    public void setTipColor(int color) {
        this.tip.setTextColor(color);
    }

    /**
     * Same rule as the other text setters: empty hides the tip, and anything else shows it with
     * the text.
     */
    public void setTip(String tip) {
        if (StringUtils3.isEmpty(tip)) {
            this.tip.setVisibility(View.GONE);
        } else {
            this.tip.setVisibility(View.VISIBLE);
            this.tip.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);

        // Views are matched by identity against the stored fields. Each option dismisses first and
        // then calls its own listener method, so the popup is already closed when the callback
        // runs.
        if (v.equals(textOne)) {
            dismiss();
            if (this.menuItemClickListener != null) {
                this.menuItemClickListener.onTextOneClick();
            }
        } else if (v.equals(tip)) {
            dismiss();
            if (this.menuItemClickListener != null) {
                this.menuItemClickListener.onTipClick();
            }
        }else if (v.equals(textTwo)) {
            dismiss();
            if (this.menuItemClickListener != null) {
                this.menuItemClickListener.onTextTwoClick();
            }
        } else if (v.equals(textCancel)) {
            dismiss();
            if (this.menuItemClickListener != null) {
                this.menuItemClickListener.onCancelClick();
            }
        } else if (v.equals(menuView)) {
            // A tap on the root background only dismisses; there is no callback for it.
            dismiss();
        }
        // Every branch falls through to here, so each enter call is paired with this exit.
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Callback for the four options; a background tap has no method here.
     */
    public interface MenuItemClickListener {
        void onTextOneClick();

        void onTextTwoClick();

        void onTipClick();

        void onCancelClick();
    }
}
