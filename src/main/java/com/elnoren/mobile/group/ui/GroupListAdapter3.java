/*
 * Adapts three lists into a single scrolling list: folders first, then the user's own groups, then
 * recommended groups, with each adapter position mapped to one list by subtracting the sizes of
 * the lists before it. Only one view type is reported, so every row inflates the same layout and
 * each bind method shows its own container and hides the others before filling it in. Each row
 * also carries swipe buttons whose visible set and total width are recomputed on every bind.
 * Clicks are forwarded to an action listener and, when set, a join listener. Setting the join
 * listener switches group rows from last-topic mode to member and topic count mode.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastTopic;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.resource.db.ResourceDao;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的群组
 */
public class GroupListAdapter3 extends BaseAdapter {
    /**
     * Used for inflation, string resources, dimension conversion and the resource database lookup.
     */
    public Context context;

    /**
     * Shares the list reference passed in, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    public List<Group> myGroups;
    public List<Group> recommendedGroups;
    public List<GroupFolder> folders;

    /**
     * These three values are what getItemViewType returns; getViewTypeCount is not overridden, so
     * recycling does not separate rows by type.
     */
    public final int TYPE_FOLDER = 0; // 我的分组
    public final int TYPE_MY_GROUP = 1; // 我的群组
    public final int TYPE_RECOMMEND = 2; // 推荐群组

    /**
     * When true, the stick button is hidden and moving is allowed even without folders.
     */
    public boolean editMode;  // 编辑模式
    /**
     * Applied to folder and own-group rows on each bind; recommended rows are never slidable.
     */
    public boolean slidable = true;   // 滑动

    /**
     * A non-null join listener changes how own-group rows render: swipe setup is skipped, badges
     * are hidden, counts replace the last topic, and join and add buttons are shown.
     */
    public OnGroupJoinListener joinListener;
    public OnGroupActionListener actionListener;

    /**
     * Text size in pixels (converted from sp) that the width sums below use as a per-button
     * allowance.
     */
    public final int padding16;
    public final int padding18;
    public final int padding12;

    /**
     * Pixel paddings are computed once here, so a density or font-scale change needs a new
     * adapter.
     */
    public GroupListAdapter3(List<GroupFolder> groupFolders, List<Group> groups, List<Group> recommend, Context mContext) {
        this.folders = groupFolders;
        this.myGroups = groups;
        this.recommendedGroups = recommend;
        this.context = mContext;
        this.editMode = false;

        padding16 = (int) DimensionUtils.spToPx(mContext, 16);
        padding18 = (int) DimensionUtils.dpToPx(mContext, 18);
        padding12 = (int) DimensionUtils.dpToPx(mContext, 12);
    }


    /**
     * Builds a move-only view of one list of groups: no folders or recommendations, and edit mode
     * on, so isMoveAllowed is true and the stick button is hidden.
     */
    public GroupListAdapter3(ArrayList<Group> dirGroups, Context context) {
        this(new ArrayList<>(), dirGroups, new ArrayList<>(), context);
        editMode = true;
    }

    @Override
    public int getCount() {
        // Example: 2 folders, 3 groups and 4 recommendations give 9 rows.
        return folders.size() + myGroups.size() + recommendedGroups.size();
    }

