/*
 * A full-screen, transparent popup offers reply, reply all and relay, plus cancel. The saved
 * "isShowReply" value decides whether reply all is offered. Each button dismisses the popup and
 * then calls its listener method, and a tap on the empty backdrop only dismisses.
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
import com.elnoren.mobile.util.SharedPrefsUtils;

public class ReplyMenu extends PopupWindow implements View.OnClickListener {

    private TextView replyButton;
    private TextView cancelButton;
    private TextView replyAllButton;
    private TextView relayButton;
    private View replyAllDivider;

    /**
     * Optional; without it every button still closes the popup.
     */
    private OnMenuItemClickListener listener;

    private View contentView;
    private Context context;

    public interface OnMenuItemClickListener {
        void onReply();

        void onReplyAll();

        void onRelay();

        void onCancel();
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public ReplyMenu(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.notify_reply_menu, null);

        replyButton = (TextView) contentView.findViewById(R.id.btn_save_reply);
        replyAllButton = (TextView) contentView.findViewById(R.id.btn_save_all);
        relayButton = (TextView) contentView.findViewById(R.id.btn_save_relay);
        // The relay row starts hidden, and nothing in this class shows it again.
        relayButton.setVisibility(View.GONE);
        cancelButton = (TextView) contentView.findViewById(R.id.btnCancel);
        replyAllDivider = contentView.findViewById(R.id.divider_replay_all);

        cancelButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        replyAllButton.setOnClickListener(this);
        relayButton.setOnClickListener(this);
        // The backdrop's own listener turns a tap outside the buttons into a plain dismiss.
        contentView.setOnClickListener(this);

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        // The default is "0" when nothing is saved. The values "1" and "2" hide reply all and its
        // divider and keep reply; every other value shows both reply and reply all. For example,
        // "2" gives reply only and "5" gives both.
        String isShowReply = SharedPrefsUtils.getString6(this.context, "isShowReply", "0");
        if ("1".equals(isShowReply) || "2".equals(isShowReply)) {
            replyAllButton.setVisibility(View.GONE);
            replyAllDivider.setVisibility(View.GONE);
            replyButton.setVisibility(View.VISIBLE);
        } else if ("2".equals(isShowReply)) {
            replyAllButton.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
        } else {
            replyAllButton.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup is dismissed before the listener is called; a backdrop tap calls no listener
     * method.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(replyButton)) {
            dismiss();
            if (listener != null) {
                listener.onReply();
            }

        } else if (v.equals(cancelButton)) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.equals(replyAllButton)) {
            dismiss();
            if (listener != null) {
                listener.onReplyAll();
            }
        } else if (v.equals(relayButton)) {
            dismiss();
            if (listener != null) {
                listener.onRelay();
            }
        } else if (v.equals(contentView)) {
            dismiss();
        }
    }
}
