/*
 * Binds a list of late-arrival or early-leave records into rows, each with an avatar, name, count
 * and total duration. The lateMode flag chosen at construction picks the label prefix for the
 * duration. Each row click reports its position through ItemClickListener, read back from the tag
 * set on the row's view. Clicks on the avatar or the name open the user's profile unless the
 * account is a guest. ItemViewHolder2 keeps the looked-up child views, and the adapter reaches
 * them through static getters.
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
import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class MonthlyLateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read directly at bind and click time; positions index into it.
     */
    public final List<LateEarlyEntity> entities;
    public final boolean lateMode;
    /**
     * The same placeholder image is used while loading, on error and for a null source.
     */
    public final RequestOptions requestOptions;
    public ItemClickListener itemClickListener;
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The row's tag holds its position as set in onBindViewHolder; any other tag type
            // fails the int cast.
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public MonthlyLateEarlyAdapter(List<LateEarlyEntity> lateEarlyEntities, boolean lateMode) {
        this.entities = lateEarlyEntities;
        this.lateMode = lateMode;
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_monthly_late_early, parent, false);
        return new ItemViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder2) {
            ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
            // getItemCount is already 0 for an empty list, so this guard only stops a stray bind
            // from indexing into it.
            if (!CollectionUtils.isEmpty(entities)) {
                LateEarlyEntity lateEarlyEntity = entities.get(position);
                ItemViewHolder2.getNameView(itemViewHolder2)
                        .setText(lateEarlyEntity.getUsername());
                ItemViewHolder2.getCountView(itemViewHolder2)
                        .setText(ItemViewHolder2.getItemView(itemViewHolder2).getContext().getResources().getString(com.elnoren.mobile.R.string.count, lateEarlyEntity.getTimes()));
                bindDurationText(itemViewHolder2, lateEarlyEntity);
                // The avatar address is built from the user's uid and loaded by Glide into the
                // rounded image view.
                String url = "https://photo.example/p/" + lateEarlyEntity.getUid() + "_50";
                Glide.with(ItemViewHolder2.getItemView(itemViewHolder2).getContext())
                        .load(url)
                        .apply(requestOptions)
                        .into(ItemViewHolder2.getHeaderIcon(itemViewHolder2));

                // Listeners are reassigned on every bind, so a recycled holder never keeps a
                // previous row's position.
                bindClickListeners(itemViewHolder2, position);

                ItemViewHolder2.getItemView(itemViewHolder2).setTag(position);
                ItemViewHolder2.getItemView(itemViewHolder2).setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(entities)) {
            return 0;
        } else {
            return entities.size();
        }
    }

    /**
     * Each lambda captures the bound position, and a click resolves the entity from it.
     */
    public final void bindClickListeners(ItemViewHolder2 itemViewHolder2, int position) {
        ItemViewHolder2.getHeaderIcon(itemViewHolder2)
                .setOnClickListener(v -> onHeadClick(position, v));
        ItemViewHolder2.getNameView(itemViewHolder2)
                .setOnClickListener(v -> onNameClick(position, v));
    }

    private void onHeadClick(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        LateEarlyEntity entity = entities.get(position);
        openUserCard(view.getContext(), entity.getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNameClick(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        LateEarlyEntity entity = entities.get(position);
        openUserCard(view.getContext(), entity.getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Guests get no reaction; other accounts open the person detail screen for this uid.
     */
    public final void openUserCard(Context context, String uid) {
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, uid);
        }
    }

    /**
     * Builds the label prefix plus the duration. Hours 1 and minutes 30 use the hour_min text,
     * hours 2 and minutes 0 use only_hour, and hours 0 and minutes 45 use only_min. When neither
     * value is positive the view is hidden.
     */
    public final void bindDurationText(ItemViewHolder2 itemViewHolder2, LateEarlyEntity entity) {
        Context context = ItemViewHolder2.getItemView(itemViewHolder2).getContext();
        // Visibility is reset first because holders are recycled; a row hidden for a zero duration
        // would otherwise stay hidden.
        ItemViewHolder2.getDurationView(itemViewHolder2).setVisibility(View.VISIBLE);
        String s;
        if (lateMode) {
            s = context.getResources().getString(com.elnoren.mobile.R.string.late_total);
        } else {
            s = context.getResources().getString(com.elnoren.mobile.R.string.early_total);
        }
        StringBuilder builder = new StringBuilder(s);
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            ItemViewHolder2.getDurationView(itemViewHolder2)
                    .setText(builder.append(context.getResources().getString(com.elnoren.mobile.R.string.hour_min, entity.getHours(), entity.getMinutes())).toString());
        } else if (entity.getHours() > 0) {
            ItemViewHolder2.getDurationView(itemViewHolder2)
                    .setText(builder.append(context.getResources().getString(com.elnoren.mobile.R.string.only_hour, entity.getHours())).toString());
        } else if (entity.getMinutes() > 0) {
            ItemViewHolder2.getDurationView(itemViewHolder2)
                    .setText(builder.append(context.getResources().getString(com.elnoren.mobile.R.string.only_min, entity.getMinutes())).toString());
        } else {
            ItemViewHolder2.getDurationView(itemViewHolder2).setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the four child views once per created row, so binding does no further findViewById
     * calls.
     */
    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public final View itemView;
        public final RoundedImageView headerIcon;
        public final TextView nameView;
        public final TextView countView;
        public final TextView durationView;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headerIcon = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.countTv);
            durationView = itemView.findViewById(com.elnoren.mobile.R.id.durationTv);
        }

        public static RoundedImageView getHeaderIcon(ItemViewHolder2 holder) {
            return holder.headerIcon;
        }

        public static TextView getNameView(ItemViewHolder2 holder) {
            return holder.nameView;
        }

        public static TextView getCountView(ItemViewHolder2 holder) {
            return holder.countView;
        }

        public static TextView getDurationView(ItemViewHolder2 holder) {
            return holder.durationView;
        }

        public static View getItemView(ItemViewHolder2 holder) {
            return holder.itemView;
        }

    }
}
