/*
 * Builds the rows of a list of notes grouped by page. Each item map describes one page with a
 * "pageNum" string, a "pageType" Integer code, an optional "bitmap" thumbnail, and note lists
 * under "lines", "liberalLs", "highLts", "links" and "notes". getView turns a page into a heading,
 * a thumbnail and a summary line that counts each kind of note. readMode chooses night or day text
 * colors and a matching thumbnail frame each time a row is bound, and rows reuse a ViewHolder kept
 * in the view tag.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 书页笔记列表 Adapter
 *
 */
public class NoteListAdapter extends BaseAdapter{

    /**
     * The caller owns this list and the adapter keeps no copy; each map is one page of notes.
     */
    public List<Map<String,Object>> items=null;	
    public LayoutInflater inflater;
    /**
     * Layout inflated for each row; it must contain the thumbnail, page number and note-type views
     * looked up in getView.
     */
    public int layoutRes;
    public Context context;
    
    //针对书页笔记

	public List<Map<String,Object>> lineList;//直线笔记
	public List<Map<String,Object>> freeLineList;//自由线
	public List<Map<String,Object>> highlightList;//高亮线
	public List<Map<String,Object>> notes;//批注笔记 
	public List<Map<String,Object>> linkList; //超链接
	
    /**
     * Only the value 1 selects night colors; the default 0 and every other value give day colors.
     */
    public int readMode = 0;
      
    public NoteListAdapter(Context context, List<Map<String,Object>> items,int layoutRes){  
    	this.context = context;
        this.items=items;
        this.inflater=LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }
    
    

    public void setReadMode(int mode){
    	 //1 为夜间模式
        this.readMode = mode;    	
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
        ViewHolder viewHolder=null;

        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = inflater.inflate(layoutRes, null);
            viewHolder.thumbView=(ImageView) convertView.findViewById(R.id.note_iv_thumbnail);
        	viewHolder.pageNumView = (TextView) convertView.findViewById(R.id.note_tv_pageNum);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.note_tv_noteTypes);
            
            convertView.setTag(viewHolder);            
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        
        
    	// Colors and the frame are set on every bind, not only at inflation, because a recycled
    	// row may last have been bound under the other mode.
    	if(readMode == 1){
    		int color = context.getResources().getColor(R.color.night_mode_text_color);   		
    		viewHolder.pageNumView.setTextColor(color);	
    		viewHolder.typeView.setTextColor(color);
    		viewHolder.thumbView.setBackgroundResource(R.drawable.book_widget_cover_bg_night);
    	} else {
    		int color = context.getResources().getColor(R.color.read_set_text_color);
    		viewHolder.pageNumView.setTextColor(color);	
    		viewHolder.typeView.setTextColor(color);
    		viewHolder.thumbView.setBackgroundResource(R.drawable.book_widget_cover_bg);
    	}
        
		String pageNumStr = (String) items.get(position).get("pageNum");
		// This unboxing throws if "pageType" is missing. Codes 1 to 9 map to labels running from
		// the cover page to the back cover, and any other code leaves the label empty, so the
		// heading starts directly with the page number.
		int pageTypeValue = (Integer)items.get(position).get("pageType");
		String pageType;
		switch(pageTypeValue){
        case 1:
        	pageType = "封面页";
        	break;
        case 2:
        	pageType = "书名页";
        	break;
        case 3:
        	pageType = "版权页";
        	break;
        case 4:
        	pageType = "前言页";
        	break;
        case 5:
        	pageType = "目录页";
        	break;
        case 6:
        	pageType = "正文页";
        	break;
        case 7:
        	pageType = "插页";
        	break;
        case 8:
        	pageType = "附录页";
        	break;
        case 9:
        	pageType = "封底页";
        	break;
        default:
        	pageType = "";
        	break;
        }
		
		
		// When "pageNum" is absent the heading is not set, so a recycled row keeps the heading it
		// showed last.
		if(pageNumStr != null){
            viewHolder.pageNumView.setText(pageType+"第"+ pageNumStr +"页：");
        }
		
		
       
        Map<String,Object> map = items.get(position);
        
        // These assignments overwrite shared fields, so after getView returns they hold the lists
        // of the last row bound, not of any row in particular.
        lineList = (List<Map<String, Object>>) map.get("lines");
    	freeLineList = (List<Map<String, Object>>) map.get("liberalLs");
    	highlightList = (List<Map<String, Object>>) map.get("highLts");
    	notes = (List<Map<String, Object>>) map.get("notes");
    	linkList = (List<Map<String, Object>>) map.get("links");
       
        Bitmap bitmap = (Bitmap) map.get("bitmap");        
        
        //显示封面图
        if(bitmap != null){
            viewHolder.thumbView.setVisibility(View.VISIBLE);
            viewHolder.thumbView.setImageBitmap(bitmap);
        }else{
        	viewHolder.thumbView.setVisibility(View.GONE);
        }
        
        // Kinds are appended in a fixed order: lines, free lines, highlights, links, then
        // annotations. A null or empty list adds nothing. For example, 2 lines and 1 annotation
        // give "直线（2）  批注（1）", and a page with no notes gets an empty summary.
        String type ="";

        if(lineList!=null && lineList.size()>0){
        	type += String.format("直线（%d）  ", lineList.size());  
        }        
        if(freeLineList!=null && freeLineList.size()>0){
        	type += String.format("自由线（%d）  ", freeLineList.size());  
        }
        if(highlightList!=null && highlightList.size()>0){
        	type += String.format("高亮线（%d）  ", highlightList.size());  
        }
        if(linkList!=null && linkList.size()>0){
        	type += String.format("超链接（%d）  ", linkList.size());  
        }
         
        if(notes!=null && notes.size()>0){
        	type += String.format("批注（%d）", notes.size());  
        }
        
        viewHolder.typeView.setText(type);
        return convertView;
    }


    /**
     * Caches the three child views of one inflated row.
     */
    public final class ViewHolder{
        public ImageView thumbView;
        public TextView pageNumView;
        public TextView typeView;
    }   
}
