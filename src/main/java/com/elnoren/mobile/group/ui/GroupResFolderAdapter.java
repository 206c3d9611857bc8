/*
 * Binds resource folders to rows that show the folder name and, while sliding is enabled, edit and
 * delete buttons. getView reuses or builds a FolderViewHolder, bindFolderName reads the name
 * through ResourceHelper, and bindOptions wires the buttons to the FolderOptionListener.
 * bindOptions also sets the row's slide state and pushes the options panel past the right edge.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class GroupResFolderAdapter extends ArrayAdapter<Resource> {

    public Context context;
    /**
     * The same list is passed to the superclass; getView reads rows from this list directly
     * instead of calling getItem.
     */
    public List<Resource> resources;
    public LayoutInflater inflater;
    /**
     * When false, rows hide both buttons and cannot slide.
     */
    public boolean slideable = true;

    public FolderOptionListener optionsListener;

    public GroupResFolderAdapter(Context context, List<Resource> topicResFolder) {
        super(context, R.layout.item_group_res_folder_item, topicResFolder);
        this.context = context;
        this.resources = topicResFolder;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder folderViewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout params from the XML
            // are kept.
            convertView = inflater.inflate(R.layout.item_group_res_folder_item, parent, false);
            folderViewHolder = new FolderViewHolder();
            folderViewHolder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            folderViewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            folderViewHolder.folderNameText = (TextView) convertView.findViewById(R.id.tvFolderName);
            folderViewHolder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_options);
            folderViewHolder.editButton = (TextView) convertView.findViewById(R.id.tv_option1);
            folderViewHolder.deleteButton = (TextView) convertView.findViewById(R.id.tv_option2);
            convertView.setTag(folderViewHolder);
        } else {
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }

        // Taken from resources by position, so position must be within that list's size.
        final Resource resource = resources.get(position);
        bindFolderName(folderViewHolder, resource);
        bindOptions(convertView, folderViewHolder, resource);
        return convertView;
    }

    public final void bindFolderName(FolderViewHolder folderViewHolder, Resource resource) {
        // The name comes from the folder info that ResourceHelper derives from the resource.
        String folderName = ResourceHelper.getFolderInfo(resource).getFolderName();
        folderViewHolder.folderNameText.setText(folderName);
    }

    /**
     * Each branch sets the visibility of both buttons, so a recycled row never keeps its old
     * state. With slideable on, both handlers capture this row's resource and the row may slide.
     * optionsListener must be set before a click, because the handlers do not check it for null.
     */
    public final void bindOptions(View convertView, FolderViewHolder folderViewHolder, final Resource resource) {
        if (slideable) {
            // 编辑文件夹
            folderViewHolder.editButton.setVisibility(View.VISIBLE);
            folderViewHolder.editButton.setText(context.getResources().getString(R.string.grouplist_Edit));
            folderViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsListener.onEdit(resource);
                }
            });
            setViewSlideable(convertView, true);

            // 删除文件夹
            folderViewHolder.deleteButton.setVisibility(View.VISIBLE);
            folderViewHolder.deleteButton.setText(context.getResources().getString(R.string.grouplist_Delete));
            folderViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsListener.onDelete(resource);
                }
            });
            setViewSlideable(convertView, true);
        } else {
            folderViewHolder.editButton.setVisibility(View.GONE);
            folderViewHolder.deleteButton.setVisibility(View.GONE);
            setViewSlideable(convertView, false);
        }
        // Runs in both branches so every bound row starts with its options panel out of view.
        hideOptionsPanel(folderViewHolder);
    }

    public void setOptionsListener(FolderOptionListener onOptionsClickedListener) {
        this.optionsListener = onOptionsClickedListener;
    }

    public class FolderViewHolder {
        public LinearLayout container;
        public ImageView iconView;
        public TextView folderNameText;
        public LinearLayout optionsLayout;
        public TextView editButton;
        public TextView deleteButton;
    }

    public interface FolderOptionListener {
        void onEdit(Resource resource);
        void onDelete(Resource resource);
    }

    /**
     * Measures the options panel without limits and sets the container's right margin to minus its
     * width. For example, 200 pixels gives -200, so that width lies past the row's right edge. The
     * container's layout params must be MarginLayoutParams for the cast to succeed.
     */
    public final void hideOptionsPanel(FolderViewHolder folderViewHolder) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        folderViewHolder.optionsLayout.measure(w, h);
        int measuredWidth = folderViewHolder.optionsLayout.getMeasuredWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) folderViewHolder.container.getLayoutParams();
        params.rightMargin = -measuredWidth;
        folderViewHolder.container.setLayoutParams(params);
    }

    /**
     * Has no effect unless the row root is a ViewSwipeListItem.
     */
    public final void setViewSlideable(View convertView, boolean enable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ((ViewSwipeListItem) convertView).setSlideable(enable);
        }
    }

    /**
     * Read on each bind, so rows already shown change only when they are bound again.
     */
    public void setSlideable7(boolean enable) {
        this.slideable = enable;
    }
}
