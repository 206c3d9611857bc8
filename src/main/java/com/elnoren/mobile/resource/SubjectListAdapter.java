/*
 * Binds each Resource to a recycled ResSubjectEditorAdapter.ResViewHolder row, decoding its
 * content with ResourceClassBridge.parseContentByCataid. Folders get a folder icon and their name;
 * apps get a loaded logo, their name and an optional author line. Any other content gets an empty
 * title. setSearching and setSearchKey only store state and call no notify method, so rows reflect
 * a change only when they are bound again. Each bind first hides every optional view and clears
 * the folder listener, so a recycled row shows nothing left over from its previous item.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.util4.ImageUrlUtils;

/**
 * The subject list: folders and apps of the subject tree, one row each. While searching, titles
 * colour the search key and each row shows the folder it lies in; tapping that folder name goes
 * to the item click listener with the folder.
 */
public class SubjectListAdapter extends RecyclerView.Adapter<ResSubjectEditorAdapter.ResViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Kept as passed in; getItemCount treats null as an empty list.
     */
    public List<Resource> resources;
    public ItemClickListener itemClickListener;
    public boolean searching;
    /**
     * Spaces in the key are removed only to compute the length of each highlight.
     */
    public String searchKey;

    public interface ItemClickListener {
        void onItemClick(Resource resource);
    }

    public SubjectListAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public Object getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        return position >= 0 && position < resources.size() ? resources.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @NonNull
    @Override
    public ResSubjectEditorAdapter.ResViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResSubjectEditorAdapter.ResViewHolder(inflater.inflate(R.layout.item_res_edit_suject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResSubjectEditorAdapter.ResViewHolder holder, int position) {
        final Resource resource = resources.get(position);
        // Holders are reused, so each optional view is hidden again here and shown below only if
        // this row needs it.
        holder.checkBox.setVisibility(View.GONE);
        holder.sortIcon.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.tag.setVisibility(View.GONE);
        holder.folderEnter.setVisibility(View.GONE);
        // Removing the old listener stops a recycled row from opening the parent folder of the
        // item it showed before.
        holder.folderEnter.setOnClickListener(null);

        String title = "";
        Object contents = ResourceClassBridge.parseContentByCataid(resource);
        if (contents instanceof FolderInfo) {
            // FIT_XY is used for the folder drawable and CENTER_CROP for loaded logos, so each
            // bind sets the scale type it needs.
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.icon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            title = ((FolderInfo) contents).getFolderName();
        } else if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Requests a square logo URL with size argument 120, and passes ic_resource_default as
            // the default image.
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(app.getLogoUrl(), 120),
                    holder.icon, com.gartetor.R.drawable.ic_resource_default);
            title = app.getName();
            if (!StringUtils3.isEmpty(app.getAuthor())) {
                holder.content.setText(app.getAuthor());
                holder.content.setVisibility(View.VISIBLE);
            }
        }
        // The folder or app name may be null, and SpannableString needs a string.
        if (title == null) {
            title = "";
        }
        SpannableString text = new SpannableString(title);
        if (searching && !StringUtils3.isEmpty(searchKey)) {
            // Example: the key "a b" gives a highlight length of 2, starting at each index that
            // findMatchIndices returns.
            int length = searchKey.replaceAll(" ", "").length();
            for (Integer index : RvResCourseAdapter.findMatchIndices(title, searchKey, 0, new ArrayList<Integer>())) {
                // Skips any match that would run past the end of the title, where setSpan would
                // throw; for the title "abc", index 2 with length 2 is skipped.
                if (index + length <= title.length()) {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        holder.title.setText(text);
        holder.title.setVisibility(View.VISIBLE);

        // A topsign of 1 shows the sticky tag; any other value leaves the tag hidden.
        if (resource.getTopsign() == 1) {
            holder.tag.setText(R.string.common_stick);
            holder.tag.setVisibility(View.VISIBLE);
        }

        final Resource parent = resource.getParent();
        // The folder link shows only while searching, only when the parent is a folder, and only
        // when that folder's cfid is not -1.
        if (searching && parent != null && ResourceClassBridge.parseContentByCataid(parent) instanceof FolderInfo
                && ResourceHelper.getFolderInfo(parent).getCfid() != -1) {
            holder.folderEnter.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
            holder.folderEnter.setVisibility(View.VISIBLE);
            holder.folderEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener receives the parent folder, not this row's resource.
                        itemClickListener.onItemClick(parent);
                    }
                }
            });
        }
    }
}
