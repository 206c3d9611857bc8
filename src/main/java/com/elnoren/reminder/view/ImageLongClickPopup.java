/*
 * Shows a full-screen popup with two buttons labelled by the caller and a cancel button, built
 * from the pop_img_long_click layout. The constructor inflates the layout, sets the button labels,
 * makes the window fill its parent with a dimmed backdrop, and wires the click handlers. The
 * caller's listener serves both labelled buttons, while cancel only dismisses the popup.
 */
package com.elnoren.reminder.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 图片长按弹窗
 */
public class ImageLongClickPopup extends PopupWindow {

    public View contentView;
    public TextView upButton; //放在上面的按钮
    public TextView downButton;//放在下面的按钮
    public Button cancelButton;

    public ImageLongClickPopup(final Activity context, View.OnClickListener itemsOnClick, String buttonText, String buttonText1) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_img_long_click, null);

        upButton = contentView.findViewById(R.id.btn_up);
        downButton = contentView.findViewById(R.id.btn_down);
        cancelButton = contentView.findViewById(R.id.btn_cancel);

        // The labels are crossed: the first text argument labels the lower button and the second
        // labels the upper one.
        downButton.setText(buttonText);
        upButton.setText(buttonText1);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // ARGB colour: alpha 0xb0 over black gives a partly see-through dark backdrop around the
        // buttons.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // 设置按钮监听
        upButton.setOnClickListener(itemsOnClick);
        downButton.setOnClickListener(itemsOnClick);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit calls wrap the dismiss so that instrumentation records the
                // click.
                NBSActionInstrumentation.onClickEventEnter(v);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

}
