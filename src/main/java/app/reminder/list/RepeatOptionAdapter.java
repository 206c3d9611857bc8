package app.reminder.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * The repeat choices of a reminder in the order RepeatChooseActivity reads positions: never,
 * every day, week, two weeks, month, year. The first (never) is shown chosen at the start.
 */
public class RepeatOptionAdapter extends BaseAdapter {

    public static final int[] OPTIONS = {R.string.remind_never, R.string.remind_everyday,
            R.string.remind_one_week, R.string.remind_two_weeks, R.string.remind_one_mounth,
            R.string.remind_one_year};

    public Context context;

    public RepeatOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return OPTIONS.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(OPTIONS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_repeat_choose, null);
            convertView.findViewById(R.id.iv_repeat_choosed).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_repeat)).setText(OPTIONS[position]);
        return convertView;
    }
}
