/*
 * List adapter that shows one row per leave type, with the type's count and name. The count is
 * tinted with a colour that MediaStoreQueries keeps per type name, so a name gets the same colour
 * wherever it appears until the colour map is cleared.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveTypeBean;

import java.util.List;

public class LeaveTypeAdapter extends BaseAdapter {
    public final List<LeaveTypeBean> items;
    public final Context context;

    public LeaveTypeAdapter(Context context, List<LeaveTypeBean> datas) {
        this.context = context;
        this.items = datas;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row only when there is no recycled view; the holder stored in the tag lets
        // recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_type_info,
                    parent, false);
            viewHolder.numberView = convertView.findViewById(R.id.numberTv);
            viewHolder.typeView = convertView.findViewById(R.id.typeTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LeaveTypeBean leaveTypeInfo = (LeaveTypeBean) getItem(position);
        viewHolder.numberView.setText(String.valueOf(leaveTypeInfo.getNumber()));
        // The first lookup of a new name assigns it the next free colour, so the order in which
        // rows are first bound decides which colour each name gets.
        viewHolder.numberView.setTextColor(MediaStoreQueries.getColor(leaveTypeInfo.getTname()));
        viewHolder.typeView.setText(leaveTypeInfo.getTname());
        return convertView;
    }

    public static class ViewHolder {
        public TextView numberView;
        public TextView typeView;
    }
}
