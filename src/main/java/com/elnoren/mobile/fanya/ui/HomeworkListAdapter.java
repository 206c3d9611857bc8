/*
 * Shows homework entries in a list whose rows carry remove and delete actions. getView recycles
 * rows and hands each HomeworkInfo to a HomeworkViewHolder. The holder fills in the title,
 * relative creation time, course name and cover, and chooses from the entry's status which actions
 * appear. It then widens its content container with a negative right margin sized to those
 * actions, marks the row slideable, and routes taps on the actions to the adapter's
 * TipClickListener. The pixel sizes behind that margin are converted once in the constructor.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupHead;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {

    public static SSImageLoader imageLoader = SSImageLoader.getInstance();
    public Context context;
    public List<HomeworkInfo> items;

    /**
     * Pixel values converted once from 16sp, 18dp and 12dp; bind combines them into the
     * container's right margin.
     */
    public final int offsetSmall;
    public final int offsetLarge;
    public final int offsetMedium;

    public void setTipListener(TipClickListener tipListener) {
        this.tipListener = tipListener;
    }

    /**
     * Read at click time rather than at bind time, so a listener set after rows are shown still
     * receives taps; may be null.
     */
    public TipClickListener tipListener;

    public HomeworkListAdapter(Context context, List<HomeworkInfo> items) {
        this.context = context;
        this.items = items;
        offsetSmall = (int) DimensionUtils.spToPx(context, 16);
        offsetLarge = (int) DimensionUtils.dpToPx(context, 18);
        offsetMedium = (int) DimensionUtils.dpToPx(context, 12);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HomeworkInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HomeworkViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_list_item, null);
            viewHolder = new HomeworkViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (HomeworkViewHolder) convertView.getTag();
        }

        viewHolder.bind(getItem(position),view);
        return view;
    }

    /**
     * Non-static so it can read the outer offsets, context and tipListener; one holder is made per
     * inflated row and reused through the row's tag.
     */
    public class HomeworkViewHolder {
        public LinearLayout container;
        public GroupHead icon;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView removeTipView;
        public TextView deleteTipView;
        public BadgeView badge;

        public HomeworkViewHolder(View view) {
            container = (LinearLayout) AndroidUtil.findChildView(view, R.id.itemContainer);
            icon = (GroupHead) AndroidUtil.findChildView(view, R.id.iv_icon);
            nameView = (TextView) AndroidUtil.findChildView(view, R.id.tvName);
            timeView = (TextView) AndroidUtil.findChildView(view, R.id.tvTime);
            contentView = (TextView) AndroidUtil.findChildView(view, R.id.tvContent);
            removeTipView = (TextView) AndroidUtil.findChildView(view, R.id.tv_remove_tip);
            deleteTipView = (TextView) AndroidUtil.findChildView(view, R.id.tv_delete_tip);
            // The badge is attached to the icon once here; bind only toggles its visibility and
            // clears its text.
            badge = new BadgeView(view.getContext());
            badge.setTargetView(icon);
        }

        public void bind(final HomeworkInfo info, View view) {
            // Example at 1 px per dp and per sp: a status other than 0 or 1 gives 2*18 + 2*16 =
            // 68, so the margin is -68; status 0 or 1 gives 2*18 + 2*12 + 6*16 = 156, so the
            // margin is -156.
            int totalOffset = 0;
            int rightMargin = 0;
            // 状态为 0 或 1 时显示移除按钮，其余状态只显示删除按钮
            if (info.getStatus() != 0 && info.getStatus() != 1){
                badge.setVisibility(View.GONE);
                removeTipView.setVisibility(View.GONE);
                deleteTipView.setVisibility(View.VISIBLE);
                totalOffset = 2 * offsetLarge;
                rightMargin = 2 * offsetSmall;

            }else {
                badge.setVisibility(View.VISIBLE);
                badge.setText("");
                removeTipView.setVisibility(View.VISIBLE);
                deleteTipView.setVisibility(View.VISIBLE);
                totalOffset = 2 * offsetLarge + 2 * offsetMedium;
                rightMargin = 6 * offsetSmall;
            }

            totalOffset += rightMargin;

            // Setting rightMargin to the negated total lets the container extend past its parent's
            // right edge by that many pixels; the params are set back so the change is applied.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            lp.rightMargin = -totalOffset;
            container.setLayoutParams(lp);

            ((ViewSwipeListItem) view).setSlideable(true);

            timeView.setText(TimeUtils.formatRelativeTime(info.getTaskcreatetime(), context));
            nameView.setText(info.getTitle());
            contentView.setText("来自课程：" + info.getCoursename());
            icon.setUrl(info.getCoursecover());
            // Listeners are rebuilt on each bind so they capture the entry now shown in this
            // recycled row, not one it showed earlier.
            removeTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tipListener!=null){
                        tipListener.onRemoveTip(info);
                    }
                }
            });
            deleteTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipListener!=null){
                        tipListener.onDeleteTip(info);
                    }
                }
            });

        }
    }
    public interface TipClickListener{

        void onRemoveTip(HomeworkInfo homeworkInfo);

        void onDeleteTip(HomeworkInfo homeworkInfo);
    }
}
