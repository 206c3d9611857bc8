package com.elnoren.mobile.mobileoa.approval;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * Matches attendance rows, meaning status type id 1, regardless of who applied. It must be tried
 * before or exclusively of ApprovalMsgDelegate; the two predicates never overlap.
 */
public class AbsenceDelegate implements ApprovalItemDelegate {

    @Override
    public boolean matches(ApprovalInfo data) {
        return data.getAprvStatusTypeId() == 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_approval_absence, parent, false);
        return new AbsenceViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, final ApprovalInfo itemData) {
        AbsenceViewHolder msgHolder = (AbsenceViewHolder) holder;
        msgHolder.tvTitle.setText(itemData.getApproveTitle());
        msgHolder.ivUnreadState.setVisibility(itemData.isReadStatus() ? View.GONE : View.VISIBLE);
        msgHolder.tvTime.setText(ApprovalDateUtils.formatRelative(new Date(itemData.getUpdatetime())));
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
        // a recycled holder still carries the previous item's summary rows
        msgHolder.llSummary.removeAllViews();
        if (!StringUtils3.isEmpty(itemData.getAprvSummary())) {

            // The summary string is expected to be a JSON array of key/value objects. Each one
            // becomes a "key:value" TextView.
            List<ApprovalSummaryTips> infoSummaries = JsonUtils.fromJsonType(itemData.getAprvSummary(), new TypeToken<List<ApprovalSummaryTips>>() {
            }.getType());
            for (int i = 0; i < infoSummaries.size(); i++) {
                TextView textView = new TextView(msgHolder.llSummary.getContext());
                textView.setText(infoSummaries.get(i).getKey() + ":" + infoSummaries.get(i).getValue());
                msgHolder.llSummary.addView(textView);
            }
        }
    }

    public static class AbsenceViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llCard;
        public TextView tvTitle;
        public ImageView ivUnreadState;
        public TextView tvTime;
        public LinearLayout llSummary;
        private Drawable defaultBackground;

        public AbsenceViewHolder(View view) {
            super(view);
            llCard = (LinearLayout) view.findViewById(R.id.approval_normal_ll_card);
            defaultBackground = llCard.getBackground();
            tvTitle = (TextView) view.findViewById(R.id.absence_title);
            ivUnreadState = (ImageView) view.findViewById(R.id.absence_unread_state);
            tvTime = (TextView) view.findViewById(R.id.absence_info_time);
            llSummary = (LinearLayout) view.findViewById(R.id.item_oa_absence_summary);
        }
    }
}
