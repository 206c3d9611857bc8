/*
 * Lists reminders in search result rows, reusing each inflated row view and filling it through
 * bindRow, which the group edit and reminder box adapters also call with their own view ids.
 */
package app.reminder.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reminders found by a search: content, day and time of each.
 */
public class ReminderListAdapter extends BaseAdapter {

    public Context context;
    public List<RemindBean> reminders;

    public ReminderListAdapter(Context context, List<RemindBean> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    public void setReminders(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return reminders == null ? 0 : reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_list, null);
        }
        bindRow(convertView, reminders.get(position), R.id.item_remind_content, R.id.item_remind_date, R.id.item_remind_time);
        return convertView;
    }

    /** Shows a reminder's content and its happen day and time in the row's three text views. */
    static void bindRow(View row, RemindBean remind, int contentId, int dateId, int timeId) {
        ((TextView) row.findViewById(contentId)).setText(remind.getRemindContent());
        Long happen = remind.getHappenTime();
        // The time is read by Date as epoch milliseconds and formatted in the default locale, the
        // date in the default style and the time in the short style. A null time blanks both
        // fields, so a recycled row drops the text of its earlier reminder.
        Date date = happen == null ? null : new Date(happen);
        ((TextView) row.findViewById(dateId)).setText(date == null ? "" : DateFormat.getDateInstance().format(date));
        ((TextView) row.findViewById(timeId)).setText(date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
    }
}
