/*
 * Adapter for a list of folder resources, shown with a name, an icon and either an "enter" button
 * or a right arrow. getView hands each call to getItemView, which inflates or reuses a row and
 * keeps its child views in a FolderViewHolder stored as the view tag. It then calls bindFolder,
 * which reads the name through a FolderInfo made from the Resource and picks the trailing control
 * from the resource's sub-resources. Taps on the enter button go to the OnItemOptionListener,
 * which needs to be set through setOnItemOptionListener before a row can be tapped.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FolderResourceAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    /**
     * Held by reference, so getCount and getItem read the live list; changes show after
     * notifyDataSetChanged.
     */
    public List<Resource> resources;
    public OnItemOptionListener listener;

    public FolderResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflation and view lookups happen only when convertView is null; a recycled row reuses the
     * holder in its tag, so any row passed back in must have been created here.
     */
    public final View getItemView(int position, View convertView) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_resource_folder_forselect_groupres, null);
            holder = new FolderViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.rightArrow = (ImageView) convertView.findViewById(R.id.ivRightTag);
            holder.enterText = (TextView) convertView.findViewById(R.id.tvEnter);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        bindFolder(holder, getItem(position));
        return convertView;
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    /**
     * The right-arrow compound drawable set first is cleared two steps later, so the name text
     * ends with no compound drawables and the arrow shown is the separate rightArrow view.
     */
    public final void bindFolder(FolderViewHolder holder, final Resource resource) {
        FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(resource);
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        holder.nameText.setText(folder.getFolderName());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A new listener is attached on every bind so that a recycled row reports the resource it
        // shows now, not the one it showed before.
        holder.enterText.setOnClickListener(new View.OnClickListener() {//点击进入事件

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onOptionClick(resource);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A non-empty sub-resource list shows the enter button and hides the arrow; a null or
        // empty list does the reverse, and both branches set both views so no state is carried
        // over from a recycled row.
        if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            holder.enterText.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
        } else {
            holder.enterText.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemOptionListener(OnItemOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView);
    }

    public interface OnItemOptionListener {
        void onOptionClick(Resource resource);
    }

    public static class FolderViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public ImageView rightArrow;
        public TextView enterText;//进入按钮
    }
}
