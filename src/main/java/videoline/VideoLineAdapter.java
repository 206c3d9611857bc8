/*
 * Adapts a list of line names for a spinner-style widget. getView renders the collapsed row with
 * its button removed, while getDropDownView shows the button only on the row matching
 * selectedPosition.
 */
package videoline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * 播放线路适配器
 *
 */
public class VideoLineAdapter extends BaseAdapter {

    public Context context;

    public List<String> lines;

    /**
     * Defaults to the first row. setSelectedPosition does not call notifyDataSetChanged, so rows
     * already drawn keep their old button state until they are rebound.
     */
    public int selectedPosition = 0;

    public VideoLineAdapter(Context context, List<String> lines){
        this.context = context;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget has no positions to request.
        return lines == null ? 0 : lines.size();
    }

    @Override
    public String getItem(int position) {
        return lines.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, so every view property set below must be set again on
        // each call.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_line,null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_video_line_name);
        Button btn = (Button) convertView.findViewById(R.id.btn_sel);

        tvName.setText(getItem(position));
        // GONE removes both the button and its space in the collapsed view.
        btn.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_line,null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_video_line_name);
        Button btn = (Button) convertView.findViewById(R.id.btn_sel);

        tvName.setText(getItem(position));
        // With selectedPosition 2, row 2 shows the button and every other row hides it; INVISIBLE
        // keeps the button's space so the text in all rows lines up.
        if(selectedPosition == position){
            btn.setVisibility(View.VISIBLE);
        }else {
            btn.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
