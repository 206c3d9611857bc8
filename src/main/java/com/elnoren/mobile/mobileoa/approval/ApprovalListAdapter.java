package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * A ListView adapter with three row types: 0 plain, 1 attendance and 2 message. The matching rules
 * mirror AbsenceDelegate and ApprovalMsgDelegate.
 */
public class ApprovalListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<ApprovalInfo> datas;

    public ApprovalListAdapter(Context context, List<ApprovalInfo> datas) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getViewTypeCount() {
        // This must stay equal to the number of values getItemViewType can return (0..2), or
        // ListView recycling can hand back a view of the wrong type.
        return 3;
    }

    @Override
    public ApprovalInfo getItem(int position) {
        // This assumes datas is non-null; getCount returns 0 for null, so ListView never calls
        // here in that case.
        return datas.get(position);
    }

    public void setDatas(List<ApprovalInfo> mDatas) {
        this.datas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ApprovalInfo info = datas.get(position);
        // The message check comes first. An attendance item (status 1) never becomes a message,
        // even when the current user is the applicant.
        if (StringUtils3.isEqual(info.getCurrentUserId(), info.getApplicantUserId()) && info.getAprvStatusTypeId() != 1) { //消息
            return 2;
        } else if (info.getAprvStatusTypeId() == 1) { //考勤
            return 1;
        }
        return 0;// 普通
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        ApprovalInfo item = getItem(position);
        AdapterNormalViewHolder normalHolder = null;
        AdapterMsgViewHolder msgHolder = null;
        // Type 0 inflates nothing, so getView returns whatever convertView was passed in, which is
        // null on first use.
        if (convertView == null) {
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.item_oa_approval_absence, parent, false);
                normalHolder = new AdapterNormalViewHolder(convertView);
                // Holders are stored under per-type tag keys. A recycled view is only reused for
                // its own type, so the lookup below matches the layout.
                convertView.setTag(R.id.approval_viewholder_normal, normalHolder);
            } else if (viewType == 2) {
                convertView = inflater.inflate(R.layout.item_oa_approval_msg, parent, false);
                msgHolder = new AdapterMsgViewHolder(convertView);
                convertView.setTag(R.id.approval_viewholder_msg, msgHolder);
            }
        } else if (viewType == 1) {
            normalHolder = (AdapterNormalViewHolder) convertView.getTag(R.id.approval_viewholder_normal);
        } else if (viewType == 2) {
            msgHolder = (AdapterMsgViewHolder) convertView.getTag(R.id.approval_viewholder_msg);
        }
        switch (viewType) {
            case 0:
                break;
            case 1:
                normalHolder.tvTitle.setText(item.getApproveTitle());
                normalHolder.ivUnreadState.setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
                normalHolder.tvTime.setText(ApprovalDateUtils.formatRelative(new Date(item.getUpdatetime())));
                if (!StringUtils3.isEmpty(item.getTaskFlag())) {
                    normalHolder.llCard.setBackgroundResource(R.drawable.shape_border_approval_item_bg_yellow);
                } else {
                    normalHolder.llCard.setBackgroundResource(R.drawable.shape_border_approval_item_bg);
                }
                // A recycled row still holds the previous item's summary lines, so they are
                // cleared before the new ones are added.
                normalHolder.llSummary.removeAllViews();
                if (!StringUtils3.isEmpty(item.getAprvSummary())) {
                    // aprvSummary is a JSON array string. Each element becomes one "key:value"
                    // line, for example [{key:"天数",value:"2"}] gives "天数:2".
                    List<ApprovalSummaryTips> infoSummaries = JsonUtils.fromJsonType(item.getAprvSummary(), new TypeToken<List<ApprovalSummaryTips>>() {
                    }.getType());
                    for (int i = 0; i < infoSummaries.size(); i++) {
                        TextView textView = new TextView(normalHolder.llSummary.getContext());
                        textView.setText(infoSummaries.get(i).getKey() + ":" + infoSummaries.get(i).getValue());
                        normalHolder.llSummary.addView(textView);
                    }

                }
                break;
            case 2:
                msgHolder.tvTitle.setText(item.getApproveTitle());
                msgHolder.ivUnreadState.setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
                msgHolder.tvTime.setText(ApprovalDateUtils.formatRelative(new Date(item.getUpdatetime())));
                if (!StringUtils3.isEmpty(item.getTaskFlag())) {
                    msgHolder.llCard.setBackgroundResource(R.drawable.shape_border_approval_item_bg_yellow);
                } else {
                    msgHolder.llCard.setBackgroundResource(R.drawable.shape_border_approval_item_bg);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    public class AdapterNormalViewHolder {

        public LinearLayout llCard;
        public TextView tvTitle;
        public ImageView ivUnreadState;
        public TextView tvTime;
        public LinearLayout llSummary;

        public AdapterNormalViewHolder(View view) {
            llCard = (LinearLayout) view.findViewById(R.id.approval_normal_ll_card);
            tvTitle = (TextView) view.findViewById(R.id.absence_title);
            ivUnreadState = (ImageView) view.findViewById(R.id.absence_unread_state);
            tvTime = (TextView) view.findViewById(R.id.absence_info_time);
            llSummary = (LinearLayout)view.findViewById(R.id.item_oa_absence_summary);

        }
    }

    public class AdapterMsgViewHolder {
        public LinearLayout llCard;
        public TextView tvTitle;
        public ImageView ivUnreadState;
        public TextView tvTime;
        public TextView tvGo;

        public AdapterMsgViewHolder(View view) {
            llCard = (LinearLayout) view.findViewById(R.id.approval_msg_ll_card);
            tvTitle = (TextView) view.findViewById(R.id.approval_msg_title);
            tvTime = (TextView) view.findViewById(R.id.approval_msg_info_time);
            tvGo = (TextView) view.findViewById(R.id.approval_msg_go);
            ivUnreadState = (ImageView) view.findViewById(R.id.approval_msg_unread_state);
        }
    }
}
