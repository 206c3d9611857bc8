/*
 * Drives the reminder box list, where a sideways fling on a row shows or hides its action strip.
 * Only one row can be open: openPosition holds it, flings and actions rewrite it, and after a
 * redraw each row shows its strip only when its position matches. happenFlag sets the look of all
 * rows at once and whether the done action appears. Taps reach the list's item click listener
 * through the row's gesture detector, because the row's touch listener takes the touch from the
 * press on.
 */
package app.reminder.list;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.RemindBoxActivity;

import java.util.List;

/**
 * The reminder box list. Swiping a row left opens its actions (done for an upcoming reminder,
 * delete), swiping right or closeAllItems closes them; the actions go to the RemindBoxActivity
 * that shows the list (completeReminder, confirmDelete).
 */
public class ReminderListAdapter2 extends BaseAdapter {

    public Context context;
    public List<RemindBean> reminds;
    /**
     * 0 marks the list as upcoming reminders, with the not-yet-happened time style and the done
     * action; any other value shows them as past.
     */
    public int happenFlag;
    /** The row whose actions are open, -1 for none. */
    public int openPosition = -1;

    public ReminderListAdapter2(Context context, List<RemindBean> reminds) {
        this.context = context;
        this.reminds = reminds;
    }

    public void setReminds(List<RemindBean> reminds) {
        this.reminds = reminds;
        // Positions point into the old list, so an open row is closed when the list is replaced.
        openPosition = -1;
    }

    public void setHappenFlag(int happenFlag) {
        this.happenFlag = happenFlag;
    }

    public void closeAllItems() {
        if (openPosition != -1) {
            openPosition = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return reminds == null ? 0 : reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_box_list, null);
        }
        ReminderListAdapter.bindRow(convertView, reminds.get(position), R.id.item_box_content,
                R.id.item_box_date, R.id.item_box_time);
        convertView.findViewById(R.id.item_box_time).setBackgroundResource(
                happenFlag == 0 ? R.drawable.shape_item_time_unhappen_bg : R.drawable.shape_item_time_past_bg);
        convertView.findViewById(R.id.bottom_wrapper).setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        View done = convertView.findViewById(R.id.item_flag_done);
        done.setVisibility(happenFlag == 0 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because a recycled row would otherwise act for its
        // old position; the context must be a RemindBoxActivity or these clicks throw
        // ClassCastException.
        done.setOnClickListener(v -> {
            openPosition = -1;
            ((RemindBoxActivity) context).completeReminder(position);
        });
        convertView.findViewById(R.id.item_delete).setOnClickListener(v -> {
            openPosition = -1;
            notifyDataSetChanged();
            ((RemindBoxActivity) context).confirmDelete(position);
        });
        final View row = convertView;
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the press keeps the detector receiving the rest of the
                // gesture, which onSingleTapUp and onFling need.
                return true;
            }

            // The row takes the touch from its press on, so its tap is handed to the list here.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return ((AdapterView<?>) parent).performItemClick(row, position, position);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling counts: velocityX -1500 with velocityY 300 opens
                // this row, and velocityX 800 with velocityY 100 closes whatever row is open.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                openPosition = velocityX < 0 ? position : -1;
                notifyDataSetChanged();
                return true;
            }
        });
        convertView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return convertView;
    }
}
