/*
 * Holds one book's underlined passages as BookNote records and draws them as list rows. Notes load
 * from BookNoteDao on a background thread and are appended to the public bookNoteList on the UI
 * thread, after which onChange tells the registered listener. Each row's delete view carries its
 * position as a tag. Tapping it removes the note from the database, and from the list only if the
 * database actually deleted a row. Drawing a row asks the BitmapManager for the note's page number
 * and chapter, stores that page number back on the note, and colors the text by read mode.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.BitmapManager;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

public class EpubDrawLineAdapterEx extends BaseAdapter{
	
	private Context mContext;	//上下文
	/**
	 * Public so the managers can read a tapped note's page number. getBookLine fills it,
	 * deleteLine shrinks it, and refresh empties it.
	 */
	public List<BookNote> bookNoteList = new ArrayList<BookNote>();
	private BitmapManager bitmapManager;		//位图管理器
	
	private LayoutInflater mInflater;
	private BookNoteDao bookNoteDBManager;
	private int layoutResId; 
	private String ssid;

	
	private int nightModeTextColor;
	private int normalModeTextColor;
	/**
	 * 阅读器模式
	 */
	private int mReadMode = 0;
	/**
	 * Callbacks for list changes. Within this class only onChange is fired, after each load and
	 * after each successful delete.
	 */
	public interface OnBookLineChangedListener {

		/**
		 * 删除划线
		 */
		void onDelete(int pageType, int pageNo);
		
		/**
		 * 划线列表变化时调用
		 */
		void onChange();

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row position written in getView, so it points at the note that row
			// showed when it was last bound.
			int mPosition= (Integer) v.getTag();
			deleteLine(mPosition);
		}
	};
	
	
	/**
	 * 获取划线
	 */
	public void getBookLine(final String ssid){
		// The query runs off the UI thread; the results are added to bookNoteList on the UI thread.
		// mContext must be an Activity, because the add and notify step is
		// posted through runOnUiThread.
		new Thread(){
			@Override
			public void run() {
				// Results are appended rather than swapped in, so two calls without clearing give
				// each note twice; refresh clears first.
				final ArrayList<BookNote> bookNotes = bookNoteDBManager.queryNotesByBookId(ssid);
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(null!=bookNotes&&!bookNotes.isEmpty()){
							bookNoteList.addAll(bookNotes);
						}
						// Notifies even when nothing was found, so an empty result still reaches
						// the listener and its empty-state view.
						notifyDataSetChanged();
						if (onBookLineChangedListener != null) {
							onBookLineChangedListener.onChange();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * 监听器 划线变化时的回调
	 */
	private OnBookLineChangedListener onBookLineChangedListener;
	
	public void setOnDeleteBookLineListener(OnBookLineChangedListener onDeleteBookLineListener) {
		this.onBookLineChangedListener = onDeleteBookLineListener;
	}
	
	
	public EpubDrawLineAdapterEx(Context context, int resource, String ssid) {
		this.mContext = context;
		bookNoteDBManager = new BookNoteDao(context);
		layoutResId = resource;
		this.mInflater = LayoutInflater.from(context);
		this.ssid = ssid;
		// Loading starts before the colors below are read, and its results arrive later on the UI
		// thread.
		getBookLine(ssid);
		nightModeTextColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);
		normalModeTextColor = mContext.getResources().getColor(R.color.color_666666);
	}
	
	/**
	 * 删除划线
	 * @param postion 列表中的位置
	 */
	private void deleteLine(int postion){
		// The note is deleted by its full location: book id, file id, start and end content id,
		// and start and end offset.
		BookNote bookNote = (BookNote) getItem(postion);
		int result =  bookNoteDBManager.deleteNoteByLocation(bookNote.getBookId(), bookNote.getFileId(), bookNote.getbContentId(), bookNote.geteContentId(),bookNote.getbOffset(),bookNote.geteOffset());
		// A result of zero means no stored row matched, and the list is left unchanged.
		if (result > 0) {
			bookNoteList.remove(postion);
			sendBroadCast();
			notifyDataSetChanged();
			if (onBookLineChangedListener != null) {
				onBookLineChangedListener.onChange();// 划线列表变化时的回调
			}
		}
	}
	
    private void sendBroadCast(){
    }
	
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (null!=bookNoteList&&!bookNoteList.isEmpty())?bookNoteList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return bookNoteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever a note above is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null==convertView){
			convertView = mInflater.inflate(layoutResId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvFileId = (TextView) convertView.findViewById(R.id.tv_fileId);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tvPageNo = (TextView) convertView.findViewById(R.id.tv_pageNo);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        //添加内容
		if (null != bookNoteList && !bookNoteList.isEmpty()) {
			BookNote bookNote = bookNoteList.get(position);
			if (null != bookNote) {
				viewHolder.tvContent.setText(bookNote.getNote());
				BookPagesInfo bookPagesInfo = new BookPagesInfo();
				bookPagesInfo.setContentID(bookNote.getbContentId());
				bookPagesInfo.setOffset(bookNote.getbOffset());
				bookPagesInfo.setFileID(bookNote.getFileId());
				// setBitmapManager must be called before the first row is drawn. The start content
				// id, start offset and file id form the record that maps to a page.
				int pageNo = bitmapManager.getPageNumberByRecord(bookPagesInfo);
				// Stores the computed page on the note, which is where the manager's item click
				// reads it; a note not yet drawn keeps its earlier page number.
				bookNoteList.get(position).setPageNo(pageNo);
				// Uses the most deeply nested catalog entry for that page; when there is none, the
				// chapter title text is left unchanged.
				bookCatelog bookCatelog = bitmapManager.getDeepestChapter(pageNo);
				if (bookCatelog!=null) {
					viewHolder.tvFileId.setText(bookCatelog.title);
				}

				// Mode 1 selects the night color, and every other mode uses the normal color.
				if (mReadMode == 1) { // 夜间模式
					viewHolder.tvFileId.setTextColor(nightModeTextColor);
					viewHolder.tvContent.setTextColor(nightModeTextColor);
				} else {
					viewHolder.tvFileId.setTextColor(normalModeTextColor);
					viewHolder.tvContent.setTextColor(normalModeTextColor);
				}

		        //删除
				viewHolder.tvDelete.setTag(position);
				viewHolder.tvDelete.setOnClickListener(onClickListener);
			}
		}
		return convertView;
	}
	
	public class ViewHolder{
		private TextView tvFileId ;
		private TextView tvContent ;
		private TextView tvPageNo ;
		private TextView tvDelete ;

		private ViewHolder() {}
	}

	/**
	 * 	重新加载划线列表
	 */
	public void refresh() {
		// Clearing first keeps getBookLine's append from duplicating notes; the list stays empty
		// until the background query returns.
		if(null!=bookNoteList && !bookNoteList.isEmpty()){
			bookNoteList.clear();
		}
		getBookLine(ssid);
	}
	
	public void setBitmapManager(BitmapManager bitmapManager){
		this.bitmapManager = bitmapManager;
	}
	
	public void setNightModeTextColor(int nightModeTextColor){
		this.nightModeTextColor = nightModeTextColor;
	}
	
	public int getNightModeTextColor(){
		return nightModeTextColor;
	}
	
	public void setNormalModeTextColor(int normalModeTextColor){
		this.normalModeTextColor = normalModeTextColor;
	}
	
	public int getNormalModeTextColor(){
		return normalModeTextColor;
	}
	
	/**
	 * 设置阅读器模式
	 */
	public void setReadMode(int mode) {
		// Takes effect on the next redraw, so call notifyDataSetChanged to apply it to visible
		// rows.
		mReadMode = mode;
	}
}
