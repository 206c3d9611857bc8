/*
 * Renders a schedule list that mixes heading rows and schedule rows, choosing the row kind from
 * each ScheduleInfo's flag, done state and remind state. Heading rows show only a title. Schedule
 * rows show a title, a priority-styled done checkbox, the happen time, a remind icon, a red
 * overdue dot and an attachment-type icon. Tapping the title opens ScheduleDetailActivity through
 * the fragment. Checkbox toggles and remind-area taps go to the OnActionListener with the position
 * captured at bind time. updateData only swaps the list, so the caller must notify the adapter
 * before the rows change.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import attachment2.AttachmentParser;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.util.CollectionUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ScheduleRecycleViewAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Position i in the RecyclerView is index i here, with headings counted.
     */
    public List<ScheduleInfo> dataList;
    public OnActionListener actionListener;
    /**
     * Holds the most recently bound heading holder. The click handlers capture their own values
     * and do not read this field.
     */
    public ScheduleColumnHolder columnHolder;
    /**
     * Supplies the Context for time formatting and the detail intent, and launches the detail
     * screen so that its result comes back to this fragment.
     */
    public ScheduleFragment fragment;

    public ScheduleRecycleViewAdapter(ScheduleFragment fragment, List<ScheduleInfo> dataInfo) {
        this.dataList = dataInfo;
        this.fragment = fragment;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    public void updateData(List<ScheduleInfo> dataInfo) {
        // Calls no notify method, so RecyclerView keeps showing the old rows until the caller
        // notifies it.
        this.dataList = dataInfo;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.actionListener = onActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The order matters: flag is checked first, then donestate, then remindState. For example,
        // flag 0, donestate 0 and remindState 1 give type 4, while the same entry with donestate 1
        // gives type 2. Types 2 to 4 share one layout, but RecyclerView recycles them in separate
        // pools.
        if (dataList.get(position).getFlag() == 1) {
            return 1;
        } else if (dataList.get(position).getDonestate() == 1) {
            return 2;
        } else if (dataList.get(position).getRemindState() == 0) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calling getItemViewType again keeps the binding consistent with the holder type that
        // onCreateViewHolder chose for this position.
        if (getItemViewType(position) == 1) {
            columnHolder = (ScheduleColumnHolder) holder;
            columnHolder.groupLabel.setText(dataList.get(position).getTitle());
        } else {
            viewHolder = (ScheduleViewHolder) holder;
            final ScheduleInfo info = dataList.get(position);

            if (StringUtils3.isEmpty(info.getAttContent())) {
                viewHolder.onekeyTypeIcon.setVisibility(View.GONE);
            } else {
                DimensionUtils.dpToPx(fragment.getContext(), 5.0F);
                viewHolder.onekeyTypeIcon.setVisibility(View.GONE);
                // The icon resource is picked by attachment type, and for type 8 also by the
                // notice's source type. A null parse result or any other type leaves the image as
                // it was last set on this recycled holder.
                Attachment attachment = AttachmentParser.parseAttachment(info.getAttContent());

                if (null != attachment && attachment.getAttachmentType() == 8) {//一键日程为通知类型
                    if (attachment.getAtt_notice().getSourceType() == 1000) {
                        viewHolder.onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                    } else if (attachment.getAtt_notice().getSourceType() == 4000) {
                        viewHolder.onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                    } else {
                        viewHolder.onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                    }
                } else if (null != attachment && attachment.getAttachmentType() == 42) {
                    viewHolder.onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                } else if (null != attachment && attachment.getAttachmentType() == 2) {
                    //笔记
                    viewHolder.onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
                }
            }

            viewHolder.titleView.setText(info.getTitle());
            // Done titles are grey (#999999), and all others are #333333.
            viewHolder.titleView.setTextColor(info.getDonestate() == 1 ? Color.parseColor("#999999") : Color.parseColor("#333333"));

            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Only cid travels to the detail screen. Because the fragment starts the
                    // activity, the result with request code 0 returns to the fragment's
                    // onActivityResult.
                    Intent intent = new Intent(fragment.getContext(), ScheduleDetailActivity.class);
                    intent.putExtra("scheduleID", info.getCid());
                    fragment.startActivityForResult(intent, 0);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Priority colouring applies only to open items. Done items always get the
            // low-priority selector.
            if (info.getDonestate() == 0) {
                if (info.getPrioritynew() == 2) {
                    //高级别
                    viewHolder.doneCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_high_cb, 0, 0, 0);
                } else if (info.getPrioritynew() == 1) {
                    //中级别
                    viewHolder.doneCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_mid_cb, 0, 0, 0);
                } else {
                    //低级别
                    viewHolder.doneCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
                }
            } else {
                //已完成
                viewHolder.doneCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
            }
            // Clearing the old listener before setting checked keeps a recycled holder's old
            // listener, which still holds its old position, from firing.
            viewHolder.doneCheckBox.setOnCheckedChangeListener(null);
            viewHolder.doneCheckBox.setChecked(info.getDonestate() == 1);
            viewHolder.doneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the value captured at this bind, not a live adapter position.
                    // actionListener has no null check, so setOnActionListener must run before the
                    // user can toggle. setChecked runs before this listener is attached, so
                    // binding itself never reports a change.
                    actionListener.onDoneChanged(position, isChecked);
                }
            });
            // Done items are made unclickable after the listener is attached, because
            // setOnClickListener sets clickable back to true.
            viewHolder.remindInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Reports the bound index to the listener, and setOnActionListener must
                    // likewise have run before the first tap.
                    actionListener.onItemClick(position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            viewHolder.remindInfoLayout.setClickable(info.getDonestate() != 1);
            // Visibility follows whether happentime is 0, but the text is formatted in either
            // case.
            viewHolder.happenTimeView.setVisibility(info.getHappentime() == 0 ? View.GONE : View.VISIBLE);
            viewHolder.happenTimeView.setText(ScheduleTimeFormatter.formatTime(fragment.getContext(), info.getHappentime()));
            if (info.getDonestate() == 0) {
                // Open items whose time has already passed turn red (#ff7061). For example, an
                // open item due one minute ago is red, and one due one minute ahead is #333333.
                viewHolder.happenTimeView.setTextColor(info.getHappentime() < System.currentTimeMillis() ? Color.parseColor("#ff7061") : Color.parseColor("#333333"));
            } else {
                viewHolder.happenTimeView.setTextColor(Color.parseColor("#999999"));
            }
            // The icon is grey for done entries, and it is shown only when remindState is 1.
            viewHolder.remindIcon.setImageResource(info.getDonestate() == 1 ? R.drawable.schedule_clock_icon_grey : R.drawable.schedule_calendar_remind_icon_checked);
            viewHolder.remindIcon.setVisibility(info.getRemindState() == 1 ? View.VISIBLE : View.GONE);
            // For example, an open, unread entry due yesterday shows the dot. Marking it read
            // (readstate 1), marking it done, or clearing its time to 0 hides the dot. The else
            // branch is needed because a recycled holder may still show a dot from an earlier row.
            if (info.getDonestate() == 0 && info.getHappentime() != 0 && info.getReadstate() == 0 && info.getHappentime() < System.currentTimeMillis()) {
                viewHolder.redDotView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redDotView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Overwritten on every schedule-row bind, so it refers only to the last bound row.
     */
    public ScheduleViewHolder viewHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the heading layout; types 2, 3 and 4 all inflate item_oa_schedule.
        if (viewType == 1) {
            View columnView = View.inflate(parent.getContext(), R.layout.layout_schedule_list_column, null);
            return new ScheduleColumnHolder(columnView);
        } else {
            View itemView = View.inflate(parent.getContext(), R.layout.item_oa_schedule, null);
            return new ScheduleViewHolder(itemView);
        }
    }

    public class ScheduleColumnHolder extends RecyclerView.ViewHolder {
        public TextView groupLabel;

        public ScheduleColumnHolder(View itemView) {
            super(itemView);
            groupLabel = itemView.findViewById(R.id.schedule_group_lab);
        }
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox doneCheckBox;
        public LinearLayout remindInfoLayout;
        public TextView happenTimeView;
        public ImageView remindIcon;
        public ImageView redDotView;
        public ImageView onekeyTypeIcon;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.schedule_title);
            doneCheckBox = itemView.findViewById(R.id.schedule_done_state);
            remindInfoLayout = itemView.findViewById(R.id.schedule_remind_info);
            happenTimeView = itemView.findViewById(R.id.schedule_happen_time);
            remindIcon = itemView.findViewById(R.id.schedule_remind_icon);
            onekeyTypeIcon = itemView.findViewById(R.id.onr_key_type);
            redDotView = itemView.findViewById(R.id.schedule_red_dot);
        }
    }

    /**
     * Both callbacks receive indexes into dataList with headings counted, taken at bind time.
     */
    public interface OnActionListener {
        void onDoneChanged(int position, boolean isDone);

        void onItemClick(int position);
    }
}
