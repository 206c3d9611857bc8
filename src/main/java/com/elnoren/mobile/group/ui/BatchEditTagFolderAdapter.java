/*
 * RecyclerView adapter for a selectable, reorderable list of topic folders. Adapter positions are
 * laid out as an optional sort-hint header at 0, then the folders, then any footer views. getItem
 * and getItemViewType both map positions the same way. Selection state comes from
 * FolderSelectionListener. The selectedFolders size caps new selections at maxSelectCount.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.FooterViewHolder;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class BatchEditTagFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean sortHintShown = false;
    public List<TopicFolder> folders;
    public Context context;
    public FolderSelectionListener listener;
    /**
     * Selecting beyond this many folders is refused with a toast. Deselecting is always allowed.
     */
    public int maxSelectCount = 100;

    public ArrayList<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();
    public boolean footerShown;
    public List<View> footerViews = new ArrayList<>();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public int TYPE_FOLDER = 0;
    public int TYPE_HEADER = 2;
    public int TYPE_FOOTER = 5;

    public BatchEditTagFolderAdapter(Context context, List<TopicFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    /**
     * Returns null for the header row and a footer View for positions past the folders. For
     * example, with the hint shown, 3 folders and 1 footer, position 0 is null, positions 1 to 3
     * are folders 0 to 2, and position 4 is footer 0.
     */
    public Object getItem(int position) {
        if (isSortHintShown()) {
            if (position == 0)
                return null;
            position--;
        }

        if (position < folders.size())
            return folders.get(position);
        else
            return footerViews.get(position - folders.size());
    }

    @Override
    public int getItemCount() {
        // For example, 3 folders, the hint shown and 1 footer give 5 rows.
        return folders.size() + (isSortHintShown() ? 1 : 0) + footerViews.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when the header is toggled or folders
        // move.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {
        int viewTpe = getItemViewType(position);
        if (viewTpe == TYPE_FOLDER) {
            final FolderViewHolder holder = (FolderViewHolder) viewholder;
            final TopicFolder folder = (TopicFolder)getItem(position);
            holder.getNameView().setText(folder.getName());
            // Without a listener only the name is shown. The checkbox state, click and drag
            // handlers are left unset.
            if (listener == null) return;
            holder.getCheckBox().setChecked(listener.isFolderSelected(folder));

            holder.getContainerView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isSelected = listener.isFolderSelected(folder);
                    // The cap counts selectedFolders, which the owner supplies through
                    // setSelectedFolders. For example, with maxSelectCount 100 and 100 already
                    // selected, tapping an unselected folder only shows the toast.
                    if (selectedFolders.size() >= maxSelectCount && !isSelected) {
                        CxToast.makeText(context, context.getString(R.string.group_choose_max_count, maxSelectCount)).show();
                    } else {
                        holder.getCheckBox().setChecked(!isSelected);
                        listener.onFolderSelected(folder, !isSelected);
                    }
                }
            });
            // The checkbox cannot be tapped directly, so every toggle goes through the container
            // click and its limit check.
            holder.getCheckBox().setClickable(false);
            holder.getSortView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (listener != null) {
                        listener.onStartDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed, so the view still receives it
                    // after the drag has been started.
                    return false;
                }
            });
        } else if (viewTpe == TYPE_FOOTER) {
            Object item = getItem(position);
            // Binding a footer row, for example when it scrolls into view, triggers the footer's
            // loadMore.
            if (item instanceof ListFooter){
                ((ListFooter) item).loadMore();
            }
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.header_label_edit, viewGroup, false);
            return new RecyclerView.ViewHolder(convertView) {
            };
        } else if (viewType == TYPE_FOLDER) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.layout_edit_topicfolder, null);
            return new FolderViewHolder(convertView);
        } else {
            // Every footer row is built from the first footer view. This branch is reached only
            // for footer positions, which exist only when footerViews is non-empty.
            return new FooterViewHolder(footerViews.get(0));
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView sortView;
        public final CheckBox checkBox;
        public final View containerView;

        public FolderViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.tvName);
            sortView = (ImageView) rootView.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
            containerView = rootView.findViewById(R.id.rlContainer);
        }

        public TextView getNameView() {
            return nameView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public View getContainerView() {
            return containerView;
        }

        public ImageView getSortView() {
            return sortView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (sortHintShown) {
            if (position == 0)
                return TYPE_HEADER;
            position--;
        }

        if (position < folders.size())
            return TYPE_FOLDER;
        else
            return TYPE_FOOTER;
    }


    /**
     * Owner-side callbacks. The adapter asks whether a folder is selected, reports toggles, and
     * asks the owner to start a drag from a holder.
     */
    public interface FolderSelectionListener {
        boolean isFolderSelected(TopicFolder folder);

        void onFolderSelected(TopicFolder folder, boolean pSelected);

        void onTopicSelected(Topic folder, boolean pSelected);

        void onStartDrag(FolderViewHolder holder);
    }

    public void setListener(FolderSelectionListener onItemDropListener) {
        this.listener = onItemDropListener;
    }

    public void setSelectedFolders(ArrayList<TopicFolder> pSelectFolders) {
        this.selectedFolders = pSelectFolders;
    }

    public void setSortHintShown(boolean showSortHintBar) {
        if (sortHintShown == showSortHintBar) return;
        sortHintShown = showSortHintBar;
        // Toggling the header shifts every position by one, so the whole list is refreshed.
        // Setting the same value again does nothing.
        this.notifyDataSetChanged();
    }

    public boolean isSortHintShown() {
        return sortHintShown;
    }

    public void addFooter(View loadMoreViewHolder) {
        footerViews.add(loadMoreViewHolder);
    }

    public List<View> getFooters() {
        return footerViews;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean footIsShow) {
        this.footerShown = footIsShow;
    }
}
