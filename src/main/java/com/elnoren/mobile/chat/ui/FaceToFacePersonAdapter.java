/*
 * Shows the face-to-face group's members in a grid, each cell with an avatar and a display name.
 * It reads from the list it was given, so the activity changes that list in place and then calls
 * `notifyDataSetChanged`. Each row is bound straight from its position in the list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FaceToFacePersonAdapter extends RecyclerView.Adapter<FaceToFacePersonAdapter.PersonViewHolder> {

    public Context context;
    public List<ContactPersonInfo> persons;

    public FaceToFacePersonAdapter(Context mContext, List<ContactPersonInfo> listPerson) {
        this.context = mContext;
        this.persons = listPerson;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        // Placeholder members carry only an id, so the default head image stands in while no
        // picture is available.
        ImageLoader2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.nameView.setText(person.getShowName());
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout parameters from the item XML are not
        // applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_face_to_face_person, null);
        return new PersonViewHolder(view);
    }

    /**
     * Holds the avatar and name views found once per row, so binding doesn't look them up again.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            this.avatar = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivPhoto);
            this.nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvPersonName);
        }
    }
}
