/*
 * RecyclerView adapter that shows one mixed list of Parcelable items: notes, notebooks, top-level
 * and nested replies, a praise header item, and a footer for anything else. getItemViewType maps
 * each element's class to an ItemType ordinal. onCreateViewHolder builds the holder for that
 * ordinal, and onBindViewHolder casts the holder back and pushes the adapter's current state into
 * it (choice mode, listeners, counts and visibilities). setItems recounts the notebooks in the
 * list, and that count decides whether notebook rows offer edit and delete. The setters only store
 * values without notifying the RecyclerView, so a change appears on the next bind of each row.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteHeJiPraiseItem;
import com.elnoren.mobile.note.views.NoteHeJiPraiseViewHolder;
import com.elnoren.mobile.note.views.NoteMainPartReplyViewHolder;
import com.elnoren.mobile.note.views.NoteSubReplyViewHolder;
import com.elnoren.mobile.note.widget.HeJiListAddNoteView;
import com.elnoren.mobile.note.widget.NoteBookHeJiInfoListItem;
import com.elnoren.mobile.note.widget.NoteHeJiInfoListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记合集详情笔记笔记本列表适配器
 */

public class NoteHeJiInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any Parcelable may appear here and each element's class picks its row type; setItems stores
     * the caller's list reference, not a copy.
     */
    public List<Parcelable> items;
    public Context context;
    public LayoutInflater inflater;
    public NoteBookHeJiInfoListItem.OnHeJiClickListener onHeJiClickListener;
    public NoteHeJiInfoListItem.OnNoteHeJiClickListener onNoteHeJiClickListener;
    /**
     * Re-applied to every note and notebook holder on each bind, so toggling it takes effect for
     * rows as they are rebound.
     */
    public boolean choiceModel;
    public DynamicNoteListener contentItemListener;
    public List<Note> selectedNotes = new ArrayList<>();
    public List<NoteBook> selectedNoteBooks = new ArrayList<>();
    public List<Parcelable> selectedItems = new ArrayList<>();
    public NoteBook noteBook;// 合集笔记本信息
    public HeJiListAddNoteView.OnAddHeJiNoteListener onAddHeJiNoteListener;
    public boolean searchMode = false;
    public CooperateReplyListener replyListener;
    /**
     * Kept by countNoteBooks; if the items list is changed in place, this stays stale until
     * setItems or countNoteBooks runs again.
     */
    public int noteBookCount = 0;
    /**
     * A View visibility constant handed to the praise holder as its load-all visibility, hidden by
     * default.
     */
    public int footerVisibility = View.GONE;

    /**
     * Unlike footerVisibility, this is passed to the praise holder as the praise-user visibility.
     */
    public int visibility;
    /**
     * Passed to the praise holder as its reply count.
     */
    public int count;
    /**
     * Passed to the praise holder as its order type.
     */
    public int replyOrder;
    /**
     * Passed to the praise holder through setReplyEnabled, not any praise-specific setter.
     */
    public boolean enablePraise;
    /**
     * Passed to the praise holder through setShowReplyButton.
     */
    public boolean showFooter;
    public NoteHeJiPraiseViewHolder.NoteHeJiOrderListener onNoteHeJiOrderListener;

    /**
     * items starts empty, so getItemCount returns 0 until setItems is called.
     */
    public NoteHeJiInfoListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setOnHeJiClickListener(NoteBookHeJiInfoListItem.OnHeJiClickListener onHeJiClickListener) {
        this.onHeJiClickListener = onHeJiClickListener;
    }

    public void setOnNoteHeJiClickListener(NoteHeJiInfoListItem.OnNoteHeJiClickListener onNoteHeJiClickListener) {
        this.onNoteHeJiClickListener = onNoteHeJiClickListener;
    }

    public void setOnNoteHeJiOrderListener(NoteHeJiPraiseViewHolder.NoteHeJiOrderListener onNoteHeJiOrderListener) {
        this.onNoteHeJiOrderListener = onNoteHeJiOrderListener;
    }

    /**
     * View types are these constants' ordinals; getItemViewType, onCreateViewHolder and
     * onBindViewHolder all compare via ordinal(), so the three stay consistent if constants are
     * reordered. ADDNOTEFOOTER is the fallback for any element not matched by another type.
     */
    public enum ItemType {
        NOTE,//笔记
        NOTEBOOK,//笔记本
        ADDNOTEFOOTER,//底部添加笔记
        ITEM_REPLY,
        ITEM_SUB_REPLY,
        ITEM_PRAISE
    }


    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReplyListener(CooperateReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    public void setEnablePraise(boolean enablePraise) {
        this.enablePraise = enablePraise;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Binds the reply first and then attaches the adapter-wide reply listener, so every recycled
     * holder gets the current listener.
     */
    public final void bindMainReply(NoteMainPartReplyViewHolder viewHolder, CooperateNoteReply cooperateNoteReply, int pos) {
        viewHolder.bind(cooperateNoteReply, pos);
        viewHolder.setListener(replyListener);
    }

    public final void bindSubReply(NoteSubReplyViewHolder viewHolder, CooperateNoteReply cooperateNoteReply, int pos) {
        viewHolder.bindReply(cooperateNoteReply, pos);
        viewHolder.setReplyListener(replyListener);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order; a null element matches no instanceof and so falls through to
        // the footer type.
        Parcelable parcelable = items.get(position);
        if (parcelable instanceof Note) {
            return ItemType.NOTE.ordinal();
        }
        if (parcelable instanceof NoteBook) {
            return ItemType.NOTEBOOK.ordinal();
        }
        if (parcelable instanceof CooperateNoteReply) {
            // A parent id of -1 marks a top-level reply; any other value, for example 42, yields
            // ITEM_SUB_REPLY.
            if (((CooperateNoteReply) parcelable).getParent_id() == -1) {
                return ItemType.ITEM_REPLY.ordinal();
            } else {
                return ItemType.ITEM_SUB_REPLY.ordinal();
            }
        }
        if (parcelable instanceof NoteHeJiPraiseItem) {
            return ItemType.ITEM_PRAISE.ordinal();
        }
        return ItemType.ADDNOTEFOOTER.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed here to pick the cast; it must match the type the holder was
        // created for, or the cast throws ClassCastException.
        int viewType = getItemViewType(position);
        if (viewType == ItemType.NOTE.ordinal()) {
            NoteViewHolder noteHolder = (NoteViewHolder) holder;
            Note note = (Note) items.get(position);
            // Listener and choice mode are set on every bind because a recycled holder may still
            // carry the state from an earlier bind.
            noteHolder.setOnNoteHeJiClickListener(onNoteHeJiClickListener);
            noteHolder.setChoiceModel(choiceModel);
            noteHolder.bindNote(note, position);
        } else if (viewType == ItemType.NOTEBOOK.ordinal()) {
            NoteBookViewHolder noteBookViewHolder = (NoteBookViewHolder) holder;
            NoteBook noteBook = (NoteBook) items.get(position);
            noteBookViewHolder.setOnHeJiClickListener(onHeJiClickListener);
            noteBookViewHolder.setChoiceModel(choiceModel);
            // The separator line shows only when the next element is also a notebook: for
            // [NoteBook, NoteBook, Note], position 0 gets true and position 1 gets false.
            noteBookViewHolder.bindNoteBook(noteBook, hasNoteBookAfter(position));
            // Edit and delete are offered only when the list holds at least two notebooks, as
            // counted by countNoteBooks.
            noteBookViewHolder.setShowEditAndDelete(noteBookCount > 1);
        } else if (viewType == ItemType.ITEM_REPLY.ordinal()) {
            CooperateNoteReply cooperateNoteReply = (CooperateNoteReply) items.get(position);
            bindMainReply((NoteMainPartReplyViewHolder) holder, cooperateNoteReply, position);
        } else if (viewType == ItemType.ITEM_SUB_REPLY.ordinal()) {
            CooperateNoteReply cooperateNoteReply = (CooperateNoteReply) items.get(position);
            bindSubReply((NoteSubReplyViewHolder) holder, cooperateNoteReply, position);
        } else if (viewType == ItemType.ITEM_PRAISE.ordinal()) {
            NoteHeJiPraiseViewHolder noteHeJiPraiseViewHolder = (NoteHeJiPraiseViewHolder) holder;
            // All adapter-wide praise settings are pushed before bindItem so the holder has them
            // when the item is bound.
            noteHeJiPraiseViewHolder.setPraiseUserVisibility(visibility);
            noteHeJiPraiseViewHolder.setOrderType(replyOrder);
            noteHeJiPraiseViewHolder.setReplyCount(count);
            noteHeJiPraiseViewHolder.setLoadAllVisibility(footerVisibility);
            noteHeJiPraiseViewHolder.setReplyEnabled(enablePraise);
            noteHeJiPraiseViewHolder.setShowReplyButton(showFooter);
            noteHeJiPraiseViewHolder.setOrderListener(onNoteHeJiOrderListener);

            NoteHeJiPraiseItem item = (NoteHeJiPraiseItem) items.get(position);
            noteHeJiPraiseViewHolder.bindItem(item, position);
        } else {
            // Fallback branch: every type not matched above was created as the add-note footer.
            HeJiListAddNoteView heJiListAddNoteView = (HeJiListAddNoteView) holder;
            heJiListAddNoteView.setOnAddHeJiNoteListener(onAddHeJiNoteListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Note and notebook rows build their item views in code; the other types inflate layouts
        // with the parent and attachToRoot false, so layout params come from the RecyclerView
        // without adding the view to it.
        if (viewType == ItemType.NOTE.ordinal()) {
            NoteHeJiInfoListItem itemView = new NoteHeJiInfoListItem(context);
            return new NoteViewHolder(itemView);
        } else if (viewType == ItemType.NOTEBOOK.ordinal()) {
            NoteBookHeJiInfoListItem itemView = new NoteBookHeJiInfoListItem(context);
            return new NoteBookViewHolder(itemView);
        } else if (viewType == ItemType.ITEM_REPLY.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_note_main_part_reply, parent, false);
            return new NoteMainPartReplyViewHolder(view);
        } else if (viewType == ItemType.ITEM_SUB_REPLY.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_topic_sub_reply, parent, false);
            return new NoteSubReplyViewHolder(view);
        } else if (viewType == ItemType.ITEM_PRAISE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_note_heji_praise_item, parent, false);
            return new NoteHeJiPraiseViewHolder(view);
        }
        // Any view type not matched above gets the add-note footer.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_note_heji_info_list_footer, parent, false);
        return new HeJiListAddNoteView(view);
    }

    /**
     * Holds one notebook row and forwards choice mode, notebook data, listener and edit/delete
     * visibility to its NoteBookHeJiInfoListItem.
     */
    public static class NoteBookViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides RecyclerView.ViewHolder.itemView with a field of the concrete item-view type; both
         * refer to the same view.
         */
        public NoteBookHeJiInfoListItem itemView;

        public TextView nameView;

        public View itemContainer;

        public View frontView;

        public CheckBox selectCheckBox;

        public ImageView addIcon;

        public TextView deleteView;

        public RelativeLayout checkContainer;

        public TextView editView;

        public View lineView;

        public NoteBookHeJiInfoListItem.OnHeJiClickListener onHeJiClickListener;

        public boolean choiceModel;

        public NoteBook noteBook;

        public NoteBookViewHolder(NoteBookHeJiInfoListItem itemView) {
            super(itemView);
            this.itemView = itemView;

            // Copies the item view's child view references once at construction; they point to the
            // same view objects as the item view's own fields.
            this.nameView = itemView.nameView;
            this.itemContainer = itemView.itemContainer;
            this.frontView = itemView.frontView;
            this.selectCheckBox = itemView.selectCheckBox;
            this.addIcon = itemView.addIcon;
            this.deleteView = itemView.deleteView;
            this.checkContainer = itemView.checkContainer;
            this.editView = itemView.editView;
            this.lineView = itemView.lineView;
        }

        /**
         * Applies to the inner container, not to the whole row view.
         */
        public void setBackgroundResource(int resid) {
            itemContainer.setBackgroundResource(resid);
        }

        public void setBackgroundColor(int color) {
            itemContainer.setBackgroundColor(color);
        }

        public void setChoiceModel(boolean choiceModel) {
            this.choiceModel = choiceModel;
            if (this.itemView != null) {
                itemView.setChoiceModel(choiceModel);
            }
        }

        /**
         * isShow controls only the separator line, and the notebook is kept on the holder for
         * later use.
         */
        public void bindNoteBook(NoteBook noteBook, boolean isShow) {
            this.noteBook = noteBook;
            if (this.itemView != null) {
                itemView.setNoteBook(noteBook);
                itemView.setLineVisible(isShow);
            }
        }

        public void setOnHeJiClickListener(NoteBookHeJiInfoListItem.OnHeJiClickListener onHeJiClickListener) {
            this.onHeJiClickListener = onHeJiClickListener;
            if (itemView != null) {
                itemView.setOnHeJiClickListener(onHeJiClickListener);
            }
        }

        public void setShowEditAndDelete(boolean showEditAndDelete) {
            if (itemView != null) {
                itemView.setShowEditAndDelete(showEditAndDelete);
            }
        }
    }

    /**
     * Holds one note row and forwards choice mode, note data and click listener to its
     * NoteHeJiInfoListItem.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public NoteHeJiInfoListItem itemView;
        public TextView titleView;

        public View itemContainer;

        public View frontView;

        public CheckBox checkBox;

        public TextView insertView;
        public TextView deleteView;
        public RelativeLayout checkContainer;

        public NoteHeJiInfoListItem.OnNoteHeJiClickListener onNoteHeJiClickListener;

        public boolean choiceModel;
        public int position;
        public Note note;

        public NoteViewHolder(NoteHeJiInfoListItem itemView) {
            super(itemView);
            this.itemView = itemView;

            this.titleView = itemView.titleView;
            this.itemContainer = itemView.itemContainer;
            this.frontView = itemView.frontView;
            this.checkBox = itemView.checkBox;
            this.checkContainer = itemView.checkContainer;
            this.insertView = itemView.insertView;
            this.deleteView = itemView.deleteView;
        }

        public void setChoiceModel(boolean choiceModel) {
            this.choiceModel = choiceModel;
            if (this.itemView != null) {
                itemView.setChoiceModel(choiceModel);
            }
        }

        public void bindNote(Note note, int position) {
            this.note = note;
            // This is the adapter position at bind time and goes stale if items shift without a
            // rebind.
            this.position = position;
            if (this.itemView != null) {
                itemView.bindNote(note, position);
            }
        }

        public void setOnNoteHeJiClickListener(NoteHeJiInfoListItem.OnNoteHeJiClickListener onNoteHeJiClickListener) {
            this.onNoteHeJiClickListener = onNoteHeJiClickListener;
            if (itemView != null) {
                itemView.setOnNoteHeJiClickListener(onNoteHeJiClickListener);
            }
        }
    }

    /**
     * 下一项是否为笔记本
     */
    public boolean hasNoteBookAfter(int postion) {
        // Requires a following element: position must be at least 0 and below size - 1. For an
        // empty list size - 1 is -1, so every position returns false, and the last position always
        // returns false.
        if (postion >= 0 && postion < items.size() - 1) {

        } else {
            return false;
        }
        Parcelable parcelable = items.get(postion + 1);
        if (parcelable == null) {
            return false;
        }
        if (parcelable instanceof NoteBook) {
            return true;
        }
        return false;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setSelectedItems(List<Parcelable> datas) {
        this.selectedItems = datas;
    }

    public void setSelectedNotes(List<Note> notes) {
        this.selectedNotes = notes;
    }

    public void setSelectedNoteBooks(List<NoteBook> noteBooks) {
        this.selectedNoteBooks = noteBooks;
    }

    public void setFooterVisibility(int footerVisibility) {
        this.footerVisibility = footerVisibility;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Parcelable getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    // 统计NoteBook项个数
    public int countNoteBooks() {
        // The result is also stored in noteBookCount, which onBindViewHolder reads; a null or
        // empty list gives 0.
        if (items == null || items.isEmpty()) {
            noteBookCount = 0;
            return noteBookCount;
        }

        noteBookCount = 0;
        for (Parcelable parcelable : items) {
            if (parcelable instanceof NoteBook) {
                noteBookCount++;
            }
        }
        return noteBookCount;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    /**
     * Recounts notebooks immediately but does not notify the RecyclerView; the caller must refresh
     * the view.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
        countNoteBooks();
    }

    public void setOnAddHeJiNoteListener(HeJiListAddNoteView.OnAddHeJiNoteListener onAddHeJiNoteListener) {
        this.onAddHeJiNoteListener = onAddHeJiNoteListener;
    }
}
