/*
 * Shows share participants from a list of SharePerson, binding avatar, real name and an optional
 * school name into item_rv_share_person rows. Row taps are reported to an OnOptionListener.
 * getItemViewType marks the signed-in account's own entry as TYPE_SELF, yet both types inflate the
 * same layout and bind the same way. The attention and flower views in each row are hidden on
 * every bind.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SharePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_SELF = 1;

    public Context context;
    /**
     * Kept as passed in, so count and binding read that list directly.
     */
    public List<SharePerson> persons;
    public PersonGroupDataManager contactManager;
    public OnOptionListener listener;

    public SharePersonAdapter(Context context, List<SharePerson> persons) {
        this.context = context;
        this.persons = persons;
        this.contactManager = PersonGroupDataManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public int getItemViewType(int position) {
        SharePerson person = persons.get(position);
        // The signed-in account's puid is compared with the person's puid. A match makes this the
        // viewer's own row.
        if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), person.getPuid())) {
            return TYPE_SELF;
        }
        return TYPE_OTHER;
    }

    /**
     * Hides the view on every call, whatever person and position are given.
     */
    public final void hideAttentionView(SharePersonViewHolder holder, SharePerson person, int position) {
        holder.attentionView.setVisibility(View.GONE);
    }

    public final void hideFlowerView(SharePersonViewHolder holder, SharePerson person, int position) {
        holder.flowerView.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharePerson person = persons.get(position);
        if (holder instanceof SharePersonViewHolder) {
            bindPersonInfo((SharePersonViewHolder)holder, person, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both known types inflate the same row layout.
        if (viewType == TYPE_OTHER || viewType == TYPE_SELF) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_share_person, parent, false);
            return new SharePersonViewHolder(itemView);
        }
        return null;
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }

    public final void bindPersonInfo(SharePersonViewHolder holder, final SharePerson person, final int position) {
        // The same default portrait is passed for both fallback drawable arguments of the image
        // load.
        ImageLoader2.loadImage(context, person.getUserInfo().getPhoto(), holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.nameView.setText(person.getUserInfo().getRealname());
        // The school line is set visible or hidden on every bind, since a recycled row may still
        // hold the previous person's state.
        if (!StringUtils3.isEmpty(person.getUserInfo().getSchoolname())) {
            holder.schoolView.setVisibility(View.VISIBLE);
            holder.schoolView.setText(person.getUserInfo().getSchoolname());
        } else {
            holder.schoolView.setVisibility(View.GONE);
        }
        hideAttentionView(holder, person, position);
        hideFlowerView(holder, person, position);
        // The listener is replaced on each bind so it refers to this row's person. Without an
        // OnOptionListener a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPersonClick(person);
                }
            }
        });
    }

    public class SharePersonViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView avatar;
        public TextView nameView;
        public StatisUserDataView flowerView;
        public TextView schoolView;
        public TextView attentionView;

        public SharePersonViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            schoolView = itemView.findViewById(R.id.tvContent);
            attentionView = itemView.findViewById(R.id.tv_attention);
            flowerView = itemView.findViewById(R.id.flower);
        }
    }

    /**
     * Of these callbacks, this adapter itself invokes only onPersonClick.
     */
    public interface OnOptionListener {
        UserFlower getFlower(SharePerson person);

        void onPersonClick(SharePerson person);

        void onAttentionClick(SharePerson person);
    }
}
