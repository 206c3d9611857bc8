/*
 * Full-screen transparent popup with leave, end, end-group and cancel items plus optional tip
 * texts. A press closes the popup and then calls the MeetEndMenuListener if one is set; a backdrop
 * tap only closes it. showAtLocation chooses the layout from two inputs: whether
 * LessonOnlineManager has lessonGroupData, and whether the current account's puid passes
 * ConferenceUserManager.isManagerPuid. Leave and end are wired through their container rows rather
 * than their text views.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MeetEndMenu extends PopupWindow implements View.OnClickListener {
    public View contentView;
    public TextView leaveButton;
    public RelativeLayout leaveContainer;
    public TextView endButton;
    public TextView endGroupButton;
    public RelativeLayout endContainer;
    public View divider;
    public TextView tipText;
    public TextView cancelButton;
    public TextView leaveTipText;
    public TextView endTipText;

    public LessonOnlineManager lessonManager;
    public MeetEndMenuListener menuListener;

    public interface MeetEndMenuListener {
        void onLeave();

        void onEndGroup();

        void onEnd();

        void onCancel();
    }

    public MeetEndMenu(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        lessonManager = LessonOnlineManager.getInstance(context);

        contentView = inflater.inflate(R.layout.meet_end_menu, null);
        tipText = (TextView) contentView.findViewById(R.id.tip);
        leaveButton = (TextView) contentView.findViewById(R.id.tv_leave);
        leaveContainer = (RelativeLayout) contentView.findViewById(R.id.rl_leave);
        endGroupButton = (TextView) contentView.findViewById(R.id.tv_end_group);
        divider = contentView.findViewById(R.id.viewline);
        endButton = (TextView) contentView.findViewById(R.id.tv_end);
        endContainer = (RelativeLayout) contentView.findViewById(R.id.rl_end);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_Cancel);
        leaveTipText = (TextView) contentView.findViewById(R.id.tvLeaveTip);
        endTipText = (TextView) contentView.findViewById(R.id.tvEndTip);

        // Click listeners sit on the leave and end rows, so onClick compares against the
        // containers. leaveButton and endButton get no listener of their own.
        leaveContainer.setOnClickListener(this);
        endContainer.setOnClickListener(this);
        endGroupButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentView.setOnClickListener(this);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        this.setOutsideTouchable(true);

    }

    public void setOnMenuItemClickListener(MeetEndMenuListener onMenuItemClickListener) {
        this.menuListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Dismisses first, then notifies. Without a listener, a press only closes the menu.
        if (v.equals(leaveContainer)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onLeave();
            }
        } else if (v.equals(endContainer)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onEnd();
            }
        } else if (v.equals(endGroupButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onEndGroup();
            }
        } else if (v.equals(cancelButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onCancel();
            }
        } else if (v.equals(contentView)) {
            // A backdrop tap only closes the menu and triggers no callback.
            this.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // In group mode the top tip is hidden, and the divider and the end row are always shown.
        if (lessonManager.lessonGroupData != null) {
            tipText.setVisibility(View.GONE);
            // The leave row appears only when tokenInfo is set.
            if (lessonManager.tokenInfo != null) {
                leaveContainer.setVisibility(View.VISIBLE);
            } else {
                leaveContainer.setVisibility(View.GONE);
            }
            // Leave text gets the same fixed opaque ARGB color in both modes.
            leaveButton.setTextColor(0xFFFF3B30);
            leaveButton.setText(R.string.course_online_exit_group);
            // The manager check reads the puid of AccountManager's current account on every show.
            // Managers get end-group, the finish label and both row tips; others see the end row
            // relabelled with the leave-class text and no end-group item or tips.
            if (ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
                endGroupButton.setText(R.string.course_online_end_group);
                endButton.setText(R.string.course_online_finish_group);
                endGroupButton.setVisibility(View.VISIBLE);
                leaveTipText.setVisibility(View.VISIBLE);
                endTipText.setVisibility(View.VISIBLE);
            } else {
                endButton.setText(R.string.course_online_leave_class_text);
                endGroupButton.setVisibility(View.GONE);
                leaveTipText.setVisibility(View.GONE);
                endTipText.setVisibility(View.GONE);
            }
            divider.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
        } else {
            // In class mode the tip and the leave row show, while end-group, both row tips and the
            // divider are hidden.
            tipText.setVisibility(View.VISIBLE);
            leaveButton.setTextColor(0xFFFF3B30);
            leaveButton.setText(R.string.course_online_leave);
            leaveContainer.setVisibility(View.VISIBLE);
            endGroupButton.setText(R.string.course_online_end_group);
            endGroupButton.setVisibility(View.GONE);
            endButton.setText(R.string.ys_end);
            leaveTipText.setVisibility(View.GONE);
            endTipText.setVisibility(View.GONE);
            // Only a manager keeps the end row. For anyone else the top tip is hidden along with
            // it, undoing the VISIBLE set above, so leave is the only action row configured here
            // that stays visible.
            if (ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
                endContainer.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
                endContainer.setVisibility(View.GONE);
            }
            divider.setVisibility(View.GONE);
        }
        // Everything is configured before the window is shown.
        super.showAtLocation(parent, gravity, x, y);
    }
}
