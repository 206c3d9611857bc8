/*
 * Lists people whose punch was late or early, as set by the isLate flag fixed at construction.
 * Each row shows the avatar, the name, the punch time against the scheduled time, and how long the
 * gap was. Binding runs through three helpers. bindPunchTimeText builds a styled two-part time
 * line, bindLateEarlyText picks a message from the hours and minutes, and bindClickListeners sends
 * avatar and name taps to openUserProfile, which does nothing for guest accounts. Avatars load
 * with Glide from a URL built from the user's uid, and one default portrait covers the
 * placeholder, error and null-URL cases.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class LateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<LateEarlyEntity> entities;
    public final boolean isLate;
    public final RequestOptions requestOptions;

    public LateEarlyAdapter(List<LateEarlyEntity> entities, boolean isLate) {
        this.entities = entities;
        this.isLate = isLate;
        // Built once and shared by every row, so each bind reuses the same three fallback images.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(entities) ? 0 : entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates LateEarlyViewHolder, so this check passes for every
        // row it makes.
        if (holder instanceof LateEarlyViewHolder) {
            LateEarlyViewHolder itemHolder = (LateEarlyViewHolder) holder;
            if (CollectionUtils.isEmpty(entities)) {
                return;
            }

            LateEarlyEntity entity = entities.get(position);
            itemHolder.nameView.setText(entity.getUsername());
            bindPunchTimeText(itemHolder, entity);
            bindLateEarlyText(itemHolder, entity);

            // The URL depends only on the uid, so rows for the same user request the same image.
            String url = "https://photo.example/p/" + entity.getUid() + "_50";
            Glide.with(itemHolder.rootView.getContext())
                    .load(url)
                    .apply(requestOptions)
                    .into(itemHolder.avatarView);

            // Listeners are reset on every bind, so a recycled row's taps refer to the position it
            // now shows.
            bindClickListeners(itemHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_daily_late_early, parent, false);
        return new LateEarlyViewHolder(itemView);
    }

    /**
     * Guests stay on the list. Other users open the person detail for puid, with null passed as
     * the second argument.
     */
    public final void openUserProfile(Context context, String puid) {
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, puid);
        }
    }

    /**
     * Looks up the uid from the position captured when the row was bound, not from the holder's
     * current position.
     */
    private void onNameClick(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openUserProfile(v.getContext(), entities.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Behaves the same as a name tap, so both parts of the row lead to the same profile.
     */
    private void onAvatarClick(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openUserProfile(v.getContext(), entities.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void bindClickListeners(LateEarlyViewHolder itemHolder, int position) {
        itemHolder.avatarView.setOnClickListener(v -> {
            onAvatarClick(position, v);
        });
        itemHolder.nameView.setOnClickListener(v -> {
            onNameClick(position, v);
        });
    }

    /**
     * Joins the punch text and the schedule text with a space, and styles only the first part grey
     * at 12dp, because AbsoluteSizeSpan with true means density-independent units. For example, a
     * punch text of 9 characters gets spans over 0 to 9, and the schedule part keeps the
     * TextView's own style.
     */
    public final void bindPunchTimeText(LateEarlyViewHolder itemHolder, LateEarlyEntity entity) {
        final Context context = itemHolder.rootView.getContext();

        String punchText = context.getResources()
                .getString(com.elnoren.mobile.R.string.punch_time, DateTimeUtils.trimSecondsIfPresent(entity.getChecked()));
        // The isLate flag chooses the on-schedule or the off-schedule label, matching the punch
        // being compared.
        String descText = context.getResources().getString(isLate ? com.elnoren.mobile.R.string.on_schedule_time1 :
                com.elnoren.mobile.R.string.off_schedule_time1, DateTimeUtils.trimSecondsIfPresent(entity.getSchedule()));
        SpannableString spannable = new SpannableString(punchText + " " + descText);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), 0, punchText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, punchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemHolder.clockDescView.setText(spannable);
    }

    /**
     * Picks the message by which parts are positive. For example, 1 hour 20 minutes uses the
     * hour-and-minute string, 2 hours 0 minutes the hour-only string, and 0 hours 15 minutes the
     * minute-only string. When neither part is positive the view is hidden.
     */
    public final void bindLateEarlyText(LateEarlyViewHolder itemHolder, LateEarlyEntity entity) {
        final Context context = itemHolder.rootView.getContext();

        // Visible is restored first, because a recycled row may have been hidden by an earlier
        // bind with no gap.
        itemHolder.lateDescView.setVisibility(View.VISIBLE);
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            int id = isLate ? com.elnoren.mobile.R.string.late_hourmin : com.elnoren.mobile.R.string.early_hourmin;
            itemHolder.lateDescView.setText(context.getResources()
                    .getString(id, String.valueOf(entity.getHours()), entity.getMinutes()));
        } else if (entity.getHours() > 0) {
            int id = isLate ? com.elnoren.mobile.R.string.late_hour : com.elnoren.mobile.R.string.early_hour;
            itemHolder.lateDescView.setText(context.getResources()
                    .getString(id, entity.getHours()));

        } else if (entity.getMinutes() > 0) {
            int id = isLate ? com.elnoren.mobile.R.string.late_min : com.elnoren.mobile.R.string.early_min;
            itemHolder.lateDescView.setText(context.getResources()
                    .getString(id, entity.getMinutes()));
        } else {
            itemHolder.lateDescView.setVisibility(View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onPositionClick(int position);
    }

    public static class LateEarlyViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final RoundedImageView avatarView;
        public final TextView nameView;
        public final TextView lateDescView;
        public final TextView clockDescView;

        /**
         * Looks up the avatar, name and two description views once per row, from the layout that
         * onCreateViewHolder inflates.
         */
        public LateEarlyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = rootView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = rootView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            lateDescView = rootView.findViewById(com.elnoren.mobile.R.id.lateDescTv);
            clockDescView = rootView.findViewById(com.elnoren.mobile.R.id.clockDescTv);
        }
    }
}
