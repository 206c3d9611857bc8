/*
 * Supplies the rows of a line-thickness list. Each item map carries an Integer under "lineSize",
 * and getView shows a colored bar at least that many pixels high with a matching "N px" caption.
 * Rows are recycled through a holder kept in the view tag, so the two child lookups run only when
 * a row is first inflated.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;

import java.util.List;
import java.util.Map;

/**
 * 线条粗细列表 Adapter
 *
 */
public class LineSizeAdapter extends BaseAdapter{

    /**
     * The adapter reads this list directly and keeps no copy, so the caller owns it and must call
     * notifyDataSetChanged after changing it.
     */
    public List<Map<String,Object>> items=null;	
    public LayoutInflater inflater;
    public Context context;

      
    public LineSizeAdapter(Context context, List<Map<String,Object>> items){  
        this.context = context;
        this.items=items;
        this.inflater=LayoutInflater.from(context);
    }
    

    @Override   
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LineSizeHolder viewHolder=null;
        if(convertView==null){
            // A new row gets a new holder, which is stored in the tag so that later recycled uses
            // of this view can skip the lookups.
            viewHolder=new LineSizeHolder();           
            convertView = inflater.inflate(R.layout.book_note_line_size_list_item, null);
            viewHolder.lineView=(ImageView) convertView.findViewById(R.id.note_iv_line_size);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.note_tv_line_size);            
            convertView.setTag(viewHolder);            
        }else{
            viewHolder = (LineSizeHolder) convertView.getTag();
        }

       // This is an unboxing cast, so an item without "lineSize" or with a non-Integer value
       // throws here. For example, a lineSize of 4 gives a bar at least 4 px high captioned "4
       // px".
       int lineSize = (Integer) items.get(position).get("lineSize");
              
       viewHolder.lineView.setBackgroundColor(context.getResources().getColor(R.color.saddle_brown));
       viewHolder.lineView.setMinimumHeight(lineSize);
       viewHolder.sizeView.setText(lineSize+" px");
       
       
        return convertView;
    }
    

    /**
     * Holds the bar and caption views of one inflated row.
     */
    public final class LineSizeHolder{
    	public ImageView lineView;
    	public TextView sizeView;        
    }


}
