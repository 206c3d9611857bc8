/*
 * Shows contact persons for a cloud share, where type chooses between two row layouts. bindPerson
 * sets avatar and name and tags each row by its manager level. Long presses go to an
 * OnOptionListener when one is set.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SharePersonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ContactPersonInfo> persons;
    public PersonGroupDataManager contactManager;
    /**
     * 1 selects item_rv_cloud_share_person rows, and any other value uses item_rv_share_person.
     */
    public int type;
    public OnOptionListener listener;

    public SharePersonsAdapter(Context context, List<ContactPersonInfo> persons, int type) {
        this.context = context;
        this.persons = persons;
        this.contactManager = PersonGroupDataManager.getInstance(context);
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }

    public final void bindPerson(PersonViewHolder holder, final ContactPersonInfo person, final int position) {
        ImageLoader2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
        holder.nameView.setText(person.getName());
        // Manager level 2 gets the creator tag on one background, level 1 gets the management tag
        // on another, and any other level hides the tag.
        if (person.getManager() == 2) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_circular_bead_ff0099ff56);
            holder.tagView.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_creator));
        } else if (person.getManager() == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_circular_bead_fffe9900);
            holder.tagView.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_management));
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // The long press is consumed by returning true only when a listener is set. Returning
        // false otherwise leaves the press to default handling.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPersonLongClick(person);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        if (holder instanceof PersonViewHolder) {
            bindPerson((PersonViewHolder)holder, person, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For type 1 the default row is inflated first and then replaced by the cloud layout.
        View itemView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_share_person, parent, false);
        if (type == 1) {
            itemView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_cloud_share_person, parent, false);
        }
        return new PersonViewHolder(itemView);
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView avatar;
        public TextView nameView;
        public TextView tagView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            // Both layouts are bound through the same ids ivLogo, tvName and tag.
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.ivLogo);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            tagView = itemView.findViewById(com.elnoren.mobile.R.id.tag);
        }
    }

    /**
     * Of these callbacks, this adapter itself invokes only onPersonLongClick.
     */
    public interface OnOptionListener {
        UserFlower getFlower(ContactPersonInfo person);

        void onPersonClick(ContactPersonInfo person);

        void onPersonLongClick(ContactPersonInfo person);
    }
}
