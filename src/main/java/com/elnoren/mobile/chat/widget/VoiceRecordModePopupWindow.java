/*
 * Provides a full-screen popup for choosing how a voice recording is sent: as both voice and text,
 * as voice only, or as text only. Modes 0, 1 and 2 stand for these three choices. applyMode shows
 * the check icon and highlight colour for the chosen mode. A tap on one of the three rows closes
 * the popup, reports the mode to the listener and updates the highlight, while cancel only closes
 * the popup.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class VoiceRecordModePopupWindow extends PopupWindow implements View.OnClickListener {

    public View sendBothLayout;
    public View sendVoiceLayout;
    public View sendTextLayout;
    public TextView sendBothButton;
    public TextView sendVoiceButton;
    public TextView sendTextButton;

    public ImageView sendBothIcon;
    public ImageView sendVoiceIcon;
    public ImageView sendTextIcon;
    public TextView cancelButton;
    public OnModeSelectedListener modeListener;

    /**
     * The mode sets which option is highlighted at first; views must be bound before applyMode
     * runs, because applyMode writes to the bound fields.
     */
    public VoiceRecordModePopupWindow(Context context, int mode) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_voice_record_mode, null);
        setContentView(view);

        bindViews(view);

        // Matches its parent in both directions with a transparent background, so the window
        // covers the screen and any tap outside the option rows lands within the window itself.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true); // Allow interaction with the popup
        setOutsideTouchable(true); // Dismiss when tapping outside the popup

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        applyMode(mode);
    }

    public final void bindViews(View view) {
        sendBothLayout = view.findViewById(R.id.rl_send_both);
        sendVoiceLayout = view.findViewById(R.id.rl_send_voice);
        sendTextLayout = view.findViewById(R.id.rl_send_text);
        sendBothButton = view.findViewById(R.id.btn_send_both);
        sendVoiceButton = view.findViewById(R.id.btn_send_voice);
        sendTextButton = view.findViewById(R.id.btn_send_text);
        sendBothIcon = view.findViewById(R.id.iv_send_both);
        sendVoiceIcon = view.findViewById(R.id.iv_send_voice);
        sendTextIcon = view.findViewById(R.id.iv_send_text);
        cancelButton = view.findViewById(R.id.btn_cancel);
        // Clicks go to the row layouts rather than their text views, so a tap anywhere on a row
        // selects that option.
        sendBothLayout.setOnClickListener(this);
        sendVoiceLayout.setOnClickListener(this);
        sendTextLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Shows the icon of the chosen mode, hides the other two, colours the chosen label with the
     * highlight colour and the others grey. Any other value changes nothing.
     */
    public final void applyMode(int mode) {
        if (mode == 0) {
            sendBothIcon.setVisibility(View.VISIBLE);
            sendVoiceIcon.setVisibility(View.GONE);
            sendTextIcon.setVisibility(View.GONE);
            sendBothButton.setTextColor(Color.parseColor("#ff0099ff"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff333333"));
            sendTextButton.setTextColor(Color.parseColor("#ff333333"));
        } else if (mode == 1) {
            sendBothIcon.setVisibility(View.GONE);
            sendVoiceIcon.setVisibility(View.VISIBLE);
            sendTextIcon.setVisibility(View.GONE);
            sendBothButton.setTextColor(Color.parseColor("#ff333333"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff0099ff"));
            sendTextButton.setTextColor(Color.parseColor("#ff333333"));
        } else if (mode == 2) {
            sendBothIcon.setVisibility(View.GONE);
            sendVoiceIcon.setVisibility(View.GONE);
            sendTextIcon.setVisibility(View.VISIBLE);
            sendBothButton.setTextColor(Color.parseColor("#ff333333"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff333333"));
            sendTextButton.setTextColor(Color.parseColor("#ff0099ff"));
        }
    }

    public void setOnModeSelectedListener(OnModeSelectedListener onMenuItemClickListener) {
        modeListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v == sendBothLayout) {
            dismiss();
            if (modeListener != null) {
                modeListener.onModeSelected(0);
            }
            // The highlight is updated after the listener runs, so the window shows the new choice
            // if it is shown again.
            applyMode(0);
        } else if (v == sendVoiceLayout) {
            dismiss();
            if (modeListener != null) {
                modeListener.onModeSelected(1);
            }
            applyMode(1);
        } else if (v == sendTextLayout) {
            dismiss();
            if (modeListener != null) {
                modeListener.onModeSelected(2);
            }
            applyMode(2);
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    public interface OnModeSelectedListener {
        void onModeSelected(int mode);
    }
}
