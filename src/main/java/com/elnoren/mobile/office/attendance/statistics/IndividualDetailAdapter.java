/*
 * Shows leave, out and overtime records in a list, each row labelled for its record kind with the
 * reason and the start-to-end time, and opens the record's link in a web viewer when the row is
 * tapped. onCreateViewHolder inflates a row, and the holder looks up its text views once.
 * onBindViewHolder fills those views from the bean at that position and stores the bean as the row
 * root's tag. The single click listener reads that tag back to build the viewer intent. The
 * constructor keeps a reference to the caller's list, so later changes to it show only after the
 * adapter is notified.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.BaseStatisticsBean;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.office.bean.OutSsBean;
import com.elnoren.mobile.office.bean.OvertimeSsBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.TypeColors;

import java.util.List;

public class IndividualDetailAdapter extends RecyclerView.Adapter<IndividualDetailAdapter.DetailViewHolder> {
    public final Context context;
    public final List<BaseStatisticsBean> datas;

    public IndividualDetailAdapter(Context context, List<BaseStatisticsBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any data arrives.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        BaseStatisticsBean bean = datas.get(position);

        // Only leave records carry a type, and the same text is the key for the label colour from
        // TypeColors.
        if (bean instanceof LeaveSsBean) {
            LeaveSsBean leaveSsBean = (LeaveSsBean) bean;
            holder.leaveTypeView.setText(leaveSsBean.getLeaveType());
            holder.leaveTypeView.setTextColor(TypeColors.getColor(leaveSsBean.getLeaveType()));
            holder.leaveTypeView.setVisibility(View.VISIBLE);

            holder.reasonFlagView.setText(R.string.wf_leave_reason);
            holder.timeFlagView.setText(R.string.wf_leave_time);

        } else if (bean instanceof OutSsBean) {
            // The type label is hidden here because a recycled row that last showed a leave record
            // would otherwise keep its type text.
            holder.leaveTypeView.setVisibility(View.GONE);

            holder.reasonFlagView.setText(R.string.wf_out_reason);
            holder.timeFlagView.setText(R.string.wf_out_time);

        } else if (bean instanceof OvertimeSsBean) {
            holder.leaveTypeView.setVisibility(View.GONE);

            holder.reasonFlagView.setText(R.string.wf_overtime_reason);
            holder.timeFlagView.setText(R.string.wf_overtime_time);
        }

        // Reason and time are set for every bean, whatever its kind, after the kind-specific
        // labels are chosen.
        holder.reasonView.setText(bean.getCause());
        // Both ends use minute precision and are joined by the separator, so a row reads start
        // time, separator, end time.
        holder.timeView.setText(DateTimeUtils.formatDateWithPattern(bean.getSdate(), "yyyy-MM-dd HH:mm") + " 至 " + DateTimeUtils.formatDateWithPattern(bean.getEdate(), "yyyy-MM-dd HH:mm"));
        // The tag passes the bean to the shared click listener, and setting it on every bind keeps
        // it matched to the row after the view is recycled.
        holder.rootView.setTag(bean);
        holder.rootView.setOnClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_individual_detail,
                parent,
                false));
    }

    /**
     * One listener instance serves every row. It relies on the tag set in onBindViewHolder being a
     * BaseStatisticsBean.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            BaseStatisticsBean bean = (BaseStatisticsBean) v.getTag();
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            params.setUrl(bean.getLinkUrl());
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            // putExtra only accepts this object if WebViewerParams is Serializable or Parcelable,
            // so changing that class's type breaks this call.
            intent.putExtra("webViewerParams", params);
            v.getContext().startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView leaveTypeView;
        public final TextView reasonFlagView;
        public final TextView reasonView;
        public final TextView timeFlagView;
        public final TextView timeView;

        /**
         * Looks up each view once when the row is created, so binding does not search the view
         * tree again.
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            leaveTypeView = rootView.findViewById(R.id.leave_type);
            reasonFlagView = rootView.findViewById(R.id.reason_flag);
            reasonView = rootView.findViewById(R.id.reason);
            timeFlagView = rootView.findViewById(R.id.time_flag);
            timeView = rootView.findViewById(R.id.time);
        }
    }
}
