/*
 * Shows a sort-option chooser as a PopupWindow, marks the current option with a check icon, and
 * reports a newly chosen index to a UnitSelectListener. The option labels are string resource ids,
 * taken from SortOptionIds.sortOptionIdsWithLetter by default, and selectedIndex is set at
 * construction. createSortPopup makes the window fill its parent, while createSortPopupWithHeight
 * takes a caller-given height; both build the same list, dismiss on a background tap and handle
 * clicks the same way. calculatePopupPosition is a separate helper that computes screen
 * coordinates for placing measured content next to an anchor view.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SortOptionIds;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UnitSortPopup {
	public UnitSelectListener listener;
	public int[] units = SortOptionIds.sortOptionIdsWithLetter;
	/**
	 * Index into units of the current option; clicks in this class never change it, so showing a
	 * different selection requires a new UnitSortPopup.
	 */
	public int selectedIndex = 0;
	
	public UnitSortPopup(int index) {
		selectedIndex = index;
	}
	
	/**
	 * Returns {x, y} in screen pixels: x right-aligns the content with the screen edge, and y
	 * places it below the anchor when the space below fits the measured height, otherwise above.
	 * Example: screen height 1920, anchor top 1700 and anchor height 100 leave 120px below, so a
	 * 300px-high popup goes at y = 1700 - 300 = 1400.
	 */
	public int[] calculatePopupPosition(final View anchorView, final View contentView) {
	    int[] location = new int[2];
	    int x = 0;
	    int y = 0;
	    anchorView.getLocationOnScreen(location);
	    int anchorViewHeight = anchorView.getHeight();
	    int screenHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(anchorView.getContext())).getHeight();
	    int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(anchorView.getContext())).getWidth();
	    // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's
	    // unconstrained preferred size.
	    contentView.measure(0, 0);
	    int popupHeight = contentView.getMeasuredHeight();
	    int popupWidth = contentView.getMeasuredWidth();
	    if(screenHeight - location[1] - anchorViewHeight < popupHeight) { // popup在anchorView下方无法显示完全，显示在anchorView上方
	    	x = screenWidth - popupWidth;
	    	y = location[1] - popupHeight;
	    } else { // popup显示在anchorView下方
	    	x = screenWidth - popupWidth;
	    	y = location[1] + anchorViewHeight;
	    }
	    return new int[] {x, y};
	}
	
	public PopupWindow createSortPopup(Context context){
		View contentView = LayoutInflater.from(context).inflate(R.layout.friends_sort_popwindow, null);
        // Filling the parent lets the surrounding container catch taps outside the list.
        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        View rlContainer = contentView.findViewById(R.id.rlContainer);
        // A tap on the container around the list closes the popup.
        rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				popup.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
        ListView listView = (ListView) contentView.findViewById(R.id.lvUnit);
        listView.setAdapter(new UnitListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// A tap on the option that is already selected is ignored and the popup stays
				// open; the exit call comes before the return so every enter call is matched.
				if(selectedIndex == position) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				if(listener != null) {
					listener.onUnitSelected(position);
				}
				// The popup is dismissed even when no listener is set.
				popup.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}});
        
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
	}
	
	public PopupWindow createSortPopupWithHeight(Context context, int height){
		View contentView = LayoutInflater.from(context).inflate(R.layout.friends_sort_popwindow, null);
        // Full width with a caller-supplied pixel height; everything else matches createSortPopup.
        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, height);
        View rlContainer = contentView.findViewById(R.id.rlContainer);
        rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				popup.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
        ListView listView = (ListView) contentView.findViewById(R.id.lvUnit);
        listView.setAdapter(new UnitListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if(selectedIndex == position) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				if(listener != null) {
					listener.onUnitSelected(position);
				}
				popup.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}});
        
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
	}
	
	public class UnitListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UnitViewHolder viewHolder = null;
			// The holder caches the row's views on the view's tag, so findViewById runs only once
			// for each inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sub_list_item, null);
				viewHolder = new UnitViewHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvUnitName);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivUnitDel);
				viewHolder.itemView = convertView.findViewById(R.id.itemView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (UnitViewHolder) convertView.getTag();
			}
			
			viewHolder.nameText.setText(units[position]);
			// Visibility is set in both branches because a recycled row may still show the check
			// icon from its previous position.
			if(position == selectedIndex) {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectIcon.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	public class UnitViewHolder {
		public TextView nameText;
		public ImageView selectIcon;
		public ImageView deleteIcon;
		public View itemView;
	}
	
	/**
	 * Receives the position in units, not a resource id.
	 */
	public interface UnitSelectListener {
		void onUnitSelected(int unitIndex);
	}

	public void setListener(UnitSelectListener listener) {
		this.listener = listener;
	}
	
}
