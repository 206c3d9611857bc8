/*
 * Flattens a list of MissionListData into one scrolling list in which each group's header row is
 * followed by that group's mission attachment rows, and builds recycled row views for both kinds.
 * getCount and getItem walk the groups and missions in the same order to map a flat position to an
 * object. getItemViewType and getView then pick the layout by whether that object is a
 * MissionGroup. Checked state is not stored here: bindMissionView reads it from the
 * SelectionListener and reports checkbox changes back to it. The status field decides which detail
 * lines a mission row shows.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mobeta.android.dslv.a;

import java.util.List;

public class MissionEditAdapter extends a {
    /**
     * The ordinals serve as view type ids (GROUP 0, MISSION 1), and getViewTypeCount returns
     * values().length, so adding a constant adds a view type.
     */
    public enum ItemType {
        GROUP, MISSION
    }

    /**
     * Owns the selection per attachment, so a recycled row always shows the state of the
     * attachment it is now bound to.
     */
    public interface SelectionListener {
        boolean isSelected(Attachment attachment);

        void onSelectionChanged(boolean selected, Attachment attachment);
    }

    public Context context;
    public LayoutInflater inflater;
    public List<MissionListData> missionDatas;
    public SelectionListener listener;
    /**
     * Read by bindMissionView: 0 and 3 hide content and time, 1 shows content only, and any other
     * value shows both.
     */
    public int status;

    public MissionEditAdapter(Context context, List<MissionListData> missionDatas, int status) {
        this.context = context;
        this.missionDatas = missionDatas;
        this.inflater = LayoutInflater.from(context);
        this.status = status;
    }

    /**
     * Only the title is set; the arrow view is looked up by the holder but left unchanged.
     */
    public final void bindGroupView(View view, GroupViewHolder viewHolder, MissionGroup missionGroup) {
        viewHolder.title.setText(missionGroup.getName());
    }

    /**
     * Rows of any other attachment type have their name, image and checkbox listener cleared.
     */
    public final void bindMissionView(View view, final MissionViewHolder mVh, final Attachment attachment) {
        // Only chat course attachments are bound
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            mVh.name.setText(attChatCourse.getTypeTitle());
            ImageLoader2.loadImage(context, attChatCourse.getLogo(), mVh.image);
            mVh.sort.setImageDrawable(context.getResources().getDrawable(R.drawable.home_menu_left));
            // The old listener is detached first so that setChecked below does not report a change
            // for the attachment this recycled row showed before.
            mVh.checkBox.setOnCheckedChangeListener(null);
            // The listener must be set through setSelectionListener before any chat course row is
            // bound, since it is used here without a check.
            boolean checked = listener.isSelected(attachment);
            mVh.checkBox.setChecked(checked);
            mVh.checkBox.setEnabled(true);
            mVh.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            mVh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    listener.onSelectionChanged(isChecked, attachment);
                }
            });
            if (status == 0) {
                mVh.content.setVisibility(View.GONE);
                mVh.time.setVisibility(View.GONE);
            } else if (status == 1) {
                mVh.content.setVisibility(View.VISIBLE);
                mVh.content.setText(attChatCourse.getTjTitle());
                mVh.time.setVisibility(View.GONE);
            } else {
                mVh.content.setVisibility(View.VISIBLE);
                mVh.content.setText(attChatCourse.getTjTitle());
                mVh.time.setVisibility(View.VISIBLE);
                mVh.time.setText(attChatCourse.getStartends());
                // Status 3 first passes through the show-both branch, filling content and time
                // text, and is then hidden like status 0.
                if (status == 3) {
                    mVh.content.setVisibility(View.GONE);
                    mVh.time.setVisibility(View.GONE);
                }
            }
        } else {
            // Views reused from a chat course row are partly reset here; content, time, the sort
            // icon and the checked state keep their previous values.
            mVh.name.setText("");
            mVh.image.setImageDrawable(null);
            mVh.checkBox.setOnCheckedChangeListener(null);
        }
    }

    // True for mission rows, false for group header rows
    @Override
    public boolean b(int position) {
        // getItem returns null past the last row, and null is not a MissionGroup, so such
        // positions count as mission rows.
        return !(getItem(position) instanceof MissionGroup);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    // Each group takes one row, followed by one row per mission
    @Override
    public int getCount() {
        // Example: one group with two missions plus one group whose list is null gives 1 + 2 + 1 =
        // 4 rows.
        int count = 0;
        for (int i = 0; i < missionDatas.size(); i++) {
            count++;
            List<Attachment> list = missionDatas.get(i).getMissionList();
            count = count + (list == null ? 0 : list.size());
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The walk follows getCount's order. For groups A with missions m1 and m2, and B with a
        // null list, positions 0 to 3 return A, m1, m2 and B, and position 4 returns null. Each
        // call costs time proportional to the rows before the position.
        int count = 0;
        for (int i = 0; i < missionDatas.size(); i++) {
            if (count == position) {
                return missionDatas.get(i).getMissionGroup();
            }
            count++;
            List<Attachment> list = missionDatas.get(i).getMissionList();
            if (list != null) {
                for (int k = 0; k < list.size(); k++) {
                    if (count == position) {
                        return list.get(k);
                    }
                    count++;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever missionDatas changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof MissionGroup ? ItemType.GROUP.ordinal()
                : ItemType.MISSION.ordinal());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        if (item instanceof MissionGroup) {
            GroupViewHolder gVh;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mission_item_group, null);

                gVh = new GroupViewHolder(convertView);
                convertView.setTag(gVh);
            } else {
                // The ListView only hands back a view of the type given by getItemViewType, so the
                // tag cast matches the holder created for that layout.
                gVh = (GroupViewHolder) convertView.getTag();
            }

            bindGroupView(convertView, gVh, (MissionGroup) item);
        } else {
            MissionViewHolder mVh;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mission_edit_item, null);

                mVh = new MissionViewHolder(convertView);
                convertView.setTag(mVh);
            } else {
                mVh = (MissionViewHolder) convertView.getTag();
            }

            // An item that is not a MissionGroup is cast to Attachment, so missionDatas may hold
            // only groups and attachments.
            bindMissionView(convertView, mVh, (Attachment) item);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Caches the header's views as the row's tag so findViewById runs once per inflated header.
     */
    public class GroupViewHolder {
        public TextView title;
        public TextView arrow;

        public GroupViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_group);
            arrow = (TextView) view.findViewById(R.id.tv_right_arrow);
        }
    }

    /**
     * Caches the mission row's views as the row's tag, so findViewById runs only when a new row is
     * inflated, not on every rebind.
     */
    public static class MissionViewHolder {
        public RoundedImageView image;
        public TextView content, name, time;
        public ImageView sort;
        public CheckBox checkBox;

        public MissionViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_mission_content);
            name = (TextView) view.findViewById(R.id.tv_mission_name);
            time = (TextView) view.findViewById(R.id.tv_mission_time);
            image = (RoundedImageView) view.findViewById(R.id.iv_mission);
            sort = (ImageView) view.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
        }
    }

}
