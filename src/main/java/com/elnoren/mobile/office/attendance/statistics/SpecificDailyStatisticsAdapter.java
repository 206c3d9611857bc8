/*
 * Shows one row per statistics record: an avatar, a name, an optional time and an optional
 * leave-type label. The type given to the constructor decides which of these appear and how each
 * record is read. Tapping the avatar or the name opens that person's detail page, unless the
 * account is a guest. Tapping the label opens the record's link in the in-app web viewer.
 * ViewHolder looks up the row views once per inflated row, and onBindViewHolder fills them again
 * on every bind.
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
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.BaseStatisticsBean;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.TypeColors;

import java.text.SimpleDateFormat;
import java.util.List;

@NBSInstrumented
public class SpecificDailyStatisticsAdapter extends RecyclerView.Adapter<SpecificDailyStatisticsAdapter.ViewHolder> {

    /**
     * Shared by all rows. format receives the Long parsed from updatetime, and DateFormat reads a
     * Number as milliseconds since the epoch, shown in the device's default time zone.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public final Context context;
    public final List<BaseStatisticsBean> datas;
    /**
     * Read in onBindViewHolder. 7 hides the time, and 1 treats every record as a LeaveSsBean and
     * shows its leave type.
     */
    public int type;

    /**
     * One listener for every name view. It reads the uid from the Integer tag that
     * onBindViewHolder stores, so a name view bound without that tag would fail the cast.
     */
    public final View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int uid = (int) v.getTag();
            if (!AccountManager.getInstance().isGuest()) {
                PersonActivityLauncher.startPersonDetail(context, null, uid + "");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * One listener for every label view. The tag is the row's bean, and its link URL goes to the
     * web viewer under the "webViewerParams" extra with the client tool flag set to 1.
     */
    public final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            BaseStatisticsBean baseStatisticsBean = (BaseStatisticsBean) v.getTag();
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            params.setUrl(baseStatisticsBean.getLinkUrl());

            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            v.getContext().startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public SpecificDailyStatisticsAdapter(Context context, List<BaseStatisticsBean> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    /**
     * Same navigation as nameClickListener, but it takes the uid from the captured bean instead of
     * a view tag.
     */
    private void openProfile(BaseStatisticsBean stats, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, stats.getUid() + "");
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseStatisticsBean stats = datas.get(position);
        // 头像
        ImageLoader2.loadImage(context, "https://img.campus.example/p/" + stats.getUid() + "_50",
                ViewHolder.getAvatar(holder), R.drawable.ic_default_image);

        // The lambda captures this position's bean, so a reused avatar gets a new listener on each
        // bind.
        ViewHolder.getAvatar(holder).setOnClickListener(v -> openProfile(stats, v));
        // 姓名
        ViewHolder.getName(holder).setText(stats.getUname());
        ViewHolder.getName(holder).setTag(Integer.valueOf(stats.getUid()));
        ViewHolder.getName(holder).setOnClickListener(nameClickListener);
        // 时间
        if (type == 7) {
            ViewHolder.getTime(holder).setVisibility(View.GONE);
        }
        // Visibility is set in both branches because holders are reused and would otherwise keep
        // the state from an earlier row.
        if (type != 7) {
            ViewHolder.getTime(holder).setVisibility(View.VISIBLE);
            ViewHolder.getTime(holder).setText(timeFormat.format(Long.valueOf(stats.getUpdatetime())));
        }

        if (type == 1) {
            // 类型
            LeaveSsBean leaveSsBean = (LeaveSsBean) stats;
            // With type 1 every record must be a LeaveSsBean or the cast above throws. TypeColors
            // picks the text color from the same leave type string.
            ViewHolder.getLeaveType(holder).setText(leaveSsBean.getLeaveType());
            ViewHolder.getLeaveType(holder).setTextColor(TypeColors.getColor(leaveSsBean.getLeaveType()));
        } else {
            // Cleared because a reused holder may still show an earlier row's label.
            ViewHolder.getLeaveType(holder).setText("");
        }
        // Tag and listener are set for every type, so tapping an empty label still opens the
        // record's link.
        ViewHolder.getLeaveType(holder).setTag(stats);
        ViewHolder.getLeaveType(holder).setOnClickListener(linkClickListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specific_daily_statistics, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView avatar;
        public final TextView name;
        public final TextView time;
        public final TextView leaveType;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            leaveType = itemView.findViewById(R.id.leave_type);
        }

        public static RoundedImageView getAvatar(ViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getName(ViewHolder holder) {
            return holder.name;
        }

        public static TextView getTime(ViewHolder holder) {
            return holder.time;
        }

        public static TextView getLeaveType(ViewHolder holder) {
            return holder.leaveType;
        }
    }
}
