/*
 * Renders each PunchRecord as a row with avatar, name, clock-in time, shift label, punch result
 * and a location or Wi-Fi line. The records list is held by reference, so the owner fills it and
 * calls a notify method, while getItemCount and the click handlers read it directly. Result codes
 * are resolved through a static map built once when the class loads. Avatars load through Glide
 * using one set of placeholder options. Row clicks go to an optional OnItemClickListener by the
 * position stored in the view tag, while avatar and name clicks open a person detail screen unless
 * the account is a guest.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.utils.AttendanceContext;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Map;

@NBSInstrumented
public class DailyStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned, not copied, so later changes by the owner show on the next bind and in
     * getItemCount.
     */
    public final List<PunchRecord> records;
    public final String punchName;
    /**
     * A value of 1 selects the on-duty label, blue color and work icon; any other value selects
     * the off-work label, green color and icon.
     */
    public final int duty;
    /**
     * Shared by all instances and keyed by the record's punch result code.
     */
    public static final Map<Integer, AttendanceContext.PunchResultEnum> punchResults;
    /**
     * The same portrait image is shown while loading, on error and when the load source is null.
     */
    public final RequestOptions requestOptions;

    static {
        punchResults = AttendanceContext.PunchResultEnum.valueOf();
    }

    public DailyStatisticsAdapter(List<PunchRecord> records, int duty, String punchName) {
        this.records = records;
        this.duty = duty;
        this.punchName = punchName;

        // 头像加载的默认图配置
        this.requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Null until setOnItemClickListener is called; a row click then only runs the tracing calls.
     */
    public OnItemClickListener listener;

    // 列表项ViewHolder
    public static class PunchViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final RoundedImageView avatarView;
        public final TextView nameView;
        public final TextView timeView;
        public final TextView workTypeView;
        public final ImageView iconView;
        public final TextView infoView;
        public final TextView typeView;

        public PunchViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.avatarView = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            this.nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            this.timeView = itemView.findViewById(com.elnoren.mobile.R.id.clockTv);
            this.iconView = itemView.findViewById(com.elnoren.mobile.R.id.punchIconIv);
            this.infoView = itemView.findViewById(com.elnoren.mobile.R.id.punchInfoTv);
            this.typeView = itemView.findViewById(com.elnoren.mobile.R.id.clockTypeTv);
            this.workTypeView = itemView.findViewById(com.elnoren.mobile.R.id.clockWorkTypeTv);
        }
    }

    // 统一的点击监听器
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Reads the position stored as the tag in onBindViewHolder, so it reflects the last
            // bind of this row.
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_daily_statistics_adapter, parent, false);
        return new PunchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PunchViewHolder) {
            PunchViewHolder viewHolder = (PunchViewHolder) holder;

            // Views are recycled, so each field below is set or cleared for every row bound to
            // this holder.
            if (!CollectionUtils.isEmpty(records)) {
                PunchRecord record = records.get(position);

                // The Wi-Fi display is chosen when either the MAC or the name is non-empty. A
                // record with a MAC but a blank name shows the Wi-Fi icon with empty text.
                if (StringUtils3.isEmpty(record.getWifiMac()) && StringUtils3.isEmpty(record.getWifiName())) {
                    viewHolder.iconView.setImageResource(com.elnoren.mobile.R.drawable.punch_location_icon);
                    if (!StringUtils3.isBlank(record.getClockinAddress())) {
                        viewHolder.infoView.setText(record.getClockinAddress());
                    } else {
                        viewHolder.infoView.setText("");
                    }
                } else {
                    viewHolder.iconView.setImageResource(com.elnoren.mobile.R.drawable.as_icon_wifi);
                    if (!StringUtils3.isBlank(record.getWifiName())) {
                        viewHolder.infoView.setText(record.getWifiName());
                    } else {
                        viewHolder.infoView.setText("");
                    }
                }
                if (!StringUtils3.isBlank(record.getUname())) {
                    viewHolder.nameView.setText(record.getUname());
                } else {
                    viewHolder.nameView.setText("");
                }

                //班次名称
                if (!StringUtils3.isEmpty(punchName)) {
                    viewHolder.workTypeView.setText(punchName);
                } else {
                    viewHolder.workTypeView.setText(duty == 1 ? viewHolder.itemView.getResources().getString(com.elnoren.mobile.R.string.on_duty) : viewHolder.itemView.getResources().getString(com.elnoren.mobile.R.string.off_work));
                }
                viewHolder.workTypeView.setTextColor(duty == 1 ? viewHolder.itemView.getResources().getColor(com.elnoren.mobile.R.color.ds_color_base_blue) : viewHolder.itemView.getResources().getColor(com.elnoren.mobile.R.color.ds_color_base_green));
                viewHolder.workTypeView.setCompoundDrawablesWithIntrinsicBounds(duty == 1 ? viewHolder.itemView.getResources().getDrawable(com.elnoren.mobile.R.mipmap.ds_icon_work) : viewHolder.itemView.getResources().getDrawable(com.elnoren.mobile.R.mipmap.ds_icon_off_work), null, null, null);

                // Unknown result codes clear the type text.
                AttendanceContext.PunchResultEnum pre = punchResults.get(record.getPunchResult());
                if (pre != null) {
                    viewHolder.typeView.setText(pre.getName());
                    // Color.parseColor throws IllegalArgumentException if the enum's color string
                    // cannot be parsed.
                    viewHolder.typeView.setTextColor(Color.parseColor(pre.getColor()));
                } else {
                    viewHolder.typeView.setText("");
                }

                // The avatar URL is built from the record's uid with a fixed size suffix. Glide
                // shows the placeholder until the image arrives and replaces any earlier request
                // on this recycled view.
                String url = "https://photos.example/p/" + record.getUid() + "_50";
                Glide.with(viewHolder.itemView.getContext())
                        .load(url)
                        .apply(requestOptions)
                        .into(viewHolder.avatarView);

                viewHolder.timeView.setText(DateTimeUtils.formatHourMinute(record.getClockinDate()));
            }
            // 设置点击事件
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(clickListener);

            // 设置子控件点击事件
            bindClickListeners(viewHolder, position);
        }
    }


    /**
     * 绑定各个控件的点击事件
     */
    public final void bindClickListeners(PunchViewHolder holder, int position) {
        // Each lambda captures the position at bind time and is replaced on every bind.
        holder.avatarView.setOnClickListener(v -> onAvatarClick(position, v));
        holder.nameView.setOnClickListener(v -> onNameClick(position, v));
    }

    /**
     * 头像点击事件
     */
    private void onAvatarClick(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Looks up records at click time, so the position must still be within the current list.
        openPersonSpace(view.getContext(), records.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 名称点击事件
     */
    private void onNameClick(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        openPersonSpace(view.getContext(), records.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever CollectionUtils reports the list empty, which also stops any rows
        // from binding.
        return CollectionUtils.isEmpty(records) ? 0 : records.size();
    }

    /**
     * 设置点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 打开个人空间
     */
    public final void openPersonSpace(Context context, String uid) {
        // For guest accounts, avatar and name clicks do nothing.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, uid);
        }
    }

}
