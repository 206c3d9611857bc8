/*
 * Supplies item views for a TopicGridView from a list of LogImage entries. getItemView inflates or
 * reuses a cell through a ViewHolder tag, shows an add tile for TYPE_ADD entries and otherwise
 * calls bindView, which loads the Uri with Glide, toggles the video badge and wires the delete
 * button to the registered OnDeleteListener with the item's position.
 */
package com.elnoren.study.settings.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;

import java.util.List;

public class LogImageAdapter implements TopicGridView.ItemAdapter {
    public List<LogImage> imageItems;
	public LayoutInflater inflater;  
    public Context context;  
    
    /**
     * Receives the list position of the item whose delete button was tapped.
     */
    public interface OnDeleteListener {
		public void onDelete(int position);
	}
    public enum SELECT_TYPE {SELECT_TYPE_IMAGE, SELECT_TYPE_ADD};
    
    public OnDeleteListener deleteListener;
    
	@Override
	public View getItemView(View convertView, int position) {
	        ViewHolder viewHolder;  
	        // A cell is inflated only when no view is offered for reuse; its ViewHolder is stored
	        // as the tag so later calls skip the view lookups.
	        if (convertView == null) {  
	        	viewHolder = new ViewHolder();
	        	convertView = inflater.inflate(  
	        			R.layout.item_activity_select_img, null);  
	            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);  
	            
	            viewHolder.deleteButton = convertView.findViewById(R.id.ivDelete);
	            viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
	            
	            convertView.setTag(viewHolder);  
	        } else {  
	            viewHolder = (ViewHolder) convertView.getTag();  
	        }  
	        LogImage imageItem = imageItems.get(position);  
	        // The add tile hides both the video badge and the delete button and shows the add
	        // drawable instead of a loaded image.
	        if(imageItem.getImageType() == LogImage.IMAGE_TYPE.TYPE_ADD.ordinal()){
	        	viewHolder.videoIcon.setVisibility(View.GONE);
	        	viewHolder.deleteButton.setVisibility(View.GONE);
	        	viewHolder.imageView.setImageResource(R.drawable.topic_img_add);  
	        }else{
	        	viewHolder.deleteButton.setVisibility(View.VISIBLE);
	        	bindView(imageItem,viewHolder,position);
	        }
	        return convertView;  
	}

	public LogImageAdapter(Context context, List<LogImage> imageItems) {  
	        this.context = context;  
	        inflater = LayoutInflater.from(context);  
	        this.imageItems = imageItems;  
	}

	@Override
	public int getCount() {
		// An unset list yields 0 items rather than failing.
		return imageItems == null ? 0 : imageItems.size();
	}
	
	public LogImage getItem(int position) {
		// Returns null when the list is unset; an out-of-range position still throws from
		// List.get.
		return imageItems != null? imageItems.get(position) : null;
	}

    /** 
     * 为控件绑定数据 
     *  
     * @param imageItem 含有数据的实体类 
     */  
    public final void bindView(LogImage imageItem, ViewHolder viewHolder, final int position) {  
        if (imageItem.getImageType() == LogImage.IMAGE_TYPE.TYPE_VIDEO.ordinal()) {
			viewHolder.videoIcon.setVisibility(View.VISIBLE);
		}else {
			viewHolder.videoIcon.setVisibility(View.GONE);
		}
        if (imageItem.getImageUri() != null) {  
        	Glide.with(context)
        	.load(imageItem.getImageUri())
        	.into(viewHolder.imageView);
        }
        viewHolder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
        // The listener field is read at click time, so one set after binding still applies; the
        // position is the one captured when this cell was bound.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDelete(position);
				}
			}
		});
    }
  
    public class ViewHolder {
        public ImageView imageView;  
        public View deleteButton;
        public ImageView videoIcon;
    }

	public void setDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
}
