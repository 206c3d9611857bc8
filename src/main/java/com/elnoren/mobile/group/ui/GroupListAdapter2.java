/*
 * Renders a list of groups from one row layout in three forms, chosen by each group's source. A
 * source of -1 is a disabled header that shows only a category name, and 1 is a recommended group
 * with a join button. Any other value is one of the user's own groups, with swipe-revealed quit or
 * dismiss and pin buttons, a folder or topic-count label and a share count. Rows are recycled with
 * a GroupViewHolder kept in the view's tag, and the row root is cast to ViewSwipeListItem to turn
 * swiping on or off per form. Taps go out through GroupItemListener and GroupFolderListener;
 * setting a GroupTopListener makes own-group rows show a join button and skips the swipe-button
 * layout.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.net.URLDecoder;
import java.util.List;

public class GroupListAdapter2 extends BaseAdapter {

    public Context context;
    public List<Group> groups;
    public GroupItemListener itemListener;
    public GroupFolderListener folderListener;
    public GroupTopListener topListener;
    /**
     * Applies only to own-group rows; header and recommended rows never slide.
     */
    public boolean canSlideLeft = true;

    public GroupListAdapter2(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (source -1) cannot be selected in the list.
        Group g = (Group) getItem(position);
        if (g.getSource() == -1) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A non-null convertView was inflated by this method earlier, so its tag already holds a
        // GroupViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final Group group = groups.get(position);
        // Each branch sets the visibility of all three sections, because a recycled row may last
        // have shown another form.
        if (group.getSource() == -1) {
            ((ViewSwipeListItem) convertView).setSlideable(false);
            holder.myGroupLayout.setVisibility(View.GONE);
            holder.recommendLayout.setVisibility(View.GONE);
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setText(group.getName());
            return convertView;
        } else if (group.getSource() == 1) { // 圈子推荐
            ((ViewSwipeListItem) convertView).setSlideable(false);
            holder.myGroupLayout.setVisibility(View.GONE);
            holder.categoryText.setVisibility(View.GONE);
            holder.categoryText.setText("");
            holder.recommendLayout.setVisibility(View.VISIBLE);

            // Without a logo image, the avatar is built from the group's photo list.
            if (group.getLogo_img() == null) {
                holder.recommendAvatar.setPhotoList(group.getPhotoList());
            } else {
                holder.recommendAvatar.setUrl(group.getLogo_img().getLitimg());
            }
            holder.groupNameText.setText(group.getName());
            // For example, 12 members and 3 topics give the creator's name followed by ", 12人
            // 3话题".
            holder.overviewText.setText(group.getCreateRealName() + ", " + group.getMem_count() + "人 " + group.getTopic_Count() + "话题");
            holder.joinButton.setTextColor(Color.parseColor("#FF333333"));
            // Reset on every bind because the pending branch below greys the text, and a recycled
            // row would otherwise stay grey.
            holder.joinGroupButton.setTextColor(Color.parseColor("#FF0099FF"));
            // A join state of 1 shows the joined icon and removes the click listener. Otherwise
            // the button shows 等待验证 in grey when isCheck is 1 and check is 0, or the unjoin icon
            // in other cases, and a tap goes to onJoinClick.
            if (group.getJoinState() == 1) {
                holder.joinGroupButton.setText("");
                holder.joinGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_joined, 0, 0, 0);
                holder.joinGroupButton.setOnClickListener(null);
            } else {
                holder.joinGroupButton.setText("");
                if (group.getIsCheck() == 1 && group.getCheck() == 0) {
                    holder.joinGroupButton.setText("等待验证");
                    holder.joinGroupButton.setTextColor(Color.parseColor("#FF666666"));
                    holder.joinGroupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.joinGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_unjoin, 0, 0, 0);
                }
                holder.joinGroupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onJoinClick(position, group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return convertView;
        } else {
            ((ViewSwipeListItem) convertView).setSlideable(canSlideLeft);
            holder.categoryText.setVisibility(View.GONE);
            holder.recommendLayout.setVisibility(View.GONE);
            holder.categoryText.setText("");
            holder.myGroupLayout.setVisibility(View.VISIBLE);

            // The pin layout, join button, share text, name and extra hook are bound in this
            // order, before the avatar and folder label.
            layoutStickButton(holder, group);

            bindJoinButton(holder, group);

            bindShareText(holder, group);

            holder.nameText.setText(group.getName());

            bindExtra(holder, group);

            if (group.getLogo_img() == null) {
                holder.avatar.setPhotoList(group.getPhotoList());
            } else {
                holder.avatar.setUrl(group.getLogo_img().getLitimg());
            }

            // Without a folder listener, the count label is left as the recycled row had it. With
            // one, a group in a folder shows that folder's name in blue and opens the folder on
            // tap. A group without a folder shows its topic count in grey, with clicks turned off.
            if (folderListener != null) {
                final GroupFolder folder = folderListener.getFolder(group);
                holder.countText.setVisibility(View.VISIBLE);
                if (folder != null) {
                    holder.countText.setText(folder.getName());
                    holder.countText.setTextColor(Color.parseColor("#FF0099FF"));
                    holder.countText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            folderListener.onFolderClick(folder);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    holder.countText.setText("" + group.getTopic_Count());
                    holder.countText.setTextColor(Color.parseColor("#999999"));
                    holder.countText.setOnClickListener(null);
                    holder.countText.setClickable(false);
                }
            }

            // position and group are captured on each bind, so a recycled row's listeners are
            // replaced every time and report the row now shown.
            if (holder.deleteText != null) {
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (itemListener != null) {
                            itemListener.onDeleteClick(position, group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            holder.stickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onStickClick(position, group);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }
    }

    /**
     * A null argument is decoded as the text null, because string concatenation turns null into
     * that word. If decoding fails, for instance on a malformed percent escape, the stack trace is
     * printed and the input is returned unchanged.
     */
    public final String decodeUrl(String s) {
        try {
            return URLDecoder.decode("" + s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Built once per inflated row and reused. The recommended-group fields and countText are
     * looked up in the same layout as the own-group fields.
     */
    public static class GroupViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout myGroupLayout;
        public RelativeLayout recommendLayout;
        public GroupHead avatar;
        public TextView nameText;
        public TextView contentText;
        public Button joinButton;
        public TextView timeText;
        public TextView countText;
        public TextView deleteText;
        public TextView stickText;
        public TextView tagText;
        public FrameLayout frameContainer;
        public TextView categoryText;

        public GroupHead recommendAvatar;
        public TextView groupNameText;
        public TextView overviewText;
        public Button joinGroupButton;

        public GroupViewHolder(View convertView) {
            itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            myGroupLayout = (RelativeLayout) convertView.findViewById(R.id.rlMyGroup);
            recommendLayout = (RelativeLayout) convertView.findViewById(R.id.rlRecommend);
            categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            avatar = (GroupHead) convertView.findViewById(R.id.imageView);
            nameText = (TextView) convertView.findViewById(R.id.tvName);
            contentText = (TextView) convertView.findViewById(R.id.tvContent);
            joinButton = (Button) convertView.findViewById(R.id.btnJoin);
            timeText = (TextView) convertView.findViewById(R.id.tvTime);
            deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            stickText = (TextView) convertView.findViewById(R.id.tvStick);
            tagText = (TextView) convertView.findViewById(R.id.tvTag);

            recommendAvatar = (GroupHead) convertView.findViewById(R.id.viewRecommendAvatar);
            groupNameText = (TextView) convertView.findViewById(R.id.tvGroupName);
            overviewText = (TextView) convertView.findViewById(R.id.tvOverview);
            joinGroupButton = (Button) convertView.findViewById(R.id.btnJoinGroup);
            countText = (TextView) convertView.findViewById(R.id.tvCount);
        }
    }

    public interface GroupTopListener {
        void onTopClick(Group group);
    }

    public interface GroupItemListener {
        void onJoinClick(int position, Group group);

        void onDeleteClick(int position, Group group);

        void onStickClick(int position, Group group);
    }

    public interface GroupFolderListener {
        GroupFolder getFolder(Group group);

        void onFolderClick(GroupFolder folder);
    }

    public void setItemListener(GroupItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setTopListener(GroupTopListener topListener) {
        this.topListener = topListener;
    }

    public void setFolderListener(GroupFolderListener folderListener) {
        this.folderListener = folderListener;
    }

    /**
     * A statue of -1 shows the not-joined state, 0 shows the joined state, and any other value
     * hides the join button. Views whose tag is not a GroupViewHolder are ignored.
     */
    public void updateJoinState(Group group, View convertView, int statue) {
        if (convertView.getTag() instanceof GroupViewHolder) {
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            if (statue == -1) {
                updateJoinButton(group, holder, false);
            } else if (statue == 0) {
                updateJoinButton(group, holder, true);
            } else {
                holder.joinButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joined shows the joined icon and disables the button. Not joined shows 等待验证 when approval is
     * pending (isCheck 1, check 0), or the unjoin icon otherwise, and enables the button. The
     * button ends up visible in every case.
     */
    public final void updateJoinButton(Group group, GroupViewHolder holder, boolean isJoin) {
        if (isJoin) {
            holder.joinButton.setText("");
            holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_joined, 0, 0, 0);
        } else {
            holder.joinButton.setText("");
            if (group.getIsCheck() == 1 && group.getCheck() == 0) {
                holder.joinButton.setText("等待验证");
                holder.joinButton.setTextColor(Color.parseColor("#FF666666"));
                holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_unjoin, 0, 0, 0);
            }
        }
        holder.joinButton.setEnabled(!isJoin);
        holder.joinButton.setVisibility(View.VISIBLE);
    }

    public void setCanSlideLeft(boolean isCanSlidLeft) {
        this.canSlideLeft = isCanSlidLeft;
    }

    // 显示共享人数
    public void bindShareText(GroupViewHolder holder, Group group) {
        // Both variants write the same text, so 5 members give 共享给5人; which variant runs depends
        // only on whether a top listener is set.
        holder.contentText.setVisibility(View.VISIBLE);
        if (topListener == null) {
            bindShareTextDefault(holder, group);
        } else {
            bindShareTextWithListener(holder, group);
        }
    }

    public final void bindShareTextDefault(GroupViewHolder holder, Group group) {
        holder.contentText.setText("共享给" + group.getMem_count() + "人");
    }

    public final void bindShareTextWithListener(GroupViewHolder holder, Group group) {
        holder.contentText.setText("共享给" + group.getMem_count() + "人");
    }

    /**
     * Built on getMinuteMillis: a minute is 60,000 ms, so an hour is 3,600,000 ms, a day is
     * 86,400,000 ms and two days are 172,800,000 ms.
     */
    public final long getHourMillis() {
        return getMinuteMillis()*60;
    }

    public final long getDayMillis() {
        return 24*getHourMillis();
    }

    public final long getTwoDaysMillis() {
        return getDayMillis() * 2;
    }

    /**
     * Uses truncating integer division: 999 gives 999, 1500 gives 1k, 9999 gives 9k, 10000 gives
     * 1w, 9999999 gives 999w and 10000000 gives 1kw. Negative counts fall into the first branch
     * and come out unchanged.
     */
    public final String formatCount(int count) {
        if (count < 1000) {
            return "" + count;
        } else if (count < 10000) {
            return count / 1000 + "k";
        } else if (count < 10000000) {
            return count / 10000 + "w";
        } else {
            return count / 10000000 + "kw";
        }
    }

    public final long getMinuteMillis() {
        return 1*60*1000;
    }

    // 组和点击事件，绑定状态修改视图
    public void bindJoinButton(GroupViewHolder holder, final Group group) {
        // With a top listener, a status_join of 1 shows the joined state. Otherwise, if the group
        // has no auth data or its auth allows joining, the button shows the not-joined state but
        // is hidden when status_join is negative; in all other cases it is hidden. Every tap goes
        // to onTopClick, though updateJoinButton disables a joined button.
        if (topListener != null) {
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
            if (group.getStatus_join() == 1) {
                updateJoinButton(group, holder, true);
            } else if (group.getStatus_join() == 1 || (group.getGroupAuth() == null || group.getGroupAuth().getJoin() == 1)) {
                updateJoinButton(group, holder, false);
                if (group.getStatus_join() < 0) {
                    holder.joinButton.setVisibility(View.GONE);
                }
            } else {
                holder.joinButton.setVisibility(View.GONE);
            }
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (topListener != null) {
                        topListener.onTopClick(group);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // Without a top listener, the join button is hidden. The time label is hidden only
            // when the last-update time is not positive; otherwise its visibility stays as the
            // layout or the recycled row left it.
            holder.joinButton.setVisibility(View.GONE);
            if (group.getLastUpdateTime() <= 0) {
                holder.timeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty here; being public and not final, it can be overridden to bind more fields, and
     * getView calls it right after the name is set.
     */
    public void bindExtra(GroupViewHolder holder, final Group group){

    }

    /**
     * Skipped entirely when a top listener is set. Otherwise it labels the swipe buttons and adds
     * their widths into w. The quit button counts only when auth allows quitting, and it reads
     * dismiss instead when auth allows that. The pin button always counts, and its side padding of
     * 12 or 18 dp on each side matches the 24 or 36 dp in its width.
     */
    public final void layoutStickButton(GroupViewHolder holder, Group group) {
        if (topListener != null) {
            return;
        }
        float w = 0;
        boolean isTop = false;
        if (group.getTop() != 0) {
            isTop = true;
        }
        if (group.getGroupAuth() != null && group.getGroupAuth().getQuit() == 1) {

            if (group.getGroupAuth() != null && group.getGroupAuth().getDismiss() == 1) {
                holder.deleteText.setText("解散");
            } else {
                holder.deleteText.setText("退出");
            }
            // the delete button width is truncated to whole pixels before the stick width is added
            w = (int) (DimensionUtils.dpToPx(context, 36) + DimensionUtils.spToPx(context, 32));
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }

        holder.stickText.setVisibility(View.VISIBLE);
        if (isTop) {
            holder.stickText.setText(context.getString(R.string.grouplist_Unpin));
            w += DimensionUtils.dpToPx(context, 24) + DimensionUtils.spToPx(context, 64);
            holder.stickText.setPadding((int) DimensionUtils.dpToPx(context, 12), 0, (int) DimensionUtils.dpToPx(context, 12), 0);
        } else {
            holder.stickText.setText(context.getString(R.string.grouplist_Top));
            w += DimensionUtils.dpToPx(context, 36) + DimensionUtils.spToPx(context, 32);
            holder.stickText.setPadding((int) DimensionUtils.dpToPx(context, 18), 0, (int) DimensionUtils.dpToPx(context, 18), 0);
        }
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        // The negative right margin pushes the item container past the row's right edge by the
        // summed width. If one dp and one sp each come to 2 px, an unpinned group that can be quit
        // gives 136 + 136 = 272 px and a margin of -272, while a pinned one gives 136 + 176 = 312
        // px.
        p.rightMargin = -(int) (w);
        holder.itemContainer.setLayoutParams(p);
    }
}
