/*
 * Binds a list of group conversations to list rows. Each row is inflated from item_group_chat with
 * a GropChatItemView at its root, and the row's child views are cached in a ConversationViewHolder
 * stored as the view tag, so recycled rows skip the lookups. The setters hold keyword
 * highlighting, selection mode, the source type and two listeners, and getView reads all of them
 * on every bind, so a change shows once the list rebinds. Delete taps go to the
 * ConversationActionListener. Checkbox taps go to the SelectionListener, which also decides which
 * rows are locked. Selection is only read from selectedItems by id and is never written here.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so getCount and getItem follow whatever it holds at
     * bind time.
     */
    public List<ConversationInfo> conversations;
    public Context context;
    public int fromType;
    /**
     * Passed with each title to TextHighlightUtils.highlight, so matching parts of the name are
     * marked on the next bind.
     */
    public String keyword;
    public ConversationAdapter.ConversationActionListener itemClickListener;
    /**
     * Starts empty, and setSelectedItems replaces it. A null list is tolerated by isSelected,
     * which then reports every row as unselected.
     */
    public ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
    /**
     * When true, rows show a checkbox and getView calls selectionListener.isLocked directly, so a
     * SelectionListener must be set before rows bind in this mode.
     */
    public boolean selectable = false;
    public SelectionListener selectionListener;

    public GroupChatAdapter(Context context, List<ConversationInfo> list_conversation) {
        this.conversations = list_conversation;
        this.context = context;
    }

    /**
     * Scans the list in order and stops at the first selected entry whose id, turned into a string
     * by concatenation with an empty string, equals the given item's id. A null list or no match
     * returns false.
     */
    public final boolean isSelected(ConversationInfo item) {
        if (selectedItems != null) {
            for (ConversationInfo selectedItem : selectedItems) {
                if (("" + selectedItem.getId()).equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelectionListener(SelectionListener addItemListener) {
        this.selectionListener = addItemListener;
    }

    public void setFromType(int from) {
        this.fromType = from;
    }

    public void setItemClickListener(ConversationAdapter.ConversationActionListener itemListener) {
        this.itemClickListener = itemListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectedItems(ArrayList<ConversationInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows a slot in the list rather than a
        // conversation.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConversationViewHolder holder;
        // With no view to recycle, a row is inflated and its holder is attached as the tag, which
        // the else branch reads back on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
            holder = new ConversationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }
        // The row layout's root must be a GropChatItemView, or this cast fails.
        final GropChatItemView itemView = (GropChatItemView) convertView;
        final ConversationInfo info = (ConversationInfo) getItem(position);
        // Conversations of type 11 take their avatar from a drawable resource id, and every other
        // type loads the list picture.
        if (info.getType() == 11){
            ConversationViewHolder.getAvatar(holder).setImageResource(info.getImageResourse());
        }else{
            ConversationViewHolder.getAvatar(holder).setImage(info.getListPic());
        }
        itemView.setPersonInfo(info);

        ConversationViewHolder.getName(holder).setText(TextHighlightUtils.highlight(info.getTitle(), keyword));
        // Any positive top value shows the pin tag. Both branches set visibility, so a recycled
        // row never keeps the previous conversation's state.
        if (info.getTop() > 0) {
            ConversationViewHolder.getTopTag(holder).setVisibility(View.VISIBLE);
        } else {
            ConversationViewHolder.getTopTag(holder).setVisibility(View.GONE);
        }

        // Groups the user owns get 解散 (disband), and other groups get 退出 (leave).
        if (info.isMyGroup()) {
            ConversationViewHolder.getDelete(holder).setText("解散");
        } else {
            ConversationViewHolder.getDelete(holder).setText("退出");
        }

        // A new listener is attached on every bind and captures this row's info, so a recycled row
        // reports the conversation it currently shows.
        ConversationViewHolder.getDelete(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onDeleteClicked(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.setDeleteButtonShown(true);
        if (selectable) {
            ConversationViewHolder.getCheckBox(holder).setVisibility(View.VISIBLE);
            // Clears the checked state the recycled row may carry before the lock and selection
            // checks decide the drawable.
            itemView.setChecked(false);
            // Locked wins over selected: a locked row shows the fixed checked drawable whatever
            // isSelected reports.
            if (selectionListener.isLocked(info)) {
                ConversationViewHolder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                ConversationViewHolder.getCheckBox(holder).setOnClickListener(null);
            } else if (isSelected(info)) {
                ConversationViewHolder.getCheckBox(holder).setChecked(true);
                ConversationViewHolder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            } else {
                ConversationViewHolder.getCheckBox(holder).setChecked(false);
                ConversationViewHolder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.state_unchecked);// checkbox 样式
            }
            ConversationViewHolder.getCheckBox(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (selectionListener != null) {
                        selectionListener.onCheckClicked(info, itemView);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            ConversationViewHolder.getCheckBox(holder).setVisibility(View.GONE);
        }

        // The right text is hidden only while selecting outside the manage flow. In every other
        // case it is shown but emptied.
        if (selectable && fromType != CommonConstants.FROM_MANAGE) {
            ConversationViewHolder.getRight(holder).setVisibility(View.GONE);
        } else {
            ConversationViewHolder.getRight(holder).setVisibility(View.VISIBLE);
            ConversationViewHolder.getRight(holder).setText("");
        }
        // The class name line appears only when course info exists, the cached group for this id
        // counts as a class group and the class name is non-empty. Each other path hides it, so a
        // recycled row drops old text.
        ChatCourseInfo chatCourseInfo = info.getChatCourseInfo();
        if (chatCourseInfo != null){
            if (ChatManager.isClassGroup(ChatManager.getCachedGroup(info.getId())) && !StringUtils3.isEmpty(chatCourseInfo.getClazzName())){
                ConversationViewHolder.getContent(holder).setVisibility(View.VISIBLE);
                ConversationViewHolder.getContent(holder).setText(chatCourseInfo.getClazzName());
            }else{
                ConversationViewHolder.getContent(holder).setVisibility(View.GONE);
            }
        }else{
            ConversationViewHolder.getContent(holder).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * isLocked picks which rows show the fixed checked state. onCheckClicked gets the row's item
     * and view, and any change to the selection is left to the implementer.
     */
    public interface SelectionListener {
        boolean isLocked(ConversationInfo info);

        void onCheckClicked(ConversationInfo info, GropChatItemView v);
    }

    public static class ConversationViewHolder {

        public View container;
        public TextView nameText;
        public View topTag;
        public TextView deleteText;
        public CheckBox checkBox;
        public ConversationAvatar2 avatar;
        public TextView rightText;
        public TextView contentText;

        /**
         * getView always calls this with true, so the delete text is visible and the container is
         * pulled right by the delete width.
         */
        public void setDeleteButtonShown(boolean shown){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            int width = 0;
            if (shown){
                width = 50;
                deleteText.setVisibility(View.VISIBLE);
            }else{
                deleteText.setVisibility(View.GONE);
            }
            // 以负右边距把删除按钮移出可见区域
            params.rightMargin =  (int) (-DimensionUtils.dpToPx(container.getContext(), width) - 1);
            container.setLayoutParams(params);
        }

        /**
         * Looks up every child view once at inflation. The ids must exist in the inflated row
         * layout, or the fields stay null.
         */
        public ConversationViewHolder(View view) {
            this.container = view.findViewById(R.id.itemContainer);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            this.avatar = (ConversationAvatar2) view.findViewById(R.id.iv_icon);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.contentText = (TextView) view.findViewById(R.id.tvContent);
            this.rightText = (TextView) view.findViewById(R.id.tvRight);
            this.deleteText = (TextView) view.findViewById(R.id.tvDelete);
            this.topTag = view.findViewById(R.id.tvTopTag);
        }

        /**
         * These static accessors only return the holder's fields, and getView goes through them
         * instead of reading the fields.
         */
        public static ConversationAvatar2 getAvatar(ConversationViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getName(ConversationViewHolder holder) {
            return holder.nameText;
        }

        public static View getTopTag(ConversationViewHolder holder) {
            return holder.topTag;
        }

        public static TextView getDelete(ConversationViewHolder holder) {
            return holder.deleteText;
        }

        public static CheckBox getCheckBox(ConversationViewHolder holder) {
            return holder.checkBox;
        }

        public static TextView getRight(ConversationViewHolder holder) {
            return holder.rightText;
        }

        public static TextView getContent(ConversationViewHolder holder) {
            return holder.contentText;
        }
    }

}
