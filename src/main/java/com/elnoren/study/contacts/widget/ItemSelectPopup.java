/*
 * Builds a small dropdown PopupWindow whose rows are string resource ids from units, and reports
 * the tapped row's resource id to an ItemSelectListener. The default array holds two entries.
 * setUnits replaces it, and both the adapter and the click handler read the field on each call, so
 * a replacement made before the popup is shown is used for both the rows and the clicks. Selecting
 * a row does not dismiss the popup.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ItemSelectPopup {
	public ItemSelectListener listener;
	public int[] units = new int[]{
			R.string.myfriend_createGroup,
			com.gartetor.R.string.common_batch_edit
	};
	
	public PopupWindow createPopup(Context context){
		View contentView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        final PopupWindow popup = new PopupWindow(contentView,(int)DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ItemSelectAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if(listener != null) {
					// The resource id is passed rather than the position, so listeners compare it
					// against R.string constants; because the lookup uses the same array as the
					// adapter, rows and ids stay aligned.
					int itemStringId = units[position];
					listener.onItemSelected(itemStringId);
				}
				NBSActionInstrumentation.onItemClickExit();
			}});
        
        // A background together with outside-touchable and focusable lets an outside touch or the
        // back key dismiss the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
	}
	
	public class ItemSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; rows are built directly from units in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(com.gartetor.R.layout.note_popupwindow_item, null);
			}
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			// The int overload of setText treats the value as a string resource id, so every entry
			// in units must name a string resource.
			tvItem.setText(units[position]);			
			return convertView;
		}
		
	}
	
	public void setUnits(int[] units) {
		this.units = units;
	}
	
	public interface ItemSelectListener {
		void onItemSelected(int itemStringId);
	}

	public void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}
}
