/*
 * Shows one row per user in a monthly statistics list, with an avatar, the user name and a count
 * line whose format string is chosen by the StatisticsParams type. The name and count views carry
 * their data in view tags, which two shared listeners read back on click: the name tag holds the
 * uid, and the count tag holds the whole UserCountBean. A count click with type 4 opens the punch
 * record screen through openPunchRecord. Other types build a fresh StatisticsParams in
 * buildDetailParams and open IndividualDetailActivity, and profile navigation from avatar or name
 * is skipped for guest accounts.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.UserPunchRecordActivity;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.bean.UserCountBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.CurrentFidHelper;

import java.util.List;

@NBSInstrumented
public class SpecificMonthlyUserCountAdapter extends RecyclerView.Adapter<SpecificMonthlyUserCountAdapter.PersonViewHolder> {

    private final Context context;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never called
     * against it.
     */
    private final List<UserCountBean> datas;
    /**
     * Screen-wide query settings: its type picks the count format and the click target, and its
     * time and org id are copied into every detail request.
     */
    private final StatisticsParams params;

    public SpecificMonthlyUserCountAdapter(Context context, List<UserCountBean> datas, StatisticsParams params) {
        this.context = context;
        this.datas = datas;
        this.params = params;
    }

    /**
     * Avatar click path with the same guest check and destination as onPersonClickListener, but it
     * takes the uid from the captured bean instead of a view tag.
     */
    private void onUserClick(UserCountBean data, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, data.getUid() + "");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        UserCountBean data = datas.get(position);
        // The avatar address is built from the user's uid with a fixed suffix, and
        // ic_default_image is handed to the loader alongside it.
        ImageLoader2.loadImage(context, "https://photo.example/p/" + data.getUid() + "_50", holder.getAvatar(), R.drawable.ic_default_image);
        // A new lambda on each bind captures this row's bean, so a recycled holder never opens the
        // previous user.
        holder.getAvatar().setOnClickListener(v -> onUserClick(data, v));
        holder.getName().setText(data.getUname());
        // The uid stored here is read back and cast to int by onPersonClickListener.
        holder.getName().setTag(data.getUid());
        holder.getName().setOnClickListener(onPersonClickListener);
        // Each format string is filled with the bean's number; for example, type 2 formats
        // out_count with data.getNumber(). Only types 4, 2 and 3 write the count text.
        if (params.getType() == 4) {
            holder.getCount().setText(String.format(context.getResources().getString(R.string.attendance_count), data.getNumber()));
        } else if (params.getType() == 2) {
            holder.getCount().setText(String.format(context.getResources().getString(R.string.out_count), data.getNumber()));
        } else if (params.getType() == 3) {
            holder.getCount().setText(String.format(context.getResources().getString(R.string.overtime_count), data.getNumber()));
        }
        // The whole bean is tagged so onDetailClickListener can rebuild the detail request without
        // a position lookup.
        holder.getCount().setTag(data);
        holder.getCount().setOnClickListener(onDetailClickListener);
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent (without attaching) keeps the layout params from the item's root.
        return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_user_count, parent, false));
    }

    /**
     * One shared instance serves all rows, and the row's identity comes only from the view tag set
     * in onBindViewHolder.
     */
    private final View.OnClickListener onPersonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Unboxes the Integer tag, which relies on onBindViewHolder having tagged the name
            // view with the uid.
            int uid = (int) v.getTag();
            if (!AccountManager.getInstance().isGuest()) {
                PersonActivityLauncher.startPersonDetail(context, null, uid + "");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private final View.OnClickListener onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            UserCountBean data = (UserCountBean) v.getTag();
            // Type 4 goes to the per-user punch record screen, and every other type opens
            // IndividualDetailActivity with the built params.
            if (params.getType() == 4) {
                openPunchRecord(data);
            } else {
                Intent intent = new Intent(context, IndividualDetailActivity.class);
                intent.putExtra("params", buildDetailParams(data));
                // Starts from the clicked view's context rather than the adapter's, and no
                // new-task flag is added on this path.
                v.getContext().startActivity(intent);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Copies the screen's time, org id and type, then adds this user's name, uid, duration and
     * number. A title is set only for types 2 and 3, and the result travels as the extra under the
     * key params.
     */
    private StatisticsParams buildDetailParams(UserCountBean data) {
        StatisticsParams detailParams = new StatisticsParams();
        if (params.getType() == 2) {
            detailParams.setTitle(context.getResources().getString(R.string.out_individual));
        } else if (params.getType() == 3) {
            detailParams.setTitle(context.getResources().getString(R.string.over_time_individual));
        }

        detailParams.setTime(params.getTime());
        detailParams.setOrgId(params.getOrgId());
        detailParams.setType(params.getType());
        detailParams.setName(data.getUname());
        detailParams.setUid(data.getUid());
        detailParams.setDuration(data.getDuration());
        detailParams.setNumber(data.getNumber());
        return detailParams;
    }

    private void openPunchRecord(UserCountBean data) {
        Intent intent = new Intent(context, UserPunchRecordActivity.class);
        // This local shadows the params field, which is why the date below is read through
        // this.params.
        ASBundleParams params = new ASBundleParams();
        params.setUid(data.getUid());
        params.setName(data.getUname());
        // The fid comes from CurrentFidHelper, not from the screen's StatisticsParams.
        params.setFid(CurrentFidHelper.getCurrentWfwfid());
        params.setDate(this.params.getTime());
        intent.putExtra("params", params);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Looks up the avatar, name and count views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView avatarView;
        private final TextView nameView;
        private final TextView countView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
        }

        public TextView getName() {
            return nameView;
        }

        public TextView getCount() {
            return countView;
        }

        public RoundedImageView getAvatar() {
            return avatarView;
        }
    }
}
