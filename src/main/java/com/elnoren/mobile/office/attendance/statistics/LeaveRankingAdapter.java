/*
 * Binds a list of LeaveBean items as ranking rows, each with an avatar, a name and a count or
 * duration. setRankType selects the figure shown. A row click reports its position through
 * ItemClickListener. A click on the avatar or name opens that user's person page unless the
 * account is a guest.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.LeaveBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 请假排行列表数据适配器
 * 按次数或时长显示
 */
@NBSInstrumented
public class LeaveRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /** 次数排行 */
    public static final int TYPE_COUNT = 0;
    
    /** 时长排行 */
    public static final int TYPE_DURATION = 1;
    
    /**
     * The adapter reads this list directly and does not copy it, so changes the owner makes are
     * seen on the next bind.
     */
    public final List<LeaveBean> items;
    public ItemClickListener itemClickListener;
    /**
     * Defaults to 0, which equals TYPE_COUNT; a value matching neither constant leaves the count
     * text as it was set before.
     */
    public int rankType;
    /**
     * Built once and reused for every row; the default head icon is shown while loading, on error
     * and when the load source is null.
     */
    public final RequestOptions requestOptions;
    
    public interface ItemClickListener {
        void onItemClick(int position);
    }
    
    public LeaveRankingAdapter(List<LeaveBean> items) {
        this.items = items;
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }
    
    /**
     * 排行项 ViewHolder
     */
    public static class RankingViewHolder extends RecyclerView.ViewHolder {
        
        public final View rootView;
        public final TextView countView;
        public final TextView nameView;
        public final RoundedImageView avatarView;
        
        public RankingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.typeCountTv);
        }
    }
    
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The tag is the position stored at the last bind, cast back from an Integer.
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    
    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankingViewHolder) {
            RankingViewHolder viewHolder = (RankingViewHolder) holder;
            if (!CollectionUtils.isEmpty(items)) {
                LeaveBean leaveBean = items.get(position);
                viewHolder.nameView.setText(leaveBean.getUname());
                
                // The chosen string resource is used as a format pattern and filled with either
                // the number or the duration.
                if (rankType == TYPE_COUNT) {
                    // 显示次数
                    viewHolder.countView.setText(String.format(
                            viewHolder.rootView.getContext().getResources().getString(com.elnoren.mobile.R.string.leave_rank_count),
                            leaveBean.getNumber()));
                } else if (rankType == TYPE_DURATION) {
                    // 显示时长
                    viewHolder.countView.setText(String.format(
                            viewHolder.rootView.getContext().getResources().getString(com.elnoren.mobile.R.string.leave_rank_time),
                            leaveBean.getDuration()));
                }
                
                // The avatar URL is built from the user's uid with a size suffix and loaded with
                // the shared request options.
                String url = "https://photos.example/p/" + leaveBean.getUid() + "_50";
                Glide.with(viewHolder.rootView.getContext())
                        .load(url)
                        .apply(requestOptions)
                        .into(viewHolder.avatarView);
            }
            // The position is stored as a tag and the listener is set again on every bind, so a
            // recycled view reports its current row.
            viewHolder.rootView.setTag(position);
            viewHolder.rootView.setOnClickListener(clickListener);
            
            // Avatar and name get their own listeners, so clicks on them open the user page
            // instead of reaching the row listener.
            bindClickListeners(viewHolder, position);
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_leave_ranking_adapter, parent, false);
        return new RankingViewHolder(view);
    }
    
    /**
     * 打开用户空间
     */
    public final void openUserSpace(final Context context, int puid) {
        // Guest accounts get no navigation; otherwise the uid is passed as a string to the person
        // detail screen.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, puid + "");
        }
    }
    
    /**
     * 绑定点击监听器
     */
    public final void bindClickListeners(final RankingViewHolder viewHolder, final int position) {
        // 点击头像进入空间
        viewHolder.avatarView.setOnClickListener(v -> onAvatarClicked(position, v));
        
        // 点击名字进入空间
        viewHolder.nameView.setOnClickListener(v -> onNameClicked(position, v));
    }
    
    private void onAvatarClicked(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The item is looked up when clicked, using the position captured at bind time.
        openUserSpace(v.getContext(), items.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }
    
    private void onNameClicked(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openUserSpace(v.getContext(), items.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }
    
    /**
     * 设置点击监听器
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    /**
     * 设置排行类型
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }
}
