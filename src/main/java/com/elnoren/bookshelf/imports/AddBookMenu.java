/*
 * Popup anchored at the bottom of the screen that lists book-import options and opens the matching
 * screen when one is tapped. The constructor inflates the menu layout and sets the window to full
 * width with wrapped height. It makes the window focusable and dismissible by an outside touch,
 * then attaches a MenuAdapter over menuTitles and the itemClickListener to the list. The adapter
 * takes its count and labels from menuTitles. The listener maps the tapped position to an Intent,
 * starts it with the stored context and closes the popup.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.Map;

public class AddBookMenu extends PopupWindow {
	
	public String[] menuTitles = {"wifi传书", "本地导入"};
	
	public List<Map<String, String>> menuEntries;
	
	public Context context;
	
	public ListView menuList;
	
	public MenuAdapter adapter;

	public AddBookMenu(Context context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.add_book_menu,
				null);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the window dismisses the popup; the transparent colour leaves the inflated layout's own
		// look unchanged.
		setBackgroundDrawable(new ColorDrawable(context.getResources()
				.getColor(android.R.color.transparent)));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_bottom_anmation);
		
		menuList = (ListView) view.findViewById(R.id.lvMenu);
		// The adapter's inflater field reads context when the adapter is constructed, so context
		// must already be assigned above; itemClickListener is a field initializer and is
		// therefore set before the constructor body hands it to the list.
		adapter = new MenuAdapter();
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Position 0 opens WifiSendActivity and position 1 opens ImportLocalBooksActivity, each
	 * started from the context passed to the constructor; the popup is dismissed after every tap,
	 * whichever branch ran.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
			if (position == 0) {
			    Intent intent = new Intent(context, WifiSendActivity.class);
				context.startActivity(intent);
			} else if (position == 1) {
			    Intent intent = new Intent(context, ImportLocalBooksActivity.class);
				context.startActivity(intent);
			} else if (position == 2) {
			    Intent intent = new Intent("com.gartetor.cloud.DalneTia");
				context.startActivity(intent);
			}

			dismiss();
		    NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Serves menuTitles to the list; the item id is the position itself, which is the value the
	 * click listener switches on.
	 */
	public class MenuAdapter extends BaseAdapter {

		public LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return menuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return menuTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and bound only when no recycled view is supplied; the holder is
			// kept as the view's tag, and position picks both the icon and the label.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_book_menu_item,
						null);
				MenuItemHolder m = new MenuItemHolder();
				m.icon = (ImageView) convertView.findViewById(R.id.opicon);
				m.label = (TextView) convertView.findViewById(R.id.text);
				if (position == 0) {
					m.icon.setImageResource(R.drawable.shelf_wifi);
					m.label.setText(menuTitles[position]);
				} else if (position == 1) {
					m.icon.setImageResource(R.drawable.shelf_local_import);
					m.label.setText(menuTitles[position]);
				} else if (position == 2) {
					m.icon.setImageResource(R.drawable.shelf_local_import);
					m.label.setText(menuTitles[position]);
				} else if (position == 3) {
					m.label.setText(menuTitles[position]);
				}
				convertView.setTag(m);
			}
			return convertView;
		}

		public class MenuItemHolder {
			public TextView label;
			public ImageView icon;

		}
	}

}
