/*
 * Shows UnitPerson rows, each with the name, a creator tag when the role matches, and either a
 * text badge for unit and department entries or a loaded avatar for everyone else. Data enters
 * through setItems, which copies the entries into the adapter's own list and redraws everything.
 * onBindViewHolder then draws each row through bindItem.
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
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AuthPersonListAdapter extends RecyclerView.Adapter<AuthPersonListAdapter.ViewHolder> {

    public Context context;
    public List<UnitPerson> items = new ArrayList<>();
    public AuthPersonListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public UnitPerson getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UnitPerson item = items.get(position);
        if (holder instanceof ViewHolder)
            bindItem(item, holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_auth_person,null);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, tagView, logoTextView;
        public RoundedImageView logoView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvTitle);
            logoView = itemView.findViewById(R.id.ivLogo);
            logoTextView = itemView.findViewById(R.id.tvLogo);
            tagView = itemView.findViewById(R.id.tvTag);
        }
    }

    /**
     * itemList must be non-null, since addAll throws NullPointerException on null; entries are
     * copied, so later edits to the caller's list do not show until setItems is called again.
     */
    public void setItems(List<UnitPerson> itemList) {
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }


    /**
     * Each view is set on both branches because holders are recycled: without the GONE branches, a
     * row would keep the creator tag or badge of the person it showed before.
     */
    public final void bindItem(UnitPerson item, ViewHolder holder) {
        holder.nameView.setText(item.getName());

        // Roles are ints matched against RoleType ordinals, so stored values must follow the
        // enum's declaration order; the tag check and the badge check are independent, so a
        // creator still falls to the avatar branch.
        if (item.getRole() == UnitPerson.RoleType.CREATOR.ordinal()) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(context.getString(R.string.unit_cloud_creator));
        } else {
            holder.tagView.setText("");
            holder.tagView.setVisibility(View.GONE);
        }
        if (item.getRole() == UnitPerson.RoleType.UNIT_MEMBER.ordinal()) {
            holder.logoTextView.setText("单位");
            holder.logoTextView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        } else if (item.getRole() == UnitPerson.RoleType.DEPARTMENT.ordinal()) {
            holder.logoTextView.setText("部门");
            holder.logoTextView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.VISIBLE);
            holder.logoTextView.setVisibility(View.GONE);
            // default_head is passed as the fallback image when the profile picture does not load.
            ImageLoader2.loadImage(context, item.getProfilePic(), holder.logoView, R.drawable.default_head);
        }
    }
}
