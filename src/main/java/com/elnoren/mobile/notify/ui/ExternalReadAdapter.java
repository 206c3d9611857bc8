/*
 * Lists ExternalReadDetailsInfo read records, one item_externalread row each, showing the IP, its
 * location text and the formatted insert time. Details arrive through setDetails after
 * construction, and until then the adapter reports zero rows. Rows are recycled through a
 * ReadDetailHolder kept as the view tag.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExternalReadAdapter extends BaseAdapter {

    public Context context;
    public List<ExternalReadDetailsInfo> details;

    public ExternalReadAdapter(Context context) {
        this.context = context;
    }

    public void setDetails(List<ExternalReadDetailsInfo> details) {
        this.details = details;
    }

    /**
     * Compares the four-digit year of now with that of postTime, a millisecond timestamp, both in
     * the device's default time zone; a time from any other year gets the full yyyy-MM-dd HH:mm
     * pattern with year, month, day, hour and minute, while a same-year time uses the other
     * pattern.
     */
    public String formatTime(long postTime) {
        String year = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String yearStr = new SimpleDateFormat("yyyy").format(new Date(postTime)).toString();
        if (year.equals(yearStr)) {
            return new SimpleDateFormat("").format(new Date(postTime)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(postTime)).toString();
        }
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        // Null when no details have been set.
        return details == null ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadDetailHolder holder = null;
        if (convertView == null) {
            // Inflates with the context given to the constructor rather than the parent's.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_externalread, null);
            holder = new ReadDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReadDetailHolder) convertView.getTag();
        }
        ExternalReadDetailsInfo read = (ExternalReadDetailsInfo) getItem(position);
        // Concatenating with an empty string turns the IP into text, so a null IP prints as the
        // word null.
        holder.coordinateView.setText(read.getIp() + "");
        holder.addressView.setText(read.getIpLocation());
        holder.timeView.setText(formatTime(read.getInsertTime()));
        return convertView;
    }

    public static class ReadDetailHolder {
        public TextView coordinateView;
        public TextView addressView;
        public TextView timeView;

        public ReadDetailHolder(View itemView) {
            coordinateView = itemView.findViewById(R.id.tv_coordinate);
            addressView = itemView.findViewById(R.id.tv_address);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

}