    @Override
    public Object getItem(int position) {
        // With sizes 2, 3 and 4, position 4 falls under 2 + 3 and returns myGroups index 2, while
        // position 6 returns recommended index 6 - 5 = 1.
        if (position < folders.size()) {
            return folders.get(position);
        } else if (position < folders.size() + myGroups.size()) {
            return myGroups.get(position - folders.size());
        } else {
            return recommendedGroups.get(position - folders.size() - myGroups.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows are inserted or removed above.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < folders.size()) {
            return TYPE_FOLDER;
        } else if (position < folders.size() + myGroups.size()) {
            return TYPE_MY_GROUP;
        } else {
            return TYPE_RECOMMEND;
        }
    }

    /**
     * Each section is bound with an index relative to its own list, but the swipe clicks get the
     * absolute position and resolve the item with getItem when clicked.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder vHolder;
        // Recycled rows keep their holder in the view tag; updateJoinState relies on that same
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_group_item, null);
            vHolder = new GroupViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (GroupViewHolder) convertView.getTag();
        }

        final int itemType = getItemViewType(position);
        if (itemType == TYPE_FOLDER) {
            bindFolderItem(position, convertView, vHolder);
        } else if (itemType == TYPE_MY_GROUP) {
            bindGroupItem(position - folders.size(), convertView, vHolder);
        } else if (itemType == TYPE_RECOMMEND) {
            bindRecommendItem(position - folders.size() - myGroups.size(), convertView, vHolder);
        }

        // Runs for every row type, replacing the listeners a recycled view carried from its
        // previous position.
        bindActionClicks(position, vHolder);// 绑定左滑按钮事件

        return convertView;
    }

    /**
     * 时间
     */
    public final String formatTime(long lastUpdateTime) {
        // Elapsed milliseconds; a time in the future gives a negative value and falls into the
        // "just now" case.
        long time = System.currentTimeMillis() - lastUpdateTime;  // 毫秒
        if (time < minuteMillis()) {
            return context.getString(R.string.pcenter_replyme_Justnow);
        } else if (time < hourMillis()) {
            // Integer division rounds down: 150,000 ms elapsed is 2 minutes, and 5,400,000 ms
            // reaches the hours branch as 1 hour.
            return time / minuteMillis() + context.getString(R.string.pcenter_replyme_minutesago);
        } else if (time < dayMillis()) {
            return time / hourMillis() + context.getString(R.string.pcenter_replyme_hoursago);
        } else if (time < twoDaysMillis()) {
            // Anything from 24 up to 48 hours ago is shown as yesterday, whatever the calendar
            // day.
            return context.getString(R.string.pcenter_replyme_yestoday);
        } else {
            // Beyond two days the date is shown, omitting the year when it matches the current
            // year in the default time zone.
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            cal.setTimeInMillis(lastUpdateTime);
            int year = cal.get(Calendar.YEAR);
            if (currentYear == year) {// 显示月和日
                return new SimpleDateFormat("MM-dd").format(new Date(lastUpdateTime)).toString();
            }
            // 显示年-月-日
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastUpdateTime)).toString();
        }
    }

    public final long dayMillis() {
        return hourMillis() * 24;
    }

    public final long hourMillis() {
        return minuteMillis() * 60;
    }

    public final long twoDaysMillis() {
        return dayMillis() * 2;
    }

    /**
     * Base unit; the other helpers multiply up from it to hour, day and two days.
     */
    public final long minuteMillis() {
        return 60 * 1000;
    }

    @Override
    public boolean isEnabled(int position) {
        // Recommended entries with source -1 are drawn as category headings, so they are made
        // non-clickable here.
        if (getItem(position) instanceof Group && ((Group) getItem(position)).getSource() == -1) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * 群分组
     */
    public final void bindFolderItem(int position, View convertView, GroupViewHolder vHolder) {
        ((ViewSwipeListItem) convertView).setSlideable(slidable);

        // The row layout is shared by all types, so the other containers are hidden before the
        // folder container is shown.
        vHolder.myGroupContainer.setVisibility(View.GONE);
        vHolder.recommendContainer.setVisibility(View.GONE);
        vHolder.category.setVisibility(View.GONE);
        vHolder.folderContainer.setVisibility(View.VISIBLE);

        vHolder.folderName.setText(folders.get(position).getName());

        bindEditButtons(vHolder);

        // An empty badge text with the badge visible shows a plain dot, not a count.
        if (folders.get(position).getUnReadMsgCount() > 0) {
            vHolder.folderBadge.setText("");
            vHolder.folderBadge.setVisibility(View.VISIBLE);
        } else {
            vHolder.folderBadge.setVisibility(View.GONE);
        }
    }


    /**
     * 群列表
     */
    public final void bindGroupItem(final int position, View convertView, GroupViewHolder vHolder) {
        // position here is the index inside myGroups; getView has already subtracted the folder
        // count.
        final Group group = myGroups.get(position);
        ((ViewSwipeListItem) convertView).setSlideable(slidable);

        vHolder.folderContainer.setVisibility(View.GONE);
        vHolder.category.setVisibility(View.GONE);
        vHolder.recommendContainer.setVisibility(View.GONE);

        // Clears heading text a recycled recommended heading may have left in this view.
        vHolder.category.setText("");
        vHolder.myGroupContainer.setVisibility(View.VISIBLE);

        // A null entry leaves the container visible but its content still holds whatever a
        // recycled view last showed.
        if (group != null) {
            bindSwipeActions(vHolder, group);
            bindRecommendActions(vHolder, group);

            bindInfoText(vHolder, group);
            vHolder.name.setText(group.getName());

            bindUnreadBadge(vHolder, group);

            // Without a logo image the head is built from the group's photo list.
            if (group.getLogo_img() == null) {
                vHolder.logo.setPhotoList(group.getPhotoList());
            } else {
                vHolder.logo.setUrl(group.getLogo_img().getLitimg());
            }
        }

    }


    /**
     * 推荐群
     */
    public final void bindRecommendItem(final int position, View convertView, GroupViewHolder vHolder) {
        // Slide is forced off because recommended rows have no swipe actions.
        vHolder.folderContainer.setVisibility(View.GONE);
        vHolder.myGroupContainer.setVisibility(View.GONE);
        ((ViewSwipeListItem) convertView).setSlideable(false);

        final Group group = recommendedGroups.get(position);

        // Source -1 marks a heading row showing only the group name; source 1 is a full
        // recommendation card; other values only hide the folder and own-group containers.
        if (group.getSource() == -1) {
            vHolder.recommendContainer.setVisibility(View.GONE);

            vHolder.category.setVisibility(View.VISIBLE);
            vHolder.category.setText(group.getName());

        } else if (group.getSource() == 1) {
            vHolder.category.setVisibility(View.GONE);
            vHolder.category.setText("");

            vHolder.recommendContainer.setVisibility(View.VISIBLE);

            if (group.getLogo_img() == null) {
                vHolder.recommendAvatar.setPhotoList(group.getPhotoList());
            } else {
                vHolder.recommendAvatar.setUrl(group.getLogo_img().getLitimg());
            }

            vHolder.recommendName.setText(group.getName());
            // 创建人，人数，话题
            vHolder.overview.setText(group.getCreateRealName() + ", " + group.getMem_count() + "人 " + group.getTopic_Count() + "话题");

            // Colours are reset on each bind because the waiting-for-approval state below turns
            // the button text grey.
            vHolder.join.setTextColor(Color.parseColor("#FF333333"));
            vHolder.joinGroup.setTextColor(Color.parseColor("#FF0099FF"));

            // Joined groups get the joined icon and no click listener, so a recycled button cannot
            // fire the previous row's callback.
            if (group.getJoinState() == 1) {
                vHolder.joinGroup.setText("");
                vHolder.joinGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_joined, 0, 0, 0);
                vHolder.joinGroup.setOnClickListener(null);
            } else {
                vHolder.joinGroup.setText("");
                // A check-required group whose check is still 0 shows the waiting text with no
                // icon; the click listener is still attached.
                if (group.getIsCheck() == 1 && group.getCheck() == 0) {// 需要验证
                    vHolder.joinGroup.setText("等待验证");
                    vHolder.joinGroup.setTextColor(Color.parseColor("#FF666666"));
                    vHolder.joinGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    vHolder.joinGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_unjoin, 0, 0, 0);
                }

                vHolder.joinGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (actionListener != null) {
                            actionListener.onRecommendClick(position, group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * 分组左滑的编辑与删除按钮
     */
    public final void bindEditButtons(GroupViewHolder vHolder) {
        // Folder rows never offer stick, only edit and delete, reusing the move button as the edit
        // button.
        vHolder.stick.setVisibility(View.GONE);

        int width = 0;
        vHolder.move.setText("编辑");
        vHolder.move.setVisibility(View.VISIBLE);
        vHolder.move.setPadding(padding18, 0, padding18, 0);
        // Each visible button adds its left and right padding plus twice the text-size allowance;
        // at density 2 and font scale 1 that is 36*2 + 32*2 = 136 px, so two buttons give 272.
        width += padding18 * 2 + padding16 * 2;

        vHolder.delete.setText("删除");
        vHolder.delete.setVisibility(View.VISIBLE);
        vHolder.delete.setPadding(padding18, 0, padding18, 0);
        width += padding18 * 2 + padding16 * 2;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vHolder.itemContainer.getLayoutParams();
        // The container is given a negative right margin equal to the summed button width, in this
        // example -272 px.
        params.rightMargin = -width;
        vHolder.itemContainer.setLayoutParams(params);
    }

    /**
     * 群组的左滑按钮
     */
    public final void bindSwipeActions(GroupViewHolder vHolder, Group group) {
        // With a join listener set, buttons and margin are left as set by whatever row this view
        // showed before.
        if (joinListener != null) {
            return;
        }

        int width = 0;
        // 退出or解散
        if (group.getGroupAuth() != null && group.getGroupAuth().getQuit() == 1) {
            if (group.getGroupAuth() != null &&
                    group.getGroupAuth().getDismiss() == 1) {
                vHolder.delete.setText("解散");
            } else {
                vHolder.delete.setText("退出");
            }
            vHolder.delete.setVisibility(View.VISIBLE);
            width += padding18 * 2 + padding16 * 2;
        } else {
            vHolder.delete.setVisibility(View.GONE);
        }

        // 置顶or取消
        if (editMode) {
            vHolder.stick.setVisibility(View.GONE);
        } else {
            vHolder.stick.setVisibility(View.VISIBLE);
            // Unpinned groups show the pin label with the wider padding; pinned groups show unpin
            // with padding12 and four text-size allowances, for example 24*2 + 32*4 = 176 px at
            // density 2.
            if (group.getTop() == 0) {
                vHolder.stick.setText(context.getString(R.string.grouplist_Top));
                vHolder.stick.setPadding(padding18, 0, padding18, 0);
                width += padding18 * 2 + padding16 * 2;
            } else {
                vHolder.stick.setText(context.getString(R.string.grouplist_Unpin));
                vHolder.stick.setPadding(padding12, 0, padding12, 0);
                width += padding12 * 2 + padding16 * 4;
            }
        }

        // Move appears in edit mode or whenever folders exist to move a group into.
        if (isMoveAllowed()) {
            vHolder.move.setVisibility(View.VISIBLE);
            vHolder.move.setText(context.getString(R.string.common_move));
            vHolder.move.setPadding(padding18, 0, padding18, 0);
            width += padding18 * 2 + padding16 * 2;
        } else {
            vHolder.move.setVisibility(View.GONE);
        }

        // The margin covers only the buttons made visible above, so hidden buttons take no swipe
        // space.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vHolder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        vHolder.itemContainer.setLayoutParams(params);
    }

    // 编辑模式 或 分组模式
    public final boolean isMoveAllowed() {
        // True for the move-only constructor, or when at least one folder exists.
        return editMode || folders.size() > 0;
    }

    /**
     * Used by both the join-listener bind and updateJoinState, so the button looks the same either
     * way.
     */
    public final void setJoinButtonState(Group group, GroupViewHolder vHolder, boolean hasJoined) {
        if (hasJoined) {
            vHolder.join.setText("");
            vHolder.join.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_joined, 0, 0, 0);
        } else {
            vHolder.join.setText("");
            if (group.getIsCheck() == 1 && group.getCheck() == 0) { // 等待验证
                vHolder.join.setText("等待验证");
                vHolder.join.setTextColor(Color.parseColor("#FF666666"));
                vHolder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                vHolder.join.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_state_unjoin, 0, 0, 0);
            }
        }

        // A joined button is disabled, which blocks further join clicks.
        vHolder.join.setEnabled(!hasJoined);
        vHolder.join.setVisibility(View.VISIBLE);
    }

    /**
     * 红点
     */
    public void bindUnreadBadge(GroupViewHolder vHolder, final Group group) {
        // Rows in join mode never show the unread dot.
        if (joinListener != null) {
            vHolder.groupBadge.setVisibility(View.GONE);
        } else {
            if (group.getGroupUnReadMsgCount() > 0) {// 显示红点
                vHolder.groupBadge.setText("");
                vHolder.groupBadge.setVisibility(View.VISIBLE);
            } else {
                vHolder.groupBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setSlidable(boolean isCanSlidLeft) {
        slidable = isCanSlidLeft;
    }

    public void bindInfoText(GroupViewHolder vHolder, Group group) {
        vHolder.content.setVisibility(View.VISIBLE);
        // Without a join listener the last topic is shown; with one, creator and counts.
        if (joinListener == null) {
            bindLastTopicText(vHolder, group);
        } else {
            bindStatsText(vHolder, group);
        }
    }

    /**
     * 最新话题
     */
    public final void bindLastTopicText(GroupViewHolder vHolder, Group group) {
        LastTopic lastTopic = group.getLastTopic();
        String user = "";

        // The creator prefix is added only when a last topic exists with a non-empty creator name.
        if (lastTopic != null && !StringUtils3.isEmpty(lastTopic.getCreaterName())) {
            user = lastTopic.getCreaterName() + "：";
        }

        String msg = "";

        // Title wins over content; a topic with neither is shown as the image placeholder.
        if (lastTopic == null) {
            msg = "";
        } else if (!StringUtils3.isEmpty(lastTopic.getTopicTitle())) {
            msg = lastTopic.getTopicTitle();
        } else if (!StringUtils3.isEmpty(lastTopic.getTopicContent())) {
            msg = lastTopic.getTopicContent();
        } else {
            msg = "[图片]";
        }

        if (!StringUtils3.isEmpty(msg)) {
            vHolder.content.setText(user + msg);
        } else {
            vHolder.content.setText("");
        }

        // The pinned tag is only updated in last-topic mode; in count mode it keeps its previous
        // visibility.
        if (group.getTop() == 1) {
            vHolder.tag.setVisibility(View.VISIBLE);
        } else {
            vHolder.tag.setVisibility(View.GONE);
        }
    }

    /**
     * 群统计信息
     */
    public final void bindStatsText(GroupViewHolder vHolder, Group group) {
        // Example: creator name present, 2500 members and 35000 topics give the name with a
        // full-width comma, then 2k members and 3w topics.
        StringBuilder sb = new StringBuilder(20);
        if (!StringUtils3.isEmpty(group.getCreateRealName())) {
            sb.append(group.getCreateRealName() + "，");
        }
        // The member and topic parts are separated by two tab characters.
        sb.append(formatCount(group.getMem_count())).append("人	").append("	").append(formatCount(group.getTopic_Count())).append("话题");
        vHolder.content.setText(sb.toString());
    }

    public final String formatCount(int num) {
        String text;
        // Integer division truncates: 2500 becomes 2k, 35000 becomes 3w, 25,000,000 becomes 2kw.
        if (num < 1000) {
            text = num + "";
        } else if (num < 10000) {
            text = num / 1000 + "k";
        } else if (num < 10000000) {
            text = num / 10000 + "w";
        } else {
            text = num / 10000000 + "kw";
        }
        return text;
    }

    public final String decodeUrl(String url) {
        try {
            // Appending an empty string turns a null url into the text "null" rather than
            // throwing.
            return URLDecoder.decode(url + "", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On any decoding failure the input is returned as given.
            return url;
        }
    }

    // 群操作监听
    public interface OnGroupActionListener {
        /**
         * Receives the absolute adapter position and the item from getItem, which may be a folder
         * or a group.
         */
        void onStickClick(int position, Object o);

        void onMoveClick(int position, Object o);

        void onDeleteClick(int position, Object o);

        void onRecommendClick(int position, Group o);

        /**
         * The boolean is the opposite of the database check made when the row was bound, that is,
         * true means add.
         */
        void onAddClick(Group o, boolean isAdd);
    }

    public interface OnGroupJoinListener {
        void onJoinClick(Group group);
    }

    public void setOnGroupActionListener(OnGroupActionListener itemListener) {
        this.actionListener = itemListener;
    }

    public void setOnGroupJoinListener(OnGroupJoinListener itemListener) {
        this.joinListener = itemListener;
    }

    /**
     * statue -1 shows the join button as not joined, 0 as joined, and any other value hides it; a
     * view without a holder tag is left alone.
     */
    public void updateJoinState(final Group group, View view, int statue) {
        if (view.getTag() instanceof GroupViewHolder) {
            GroupViewHolder vHolder = (GroupViewHolder) view.getTag();
            if (statue == -1) {
                setJoinButtonState(group, vHolder, false);
            } else if (statue == 0) {
                setJoinButtonState(group, vHolder, true);
            } else {
                vHolder.join.setVisibility(View.GONE);
            }
        }
    }


    /**
     * In join mode the join state decides the button; otherwise the local resource database
     * decides the add icon and the time label is shown.
     */
    public void bindRecommendActions(GroupViewHolder vHolder, final Group group) {
        if (joinListener != null) {
            vHolder.join.setVisibility(View.VISIBLE);
            vHolder.time.setVisibility(View.GONE);
            vHolder.addButton.setVisibility(View.VISIBLE);

            // A joined group skips the permission check; otherwise joining needs no auth object or
            // an auth join flag of 1.
            if (group.getStatus_join() == 1) { //已经加入无需判断权限
                setJoinButtonState(group, vHolder, true);
            } else if (group.getGroupAuth() == null || group.getGroupAuth().getJoin() == 1) {
                setJoinButtonState(group, vHolder, false);
                // A negative join status hides the button even though its state was just set.
                if (group.getStatus_join() < 0) {
                    vHolder.join.setVisibility(View.GONE);
                }
            } else {
                vHolder.join.setVisibility(View.GONE);
            }

            // The listener is attached even when the button is hidden or disabled, and checks the
            // join listener again at click time.
            vHolder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (joinListener != null) {
                        joinListener.onJoinClick(group);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            vHolder.join.setVisibility(View.GONE);
            // Looks up the current account's uid and the group's bbsid under a fixed key; the
            // result is captured at bind time and not refreshed until the row is bound again.
            final boolean isJoined = ResourceDao.getInstance(context).exists(AccountManager.getInstance().getAccount().getUid(), "100000013", group.getBbsid());
            if (isJoined) {
                vHolder.addButton.setImageResource(R.drawable.channel_btn_unadd);
            } else {
                vHolder.addButton.setImageResource(R.drawable.channel_btn_add);
            }
            vHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (actionListener != null) {
                        actionListener.onAddClick(group, !isJoined);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A zero or negative update time hides the time label instead of formatting it.
            if (group.getLastUpdateTime() > 0) {
                vHolder.time.setVisibility(View.VISIBLE);
                vHolder.time.setText(formatTime(group.getLastUpdateTime()));
            } else {
                vHolder.time.setVisibility(View.GONE);
            }
        }

        vHolder.addButton.setVisibility(View.GONE);
    }

    /**
     * Holds the views of one inflated row, created once per new view and reused through the view
     * tag.
     */
    public static class GroupViewHolder {
        public LinearLayout itemContainer;

        public FrameLayout frame;

        // 我的群组
        public RelativeLayout myGroupContainer;
        public TextView category;// 分类标题
        public GroupHead logo;
        public TextView name;
        public TextView content;
        public TextView time;
        public Button join;
        public BadgeView groupBadge;

        // 推荐群
        public RelativeLayout recommendContainer;
        public GroupHead recommendAvatar;
        public TextView recommendName;
        public TextView overview;
        public Button joinGroup;
        public ImageView addButton;       // 添加按钮

        // 群分组
        public RelativeLayout folderContainer;
        public ImageView folderLogo;
        public TextView folderName;
        public BadgeView folderBadge;

        // 左滑按钮
        public TextView delete;
        public TextView move;
        public TextView stick;
        // 置顶标记
        public TextView tag;

        public GroupViewHolder(View convertView) {
            itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);

            myGroupContainer = (RelativeLayout) convertView.findViewById(R.id.rlMyGroup);
            recommendContainer = (RelativeLayout) convertView.findViewById(R.id.rlRecommend);
            folderContainer = (RelativeLayout) convertView.findViewById(R.id.rlFolder);

            category = (TextView) convertView.findViewById(R.id.tvCategory);
            logo = (GroupHead) convertView.findViewById(R.id.imageView);
            name = (TextView) convertView.findViewById(R.id.tvName);
            content = (TextView) convertView.findViewById(R.id.tvContent);
            folderName = (TextView) convertView.findViewById(R.id.tvFolderName);
            join = (Button) convertView.findViewById(R.id.btnJoin);
            time = (TextView) convertView.findViewById(R.id.tvTime);
            // The folder logo is looked up as a circle image view and stored as a plain image
            // view.
            folderLogo = (CircleImageView) convertView.findViewById(R.id.ivFolderLogo);

            // Badges are not in the layout; each is created here and attached to its target view.
            groupBadge = new BadgeView(convertView.getContext());
            groupBadge.setTargetView(logo);

            folderBadge = new BadgeView(convertView.getContext());
            folderBadge.setTargetView(folderLogo);

            delete = (TextView) convertView.findViewById(R.id.tvDelete);
            move = (TextView) convertView.findViewById(R.id.tvMove);
            stick = (TextView) convertView.findViewById(R.id.tvStick);

            tag = (TextView) convertView.findViewById(R.id.tvTag);

            recommendAvatar = (GroupHead) convertView.findViewById(R.id.viewRecommendAvatar);
            recommendName = (TextView) convertView.findViewById(R.id.tvGroupName);
            overview = (TextView) convertView.findViewById(R.id.tvOverview);
            joinGroup = (Button) convertView.findViewById(R.id.btnJoinGroup);
            addButton = (ImageView) convertView.findViewById(R.id.ibtnAdd);// 添加按钮
        }
    }


    /**
     * position is the absolute adapter position, so each callback gets the item from getItem as
     * clicked.
     */
    public final void bindActionClicks(final int position, GroupViewHolder vHolder) {
        // Only delete is null-checked; stick and move are expected to exist in every inflated row.
        if (vHolder.delete != null) {
            vHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (actionListener != null) {
                        actionListener.onDeleteClick(position, getItem(position));
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Listeners are set even when the button is hidden; the click checks the action listener
        // at that moment.
        vHolder.stick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onStickClick(position, getItem(position));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // On folder rows this same button carries the edit label, yet clicks still go to
        // onMoveClick with the folder item.
        vHolder.move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onMoveClick(position, getItem(position));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
