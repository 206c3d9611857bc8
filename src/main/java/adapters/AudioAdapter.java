/*
 * Shows one row per audio item with its display name and artist, and colours the row at the
 * selected position differently from the rest. Callers replace the data with setItems and move the
 * highlight with setSelectedPosition. Neither call notifies the list, so the caller must refresh
 * it before the change appears. Rows are recycled through a holder kept in each view's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

import media.info.AudioInfo;

public class AudioAdapter extends BaseAdapter {
    
    public static final String TAG = "a";
    public List<AudioInfo> items;
    public Context context;
    public LayoutInflater inflater;
    // Set the position of the currently selected item
    public int selectedPosition = -1;
    
    public AudioAdapter(Context context, List<AudioInfo> items) {
        this.context = context;
        this.items = items;
        // The inflater is looked up once from the context and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
    
    public void setItems(List<AudioInfo> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so an id follows the position and not the audio item
        // after setItems.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // A null convertView means no recycled row is available. A layout is inflated and its two
        // text views are cached in a holder attached as the tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.feitu_audio_list_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.audio_name);
            holder.artistView = (TextView) convertView.findViewById(R.id.audio_artist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.nameView.setText(items.get(position).getDisplayName());
        holder.artistView.setText(items.get(position).artist);
        
        // Positions start at 0, so -1 never matches one, and with nothing selected every row keeps
        // the normal colours; with selectedPosition 2 only row 2 takes the title bar colour. Both
        // branches set the colours because a recycled row still carries the colours of its last
        // binding.
        if (getSelectedPosition() == -1 || getSelectedPosition() != position) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.music_name_color));
            holder.artistView.setTextColor(context.getResources().getColor(R.color.music_artist_color));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
            holder.artistView.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
        }
        return convertView;
    }
    
    public static final class ViewHolder {
        public TextView nameView;
        public TextView artistView;
    }
    
    
}
