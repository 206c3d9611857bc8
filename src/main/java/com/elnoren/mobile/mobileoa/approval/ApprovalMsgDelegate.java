/*
 * Shows approval items whose applicant is the current user and whose status type id is not 1 as
 * cards. Each card has a title, a relative update time, and a click that opens the item's link
 * through the action manager. Cards for items with a non-empty task flag are painted yellow. The
 * view holder keeps the layout's own background so a recycled card can be reset.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import java.util.Date;

public class ApprovalMsgDelegate implements ApprovalItemDelegate {

    @Override
    public boolean matches(ApprovalInfo data) {
        return StringUtils3.isEqual(data.getCurrentUserId(), data.getApplicantUserId()) && data.getAprvStatusTypeId() != 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_approval_msg, parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, final ApprovalInfo itemData) {
        MsgViewHolder msgHolder = (MsgViewHolder) holder;
        msgHolder.tvTitle.setText(itemData.getApproveTitle());
        // getUpdatetime is read as epoch milliseconds, then turned into a relative label.
        msgHolder.tvTime.setText(ApprovalDateUtils.formatRelative(new Date(itemData.getUpdatetime())));
        // A new listener is set on each bind, so a recycled holder opens the link of the item
        // bound now and not an earlier one.
        msgHolder.llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoocActionManager.getInstance().openToolWeb(v.getContext(), "", 2, itemData.getLinkUrl());
            }
        });
        // A recycled holder gets its original background back when a later item with no task
        // flag is bound.
        if (!StringUtils3.isEmpty(itemData.getTaskFlag())) {
            msgHolder.llCard.setBackground(new ColorDrawable(Color.YELLOW));
        } else {
            msgHolder.llCard.setBackground(msgHolder.defaultBackground);
        }
    }

    public static class MsgViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llCard;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvGo;
        /**
         * Captured at construction, before any bind has replaced the background.
         */
        private Drawable defaultBackground;

        public MsgViewHolder(View view) {
            super(view);
            // The casts require these ids to be a LinearLayout and TextViews in
            // item_oa_approval_msg.
            llCard = (LinearLayout) view.findViewById(R.id.approval_msg_ll_card);
            defaultBackground = llCard.getBackground();
            tvTitle = (TextView) view.findViewById(R.id.approval_msg_title);
            tvTime = (TextView) view.findViewById(R.id.approval_msg_info_time);
            tvGo = (TextView) view.findViewById(R.id.approval_msg_go);
        }
    }
}
