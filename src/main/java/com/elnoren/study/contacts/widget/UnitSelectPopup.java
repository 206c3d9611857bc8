/*
 * Shows a full-width list of sort options, marks the one at selectedIndex and reports a different
 * choice through UnitSelectListener. units holds string resource ids from SortOptionIds, which
 * UnitAdapter renders by position. selectedIndex comes from the constructor and is read by the
 * adapter for highlighting and by the click handler to ignore taps on the current row.
 * calculatePopupLocation is a separate helper that returns screen coordinates for a content view
 * next to an anchor view.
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

public class UnitSelectPopup {
	/**
	 * Each entry is passed to TextView.setText(int), so each must be a string resource id.
	 */
	public int[] units = SortOptionIds.sortOptionIds;

	/**
	 * This indexes into units. Clicks do not update it, so the highlight stays on the constructor
	 * value.
	 */
	public int selectedIndex;
	
	public UnitSelectListener listener;
	
	public UnitSelectPopup (int curItem){
		this.selectedIndex = curItem;
	}
	
	/**
	 * Returns {x, y} in screen pixels. x right-aligns the content with the screen edge, and y puts
	 * it below the anchor or, when it doesn't fit there, above it.
	 */
	public int[] calculatePopupLocation(final View positionView,
			final View contentView) {
		int[] targetLocation = new int[2];
		int positionX = 0;
		int positionY = 0;
		int[] location = new int[2];
		positionView.getLocationOnScreen(location);
		int height = positionView.getHeight(); // anchor height
		int screenHeight = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(positionView
				.getContext())).getHeight();
		int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(positionView.getContext())).getWidth();
		// Passing 0 for both specs measures with UNSPECIFIED, giving the content's natural size.
		contentView.measure(0, 0);
		int contentViewHeight = contentView.getMeasuredHeight();
		int contentViewWidth = contentView.getMeasuredWidth();

		// not enough room below the anchor: show above it
		boolean hasEnoughSpace = screenHeight
				- (location[1] + height) < contentViewHeight;
		// Example: a screen height of 1920 with an anchor top of 1700 and height 100 leaves 120 px
		// below. Content 300 px tall does not fit, so y = 1700 - 300 = 1400. With an anchor top of
		// 500, 1320 px remain and y = 600.
		if (hasEnoughSpace) {
			positionY = location[1] - contentViewHeight;
		} else {
			positionY = location[1] + height;
		}
		// For example, a screen width of 1080 and a content width of 400 give x = 680.
		positionX = screenWidth - contentViewWidth;
		targetLocation[0] = positionX;
		targetLocation[1] = positionY;
		
		return targetLocation;
	}
	
	public PopupWindow createPopup(Context context, int height) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.unit_sub_listview, null);
		// The popup fills the full width, with its height chosen by the caller.
		final PopupWindow popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		ListView listView = (ListView) menuView.findViewById(R.id.lvUnit);
		menuView.findViewById(R.id.pbWait).setVisibility(View.GONE);

		// Tapping the viewClick region of the layout only dismisses the popup.
		menuView.findViewById(R.id.viewClick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				popup.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		listView.setAdapter(new UnitAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int intPosition,
					long l) {
				NBSActionInstrumentation.onItemClickEnter(view, intPosition, this);

				// Tapping the current row leaves the popup open and fires no callback. The
				// instrumentation exit is still called on this early return so that enter and exit
				// stay paired.
				if (selectedIndex == intPosition) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				
				if (listener != null) {
					listener.onUnitSelected(intPosition);
				}

				// Tapping any other row dismisses the popup, even when no listener is set.
				popup.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}
	
	public class UnitAdapter extends BaseAdapter
	{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.unit_sub_list_item, null);
				
				holder = new UnitViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tvUnitName);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivUnitDel);
				holder.itemView	  = convertView.findViewById(R.id.itemView);

				// The holder is stored in the tag so that recycled rows skip findViewById.
				convertView.setTag(holder);
				
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}

			holder.nameView.setText(units[position]);
			// Only the selected row gets the highlight colour and the check icon. Both branches
			// set these because a recycled row may carry the other state.
			if (position == selectedIndex) {
				holder.nameView.setTextColor(0xff0099ff);
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(0xff333333);
				holder.selectIcon.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}

	public class UnitViewHolder {
		public View itemView;
		public ImageView deleteIcon;
		public TextView  nameView;
		public ImageView selectIcon;
	}

	public void setListener(UnitSelectListener listener) {
		this.listener = listener;
	}
	
	public interface UnitSelectListener {
		void onUnitSelected(int index);
	}
}
