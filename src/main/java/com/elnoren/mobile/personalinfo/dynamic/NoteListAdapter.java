/*
 * Turns the rows of a dynamic item provider into RecyclerView views. getItemCount and
 * getItemViewType ask the provider, onCreateViewHolder builds a view for each type code, and
 * onBindViewHolder fetches the row's DynamicDataInfo from the provider and hands it to that view.
 * Type codes 0 and 1 use a padded ShareDynamicItemView, 2 a subject view, 3 a chapter view, -2 an
 * inflated header layout and -3 the footer view given through setFooterView. That setter and
 * setCoordinator must therefore run before the first layout pass. Clicks and long clicks on
 * content rows are forwarded to the coordinator along with the bound position.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.recyclerview.widget.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.mine.ItemViewHolder;
import com.elnoren.study.mine.ViewHolderEmpty;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import listener.ItemLongClickListener;

public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public listener.ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    /**
     * Callback through which a row removal is reported by index; the owner decides how its backing
     * list changes.
     */
    public interface ItemRemoveListener {
        void removeItem(int position);
    }

    /**
     * Single footer instance shared by every footer holder; onCreateViewHolder wraps it for type
     * -3, so it has to be set before the list lays out its footer row.
     */
    public LoadMoreFooterView footerView;
    public provider.DynamicItemProvider itemProvider;
    public ItemRemoveListener removeListener;

    public NoteListAdapter(provider.DynamicItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ItemRemoveListener getRemoveListener() {
        return removeListener;
    }

    public provider.DynamicItemProvider getItemProvider() {
        return itemProvider;
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ChapterViewHolder(ShareDynamicChapterView itemView) {
            super(itemView);
        }
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {
        public SubjectViewHolder(ShareDynamicSubjectView itemView) {
            super(itemView);
        }
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public NoteViewHolder(ShareDynamicItemView itemView) {
            super(itemView);
        }
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public TopicViewHolder(ShareDynamicItemView itemView) {
            super(itemView);
        }
    }

    public void setRemoveListener(ItemRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Receives the click and long-click events of content rows and is also passed to each item
     * view as its content listener; binding a content row dereferences it, so it must be set
     * before the adapter is attached.
     */
    public DynamicListItemHandler coordinator;

    public void setCoordinator(DynamicListItemHandler coordinator) {
        this.coordinator = coordinator;
    }

    /**
     * Hash codes of holders already logged, so each holder instance is logged once, on its first
     * bind; the list only grows, and contains() scans it linearly.
     */
    public List<Integer> hashCodes = new ArrayList<>();

    /**
     * Binds in two steps: the holder's concrete class picks which setter receives the provider's
     * item, then every row whose type is not header or footer gets fresh click and long-click
     * listeners, replacing those from an earlier bind of the same recycled view.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int hashCode = holder.hashCode();
        if (!hashCodes.contains(hashCode)) {
            hashCodes.add(hashCode);
            LogFacade.createWriter().log("holder hashCode: " + hashCode + " viewType: " + holder.getItemViewType());
        }

        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            // The item is looked up by getAdapterPosition rather than the position argument, so a
            // holder reads the row it currently occupies.
            DynamicDataInfo itemData = itemProvider.getItem(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) topicViewHolder.itemView;
            itemView.setDynamicDataInfo(itemData);
            // Topic and note rows share the same view class and the same steps; only the holder
            // class differs, which keeps their two view types apart in the recycled pool.
            itemView.setContentItemListener(coordinator);
            itemView.applyThemeColors();

        } else if (holder instanceof NoteViewHolder) {
            NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
            DynamicDataInfo itemData = itemProvider.getItem(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) noteViewHolder.itemView;
            itemView.setDynamicDataInfo(itemData);
            itemView.setContentItemListener(coordinator);
            itemView.applyThemeColors();

        } else if (holder instanceof SubjectViewHolder) {
            SubjectViewHolder subjectViewHolder = (SubjectViewHolder) holder;
            DynamicDataInfo itemData = itemProvider.getItem(holder.getAdapterPosition());
            ShareDynamicSubjectView itemView = (ShareDynamicSubjectView) subjectViewHolder.itemView;
            // Subject and chapter views take the item through setDynamicRecommendInfo and get no
            // content listener or theme call.
            itemView.setDynamicRecommendInfo(itemData);

        } else if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
            DynamicDataInfo itemData = itemProvider.getItem(holder.getAdapterPosition());
            ShareDynamicChapterView itemView = (ShareDynamicChapterView) chapterViewHolder.itemView;
            itemView.setDynamicRecommendInfo(itemData);
        }


        int itemViewType = getItemViewType(holder.getAdapterPosition());
        // header (-2) and footer (-3) rows get no click handling
        if (itemViewType != -2 && itemViewType != -3) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    coordinator.onItemClick(v, position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The coordinator's result is returned, so a long press it consumes does not
                    // also fire the click listener.
                    boolean handled = coordinator.onItemLongClick(v, position);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return handled;
                }
            });
        }
    }

    /**
     * Maps each view type code to a freshly built view; content views get 5 dp of left and right
     * padding converted to pixels for the current screen, e.g. 10 px at a density of 2.0. Any code
     * outside -3, -2 and 0 to 3 gets an empty plain View so the row still has a holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getContext().getResources().getDisplayMetrics());

        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(padding);
            itemView.setPaddingRight(padding);
            holder = new TopicViewHolder(itemView);
        } else if (viewType == 0) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(padding);
            itemView.setPaddingRight(padding);
            holder = new NoteViewHolder(itemView);
        } else if (viewType == 2) {
            // 专题
            ShareDynamicSubjectView itemView = new ShareDynamicSubjectView(parent.getContext());
            itemView.setPaddingLeft(padding);
            itemView.setPaddingRight(padding);
            holder = new SubjectViewHolder(itemView);
        } else if (viewType == 3) {
            // 章节
            ShareDynamicChapterView itemView = new ShareDynamicChapterView(parent.getContext());
            itemView.setPaddingLeft(padding);
            itemView.setPaddingRight(padding);
            holder = new ChapterViewHolder(itemView);
        } else if (viewType == -2) {
            // Inflated with attachToRoot false so the RecyclerView attaches the header itself.
            holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_info_header_tab_note, parent, false));
        } else if (viewType == -3) {
            // Wraps the one shared footer view instead of building a new one.
            holder = new ItemViewHolder(footerView);
        } else {// unsupport view
            View unSupportedView = new View(parent.getContext());
            holder = new ViewHolderEmpty(unSupportedView);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return itemProvider.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return itemProvider.getItemType(position);
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    public listener.ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(listener.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
}
