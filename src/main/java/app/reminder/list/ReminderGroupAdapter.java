/*
 * Feeds a ListView with the reminders of a group edit, one recycled row per reminder. The
 * reminders, the checked states and the edit mode are plain fields replaced by their setters, and
 * the rows change only when notifyDataSetChanged is called. Each row gets its text from
 * ReminderListAdapter.bindRow.
 */
package app.reminder.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;

import java.util.List;

/**
 * Reminders picked for a group edit: each row has a check box that mirrors the activity's
 * checked states, and its time marked as upcoming (edit mode 0) or past (1).
 */
public class ReminderGroupAdapter extends BaseAdapter {

    public Context context;
    public List<RemindBean> reminders;
    public List<Boolean> checkedStates;
    public int editMode;

    public ReminderGroupAdapter(Context context, List<RemindBean> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    public void setReminders(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null list shows as no rows instead of throwing.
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
            convertView = View.inflate(context, R.layout.item_group_edit, null);
        }
        ReminderListAdapter.bindRow(convertView, reminders.get(position), R.id.item_remind_content,
                R.id.item_remind_date, R.id.item_remind_time);
        // The background and the check state are set on every call, because a recycled row still
        // shows those of the reminder it held before.
        convertView.findViewById(R.id.item_remind_time).setBackgroundResource(
                editMode == 0 ? R.drawable.shape_item_time_unhappen_bg : R.drawable.shape_item_time_past_bg);
        // Positions past the end of a shorter or null state list, and null entries, show
        // unchecked; e.g. three states for five reminders leave rows 3 and 4 unchecked.
        boolean checked = checkedStates != null && position < checkedStates.size()
                && Boolean.TRUE.equals(checkedStates.get(position));
        ((CheckBox) convertView.findViewById(R.id.group_edit_item_cb)).setChecked(checked);
        return convertView;
    }
}
