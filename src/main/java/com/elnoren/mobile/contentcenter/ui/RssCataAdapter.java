/*
 * Adapts a list of RSS category records to list rows. Each row's two text views are cached in a
 * holder kept as the view's tag, so recycled rows skip the view lookups. Display type 5 fills the
 * name and intro, while types 3 and 4 fill only the name, hide the intro and tint the row at
 * selectedPosition. The caller's list is used directly: addCata appends without a redraw, while
 * clearCatas and setSelectedPosition both trigger one.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.R;

import java.util.List;

public class RssCataAdapter extends BaseAdapter {
	
	public class CataViewHolder {   
	    public TextView nameView;
	    public TextView abstractView;
	    public ImageView icon;
	}   
	
	public Context context;
	public List<RssCataInfo> cataList;
	public int layoutId;
	/**
	 * The default 5 shows name plus intro, and 3 or 4 show name only; any other value leaves a
	 * row's text as it was inflated or recycled.
	 */
	public int displayType = 5;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	public int selectedPosition = -1;

	public RssCataAdapter(Context context, List<RssCataInfo> cataList) {
		this(context, cataList, R.layout.rss_cata_list_item);
	}

	public RssCataAdapter(Context context, List<RssCataInfo> cataList, int layoutId) {
		this.context = context;
		this.cataList = cataList;
		this.layoutId = layoutId;
	}
	
	/**
	 * The list view is not refreshed here, so callers must call notifyDataSetChanged after adding.
	 */
	public void addCata(RssCataInfo cata) {
		cataList.add(cata);
	}
	
	public void clearCatas() {
		cataList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return cataList.size();
	}

	@Override
	public RssCataInfo getItem(int position) {
		return cataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * No redraw happens here; the new type applies as rows are next bound.
	 */
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		final CataViewHolder holder;
        View view;
        // A null convertView means a new row; otherwise the holder stored in its tag is reused.
        if (convertView==null) {
			holder = new CataViewHolder();
			view = LayoutInflater.from(context).inflate(layoutId, null);
			holder.nameView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvRssCataItemName);
			holder.abstractView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvRssCataItemAbstract);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CataViewHolder) view.getTag();
		}
        
        final RssCataInfo cataInfo = cataList.get(pos);
        // type 5 shows name and intro; types 3 and 4 show the name only and highlight the selection
        if (displayType == 5) {
				holder.nameView.setText(cataInfo.getCataName());
				holder.abstractView.setText(cataInfo.getIntro());
			
		} else if (displayType == 3 
				|| displayType == 4) {
			holder.nameView.setText(cataInfo.getCataName());
			holder.abstractView.setVisibility(View.GONE);
			// Both branches set a colour, so a recycled row that was highlighted is cleared when
			// it no longer matches.
			if (pos == selectedPosition) {
				holder.nameView.setBackgroundColor(context.getResources().getColor(com.elnoren.mobile.R.color.light_blue));
			} else {
				holder.nameView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return view;
	}
}
