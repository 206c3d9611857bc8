/*
 * Lists videos with a thumbnail and a formatted duration, each row one eighth of the screen
 * height. DeviceUtils.formatDuration produces the duration text. Thumbnails come from an
 * ImageLoader instance obtained on every bind. As in the photo list, the context must be an
 * Activity, because it is cast to read the display size.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.DeviceUtils;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.ImageLoader;

import java.util.List;

import media.info.VideoInfo;

public class VideoAdapter extends BaseAdapter {
    
    public static final String TAG = "e";
    public List<VideoInfo> videos;
    public Context context;
    public LayoutInflater inflater;
    
    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }
    
    @Override
    public int getCount() {
        return videos.size();
    }
    
    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_feitu_list_layout, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.durationText = (TextView) convertView.findViewById(R.id.video_duration_text);
            
            // The row height is set once per new view. On a screen 2400 pixels tall, rows are 2400
            // / 8 = 300 pixels.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 8));
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Despite its name, currentPosition holds this video's duration, which formatDuration
        // turns into the label text.
        int currentPosition = videos.get(position).getDuration();
        String minuts = DeviceUtils.formatDuration(currentPosition);
        holder.durationText.setText(minuts);
        
        // A thumbnail is requested only for a non-null path.
        String path = videos.get(position).getPath();
        if (path != null) {
            // getInstance is called on each bind with the same arguments, 3 and Type.LIFO. It
            // receives the path and this row's image view.
            ImageLoader imageLoaders = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
            imageLoaders.displayVideoThumbnail(path, holder.thumbnail);
        }
        
        return convertView;
    }
    
    public static final class ViewHolder {
        public ImageView thumbnail;
        public TextView durationText;
    }
    
}
