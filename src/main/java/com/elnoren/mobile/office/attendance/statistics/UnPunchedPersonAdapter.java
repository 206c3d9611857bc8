/*
 * Lists ClockUser entries for one duty, and each row shows an avatar, a name, a work-type label
 * and the user's punch result. The duty type and optional punchName are fixed for the whole
 * adapter, so every row gets the same work-type icon, text and color. The punch result label
 * varies per user through punchResultMap. Avatar and name clicks open the user's profile unless
 * the account is a guest, and a click elsewhere on the row passes its position to the
 * OnItemClickListener given to setItemClickListener.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.utils.AttendanceContext;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Map;

@NBSInstrumented
public class UnPunchedPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ClockUser> users;

    /**
     * Built once and shared by every Glide request, with the same head-portrait drawable as
     * placeholder, error and fallback image.
     */
    private final RequestOptions requestOptions;

    /**
     * Compared only against 1 in onBindViewHolder, where it drives the work-type icon, default
     * label and text color together.
     */
    private final int dutyType;

    /**
     * Maps a punch result code to its display name and color; codes missing from the map clear the
     * clock type view's text.
     */
    private static final Map<Integer, AttendanceContext.PunchResultEnum> punchResultMap = AttendanceContext.PunchResultEnum.valueOf();

    /**
     * Null until setItemClickListener is called; until then row clicks reach no one.
     */
    private OnItemClickListener itemClickListener;

    /**
     * When non-empty, it replaces the duty resource string as the work-type label for every row.
     */
    private final String punchName;

    public UnPunchedPersonAdapter(List<ClockUser> users, int dutyType, String punchName) {
        this.dutyType = dutyType;
        this.punchName = punchName;
        this.users = users;
        this.requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    /**
     * Avatar and name clicks run the same profile lookup, and both read the user from the list at
     * the position captured at bind time.
     */
    private void onHeaderClick(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openUserProfile(v.getContext(), users.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNameClick(int position, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        openUserProfile(v.getContext(), users.get(position).getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(users) ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a PersonViewHolder, so this check passes
        // for every holder this adapter made.
        if (holder instanceof PersonViewHolder) {
            PersonViewHolder personalViewHolder = (PersonViewHolder) holder;
            // Row contents are filled only when the list has users, while the tag and listeners
            // below are set either way.
            if (!CollectionUtils.isEmpty(users)) {
                ClockUser user = users.get(position);
                personalViewHolder.getName().setText(user.getUname());
                // duty type 1 is the on-duty punch, anything else is off-duty
                personalViewHolder.getWorkType().setCompoundDrawablesWithIntrinsicBounds(dutyType == 1 ? personalViewHolder.getItemView().getResources().getDrawable(com.elnoren.mobile.R.mipmap.ds_icon_work) :
                        personalViewHolder.getItemView().getResources().getDrawable(com.elnoren.mobile.R.mipmap.ds_icon_off_work), null, null, null);
                if (!StringUtils3.isEmpty(punchName)) {
                    personalViewHolder.getWorkType().setText(punchName);
                } else {
                    personalViewHolder.getWorkType().setText(dutyType == 1 ?
                            personalViewHolder.getItemView().getResources().getString(com.elnoren.mobile.R.string.on_duty) :
                            personalViewHolder.getItemView().getResources().getString(com.elnoren.mobile.R.string.off_work));
                }
                // The color follows dutyType even when punchName overrides the text.
                personalViewHolder.getWorkType().setTextColor(dutyType == 1 ?
                        personalViewHolder.getItemView().getResources().getColor(com.elnoren.mobile.R.color.ds_color_base_blue) :
                        personalViewHolder.getItemView().getResources().getColor(com.elnoren.mobile.R.color.ds_color_base_green));
                // Unknown codes clear the clock type text so a recycled holder shows nothing stale.
                AttendanceContext.PunchResultEnum result = punchResultMap.get(user.getPunchResult());
                if (result != null) {
                    personalViewHolder.getClockType().setText(result.getName());
                    // The enum's color string goes through Color.parseColor, which throws
                    // IllegalArgumentException for a string it cannot parse.
                    personalViewHolder.getClockType().setTextColor(Color.parseColor(result.getColor()));
                } else {
                    personalViewHolder.getClockType().setText("");
                }
                String avatarUrl = "https://photo.example/p/" + user.getUid() + "_50";
                // Tying Glide to the item view's context makes the request follow that context's
                // lifecycle. Loading into the same ImageView replaces any earlier request on a
                // recycled holder.
                Glide.with(personalViewHolder.getItemView().getContext())
                        .load(avatarUrl)
                        .apply(requestOptions)
                        .into(personalViewHolder.getHeaderIcon());
            }

            // Tagging with the bound position lets the shared onItemClickListener recover which
            // row was tapped; for example, the third row stores 2 and onItemClick receives 2.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onItemClickListener);
            bindClickListeners((PersonViewHolder) holder, position);
        }
    }

    /**
     * A single instance serves every row and unboxes the Integer position tag set in
     * onBindViewHolder.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself while layout
        // params are still generated from the parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_unpunched_person_list, parent, false);
        return new PersonViewHolder(view);
    }

    /**
     * 打开用户详情
     **/
    private void openUserProfile(Context v, String uid) {
        // Guests get no navigation, and the surrounding click handlers still run their
        // instrumentation calls.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(v, null, uid);
        }
    }

    /**
     * Both listeners are rebuilt on each bind so they capture the current position, which replaces
     * any position left from a previous use of the holder.
     */
    private void bindClickListeners(PersonViewHolder holder, int position) {
        holder.getHeaderIcon().setOnClickListener(v -> onHeaderClick(position, v));

        holder.getName().setOnClickListener(v -> onNameClick(position, v));
    }


    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView headerIcon;
        private final TextView nameView;
        private final TextView workTypeView;
        private final TextView clockTypeView;
        /**
         * Kept as its own field alongside ViewHolder's public itemView, and getItemView returns
         * this copy.
         */
        private final View itemView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headerIcon = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            workTypeView = itemView.findViewById(com.elnoren.mobile.R.id.clockWorkTypeTv);
            clockTypeView = itemView.findViewById(com.elnoren.mobile.R.id.clockTypeTv);
        }

        public RoundedImageView getHeaderIcon() {
            return headerIcon;
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getName() {
            return nameView;
        }

        public TextView getWorkType() {
            return workTypeView;
        }

        public TextView getClockType() {
            return clockTypeView;
        }
    }

    /**
     * Receives the position of a row whose body was tapped; the avatar and name have their own
     * listeners, so taps on them do not arrive here.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
