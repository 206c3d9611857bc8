/*
 * Supplies a popup list with two fixed text entries, one row per string in menuItems, and reuses
 * recycled rows through a holder kept as the view tag, so a row's text view is looked up only when
 * that row is first inflated.
 */
package app.reminder.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

public class PopupMenuAdapter extends BaseAdapter {

    /**
     * Array order sets row positions, and getCount, getItem and getItemId all follow it.
     */
    public String[] menuItems = {"新增提醒", "批量编辑"};

    public Context context;

    public PopupMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so only fresh rows are inflated
        // and searched.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_popup_menu, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.folder_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(menuItems[position]);
        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;
    }
}
