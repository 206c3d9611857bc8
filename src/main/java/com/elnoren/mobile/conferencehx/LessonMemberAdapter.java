/*
 * A RecyclerView adapter that shows LessonMember entries with avatar, username, a host label, and
 * screen-share and voice icons. onCreateViewHolder inflates one item layout and caches its
 * subviews in LessonMemberViewHolder. onBindViewHolder casts to that holder and passes the member
 * to bindMemberView. The list is stored by reference, so edits made by the caller appear once the
 * adapter is notified.
 */
package com.elnoren.mobile.conferencehx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LessonMemberAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The caller's list, stored without copying; getItemCount reads its size directly, so it must
     * be set before the RecyclerView queries the adapter.
     */
    public List<LessonMember> members;

    public LessonMemberAdapter(Context context, List<LessonMember> lessonMembers) {
        this.context = context;
        this.members = lessonMembers;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public LessonMember getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still throws
        // from List.get.
        return members == null ? null : members.get(position);
    }

    public final void bindMemberView(LessonMemberViewHolder holder, LessonMember info, int position) {
        // The avatar is loaded only when a picture URL exists; otherwise the default portrait is
        // shown so a recycled holder does not keep the previous image.
        if (!StringUtils3.isEmpty(info.getPic())) {
            // The default portrait comes from the imported com.gartetor R class, while the other
            // resources here use the fully qualified app R.
            ImageLoader2.loadImage(context, info.getPic(), holder.avatarView, R.drawable.icon_user_head_portrait);
        } else {
            holder.avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        }
        // Shows username, not getName, so the real-name field and its fallback are not used in
        // this row.
        holder.nameView.setText(info.getUsername());
        // Creators and teachers, as decided by ConferenceUserManager, get the host label and the
        // screen-share icon; others have both hidden. Each branch sets visibility explicitly so a
        // recycled row is reset.
        if (ConferenceUserManager.isCreatorOrTeacherRole(info.getRole())) {
            holder.roleView.setText("主持人");
            holder.roleView.setVisibility(View.VISIBLE);
        } else {
            holder.roleView.setVisibility(View.GONE);
        }
        if (ConferenceUserManager.isCreatorOrTeacherRole(info.getRole())) {
            holder.screenShareIcon.setVisibility(View.VISIBLE);
        } else {
            holder.screenShareIcon.setVisibility(View.GONE);
        }
        // audioOff 2 means the microphone is on: the avatar gets a highlighted background and the
        // voice icon. Any other value, including the default 0, clears the background with
        // resource 0 and shows the limited icon.
        if (info.getAudioOff() == 2) {
            holder.avatarLayout.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_lesson_member_avater);
            holder.voiceIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_lesson_member_voice);
        } else {
            holder.avatarLayout.setBackgroundResource(0);
            holder.voiceIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_lesson_member_voice_limited);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LessonMember attach = members.get(position);
        // The cast holds because onCreateViewHolder builds only LessonMemberViewHolder, whatever
        // the view type.
        bindMemberView((LessonMemberViewHolder) holder, attach, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root's layout_* attributes
        // are applied.
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.fragment_lesson_member_item, parent, false);
        return new LessonMemberViewHolder(view);
    }

    /**
     * 成员信息布局
     */
    public class LessonMemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, roleView;
        public View avatarLayout;
        public RoundedImageView avatarView;
        public ImageView screenShareIcon/*屏幕共享*/, voiceIcon/*话权*/;

        /**
         * Subviews are looked up once per inflated item and reused on every later bind.
         */
        public LessonMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            roleView = itemView.findViewById(com.elnoren.mobile.R.id.tv_role);
            avatarLayout = itemView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            screenShareIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_screen_share);
            voiceIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_voice);
        }
    }
}
