/*
 * A full-screen, transparent popup offers three choices for a draft: give up, save draft and
 * cancel. Each choice dismisses the popup and then calls the matching listener method. A tap on
 * the empty backdrop only dismisses.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class DraftMenu extends PopupWindow implements View.OnClickListener {

    private TextView giveUpButton;
    private TextView saveDraftButton;
    private TextView cancelButton;

    /**
     * Optional; without it the buttons still close the popup.
     */
    private OnMenuItemClickListener listener;

    private View contentView;

    public interface OnMenuItemClickListener {
        void onGiveUp();

        void onSaveDraft();

        void onCancel();
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public DraftMenu(Context context) {
        super();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.create_notice_draft_menu, null);

        giveUpButton = (TextView) contentView.findViewById(R.id.btnGive_up);
        saveDraftButton = (TextView) contentView.findViewById(R.id.btnSave_draft);
        cancelButton = (TextView) contentView.findViewById(R.id.btnCancel);

        giveUpButton.setOnClickListener(this);
        saveDraftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The backdrop gets its own listener so that a tap outside the three buttons dismisses
        // without any callback.
        contentView.setOnClickListener(this);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable, together with the background drawable and outside-touchable, lets the back
        // key and outside touches close the popup.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }


    /**
     * The popup is dismissed before the listener runs; a backdrop tap calls no listener method.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(giveUpButton)) {
            dismiss();
            if (listener != null) {
                listener.onGiveUp();
            }

        } else if (v.equals(saveDraftButton)) {
            dismiss();
            if (listener != null) {
                listener.onSaveDraft();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.equals(contentView)) {
            dismiss();
        }
    }
}
