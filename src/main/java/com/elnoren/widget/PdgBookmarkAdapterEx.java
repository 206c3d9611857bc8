/*
 * Shows the bookmarks of one book, keyed by ssid, as list rows, using the mBookmarkList and
 * bookmarkMgr fields of BookmarkAdapterEx. getBookmark reads rows from a BookmarkDao cursor into
 * mBookmarkList and sorts them by page type, then page number. getView binds each row and wires
 * its delete icon. After the user confirms, the icon deletes the bookmark in the DAO, removes it
 * from the list and tells the listener. refresh rebuilds the list from the database, and mReadMode
 * picks the text colour of the page-type label.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PdgBookmarkAdapterEx extends BookmarkAdapterEx{
	private LayoutInflater mInflater;			//layout实例化
    private int layoutResId;					//一条书签记录布局
	private String ssid;						//当前页的ssId
    private PageModeCallback readerListener;				//调用者接口
    private BookReaderController mBookReaderInfo;
    private OnBookmarkChangedListener onBookmarkChangedListener;
    private Context mContext;
    /**
     * Only the value 1 selects the night colour in getView; any other value uses the normal
     * colour.
     */
    private int mReadMode = 0;
    private int nightModeTextColor;
    private int normalModeTextColor;
    
	public interface OnBookmarkChangedListener{
		void onChange();
		void onDelete(int type,int page);
	}

	public PdgBookmarkAdapterEx() {
	}
	
	public PdgBookmarkAdapterEx(Context context, int textViewResourceId,
			String ssId,BookmarkDao bookmarkMgr) {
    	mContext = context;
    	// The context must implement PageModeCallback, or this cast throws ClassCastException.
    	readerListener = (PageModeCallback) context;
    	mBookReaderInfo = readerListener.getReaderSettings();
        layoutResId = textViewResourceId;
        mInflater = LayoutInflater.from(context);
        this.ssid = ssId;
        
        this.bookmarkMgr = bookmarkMgr;
        mBookmarkList = new ArrayList<BookmarkElement>();
        // getBookmark appends to mBookmarkList, so the list must be created just before this call.
        getBookmark(ssid);
        nightModeTextColor = mContext.getResources().getColor(R.color.night_mode_text_color);
        normalModeTextColor = mContext.getResources().getColor(R.color.read_set_text_color);
	}

	public class ViewHolder
    {
        public TextView tvPageType;
        public TextView note_tv_time;
        public TextView tvPageNum;
        public ImageView ivDel;

        private ViewHolder()
        {
        }
    }

	@Override
    public int getCount()
    {
        return mBookmarkList.size();
    }

	@Override
    public Object getItem(int position)
    {
        // Returns the position itself as a boxed Integer, not the BookmarkElement.
        return position;
    }

	@Override
    public long getItemId(int position)
    {
        return position;
    }

	@Override
    public View getView(final int index, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            
            holder.tvPageType = (TextView) convertView.findViewById(R.id.note_tv_pageType);
            holder.note_tv_time = (TextView)convertView.findViewById(R.id.note_tv_time);
            holder.tvPageNum = (TextView)convertView.findViewById(R.id.note_tv_pageNum);
            holder.ivDel = (ImageView)convertView.findViewById(R.id.imageDelete);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // index must be within 0 and getCount() - 1.
        BookmarkElement bookinfo = mBookmarkList.get(index);
        final int pageType = bookinfo.getPageType();
        final int pageNo = bookinfo.getPageNo();
        long time = bookinfo.getUpdateTime();
        String pageTypeStr = bookmarkMgr.getPageTypeName(pageType);
        // Trims one trailing 页 only when the name is longer than two characters, so a
        // three-character name ending in 页 becomes two characters, while a two-character name
        // stays unchanged.
        if(pageTypeStr.length() > 2 && pageTypeStr.endsWith("页")){
        	pageTypeStr = pageTypeStr.substring(0, pageTypeStr.length() - 1);
        }
        // 1 为夜间模式
        if(mReadMode == 1){
        	holder.tvPageType.setTextColor(nightModeTextColor);
        }else{
        	holder.tvPageType.setTextColor(normalModeTextColor);
        }
        holder.tvPageType.setText(pageTypeStr);
        // Both times are formatted as yyyy-MM-dd strings, so equality means the same calendar day
        // in the device time zone, and that case shows 今天 instead of the date.
        String today = DateFormat.format("yyyy-MM-dd",time).toString();
        String nowday = DateFormat.format("yyyy-MM-dd",System.currentTimeMillis()).toString();
        if(nowday.equals(today))
        {
        	today = "今天";
        }
        holder.note_tv_time.setText(today);
        holder.tvPageNum.setText(String.valueOf(pageNo));
        if(isEditable)
        {
        	holder.ivDel.setVisibility(View.VISIBLE);
        }
        else
        {
        	holder.ivDel.setVisibility(View.GONE);
        }
        // The listener is set on every bind because row views are recycled, and each new listener
        // captures the current index.
        holder.ivDel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				AlertDialog alertDialog = new AlertDialog.Builder(mInflater.getContext())
				.setTitle(R.string.warning)
				.setMessage(R.string.delete_bookmark_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The element is read again by index when the user confirms, after the
						// dialog has been shown.
						final BookmarkElement bookinfo = mBookmarkList.get(index);
						String ssId = bookinfo.getssId();
						String filePath = bookinfo.getbookmarkTitle();

						// The delete is keyed on ssId, page type and page number, and the
						// in-memory list changes only when the DAO reports success; otherwise a
						// failure toast appears.
						if (bookmarkMgr.deleteByPage(ssId, bookinfo.pageType, bookinfo.pageNo))
						{
							mBookmarkList.remove(index);
							notifyDataSetChanged();
							if(onBookmarkChangedListener != null) {
								// bookinfo still holds the removed bookmark's values, so the
								// listener gets the deleted page type and page number.
								onBookmarkChangedListener.onDelete(bookinfo.getPageType(),bookinfo.getPageNo());
							}
						}
						else
						{
							CxToast.makeText(mInflater.getContext(), R.string.delete_bookmark_fail).show();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
					}
				})
				.show();
				// Registers the shown dialog with PopupManager.
				PopupManager.getInstance().addDialog(alertDialog);
				NBSActionInstrumentation.onClickEventExit();
			}
        });
        return convertView;
    }
    
    @Override
    public void getBookmark(String ssId) {				//获取数据库记录
		// Columns are read by position in the order 0 to 7 shown below, so this depends on the
		// column order of queryTitled.
		Cursor cursor = bookmarkMgr.queryTitled(ssId);
    	if(cursor.moveToFirst()){
    		do{
    			String _ssId = cursor.getString(0);
	    		String bookmarkTitle = cursor.getString(1);
	    		int pageType = cursor.getInt(2);
	    		int pageNo = cursor.getInt(3);
	    		String title = cursor.getString(4);
	    		String content = cursor.getString(5);
	    		long savetTime = cursor.getLong(6);
	    		long updateTime = cursor.getLong(7);
	    		BookmarkElement bookinfo = new BookmarkElement(_ssId,bookmarkTitle,pageType,pageNo,title,content,savetTime,updateTime);
	    		mBookmarkList.add(bookinfo);
    		}while(cursor.moveToNext());
    		// The cursor is closed on both the non-empty and the empty branch.
    		cursor.close();
    	}else{
    		cursor.close();
    	}
    	//对mBookmarkList列表根据pageType,pageNo排序
    	Collections.sort(mBookmarkList, comp);
    }
    
  
    /**
     * Orders by page type first, then page number: (type 1, page 5) sorts before (type 2, page 1),
     * and (1, 3) sorts before (1, 7).
     */
    Comparator<BookmarkElement> comp = new Comparator<BookmarkElement>() {
    	@Override
    	public int compare(BookmarkElement lhs, BookmarkElement rhs) {
    		if (lhs.getPageType() == rhs.getPageType()) {
    			return Integer.compare(lhs.getPageNo(), rhs.getPageNo());
    		} else {
    			return Integer.compare(lhs.getPageType(), rhs.getPageType());
    		}
    	}
    };

	@Override
	public void refresh() {
		// Clearing first is needed because getBookmark only appends; without it, every refresh
		// would duplicate all rows.
		mBookmarkList.clear();
		getBookmark(ssid);
		notifyDataSetChanged();
		if(onBookmarkChangedListener != null){
			onBookmarkChangedListener.onChange();
		}
	}

	@Override
	public void setReadMode(int mode) {
		// Takes effect on the next getView; this method does not call notifyDataSetChanged.
		mReadMode = mode;
	}
	
	/**
	 * Holds a single listener that replaces any earlier one; it receives onChange from refresh as
	 * well as onDelete.
	 */
	public void setOnDeleteBookmarkListener(OnBookmarkChangedListener listener)
	{
		onBookmarkChangedListener = listener;
	}

	@Override
	public void setNightModeTextColor(int nightModeTextColor) {
		// Only stores the colour; rows already on screen keep their colour until they are bound
		// again.
		this.nightModeTextColor = nightModeTextColor;
	}

	@Override
	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}

	@Override
	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	@Override
	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}
	
}
