/*
 * Shows photo thumbnails, each row one eighth of the screen height, loaded by Glide from the
 * photo's file path. A row's height is set only when its view is created; recycled rows keep it
 * and only load a new image. The context must be an Activity, because it is cast to read the
 * display size from its window manager.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnoren.mobile.R;

import java.io.File;
import java.util.List;

import media.info.ImageInfo;

public class PhotoAdapter extends BaseAdapter {
    
    public static final String TAG = "d";
    public List<ImageInfo> photos;
    public Context context;
    public LayoutInflater inflater;
    
    public PhotoAdapter(Context context, List<ImageInfo> photos) {
        this.context = context;
        this.photos = photos;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setPhotos(List<ImageInfo> photos) {
        this.photos = photos;
    }
    
    @Override
    public int getCount() {
        return photos.size();
    }
    
    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Bind the current interface according to the position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.feitu_photo_list_layout, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.pic_thumbnail);
            // The row height comes from the default display's metrics. On a screen 1920 pixels
            // tall, rows are 1920 / 8 = 240 pixels; integer division drops any remainder.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // This is set only on creation because recycled views already carry these layout
            // params.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 8));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // With an empty list no image load is attempted.
        if (photos.size() > 0) {
            String path = photos.get(position).getPath();
            File thumbnailFile = null;
            // A null path leaves thumbnailFile null, so no load is started.
            if (path != null) {
                thumbnailFile = new File(path);
            }
            
            if (thumbnailFile != null) {
                // DiskCacheStrategy.ALL stores both the source and the transformed image on disk,
                // and centerCrop fills the view by cropping. Binding into the recycled ImageView
                // lets Glide replace the load it started there earlier.
                Glide.with(context)
                        .load(thumbnailFile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(holder.thumbnail);
            }
            
        }
        
        return convertView;
    }
    
    public static final class ViewHolder {
        public ImageView thumbnail;
    }
}
