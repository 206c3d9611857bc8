/*
 * Shows reminder entries in a RecyclerView with a single row type, each row displaying the entry's
 * names joined by "、" and a "start-end weeks" line. bindItem wires every row's tap, long press,
 * edit and delete controls to FolderOperationListener. In choice mode it instead toggles selection
 * through ItemSelectedListener. The choiceModel flag and both listeners are read during binding
 * and again inside the click handlers at click time, so changing them affects rows already on
 * screen. remindValues is loaded once in the constructor and feeds formatWeeks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 提醒设置列表适配器
 */
public class ReminderSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Only one constant exists, so every row reports view type 0, its ordinal.
     */
    public enum ViewType {
        FOLDER
    }

    /**
     * 多选模式下条目的选中状态
     */
    public interface ItemSelectedListener {
        /**
         * 条目是否被选中
         *
         * @param folder 提醒信息对象
         */
        boolean isItemChecked(RemindListBean folder);

        /**
         * 选择状态改变时的处理
         *
         * @param isChecked 是否选中
         * @param item      与改变的选择条目相关的对象
         */
        void onItemCheckChanged(boolean isChecked, RemindListBean item);

    }

    /**
     * 条目操作回调
     **/
    public interface FolderOperationListener {

        void onFolderCheckChanged(RemindListBean folder, boolean isChecked);

        /**
         * 长按条目时回调
         *
         * @param slideItem 对应的条目
         * @param folder    提醒信息对象
         */
        void onItemClick(TopicFolderListItem slideItem, RemindListBean folder);

        /**
         * 点击删除时回调
         *
         * @param slideItem 对应的条目
         * @param folder    提醒信息对象
         */
        void onItemLongClick(TopicFolderListItem slideItem, RemindListBean folder);

        /**
         * 点击编辑
         *
         * @param slideItem 对应的条目
         * @param folder    提醒信息对象
         */
        void onEdit(TopicFolderListItem slideItem, RemindListBean folder);

        /**
         * 非多选模式下点击条目
         *
         * @param folder   提醒信息对象
         * @param itemView 相关的View
         */
        void onFolderMoreClick(RemindListBean folder, View itemView);

        /**
         * 未被选中时决定 checkBox 的选中状态
         */
        boolean isFolderSelectable(RemindListBean folder);

        /**
         * 是否选中 checkbox
         */
        boolean isFolderChecked(RemindListBean folder);
    }

    /**
     * Used to inflate rows and to load the weekday string array.
     */
    public Context context;
    /**
     * Held by reference, so changes made by the caller show through getItem and getItemCount.
     */
    public List<RemindListBean> remindList;
    /**
     * Controls checkbox visibility and sliding when a row is bound, and tap behaviour when a row
     * is clicked.
     */
    public boolean choiceModel = false;
    public FolderOperationListener folderListener;
    public ItemSelectedListener itemSelectedListener;
    /**
     * formatWeeks reads indexes 0 to 6, so the remind_value array must hold at least seven
     * entries.
     */
    public String[] remindValues = null;


    public ReminderSettingsAdapter(Context from, List<RemindListBean> remindList) {
        this.context = from;
        this.remindList = remindList;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // This array must be loaded before any call to formatWeeks.
        remindValues = this.getContext().getResources().getStringArray(R.array.remind_value);
    }

    /**
     * Returns the input unchanged when its first "、"-separated token is exactly two characters
     * long. Otherwise each full weekday name from 星期一 to 星期日 is replaced by remindValues[0] to
     * remindValues[6]. For example "星期一、星期三" becomes remindValues[0] + "、" + remindValues[2]. An
     * unknown token adds nothing but still keeps its separator, and a null input throws.
     */
    public final String formatWeeks(String pWeeks) {
        String[] tempWeeks = pWeeks.split("、");
        if (tempWeeks[0].length() == 2) {
            return pWeeks;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tempWeeks.length; i++) {
            String temp = tempWeeks[i];
            if (TextUtils.equals(temp, "星期一")) {
                sb.append(remindValues[0]);
            } else if (TextUtils.equals(temp, "星期二")) {
                sb.append(remindValues[1]);
            } else if (TextUtils.equals(temp, "星期三")) {
                sb.append(remindValues[2]);
            } else if (TextUtils.equals(temp, "星期四")) {
                sb.append(remindValues[3]);
            } else if (TextUtils.equals(temp, "星期五")) {
                sb.append(remindValues[4]);
            } else if (TextUtils.equals(temp, "星期六")) {
                sb.append(remindValues[5]);
            } else if (TextUtils.equals(temp, "星期日")) {
                sb.append(remindValues[6]);
            }

            // The separator is added between tokens only, never after the last one.
            if (i != tempWeeks.length - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    public Object getItem(int position) {
        return remindList.get(position);
    }

    @Override
    public int getItemCount() {
        return remindList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int pPosition) {
        return ViewType.FOLDER.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder pViewHolder, int pI) {
        getItemViewType(pI);
        // Both casts hold because onCreateViewHolder only creates ReminderViewHolder and the list
        // only holds RemindListBean.
        ReminderViewHolder topicFolderListItemHolder = (ReminderViewHolder) pViewHolder;
        RemindListBean folder = (RemindListBean) getItem(pI);
        bindItem(topicFolderListItemHolder, folder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pI) {
        // The row is inflated without a parent, so layout parameters on the XML root are not
        // applied. The root must be a TopicFolderListItem because the holder casts it.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_reminder, null);
        return new ReminderViewHolder(rootView);
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Both times must normalise through formatTime to exactly five characters, or the whole text
     * is empty. For example start "8:5" and end "18:30" give "08:05-18:30 " followed by getWeeks()
     * unchanged. If only the end time fails, the already appended start is discarded as well.
     */
    public final String getTimeText(RemindListBean remindListBean) {
        StringBuilder sb = new StringBuilder();
        if (remindListBean == null) {
            return "";
        }
        String startTime = formatTime(remindListBean.getStartTime());
        if (startTime.length() != 5) {
            return "";
        }
        sb.append(startTime).append("-");
        String endTime = formatTime(remindListBean.getEndTime());
        if (endTime.length() != 5) {
            return "";
        }
        sb.append(endTime);
        sb.append(" ").append(remindListBean.getWeeks());
        return sb.toString();
    }

    public int getViewTypeCount() {
        // Always 1, the number of ViewType constants.
        return ViewType.values().length;
    }

    public boolean isInChoiceMode() {
        return choiceModel;
    }

    /**
     * Clears any listener left from an earlier binding of this recycled box, so the setChecked
     * calls below cannot trigger it.
     */
    public final void bindCheckBox(CheckBox checkBox, Topic topic, final RemindListBean folder) {
        checkBox.setOnCheckedChangeListener(null);
        if (choiceModel) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Shows the box checked when folderListener reports the entry as checked, otherwise when
        // it reports it as selectable. With a null entry or no listener the box is unchecked.
        if ((folder != null) && (folderListener != null) && folderListener.isFolderChecked(folder)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked((folder != null) && (folderListener != null) && folderListener.isFolderSelectable(folder));
        }
        // Only the drawable and the listener depend on the enabled state. The listener attached
        // here does nothing.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

    }

    /**
     * 设置是否为多选模式
     */
    public void setChoiceModel(boolean pChoiceModel) {
        this.choiceModel = pChoiceModel;
    }

    /**
     * 绑定条目数据及点击、长按、侧滑删除与编辑事件
     */
    public final void bindItem(final ReminderViewHolder viewHolder, final RemindListBean remindListBean) {
        // bindCheckBox sets the initial state first. In choice mode itemSelectedListener then
        // overrides it.
        bindCheckBox(viewHolder.selectorBox, null, remindListBean);
        if (choiceModel) {
            if (itemSelectedListener != null) {
                viewHolder.selectorBox.setChecked(itemSelectedListener.isItemChecked(remindListBean));
            }
            // The checked state shown comes from the listener's own record, not from the box's
            // toggle. The inverse of the recorded state is set on the box and reported back,
            // keeping the two in step.
            viewHolder.selectorBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (itemSelectedListener != null) {
                        boolean isChecked = itemSelectedListener.isItemChecked(remindListBean);
                        viewHolder.selectorBox.setChecked(!isChecked);
                        itemSelectedListener.onItemCheckChanged(!isChecked, remindListBean);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        viewHolder.editView.setVisibility(View.GONE);
        viewHolder.deleteView.setVisibility(View.GONE);

        if (remindListBean != null) {
            // Each name is appended with a trailing "、" and the final one is removed, so ["A","B"]
            // shows "A、B". A null or empty array shows empty text.
            StringBuffer namesStringBuffer = new StringBuffer();
            String[] names = remindListBean.getNamesList();
            if (names != null && names.length > 0) {
                for (int i = 0; i < names.length; i++) {
                    namesStringBuffer.append(names[i] + "、");
                }
                if (!TextUtils.isEmpty(namesStringBuffer.toString())) {
                    String lastText = namesStringBuffer.substring(namesStringBuffer.length() - 1, namesStringBuffer.length());
                    if (lastText.equals("、")) {
                        namesStringBuffer.deleteCharAt(namesStringBuffer.length() - 1);
                    }
                }
                viewHolder.nameView.setText("" + namesStringBuffer.toString().trim());
            } else {
                viewHolder.nameView.setText("");
            }
            viewHolder.descView.setText(getTimeText(remindListBean));
        }
        viewHolder.editView.setVisibility(View.VISIBLE);
        viewHolder.deleteView.setVisibility(View.VISIBLE);
        // A long press is reported through onItemClick. Returning true consumes the event, so no
        // tap follows it.
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (folderListener != null)
                    folderListener.onItemClick(viewHolder.slideItem, remindListBean);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        // Runs after the long-click listener is set, so choice mode removes it again and also
        // stops the row from sliding open.
        if (choiceModel) {
            viewHolder.contentView.setOnLongClickListener(null);
            viewHolder.slideItem.setCanSlide(false);
        } else {
            viewHolder.slideItem.setCanSlide(true);
        }

        // A tap on the delete control is reported through onItemLongClick.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onItemLongClick(viewHolder.slideItem, remindListBean);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewHolder.editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onEdit(viewHolder.slideItem, remindListBean);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // Tagging the content view with its holder lets code holding only the view reach the row's
        // other views.
        viewHolder.contentView.setTag(viewHolder);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // choiceModel is read at tap time: in choice mode a tap toggles selection exactly
                // like the checkbox, otherwise it reports onFolderMoreClick with the content view.
                if (choiceModel) {
                    if (itemSelectedListener != null) {
                        boolean isChecked = itemSelectedListener.isItemChecked(remindListBean);
                        viewHolder.selectorBox.setChecked(!isChecked);
                        itemSelectedListener.onItemCheckChanged(!isChecked, remindListBean);

                    }
                } else {
                    if (folderListener != null) {
                        folderListener.onFolderMoreClick(remindListBean, viewHolder.contentView);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


    }

    /**
     * Normalises a time to "HH:mm" by zero-padding each side of a single ":". For example "9:5"
     * becomes "09:05". Null or empty input gives "", and so does anything that does not split into
     * exactly two parts, such as "9:" or "1:2:3". Any five-character input is returned as is, and
     * parts longer than two digits are kept: "123:4" becomes "123:04", which getTimeText then
     * rejects.
     */
    public final String formatTime(String pTime) {
        StringBuilder stringBuilder = new StringBuilder();
        if (TextUtils.isEmpty(pTime)) {
            return stringBuilder.toString();
        }
        if (pTime.length() == 5) {
            return pTime;
        }
        String[] tempArray = pTime.split(":");
        if (tempArray.length != 2) {
            return stringBuilder.toString();
        }
        if (tempArray[0].length() < 2) {
            stringBuilder.append("0");
            stringBuilder.append(tempArray[0]);
            stringBuilder.append(":");
        } else {
            stringBuilder.append(tempArray[0]);
            stringBuilder.append(":");
        }
        if (tempArray[1].length() < 2) {
            stringBuilder.append("0");
            stringBuilder.append(tempArray[1]);
        } else {
            stringBuilder.append(tempArray[1]);
        }
        return stringBuilder.toString();
    }


    /**
     * 用来实现删除、编辑的布局ViewHolder
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder {

        public TopicFolderListItem slideItem;
        public TextView nameView;
        public TextView descView;
        public View contentView;
        public View coverView;
        public CheckBox selectorBox;
        /*删除编辑的TextView*/
        public TextView editView;
        public TextView deleteView;

        public ReminderViewHolder(View convertView) {
            super(convertView);
            // The inflated root itself is the slide item that handles sliding open the edit and
            // delete controls.
            slideItem = (TopicFolderListItem) convertView;
            contentView = convertView.findViewById(R.id.content_view);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            descView = (TextView) convertView.findViewById(R.id.tv_desc);
            editView = (TextView) convertView.findViewById(R.id.tv_edit);
            deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            coverView = convertView.findViewById(R.id.view_cover);
            selectorBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * 设置条目操作回调
     */
    public void setFolderListener(FolderOperationListener folderListener) {
        // Read at tap time by the handlers and at bind time for checkbox state, so setting it
        // later leaves checkboxes stale until rows rebind.
        this.folderListener = folderListener;
    }

    /**
     * 设置条目选中回调
     */
    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        // Read at bind time for the checked state and at tap time for toggling.
        this.itemSelectedListener = itemSelectedListener;
    }

}
