/*
 * Renders a list of ContactPersonInfo rows, each with an avatar, a name and a status control, and
 * passes taps on that control to an optional listener. setData swaps in a new list and refreshes
 * it. The base adapter drives the rows through getContentCount, createContentViewHolder and
 * bindContentViewHolder. Binding picks the control's look from getStatus and turns the speaking
 * highlight on or off from getCata.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class LiveCallApplyAdapter extends BaseArrayRecyclerViewAdapter {

    /**
     * Null until setData is called; getContentCount reports 0 while it is null.
     */
    public List<ContactPersonInfo> contacts;
    public Context context;

    /**
     * Optional; with none set, taps on the control do nothing beyond the instrumentation calls.
     */
    public OnItemViewClickListener itemViewClickListener;

    public LiveCallApplyAdapter(Context context){
        this.context = context;
    }

    public ContactPersonInfo getItem(int pos){
        // Returns null when the list is empty or pos is past its end, e.g. with 3 contacts pos 3
        // gives null; the count check also keeps a null list from reaching contacts.size().
        return getContentCount() > 0 && pos < contacts.size() ? contacts.get(pos) : null;
    }

    public void setData(List<ContactPersonInfo> data) {
        // The caller's list itself is kept, not a copy.
        this.contacts = data;
        notifyDataSetChanged();
    }

    public void setItemViewClickListener(OnItemViewClickListener itemViewClickListener) {
        this.itemViewClickListener = itemViewClickListener;
    }

    @Override
    public int getContentCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every row shares view type 0, so createContentViewHolder never looks at viewType.
        return 0;
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any other holder type is left as it is.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ContactPersonInfo contactPersonInfo = getItem(position);
            if(contactPersonInfo==null) return;
            ImageLoader2.loadImage(context, contactPersonInfo.getPic(), ViewHolder.getAvatarView(viewHolder), R.drawable.ic_group_head_item);
            ViewHolder.getNameView(viewHolder).setText(contactPersonInfo.getShowName());
            // Holders are recycled, so both views are reset to "button shown, connecting hidden"
            // before the branches change only what differs.
            ViewHelper.setVisible(ViewHolder.getConnectView(viewHolder),true);
            ViewHelper.setVisible(ViewHolder.getConnectingView(viewHolder), false);
            // Status 0 shows the button as 接通 with the 11d989 resources, status 2 shows it as 结束
            // with the ff554c resources, and any other value, e.g. 1, hides the button and shows
            // the connecting view.
            if(contactPersonInfo.getStatus()==0){
                ViewHolder.getConnectView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.radius_11d989_corners15_stroke1);
                ViewHolder.getConnectView(viewHolder).setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_11d989));
                ViewHolder.getConnectView(viewHolder).setText("接通");
            } else if(contactPersonInfo.getStatus()==2) {
                ViewHolder.getConnectView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.radius_ff554c_corners15_stroke1);
                ViewHolder.getConnectView(viewHolder).setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_ff554c));
                ViewHolder.getConnectView(viewHolder).setText("结束");
            } else {
                ViewHelper.setVisible(ViewHolder.getConnectView(viewHolder), false);
                ViewHelper.setVisible(ViewHolder.getConnectingView(viewHolder), true);
            }
            // A new listener is set on every bind, so a tap reports the position and contact from
            // the latest bind of this holder.
            ViewHolder.getConnectView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the handler, so the instrumentation records
                    // the click whether or not a listener is set.
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(itemViewClickListener!=null){
                        itemViewClickListener.onItemClick(v, position, contactPersonInfo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A getCata value above 0 turns the highlight on; 0 or less clears it, which also
            // wipes any highlight left on a recycled holder.
            viewHolder.setSpeaking(contactPersonInfo.getCata() > 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached; RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_live_call_apply, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child views once per holder so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView connectView;
        public TextView connectingView;
        public ImageView voiceIcon;
        public RelativeLayout layoutAvatar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutAvatar = itemView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            voiceIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_voice);
            connectingView = itemView.findViewById(com.elnoren.mobile.R.id.tv_connecting);
            connectView = itemView.findViewById(com.elnoren.mobile.R.id.tv_connect);
            // A new row starts with no highlight and no connecting view; bindContentViewHolder
            // then sets the real state.
            setSpeaking(false);
            connectingView.setVisibility(View.GONE);
        }

        public static RoundedImageView getAvatarView(ViewHolder viewHolder) {
            return viewHolder.avatarView;
        }

        public static TextView getNameView(ViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        public static TextView getConnectView(ViewHolder viewHolder) {
            return viewHolder.connectView;
        }

        public static TextView getConnectingView(ViewHolder viewHolder) {
            return viewHolder.connectingView;
        }

        /**
         * True gives the avatar frame the bg_lesson_member_avater background and shows the voice
         * icon; false removes the background and hides the icon.
         */
        public void setSpeaking(boolean speaking) {
            if (speaking) {
                layoutAvatar.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_lesson_member_avater);
            } else {
                layoutAvatar.setBackground(null);
            }
            ViewHelper.setVisible(voiceIcon, speaking);
        }

    }

    /**
     * Receives the tapped view, the bound position and the contact shown in that row.
     */
    public interface OnItemViewClickListener{
        void onItemClick(View v, int pos, ContactPersonInfo contact);
    }

}
