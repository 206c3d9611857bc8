/*
 * Renders a flat list of CourseMissionItem as either group header rows or mission rows in a
 * RecyclerView. getItemViewType maps each item's raw type to an enum ordinal, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches to bindGroupHolder or
 * bindMissionHolder by holder class. Taps are forwarded to an optional OnItemOptionListener. The
 * list is stored as passed in, and showDivider is read at bind time, so changes to either appear
 * only for rows bound afterwards.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw type codes carried by the items themselves. Only TYPE_MISSION_GROUP is compared, so
     * every other code, not just TYPE_MISSION, is rendered as a mission.
     */
    public static final int TYPE_MISSION_GROUP = 0x00006090;
    public static final int TYPE_MISSION = 0x00006091;

    public Context context;
    public List<CourseMissionItem> items;
    public boolean showDivider;
    public OnItemOptionListener itemOptionListener;

    /**
     * The ordinals of this enum, 0 and 1, are the view type ids handed to RecyclerView, not the
     * hex constants above.
     */
    public enum ItemType {
        MISSION_GROUP, MISSION
    }

    public CourseMissionAdapter(Context context, List<CourseMissionItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * For example, an item of type 0x00006090 yields 0 (group), and 0x00006091 or any other value
     * yields 1 (mission).
     */
    @Override
    public int getItemViewType(int position) {
        CourseMissionItem mission = (CourseMissionItem) getItem(position);
        if (mission.getType() == TYPE_MISSION_GROUP) {
            return ItemType.MISSION_GROUP.ordinal();
        }
        return ItemType.MISSION.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Any view type other than the group ordinal gets the mission layout, matching the
        // fallback in getItemViewType.
        if (viewType == ItemType.MISSION_GROUP.ordinal()) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_mission_group, parent, false);
            return new GroupViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_student_task, parent, false);
            return new MissionViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        CourseMissionItem item = (CourseMissionItem) getItem(position);
        // The holder's class tells which bind path applies. This depends on onCreateViewHolder
        // creating a GroupViewHolder exactly for group ordinals.
        if (holder instanceof GroupViewHolder) {
            bindGroupHolder((GroupViewHolder) holder, item);
        } else {
            bindMissionHolder((MissionViewHolder) holder, item);
        }
    }

    public final void bindMissionHolder(@NonNull MissionViewHolder holder,
                                        final CourseMissionItem item) {
        // Every visibility is set in both branches because recycled holders keep whatever state
        // the previous item left.
        if (showDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        StudentMission mission = item.getMission();
        String name1 = mission.getNameOne();
        String name2 = mission.getNameTwo();
        holder.nameText.setText(name1);
        if (StringUtils3.isBlank(name2)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setText(name2);
            holder.contentText.setVisibility(View.VISIBLE);
        }
        // The tip is hidden only when getIsLook is exactly 1; any other value shows it.
        if (mission.getIsLook() == 1) {
            holder.tipText.setVisibility(View.GONE);
        } else {
            holder.tipText.setVisibility(View.VISIBLE);
        }
        bindMissionIcon(holder, item);
        String time = mission.getNameFour();
        if (StringUtils3.isEmpty(time)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(time);
        }
        // A fresh listener is attached on each bind and captures this item, so a recycled row
        // reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOptionListener != null) {
                    itemOptionListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * The fallback drawable comes from getMissionIcon for the mission's status and active type.
     * The play overlay is reset first so a recycled row does not keep it. For active type 44, a
     * picture URL is loaded with the default image as its placeholder, and the overlay is shown
     * only when the resource type is 1004. For other types, the picture is loaded with the status
     * icon as both placeholder and error image.
     */
    public final void bindMissionIcon(@NonNull MissionViewHolder holder, CourseMissionItem item) {
        StudentMission mission = item.getMission();
        int imgRes = CourseMissionItem.getMissionIcon(mission.getStatus(), mission.getActiveType());
        holder.playIcon.setVisibility(View.GONE);
        if ((mission.getActiveType() == 44)) {
            if (StringUtils3.isEmpty(mission.getPicUrl())) {
                holder.icon.setImageResource(imgRes);
            } else {
                ImageLoader2.loadImage(context, mission.getPicUrl(), holder.icon,
                        R.drawable.ic_default_image, R.drawable.ic_default_image);
                if (mission.getResourceType() == 1004) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
        } else if (CommonUtils2.isNotBlank(mission.getPicUrl())) {
            ImageLoader2.loadImage(context, mission.getPicUrl(), holder.icon, imgRes, imgRes);
        } else {
            holder.icon.setImageResource(imgRes);
        }
    }

    public final void bindGroupHolder(@NonNull GroupViewHolder holder,
                                      final CourseMissionItem item) {
        if (showDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        StudentMissionGroup group = item.getGroup();
        // The fold label is shown only for a group whose id is 2. Its click listener is attached
        // regardless, but a GONE view receives no taps.
        if (group.getId() == 2) {
            holder.foldText.setVisibility(View.VISIBLE);
            String label = context.getResources().getString(R.string.mission_fold);
            holder.foldText.setText(label);
        } else {
            holder.foldText.setVisibility(View.GONE);
        }
        holder.groupNameText.setText(group.getName());
        holder.foldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOptionListener != null) {
                    itemOptionListener.onFoldClick(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOptionListener != null) {
                    itemOptionListener.onItemClick(item);
                }
            }
        });
        // Runs after all binding, so every group row ends up GONE no matter which branch ran
        // above.
        holder.itemView.setVisibility(View.GONE);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Returns Object, so each caller casts to CourseMissionItem. An out-of-range position throws
     * from List.get.
     */
    public Object getItem(int pos) {
        return items.get(pos);
    }

    public void setOnItemOptionListener(OnItemOptionListener itemOptionListener) {
        this.itemOptionListener = itemOptionListener;
    }

    /**
     * onItemClick fires for taps on both row kinds; onFoldClick comes only from a group's fold
     * label.
     */
    public interface OnItemOptionListener {
        void onItemClick(CourseMissionItem item);

        void onFoldClick(CourseMissionItem item);
    }

    /**
     * Looks up its child views once, when the holder is created. The itemView field hides the base
     * class field but holds the same root view.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public View itemView;
        public TextView groupNameText;
        public TextView foldText;

        public GroupViewHolder(View view) {
            super(view);
            itemView = view;
            groupNameText = view.findViewById(R.id.tv_group);
            foldText = view.findViewById(R.id.tv_fold);
            divider = view.findViewById(R.id.divider);
        }

    }

    /**
     * Caches the mission row's views at creation so binding does no lookups. divider is toggled
     * per bind by showDivider.
     */
    public static class MissionViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView icon;
        public TextView nameText;
        public RoundedImageView playIcon;
        public TextView tipText;
        public TextView contentText;
        public TextView timeText;
        public View divider;

        public MissionViewHolder(View view) {
            super(view);
            itemView = view;
            contentText = view.findViewById(R.id.tv_mission_content);
            nameText = view.findViewById(R.id.tv_mission_name);
            icon = view.findViewById(R.id.iv_mission);
            playIcon = view.findViewById(R.id.iv_video_play);
            timeText = view.findViewById(R.id.mission_time);
            tipText = view.findViewById(R.id.tv_mission_tip);
            divider = view.findViewById(R.id.divider);
        }

    }
}
